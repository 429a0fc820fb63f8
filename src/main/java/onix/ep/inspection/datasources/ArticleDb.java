/*
 * Stores and reads article records in the Articles table through the generic helpers inherited
 * from BaseDb. Writes go through addOrUpdateItems with a callback that compiles one 35-placeholder
 * INSERT OR REPLACE statement and rebinds it for each article. Reads go through getList or getItem
 * with a SELECT naming the same columns, and each row is turned back into an ArticleItem by
 * createArticleItem. The insert's column list, the placeholder count, the bind indexes, both
 * SELECTs and the mapper must be changed together. Failures come back as false, null or 0, and the
 * reason is kept in mErrorMessage.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.ArticleItem;

public class ArticleDb extends BaseDb {
	/**
	 * A null or empty list returns true without opening the database. Otherwise every article is
	 * written inside one transaction, so an exception on any item rolls back the whole batch and
	 * the method returns false.
	 */
	public boolean addOrUpdateArticles(ArrayList<ArticleItem> lstObjects) {
		
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<ArticleItem>() {
			
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				// INSERT OR REPLACE makes a row that clashes on a unique or primary key replace
				// the stored row instead of failing. GenerateQuestionMarkParameter(35) supplies
				// "?,?,…" with one marker per listed column, so the count must track the column
				// list.
				String str = "Insert or Replace into Articles( "
						+ "ArticleId"
						+ " , ArticleNo"
						+ " , CompanyId"
						+ " , ArticleParent"
						+ " , ControlCategory"
						+ " , Wll"
						+ " , Maker"
						+ " , ProdYear"
						+ " , Distributor"
						+ " , Placement"
						+ " , TypeInfo"
						+ " , ProdAccTo"
						+ " , TestedAccTo"
						+ " , TestLoadFactor"
						+ " , SerialPrefix"
						+ " , SerialSuffix"
						+ " , Inactive"
						+ " , ArticleOwner"
						+ " , ContactOwner"
						+ " , Comment"
						+ " , JobComment"
						+ " , CertifiedBy"
						+ " , Swl"
						+ " , Type"
						+ " , OwnerEquipmentID"
						+ " , StoreLocation"
						+ " , GroupEquipment"
						+ " , CreateEquipment"
						+ " , CreateJob"
						+ " , FileJob"
						+ " , MailTo"
						+ " , IsArticleGlobalVisible"
						+ " , IsVisibleInDropDowns"
						+ " , IsPortable"
						+ " , ArticleStatusId"
						+ " )  values("
						+ GenerateQuestionMarkParameter(35) + ")";
				return db.compileStatement(str);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,ArticleItem item) {
				 // Indexes are 1-based and follow the column order of the insert. Android's
				 // bindString throws on a null value, so every string getter must return non-null
				 // or the whole batch fails.
				 statement.bindLong(1, item.getArticleId());
				 statement.bindString(2, item.getArticleNo());
				 statement.bindLong(3, item.getCompanyId());
				 statement.bindLong(4, item.getArticleParent());
				 statement.bindLong(5, item.getControlCategory());
				 statement.bindString(6, item.getWll());
				 statement.bindString(7, item.getMaker());
				 statement.bindString(8, item.getProdYear());
				 statement.bindString(9, item.getDistributor());
				 statement.bindString(10, item.getPlacement());
				 statement.bindString(11, item.getTypeInfo());
				 statement.bindString(12, item.getProdAccTo());
				 statement.bindString(13, item.getTestedAccTo());
				 // The load factor is bound as its string form, built by concatenation.
				 // createArticleItem reads the column back with getFieldInteger.
				 statement.bindString(14, item.getTestLoadFactor() + "");
				 statement.bindString(15, item.getSerialPrefix());
				 statement.bindString(16, item.getSerialSuffix());
				 // Booleans are stored as 1 or 0. This matches getFieldBoolean, which treats only
				 // 1 as true.
				 statement.bindLong(17, item.getInactive() ? 1 : 0);
				 statement.bindLong(18, item.getArticleOwner());
				 statement.bindLong(19, item.getContactOwner());
				 statement.bindString(20, item.getComment());
				 statement.bindString(21, item.getJobComment());
				 statement.bindString(22, item.getCertifiedBy());
				 statement.bindString(23, item.getSwl());
				 statement.bindString(24, item.getType());
				 statement.bindString(25, item.getOwnerEquipmentID());
				 statement.bindString(26, item.getStoreLocation());
				 statement.bindLong(27, item.getGroupEquipment() ? 1 : 0);
				 statement.bindLong(28, item.getCreateEquipment() ? 1 : 0);
				 statement.bindLong(29, item.getCreateJob() ? 1 : 0);
				 statement.bindLong(30, item.getFileJob() ? 1 : 0);
				 statement.bindString(31, item.getMailTo());
				 statement.bindLong(32, item.getIsArticleGlobalVisible() ? 1 : 0);
				 statement.bindLong(33, item.getIsVisibleInDropDowns() ? 1 : 0);
				 statement.bindLong(34, item.getIsPortable() ? 1 : 0);
				 statement.bindLong(35, item.getArticleStatusId());
			}
		});
	}

	/**
	 * The boolean from deleteAllItems is not passed on, so a failure is only visible through
	 * getErrorMessage.
	 */
	public void deleteAllArticles() {
		deleteAllItems("Articles");
	}

	/**
	 * COUNT(*) is aliased as Total because countObjects looks the column up by that name. Any
	 * query error also yields 0.
	 */
	public int CountArticles() {
		return countObjects("Total", new IQueryCount() {
			@Override public Cursor execute(SQLiteDatabase db) {
				String str = "SELECT COUNT(*) Total FROM Articles";
				return db.rawQuery(str, null);
			}
		});
		
	}

	/**
	 * Results are sorted by ArticleNo ignoring case, so "a10" and "A10" sort together. The result
	 * is null on error and an empty list when the table has no rows.
	 */
	public ArrayList<ArticleItem> getAllArticles() {
		return getList(new IQueryData<ArticleItem>() {
			@Override public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT "
					+ " ArticleId"
					+ " , ArticleNo"
					+ " , CompanyId"
					+ " , ArticleParent"
					+ " , ControlCategory"
					+ " , Wll"
					+ " , Maker"
					+ " , ProdYear"
					+ " , Distributor"
					+ " , Placement"
					+ " , TypeInfo"
					+ " , ProdAccTo"
					+ " , TestedAccTo"
					+ " , TestLoadFactor"
					+ " , SerialPrefix"
					+ " , SerialSuffix"
					+ " , Inactive"
					+ " , ArticleOwner"
					+ " , ContactOwner"
					+ " , Comment"
					+ " , JobComment"
					+ " , CertifiedBy"
					+ " , Swl"
					+ " , Type"
					+ " , OwnerEquipmentID"
					+ " , StoreLocation"
					+ " , GroupEquipment"
					+ " , CreateEquipment"
					+ " , CreateJob"
					+ " , FileJob"
					+ " , MailTo"
					+ " , IsArticleGlobalVisible"
					+ " , IsVisibleInDropDowns"
					+ " , IsPortable"
					+ " , ArticleStatusId"
					+ "  FROM Articles ORDER BY "
					+ "ArticleNo COLLATE NOCASE";
				return db.rawQuery(sql, null);
			}
			@Override
			public ArticleItem createItem(Cursor cur) {
				return createArticleItem(cur);
			}
		});
		 
	}

	
	/**
	 * Returns null both when no article has this id and when the query fails. getErrorMessage
	 * tells the two apart.
	 */
	public ArticleItem getArticleById(final int iArticleId) {
		return getItem(new IQueryData<ArticleItem>() {
			@Override public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT "
						+ " ArticleId"
						+ " , ArticleNo"
						+ " , CompanyId"
						+ " , ArticleParent"
						+ " , ControlCategory"
						+ " , Wll"
						+ " , Maker"
						+ " , ProdYear"
						+ " , Distributor"
						+ " , Placement"
						+ " , TypeInfo"
						+ " , ProdAccTo"
						+ " , TestedAccTo"
						+ " , TestLoadFactor"
						+ " , SerialPrefix"
						+ " , SerialSuffix"
						+ " , Inactive"
						+ " , ArticleOwner"
						+ " , ContactOwner"
						+ " , Comment"
						+ " , JobComment"
						+ " , CertifiedBy"
						+ " , Swl"
						+ " , Type"
						+ " , OwnerEquipmentID"
						+ " , StoreLocation"
						+ " , GroupEquipment"
						+ " , CreateEquipment"
						+ " , CreateJob"
						+ " , FileJob"
						+ " , MailTo"
						+ " , IsArticleGlobalVisible"
						+ " , IsVisibleInDropDowns"
						+ " , IsPortable"
						+ " , ArticleStatusId"
						+ "  FROM Articles"
						+ " WHERE ArticleId = ?";
				// The id is passed as a bound text argument rather than concatenated into the SQL.
				return db.rawQuery(sql, new String[] {iArticleId + ""});
			}
			@Override public ArticleItem createItem(Cursor cur) {
				return createArticleItem(cur);
			}
		});
	}

	/**
	 * Columns are looked up by name, so the order of the SELECT list does not matter. A missing or
	 * NULL column becomes the matching IGNORE_VALUE constant, or false for booleans.
	 */
	private static ArticleItem createArticleItem(Cursor cur) {
		ArticleItem article = new ArticleItem();
		article.setArticleId(getFieldInteger(cur, "ArticleId"));
		article.setArticleNo(getFieldString(cur, "ArticleNo"));
		article.setCompanyId(getFieldInteger(cur, "CompanyId"));
		article.setArticleParent(getFieldInteger(cur, "ArticleParent"));
		article.setControlCategory(getFieldInteger(cur, "ControlCategory"));
		article.setWll(getFieldString(cur, "Wll"));
		article.setMaker(getFieldString(cur, "Maker"));
		article.setProdYear(getFieldString(cur, "ProdYear"));
		article.setDistributor(getFieldString(cur, "Distributor"));
		article.setPlacement(getFieldString(cur, "Placement"));
		article.setTypeInfo(getFieldString(cur, "TypeInfo"));
		article.setProdAccTo(getFieldString(cur, "ProdAccTo"));
		article.setTestedAccTo(getFieldString(cur, "TestedAccTo"));
		article.setTestLoadFactor(getFieldInteger(cur, "TestLoadFactor"));
		article.setSerialPrefix(getFieldString(cur, "SerialPrefix"));
		article.setSerialSuffix(getFieldString(cur, "SerialSuffix"));
		article.setInactive(getFieldBoolean(cur, "Inactive"));
		article.setArticleOwner(getFieldInteger(cur, "ArticleOwner"));
		article.setContactOwner(getFieldInteger(cur, "ContactOwner"));
		article.setComment(getFieldString(cur, "Comment"));
		article.setJobComment(getFieldString(cur, "JobComment"));
		article.setCertifiedBy(getFieldString(cur, "CertifiedBy"));
		article.setSwl(getFieldString(cur, "Swl"));
		article.setType(getFieldString(cur, "Type"));
		article.setOwnerEquipmentID(getFieldString(cur, "OwnerEquipmentID"));
		article.setStoreLocation(getFieldString(cur, "StoreLocation"));
		article.setGroupEquipment(getFieldBoolean(cur, "GroupEquipment"));
		article.setCreateEquipment(getFieldBoolean(cur, "CreateEquipment"));
		article.setCreateJob(getFieldBoolean(cur, "CreateJob"));
		article.setFileJob(getFieldBoolean(cur, "FileJob"));
		article.setMailTo(getFieldString(cur, "MailTo"));
		article.setIsArticleGlobalVisible(getFieldBoolean(cur, "IsArticleGlobalVisible"));
		article.setIsVisibleInDropDowns(getFieldBoolean(cur, "IsVisibleInDropDowns"));
		article.setIsPortable(getFieldBoolean(cur, "IsPortable"));
		article.setArticleStatusId(getFieldInteger(cur, "ArticleStatusId"));
		return article;
	}
}
