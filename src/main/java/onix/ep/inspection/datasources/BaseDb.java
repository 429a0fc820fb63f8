/*
 * Shared SQLite access layer: subclasses supply SQL through small callback interfaces, and this
 * class opens the database, runs the query, walks the cursor and closes it in a finally block.
 * Reads (getList, getItem, countObjects, checkRowExist) catch every exception, store its message
 * in mErrorMessage and return null, false or 0. Writes (executeSql, addOrUpdateItems,
 * addOrUpdateItem) can run inside a transaction and return false on failure. Callers read the
 * reason afterwards through getErrorMessage. Here mErrorMessage is only ever set, never cleared,
 * so it holds the latest failure. The write methods are synchronized on the instance.
 */
package onix.ep.inspection.datasources;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.EquipmentEditItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.utils.Constants;
import onix.ep.utils.TypeHelper;

public class BaseDb  {
	/**
	 * The returned boolean becomes executeSql's result unless an exception occurs.
	 */
	public static interface IExecuteQuery{
		boolean execute(SQLiteDatabase db);
	}
	
	/**
	 * execute returns the cursor to walk, and createItem maps the current row. getList drops rows
	 * for which createItem returns null.
	 */
	public static interface IQueryData<T>{
		T createItem(Cursor cur);
		Cursor execute(SQLiteDatabase db);
	}
	
	public static interface IQueryCount{
		Cursor execute(SQLiteDatabase db);
	}
	
	/**
	 * createStatement is called once per write call. bindingStatement is then called once per item
	 * on that same statement.
	 */
	public static interface IQueryUpdate<T>{
		SQLiteStatement createStatement(SQLiteDatabase db);
		void bindingStatement(SQLiteStatement statement, T item);
	}
	
	private BaseApplication mApplication;
	protected String mErrorMessage;
	/**
	 * Matched as a substring of the exception message to recognise a locked database.
	 */
	private static final String ERROR_DATABASE_LOCKED = "database is locked";

	@Override
	protected void finalize() throws Throwable {
	}

	/**
	 * Every call made while a locked-database message is stored sends another ACTION_DB_ISLOCKED
	 * broadcast, so two calls send two broadcasts. Returns null if no failure has been recorded.
	 */
	public String getErrorMessage() {
		mApplication=BaseApplication.getInstance();		
		if (mErrorMessage !=null){
			if(mErrorMessage.contains(ERROR_DATABASE_LOCKED)) {
				Intent intent = new Intent("ACTION_DB_ISLOCKED");
				mApplication.sendBroadcast(intent);
			} 
		}
		return mErrorMessage;
	}
	
	protected SQLiteDatabase getDatabase(){
		return DbManager.getInstance().openCurrentDatabase();
	}

