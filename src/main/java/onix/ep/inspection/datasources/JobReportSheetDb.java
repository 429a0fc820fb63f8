/*
 * Reads and writes job report sheet reference data in local SQLite tables: sheets, sheet groups,
 * field groups, fields, and the links from sheets to equipment and control categories. Each of the
 * six writers passes BaseDb's addOrUpdateItems a callback pair, one compiling an INSERT OR REPLACE
 * statement and one binding a single item's values in column order. Readers pass a callback that
 * runs the query and one that builds an entity from the current cursor row through the shared
 * private builders at the end. The lookups form a chain: sheet, then its groups by JobReportSheet,
 * then field groups by JobReportSheetGroup, then each field by id.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.JobReportFieldGroupItem;
import onix.ep.orderimportservice.entities.JobReportFieldItem;
import onix.ep.orderimportservice.entities.JobReportSheetControlCategoryItem;
import onix.ep.orderimportservice.entities.JobReportSheetEquipmentItem;
import onix.ep.orderimportservice.entities.JobReportSheetGroupItem;
import onix.ep.orderimportservice.entities.JobReportSheetItem;

public class JobReportSheetDb extends BaseDb{
    public boolean addOrUpdateJobReportSheets(ArrayList<JobReportSheetItem> lstObjects) {
        // The result is whatever addOrUpdateItems reports for the whole list, and every writer in
        // this class passes true as its second argument.
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobReportSheetItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                // INSERT OR REPLACE makes SQLite delete any row that clashes on a unique key and
                // insert the new one, so sending a sheet id again overwrites it. The placeholder
                // count of 3 must match both the column list and the number of values bound below.
                String sql = "Insert or Replace into JobReportSheets( JobReportSheetId , CompanyOwner , Description )  values("   + GenerateQuestionMarkParameter(3) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportSheetItem item) {
                // SQLite parameter indexes start at 1, and the post-increment steps through them
                // in the same order as the column list above.
                int index = 1;
                statement.bindLong(index++,item.getJobReportSheetId());
                statement.bindLong(index++,item.getCompanyOwner());
                // Android's bindString rejects null, so each item needs a non-null description
                // before it reaches this binder.
                statement.bindString(index++,item.getDescription());

            }
        });
    }

    public boolean addOrUpdateJobReportSheetGroups(ArrayList<JobReportSheetGroupItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobReportSheetGroupItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                // Four columns, four placeholders and four binds must stay in step when a column
                // is added or removed.
                String sql = "Insert or Replace into JobReportSheetGroups( JobReportSheetGroupId , JobReportSheet , Sort , Description )  values("   + GenerateQuestionMarkParameter(4) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportSheetGroupItem item) {
                int index = 1;
                statement.bindLong(index++,item.getJobReportSheetGroupId());
                statement.bindLong(index++,item.getJobReportSheet());
                // Sort is bound as text, not as a number, and the group queries below order by
                // this column.
                statement.bindString(index++,item.getSort());
                statement.bindString(index++,item.getDescription());

            }
        });
    }

    public boolean addOrUpdateJobReportFieldGroups(ArrayList<JobReportFieldGroupItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobReportFieldGroupItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                // Each field group row ties one field (JobReportField) to one sheet group
                // (JobReportSheetGroup), with its own Sort and StandardComponent values.
                String sql = "Insert or Replace into JobReportFieldGroups( JobReportFieldGroupId , JobReportField , JobReportSheetGroup , Sort , StandardComponent )  values("   + GenerateQuestionMarkParameter(5) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportFieldGroupItem item) {
                int index = 1;
                statement.bindLong(index++,item.getJobReportFieldGroupId());
                statement.bindLong(index++,item.getJobReportField());
                statement.bindLong(index++,item.getJobReportSheetGroup());
                statement.bindString(index++,item.getSort());
                statement.bindLong(index++,item.getStandardComponent());

            }
        });
    }

    public boolean addOrUpdateJobReportFields(ArrayList<JobReportFieldItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobReportFieldItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                String sql = "Insert or Replace into JobReportFields( JobReportFieldId , Description , ExtendedProcedure )  values("   + GenerateQuestionMarkParameter(3) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportFieldItem item) {
                // Binding order follows the column list: the id as a long, then two text values.
                int index = 1;
                statement.bindLong(index++,item.getJobReportFieldId());
                statement.bindString(index++,item.getDescription());
                statement.bindString(index++,item.getExtendedProcedure());

            }
        });
    }
    public boolean addOrUpdateJobReportSheetEquipments(ArrayList<JobReportSheetEquipmentItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobReportSheetEquipmentItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                String sql = "Insert or Replace into JobReportSheetEquipments( JobReportSheetEquipmentId , JobReportSheet , Equipment , IsDefault )  values("   + GenerateQuestionMarkParameter(4) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportSheetEquipmentItem item) {
                int index = 1;
                statement.bindLong(index++,item.getJobReportSheetEquipmentId());
                statement.bindLong(index++,item.getJobReportSheet());
                statement.bindLong(index++,item.getEquipment());
                // The boolean is stored as 1 or 0, because SQLite has no separate boolean type;
                // the equipment branch of the sheet lookup later adds 1 to this value.
                statement.bindLong(index++,item.getIsDefault()?1:0);

            }
        });
    }

    public boolean addOrUpdateJobReportSheetControlCategories(ArrayList<JobReportSheetControlCategoryItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobReportSheetControlCategoryItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                // No surrogate id column is written here, so which existing row a replace
                // overwrites depends on the table's own key over these columns.
                String sql = "Insert or Replace into JobReportSheetControlCategories( JobReportSheet , ControlCategory , DefaultTestedAccordingTo , IsDefault )  values("   + GenerateQuestionMarkParameter(4) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportSheetControlCategoryItem jrscc) {
                int index = 1;
                statement.bindLong(index++,jrscc.getJobReportSheet());
                statement.bindLong(index++,jrscc.getControlCategory());
                statement.bindString(index++,jrscc.getDefaultTestedAccordingTo());
                // Same 1/0 encoding as the equipment table, but this value is read back unshifted
                // by the sheet lookup.
                statement.bindLong(index++,jrscc.getIsDefault()?1:0);

            }
        });
    }

    /**
     * Each delete method passes deleteAllItems the same table name its writer inserts into, so the
     * string must be changed in both places together.
     */
    public void deleteAllJobReportSheets()
    {
        deleteAllItems("JobReportSheets");
    }
    public void deleteAllJobReportSheetGroups()
    {
        deleteAllItems("JobReportSheetGroups");
    }
    public void deleteAllJobReportSheetEquipments()
    {
        deleteAllItems("JobReportSheetEquipments");
    }
    public void deleteAllJobReportSheetControlCategories()
    {
        deleteAllItems("JobReportSheetControlCategories");
    }

    public void deleteAllJobReportFieldGroups()
    {
        deleteAllItems("JobReportFieldGroups");
    }
    public void deleteAllJobReportFields()
    {
        deleteAllItems("JobReportFields");
    }

    public int CountJobReportSheets()
    {

        // The alias Total in the query is the same name passed as the first argument, and the two
        // must stay identical.
        return countObjects("Total", new IQueryCount() {
            @Override
            public Cursor execute(SQLiteDatabase db) {

                String sql = "SELECT COUNT(*) Total FROM JobReportSheets";
                return db.rawQuery(sql,null);
            }
        });

    }

    public JobReportSheetItem getJobReportSheetById(final int iJobReportSheetId)
    {
        return getItem(new IQueryData<JobReportSheetItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT  JobReportSheetId , CompanyOwner , Description  FROM JobReportSheets WHERE JobReportSheetId = ?";
                // rawQuery takes only string arguments, so the int id is passed as its decimal
                // text.
                return db.rawQuery(sql, new String[]{iJobReportSheetId+""});
            }

            @Override
            public JobReportSheetItem createItem(Cursor cur) {
                return createJobReportSheetItem(cur);
            }
        });
    }
    public ArrayList<JobReportSheetItem> getAllJobReportSheets()
    {
        return getList(new IQueryData<JobReportSheetItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT  JobReportSheetId , CompanyOwner , Description  FROM JobReportSheets";
                return db.rawQuery(sql, null);
            }

            @Override
            public JobReportSheetItem createItem(Cursor cur) {
                return createJobReportSheetItem(cur);
            }
        });
    }

    /**
     * Collects the sheets linked to an equipment or to a control category, with the most preferred
     * first. Equipment links are ranked above control-category links of the same IsDefault value.
     */
    public ArrayList<JobReportSheetItem> getJobReportSheetsByEquipmentIdAndControlCategoryId(final int iEquipmentId,final int iControlCategoryId)
    {
        return getList(new IQueryData<JobReportSheetItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                // Adding 1 shifts equipment links to 1 (not default) or 2 (default), while
                // control-category links keep 0 or 1.
                String sql = "SELECT  JobReportSheetId , CompanyOwner , Description,  (IsDefault+1) IsDefault FROM JobReportSheets JRS";
                sql += "  INNER JOIN JobReportSheetEquipments JRSE ON JRS.JobReportSheetId=JRSE.JobReportSheet AND JRSE.Equipment=? ";
                // UNION drops only rows identical in all four columns, so a sheet linked both ways
                // with different IsDefault values appears twice.
                sql += "UNION ";
                sql += "SELECT  JobReportSheetId , CompanyOwner , Description,  IsDefault  FROM JobReportSheets JRS";
                sql += "  INNER JOIN JobReportSheetControlCategories JRSC ON JRS.JobReportSheetId=JRSC.JobReportSheet AND JRSC.ControlCategory=? ";
                // This ORDER BY sorts the whole union. Example: a default equipment link gives 2,
                // then a non-default equipment link and a default control-category link both give
                // 1, then a non-default control-category link gives 0.
                sql += "ORDER BY IsDefault DESC";
                return db.rawQuery(sql, new String[]{iEquipmentId+"",iControlCategoryId+""});
            }

            @Override
            public JobReportSheetItem createItem(Cursor cur) {
                JobReportSheetItem item = createJobReportSheetItem(cur);
                // The shared builder leaves IsDefault unset, so the ranked value from the query's
                // extra column is copied in here.
                item.setIsDefault(getFieldInteger(cur,"IsDefault"));
                return item;
            }
        });
    }

    public JobReportSheetGroupItem getJobReportSheetGroupById(final int iJobReportSheetGroupId)
    {
        return getItem(new IQueryData<JobReportSheetGroupItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT  JobReportSheetGroupId , JobReportSheet , Sort , Description  FROM JobReportSheetGroups WHERE JobReportSheetGroupId = ?";
                return db.rawQuery(sql, new String[]{iJobReportSheetGroupId+""});
            }

            @Override
            public JobReportSheetGroupItem createItem(Cursor cur) {
                return createJobReportSheetGroupItem(cur);
            }
        });
    }
    public ArrayList<JobReportSheetGroupItem> getJobReportSheetGroupsByJobReportSheetId(final int iJobReportSheetId)
    {
        return getList(new IQueryData<JobReportSheetGroupItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                // Groups come back in Sort order for one sheet; the value passed is a sheet id,
                // which is matched against the JobReportSheet column.
                String sql = "SELECT  JobReportSheetGroupId , JobReportSheet , Sort , Description  FROM JobReportSheetGroups WHERE JobReportSheet = ? ORDER BY Sort";
                return db.rawQuery(sql, new String[]{iJobReportSheetId+""});
            }

            @Override
            public JobReportSheetGroupItem createItem(Cursor cur) {
                return createJobReportSheetGroupItem(cur);
            }
        });
    }
    public JobReportFieldGroupItem getJobReportFieldGroupById(final int iJobReportFieldGroupId)
    {
        return getItem(new IQueryData<JobReportFieldGroupItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT  JobReportFieldGroupId , JobReportField , JobReportSheetGroup , Sort , StandardComponent  FROM JobReportFieldGroups WHERE JobReportFieldGroupId = ?";
                return db.rawQuery(sql, new String[]{iJobReportFieldGroupId+""});
            }

            @Override
            public JobReportFieldGroupItem createItem(Cursor cur) {
                return createJobReportFieldGroupItem(cur);
            }
        });
    }

    public ArrayList<JobReportFieldGroupItem> getJobReportFieldGroupsByJobReportSheetGroupId(final int iJobReportSheetGroupId)
    {
        return getList(new IQueryData<JobReportFieldGroupItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                // Field groups are filtered by their sheet group and sorted by Sort, the next step
                // after the sheet-group lookup.
                String sql = "SELECT  JobReportFieldGroupId , JobReportField , JobReportSheetGroup , Sort , StandardComponent  FROM JobReportFieldGroups WHERE JobReportSheetGroup = ? ORDER BY Sort";
                return db.rawQuery(sql, new String[]{iJobReportSheetGroupId+""});
            }

            @Override
            public JobReportFieldGroupItem createItem(Cursor cur) {
                return createJobReportFieldGroupItem(cur);
            }
        });
    }

    public JobReportFieldItem getJobReportFieldById(final int iJobReportFieldId)
    {
        return getItem(new IQueryData<JobReportFieldItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT  JobReportFieldId , Description , ExtendedProcedure  FROM JobReportFields WHERE JobReportFieldId = ?";
                return db.rawQuery(sql, new String[]{iJobReportFieldId+""});
            }

            @Override
            public JobReportFieldItem createItem(Cursor cur) {
                return createJobReportField(cur);
            }
        });
    }
    /**
     * The builders read columns by name, so every query that uses one must select each of these
     * column names exactly. This builder is shared by the id lookup, the full list and the
     * equipment or control-category lookup.
     */
    private static JobReportSheetItem createJobReportSheetItem(Cursor cur)
    {
        JobReportSheetItem item = new JobReportSheetItem();
        item.setJobReportSheetId(getFieldInteger(cur,"JobReportSheetId"));
        item.setCompanyOwner(getFieldInteger(cur,"CompanyOwner"));
        item.setDescription(getFieldString(cur,"Description"));
        return item;
    }

    private static JobReportSheetGroupItem createJobReportSheetGroupItem(Cursor cur)
    {
        JobReportSheetGroupItem item = new JobReportSheetGroupItem();
        item.setJobReportSheetGroupId(getFieldInteger(cur,"JobReportSheetGroupId"));
        item.setJobReportSheet(getFieldInteger(cur,"JobReportSheet"));
        item.setSort(getFieldString(cur,"Sort"));
        item.setDescription(getFieldString(cur,"Description"));
        return item;
    }

    private static JobReportFieldGroupItem createJobReportFieldGroupItem(Cursor cur)
    {
        JobReportFieldGroupItem item = new JobReportFieldGroupItem();
        item.setJobReportFieldGroupId(getFieldInteger(cur,"JobReportFieldGroupId"));
        item.setJobReportField(getFieldInteger(cur,"JobReportField"));
        item.setJobReportSheetGroup(getFieldInteger(cur,"JobReportSheetGroup"));
        item.setSort(getFieldString(cur,"Sort"));
        item.setStandardComponent(getFieldInteger(cur,"StandardComponent"));
        return item;
    }
    /**
     * Used only by the field id lookup; it reads the three columns that query selects.
     */
    private static JobReportFieldItem createJobReportField(Cursor cur)
    {
        JobReportFieldItem item = new JobReportFieldItem();
        item.setJobReportFieldId(getFieldInteger(cur,"JobReportFieldId"));
        item.setDescription(getFieldString(cur,"Description"));
        item.setExtendedProcedure(getFieldString(cur,"ExtendedProcedure"));
        return item;
    }
}
