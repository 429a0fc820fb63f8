/*
 * Holds one check point row, combining its field group entry, the field definition and the entered
 * value. The data comes from three setValues overloads, each copying only its own fields, so a
 * complete item needs all three calls. Until then the fields hold the Constants ignore markers,
 * and the item owns its list of images.
 */
package onix.ep.inspection.classes;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.JobReportFieldGroupItem;
import onix.ep.orderimportservice.entities.JobReportFieldItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;
import onix.ep.utils.Constants;

public class CheckPointFieldItem {
	public int jobReportFieldId;
	public int jobReportFieldGroupId;
	/**
	 * jobReportSheetGroup is not set in the constructor, so it stays 0 until setValues with a
	 * field group is called.
	 */
	public int jobReportSheetGroup;
	public String description;
	public String sort;
	/**
	 * No setValues overload fills jobReportValueLocalId; callers assign it directly.
	 */
	public String jobReportValueLocalId;
	public int statusValue;
	public String comment;
	public String extendedProcedures;
	private ArrayList<CheckPointImage> mImages;

	/**
	 * Returns the live list, so callers add and remove images on the item itself.
	 */
	public ArrayList<CheckPointImage> getImages() {
		return mImages;
	}
	
	public CheckPointFieldItem() {
		jobReportFieldId =  Constants.IGNORE_VALUE_INT; 
		jobReportFieldGroupId = Constants.IGNORE_VALUE_INT;
		description = Constants.IGNORE_VALUE_STRING;
		sort = Constants.IGNORE_VALUE_STRING;
		jobReportValueLocalId = Constants.IGNORE_VALUE_STRING;
		statusValue = Constants.IGNORE_VALUE_INT;
		comment = Constants.IGNORE_VALUE_STRING;
		extendedProcedures = Constants.IGNORE_VALUE_STRING;
	    mImages = new ArrayList<CheckPointImage>();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mImages.clear();
	}
	
	public void setValues(JobReportFieldGroupItem fieldGroup) {
		jobReportFieldGroupId = fieldGroup.getJobReportFieldGroupId();
		jobReportSheetGroup = fieldGroup.getJobReportSheetGroup();
		// The field overload also writes jobReportFieldId, so whichever overload runs last decides
		// its value.
		jobReportFieldId = fieldGroup.getJobReportField();
		sort = fieldGroup.getSort();
	}
	
	public void setValues(JobReportFieldItem field) {
		jobReportFieldId = field.getJobReportFieldId();
		description = field.getDescription();
		extendedProcedures = field.getExtendedProcedure();
	}
	
	public void setValues(JobReportValueItem value) {
		statusValue = value.getStatusValue();
		comment = value.getComment();
	}
	
}
