/*
 * Runs an Android screen where the user picks a customer company and location, downloads equipment
 * and meta files for it, and sees the active customer, item counts and a job status bar chart. Two
 * id pairs are kept: the current company and location read from GlobalSettings, and a pending
 * selection changed by the search and location screens' results. SelectCustomerBusiness does the
 * download work and reports back through the ISelectCustomerView callbacks, which drive a progress
 * dialog and refresh the screen. SummaryJobStatusChart calls initRenderer and initStatusRenderer
 * to style the chart. The two order numbers live in fields fed by text watchers and are written to
 * GlobalSettings after an equipment download and on destroy.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.businesses.SelectCustomerBusiness;
import onix.ep.inspection.charts.SummaryJobStatusChart;
import onix.ep.inspection.gst10.GlobalApplication;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SelectCustomerActivity extends BaseAppActivity implements
		SelectCustomerBusiness.ISelectCustomerView, SummaryJobStatusChart.ISummaryJobStatusChartView {

	private SelectCustomerBusiness mBusiness;

	/**
	 * Company that GlobalSettings holds as current, shown in the "current" views; reloaded only in
	 * onInitControls and onEquipmentDownloaded.
	 */
	private int mCurrentCompanyId;

	private int mCurrentLocationId;

	/**
	 * Pending selection that downloads use. It starts equal to the current ids and is replaced by
	 * picker results; 0 means nothing is chosen.
	 */
	private int mCompanyId;
	private int mLocationId;

	/**
	 * Texts shown for the pending selection, taken from the cache at start and later from the
	 * picker results.
	 */
	private String mCompanyDescription;
	private String mLocationDescription;

	private SummaryJobStatusChart mChart;

	/**
	 * Kept equal to the two edit boxes by GenericTextWatcher, so they hold the latest typed
	 * values.
	 */
	private String mOrderNumber;
	private String mCustomerOrderNumber;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_select_customer;
	}

	@Override
	protected void onInitControls() {
		GlobalSettings settings = GlobalSettings.getInstance();
		mBusiness = new SelectCustomerBusiness(this);
		mChart = new SummaryJobStatusChart(this, this);
		// Chart data is loaded here so the first drawChart in onResume has something to draw.
		mChart.setSummaryData(mBusiness.getJobStatusRequest());
		
		mCurrentCompanyId = settings.getCurrentCompany();
		mCurrentLocationId = settings.getCurrentLocation();
		mOrderNumber = settings.getCurrentOrderNumber();
		mCustomerOrderNumber = settings.getCurrentCustomerOrderNumber();

		// The pending selection starts as the current one, so a download without picking anything
		// targets the current customer.
		mCompanyId = mCurrentCompanyId;
		mLocationId = mCurrentLocationId;
		CompanyItem company = mApplication.getCacheData().getCompanyItem(mCompanyId);
		// A company or location missing from the cache shows as empty text instead of failing.
		mCompanyDescription = (company == null ? "" : company.getFieldText());
		LocationItem location = mApplication.getCacheData().getLocationItem(mLocationId);
		mLocationDescription = (location == null ? "" : location.getDescription());

		// showCurrentCustomerInfo reads mBusiness.getCounts, so it has to run after mBusiness is
		// created above.
		showCurrentCustomerInfo();
		showCustomerSelectionInfo();

		UIHelper.createTextWatcher(this, R.id.txtOrderNumber, new GenericTextWatcher(R.id.txtOrderNumber));
		UIHelper.createTextWatcher(this, R.id.txtCustomerOrderNumber, new GenericTextWatcher(R.id.txtCustomerOrderNumber));

		// Both order number boxes accept at most 100 characters.
		UIHelper.setMaxLengthForTextControl(this, R.id.txtOrderNumber, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtCustomerOrderNumber, 100);

		UIHelper.createEventClick(this, R.id.btnSelectCustomer, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectCustomerActivity.this, SearchCompanyActivity.class);
				startActivityForResult(intent, GlobalConstants.SEARCH_COMPANY_ACTIVITY_RESULT_CODE);
			}
		});
		UIHelper.createEventClick(this, R.id.btnSelectLocation, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location picker opens only once a company is chosen; that company id is
				// passed under "SelectLocationCompany".
				if (mCompanyId > 0) {
					Intent intent = new Intent(SelectCustomerActivity.this, SelectLocationActivity.class);
					intent.putExtra("SelectLocationCompany", mCompanyId);
					startActivityForResult(intent, GlobalConstants.SELECT_LOCATION_ACTIVITY_RESULT_CODE);
				}
			}
		});
		UIHelper.createEventClick(this, R.id.btnDownloadEquipment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the business reports data waiting to be uploaded, the user chooses: Yes
				// opens the upload screen without downloading, No downloads anyway, and Cancel
				// does nothing.
				if (mBusiness.checkNeedUploadDataBeforeDownload()){
					AlertDialog.Builder builder = new AlertDialog.Builder(SelectCustomerActivity.this);
					builder.setMessage(R.string.select_customer_confirm_download);
					builder.setNegativeButton(R.string._cancel, null);
					builder.setNeutralButton(R.string._no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mBusiness.downloadEquipments(mCompanyId, mLocationId);
						}
					});
					builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UIHelper.openActivity(SelectCustomerActivity.this, UploadInspectionsActivity.class);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else
					mBusiness.downloadEquipments(mCompanyId, mLocationId);
			}
		});
		UIHelper.createEventClick(this, R.id.btnDownloadMetaFiles, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCredentials userCredentials = new UserCredentials();
				userCredentials = GlobalApplication.getInstance().getUserCredentials();
				String serviceUrl = GlobalApplication.getInstance().getServiceAddress().getUri();
				mBusiness.downloadMetaFiles();
			}
		});
		// With no current company stored (id 0 or less), the company search opens at once so the
		// screen starts with a choice.
		int customerCompany = GlobalSettings.getInstance().getCurrentCompany();
		if (customerCompany <= 0) {
			Intent intent = new Intent(this, SearchCompanyActivity.class);
			startActivityForResult(intent, GlobalConstants.SEARCH_COMPANY_ACTIVITY_RESULT_CODE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Button states and the chart are recomputed each time the screen comes back, since
		// network state or data may have changed meanwhile.
		onChangeNetworkState(mApplication.isNetworkOnline());
		mChart.drawChart((ViewGroup)findViewById(R.id.regionChart));
	}

	@Override
	public void onChangeNetworkState(boolean isNetworkOnline) {
		setEnableImageButton(R.id.btnDownloadMetaFiles, isNetworkOnline);
		// Equipment download and location choice need both a network and a chosen company; for
		// example offline with company 5, or online with company 0, leaves them disabled.
		setEnableImageButton(R.id.btnDownloadEquipment, isNetworkOnline && mCompanyId > 0);
		setEnableImageButton(R.id.btnSelectCustomer, isNetworkOnline);
		setEnableImageButton(R.id.btnSelectLocation, isNetworkOnline && mCompanyId > 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored, so the pending selection stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GlobalConstants.SEARCH_COMPANY_ACTIVITY_RESULT_CODE:
				mCompanyId = UIHelper.getIntentExtraInt(data, "SearchCompanyId");
				mCompanyDescription = UIHelper.getIntentExtraString(data, "SearchCompanyDescription");
				// A new company clears the location to 0 and empty text, so a location chosen for
				// a previous company is never sent with the new one.
				mLocationId = 0;
				mLocationDescription = "";
				showCustomerSelectionInfo();
				break;
			case GlobalConstants.SELECT_LOCATION_ACTIVITY_RESULT_CODE:
				mLocationId = UIHelper.getIntentExtraInt(data, "SelectLocationId");
				mLocationDescription = UIHelper.getIntentExtraString(data, "SelectLocationDescription");
				showCustomerSelectionInfo();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Whatever the order number fields hold is stored on destroy, so typed values persist even
		// if no download ran.
		mBusiness = null;
		mChart = null;
		GlobalSettings settings = GlobalSettings.getInstance();
		settings.setCurrentOrderNumber(mOrderNumber, true);
		settings.setCurrentCustomerOrderNumber(mCustomerOrderNumber, true);
		super.onDestroy();
	}

	@Override
	public void onPreSynchronize() {
		// Download buttons are disabled for the length of the sync so a second download cannot be
		// started; onSynchUserPrivilege enables them again.
		showDialogProgress(R.string.progerss_download_title, R.string.progerss_download_message, true);
		setEnableImageButton(R.id.btnDownloadMetaFiles, false);
		setEnableImageButton(R.id.btnDownloadEquipment, false);
	}

	@Override
	public void onSynchronized() {
		// The privilege sync is started next; its callback, onSynchUserPrivilege, does the final
		// screen refresh.
		mBusiness.syncUserPrivilege();
	}
	@Override
	public void onSynchUserPrivilege() {
		// Closes the dialog, refreshes current customer info and counts, and redraws the chart
		// with fresh job status data; equipment download comes back only when a company is chosen,
		// and the network state is not checked here.
		hideDialogProgress(true);
		showCurrentCustomerInfo();
		setEnableImageButton(R.id.btnDownloadMetaFiles, true);
		setEnableImageButton(R.id.btnDownloadEquipment, mCompanyId > 0);
		mChart.setSummaryData(mBusiness.getJobStatusRequest());
		mChart.drawChart((ViewGroup) findViewById(R.id.regionChart));
	}

	@Override
	public void onPreDonwload(String title) {
		// The title of the item being downloaded is inserted into the progress message.
		updateDialogProgressMessage(String.format(
				getResources().getString(R.string.progerss_download_data_format), title), true);
	}

	@Override
	public void onDonwloaded(String title, MethodResult res) {
		if (res.success) {
			updateDialogProgressMessage(String.format(
					getResources().getString(R.string.progerss_download_data_success_format),
					title), true);
		}
		else {
			// The failure message carries both the item title and the error text from res.message.
			updateDialogProgressMessage(String.format(
					getResources().getString(R.string.progerss_download_data_failed_format),
					title, res.message), true);
		}
	}

	@Override
	public void onPreSave(String fileName) {
		updateDialogProgressMessage(String.format(
				getResources().getString(R.string.progerss_save_file_format), fileName), true);
	}

	@Override
	public void onSaved(String fileName, MethodResult res) {
		if (res.success) {
			updateDialogProgressMessage(String.format(
					getResources().getString(R.string.progerss_save_file_success_format),
					fileName), true);
		}
		else {
			updateDialogProgressMessage(String.format(
					getResources().getString(R.string.progerss_save_file_failed_format),
					fileName, res.message), true);
		}
	}

	/**
	 * Reloads the current ids from GlobalSettings, then takes each order number from the location
	 * when it is non-empty, otherwise from the company.
	 */
	@Override
	public void onEquipmentDownloaded(MethodResult result) {
		GlobalSettings settings = GlobalSettings.getInstance();
		mCurrentCompanyId = settings.getCurrentCompany();
		mCurrentLocationId = settings.getCurrentLocation();

		CompanyItem company = mApplication.getCacheData().getCompanyItem(mCurrentCompanyId);
		if(company != null) {
			if(mCurrentLocationId > 0) {
				LocationItem location = mApplication.getCacheData().getLocationItem(mCurrentLocationId);
				if(location != null) {
					// For example a location order number of "" with company order "A1" yields
					// "A1"; with no cached company both fields keep their previous values.
					if(!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(location.getOrderNo())))
						mOrderNumber = location.getOrderNo();
					else
						mOrderNumber = company.getOrderNo();
					if(!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(location.getCustomerOrderNo())))
						mCustomerOrderNumber = location.getCustomerOrderNo();
					else
						mCustomerOrderNumber = company.getCustomerOrderNo();
				}
				else {
					mOrderNumber = company.getOrderNo();
					mCustomerOrderNumber =company.getCustomerOrderNo();
				}
			}
			else {
				mOrderNumber = company.getOrderNo();
				mCustomerOrderNumber = company.getCustomerOrderNo();
			}
		}
		// The chosen numbers are stored right away, and local images and documents are deleted
		// after each equipment download.
		settings.setCurrentOrderNumber(mOrderNumber, true);
		settings.setCurrentCustomerOrderNumber(mCustomerOrderNumber, true);
		deleteImagesDocumentsLocal();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}
	
	/* (non-Javadoc)
	 * @see onix.ep.inspection.charts.SummaryJobStatusChart.ISummaryJobStatusChartView#initRenderer(org.achartengine.renderer.XYMultipleSeriesRenderer)
	 */
	@Override
	public void initRenderer(XYMultipleSeriesRenderer renderer) {
		// Fixed styling: white background, values shown, no panning or zooming, vertical grid
		// lines only, no legend, bars 80 wide.
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setDisplayValues(true);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setAxesColor(Color.BLACK);
		renderer.setAxisTitleTextSize(20);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(16);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setGridColor(Color.GRAY);
		renderer.setShowGridX(true);
		renderer.setShowGridY(false);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// In achartengine the margins are given as top, left, bottom, right.
		renderer.setMargins(new int[]{ 30, 50, 0, 25 });
		renderer.setMarginsColor(Color.WHITE);
		renderer.setShowLegend(false);
		renderer.setBarWidth(80);
	}

	/* (non-Javadoc)
	 * @see onix.ep.inspection.charts.SummaryJobStatusChart.ISummaryJobStatusChartView#initStatusRenderer(org.achartengine.renderer.XYSeriesRenderer, onix.ep.orderimportservice.Enums.StatusValue)
	 */
	@Override
	public void initStatusRenderer(XYSeriesRenderer renderer, Enums.StatusValue status) {
		// Each status gets its bar color from a color resource; an unlisted value leaves the
		// renderer's color untouched.
		switch (status) {
		case STATUS_VALUE_UNKOWN:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatus0));
			break;
		case STATUS_VALUE_NC:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNC));
			break;
		case STATUS_VALUE_RC:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusRC));
			break;
		case STATUS_VALUE_MO:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusMO));
			break;
		case STATUS_VALUE_C:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusC));
			break;
		case STATUS_VALUE_OK:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusOK));
			break;
		case STATUS_VALUE_U:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusU));
			break;
		case STATUS_VALUE_M:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusM));
			break;
		case STATUS_VALUE_NA:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNA));
			break;
		default:
			break;

		}
		// Per-series value labels are turned off for every status, whichever case matched.
		renderer.setDisplayChartValues(false);
	}

	/**
	 * Shows the pending selection, not the active customer.
	 */
	private void showCustomerSelectionInfo() {
		UIHelper.setTextForTextView(this, R.id.tvCompanyDescription, mCompanyDescription);
		UIHelper.setTextForTextView(this, R.id.tvLocationDescription, mLocationDescription);
	}

	/**
	 * Shows the active customer by the current ids, the last download date, and article, checklist
	 * and equipment counts, where a key missing from getCounts shows as 0.
	 */
	private void showCurrentCustomerInfo() {
		CompanyItem company = mApplication.getCacheData().getCompanyItem(mCurrentCompanyId);
		UIHelper.setTextForTextView(this, R.id.tvCurrentCompany, company != null ? company.getFieldText() : "");
		LocationItem location = mApplication.getCacheData().getLocationItem(mCurrentLocationId);
		UIHelper.setTextForTextView(this, R.id.tvCurrentLocation, location != null ? location.getDescription() : "");

		UIHelper.setTextForTextView(this, R.id.tvLastestDownloadDate, GlobalSettings.getInstance().getLastDownloadDate());
		HashMap<String, Integer> counts = mBusiness.getCounts();
		UIHelper.displayCountOfItems(this, R.id.tvArticleTotal, R.string._null_string, counts.containsKey("Articles") ? counts.get("Articles") : 0);
		UIHelper.displayCountOfItems(this, R.id.tvCheckListTotal, R.string._null_string, counts.containsKey("JobReportSheets") ? counts.get("JobReportSheets") : 0);
		UIHelper.displayCountOfItems(this, R.id.tvEquipmentTotal, R.string._null_string, counts.containsKey("Equipments") ? counts.get("Equipments") : 0);

		// Puts the stored order numbers back into the edit boxes, for example after an equipment
		// download replaced them.
		UIHelper.setTextForTextView(this, R.id.txtOrderNumber, mOrderNumber);
		UIHelper.setTextForTextView(this, R.id.txtCustomerOrderNumber, mCustomerOrderNumber);
	}

	/**
	 * One watcher class serves both order number boxes; mId tells which field an edit belongs to.
	 */
	private class GenericTextWatcher implements TextWatcher {
		private int mId;

		private GenericTextWatcher(int id) {
			mId = id;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		/**
		 * After each edit the full box text is copied into the matching field; any other id is
		 * ignored.
		 */
		public void afterTextChanged(Editable editable) {
			String text = editable.toString();
			switch (mId) {
			case R.id.txtOrderNumber:
				mOrderNumber = text;
				break;
			case R.id.txtCustomerOrderNumber:
				mCustomerOrderNumber = text;
			default:
				break;
			}
		}
	}

}
