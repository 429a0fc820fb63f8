/*
 * Holds the state of one job inspection: the job, the single equipment item being inspected, its
 * job report and its checkpoint groups. setJob with only a job resets everything. It then loads
 * the job's equipment from the local database and selects the first one. setEquipment keeps the
 * report and groups while the same equipment key is set again, and restarts them when the key
 * changes. A job must be set before setEquipment or initJobReport is called with data, because
 * both read mJob.
 */
package onix.ep.inspection.classes;

import java.util.ArrayList;

import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.utils.StringHelper;

public class FullInspection {
	private EquipmentItem mEquipment = null;

	private JobItem mJob = null;
	private JobReportItem mJobReport = new JobReportItem();
	private ArrayList<CheckPointGroupItem> mCheckPointGroups = new ArrayList<CheckPointGroupItem>();
	
	private boolean mIsChanged;

	public FullInspection() {
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		mEquipment = null;
		mJobReport = null;
		mJob = null;
		
		mCheckPointGroups.clear();
	}
	
	public JobItem getJob() {
		return mJob;
	}

	/**
	 * When job is null, the equipment is cleared and the report and groups are reset, but no new
	 * report is started.
	 */
	public void setJob(JobItem job) {
		mJob = job;
		
		mEquipment = null;
		mIsChanged = false;
		
		mJobReport.reset();
		mCheckPointGroups.clear();
		
		if (job != null) {
			initJobReport();
			EquipmentDb db = new EquipmentDb();
			ArrayList<EquipmentItem> equipments = db.getEquipmentsByJobId(job.getKey());										
			// The database is closed right after the query, before setEquipment runs.
			DbManager.getInstance().closeCurrentDatabase();
			if (equipments != null && equipments.size() > 0) { setEquipment(equipments.get(0)); }
		}
	}

	/**
	 * The report is not reset here. setEquipment decides from the equipment key whether to start
	 * over.
	 */
	public void setJob(JobItem job, EquipmentItem equipment) {
		mJob = job;
		mIsChanged = false;
		setEquipment(equipment);
	}

	public EquipmentItem getEquipment() {
		return mEquipment;
	}

	/**
	 * The stored item is a separate copy filled by copyValues, and its inspection status follows
	 * the job's status. With null, the report and groups are replaced by new objects rather than
	 * cleared, and the method returns false.
	 */
	public boolean setEquipment(EquipmentItem equipment) {
		boolean result = true;

		if (equipment != null) {
			if (mEquipment == null) {
				mEquipment = new EquipmentItem();
				initJobReport();
			} else if (!equipment.getKey().isReference(mEquipment.getKey())) {
				mJobReport.reset();				
				mCheckPointGroups.clear();
				initJobReport();
			}
			
			mEquipment.copyValues(equipment);
			mEquipment.setInspectionStatus(mJob.getJobStatus());
		} else {
			mEquipment = null;
			mJobReport = new JobReportItem();
			mCheckPointGroups = new ArrayList<CheckPointGroupItem>();
			result = false;
		}

		return result;
	}
	
	public JobReportItem getJobReport() {
		return mJobReport;
	}

	public ArrayList<CheckPointGroupItem> getCheckPointGroups() {
		return mCheckPointGroups;
	}
	
	public boolean getIsChanged() {
		return mIsChanged;
	}

	public void setIsChanged(boolean value) {
		mIsChanged = value;
	}

	/**
	 * Only a report whose key has no local id yet gets a random one and the ADDED state. A report
	 * that already has a local id keeps both its id and its state.
	 */
	public void initJobReport(){
		mJobReport.getJobKey().copyValues(mJob.getKey());
		if (StringHelper.getEscapeNullValue(mJobReport.getKey().localId).equals("")) {
			mJobReport.getKey().randomLocalId();
			mJobReport.setObjectState(Enums.ObjectState.ADDED.getValue());
		}
	}

	/**
	 * Returns true if any field in any group has an unknown status value.
	 */
	public boolean isMissingStatusValues() {
		boolean isMissingStatus = false;
		for(CheckPointGroupItem group: mCheckPointGroups) {
			for(CheckPointFieldItem field: group.getItems()) {						
				if (Enums.StatusValue.getEnum(field.statusValue)
						== Enums.StatusValue.STATUS_VALUE_UNKOWN) {
					isMissingStatus = true;
					break;
				}
			}
		}
		return isMissingStatus;
	}
}
