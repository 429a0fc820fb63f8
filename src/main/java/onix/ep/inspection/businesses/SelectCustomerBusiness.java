/*
 * Handles customer selection and the downloads that follow it, reporting to an
 * ISelectCustomerView. The constructor builds one JobStatusRequest for the current company and
 * location, covering the current calendar year and the three before it, and preloads the job
 * status responses already stored. getCounts and checkNeedUploadDataBeforeDownload only read local
 * tables. The download methods run on a BusinessTask, call the inherited sync steps in a fixed
 * order, then close the database and call updateUserDatabase. The view hears onPreSynchronize
 * before the work starts and onSynchronized after it ends.
 */
package onix.ep.inspection.businesses;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.datasources.ArticleDb;
import onix.ep.inspection.datasources.DataSheetDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.inspection.datasources.JobReportSheetDb;
import onix.ep.inspection.datasources.JobStatusResponseDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.JobStatusRequest;
import onix.ep.orderimportservice.entities.JobStatusResponseItem;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.utils.Constants;
import onix.ep.utils.MethodResult;

public class SelectCustomerBusiness extends SynchronizeBusiness {

	/**
	 * The same view given to the superclass, kept under this type so the two extra callbacks can
	 * be reached.
	 */
	private ISelectCustomerView mSelectCustomerView;
	/**
	 * Built once per instance and passed to syncJobStatusSummary by both download methods; the
	 * getter returns this same object, so a caller's changes take effect in later downloads.
	 */
	private JobStatusRequest mJobStatusRequest;
	
	public JobStatusRequest getJobStatusRequest() {
		return mJobStatusRequest;
	}

	public SelectCustomerBusiness(ISelectCustomerView view) {
		super(view);
		mSelectCustomerView = view;
		mJobStatusRequest = new JobStatusRequest();
		
		Date now = new Date();
		// getYear counts years since 1900, so adding 1900 gives the calendar year used for the
		// four-year range below.
		int year = now.getYear() + 1900;		
		mJobStatusRequest.setCompanyCustomer(GlobalSettings.getInstance().getCurrentCompany());
		mJobStatusRequest.setLocationCustomer(GlobalSettings.getInstance().getCurrentLocation());
		// Missing credentials give company id 0 instead of a null dereference.
		mJobStatusRequest.setCompanyId(mApplication.getUserCredentials()==null?0:mApplication.getUserCredentials().getCompany());
		mJobStatusRequest.setFromYear(year - 3);
		mJobStatusRequest.setToYear(year);
		mJobStatusRequest.setJobForms("1,6");
		mJobStatusRequest.setJobStatues("7,1,2,3,4,5");
		
		JobStatusResponseDb jobStatusResponseDb = new JobStatusResponseDb();
		// Stored responses are loaded into the request, and the database is closed before the
		// constructor returns.
		ArrayList<JobStatusResponseItem> jsItems = jobStatusResponseDb.getAllJobStatusResponses();
		DbManager.getInstance().closeCurrentDatabase();
		mJobStatusRequest.getResponses().addItems(jsItems);
	}

	public HashMap<String, Integer> getCounts() {
		// Keys are "Equipments", "Articles" and "JobReportSheets"; the database is closed once,
		// after all three counts.
		HashMap<String, Integer> ret = new HashMap<String, Integer>();
		EquipmentDb equipmentDb = new EquipmentDb();
		int noEquip = equipmentDb.countEquipments();
		ret.put("Equipments", noEquip);
		
		ArticleDb articleDb = new ArticleDb();
		int noArticle = articleDb.CountArticles();
		ret.put("Articles", noArticle);
		
		JobReportSheetDb jobReportSheetDb = new JobReportSheetDb();
		int noReportSheet = jobReportSheetDb.CountJobReportSheets();
		ret.put("JobReportSheets", noReportSheet);
		
		DbManager.getInstance().closeCurrentDatabase();
		return ret;
	}
	