	/**
	 * For example, count 3 gives "?,?,?". Zero or a negative count appends nothing.
	 */
	protected static String GenerateQuestionMarkParameter(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0;i < count;i++){
			if (i == 0){
				sb.append("?");
			} else {
				sb.append(",?");
			}
		}
		return sb.toString();
	}
	
	/**
	 * A column that is absent (index -1) and a SQL NULL both map to IGNORE_VALUE_STRING, so
	 * callers cannot tell them apart.
	 */
	protected static String getFieldString(Cursor cursor, String strFiledName){
		int index  = cursor.getColumnIndex(strFiledName);
		if (index < 0) {
			return Constants.IGNORE_VALUE_STRING;
		} else {
			if (cursor.isNull(index)) {
				return Constants.IGNORE_VALUE_STRING;
			} else {
				return cursor.getString(index);
			}
		}
	}
	
	protected static boolean getFieldBoolean(Cursor cursor, String strFiledName){
		int index  = cursor.getColumnIndex(strFiledName);
		if (index < 0) {
			return false;
		} else {
			if (cursor.isNull(index)) {
				return false;
			} else {
				// Only exactly 1 reads as true; values such as 2 or -1 read as false.
				return cursor.getInt(index) == 1;
			}
		}
	}
	
	protected static int getFieldInteger(Cursor cursor, String strFiledName){
		int index  = cursor.getColumnIndex(strFiledName);
		if (index < 0) {
			return Constants.IGNORE_VALUE_INT;
		} else {
			if (cursor.isNull(index)) {
				return Constants.IGNORE_VALUE_INT;
			} else {
				return cursor.getInt(index);
			}
		}
	}
	
	protected static Date getFieldDate(Cursor cursor, String strFiledName){
		int index  = cursor.getColumnIndex(strFiledName);
		if (index < 0) {
			return Constants.IGNORE_VALUE_DATE;
		} else {
			if (cursor.isNull(index)) {
				return Constants.IGNORE_VALUE_DATE;
			} else {
				// Dates are stored as text and parsed by TypeHelper.toDate.
				return TypeHelper.toDate(cursor.getString(index));
			}
		}
	}
	
	protected static float getFieldFloat(Cursor cursor, String strFiledName){
		int index  = cursor.getColumnIndex(strFiledName);
		if (index < 0) {
			return Constants.IGNORE_VALUE_FLOAT;
		} else {
			if (cursor.isNull(index)) {
				return Constants.IGNORE_VALUE_FLOAT;
			} else {
				return TypeHelper.toFloat(cursor.getString(index));
			}
		}
	}
	
	protected static void setValueForDoubleKey(Cursor cursor, DoubleKey key, String field_id, String field_localid){
		key.id = getFieldInteger(cursor, field_id);
		key.localId = getFieldString(cursor, field_localid);
	}
	
	/**
	 * Returns null rather than an empty list on error, so callers must check for null. The cursor
	 * is closed even when mapping throws.
	 */
	protected <T> ArrayList<T> getList(IQueryData<T> query){
		ArrayList<T> rets = new ArrayList<T>();
		Cursor cur = null;
		try {
			SQLiteDatabase db = getDatabase();
			cur = query.execute(db);
			boolean isMoveNext = cur.moveToNext();
			while (isMoveNext) {
				T item  = query.createItem(cur);
				if (item != null) {
					rets.add(item);
				}
				isMoveNext = cur.moveToNext();
			}
			return rets;
		} catch (Exception e) {
			mErrorMessage = e.getLocalizedMessage();
			return null;
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
		}
	}
	
	/**
	 * Only the first row is mapped; any further rows are ignored.
	 */
	protected <T> T getItem(IQueryData<T> query) {
		Cursor cur = null;
		T ret = null;
		try {
			SQLiteDatabase db = getDatabase(); 
			cur = query.execute(db);
			boolean isMoveNext = cur.moveToNext();
			if (isMoveNext) {
				ret = query.createItem(cur);
			}
		} catch (Exception e) {
			mErrorMessage = e.getLocalizedMessage();
			return null;
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return ret;
	}
	
	/**
	 * tableName and str_where are formatted straight into the SQL, and only where_param values are
	 * bound. Existence is decided by the row count being above zero.
	 */
	protected boolean checkRowExist(String tableName, String str_where, String[] where_param){
		Cursor cur = null;
		boolean ret = false;
		try {
			SQLiteDatabase db = getDatabase();
			String sql = String.format("SELECT 1 FROM %s WHERE %s", tableName, str_where);
			cur = db.rawQuery(sql, where_param); 
			ret = cur.getCount() > 0;
		} catch (Exception e) {
			mErrorMessage = e.getLocalizedMessage();
			return false;
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return ret;
	}
	
	protected boolean checkRowExist(String tableName, String field_id, String field_localId, DoubleKey key){
		// With id 5 and localId "L1", a row matches when its id column is 5 and positive, or when
		// its local-id column is "L1" and its id is negative. Server-side rows are therefore
		// matched by id, and locally created rows by local id.
		String str_where = String.format("(%1$s = ? AND %1$s > 0) OR (%2$s = ? AND %1$s < 0)", field_id, field_localId);
		return checkRowExist(tableName, str_where, new String[] {key.id + "", key.localId});
	}
	
	/**
	 * Returns 0 both when the query yields no row and on error.
	 */
	protected int countObjects(String fieldName, IQueryCount query){
		Cursor cur = null;
		int result = 0;
		try {
			SQLiteDatabase db = getDatabase();
			cur = query.execute(db);
			boolean isMoveNext = cur.moveToNext();
			if (isMoveNext) {
				result = getFieldInteger(cur, fieldName);
			}
		} catch (Exception e) {
			mErrorMessage = e.getLocalizedMessage();
			return 0;
		} finally {
			if (cur != null && !cur.isClosed())
				cur.close();
		}
		return result;
	}

	/**
	 * setTransactionSuccessful is reached only if execute does not throw, and endTransaction in
	 * finally then commits or rolls back. A false return without an exception still commits.
	 */
	protected synchronized boolean executeSql(boolean isTransaction, IExecuteQuery query){
		SQLiteDatabase db = null;
		boolean ret = true;
		try {
			db = getDatabase();
			if (db == null){
				mErrorMessage = BaseApplication.getInstance().getString(R.string._null_object);
				return  false;
			}
			if (isTransaction){
				db.beginTransaction();
			}
			ret = query.execute(db);
			
			if (isTransaction){
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			ret = false;
			mErrorMessage = e.getLocalizedMessage();
		} finally {
			if ((isTransaction) && (db != null) && (db.isOpen())){
				db.endTransaction();
			}
		}
		return ret;
	}
	
	protected synchronized <T> boolean addOrUpdateItems(Collection<T> lstObjects,boolean isTransaction, IQueryUpdate<T> query) {
		SQLiteDatabase db = null;
		boolean ret = true;
		try {
			// A null or empty collection counts as success.
			if (lstObjects == null || lstObjects.size() == 0)
				return true;
			db = getDatabase();
			if (db == null){
				mErrorMessage = BaseApplication.getInstance().getString(R.string._null_object);
				return  false;
			}
			if (isTransaction){
				db.beginTransaction();
			}
			
			addOrUpdateItemsNonSafe(db, lstObjects, query);

			if (isTransaction){
				db.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ret = false;
			mErrorMessage = ex.getLocalizedMessage();
		} finally {
			if (isTransaction && db != null && db.isOpen()){
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * A null item returns false, unlike addOrUpdateItems, where an empty collection returns true.
	 */
	protected synchronized <T> boolean addOrUpdateItem(T item, boolean isTransaction, IQueryUpdate<T> query) {
		SQLiteDatabase db = null;
		boolean ret = true;
		try {
			if (item == null)
				return false;
			db = getDatabase();
			if (db == null){
				mErrorMessage = BaseApplication.getInstance().getString(R.string._null_object);
				return  false;
			}
			if (isTransaction){
				db.beginTransaction();
			}
			
			addOrUpdateItemNonSafe(db, item, query);

			if (isTransaction){
				db.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ret = false;
			mErrorMessage = ex.getLocalizedMessage();
		} finally {
			if (isTransaction && db != null && db.isOpen()){
				db.endTransaction();
			}
		}
		return ret;
	}
	
	protected synchronized <T> void addOrUpdateItemNonSafe(SQLiteDatabase db, T item, IQueryUpdate<T> query) {
		SQLiteStatement stmt = query.createStatement(db);
		try {
			query.bindingStatement(stmt, item);
			stmt.execute();
		} finally {
			stmt.close();
		}
	} 
	
	/**
	 * One compiled statement is reused for all items. Android keeps earlier bindings, so the
	 * binder must set every index for each item or the previous item's values carry over.
	 */
	protected synchronized <T> void addOrUpdateItemsNonSafe(SQLiteDatabase db,Collection<T> lstObjects, IQueryUpdate<T> query) {
		if (lstObjects == null || lstObjects.size() <= 0)
			return;
		SQLiteStatement stmt = query.createStatement(db);
		try {
			for (T item:lstObjects) {
				query.bindingStatement(stmt, item);
				stmt.execute();
			}
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Runs without a transaction. tableName is concatenated into the SQL as given.
	 */
	protected synchronized boolean deleteAllItems(final String tableName){
		return executeSql(false, new IExecuteQuery() {
			@Override public boolean execute(SQLiteDatabase db) {
				db.execSQL("DELETE FROM " + tableName);
				return true;
			}
		});
	}

	/**
	 * Deletes only locally created equipment (negative EquipmentId) whose local id matches the
	 * given item's key.
	 */
	protected synchronized boolean deleteEquipmentEditById(final EquipmentEditItem equipmentEdit){
		return executeSql(false, new IExecuteQuery() {
			@Override public boolean execute(SQLiteDatabase db) {
				db.execSQL("DELETE FROM Equipments"
						+ " where ("
						+ "EquipmentLocalId =? AND "
						+ "EquipmentId < 0"
						+ ")", new String[] {equipmentEdit.getEquipment().getKey().localId + "" }); 
				return true;
			}
		});
	}
}
