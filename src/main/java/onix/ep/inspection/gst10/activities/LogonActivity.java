/*
 * Logon screen where the user picks a server from a spinner, enters email and password, and logs
 * on through LogonBusiness, which answers through the view callbacks implemented here. A
 * successful logon refills the form from the returned credentials and starts downloadFiles, and
 * the download and save callbacks then rewrite one progress dialog until onSynchronized hides it,
 * rechecks the license and may offer a restart. The result of onPostCheckLicense is kept in
 * mHasLicense and combined with network state and authorization to show or hide the license
 * message. The extra user id and company fields are shown only for usernames containing a fixed
 * domain text.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;

import onix.ep.inspection.businesses.ICheckLicenseView;
import onix.ep.inspection.businesses.ISynchDataView;
import onix.ep.inspection.businesses.LogonBusiness;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.ServiceAddressAdapter;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.UIHelper;

public class LogonActivity extends BaseAppActivity implements
		LogonBusiness.ILogonView, ISynchDataView, ICheckLicenseView {

	/**
	 * Created in onInitControls and set to null in onDestroy; every logon, download, license and
	 * restart call goes through it.
	 */
	private LogonBusiness mBusiness;
	/**
	 * Reset to false on each init and changed only by onPostCheckLicense; onChangeNetworkState
	 * reads it to decide whether an authorized user sees the license message.
	 */
	private boolean mHasLicense;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_logon;
	}

	@Override
	protected void onInitControls() {

		mBusiness = new LogonBusiness(this);
		mHasLicense = false;

		UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.GONE);
		// The license check runs only when online, so an offline start leaves the message hidden
		// and mHasLicense false until a later check.
		if (mApplication.isNetworkOnline()) {
			mBusiness.checkLicense(this);
		}

		// Apply is disabled offline; onResume and onChangeNetworkState re-evaluate this as
		// connectivity changes.
		setEnableImageButton(R.id.btnApply, mApplication.isNetworkOnline());

		UIHelper.createEventClick(this, R.id.btnApply, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (validateLogon())
					invokeServiceMethodLogon();
			}
		});

		UIHelper.createTextWatcher(this, R.id.txtEmail, new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Any edit to the email empties the company field both before and after the
				// change, so invokeServiceMethodLogon only sends a company typed after the last
				// email edit.
				UIHelper.setTextForTextView(LogonActivity.this, R.id.txtCompany, "");
			}

			@Override
			public void afterTextChanged(Editable editable) {

				UIHelper.setTextForTextView(LogonActivity.this, R.id.txtCompany, "");
				// Re-evaluates the extra fields on each email change, so typing the domain text
				// reveals user id and company while the user is still typing.
				showHideAddInformationRegion();
			}
		});

		// The spinner is filled from the cached service address list, and setSpinnerServerText
		// needs this adapter in place before it can select the stored server.
		Spinner spinner = (Spinner) findViewById(R.id.spnServer);
		ServiceAddressAdapter adapter = new ServiceAddressAdapter(this,
				R.layout.spinner_simple_item, mApplication.getCacheData()
						.getServiceAddressList());

		spinner.setAdapter(adapter);

		// Preselects the server stored in the application, matching by name.
		if (mApplication.getServiceAddress() != null) {
			setSpinnerServerText(mApplication.getServiceAddress().getName());
		}

		// Prefills the form from stored credentials, or clears it when there are none.
		updateUI(mApplication.getUserCredentials());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the network-dependent state, since connectivity may have changed while the
		// activity was paused.
		onChangeNetworkState(mApplication.isNetworkOnline());
	}

	@Override
	protected void onDestroy() {
		mBusiness = null;
		super.onDestroy();
	}

	@Override
	public void onChangeNetworkState(boolean isNetworkOnline) {
		setEnableImageButton(R.id.btnApply, isNetworkOnline);
		if (!isNetworkOnline)
			UIHelper.setVisibleControl(this, R.id.tvLicenseMessage,
					View.GONE);
		else {
			// The message shows only when online, for an authorized user, with no confirmed
			// license; e.g. an offline start leaves mHasLicense false, so coming online while
			// authorized shows it.
			if (!mHasLicense && mApplication.isAuthorized())
				UIHelper.setVisibleControl(this, R.id.tvLicenseMessage,
						View.VISIBLE);
			else
				UIHelper.setVisibleControl(this, R.id.tvLicenseMessage,
						View.GONE);
		}
	}

	@Override
	public void onPostCheckLicense(boolean hasLicense, String message) {
		mHasLicense = hasLicense;
		if (mHasLicense) {
			UIHelper.setVisibleControl(this, R.id.tvLicenseMessage,
					View.GONE);
		} else {
			UIHelper.setVisibleControl(this, R.id.tvLicenseMessage,
					View.VISIBLE);
		}
	}

	@Override
	public void onPreLogon() {
		showDialogProgress(R.string.logon_progerss_logon_title,
				R.string.logon_progerss_logon_message, true);
		// Apply cannot be pressed again until onLogonSuccess or onLogonError re-enables it.
		setEnableImageButton(R.id.btnApply, false);
		UIHelper.setTextForTextView(this, R.id.tvError, "");
	}

	@Override
	public void onLogonSuccess(MethodResult result) {
		hideDialogProgress(true);
		setEnableImageButton(R.id.btnApply, true);
		// returnValue is cast to UserCredentials; updateUI refreshes the fields and authorized
		// badge and empties the password field.
		updateUI((UserCredentials) result.returnValue);
		// Only a successful logon starts the download; onLogonError just shows the message as a
		// toast.
		mBusiness.downloadFiles();
	}

	@Override
	public void onLogonError(MethodResult result) {
		hideDialogProgress(true);
		setEnableImageButton(R.id.btnApply, true);
		UIHelper.showToast(this, result.message);
	}

	@Override
	public void onLogonNoSaveSuccess(UserCredentials userCredentials) {
	}

	@Override
	public void onPreSynchronize() {
		showDialogProgress(R.string.progerss_download_title,
				R.string.progerss_download_message, true);
	}

	@Override
	public void onSynchronized() {
		hideDialogProgress(true);
		// The license is rechecked after each synchronization, whether or not a restart is needed.
		mBusiness.checkLicense(this);
		
        // The dialog offers only an OK button, and that button calls restartApp.
        if (mBusiness.hasNeedToRestart()){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(R.string.logon_restart_messsage);
    		builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   mBusiness.restartApp();
    	           }
    	       });
    		AlertDialog dialog = builder.create();
    		dialog.show();
        }
	}

	@Override
	public void onPreDonwload(String title) {
		// Replaces the progress dialog text with the formatted message for the item about to be
		// downloaded.
		updateDialogProgressMessage(String.format(
				getResources().getString(R.string.progerss_download_data_format), title), true);
	}

	@Override
	public void onDonwloaded(String title, MethodResult res) {
		// The failure format takes two arguments, the title and the error message from the result.
		if (res.success)
			updateDialogProgressMessage(String.format(getResources().getString(
					R.string.progerss_download_data_success_format), title), true);
		else
			updateDialogProgressMessage(
					String.format(getResources().getString(R.string.progerss_download_data_failed_format), title, res.message), true);
	}

	@Override
	public void onPreSave(String fileName) {
		updateDialogProgressMessage(String.format(getResources().getString(
				R.string.progerss_save_file_format), fileName), true);
	}

	@Override
	public void onSaved(String fileName, MethodResult res) {
		if (res.success)
			updateDialogProgressMessage(String.format(getResources().getString(
					R.string.progerss_save_file_success_format), fileName), true);
		else
			updateDialogProgressMessage(
					String.format(getResources().getString(
							R.string.progerss_save_file_failed_format), fileName, res.message), true);
	}

	/**
	 * Linear search by name that selects the first match and leaves the selection unchanged when
	 * nothing matches; getName is called on each item, so every item needs a name.
	 */
	private void setSpinnerServerText(String serverName) {

		Spinner spinner = (Spinner) findViewById(R.id.spnServer);
		for (int pos = 0; pos < spinner.getCount(); pos++) {
			ServiceAddress item = (ServiceAddress) spinner
					.getItemAtPosition(pos);
			if (item.getName().equals(serverName)) {
				spinner.setSelection(pos);
				break;
			}
		}
	}

	/**
	 * Hides the authorized badge and empties the password first, then fills email, user id and
	 * company from the credentials and shows the badge only when authorized; null empties those
	 * three fields instead.
	 */
	private void updateUI(UserCredentials credentials) {

		UIHelper.setVisibleControl(this, R.id.imgAuthorized, View.INVISIBLE);
		UIHelper.setVisibleControl(this, R.id.tvAuthorized, View.INVISIBLE);
		UIHelper.setTextForTextView(this, R.id.txtPassword, "");

		if (credentials != null) {
			UIHelper.setTextForTextView(this, R.id.txtEmail,
					credentials.getUsername());

			UIHelper.setTextForTextView(this, R.id.txtUserId,
					credentials.getUserId());

			// Concatenating with an empty string turns the company value into text.
			UIHelper.setTextForTextView(this, R.id.txtCompany,
					"" + credentials.getCompany());

			if (credentials.getIsAuthorized()) {
				UIHelper.setVisibleControl(this, R.id.imgAuthorized,
						View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.tvAuthorized,
						View.VISIBLE);
			}
		} else {
			UIHelper.setTextForTextView(this, R.id.txtEmail, "");
			UIHelper.setTextForTextView(this, R.id.txtUserId, "");
			UIHelper.setTextForTextView(this, R.id.txtCompany, "");
		}

		// Runs last so field visibility follows the email just written.
		showHideAddInformationRegion();
	}

	/**
	 * Checks the validation of the logon before logon to the system.
	 * 
	 * @return Return {@code true} if all data of the logon is valid,
	 *         {@code false} otherwise.
	 */
	private boolean validateLogon() {

		boolean isValid = false;
		ServiceAddress item = UIHelper.getSelectedItemOfSpinner(this,
				R.id.spnServer, ServiceAddress.class);

		// With no selected server or an empty URI it returns false without any message; a missing
		// email or password returns false with a toast.
		if ((item != null) && (!StringHelper.isNullOrEmpty(item.getUri()))) {
			if (!StringHelper.isNullOrEmpty(UIHelper.getTextOfControl(this,
					R.id.txtEmail))
					&& !StringHelper.isNullOrEmpty(UIHelper.getTextOfControl(
							this, R.id.txtPassword))) {
				isValid = true;
			} else {
				UIHelper.showToast(this, R.string.logon_message_unauthentication);
			}			
		}

		return isValid;
	}

	/**
	 * Calls the service to log on.
	 */
	private void invokeServiceMethodLogon() {
	
		UserCredentials credentials = new UserCredentials();
		credentials.setUsername(UIHelper.getTextOfControl(this, R.id.txtEmail));
		credentials.setPassword(UIHelper.getTextOfControl(this,
				R.id.txtPassword), true);

		// Company is sent only for usernames containing the domain text and only when the field
		// converts to a positive number; e.g. "12" sets 12, while 0 or below leaves it unset.
		if (StringHelper.contains(credentials.getUsername(), "vendor.example", true)) {
			int company = TypeHelper.toInteger(UIHelper.getTextOfControl(this,
					R.id.txtCompany));
			if (company > 0)
				credentials.setCompany(company);
		}

		// Reads the spinner selection again; validateLogon has already checked that it is non-null
		// with a URI.
		ServiceAddress endpointAddress = UIHelper
				.getSelectedItemOfSpinner(this, R.id.spnServer,
						ServiceAddress.class);
		mBusiness.logon(endpointAddress, credentials);
	}

	/**
	 * Shows or hides additional information regions.
	 */
	private void showHideAddInformationRegion() {

		String username = UIHelper.getTextOfControl(this, R.id.txtEmail);
		// Same test as in invokeServiceMethodLogon, so the company field is visible exactly when
		// its value would be sent.
		final boolean isShow = StringHelper.contains(username, "vendor.example", true);

		UIHelper.setVisibleControl(this, R.id.tvAdditional, isShow ? View.VISIBLE
				: View.GONE);
		UIHelper.setVisibleControl(this, R.id.tvUserId, isShow ? View.VISIBLE
				: View.GONE);
		UIHelper.setVisibleControl(this, R.id.txtUserId, isShow ? View.VISIBLE
				: View.GONE);
		UIHelper.setVisibleControl(this, R.id.tvCompany, isShow ? View.VISIBLE
				: View.GONE);
		UIHelper.setVisibleControl(this, R.id.txtCompany, !isShow ? View.GONE
				: View.VISIBLE);
	}
}
