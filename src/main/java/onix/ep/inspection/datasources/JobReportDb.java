/*
 * Stores and reads job reports and their values in the SQLite tables JobReports and
 * JobReportValues, using the query helpers inherited from BaseDb. Each record carries a DoubleKey
 * made of a numeric id and a local string id. Every lookup by key matches on the numeric id when
 * it is positive and on the local id when it is negative. Rows whose own id is negative are the
 * ones counted and paged as changed, and the synchronize methods replace that negative id with the
 * item's id and reset the object state. Readers turn cursor rows into items by column name, and
 * writers bind item fields by position.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;

/**
 * Each query or statement is written as an anonymous IQueryData, IQueryCount or IQueryUpdate and
 * handed to BaseDb's getItem, getList, countObjects, addOrUpdateItem or addOrUpdateItems.
 */
public class JobReportDb extends BaseDb {

    /**
     * Writes each item in the list with the insert-or-replace statement from
     * getQueryUpdateJobReport, so an item that clashes with a stored row on a unique key replaces
     * that row rather than adding a second one.
     */
    public boolean addOrUpdateJobReports(ArrayList<JobReportItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, getQueryUpdateJobReport());
    }

    /**
     * Same write path as addOrUpdateJobReports, using the nine-column JobReportValues statement.
     */
    public boolean addOrUpdateJobReportValues(ArrayList<JobReportValueItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, getQueryUpdateJobReportValue());
    }

    /**
     * Empties only JobReports; value rows of the removed reports stay until
     * deleteAllJobReportValues is also called.
     */
    public void deleteAllJobReports() {
        getDatabase().execSQL("DELETE FROM JobReports");
    }

    public void deleteAllJobReportValues() {
        getDatabase().execSQL("DELETE FROM JobReportValues");
    }

    /**
     * Deletes every report of one job. A key with id 0 matches neither branch, so nothing is
     * deleted. With id 15, only rows whose JobId is 15 go. With id -3, rows whose JobLocalId
     * equals the key's local id and whose JobId is negative go.
     */
    public void deleteJobReportByJobId(DoubleKey key) {
        String cleanJobEquipment = "DELETE FROM JobReports " +
                "WHERE (JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)";
        // Arguments bind in placeholder order: the numeric id, passed as text, fills the first and
        // the local id fills the second.
        getDatabase().execSQL(cleanJobEquipment, new String[]{
                String.valueOf(key.id),
                key.localId});
    }

    /**
     * Same positive-id or negative-local-id rule as deleteJobReportByJobId, applied to the parent
     * report key stored on each value row.
     */
    public void deleteJobReportValuesByJobReportId(DoubleKey key) {
        String cleanJobEquipment = "DELETE FROM JobReportValues " +
                "WHERE ((JobReportId = ? AND JobReportId > 0) OR (JobReportLocalId = ? AND JobReportId < 0))";
        getDatabase().execSQL(cleanJobEquipment, new String[]{
                String.valueOf(key.id),
                key.localId});
    }

    /**
     * Returns the report of one job, found by the same id rule as the deletes. The SELECT lists
     * exactly the columns that createJobReportItem reads by name, so a column added to one must be
     * added to the other.
     */
    public JobReportItem getJobReportByJobId(final DoubleKey key){
        return getItem(new IQueryData<JobReportItem>(){

            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT " 
                        + " JobReportId "    
                        + " , JobReportLocalId " 
                        + " , Comment " 
                        + " , JobId "    
                        + " , JobLocalId "    
                        + " , JobReportSheet "    
                        + " , ObjectState " 
                        + " FROM JobReports"
                        + " WHERE "
                        + "(JobId = ? AND JobId > 0) "
                        + "OR "
                        + "(JobLocalId = ? AND JobId < 0)";

                return db.rawQuery(sql, new String[] {
                        String.valueOf(key.id),
                        key.localId });
            }

            @Override
            public JobReportItem createItem(Cursor cur) {
                return createJobReportItem(cur);
            }});
    }

    /**
     * Lists all value rows that belong to one job report. A key id of 0 yields no rows, because
     * neither condition holds for 0.
     */
    public ArrayList<JobReportValueItem> getJobReportValuesByJobReportId(final DoubleKey key){
        return getList(new IQueryData<JobReportValueItem>(){
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT " 
                        + " JobReportValueId "    
                        + " , JobReportValueLocalId " 
                        + " , JobReportId "    
                        + " , JobReportLocalId "    
                        + " , JobReportFieldGroup "    
                        + " , Comment " 
                        + " , StatusValue "    
                        + " , Copied "    
                        + " , ObjectState " 
                        + " FROM JobReportValues"
                        + " WHERE "
                        + "(JobReportId = ? AND JobReportId > 0) "
                        + "OR "
                        + "(JobReportLocalId = ? AND JobReportId < 0)";

                return db.rawQuery(sql, new String[] {
                        String.valueOf(key.id),
                        key.localId });
            }

            @Override
            public JobReportValueItem createItem(Cursor cur) {
                return createJobReportValueItem(cur);
            }});
    }

    /**
     * Counts reports still carrying a negative JobReportId, which are the rows
     * getChangedJobReports pages through and synchronizeJobReport clears.
     */
    public int countChangedJobReports(){
        return countObjects("Total", new IQueryCount(){

            @Override
            public Cursor execute(SQLiteDatabase db) {
                // The alias Total must match the column name passed to countObjects above, or the
                // count cannot be read.
                String sql = " SELECT COUNT(*) Total FROM JobReports WHERE JobReportId < 0";

                return db.rawQuery(sql, new String[] {});
            }

        });
    }

    /**
     * Pages through changed reports with iFrom as the start offset and iTo as the exclusive end.
     * For example, iFrom 20 and iTo 50 give LIMIT 20,30, which returns rows 20 to 49.
     */
    public ArrayList<JobReportItem> getChangedJobReports(final int iFrom, final int iTo) {
        return getList(new IQueryData<JobReportItem>(){

            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT " 
                        + " JobReportId "    
                        + " , JobReportLocalId " 
                        + " , Comment " 
                        + " , JobId "    
                        + " , JobLocalId "    
                        + " , JobReportSheet "    
                        + " , ObjectState " 
                        + " FROM JobReports WHERE JobReportId < 0"
                        + " LIMIT ?,?;";

                // SQLite's LIMIT a,b takes the offset first and then the count, so the second
                // argument is the page size, iTo minus iFrom, not iTo itself. Equal bounds give a
                // count of 0 and no rows.
                return db.rawQuery(sql, new String[] {
                        String.valueOf(iFrom),
                        String.valueOf(iTo-iFrom)
                }
                        );
            }

            @Override
            public JobReportItem createItem(Cursor cur) {
                return createJobReportItem(cur);
            }});
    }

    /**
     * Same paging as getChangedJobReports, but it selects value rows whose own JobReportValueId is
     * negative; the sign of the parent report id is not checked.
     */
    public ArrayList<JobReportValueItem> getChangedJobReportValues(final int iFrom, final int iTo) {
        return getList(new IQueryData<JobReportValueItem>(){

            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql =  "SELECT " 
                        + " JobReportValueId "    
                        + " , JobReportValueLocalId " 
                        + " , JobReportId "    
                        + " , JobReportLocalId "    
                        + " , JobReportFieldGroup "    
                        + " , Comment " 
                        + " , StatusValue "    
                        + " , Copied "    
                        + " , ObjectState " 
                        + " FROM JobReportValues WHERE JobReportValueId < 0"
                        + " LIMIT ?,?;";

                return db.rawQuery(sql, new String[] {
                        String.valueOf(iFrom),
                        String.valueOf(iTo-iFrom)
                }
                        );
            }

            @Override
            public JobReportValueItem createItem(Cursor cur) {
                return createJobReportValueItem(cur);
            }});
    }

    /**
     * Pages through all reports whatever the sign of their id, using the same offset and exclusive
     * end as the changed-report query.
     */
    public ArrayList<JobReportItem> getJobReports(final int iFrom, final int iTo) {
        return getList(new IQueryData<JobReportItem>(){

            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT " 
                        + " JobReportId "    
                        + " , JobReportLocalId " 
                        + " , Comment " 
                        + " , JobId "    
                        + " , JobLocalId "    
                        + " , JobReportSheet "    
                        + " , ObjectState " 
                        + " FROM JobReports "
                        + " LIMIT ?,?;";

                return db.rawQuery(sql, new String[] {
                        String.valueOf(iFrom),
                        String.valueOf(iTo-iFrom)
                }
                        );
            }

            @Override
            public JobReportItem createItem(Cursor cur) {
                return createJobReportItem(cur);
            }});
    }

    /**
     * Unfiltered paging over every value row, built the same way as getJobReports.
     */
    public ArrayList<JobReportValueItem> getJobReportValues(final int iFrom, final int iTo) {
        return getList(new IQueryData<JobReportValueItem>(){

            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "";
                sql +=  " SELECT " 
                        + " JobReportValueId "    
                        + " , JobReportValueLocalId " 
                        + " , JobReportId "    
                        + " , JobReportLocalId "    
                        + " , JobReportFieldGroup "    
                        + " , Comment " 
                        + " , StatusValue "    
                        + " , Copied "    
                        + " , ObjectState " 
                        + " FROM JobReportValues "
                        + " LIMIT ?,?;";

                return db.rawQuery(sql, new String[] {
                        String.valueOf(iFrom),
                        String.valueOf(iTo-iFrom)
                }
                        );
            }

            @Override
            public JobReportValueItem createItem(Cursor cur) {
                return createJobReportValueItem(cur);
            }});
    }

    /**
     * Marks one local report as synchronized. The row is found by its local id, and only while its
     * JobReportId is still negative; it receives the item's id, its job id and ObjectState NONE.
     * For example, a row stored with JobReportId -1 and updated from an item with id 812 ends with
     * JobReportId 812 and drops out of countChangedJobReports. A repeat call then matches no row,
     * because the id is no longer negative.
     */
    public boolean synchronizeJobReport(JobReportItem job) {
        return addOrUpdateItem(job, false, new JobReportDb.IQueryUpdate<JobReportItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                String sql = "UPDATE JobReports SET JobReportId = ?, JobId = ?, ObjectState = ? WHERE JobReportLocalId = ? AND JobReportId < 0";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportItem item) {
                statement.bindLong(1, item.getKey().id);
                // The job id is overwritten too, so a report created against a local job takes the
                // job's numeric id; JobLocalId keeps its stored value.
                statement.bindLong(2, item.getJobKey().id);
                statement.bindLong(3, Enums.ObjectState.NONE.getValue());
                statement.bindString(4, item.getKey().localId);
            }
        });
    }

    /**
     * Same synchronize rule as synchronizeJobReport, applied to one value row. Its JobReportId
     * takes the numeric id of the item's parent report key.
     */
    public boolean synchronizeJobReportValue(JobReportValueItem jobReportValue) {
        return addOrUpdateItem(jobReportValue, false, new JobReportDb.IQueryUpdate<JobReportValueItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                String sql = "UPDATE JobReportValues SET JobReportValueId = ?, JobReportId = ?, ObjectState = ? WHERE JobReportValueLocalId = ? AND JobReportValueId < 0";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportValueItem item) {
                statement.bindLong(1, item.getKey().id);
                statement.bindLong(2, item.getJobReportKey().id);
                statement.bindLong(3, Enums.ObjectState.NONE.getValue());
                statement.bindString(4, item.getKey().localId);
            }
        });
    }

    /**
     * Builds an item from the current cursor row by column name, so it works for any SELECT that
     * includes these seven columns, in any order.
     */
    private static JobReportItem createJobReportItem(Cursor cur){
        JobReportItem item = new JobReportItem();

        // Fills the report's own key and its parent job key, each from one id column and one local
        // id column.
        setValueForDoubleKey(cur, item.getKey(), "JobReportId", "JobReportLocalId");
        setValueForDoubleKey(cur, item.getJobKey(), "JobId", "JobLocalId");

        item.setComment(getFieldString(cur, "Comment"));
        item.setJobReportSheet(getFieldInteger(cur, "JobReportSheet"));
        item.setObjectState(getFieldInteger(cur, "ObjectState"));

        return item;
    }

    private static JobReportValueItem createJobReportValueItem(Cursor cur){
        JobReportValueItem item = new JobReportValueItem();

        // The value's own key and its parent report key are filled from separate column pairs,
        // mirroring the two keys written by getQueryUpdateJobReportValue.
        setValueForDoubleKey(cur, item.getKey(), "JobReportValueId", "JobReportValueLocalId");
        setValueForDoubleKey(cur, item.getJobReportKey(), "JobReportId", "JobReportLocalId");

        item.setJobReportFieldGroup(getFieldInteger(cur, "JobReportFieldGroup"));
        item.setComment(getFieldString(cur, "Comment"));
        item.setStatusValue(getFieldInteger(cur, "StatusValue"));
        item.setCopied(getFieldInteger(cur, "Copied"));
        item.setObjectState(getFieldInteger(cur, "ObjectState"));

        return item;
    }

    /**
     * Seven columns match seven placeholders, and bindingStatement must bind indices 1 to 7 in the
     * same column order.
     */
    protected static IQueryUpdate<JobReportItem> getQueryUpdateJobReport() {
        return new IQueryUpdate<JobReportItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                String sql = "Insert or Replace into JobReports( "
                        + " JobReportId "    
                        + " , JobReportLocalId " 
                        + " , Comment " 
                        + " , JobId "    
                        + " , JobLocalId "    
                        + " , JobReportSheet "    
                        + " , ObjectState "  
                        + " ) "
                        + " values(" + GenerateQuestionMarkParameter(7) + ")";

                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportItem item) {
                // SQLite bind indices start at 1. Android's SQLiteStatement.bindString throws
                // IllegalArgumentException on null, so the comment and both local ids must be
                // non-null before the item is written.
                statement.bindLong(1, item.getKey().id );
                statement.bindString(2, item.getKey().localId);
                statement.bindString(3, item.getComment() );
                statement.bindLong(4, item.getJobKey().id );
                statement.bindString(5, item.getJobKey().localId);
                statement.bindLong(6, item.getJobReportSheet() );
                statement.bindLong(7, item.getObjectState());
            }
        };
    }

    /**
     * Nine columns are bound as indices 1 to 9 in the listed order. A column added here needs a
     * new placeholder count and a matching bind.
     */
    protected static IQueryUpdate<JobReportValueItem> getQueryUpdateJobReportValue() {
        return new IQueryUpdate<JobReportValueItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                String sql = "Insert or Replace into JobReportValues( "
                        + " JobReportValueId "    
                        + " , JobReportValueLocalId " 
                        + " , JobReportId "    
                        + " , JobReportLocalId "    
                        + " , JobReportFieldGroup "    
                        + " , Comment " 
                        + " , StatusValue "    
                        + " , Copied "    
                        + " , ObjectState "  
                        + " ) "
                        + " values(" + GenerateQuestionMarkParameter(9) + ")";

                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobReportValueItem item) {
                statement.bindLong(1, item.getKey().id );
                statement.bindString(2, item.getKey().localId);
                statement.bindLong(3, item.getJobReportKey().id );
                statement.bindString(4, item.getJobReportKey().localId);
                statement.bindLong(5, item.getJobReportFieldGroup() );
                // The comment is bound as text and, like the local ids at indices 2 and 4, must
                // not be null.
                statement.bindString(6, item.getComment() );
                statement.bindLong(7, item.getStatusValue() );
                statement.bindLong(8, item.getCopied() );
                statement.bindLong(9, item.getObjectState());
            }
        };
    }
}
