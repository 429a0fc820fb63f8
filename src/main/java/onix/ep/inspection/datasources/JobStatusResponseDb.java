/*
 * Keeps one row per year and status with a count in a local SQLite table, and reads all rows back.
 * Writes go through BaseDb's addOrUpdateItems with an INSERT OR REPLACE statement, and reads go
 * through getList with a row builder.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.JobStatusResponseItem;

public class JobStatusResponseDb extends BaseDb{
    public boolean addOrUpdateJobStatusResponses(ArrayList<JobStatusResponseItem> lstObjects) {
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<JobStatusResponseItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                // With REPLACE, sending a row that clashes with an existing key overwrites it; all
                // three values are bound as longs in column order.
                String sql = "Insert or Replace into JobStatusResponses( Year , Status , Count )  values("   + GenerateQuestionMarkParameter(3) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(SQLiteStatement statement, JobStatusResponseItem jsr) {
                int index = 1;
                statement.bindLong(index++,jsr.getYear());
                statement.bindLong(index++,jsr.getStatus());
                statement.bindLong(index++,jsr.getCount());

            }
        });
    }

    public void deleteAllJobStatusResponses()
    {
        deleteAllItems("JobStatusResponses");
    }

    public ArrayList<JobStatusResponseItem> getAllJobStatusResponses()
    {
        return getList(new IQueryData<JobStatusResponseItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT  Year , Status , Count  FROM JobStatusResponses";
                // An empty argument array and null both mean the query has no parameters.
                return db.rawQuery(sql, new String[]{});
            }

            @Override
            public JobStatusResponseItem createItem(Cursor cur) {
                return createJobStatusResponseItem(cur);
            }
        });
    }
    /**
     * Reads Year, Status and Count by column name, so the select above must keep these names.
     */
    private static JobStatusResponseItem createJobStatusResponseItem(Cursor cur)
    {
        JobStatusResponseItem item = new JobStatusResponseItem();
        item.setYear(getFieldInteger(cur,"Year"));
        item.setStatus(getFieldInteger(cur,"Status"));
        item.setCount(getFieldInteger(cur,"Count"));
        return item;
    }
}