	public boolean checkNeedUploadDataBeforeDownload() {
		// Each check runs only while ret is still false, so the first table with changes skips the
		// remaining queries; the database is closed on every path.
		boolean ret = false;
		
		//check Job Data has changed
		if (!ret) {
			JobDb db = new JobDb();
			if (db.countChangedJobs() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		
		//check Equipment Data has changed
		if (!ret) {
			EquipmentDb db = new EquipmentDb();
			if (db.countChangedEquipments() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
				
		if (!ret) {
			EquipmentDb db = new EquipmentDb();
			if (db.countChangedEquipments() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		
		//check Image Data have changed	
		if (!ret) {
			ImageDb db = new ImageDb();
			if (db.countChangedImageInfos() > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
		
		//check Documents Data has changed		
		if (!ret) {
			DocumentDb db = new DocumentDb();
			// Counts changed documents of every type by passing the unknown document type.
			if (db.countChangedEquipments(Enums.DocumentType.DOCUMENT_TYPE_FROM_UNKOWN) > 0) {
				ret = true;
			} else {
				ret = false;
			}
		}
				
		DbManager.getInstance().closeCurrentDatabase();
		return ret;
	}

	public void downloadEquipments(final int customerId,final int locationId) {
		// A customerId of zero or below does nothing at all, with no task and no view callbacks.
		if(customerId > 0) {
			initWcfClient();
			stopBusinessTask();
			mTask = new BusinessTask();
			mTask.executeTask(new IBusinessTask() {
				@Override
				public MethodResult run() {
					MethodResult res = new MethodResult();
					
					
					if (!mApplication.isAuthorized()) {
						res.setError(mApplication.getResources().getString(
								R.string.wcf_client_no_user_credentials));
						return res;
					}
					mApplication.getCacheData().resetData();
					
					GlobalSettings settings = GlobalSettings.getInstance();
					int oldCustomerId = settings.getCurrentCompany();
					int oldLocationId = settings.getCurrentLocation();
					
					// The new company is set before syncing; if syncCustomersData returns false
					// the old company is restored. The location is handled the same way,
					// separately, so one can change while the other is reverted.
					settings.setCurrentCompany(customerId, true);
					boolean isSuccess = syncCustomersData();
					if (isSuccess == false) {
						settings.setCurrentCompany(oldCustomerId, true);
					}
					
					settings.setCurrentLocation(locationId, true);
					isSuccess = syncAllLocationsData();
					if (isSuccess == false) {
						settings.setCurrentLocation(oldLocationId, true);
					}
					
					// Recorded whatever the sync results were.
					settings.setLastDownloadDate(Constants.DATE_TIME_FORMAT_DOT.format(new Date()), true);
					
					// Drops any quick or full inspection held by the application, since it may
					// belong to the previous customer.
					mApplication.setQuickInspection(null);
					mApplication.setFullInspection(null);
					
					// Meta files are synced with 0 here, while downloadMetaFiles passes the
					// current company.
					syncMetaFiles(0);
					
					//clear skip download tables
					clearSkipDownloadTables();
					
					//sync equipments
					syncEquipmentsData(); 
					//sync documents
					syncDocumentsData();
					//sync document articles
					syncDocumentArticlesData();
					//sync document equipments
					syncDocumentEquipmentsData();
					//sync image infos
					syncImageInfosData();
					//sync image equipments
					syncImageEquipmentsData();
					//sync data sheet items
					syncDataSetsData(true);
					syncDataValuesData(true);
					syncDataSheetItemsData(true);
					syncJobStatusSummary(mJobStatusRequest);
					
					// Reads the company again from settings, so it uses the restored value if the
					// customer sync failed.
					syncCompanyCompanyControlCategoriesData(GlobalSettings.getInstance().getCurrentCompany());
					
					DbManager.getInstance().closeCurrentDatabase();
					DbManager.getInstance().updateUserDatabase();
					// Only the missing-credentials case sets an error in res; the outcome of each
					// sync step is not recorded in it.
					return res;
				}

				@Override
				public void onTaskBefore() {
					if(mSelectCustomerView!=null){
						mSelectCustomerView.onPreSynchronize();
					}
				}

				@Override
				public void onTaskFinish(MethodResult result) {
					
					if(mSelectCustomerView!=null){
						// onEquipmentDownloaded always comes before onSynchronized.
						mSelectCustomerView.onEquipmentDownloaded(result);
						mSelectCustomerView.onSynchronized();
					}
				}
				
			});
		}
	}
	
	
	public void downloadMetaFiles(){
		initWcfClient();
		stopBusinessTask();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {

			@Override
			public MethodResult run() {
				MethodResult res = new MethodResult();
				
				if (!mApplication.isAuthorized()) {
					res.setError(mApplication.getResources().getString(
							R.string.wcf_client_no_user_credentials));
					return res;
				}
				
				// Resets only the cache parts that concern meta files, unlike the full reset in
				// downloadEquipments.
				mApplication.getCacheData().resetForDownloadMetaFiles();
				syncMetaFiles(GlobalSettings.getInstance().getCurrentCompany());
				DataSheetDb dataSheetDb = new DataSheetDb();
				// Article data sets are removed before they are synced again with the flag false.
				dataSheetDb.cleanDataSetsOfArticles();
				syncDataSetsData(false);
				syncDataValuesData(false);
				syncDataSheetItemsData(false);
				syncJobStatusSummary(mJobStatusRequest);
				
				DbManager.getInstance().closeCurrentDatabase();
				DbManager.getInstance().updateUserDatabase();
				
				return res;
			}

			@Override
			public void onTaskBefore() {
				if(mSelectCustomerView!=null){
					mSelectCustomerView.onPreSynchronize();
				}
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				if(mSelectCustomerView!=null){
					mSelectCustomerView.onSynchronized();
				}
			}
			
		});
	}

	
	public void syncUserPrivilege(){
		initWcfClient();
		stopBusinessTask();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {

			@Override
			public MethodResult run() {
				return mClient.fnGetUserCredentials(false);
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				if(result.success){
					UserCredentials uc = (UserCredentials) result.returnValue;
					// Credentials are stored as XML and the cached credentials reset only when the
					// returned user is authorized; the view is notified in every case.
					if(uc!=null && uc.getIsAuthorized()){
						GlobalSettings gSettings= GlobalSettings.getInstance();
						gSettings.setXmlUserCredentials(uc.generateXml(), true);
						mApplication.getCacheData().resetCredentialsData();
					}
				}
				if(mSelectCustomerView!=null){
					mSelectCustomerView.onSynchUserPrivilege();
				}
			}

			@Override
			public void onTaskBefore() {
				
			}
			
		});
	}
	
	/**
	 * Clear skip download tables(DocumentJob,Job,JobEquipment,JobReport,JobReportValue,ImageJobReportValue) data
	 */
	private void clearSkipDownloadTables() {
		DocumentDb docDb = new DocumentDb();
		docDb.deleteAllDocumentJobs();
		
		JobDb jobDb = new JobDb();
		jobDb.deleteAllJobs();
		jobDb.deleteAllJobEquipments();
		
		JobReportDb jobReportDb = new JobReportDb();
		jobReportDb.deleteAllJobReports();
		jobReportDb.deleteAllJobReportValues();
		
		ImageDb imageDb = new ImageDb();
		imageDb.deleteAllImageJobReportValues();
		
		// One close after all deletions rather than after each table.
		DbManager.getInstance().closeCurrentDatabase();
	}
	
	
	/**
	 * Adds two callbacks to the synchronize view: onEquipmentDownloaded, which only
	 * downloadEquipments fires, and onSynchUserPrivilege, which only syncUserPrivilege fires.
	 */
	public interface ISelectCustomerView extends ISynchDataView {

		void onEquipmentDownloaded(MethodResult result);
		
		void onSynchUserPrivilege();
	}
}
