/*
 * Keeps one job and the equipment list inspected for it. Either setJob form first clears the list
 * and the changed flag. The single-argument form fills the list from EquipmentDb by the job's key.
 * The two-argument form merges a given list through addOrUpdateEquipment, so entries with the same
 * key collapse into one copy.
 */
package onix.ep.inspection.classes;

import java.util.ArrayList;

import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;

public class QuickInspection
{
	private ArrayList<EquipmentItem> mEquipmentList = new ArrayList<EquipmentItem>();
	private JobItem mJob = null;
	private boolean mIsChanged = false;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		mEquipmentList.clear();
	}

	/**
	 * Returns the live list, so a caller that adds or removes items changes this object's state.
	 */
	public ArrayList<EquipmentItem> getEquipments()
	{
		return mEquipmentList;
	}

	public JobItem getJob()
	{
		return mJob;
	}

	public void setJob(JobItem value)
	{
		mJob = value;
		mEquipmentList.clear();
		mIsChanged = false;

		if(null != mJob)
		{
			EquipmentDb db = new EquipmentDb();
			ArrayList<EquipmentItem> data = db.getEquipmentsByJobId(mJob.getKey());
			// The database is closed right after the one query, before the rows are added.
			DbManager.getInstance().closeCurrentDatabase();

			if((null != data) && (data.size() > 0))
			{
				mEquipmentList.addAll(data);
			}
		}
	}

	public void setJob(JobItem job, ArrayList<EquipmentItem> equipments)
	{
		mJob = job;
		mEquipmentList.clear();
		mIsChanged = false;

		if(null != equipments)
		{
			for(EquipmentItem value : equipments)
			{
				addOrUpdateEquipment(value);
			}
		}
	}
	
	public boolean getIsChanged()
	{
		return mIsChanged;
	}
	
	public void setIsChanged(boolean value)
	{
		mIsChanged = value;
	}
	
	/**
	 * Looks for an entry whose key isReference the given one; if several match, the last one wins.
	 * A match takes all the new values but keeps its own inspection status. With no match, a copy
	 * is added with status OK. Returns the stored entry rather than the argument, or null for null
	 * input.
	 */
	public EquipmentItem addOrUpdateEquipment(EquipmentItem equipment)
	{
		EquipmentItem result = null;
		
		if(null != equipment)
		{
			EquipmentItem item = null;
			
			for(EquipmentItem current : mEquipmentList)
			{
				if(current.getKey().isReference(equipment.getKey()))
				{
					item = current;
				}
			}
			
			if(null != item)
			{
				// Keep the existing inspection status when updating
				int status = item.getInspectionStatus();
				item.copyValuesFull(equipment);
				item.setInspectionStatus(status);
				result = item;
			}
			else
			{
				result = new EquipmentItem();
				result.copyValuesFull(equipment);
				result.setInspectionStatus(Enums.StatusValue.STATUS_VALUE_OK.getValue());
				mEquipmentList.add(result);
			}
		}
		
		return result;
	}
}
