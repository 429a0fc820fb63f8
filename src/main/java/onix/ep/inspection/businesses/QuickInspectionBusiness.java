/*
 * Edits and saves the app-wide quick inspection held on the application object. Constructing this
 * business guarantees that a QuickInspection and its job exist. The add methods merge equipment
 * into it and tell the view, for each item, whether it was newly added or updated.
 * saveQuickInpection validates the inspection and persists it inside a BusinessTask, and
 * getEquipmentStatusSummary counts the equipment per inspection status.
 */
package onix.ep.inspection.businesses;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.R;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class QuickInspectionBusiness extends InspectionBusiness {
	//INTERFACE
	public interface IQuickInspectionView{
		void onPreSaveInspection(QuickInspection quickInspection);
		void onPostSaveInspection(MethodResult result);
		void onPostInspectionUpdateEquipment(EquipmentItem equipmentItem, boolean isJustAdd);
		void onPostInspectionUpdateListEquipment(boolean isSingle);
	}	
	private IQuickInspectionView mQuickInspectionView;
	
	/**
	 * The view is stored without a null check, and the add methods call it directly.
	 */
	public QuickInspectionBusiness(IQuickInspectionView quickInspectionView) {
		mQuickInspectionView = quickInspectionView;
		
		// After this block the shared quick inspection and its job are both non-null, creating
		// them if needed.
		QuickInspection quickInspection = mApplication.getQuickInspection();
		if (quickInspection == null){
			quickInspection = new QuickInspection();
			mApplication.setQuickInspection(quickInspection);
		}
		
		JobItem jobItem = quickInspection.getJob();
		if (jobItem == null){
			jobItem = newJobForQuickInspection();
			quickInspection.setJob(jobItem);
		}
	}
	
	
	// ACTION
	public void addOrUpdateEquipmentToInspection(EquipmentItem equipmentItem){
		QuickInspection quickInspection = mApplication.getQuickInspection();
		if (quickInspection == null || equipmentItem == null)
		{
			return;
		}
		
		// The size is taken before the merge: growth afterwards means the item was new, an
		// unchanged size means an existing entry was updated (3 before, 4 after gives isJustAdd
		// true).
		int equipmentsCount = quickInspection.getEquipments().size();
		
		// process add or update
		EquipmentItem item = quickInspection.addOrUpdateEquipment(equipmentItem);
		
		DbManager.getInstance().closeCurrentDatabase();
		
		if (item != null){
			// Reports the item returned by addOrUpdateEquipment, which may differ from the
			// argument; nothing is reported when it is null.
			mQuickInspectionView.onPostInspectionUpdateEquipment(item, equipmentsCount<quickInspection.getEquipments().size());
		}
	}
	
	/**
	 * items itself must not be null; null entries are skipped.
	 */
	public void addOrUpdateListEquipmentToInspection(ArrayList<EquipmentItem> items){
		QuickInspection quickInspection = mApplication.getQuickInspection();
		boolean isSingleEdit = false;
		for (int i = 0; i < items.size(); i++) {
			EquipmentItem equipmentItem = items.get(i);
			if (quickInspection == null || equipmentItem == null)
			{
				continue;
			}
			
			int equipmentsCount = quickInspection.getEquipments().size();
			
			// process add or update
			EquipmentItem item = quickInspection.addOrUpdateEquipment(equipmentItem);
			
			if (item != null){
				// isSingleEdit is overwritten for each merged item, so it reflects only the last
				// one that returned an item.
				if (equipmentsCount == quickInspection.getEquipments().size())
					isSingleEdit = true;
				else
					isSingleEdit = false;
				
				mQuickInspectionView.onPostInspectionUpdateEquipment(item, equipmentsCount<quickInspection.getEquipments().size());
			}			
		}
		
		// True only for a one-element list whose item updated an existing entry; for example, one
		// already-present item leaves the size unchanged and gives true.
		mQuickInspectionView.onPostInspectionUpdateListEquipment(isSingleEdit && items.size() == 1);
	}
	
	public void saveQuickInpection(final QuickInspection inspection){
		stopBusinessTask();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if (mQuickInspectionView != null)
					mQuickInspectionView.onPostSaveInspection(result);
			}
			
			@Override
			public void onTaskBefore() {
				if (mQuickInspectionView != null)
					mQuickInspectionView.onPreSaveInspection(inspection);
			}
			
			@Override
			public MethodResult run() {
				MethodResult result = new MethodResult();
				
				// Validation order: a blank description is reported first; saving needs a job and
				// at least one equipment; every other case, including a null inspection, gets the
				// must-select-equipment message.
				if (inspection != null && inspection.getJob() != null && StringHelper.isNullOrWhiteSpaces(inspection.getJob().getDescription())){
					result.setError(mApplication.getResources().getString(R.string._must_input_description));
				}else if (inspection != null && inspection.getJob() != null && inspection.getEquipments().size() != 0){
					JobDb jobDb = new JobDb();
					boolean isSuccess = jobDb.addOrUpdateQuickInspection(inspection);
					DbManager.getInstance().closeCurrentDatabase();
					if (!isSuccess) {
						result.setError(jobDb.getErrorMessage());
					}else{
						// mark data for sync
						DbManager.getInstance().updateUserDatabase();
					}
				}else{
					result.setError(mApplication.getResources().getString(R.string._must_select_equipment));
				}
				return result;
			}
		});
	}
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Integer> getEquipmentStatusSummary(QuickInspection inspection){
		// Keys are status integer values and only statuses that occur are present; equipment with
		// statuses OK, OK and C gives {OK:2, C:1}.
		HashMap<Integer, Integer> jobStatusCounts = new HashMap<Integer, Integer>();
		
		if (inspection != null && inspection.getEquipments().size() > 0){
			for (EquipmentItem equipmentItem : inspection.getEquipments()) {
				Enums.StatusValue status = Enums.StatusValue.getEnum(equipmentItem.getInspectionStatus());
				if (jobStatusCounts.containsKey(status.getValue())){
					int counter = jobStatusCounts.get(status.getValue()).intValue();
					jobStatusCounts.put(status.getValue(), ++counter);
				}else{
					jobStatusCounts.put(status.getValue(), 1);
				}				
			}			
		}		
		
		return jobStatusCounts;
	}

}
