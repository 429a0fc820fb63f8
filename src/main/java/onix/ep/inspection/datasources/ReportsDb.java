/*
 * Builds report summaries for inspections with raw SQL over jobs, job equipments, equipments,
 * control categories, report sheets and images. Each query keeps only rows whose ids are negative,
 * such as JobId < 0 and JobEquipmentId < 0. Equipment is joined on a positive EquipmentId or, when
 * EquipmentId is negative, on EquipmentLocalId. Each method hands getList a query callback and a
 * row mapper. summaryChecklist runs two such lists and then nests the field rows under their sheet
 * groups. Optional status filters arrive as text and are pasted into an IN clause.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.reports.CategoryJobItem;
import onix.ep.inspection.reports.CategoryStatusCount;
import onix.ep.orderimportservice.Enums;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.StringHelper;

public class ReportsDb extends BaseDb {

    /**
     * Counts job equipments for each pair of control category and status value, giving one
     * CategoryStatusCount per pair. JOB_FROM_UNKOWN turns off the job form filter, and a null or
     * empty statusValues turns off the status filter.
     */
    public ArrayList<CategoryStatusCount> summaryInspectedEquipmentsOnCategoryAndStatus(
    		final Enums.JobForm jobForm, final String statusValues) {
    	return getList(new IQueryData<CategoryStatusCount>() {
    		
			@Override
			public Cursor execute(SQLiteDatabase db) {
				// The equipment join has two branches. A job equipment matches an equipment on
				// EquipmentId when that id is positive, or on EquipmentLocalId when it is
				// negative. COUNT(JE.JobEquipmentId) becomes the Number column that createItem
				// reads.
				String sql = "SELECT E.ControlCategory, JE.StatusValue, COUNT(JE.JobEquipmentId) AS Number"
						+ " FROM JobEquipments JE "
						+ " INNER JOIN Jobs J ON (J.JobLocalId = JE.JobLocalId AND J.JobId < 0)"
						+ " INNER JOIN Equipments E ON ((E.EquipmentId = JE.EquipmentId AND E.EquipmentId > 0)"
						+ " OR (E.EquipmentLocalId = JE.EquipmentLocalId AND E.EquipmentId < 0))"
						+ " WHERE JE.JobEquipmentId < 0";

				if (jobForm != Enums.JobForm.JOB_FROM_UNKOWN) {
					// The enum value is written into the SQL text, and the leading tab keeps it
					// apart from the previous clause.
					sql += "\tAND J.JobForm = " + jobForm.getValue();
				}
				
				
				if(!StringHelper.isNullOrEmpty(statusValues)){
	            	// statusValues is pasted verbatim between the parentheses, so it must already
	            	// be a comma-separated list. For example, "1,2" gives IN (1,2).
	            	sql += "\tAND JE.StatusValue IN (" + statusValues + ") ";
	            }
				
				sql +=  " GROUP BY E.ControlCategory, JE.StatusValue";
				
                return db.rawQuery(sql, new String[]{});
            }
			
			@Override
            public CategoryStatusCount createItem(Cursor cur) {
				CategoryStatusCount item = new CategoryStatusCount();
				item.category = getFieldInteger(cur, "ControlCategory");
				item.status = getFieldInteger(cur, "StatusValue");
				item.count = getFieldInteger(cur, "Number");
				return item;
            }
		});
    }
    
    /**
     * Lists one row per job equipment for jobs whose JobForm is JOB_FROM_BRUKSATTEST, with the
     * category title, job details, report id and equipment details. The LEFT JOINs keep equipment
     * that has no control category and jobs that have no report. In SQLite, a NULL Description or
     * Comment makes the whole CategoryTitle NULL.
     */
    public ArrayList<CategoryJobItem> summaryFullInspectedJob(final String statusValues) {
    	return getList(new IQueryData<CategoryJobItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT E.ControlCategory AS ControlCategoryId,"
							+ " (CC.Description || ': ' || CC.Comment) AS CategoryTitle,"
							+ " J.JobLocalId as JobLocalId, J.Description AS JobTitle, J.JobStatus AS JobStatus, J.Comment AS JobComment,"
							+ " JR.JobReportLocalId AS JobReportLocalId, E.OwnerEquipmentID, E.SerialNumber, E.BatchNo,"
							+ " E.Type AS EquipmentType, E.TypeInfo AS EquipmentModel "
							+ " FROM Jobs J "
							+ " INNER JOIN JobEquipments JE ON (J.JobLocalId = JE.JobLocalId AND J.JobId < 0)"
							+ " INNER JOIN Equipments E ON "
							+ " ((E.EquipmentId = JE.EquipmentId AND E.EquipmentId > 0)"
							+ " OR (E.EquipmentLocalId = JE.EquipmentLocalId AND E.EquipmentId < 0))"
							+ " LEFT JOIN ControlCategories CC ON (E.ControlCategory = CC.ControlCategoryId)"
							+ " LEFT JOIN JobReports JR ON (J.JobLocalId = JR.JobLocalId AND J.JobId < 0)"
							+ " WHERE JE.JobEquipmentId < 0"
							+ " AND J.JobForm = ?";

				if(!StringHelper.isNullOrEmpty(statusValues)){
	            	// Here statusValues filters the job's own status, not the status of an
	            	// equipment or a value.
	            	sql += "\tAND J.Jobstatus IN (" + statusValues + ") ";
	            }
				
				// Rows are ordered by CC.Sort first and then by category description regardless of
				// case, and rows without a category have NULL in both.
				sql += " ORDER BY CC.Sort, CC.Description COLLATE NOCASE";
				
				// Unlike the jobForm argument of the method above, the form here is fixed and is
				// bound to the single ? placeholder.
				int jobForm = Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue();
				
                return db.rawQuery(sql, new String[]{jobForm + ""});
            }
			
			@Override
	         public CategoryJobItem createItem(Cursor cur) {
				CategoryJobItem item = new CategoryJobItem();
				item.jobLocalId = getFieldString(cur, "JobLocalId");
				item.controlCategoryId = getFieldInteger(cur, "ControlCategoryId");
				item.categoryTitle = getFieldString(cur, "CategoryTitle");
				item.jobTitle = getFieldString(cur, "JobTitle");
				item.jobStatus = getFieldInteger(cur, "JobStatus");
				item.jobComment = getFieldString(cur, "JobComment");
				item.equipmentType = getFieldString(cur, "EquipmentType");
				item.equipmentModel = getFieldString(cur, "EquipmentModel");
				item.jobReportLocalId = getFieldString(cur, "JobReportLocalId");
				
				// The equipment title tries OwnerEquipmentID, then SerialNumber, then BatchNo,
				// skipping any value that is empty or equals Constants.IGNORE_VALUE_STRING. For
				// example, an empty owner id and serial "S-10" give the title "S-10". If both are
				// skipped, BatchNo is used as it is, even when it is empty too.
				item.equipmentTitle = getFieldString(cur, "OwnerEquipmentID");
				if (item.equipmentTitle.equals("") || item.equipmentTitle.equals(Constants.IGNORE_VALUE_STRING)){
					item.equipmentTitle = getFieldString(cur, "SerialNumber");
				}
				if (item.equipmentTitle.equals("") || item.equipmentTitle.equals(Constants.IGNORE_VALUE_STRING)){
					item.equipmentTitle = getFieldString(cur, "BatchNo");
				}
				
	            return item;
			}
		});
    }
    
    /**
     * Returns the sheet groups of one job report, each filled with its field values. Two lists are
     * bound to the same jobReportLocalId: first the groups, then the values. When at least one
     * value comes back, groups left without any value are dropped. When no value comes back, the
     * groups are returned as loaded.
     */
    public ArrayList<CheckPointGroupItem> summaryChecklist(final String jobReportLocalId, final String statusValues) {
    	ArrayList<CheckPointGroupItem> result =  getList(new IQueryData<CheckPointGroupItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Groups come from the sheet that the report points to. JR.JobReportSheet > 0
				// leaves out reports whose sheet is zero or negative, and groups are ordered by
				// their Sort text regardless of case.
				String sql = "SELECT  JRSG.JobReportSheetGroupId , JRSG.JobReportSheet , JRSG.Sort , JRSG.Description"
							+ " FROM JobReportSheetGroups JRSG "
							+ " INNER JOIN JobReports JR ON (JR.JobReportSheet > 0 AND JR.JobReportSheet = JRSG.JobReportSheet)"
							+ " WHERE (JR.JobReportLocalId = ? AND JR.JobReportId < 0)"
	            			+ " ORDER BY JRSG.Sort COLLATE NOCASE";
				
                return db.rawQuery(sql, new String[]{jobReportLocalId});
            }
			
			@Override
	         public CheckPointGroupItem createItem(Cursor cur) {
				CheckPointGroupItem item = new CheckPointGroupItem();
	    		
				item.jobReportSheet = getFieldInteger(cur, "JobReportSheet");
		        item.jobReportSheetGroupId = getFieldInteger(cur, "JobReportSheetGroupId");
		        item.sort = getFieldString(cur, "Sort");
		        item.description = getFieldString(cur, "Description");
		        
	            return item;
			}
		});
    	
    	// When no group is found, the value query is skipped and the null or empty list is
    	// returned.
    	if(result != null && result.size() > 0){
    		ArrayList<CheckPointFieldItem> fields = getList(new IQueryData<CheckPointFieldItem>() {

    			@Override
    			public Cursor execute(SQLiteDatabase db) {
    				// statusValues filters only the field values, so a group whose values are all
    				// filtered out ends up empty and is removed below.
    				String sql = "SELECT JRV.JobReportValueLocalId, JRFG.Sort, JRFG.JobReportSheetGroup, JRF.Description, JRV.Comment, JRV.StatusValue "
    							+ " FROM JobReportValues JRV"
    							+ " INNER JOIN JobReportFieldGroups JRFG ON (JRV.JobReportFieldGroup = JRFG.JobReportFieldGroupId)"
    							+ " INNER JOIN JobReportFields JRF ON (JRFG.JobReportField = JRF.JobReportFieldId)"
    							+ " WHERE (JRV.JobReportLocalId = ? AND JRV.JobReportId < 0)";

    				if(!StringHelper.isNullOrEmpty(statusValues)){
    	            	sql += "\tAND JRV.StatusValue IN (" + statusValues + ") ";
    	            }
    				
    				sql += " ORDER BY JRFG.Sort COLLATE NOCASE";
    				
                    return db.rawQuery(sql, new String[]{jobReportLocalId});
                }
    			
    			@Override
    	         public CheckPointFieldItem createItem(Cursor cur) {
    	            
    				CheckPointFieldItem item = new CheckPointFieldItem();
    	            item.jobReportValueLocalId = getFieldString(cur, "JobReportValueLocalId");
    	            item.comment = getFieldString(cur, "Comment");
    	            item.statusValue = getFieldInteger(cur, "StatusValue");
    	            item.sort = getFieldString(cur, "Sort");
    	            item.description = getFieldString(cur, "Description");
    	            item.jobReportSheetGroup = getFieldInteger(cur, "JobReportSheetGroup");
    	            
    	            return item;
    			}
    		});
    		
    		if(fields != null && fields.size() > 0){
    			// Each value goes into the first group whose JobReportSheetGroupId equals its
    			// JobReportSheetGroup. A value with no matching group is left out, and the nested
    			// loops make one comparison for each pair of value and group.
    			for (CheckPointFieldItem item : fields) {
    				for (CheckPointGroupItem group : result) {
    					if(item.jobReportSheetGroup == group.jobReportSheetGroupId){
    						group.getItems().add(item);
    						break;
    					}
    				}
				}
    			
    			//remove empty groups
    			ArrayList<CheckPointGroupItem> removeList = new ArrayList<CheckPointGroupItem>();
    			// Empty groups are gathered first and removed after the loop, because removing
    			// from result while the for-each loop runs over it would throw
    			// ConcurrentModificationException.
    			for (CheckPointGroupItem group : result) {
    				if(group.getItems().size() ==0 ){
    					removeList.add(group);
    				}
				}
    			result.removeAll(removeList);
    			removeList.clear();
    			
    		}else{
    			return result;
    		}
    	}else{
    		return result;
    	}
    	return result;
	}
    
    /**
     * Builds one file path for each image linked to a checkpoint value, in the form
     * imageFolder/ImageInfoLocalId.extension. Only images and links with negative ids are
     * included.
     */
    public ArrayList<String> getCheckPointImagePaths(final String jobReportValueLocalId, final String imageFolder) {
        return getList(new IQueryData<String>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
	             String sql = "SELECT "
	                          + " I.ImageInfoLocalId, I.ContentType "
	                          + " FROM ImageInfos I "
	                          + " INNER JOIN ImageJobReportValues IJRV ON (IJRV.ImageInfoLocalId = I.ImageInfoLocalId AND I.ImageInfoId < 0)"
	            			  + "  \tAND (IJRV.JobReportValueLocalId = ? AND IJRV.JobReportValueId < 0)";
               return db.rawQuery(sql, new String[]{jobReportValueLocalId});
            }

            @Override
            public String createItem(Cursor cur) {
            	//Locate file name for the image.
            	String contentType = getFieldString(cur, "ContentType");
            	// The extension comes from the stored content type. For example, folder "/img", id
            	// "A1" and extension "ext" give "/img/A1.ext".
            	String extension = IOHelper.getExtensionByContentType(contentType);
        
            	return String.format("%s/%s.%s", imageFolder, getFieldString(cur, "ImageInfoLocalId"), extension);
            }
        });
    }
}
