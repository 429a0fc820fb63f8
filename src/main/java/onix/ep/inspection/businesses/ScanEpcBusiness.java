/*
 * Moves EPC serial codes between the local database and the remote service, and reports progress
 * to an IScanEpcView. Local counts come from EpcSerialDb, and the database is closed after each
 * read. Each remote operation cancels any running BusinessTask and starts a new one: its run makes
 * the service call, and its onTaskBefore and onTaskFinish callbacks notify the view. After a
 * successful unlock the sent serials are deleted locally, and after a successful range download
 * the returned serials are added or updated; both then close the database and call
 * updateUserDatabase. When the application is not authorized, the remote methods return at once
 * without any callback.
 */
package onix.ep.inspection.businesses;

import java.util.ArrayList;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EpcSerialDb;
import onix.ep.orderimportservice.entities.EPCSerialItem;
import onix.ep.orderimportservice.entities.EPCSerials;
import onix.ep.orderimportservice.entities.EPCStoreItem;
import onix.ep.orderimportservice.entities.EPCStores;
import onix.ep.orderimportservice.parameters.EpcParameters;
import onix.ep.utils.MethodResult;

public class ScanEpcBusiness extends BaseBusiness {
	
	/**
	 * Receives the before and after callbacks of each task; may be null, and every callback checks
	 * it first.
	 */
	private IScanEpcView mView;
	

	public ScanEpcBusiness(IScanEpcView view) {
		super();
		this.mView = view;
	}

	public int getCountOfUnlockedEPCs() {
		EpcSerialDb epcSerialDb = new EpcSerialDb();
		// Counts stored serials with the flag false, then closes the database so no connection
		// stays open after a plain count.
		int total = epcSerialDb.countEpcSerials(false);
		DbManager.getInstance().closeCurrentDatabase();
		return total;
	}
	
	public int getCountOfEPCsForDownload() {
		// Example: a buffer size of 100 with 30 unlocked serials gives 70; with 100 or more
		// unlocked the result is 0, never negative.
		int maxBufferSize = GlobalSettings.getInstance().getDefaultBufferSize();
		int unlockedEpcs = getCountOfUnlockedEPCs();
		if(maxBufferSize > unlockedEpcs) {
			return maxBufferSize - unlockedEpcs;
		}
		return 0;
	}

	public void getAvailableEPCStore() {
		if(!mApplication.isAuthorized()){
			return;
		}
		initWcfClient();
		// Cancels any task still running before mTask is replaced, so this object drives one task
		// at a time.
		stopBusinessTask();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {			
			@Override
			public MethodResult run() {
				int companyId = mApplication.getUserCredentials().getCompany();
				return mClient.fnGetEPCStoresWithAvailableEPCs(companyId, false);
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				// A failed call or a null return gives no update callback, even though the
				// pre-update callback has already fired.
				if (!result.success || result.returnValue == null) {
					return;
				}
				int total = 0;
				EPCStores epcStores = (EPCStores) result.returnValue;
				if(epcStores != null && epcStores.getItems() != null) {
					ArrayList<EPCStoreItem> items = epcStores.getItems();
					// Sums the free EPCs of every store, e.g. stores with 40 and 25 give 65; no
					// stores gives 0.
					for(int i = 0; i < items.size(); i++) {
						total += items.get(i).getNumberOfAvailableEPCs();						
					}
				}
				if(mView != null) {
					mView.onUpdateAvailbleEpcStores(total);
				}
			}
			
			@Override
			public void onTaskBefore() {
				if(mView != null) {
					mView.onPreUpdateAvailbleEpcStores();
				}
			}
		});
	}
	
	public void unlockEpcCodes(final Boolean isLocked){
		if(!mApplication.isAuthorized()){
			return;
		}
        EpcSerialDb epcSerialDb = new EpcSerialDb();
        final EPCSerials serials = new EPCSerials();
		// Serials are read and the database closed before any network work; an empty or null list
		// returns with no task and no view callbacks.
		ArrayList<EPCSerialItem> items = epcSerialDb.getEpcSerials(isLocked);
		DbManager.getInstance().closeCurrentDatabase();
		if(items == null || items.size() == 0) {
			return;
		}
		
		final EpcSerialDb db = epcSerialDb;
		serials.addItems(items);
		initWcfClient();
		stopBusinessTask();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {			
			@Override
			public MethodResult run() {
				return mClient.fnUnlockEpcCode(serials);				
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if(result.success) {					
					// Deletes exactly the serials that were sent, and only when the service
					// reports success; the view is told the result either way.
					db.deleteEpcSerials(serials.getItems());
					DbManager.getInstance().closeCurrentDatabase();
					DbManager.getInstance().updateUserDatabase();
				};
				if(mView != null) {
					mView.onPostUnlockEpcCodes(isLocked,result);
				}
			}
			
			@Override
			public void onTaskBefore() {
				if(mView != null) {
					mView.onPreUnlockEpcCodes(isLocked);
				}
			}
		});
		
	}
	
	public void downloadRangeEPC() {
		if(!mApplication.isAuthorized()){
			return;
		}
		initWcfClient();
		stopBusinessTask();
		// Created empty here; the company is set in onTaskBefore, and the same object is shown to
		// the view and sent by run.
		final EpcParameters params = new EpcParameters();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {			
			@Override
			public MethodResult run() {
				return mClient.fnGetNextEPCRangeFromStore(params, false);
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if (result.success && result.returnValue != null) {
					EPCSerials epcSerials = (EPCSerials) result.returnValue;	
					
					if (epcSerials != null) {					
		        		EpcSerialDb epcSerialDb = new EpcSerialDb();									
						// Stores the returned range locally; the view's post callback below fires
						// whether or not the download succeeded.
						epcSerialDb.addOrUpdateEpcSerials(epcSerials.getItems());
						DbManager.getInstance().closeCurrentDatabase();
						DbManager.getInstance().updateUserDatabase();
					}
				}
				if(mView != null) {
					mView.onPostDownloadRangeEPC(result);
				}
				
				
			}
			
			@Override
			public void onTaskBefore() {
				params.company = mApplication.getUserCredentials().getCompany();
				if(mView != null) {
					mView.onPreDownloadRangeEPC(params);
				}
			}
		});
	}
	
	
	public interface IScanEpcView{
		void onPreUpdateAvailbleEpcStores();
		void onUpdateAvailbleEpcStores(int total);
		void onPreUnlockEpcCodes(Boolean isLocked);
		void onPostUnlockEpcCodes(Boolean isLocked,MethodResult result);
		void onPreDownloadRangeEPC(EpcParameters params);
		void onPostDownloadRangeEPC(MethodResult result);
	}
}
