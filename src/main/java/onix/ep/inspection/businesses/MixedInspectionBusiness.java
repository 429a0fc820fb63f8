/*
 * Backs a screen that links equipment to existing jobs, creates new inspection jobs and saves
 * search criteria, reporting each outcome through IMixedInspectionView callbacks. Each write
 * action first calls the inherited stopBusinessTask and then runs its work in a fresh
 * BusinessTask. In that task, onTaskBefore and onTaskFinish notify the view around the database
 * work done in run. The database work opens a JobDb, closes the current database through DbManager
 * and calls updateUserDatabase only when the write succeeded. The current quick inspection lives
 * on the shared application object and is created on first use.
 */
package onix.ep.inspection.businesses;

import java.util.ArrayList;
import java.util.UUID;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.inspection.classes.SearchCriteriaItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobEquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class MixedInspectionBusiness extends InspectionBusiness {
	
	// INTERFACE
	public interface IMixedInspectionView{
		void onPreAddEquipmentToJob(JobItem jobItem, EquipmentItem equipment);
		void onPostAddEquipmentToJob(JobItem jobItem, EquipmentItem equipment, boolean isSuccess, MethodResult methodResult);
		void onPreSaveSearch(SearchCriteriaItem searchData);
		void onPostSaveSearch(MethodResult methodResult);
		
		void onPostAddInspection(JobItem inspection);
	}
	
	/**
	 * May be null: the callbacks that use it check before calling.
	 */
	private IMixedInspectionView mView;	
	public MixedInspectionBusiness(IMixedInspectionView view) {
		mView = view;
	}
	
	// SET/GET
	public void setCurrentQuickInspection(JobItem jobItem){	
		// Creates and registers the shared QuickInspection if none exists yet, so a job can always
		// be attached; any job already held is replaced.
		QuickInspection quickInspection = mApplication.getQuickInspection();
		if (quickInspection == null){
			quickInspection = new QuickInspection();
			mApplication.setQuickInspection(quickInspection);
		}	
		quickInspection.setJob(jobItem);
	}
	
	public ArrayList<JobItem> getInspectionList() {
		ArrayList<JobItem> data = null;
		
		JobDb jobDb = new JobDb();
		
		// Restricts the list to jobs of form JOB_FROM_SAMLELISTE, passed as the string form of its
		// numeric value.
		data = jobDb.getInspectedJobs(String.valueOf(Enums.JobForm.JOB_FROM_SAMLELISTE.getValue()), null);		
		DbManager.getInstance().closeCurrentDatabase();
		
		return data;
	}
	
	
	public void addEquipmentToJob(final JobItem job, final EquipmentItem equipment, final int status, final boolean turnOffAutoArchived) {
		// Stops any running task before mTask is replaced, so only the newest action reports back
		// to the view.
		stopBusinessTask();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			
			@Override
			public MethodResult run() {
				MethodResult res = new MethodResult();
				// The job is checked before the equipment, so when both are null the missing-job
				// message is returned, and no database is opened.
				if (job == null){
					res.setError(mApplication.getResources().getString(R.string._mixed_inspection_no_select_job));
				}else if (equipment == null){
					res.setError(mApplication.getResources().getString(R.string._mixed_inspection_no_select_equipment));
				}
				else{
					JobDb db = new JobDb();
					
					boolean isSuccess = false;
					
					
					ArrayList<JobEquipmentItem> arrayJob = new ArrayList<JobEquipmentItem>();
					// Duplicate check: if any existing link of this job already has the
					// equipment's key, the add is refused. The database is closed before the early
					// return because the close further down is skipped.
					arrayJob = db.getJobEquipmentsByEquipmentJob(job.getKey());
					if (arrayJob.size() > 0){
						for (JobEquipmentItem itemJob : arrayJob) {
							if (itemJob.getEquipmentKey().isEqual(equipment.getKey())){
								DbManager.getInstance().closeCurrentDatabase();
								res.setError(BaseApplication.getInstance().getResources().getString(R.string._cannot_add_equipment_toJob_double));
								return res;
							}
						}
					}
					
					
					JobEquipmentItem item = new JobEquipmentItem();
					// The new link takes its key values from the job and the equipment and is
					// marked ADDED with the caller's status.
					item.getJobKey().copyValues(job.getKey());
					item.getEquipmentKey().copyValues(equipment.getKey());
					item.setStatusValue(status);
					item.setObjectState(Enums.ObjectState.ADDED.getValue());
					isSuccess = db.addOrUpdateJobEquipment(item);
					
					// The result of this job save is not checked, so isSuccess reflects only the
					// link write.
					if (turnOffAutoArchived){
						job.setFiled(false);
						db.addOrUpdateJob(job);
					}
					
					DbManager.getInstance().closeCurrentDatabase();
					
					if (!isSuccess) {
						res.setError(db.getErrorMessage());
					}else{
						DbManager.getInstance().updateUserDatabase();
					}
				}
				
				return res;
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if (mView != null){
					// Passes result.success separately and also the whole result, so the view can
					// read the error text.
					mView.onPostAddEquipmentToJob(job, equipment, result.success, result);
				}
				
			}
			
			@Override
			public void onTaskBefore() {
				if (mView != null){
					mView.onPreAddEquipmentToJob(job, equipment);
				}
				
			}
		});
	}
	
	public void createInspection(String description) {
		
		// The job comes from the inherited newJobForQuickInspection; its description is replaced
		// only by a non-empty argument, otherwise whatever that method set is kept.
		final JobItem job = newJobForQuickInspection();
		if (!StringHelper.isNullOrEmpty(description)){
			job.setDescription(description);
		}
		
		stopBusinessTask();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if (mView != null){
					// Only success reaches the view; a failed save produces no callback, and
					// onTaskBefore does nothing.
					if (result.success)
						mView.onPostAddInspection(job);
				}
				
			}

			@Override
			public void onTaskBefore() {
				
				
			}

			@Override
			public MethodResult run() {
				MethodResult res = new MethodResult();
				
				JobDb db = new JobDb();
				boolean isSuccess = db.addOrUpdateJob(job);
				DbManager.getInstance().closeCurrentDatabase();
				if (!isSuccess) {
					res.setError(db.getErrorMessage());
				}else{
					DbManager.getInstance().updateUserDatabase();
				}
				return res;
			}
			
		});
		
	}
	
	public void saveSearch(final JobItem jobItem){
		stopBusinessTask();
		
		// Reuses the search criteria that getJobSearchData finds for the job; otherwise a new item
		// gets a random UUID as its local id.
		SearchCriteriaItem data = getJobSearchData(jobItem);
		if (data == null){
			data = new SearchCriteriaItem();
			data.setSearchCriteriaLocalId(UUID.randomUUID().toString());
		}
		
		mTask = new BusinessTask();
		// Final copy so the anonymous task can capture the chosen item.
		final SearchCriteriaItem searchData = data;
		mTask.executeTask(new IBusinessTask() {
			
			@Override
			public void onTaskFinish(MethodResult methodResult) {
				if (mView != null){
					// As in createInspection, a failed save is not passed to the view.
					if (methodResult.success)
						mView.onPostSaveSearch(methodResult);
				}
			}
			
			@Override
			public void onTaskBefore() {
				if (mView != null){
					mView.onPreSaveSearch(searchData);
				}
			}
			
			@Override
			public MethodResult run() {
				// The inherited saveSearchCriteria does the write; the user database is updated
				// only on success.
				MethodResult res = saveSearchCriteria(searchData);
				if (res.success){
					DbManager.getInstance().updateUserDatabase();
				}
				return res;
			}
		});
		
	}
}
