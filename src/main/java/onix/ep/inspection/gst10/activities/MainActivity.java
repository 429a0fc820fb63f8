/*
 * Main menu screen whose buttons open the logon, customer selection, settings, equipment, review
 * and inspection screens, while onResume refreshes the status texts and which buttons are active
 * from authorization and the current company and location in GlobalSettings. Logon is started for
 * a result: when it returns, onActivityResult reopens it while the user is unauthorized and opens
 * customer selection when no customer company is set. The connection line shows the server name
 * with online or offline text and changes colour depending on whether it contains PRODUCTION.
 */
package onix.ep.inspection.gst10.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.controls.MainMenuButton;
import onix.ep.inspection.gst10.GlobalApplication;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.utils.UIHelper;

/**
 * The Class MainActivity.<br/>
 * An activity as the main menu.
 */
public class MainActivity extends BaseAppActivity {

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void onInitControls() {

        // Lets a long customer and location text scroll inside the view.
        TextView tvCustommer = (TextView)findViewById(R.id.tvCustomer);
        tvCustommer.setMovementMethod(new ScrollingMovementMethod());

		// Init event for the controls
		UIHelper.createEventClickResult(this, R.id.btnLogon,
				LogonActivity.class, GlobalConstants.LOGON_ACTIVITY_RESULT_CODE);
        UIHelper.createEventClick(this, R.id.btnSelectCustomer,
                SelectCustomerActivity.class);
		UIHelper.createEventClick(this, R.id.btnSettings,
				SettingsActivity.class);
		UIHelper.createEventClick(this, R.id.btnManageEquipment,
				ManageEquipmentActivity.class);
		UIHelper.createEventClick(this, R.id.btnReviewInspections,
				ReviewInspectionsActivity.class);
        UIHelper.createEventClick(this, R.id.btnQuickInspection,
                QuickInspectionActivity.class);
        UIHelper.createEventClick(this, R.id.btnFullInspection,
                FullInspectionActivity.class);
        UIHelper.createEventClick(this, R.id.btnMixedInspection,
                MixedInspectionActivity.class);

        UIHelper.createEventClick(this, R.id.btnHelp, new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The manual path combines the temp assets directory with the current locale's
                // language code, e.g. language "en" gives .../Inspection_Manual_en.pdf; when that
                // file is missing the click does nothing.
                String path = GlobalApplication.getTempDirAssets("assets") + "/Inspection_Manual_" +mApplication.getCurrentLocale().getLanguage() + ".pdf";
                File file = new File(path);

                if (file.exists()) {
                    UIHelper.openFile(MainActivity.this, new File(path));
                }
            }
        });


		// Falls back to the bare version label when package info is unavailable.
		PackageInfo info = mApplication.getPackageInfo();
		if (info != null) {
			UIHelper.setTextForTextView(this, R.id.tvExternalVersion,
					getString(R.string.version) + ": " + info.versionName);
		} else {
			UIHelper.setTextForTextView(this, R.id.tvExternalVersion,
					R.string.version);
		}

		// Only when no current activity is registered yet does this screen register itself and
		// reload the data.
		if (mApplication.getCurrentActivity() == null) {
			mApplication.setCurrentActivity(MainActivity.this);
			mApplication.reloadData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Authorization gates the company, customer and location lookups; when logged out all
		// three stay null and the texts are blank.
		final boolean isLogon = mApplication.isAuthorized();
		CompanyItem company = null;
		int customerCompany = GlobalSettings.getInstance().getCurrentCompany();

		CompanyItem customer = null;
		LocationItem location = null;
		String mLocationDescription;

		if (isLogon) {
			company = mApplication.getCacheData().getCompanyItem(
					mApplication.getUserCredentials().getCompany());
		}

		if (isLogon) {
			customer = mApplication.getCacheData().getCompanyItem(
					customerCompany);
		}

		if (isLogon) {
			location = mApplication.getCacheData().getLocationItem(
					GlobalSettings.getInstance().getCurrentLocation());
		}

		mLocationDescription = (location == null) ? "" : location
				.getDescription();

		// Sets value for main menu button
		setMainMenuButtonText(R.id.btnLogon,
				getString(isLogon ? R.string._logged_on : R.string._anonymous));
		// Starts with the _lang_no string, so any mLanguage other than en, no or sv keeps that
		// default.
		String land = getResources().getString(R.string._lang_no);
		if (mLanguage.equals("en"))
			land = getResources().getString(R.string._lang_en);
		if (mLanguage.equals("no"))
			land = getResources().getString(R.string._lang_no);
		if (mLanguage.equals("sv"))
			land = getResources().getString(R.string._lang_sv);
		
		UIHelper.setTextForTextView(this, R.id.tvLanguage, land);
		UIHelper.setTextForTextView(this, R.id.tvCompany,
				company == null ? "" : company.getFieldText());

		// Customer text and location are joined with " / ", e.g. customer "A" and location "B"
		// give "A / B"; without a location only the customer text shows.
		String strComDePart = customer == null ? "" : customer.getFieldText();

		if (!TextUtils.isEmpty(mLocationDescription)) {
			strComDePart += " / " + mLocationDescription;
		}

		UIHelper.setTextForTextView(this, R.id.tvCustomer, strComDePart);

		// Sets enable or disable for these main menu buttons
        setMainMenuButtonActive(R.id.btnSelectCustomer, isLogon);
		// Equipment, review and the three inspection buttons need both a logon and a known
		// customer, whereas customer selection and settings need only a logon.
		setMainMenuButtonActive(R.id.btnManageEquipment, isLogon
				&& (customer != null));
		setMainMenuButtonActive(R.id.btnReviewInspections,
				isLogon && (customer != null));
        setMainMenuButtonActive(R.id.btnQuickInspection, isLogon
                && (customer != null));
        setMainMenuButtonActive(R.id.btnFullInspection, isLogon
                && (customer != null));
        setMainMenuButtonActive(R.id.btnMixedInspection,
                isLogon && (customer != null));
		setMainMenuButtonActive(R.id.btnSettings, isLogon);

		// Refreshes the connection line on every resume, since the network state may have changed
		// while paused.
		changeConnectStatus(mApplication.isNetworkOnline());
	}

	@Override
	public void onBackPressed() {
		exitApplication();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * onix.ep.inspection.gst10.activities.BaseAppActivity#onChangeNetworkState(boolean)
	 */
	@Override
	public void onChangeNetworkState(boolean isNetworkOnline) {
		changeConnectStatus(isNetworkOnline);
	}

	/**
	 * Change the connections state.
	 * 
	 * @param isNetworkOnline
	 *            the connections state.
	 */
	private void changeConnectStatus(boolean isNetworkOnline) {
		
		String text = "";
		if (isNetworkOnline) {
			text = String.format("%s (%s)", GlobalSettings.getInstance()
					.getServerName(), UIHelper.getResourceString(this,
					R.string._online));
			UIHelper.setTextForTextView(this, R.id.tvConnectStatus, text);
		} else {
			text = String.format("%s (%s)", GlobalSettings.getInstance()
					.getServerName(), UIHelper.getResourceString(this,
					R.string._network_offline));
			UIHelper.setTextForTextView(this, R.id.tvConnectStatus, text);
		}
		
		// Uppercasing makes the check match PRODUCTION in any letter case; matching text is drawn
		// black, all other text in the highlight colour.
		if( text.toUpperCase().contains("PRODUCTION")){
			UIHelper.setTextColorForTextView(this, R.id.tvConnectStatus, this.getResources().getColor(R.color.ColorBlack)); 
		}else{
			UIHelper.setTextColorForTextView(this, R.id.tvConnectStatus, this.getResources().getColor(R.color.ActivityMainInfoHighlightColor)); 
		}
	}

	/**
	 * Sets text for a main menu button.
	 * 
	 * @param id
	 *            the ID of button.
	 * @param text
	 *            the text of button.
	 */
	private void setMainMenuButtonText(int id, String text) {
		View view = findViewById(id);
		// Ids that are missing or not a MainMenuButton are ignored.
		if ((view != null) && (view instanceof MainMenuButton)) {
			((MainMenuButton) view).setText(text);
		}
	}

	/**
	 * Sets enable/disable and changes the icon alpha and text color of a main
	 * menu button.
	 * 
	 * @param id
	 *            the ID of button.
	 * @param active
	 *            the status of button.
	 */
	private void setMainMenuButtonActive(int id, boolean active) {
		View view = findViewById(id);
		if ((view != null) && (view instanceof MainMenuButton)) {
			MainMenuButton button = (MainMenuButton) view;
			// Inactive buttons draw the icon at alpha 100 out of 255, active ones fully opaque.
			button.setIconAlpha(active ? 255 : 100);
			button.setTextColor(getResources().getInteger(
					active ? R.color.ActivityMainTextColor
							: R.color.ActivityMainTextColorInactive));
			UIHelper.setEnableControl(this, id, active);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case GlobalConstants.LOGON_ACTIVITY_RESULT_CODE:

			boolean isLogon = mApplication.isAuthorized();
			int customerCompany = GlobalSettings.getInstance()
					.getCurrentCompany();

			// An unauthorized return from logon opens it again, so the logon screen keeps coming
			// back until the user is authorized.
			if (!isLogon) {
				Intent intent = new Intent(this, LogonActivity.class);
				startActivityForResult(intent, GlobalConstants.LOGON_ACTIVITY_RESULT_CODE);
			}

			// This check runs independently of the one above, so a logged-out user with no
			// customer (value 0 or below) gets both logon and customer selection opened.
			if (customerCompany <= 0) {
				UIHelper.openActivity(this, SelectCustomerActivity.class);
			}

		}
	}
}
