/*
 * Represents one report sheet group as a group row, whose children are the CheckPointFieldItem
 * entries in the inherited mItems. The group id is the sheet group id and each child id is that
 * child's field id.
 */
package onix.ep.inspection.classes;

import onix.ep.inspection.adapters.BaseGroupRowItem;
import onix.ep.orderimportservice.entities.JobReportSheetGroupItem;
import onix.ep.utils.Constants;

public class CheckPointGroupItem extends  BaseGroupRowItem<CheckPointFieldItem> {
	public int jobReportSheetGroupId;
	public int jobReportSheet;
	public String description;
	/**
	 * sort has no default and stays null until setValues is called.
	 */
	public String sort;
	
	public CheckPointGroupItem() {
		jobReportSheetGroupId = Constants.IGNORE_VALUE_INT; 
		jobReportSheet = Constants.IGNORE_VALUE_INT; 
		description = Constants.IGNORE_VALUE_STRING;
	}
	
	public void setValues(JobReportSheetGroupItem group) {
		jobReportSheet = group.getJobReportSheet();	
		jobReportSheetGroupId = group.getJobReportSheetGroupId();
		description = group.getDescription();
		sort = group.getSort();
	}
	
	@Override
	public long getGroupId() {
		return jobReportSheetGroupId;
	}
	
	@Override
	public long getChildId(int position) {
		// An out-of-range position returns 0 instead of throwing.
		return ((position >=0) && (position < mItems.size())) ? mItems.get(position).jobReportFieldId: 0;
	}
}
