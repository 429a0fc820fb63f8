/*
 * Stores and reads EPC serial records in the SQLite table EpcSerials, building on the helpers
 * inherited from BaseDb. Each write hands addOrUpdateItems a compiled statement and a binder that
 * is run for each item. Each read hands countObjects or getList a query that returns a cursor, and
 * list reads also hand it a row mapper. A Boolean filter of null applies no filter on Locked.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.EPCSerialItem;

public class EpcSerialDb extends BaseDb {
	
	public boolean addOrUpdateEpcSerials(ArrayList<EPCSerialItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<EPCSerialItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				// The four placeholders follow the column order SerialId, StoreId, Epc, Locked, so
				// bindingStatement must bind indexes 1 to 4 in that same order.
				String sql = "Insert or Replace into EpcSerials( SerialId , StoreId , Epc , Locked )  values("
									 + GenerateQuestionMarkParameter(4) + ")";
				
				return db.compileStatement(sql);
			}
			
			@Override
			public void bindingStatement(SQLiteStatement statement, EPCSerialItem data) {
				statement.bindLong(1, data.getSerialId());
				statement.bindLong(2, data.getStoreId());
				statement.bindString(3, data.getEpc());
				statement.bindLong(4, data.getLocked());
			}
		});
	}
	
	public void deleteAllEpcSerials() {
		getDatabase().execSQL("DELETE FROM EpcSerials");
	}
	
	public void lockEpcSerial(String epc) {
		// Epc is passed as a bound parameter, and every row with a matching Epc is set to
		// Locked=1.
		getDatabase().execSQL("UPDATE EpcSerials SET Locked=1 WHERE Epc=?;", new Object[]{epc});
	}
	
	public boolean deleteEpcSerials(ArrayList<EPCSerialItem> lstObjects) {
		// Reuses the batch-write helper to run one DELETE for each item, and only each item's Epc
		// is read.
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<EPCSerialItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "DELETE FROM EpcSerials WHERE Epc = ?";
				
				return db.compileStatement(sql);
			}
			
			@Override
			public void bindingStatement(SQLiteStatement statement, EPCSerialItem data) {
				statement.bindString(1, data.getEpc());
			}
		});
	}
	
	public int countEpcSerials(final Boolean isLocked) {
		// "Total" must match the COUNT(*) alias in the query, because that is the column read from
		// the cursor.
		return countObjects("Total", new IQueryCount() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT COUNT(*) Total FROM EpcSerials";
				// Null counts all rows, true adds WHERE Locked = 1 and false adds WHERE Locked =
				// 0, so only these literals are ever appended.
				if(isLocked != null) {
					sql += " WHERE Locked = " + (isLocked ? 1 : 0);
				}
				return db.rawQuery(sql, new String[]{});
			}
		});
	}
	
	public ArrayList<EPCSerialItem> getEpcSerials(final Boolean isLocked) {
		return getList(new IQueryData<EPCSerialItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT  SerialId , StoreId , Epc , Locked  FROM EpcSerials";
				if(isLocked != null) {
					sql += " WHERE Locked = " + (isLocked ? 1 : 0);
				}
				
				return db.rawQuery(sql, new String[]{});
			}

			@Override
			public EPCSerialItem createItem(Cursor cur) {
				return createEpcSerialItem(cur);
			}
		});
	}
	
	/**
	 * Columns are read by name, so every query passed to this mapper must select all four of them.
	 */
	private static EPCSerialItem createEpcSerialItem(Cursor cur) {
		EPCSerialItem item = new EPCSerialItem();

		item.setSerialId(getFieldInteger(cur, "SerialId"));
		item.setStoreId(getFieldInteger(cur, "StoreId"));
		item.setEpc(getFieldString(cur, "Epc"));
		item.setLocked(getFieldInteger(cur, "Locked"));

		return item;
	}
}
