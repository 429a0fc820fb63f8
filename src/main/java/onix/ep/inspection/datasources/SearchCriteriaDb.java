/*
 * Stores and loads the search criteria tied to a job in the SearchCriterias table. Saving passes
 * one item and a callback pair to addOrUpdateItem: createStatement compiles an INSERT OR REPLACE
 * over 10 columns, and bindingStatement fills them. Binding splits the job key into its id and
 * localId and writes the booleans as 1 or 0. Loading passes a query callback to getItem, and
 * createSearchCriteriaItem maps the row back, rebuilding the job key from the JobId and JobLocalId
 * columns.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import onix.ep.inspection.classes.SearchCriteriaItem;
import onix.ep.orderimportservice.entities.DoubleKey;

public class SearchCriteriaDb extends BaseDb{

    public boolean addOrUpdateSearchCriteria(SearchCriteriaItem item) {
        return addOrUpdateItem(item, true, new IQueryUpdate<SearchCriteriaItem>() {
            public SQLiteStatement createStatement(SQLiteDatabase db) {
	             // INSERT OR REPLACE overwrites a row that clashes on a unique key instead of
	             // failing. The 10 columns must match the count given to
	             // GenerateQuestionMarkParameter and the bind order below.
	             String sql = "Insert or Replace into SearchCriterias( "
	                          + " SearchCriteriaLocalId , JobId , JobLocalId , EquipmentIds , EquipmentType , "
	                          + "ControlCategoryId , LocationId , OnlyMissingUserManual , OnlyMissingCertificate , "
	                          + "IncludeInspectedEquipment " + " )  values(" + GenerateQuestionMarkParameter(10) + ")";
               return db.compileStatement(sql);
            }

            public void bindingStatement(SQLiteStatement statement, SearchCriteriaItem item) {
            	statement.bindString(1, item.getSearchCriteriaLocalId());
                statement.bindLong(2, item.getJobKey().id);
                statement.bindString(3, item.getJobKey().localId);
                statement.bindString(4, item.getEquipmentIds());
                statement.bindString(5, item.getEquipmentType());
                statement.bindLong(6, item.getControlCategoryId());
                statement.bindLong(7, item.getLocationId());
                // The three flags are stored as 1 for true and 0 for false.
                statement.bindLong(8, item.getOnlyMissingUserManual() ? 1 : 0);
                statement.bindLong(9, item.getOnlyMissingCertificate() ? 1 : 0);
                statement.bindLong(10, item.getIncludeInspectedEquipment() ? 1 : 0);
            }
        });
    }

    public void deleteAllSearchCriterias() {
        deleteAllItems("SearchCriterias");
    }

    public SearchCriteriaItem getSearchCriteriaByJobId(final DoubleKey key) {
        return getItem(new IQueryData<SearchCriteriaItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
	             // A row matches on JobId when its JobId is positive, or on JobLocalId when its
	             // JobId is negative. For example, a key with id 12 and localId "L1" matches a row
	             // with JobId 12, or a row with JobId -3 and JobLocalId "L1".
	             String sql = "SELECT "
	                          + " SearchCriteriaLocalId , JobId , JobLocalId , EquipmentIds , EquipmentType , "
	                          + "ControlCategoryId , LocationId , OnlyMissingUserManual , OnlyMissingCertificate , "
	                          + "IncludeInspectedEquipment " + " FROM SearchCriterias WHERE (JobId = ? AND JobId > 0) OR "
	            		  	  + "(JobLocalId = ? AND JobId < 0) ";
               // Both parts of the key are bound, and the id is appended to an empty string
               // because rawQuery takes its arguments as strings.
               return db.rawQuery(sql, new String[]{key.id + "", key.localId});
            }

            @Override
            public SearchCriteriaItem createItem(Cursor cur) {
	             return createSearchCriteriaItem(cur);
            }
        });
    }

    /**
     * Create new search criteria with information from cursor
     */
    private static SearchCriteriaItem createSearchCriteriaItem(Cursor cur) {
         SearchCriteriaItem item = new SearchCriteriaItem();
         
	         item.setSearchCriteriaLocalId(getFieldString(cur,"SearchCriteriaLocalId"));
	         // The job key has no setter call here. Instead, the item's own key object from
	         // getJobKey is passed along with the two column names that fill it.
	         setValueForDoubleKey(cur, item.getJobKey(), "JobId", "JobLocalId");
	         item.setEquipmentIds(getFieldString(cur, "EquipmentIds"));
	         item.setEquipmentType(getFieldString(cur,"EquipmentType"));
	         item.setControlCategoryId(getFieldInteger(cur, "ControlCategoryId"));
	         item.setLocationId(getFieldInteger(cur,"LocationId"));
	         item.setOnlyMissingUserManual(getFieldBoolean(cur,"OnlyMissingUserManual")); 
	         item.setOnlyMissingCertificate(getFieldBoolean(cur, "OnlyMissingCertificate"));
	         item.setIncludeInspectedEquipment(getFieldBoolean(cur,"IncludeInspectedEquipment"));
         
         return item;
    }

}
