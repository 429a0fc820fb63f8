/*
 * Keeps four related SQLite tables up to date with imported data: ControlCategories,
 * ControlCategoryCompanies, ContactControlCategories and CompanyCompanyControlCategories. Each
 * table has an INSERT OR REPLACE writer, built from a compile-and-bind callback pair passed to
 * addOrUpdateItems, plus a delete-all method and a reader that passes a query callback and a row
 * mapper to getList. Beyond plain reads, the class works out which categories are editable and
 * whether a category appears in the contact or company link tables, using those two link tables as
 * filters on ControlCategories. For each table, the column lists, bind positions and mapper fields
 * must stay aligned.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.CompanyCompanyControlCategoryItem;
import onix.ep.orderimportservice.entities.ContactControlCategoryItem;
import onix.ep.orderimportservice.entities.ControlCategoryCompanyItem;
import onix.ep.orderimportservice.entities.ControlCategoryItem;

public class ControlCategoryDb extends BaseDb {
	
	/**
	 * Comment is bound at position 4 and Sort at position 5, following this insert list rather
	 * than the select lists in the readers, which put Sort before Comment.
	 */
	public boolean addOrUpdateControlCategories(ArrayList<ControlCategoryItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<ControlCategoryItem>(){

			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sSQL = "Insert or Replace into ControlCategories( ControlCategoryId , ControlCategoryParent , Description , Comment,  Sort )  values(" + GenerateQuestionMarkParameter(5) + ")";
				return db.compileStatement(sSQL);
			}
			public void bindingStatement(SQLiteStatement oSQL, ControlCategoryItem oObject) {
				oSQL.bindLong(1, oObject.getControlCategoryId());
				oSQL.bindLong(2, oObject.getControlCategoryParent());
				oSQL.bindString(3, oObject.getDescription());
				oSQL.bindString(4, oObject.getComment());
				oSQL.bindLong(5, oObject.getSort());
			}
		});
	}
	/**
	 * DefaultTestedAccordingTo is the only text column, so it must be non-null for bindString; the
	 * other three values are bound as longs.
	 */
	public boolean addOrUpdateControlCategoryCompanies(ArrayList<ControlCategoryCompanyItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<ControlCategoryCompanyItem>(){

			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sSQL = "Insert or Replace into ControlCategoryCompanies( ControlCategoryCompanyId , ControlCategory , DefaultTestedAccordingTo , Company )  values(" + GenerateQuestionMarkParameter(4) + ")";
				return db.compileStatement(sSQL);
			}
			public void bindingStatement(SQLiteStatement oSQL, ControlCategoryCompanyItem oObject) {
				oSQL.bindLong(1, oObject.getControlCategoryCompanyId());
				oSQL.bindLong(2, oObject.getControlCategory());
				oSQL.bindString(3, oObject.getDefaultTestedAccordingTo());
				oSQL.bindLong(4, oObject.getCompany());
			}
		});
	}	
	
	/**
	 * Holds only id pairs, so both values are bound as longs in the order the two columns are
	 * listed.
	 */
	public boolean addOrUpdateContactControlCategories(ArrayList<ContactControlCategoryItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<ContactControlCategoryItem>(){

			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sSQL = "Insert or Replace into ContactControlCategories( ContactControlCategoryId , ControlCategoryId) values(" + GenerateQuestionMarkParameter(2) + ")";
				return db.compileStatement(sSQL);
			}
			public void bindingStatement(SQLiteStatement oSQL, ContactControlCategoryItem oObject) {
				oSQL.bindLong(1, oObject.getContactControlCategoryId());
				oSQL.bindLong(2, oObject.getControlCategoryId());
			}
		});
	}
	
	/**
	 * Three long bindings: the row id, CompanyCompanyId and ControlCategoryId, in that order.
	 */
	public boolean addOrUpdateCompanyCompanyControlCategories(ArrayList<CompanyCompanyControlCategoryItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<CompanyCompanyControlCategoryItem>(){

			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sSQL = "Insert or Replace into CompanyCompanyControlCategories( CompanyCompanyControlCategoryId , CompanyCompanyId , ControlCategoryId) values(" + GenerateQuestionMarkParameter(3) + ")";
				return db.compileStatement(sSQL);
			}
			public void bindingStatement(SQLiteStatement oSQL, CompanyCompanyControlCategoryItem oObject) {
				oSQL.bindLong(1, oObject.getCompanyCompanyControlCategoryId());
				oSQL.bindLong(2, oObject.getCompanyCompanyId());
				oSQL.bindLong(3, oObject.getControlCategoryId());
			}
		});
	}
	
	/**
	 * Each deleteAll method clears a single table; none of them touches the related tables.
	 */
	public void deleteAllControlCategories() {
    	deleteAllItems("ControlCategories");
	}
	
	public void deleteAllControlCategoryCompanies() {
    	deleteAllItems("ControlCategoryCompanies");
	}	
	
	public void deleteAllContactControlCategories() {
    	deleteAllItems("ContactControlCategories");
	}
	
	public void deleteAllCompanyCompanyControlCategories() {
    	deleteAllItems("CompanyCompanyControlCategories");
	}	
	
	/**
	 * Orders by Sort, then by Description ignoring case, so "alpha" and "Beta" with equal Sort
	 * come back in that order.
	 */
	public ArrayList<ControlCategoryItem> getAllControlCategories() {
		return getList(new IQueryData<ControlCategoryItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT  ControlCategoryId , ControlCategoryParent , Description , Sort , Comment  FROM ControlCategories ORDER BY Sort, Description COLLATE NOCASE";
				return db.rawQuery(sSQL, null);
			}

			public ControlCategoryItem createItem(Cursor cur) {
				return createControlCategoryItem(cur);
			}			
		});	
	}	
	/**
	 * Returns the category whose id equals includeControlCategory, plus the categories that pass
	 * the EXISTS check. The null and -2147483646 tests do not depend on the outer row, so a single
	 * link row with either value makes every category qualify. Otherwise only categories with
	 * their own link row qualify. Example: link rows only for ids 3 and 5, with
	 * includeControlCategory 9, return categories 3, 5 and 9.
	 */
	public ArrayList<ControlCategoryItem> getAllEditAbleControlCategories(final int includeControlCategory) {
		return getList(new IQueryData<ControlCategoryItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT  ControlCategoryId , ControlCategoryParent , Description , Sort , Comment  FROM ControlCategories WHERE  ControlCategoryId = "+includeControlCategory+
						" OR "+
						"EXISTS( "+
								"  select 1 from CompanyCompanyControlCategories " +
								"  c1 where c1.ControlCategoryId is null or" +
								" c1.ControlCategoryId = -2147483646" + 
								"   or c1.controlcategoryId = ControlCategories.ControlCategoryId " +
						") " +
						"ORDER BY Sort, Description COLLATE NOCASE";
				
				// No selection arguments are passed because includeControlCategory is already
				// written into the SQL text as decimal digits.
				return db.rawQuery(sSQL, null);
			}

			public ControlCategoryItem createItem(Cursor cur) {
				return createControlCategoryItem(cur);
			}			
		});	
	}	
	
	/**
	 * LIMIT 1 means the returned list holds at most one element. Both ids are bound as strings
	 * because rawQuery only accepts String arguments.
	 */
	public ArrayList<ControlCategoryCompanyItem> getControlCategoryCompany(final int iCompany, final int iControlCategory) {
		return getList(new IQueryData<ControlCategoryCompanyItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT ControlCategoryCompanyId , ControlCategory , DefaultTestedAccordingTo , Company FROM ControlCategoryCompanies";
				sSQL += " WHERE Company = ? AND ControlCategory = ? LIMIT 1";
				
				return db.rawQuery(sSQL, new String[] {((Integer)iCompany).toString(), ((Integer)iControlCategory).toString()});
			}

			public ControlCategoryCompanyItem createItem(Cursor cur) {
				return createControlCategoryCompanyItem(cur);
			}			
		});	
	}
	/**
	 * Reads the whole table, with no filter or ordering.
	 */
	public ArrayList<ContactControlCategoryItem> getAllContactControlCategories() {
		return getList(new IQueryData<ContactControlCategoryItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT ContactControlCategoryId , ControlCategoryId FROM ContactControlCategories";
				return db.rawQuery(sSQL, null);
			}

			public ContactControlCategoryItem createItem(Cursor cur) {
				return createContactControlCategoryItem(cur);
			}			
		});	
	}
	
	/**
	 * Reads the whole table, with no filter or ordering; a null ControlCategoryId is passed to the
	 * mapper as stored.
	 */
	public ArrayList<CompanyCompanyControlCategoryItem> getAllCompanyCompanyControlCategories() {
		return getList(new IQueryData<CompanyCompanyControlCategoryItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT CompanyCompanyControlCategoryId , CompanyCompanyId , ControlCategoryId FROM CompanyCompanyControlCategories";
				return db.rawQuery(sSQL, null);
			}

			public CompanyCompanyControlCategoryItem createItem(Cursor cur) {
				return createCompanyCompanyControlCategoryItem(cur);
			}			
		});	
	}
	
	/**
	 * Formatting an int with %s produces its decimal form; for example, 12 gives "
	 * ControlCategoryId = 12 ". The null third argument fits because the condition has no
	 * placeholders.
	 */
	public boolean inContactControlCategory(int controlCategoryId) {
		String whereCondition = String.format(" ControlCategoryId = %s ", controlCategoryId);
		return checkRowExist("ContactControlCategories", whereCondition, null);
	}
	
	/**
	 * The condition also matches any row whose ControlCategoryId is null. One such row therefore
	 * makes this check succeed for every id, which matches the null test in
	 * getAllEditAbleControlCategories.
	 */
	public boolean inCompanyCompanyControlCategory(int controlCategoryId) {
		String whereCondition = String.format(" ControlCategoryId is null or ControlCategoryId = %s ", controlCategoryId);
		return checkRowExist("CompanyCompanyControlCategories", whereCondition, null);
	}
	
	/**
	 * Looks columns up by name, so the readers' select order, with Sort before Comment, has no
	 * effect here.
	 */
	private static ControlCategoryItem createControlCategoryItem(Cursor cur) {
		ControlCategoryItem xReturn = new ControlCategoryItem();
		xReturn.setControlCategoryId(getFieldInteger(cur,"ControlCategoryId"));
		xReturn.setControlCategoryParent(getFieldInteger(cur,"ControlCategoryParent"));
		xReturn.setDescription(getFieldString(cur,"Description"));
		xReturn.setComment(getFieldString(cur,"Comment"));		
		xReturn.setSort(getFieldInteger(cur,"Sort"));
		return xReturn;				
	}
	
	/**
	 * Maps the four columns that getControlCategoryCompany selects; a change to either side needs
	 * the other changed too.
	 */
	private static ControlCategoryCompanyItem createControlCategoryCompanyItem(Cursor cur) {
		ControlCategoryCompanyItem xReturn = new ControlCategoryCompanyItem();
		xReturn.setControlCategoryCompanyId(getFieldInteger(cur,"ControlCategoryCompanyId"));
		xReturn.setControlCategory(getFieldInteger(cur,"ControlCategory"));
		xReturn.setDefaultTestedAccordingTo(getFieldString(cur,"DefaultTestedAccordingTo"));
		xReturn.setCompany(getFieldInteger(cur,"Company"));
		return xReturn;		
	}
	
	/**
	 * Maps the two columns selected by getAllContactControlCategories.
	 */
	private static ContactControlCategoryItem createContactControlCategoryItem(Cursor cur) {
		ContactControlCategoryItem xReturn = new ContactControlCategoryItem();
		xReturn.setContactControlCategoryId(getFieldInteger(cur,"ContactControlCategoryId"));
		xReturn.setControlCategoryId(getFieldInteger(cur,"ControlCategoryId"));
		return xReturn;		
	}
	
	/**
	 * Maps the three columns selected by getAllCompanyCompanyControlCategories.
	 */
	private static CompanyCompanyControlCategoryItem createCompanyCompanyControlCategoryItem(Cursor cur) {
		CompanyCompanyControlCategoryItem xReturn = new CompanyCompanyControlCategoryItem();
		xReturn.setCompanyCompanyControlCategoryId(getFieldInteger(cur,"CompanyCompanyControlCategoryId"));
		xReturn.setCompanyCompanyId(getFieldInteger(cur,"CompanyCompanyId"));
		xReturn.setControlCategoryId(getFieldInteger(cur,"ControlCategoryId"));
		return xReturn;		
	}

}
