/*
 * Uploads locally recorded inspection data to the server from a screen that shows pending counts,
 * per-category results and a list of equipment with rejected global IDs. Tapping Upload first runs
 * a logon that does not save credentials. On success, up to two confirmation dialogs may appear
 * before mBusiness.uploadInspections() starts the transfer. Results come back through the view
 * callbacks, which switch between the upload layout and the invalid-ID layout. The Upload button
 * is enabled only while the device is online and mHasLicense is true. The license flag starts
 * false and is set only by onPostCheckLicense.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.businesses.ICheckLicenseView;
import onix.ep.inspection.businesses.LogonBusiness;
import onix.ep.inspection.businesses.UploadInspectionsBusiness;
import onix.ep.inspection.classes.SettingItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.gst10.GlobalApplication;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.SearchEquipmentAdapter;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.utils.Constants;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

/**
 * <p>
 * Activity để thực hiện việc upload dữ liệu kiểm tra về server
 * </p>
 * 
 */
public class UploadInspectionsActivity extends BaseAppActivity implements
                                                               UploadInspectionsBusiness.IUploadInspectionsView, LogonBusiness.ILogonView,ICheckLicenseView {
    /**
     * Last layout id passed to showHideLayouts; it is written and read only there.
     */
    private int mCurrentLayoutId;

    /**
     * Handles data summary, license check, upload, global-ID reset and the flag updates; results
     * come back through the IUploadInspectionsView callbacks below.
     */
    private UploadInspectionsBusiness mBusiness;
    /**
     * Runs the logonNoSave step that comes before each upload and answers through the ILogonView
     * callbacks.
     */
    private LogonBusiness mBusinessLogon;

    /**
     * Starts false in onInitControls and changes only in onPostCheckLicense, so Upload stays
     * disabled until a license check reports true.
     */
    private boolean mHasLicense;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getResourceLayout() {

        return R.layout.activity_upload_inspections;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onInitControls() {

        // Both business objects take this activity as their view, so every result arrives as a
        // callback on this class.
        mBusiness = new UploadInspectionsBusiness(this);
        mBusinessLogon = new LogonBusiness(this);

        // Requests the pending-data counts, which are shown through onDataSummary and
        // showUploadSummaryInfo.
        mBusiness.dataSummary();

        // Hiển thị layout upload khi mở activity
        showHideLayouts(R.id.layoutUpload);

        UIHelper.createEventClick(this, R.id.btnBack,
                                  new View.OnClickListener() {

                                      @Override
                                      public void onClick(View v) {

                                          onBackPressed();
                                      }
                                  });

        // The list exists only in the invalid-ID layout; the null check lets the setup be skipped
        // if the view is not found.
        ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);

        if (lvEquipments != null) {
            // Creates a SearchEquipmentAdapter for the list, so the cast on the next line depends
            // on this call.
            UIHelper.initAdapterToListView(this, R.id.lvEquipments, R.layout.listview_row_find_one_equipment,
                                           SearchEquipmentAdapter.class);

            SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments.getAdapter();
            adapter.IsShowDetailsWithGlobalId = true;

            GridItemColors colors = adapter.getItemColors();
            colors.backColor = UIHelper.getResourceInteger(this,
                                                           R.color.ActivityUploadInspectionsGridItemBackColor);
            colors.imageBackColor = UIHelper.getResourceInteger(this,
                                                                R.color.ActivityUploadInspectionsGridImageBackColor);
            colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityUploadInspectionsTextColor);

            // Selected rows use their own back and image colors but share the normal text color.
            colors = adapter.getSelectedItemColors();
            colors.backColor = UIHelper.getResourceInteger(this,
                                                           R.color.ActivityUploadInspectionsGridSelectedItemBackColor);
            colors.imageBackColor = UIHelper.getResourceInteger(this,
                                                                R.color.ActivityUploadInspectionsGridSelectedImageBackColor);
            colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityUploadInspectionsTextColor);

        }

        // Upload does not send data directly; it starts the logon, and the upload continues from
        // onLogonNoSaveSuccess.
        UIHelper.createEventClick(this, R.id.btnUpload,
                                  new View.OnClickListener() {

                                      @Override
                                      public void onClick(View v) {

                                          invokeServiceMethodLogon();
                                      }

                                  });

        // Apply resets the global IDs of the listed equipment, then starts the upload chain again
        // from the control-category check.
        UIHelper.createEventClick(this, R.id.btnApply,
                                  new View.OnClickListener() {

                                      @Override
                                      public void onClick(View v) {

                                          // Disabled right away so a second tap cannot send the
                                          // same reset twice; onShowInvalidGlobalIDs enables it
                                          // again when a new list arrives.
                                          UIHelper.setEnableControl(UploadInspectionsActivity.this, R.id.btnApply, false);
                                          ListView listView = (ListView) findViewById(R.id.lvEquipments);
                                          if (listView != null) {

                                              SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) listView.getAdapter();
                                              if (adapter != null) {
                                                  // Danh sách GlobalId cần reset
                                                  if (adapter != null && adapter.getCount() > 0) {
                                                      ArrayList<String> globalIds = new ArrayList<String>();
                                                      for (int i = 0; i < adapter.getCount(); i++) {
                                                          // Skips IDs that are null, empty or equal to
                                                          // Constants.IGNORE_VALUE_STRING. For example, rows
                                                          // with IDs "A", "" and the ignore value yield the
                                                          // list ["A"].
                                                          if (!StringHelper.isNullOrEmpty(adapter.getItem(i)
                                                                                                 .getGlobalId())
                                                                                                 && !Constants.IGNORE_VALUE_STRING.equals(adapter.getItem(i)
                                                                                                           .getGlobalId())) {
                                                              globalIds.add(adapter.getItem(i).getGlobalId());
                                                          }

                                                      }

                                                      // Called only when the adapter has at least one row;
                                                      // an empty list does not reach the business call.
                                                      mBusiness.resetGlobalIdForInvalidEquipments(globalIds);
                                                  }

                                              }
                                          }
                                          // Trở về màn hình upload
                                          showHideLayouts(R.id.layoutUpload);
                                          // After the reset, the same category check and upload
                                          // run as after a logon, without logging on again.
                                          checkInspectionInInvalidControlCategory();
                                      }
                                  });

        // Switch returns to the upload layout without changing any data.
        UIHelper.createEventClick(this, R.id.btnSwitch,
                                  new View.OnClickListener() {

                                      @Override
                                      public void onClick(View v) {

                                          showHideLayouts(R.id.layoutUpload);
                                      }
                                  });
        
        // Resets the flag and hides the license message until a check result arrives; offline, no
        // check runs, so the flag stays false.
        mHasLicense=false;
        UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.GONE);
        
        // The license check needs the network; its result arrives in onPostCheckLicense.
        if (mApplication.isNetworkOnline() == true) {
            mBusiness.checkLicense(this);
        }

        // Sets every result line to "0 ..., 0 ..." and clears the message text.
        clearUploadResultInfo();
    }

    /**
     * Logs on with the application's stored credentials and service address. logonNoSave reports
     * through onPreLogon, onLogonError or onLogonNoSaveSuccess.
     */
    private void invokeServiceMethodLogon() {
    	
    	UserCredentials credentials=new UserCredentials();
        credentials = GlobalApplication.getInstance().getUserCredentials();
        ServiceAddress endpointAddress=GlobalApplication.getInstance().getServiceAddress();
        mBusinessLogon.logonNoSave(endpointAddress,credentials);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {

        // Always returns RESULT_OK to the caller, whether or not an upload took place.
        setResult(RESULT_OK);

        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Brings the Upload button and license message up to date with the current network state
        // each time the screen returns to the foreground.
        onChangeNetworkState(mApplication.isNetworkOnline());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChangeNetworkState(final boolean isNetworkOnline) {
    	// Offline, Upload is disabled and the license message hidden, whatever the license flag
    	// holds. Online, the flag decides both.
    	if(isNetworkOnline==false){
    		setEnableImageButton(R.id.btnUpload, false);
    		UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.GONE);
    	}else{
	    	// Matches onPostCheckLicense: licensed shows an enabled button with no message,
	    	// unlicensed a disabled button with the message.
	    	if(mHasLicense==true){
	    		setEnableImageButton(R.id.btnUpload, true);
	    		UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.GONE);
	    	}else{
	    		setEnableImageButton(R.id.btnUpload, false);
	    		UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.VISIBLE);
	    	}
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
    	
    	
        super.onDestroy();
        
        mBusiness=null;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public void onPostCheckLicense(boolean hasLicense, String message) {
		
		// Stored so that later network changes in onChangeNetworkState use this result.
		mHasLicense=hasLicense;
		
		if(mHasLicense==true){
    		setEnableImageButton(R.id.btnUpload, true);
    		UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.GONE);
    	}else{
    		setEnableImageButton(R.id.btnUpload, false);
    		UIHelper.setVisibleControl(this, R.id.tvLicenseMessage, View.VISIBLE);
    	}
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public void onDataSummary(final UploadInspectionsBusiness.UploadDataSummary summary) {

        // Fills the summary text views with the pending counts for each category.
        showUploadSummaryInfo(summary);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreUploadInspections() {

        // Clears the previous results and disables Upload for as long as the transfer runs, then
        // shows the progress dialog.
        clearUploadResultInfo();

        setEnableImageButton(R.id.btnUpload, false);
        showDialogProgress(R.string.upload_progress_title,
                           R.string.upload_progress_message_inspections, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostUploadInspections(final MethodResult result, final UploadInspectionsBusiness.UploadDataSummary summary) {

        // Hides the progress dialog and returns to the upload layout; the result-dependent steps
        // below are posted with runOnUiThread.
        hideDialogProgress(true);
        // Hiển thị layout upload
        showHideLayouts(R.id.layoutUpload);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // On success the per-category results are shown, local images and documents are
                // deleted, and Upload stays disabled. On failure Upload is enabled again so the
                // user can retry.
                if (result.success) {
                    showUploadResultInfo(summary);
                    deleteImagesDocumentsLocal();

                    setEnableImageButton(R.id.btnUpload, false);
                } else {
                    setEnableImageButton(R.id.btnUpload, true);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowMessageUploadData(final String message) {

        updateDialogProgressMessage(message, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowInvalidGlobalIDs(ArrayList<EquipmentItem> equipments) {

        // Ends the progress dialog shown for the upload and switches to the invalid-ID layout with
        // the rejected equipment.
        hideDialogProgress(true);

        // A null list counts as zero rows, so Apply stays disabled and the header shows the list
        // title without a count.
        int count = equipments == null ? 0 : equipments.size();
        setEnableImageButton(R.id.btnUpload, true);
        // Apply is enabled only when there is at least one row whose global ID can be reset.
        UIHelper.setEnableControl(this, R.id.btnApply, (count > 0));
        showHideLayouts(R.id.layoutInvalidEPC);

        // Binds the list, even a null or empty one, before the header and selection are set.
        UIHelper.bindDataToListView(this, R.id.lvEquipments, equipments);
        if (count > 0) {
            // The header reads as the list title followed by the count, e.g. count 3 gives
            // "<_equipment_list> (3 <_items>)".
            UIHelper.setTextForTextView(this, R.id.tvEquipmentTotal,
                                        String.format("%s (%d %s)", getString(R.string._equipment_list), count, getString(R.string._items)));
            ListView listView = (ListView) findViewById(R.id.lvEquipments);
            SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) listView.getAdapter();
            // Highlights the first equipment so the list opens with a selected row in the
            // selected-item colors.
            adapter.setSelectedItem(equipments.get(0));
        } else {
            UIHelper.setTextForTextView(this, R.id.tvEquipmentTotal, getString(R.string._equipment_list));
        }

    }

    /**
     * Xoá thông tin kết quả upload
     */
    private void clearUploadResultInfo() {
        showResultItem(R.id.tvResultAddedEquipment, 0, 0);
        showResultItem(R.id.tvResultAddedUserManual, 0, 0);
        showResultItem(R.id.tvResultAddedCertificate, 0, 0);
        showResultItem(R.id.tvResultAddedInspection, 0, 0);
        showResultItem(R.id.tvResultFilledCheckList, 0, 0);
        showResultItem(R.id.tvResultAddedImages, 0, 0);

        UIHelper.setTextForTextView(this, R.id.tvMessage, "");
    }

    /**
     * Hiển thị tổng các dữ liệu có thể upload
     * 
     * @param summary
     */
    private void showUploadSummaryInfo(final UploadInspectionsBusiness.UploadDataSummary summary) {

        // Each line shows the count of one category of pending data, formatted with the _items
        // string.
        UIHelper.displayCountOfItems(this, R.id.tvSummaryAddedEquipment,
                                     R.string._items, summary.modifiedEquipments.count);
        UIHelper.displayCountOfItems(this, R.id.tvSummaryAddedUserManual,
                                     R.string._items, summary.addedUserManuals.count);
        UIHelper.displayCountOfItems(this, R.id.tvSummaryAddedCertificate,
                                     R.string._items, summary.addedCertificates.count);
        UIHelper.displayCountOfItems(this, R.id.tvSummaryAddedInspection,
                                     R.string._items, summary.addedInspections.count);
        UIHelper.displayCountOfItems(this, R.id.tvSummaryFilledCheckList,
                                     R.string._items, summary.filledChecklists.count);
        UIHelper.displayCountOfItems(this, R.id.tvSummaryAddedImages,
                                     R.string._items, summary.addedImages.count);
    }

    /**
     * Show kết quả upload dữ liệu
     * 
     * @param summary
     */
    private void showUploadResultInfo(final UploadInspectionsBusiness.UploadDataSummary summary) {
        showResultItem(R.id.tvResultAddedEquipment, summary.modifiedEquipments);
        showResultItem(R.id.tvResultAddedUserManual, summary.addedUserManuals);
        showResultItem(R.id.tvResultAddedCertificate, summary.addedCertificates);
        showResultItem(R.id.tvResultAddedInspection, summary.addedInspections);
        showResultItem(R.id.tvResultFilledCheckList, summary.filledChecklists);
        showResultItem(R.id.tvResultAddedImages, summary.addedImages);
    }

    /**
     * Hiển thị một dòng tóm tắt kết quả upload
     * 
     * @param id
     * @param item
     */
    private void showResultItem(final int id, final UploadInspectionsBusiness.UploadDataItem item) {
        // Unpacks the success and failed counts of one category into the int overload.
        showResultItem(id, item.success, item.failed);
    }

    /**
     * Hiển thị một dòng tóm tắt kết quả upload
     * 
     * @param id
     * @param success
     * @param failed
     */
    private void showResultItem(final int id, final int success, final int failed) {

        // Formats one line as "<success> <_succsess>, <failed> <_failed>"; for example 3 and 1
        // give "3 <_succsess>, 1 <_failed>".
        String text = String.format("%d %s, %d %s", success, UIHelper.getResourceString(this, R.string._succsess),
                                    failed, UIHelper.getResourceString(this, R.string._failed));

        UIHelper.setTextForTextView(this, id, text);
    }

    /**
     * Hiển thị layout tương ứng với layoutId, ẩn các layout còn lại
     * 
     * @param layoutId
     */
    private void showHideLayouts(final int layoutId) {
        // All four containers are hidden first, so only the chosen pair ends up visible.
        mCurrentLayoutId = layoutId;
        UIHelper.setVisibleControl(this, R.id.layoutInvalidEPC, View.GONE);
        UIHelper.setVisibleControl(this, R.id.layoutButtonsInvalidEPC, View.GONE);
        UIHelper.setVisibleControl(this, R.id.layoutUpload, View.GONE);
        UIHelper.setVisibleControl(this, R.id.layoutButtonsUpload, View.GONE);

        // Only layoutInvalidEPC selects the invalid-ID pair; any other id, including layoutUpload,
        // falls through to the upload pair.
        switch (mCurrentLayoutId) {
        case R.id.layoutInvalidEPC:

            UIHelper.setVisibleControl(this, R.id.layoutInvalidEPC, View.VISIBLE);
            UIHelper.setVisibleControl(this, R.id.layoutButtonsInvalidEPC, View.VISIBLE);

            break;

        default:
            UIHelper.setVisibleControl(this, R.id.layoutUpload, View.VISIBLE);
            UIHelper.setVisibleControl(this, R.id.layoutButtonsUpload, View.VISIBLE);

            break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreSynchronize() {
        // Logs the name of the first entry in getClass().getMethods(); Java does not specify the
        // order of that array.
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSynchronized() {
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreDonwload(String title) {
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDonwloaded(String title, MethodResult res) {
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreSave(String fileName) {
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaved(String fileName, MethodResult res) {
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreLogon() {
        Log.i(TAG, getClass().getMethods()[0].getName());
        // Shows the upload progress dialog during logon; onLogonError and onLogonNoSaveSuccess
        // hide it.
        showDialogProgress(R.string.upload_progress_title, R.string.upload_progress_message_inspections, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLogonSuccess(MethodResult result) {
        Log.i(TAG, getClass().getMethods()[0].getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLogonError(MethodResult result) {
        Log.i(TAG, getClass().getMethods()[0].getName());
        // Hides the logon progress and leaves the Upload button as it was, so the user can tap it
        // again.
        hideDialogProgress(true);
    }

    @Override
    public void onLogonNoSaveSuccess(final UserCredentials credentials) {
        Log.i(TAG, getClass().getMethods()[0].getName());
        hideDialogProgress(true);
        // Defaults to no warning, so credentials that can auto-generate documents go straight to
        // the category check.
        boolean isWarning = false;
        // The warning appears only when these credentials cannot auto-generate documents and
        // checkHasInspectionFiled reports true. Otherwise the upload check goes ahead directly.
        if (mBusinessLogon.isCanAutoGenerateDocument(credentials) == false) {
            if (mBusiness.checkHasInspectionFiled()) {
                isWarning = true;
            }
        }
        if (isWarning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string._upload_inspection_warning);
            // Cancel only closes the dialog; the upload does not start and the progress dialog has
            // already been hidden.
            builder.setNeutralButton(R.string._cancel,
                                     new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int id) {
                                         }
                                     });
            builder.setPositiveButton(R.string._ok,
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int id) {
                                              // OK stores the logged-on credentials and clears the
                                              // filed flag on all inspections. The upload then
                                              // continues from onSuccessUpdatedFiled.
                                              saveUserCredential(credentials);
                                              mBusiness.updateFiledFalseToAllInspection();
                                          }
                                      });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            checkInspectionInInvalidControlCategory();
        }
    }

    /**
     * Checks the current company's inspections against invalid control categories. If any match,
     * the user must confirm before upload; otherwise the upload starts at once.
     */
    private void checkInspectionInInvalidControlCategory() {
        boolean hasWarning = mBusiness.checkInspectionsInInvalidControlCategory(mApplication.getUserCredentials()
                                                                                          .getCompany());
        if (hasWarning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string._upload_invalid_inspection_warning);
            builder.setNeutralButton(R.string._cancel,
                                     new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog, int id) {
                                         }
                                     });
            builder.setPositiveButton(R.string._ok,
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int id) {
                                              // On confirmation, auto-archive is turned off for
                                              // the affected jobs before the upload starts; Cancel
                                              // starts nothing.
                                              mBusiness.turnOffAutoArchivedForInvalidJobs(mApplication.getUserCredentials()
                                                                                                      .getCompany());
                                              mBusiness.uploadInspections();
                                          }
                                      });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            mBusiness.uploadInspections();
        }
    }
    
    /**
     * Makes the given credentials current and, when that changes the credentials path, moves to
     * that path's database and settings. Null or unauthorized credentials leave everything
     * unchanged.
     */
    private void saveUserCredential(final UserCredentials credentials) {
		if (credentials != null && credentials.getIsAuthorized()) {
			// The open database is closed and updated before the cached data and credentials are
			// cleared.
			DbManager.getInstance().closeCurrentDatabase();
			DbManager.getInstance().updateUserDatabase();
			
			// Read before the new credentials XML is stored, so it can be compared with the path
			// afterwards.
			String oldDbPath = mApplication.getCurrentCredentialsPath();
			mApplication.getCacheData().resetData();
			mApplication.clearCredentialsData();
			mApplication.setQuickInspection(null);
			mApplication.setFullInspection(null);
			GlobalSettings settings = GlobalSettings.getInstance();
			settings.setXmlUserCredentials(credentials.generateXml(), true);
			// Setup of the working database and reload of the settings run only when the path
			// differs after the new credentials are saved.
			if (StringHelper.compare(oldDbPath, mApplication.getCurrentCredentialsPath(), true) != 0) {
				DbManager.getInstance().setupWorkingDatabase();
				DbManager.getInstance().closeCurrentDatabase();

				String path = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "Setting.xml");
				// Loads the settings file stored under the new credentials path, if one was saved
				// there.
				SettingItem setting = XmlObjectBase.loadObject(path, SettingItem.class);
				
				if (setting != null) {
					setting.setDefaultServer(GlobalApplication.getInstance().getServiceAddress().getUri());
					setting.loadData(credentials);
					setting.restoreToGlobalSettings();
				} else {
					// Without a settings file, company and location are set to 0 and the date and
					// order fields to Constants.IGNORE_VALUE_STRING.
					settings.setCurrentCompany(0, true);
					settings.setCurrentLocation(0, true);
					settings.setLastDownloadDate(Constants.IGNORE_VALUE_STRING, true);
					settings.setCurrentOrderNumber(Constants.IGNORE_VALUE_STRING, true);
					settings.setCurrentCustomerOrderNumber(Constants.IGNORE_VALUE_STRING, true);
				}
				
				// Runs after either branch, so the current settings are saved both when they are
				// restored and when they are reset.
				mBusinessLogon.saveApplicationcurrentSettings();
			}
		}

	}
	/**
     * {@inheritDoc}
     */
    @Override
    public void onPreUpdatedFiled() {
        Log.i(TAG, getClass().getMethods()[0].getName());
        // Shows the progress dialog while the filed flags are cleared; onFalseUpdatedFiled hides
        // it on failure.
        showDialogProgress(R.string.upload_progress_title, R.string.upload_progress_message_inspections, true);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onFalseUpdatedFiled() {
        Log.i(TAG, getClass().getMethods()[0].getName());
        // On failure the chain stops here; no category check or upload follows.
        hideDialogProgress(true);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccessUpdatedFiled() {
        Log.i(TAG, getClass().getMethods()[0].getName());
        // On success the chain continues with the category check, which leads to the upload.
        checkInspectionInInvalidControlCategory();
    }

}
