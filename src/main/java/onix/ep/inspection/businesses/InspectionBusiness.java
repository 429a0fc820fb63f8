/*
 * Shared job queries and saves for inspection screens, built on BaseBusiness. Each method opens
 * one Db helper, runs a lookup or save, and closes the current database through DbManager. Results
 * come back as plain values, count maps or MethodResult objects.
 */
package onix.ep.inspection.businesses;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.R;
import onix.ep.inspection.classes.SearchCriteriaItem;
import onix.ep.inspection.datasources.ControlCategoryDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.SearchCriteriaDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.ContactControlCategoryItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.Constants;
import onix.ep.utils.MethodResult;

public class InspectionBusiness extends BaseBusiness {
	/**
	 * A null job returns null without touching the database.
	 */
	public SearchCriteriaItem getJobSearchData(JobItem job) {
		SearchCriteriaItem searchData = null;
		if (job != null) {
			SearchCriteriaDb searchCriteriaDb = new SearchCriteriaDb();	
			searchData = searchCriteriaDb.getSearchCriteriaByJobId(job.getKey());
			DbManager.getInstance().closeCurrentDatabase();
		}
		
		return searchData;		
	}
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Integer> getJobStatusSummary(JobItem job) {
		// Always holds six entries, one per status listed (C, M, MO, NC, OK, RC). Each entry is a
		// count from countInspectedEquipmentsOfJob for the job's localId, so the job must not be
		// null.
		HashMap<Integer, Integer> statusSummary = new HashMap<Integer, Integer>();
		
		JobDb jobDb = new JobDb();
		statusSummary.put(Enums.StatusValue.STATUS_VALUE_C.getValue(), 
				jobDb.countInspectedEquipmentsOfJob(job.getKey().localId, Enums.StatusValue.STATUS_VALUE_C));
		statusSummary.put(Enums.StatusValue.STATUS_VALUE_M.getValue(), 
				jobDb.countInspectedEquipmentsOfJob(job.getKey().localId, Enums.StatusValue.STATUS_VALUE_M));
		statusSummary.put(Enums.StatusValue.STATUS_VALUE_MO.getValue(), 
				jobDb.countInspectedEquipmentsOfJob(job.getKey().localId, Enums.StatusValue.STATUS_VALUE_MO));
		statusSummary.put(Enums.StatusValue.STATUS_VALUE_NC.getValue(), 
				jobDb.countInspectedEquipmentsOfJob(job.getKey().localId, Enums.StatusValue.STATUS_VALUE_NC));
		statusSummary.put(Enums.StatusValue.STATUS_VALUE_OK.getValue(), 
				jobDb.countInspectedEquipmentsOfJob(job.getKey().localId, Enums.StatusValue.STATUS_VALUE_OK));
		statusSummary.put(Enums.StatusValue.STATUS_VALUE_RC.getValue(), 
				jobDb.countInspectedEquipmentsOfJob(job.getKey().localId, Enums.StatusValue.STATUS_VALUE_RC));
		DbManager.getInstance().closeCurrentDatabase();
		
		return statusSummary;
	}
	
	/**
	 * Checks by the job's key, so the job must not be null.
	 */
	public boolean isJobExistInDatabase(JobItem currentJob) {
		boolean isJobExist = false;
		JobDb jobDb = new JobDb();
		isJobExist = jobDb.checkJobExist(currentJob.getKey());
		DbManager.getInstance().closeCurrentDatabase();
		
		return isJobExist;
	}
	
	/**
	 * Returns true when every equipment has at least one matching contact control category. An
	 * empty equipment list returns true before any database access, and having no categories at
	 * all also gives true. The finally block closes the database even if the query throws.
	 */
	public boolean checkEquipmentPermissionInContactControlCategory(ArrayList<EquipmentItem> equipments) {
		boolean isExist = true;
		
		if (equipments.size() == 0) {
			return isExist;
		}
		
		try {
			ControlCategoryDb ccDb = new ControlCategoryDb();
			ArrayList<ContactControlCategoryItem> ccItems = ccDb.getAllContactControlCategories();
			
			if (ccItems.size() != 0) {				
				// The first equipment without a match ends the check with false. For example, with
				// categories {3} and equipment categories 3 and 5, the second finds no match, so
				// the result is false.
				for (EquipmentItem eItem: equipments) {
					boolean eItemExisting = false;				
					
					for (ContactControlCategoryItem ccItem: ccItems) {
						// Giá trị -2147483647 được coi như khớp với mọi control category
						if (ccItem.getControlCategoryId() == Constants.NULL_INT
								|| eItem.getControlCategory() == Constants.NULL_INT
								|| ccItem.getControlCategoryId() == eItem.getControlCategory()) {
							eItemExisting = true;
							break;
						}
					}
					
					if (!eItemExisting) {
						isExist = false;
						break;
					}
				}
			}
		} finally {
			DbManager.getInstance().closeCurrentDatabase();
		}
		
		return isExist;
	}
	
	/**
	 * Null input sets the _null_object error without opening a database. Otherwise, a failed add
	 * or update passes the SearchCriteriaDb error message back, and a successful one leaves the
	 * result without an error.
	 */
	protected MethodResult saveSearchCriteria(SearchCriteriaItem searchData) {
		MethodResult res = new MethodResult();
		if (searchData == null) {
			res.setError(mApplication.getResources().getString(R.string._null_object));
		}
		else {
			SearchCriteriaDb searchCriteriaDb = new SearchCriteriaDb();			
			if (!searchCriteriaDb.addOrUpdateSearchCriteria(searchData)) {
				res.setError(searchCriteriaDb.getErrorMessage());
			}
			
			DbManager.getInstance().closeCurrentDatabase();
		}
		
		return res;
	}
}
