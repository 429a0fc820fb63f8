/*
 * Stores and reads company records in the SQLite table Companies. Writes go through
 * addOrUpdateItems with a pair of callbacks: one compiles a 25-parameter INSERT OR REPLACE, and
 * the other binds one CompanyItem's fields to it in column order. Reads pass a query callback to
 * getItem or getList. Both queries select the same 25 columns, and the shared createCompanyItem
 * maps each row back onto a CompanyItem. The insert column list, the bind positions, the select
 * lists and the mapper all have to change together when a column is added or removed.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.CompanyItem;

public class CompanyDb extends BaseDb {
	
	/**
	 * INSERT OR REPLACE makes a row that clashes with an existing one on a unique or primary key
	 * replace it instead of failing, so the same list can be written again without deleting first.
	 * The boolean returned is whatever addOrUpdateItems reports.
	 */
	public boolean addOrUpdateCompanies(ArrayList<CompanyItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<CompanyItem>(){

			public SQLiteStatement createStatement(SQLiteDatabase db) {
				// GenerateQuestionMarkParameter(25) must match the 25 column names listed here; if
				// the counts differ, compileStatement fails.
				String sSQL = "Insert or Replace into Companies( CompanyId , CompanyOwner , IsExpertBusiness , OrgNumber , Description , ShortDescription , Address1 , Address2 , PostalCode , BillingAddress1 , BillingAddress2 , PostalCodeBilling , Phone , Fax , Email , Web , IsDistributor , WebAccess , CertificationAgency , EncryptedPassword , OrderModule , ProjectModule , OrderNo , CustomerOrderNo , NoteToVendor)  values(" + GenerateQuestionMarkParameter(25) + ")";
				return db.compileStatement(sSQL);
			}
			// Bind indexes are 1-based and follow the insert column list, so index 9 is PostalCode
			// and index 19 is CertificationAgency. Booleans are stored as 1 or 0. bindString
			// throws IllegalArgumentException on a null value, so every String getter used here
			// must return non-null.
			public void bindingStatement(SQLiteStatement oSQL, CompanyItem oObject) {
				oSQL.bindLong(1, oObject.getCompanyId());
				oSQL.bindLong(2, oObject.getCompanyOwner());
				oSQL.bindLong(3, oObject.getIsExpertBusiness() ? 1 : 0);
				oSQL.bindString(4, oObject.getOrgNumber());
				oSQL.bindString(5, oObject.getDescription());
				oSQL.bindString(6, oObject.getShortDescription());
				oSQL.bindString(7, oObject.getAddress1());
				oSQL.bindString(8, oObject.getAddress2());
				oSQL.bindLong(9, oObject.getPostalCode());
				oSQL.bindString(10, oObject.getBillingAddress1());
				oSQL.bindString(11, oObject.getBillingAddress2());
				oSQL.bindLong(12, oObject.getPostalCodeBilling());
				oSQL.bindString(13, oObject.getPhone());
				oSQL.bindString(14, oObject.getFax());
				oSQL.bindString(15, oObject.getEmail());
				oSQL.bindString(16, oObject.getWeb());
				oSQL.bindLong(17, oObject.getIsDistributor() ? 1 : 0);
				oSQL.bindLong(18, oObject.getWebAccess() ? 1 : 0);
				oSQL.bindLong(19, oObject.getCertificationAgency());
				oSQL.bindString(20, oObject.getEncryptedPassword());
				oSQL.bindLong(21, oObject.getOrderModule() ? 1 : 0);
				oSQL.bindLong(22, oObject.getProjectModule() ? 1 : 0);
				oSQL.bindString(23, oObject.getOrderNo());
				oSQL.bindString(24, oObject.getCustomerOrderNo());
				oSQL.bindString(25, oObject.getNoteToVendor());				
			}
		});
	}
	
	/**
	 * Empties the Companies table; addOrUpdateCompanies can fill it again.
	 */
	public void deleteAllCompanies() {
    	deleteAllItems("Companies");
	}	
	
	/**
	 * rawQuery only accepts String arguments, so the id is bound as text; for example, 42 is
	 * passed as "42".
	 */
	public CompanyItem getCompanyById(final int iCompany) {
		return getItem(new IQueryData<CompanyItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT  CompanyId , CompanyOwner , IsExpertBusiness , OrgNumber , Description , ShortDescription , Address1 , Address2 , PostalCode , BillingAddress1 , BillingAddress2 , PostalCodeBilling , Phone , Fax , Email , Web , IsDistributor , WebAccess , CertificationAgency , EncryptedPassword , OrderModule , ProjectModule , OrderNo , CustomerOrderNo , NoteToVendor  FROM Companies";
				sSQL += " WHERE CompanyId = ?";
				
				return db.rawQuery(sSQL, new String[] { ((Integer)iCompany).toString() });
			}

			public CompanyItem createItem(Cursor cur) {
				return createCompanyItem(cur);
			}			
		});	
	}	
	
	/**
	 * There is no WHERE or ORDER BY, so every row comes back in whatever order SQLite produces.
	 */
	public ArrayList<CompanyItem> getAllCompanies() {
		return getList(new IQueryData<CompanyItem>(){
			public Cursor execute(SQLiteDatabase db) {
				String sSQL = "SELECT  CompanyId , CompanyOwner , IsExpertBusiness , OrgNumber , Description , ShortDescription , Address1 , Address2 , PostalCode , BillingAddress1 , BillingAddress2 , PostalCodeBilling , Phone , Fax , Email , Web , IsDistributor , WebAccess , CertificationAgency , EncryptedPassword , OrderModule , ProjectModule , OrderNo , CustomerOrderNo , NoteToVendor  FROM Companies";
				return db.rawQuery(sSQL, null);
			}

			public CompanyItem createItem(Cursor cur) {
				return createCompanyItem(cur);
			}			
		});	
	}	

	/**
	 * Passes column names rather than positions, so it needs the query to select all 25 names but
	 * does not rely on their order. The boolean columns come back through getFieldBoolean from the
	 * 1 or 0 written by addOrUpdateCompanies.
	 */
	private static CompanyItem createCompanyItem(Cursor cur) {
		CompanyItem xReturn = new CompanyItem();
		
		xReturn.setCompanyId(getFieldInteger(cur,"CompanyId"));
		xReturn.setCompanyOwner(getFieldInteger(cur,"CompanyOwner"));
		xReturn.setIsExpertBusiness(getFieldBoolean(cur,"IsExpertBusiness"));
		xReturn.setOrgNumber(getFieldString(cur,"OrgNumber"));
		xReturn.setDescription(getFieldString(cur,"Description"));
		xReturn.setShortDescription(getFieldString(cur,"ShortDescription"));
		xReturn.setAddress1(getFieldString(cur,"Address1"));
		xReturn.setAddress2(getFieldString(cur,"Address2"));
		xReturn.setPostalCode(getFieldInteger(cur,"PostalCode"));
		xReturn.setBillingAddress1(getFieldString(cur,"BillingAddress1"));
		xReturn.setBillingAddress2(getFieldString(cur,"BillingAddress2"));
		xReturn.setPostalCodeBilling(getFieldInteger(cur,"PostalCodeBilling"));
		xReturn.setPhone(getFieldString(cur,"Phone"));
		xReturn.setFax(getFieldString(cur,"Fax"));
		xReturn.setEmail(getFieldString(cur,"Email"));
		xReturn.setWeb(getFieldString(cur,"Web"));
		xReturn.setIsDistributor(getFieldBoolean(cur,"IsDistributor"));
		xReturn.setWebAccess(getFieldBoolean(cur,"WebAccess"));
		xReturn.setCertificationAgency(getFieldInteger(cur,"CertificationAgency"));
		xReturn.setEncryptedPassword(getFieldString(cur,"EncryptedPassword"));
		xReturn.setOrderModule(getFieldBoolean(cur,"OrderModule"));
		xReturn.setProjectModule(getFieldBoolean(cur,"ProjectModule"));
		xReturn.setOrderNo(getFieldString(cur,"OrderNo"));
		xReturn.setCustomerOrderNo(getFieldString(cur,"CustomerOrderNo"));
		xReturn.setNoteToVendor(getFieldString(cur,"NoteToVendor"));

		return xReturn;				
	}
}
