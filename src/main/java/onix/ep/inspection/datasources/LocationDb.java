/*
 * Reads and writes rows of the Locations table, mapping each of its 21 columns to a LocationItem.
 * Writes go through addOrUpdateItems with a callback pair: createStatement compiles one INSERT OR
 * REPLACE, and bindingStatement fills its placeholders from one item. Reads pass a query callback
 * to getItem or getList. Every query selects the same column list, so the shared
 * createLocationItem can read each row by column name. The two list queries differ only in whether
 * one inactive location is let through.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.utils.Constants;

/**
 * Manager database of locations object.
 *
 */
public class LocationDb extends BaseDb {

	/**
     * Insert or update list locations
     * 
     * @param lstObjects List of location need to add to database
     * @return True if update list of locations successfully
     */
    public boolean addOrUpdateLocations(ArrayList<LocationItem> lstObjects) {
        // The list, the true flag and the callback are handed to addOrUpdateItems, and the boolean
        // it returns goes straight back to the caller.
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<LocationItem>() {
            public SQLiteStatement createStatement(SQLiteDatabase db) {
	             // INSERT OR REPLACE makes SQLite delete any row that clashes on a unique key and
	             // insert the new one, so writing an existing location again overwrites it instead
	             // of failing. The column list and the count given to
	             // GenerateQuestionMarkParameter must both stay at 21 and follow the same order as
	             // the bind indices below.
	             String sql = "Insert or Replace into Locations( "
	                          + " LocationId , Company, Description , CallSign , HomeTown , OfficialNumber , "
	                          + "Address1 , Address2 , PostalCode , Phone , Fax , Email , PropertyControlRoute , "
	                          + "MeetingDate , MeetingTime , MeetingConfirmed , ContactCompany , OrderNo , CustomerOrderNo , "
	                          + "Inactive , OldKey) values(" + GenerateQuestionMarkParameter(21) + ")";
               return db.compileStatement(sql);
            }

            public void bindingStatement(SQLiteStatement insert, LocationItem item) {
	                // Bind indices follow the column order of the INSERT above, from 1 for
	                // LocationId to 21 for OldKey, so adding a column means shifting both lists
	                // together.
	                insert.bindLong(1, item.getLocationId());
                    insert.bindLong(2, item.getCompany());
                    insert.bindString(3, item.getDescription());
                    insert.bindString(4, item.getCallSign());
                    insert.bindString(5, item.getHomeTown());
                    insert.bindString(6, item.getOfficialNumber());
                    insert.bindString(7, item.getAddress1());
                    insert.bindString(8, item.getAddress2());
	                insert.bindLong(9, item.getPostalCode());
                    insert.bindString(10, item.getPhone());
                    insert.bindString(11, item.getFax());
                    insert.bindString(12, item.getEmail());
                    insert.bindLong(13, item.getPropertyControlRoute());
                    // A null meeting date is replaced by Constants.IGNORE_VALUE_DATE before
                    // formatting, so this column gets a string in DATE_TIME_FORMAT rather than a
                    // null.
                    insert.bindString(14, Constants.DATE_TIME_FORMAT.format(item.getMeetingDate() == null ? Constants.IGNORE_VALUE_DATE : item.getMeetingDate()));
                    insert.bindString(15, item.getMeetingTime());
                    insert.bindLong(16, item.getMeetingConfirmed());
                    insert.bindLong(17, item.getContactCompany());
                    insert.bindString(18, item.getOrderNo());
                    insert.bindString(19, item.getCustomerOrderNo());
                    insert.bindLong(20, item.getInactive());
	                insert.bindLong(21, item.getOldKey());
	            }
        });
    }

	/**
     * Deletes all the records from the Locations table
     */
    public void deleteAllLocations() {
        deleteAllItems("Locations");
    }

	/**
     * Get the location with the provided id
     * 
     * @param iLocation The identification number of location
     * @return Location contain all information of a location
     */
    public LocationItem getLocationById(final int iLocation) {
        return getItem(new IQueryData<LocationItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
	             // This query differs from the list queries only in its LocationId filter, so
	             // createLocationItem can map its row the same way.
	             String sql = "SELECT "
	                          + " LocationId , Company, Description , CallSign , HomeTown , OfficialNumber , "
	                          + "Address1 , Address2 , PostalCode , Phone , Fax , Email , PropertyControlRoute , "
	                          + "MeetingDate , MeetingTime , MeetingConfirmed , ContactCompany , OrderNo , CustomerOrderNo , "
	                          + "Inactive , OldKey " + " FROM Locations WHERE LocationId = ?";
               // rawQuery takes its selection arguments as strings, so the id is appended to an
               // empty string.
               return db.rawQuery(sql, new String[]{iLocation + ""});
            }

            @Override
            public LocationItem createItem(Cursor cur) {
	             return createLocationItem(cur);
            }
        });
    }

    /**
     * Get list of location from database
     *
     * @param iLocationId Identification number of location
     *
     * @return Collection of location had loaded from database
     */
    public ArrayList<LocationItem> getLocations(final int iLocationId) {
        return getList(new IQueryData<LocationItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {

                // Returns every active location plus the one with the given id, even when that one
                // is inactive, and IFNULL counts a NULL Inactive as 0, that is, active. For
                // example, if iLocationId is 7 and location 7 is marked inactive, the result holds
                // all active locations and location 7. The id is written into the SQL text rather
                // than bound, so no selection arguments are passed.
                String sql = "SELECT "
                        + " LocationId , Company, Description , CallSign , HomeTown , OfficialNumber , "
                        + "Address1 , Address2 , PostalCode , Phone , Fax , Email , PropertyControlRoute , "
                        + "MeetingDate , MeetingTime , MeetingConfirmed , ContactCompany , OrderNo , CustomerOrderNo , "
                        + "Inactive , OldKey " + " FROM Locations WHERE IFNULL(Inactive,0) = 0 OR LocationId="+iLocationId+" ORDER BY Description COLLATE NOCASE";
                return db.rawQuery(sql, null);
            }

            @Override
            public LocationItem createItem(Cursor cur) {
                return createLocationItem(cur);
            }
        });
    }

	/**
     * Get list of location from database
     * 
     * @return Collection of location had loaded from database
     */
    public ArrayList<LocationItem> getLocations() {
        return getList(new IQueryData<LocationItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
	             // Same columns and case-insensitive Description ordering as the query above, but
	             // without the id exception, so only rows whose Inactive is 0 or NULL come back.
	             String sql = "SELECT "
	                          + " LocationId , Company, Description , CallSign , HomeTown , OfficialNumber , "
	                          + "Address1 , Address2 , PostalCode , Phone , Fax , Email , PropertyControlRoute , "
	                          + "MeetingDate , MeetingTime , MeetingConfirmed , ContactCompany , OrderNo , CustomerOrderNo , "
	                          + "Inactive , OldKey " + " FROM Locations WHERE IFNULL(Inactive,0) = 0 ORDER BY Description COLLATE NOCASE";
               return db.rawQuery(sql, null);
            }

            @Override
            public LocationItem createItem(Cursor cur) {
	             return createLocationItem(cur);
            }
        });
    }

    /**
     * Create new location with information from cursor
     */
    private static LocationItem createLocationItem(Cursor cur) {
         // Builds one LocationItem from the cursor's current row. Each getter looks its column up
         // by name, so renaming or aliasing a column in any of the three SELECTs above breaks the
         // matching setter.
         LocationItem result = new LocationItem();
         
	         result.setLocationId(getFieldInteger(cur, "LocationId"));
	         result.setCompany(getFieldInteger(cur, "Company"));
	         result.setDescription(getFieldString(cur, "Description"));
	         result.setCallSign(getFieldString(cur, "CallSign"));
	         result.setHomeTown(getFieldString(cur, "HomeTown"));
	         result.setOfficialNumber(getFieldString(cur, "OfficialNumber"));
	         result.setAddress1(getFieldString(cur, "Address1"));
	         result.setAddress2(getFieldString(cur, "Address2"));
	         result.setPostalCode(getFieldInteger(cur, "PostalCode"));
	         result.setPhone(getFieldString(cur, "Phone"));
	         result.setFax(getFieldString(cur, "Fax"));
	         result.setEmail(getFieldString(cur, "Email"));
	         result.setPropertyControlRoute(getFieldInteger(cur, "PropertyControlRoute"));
	         // Rows written by addOrUpdateLocations hold either the formatted meeting date or the
	         // formatted IGNORE_VALUE_DATE.
	         result.setMeetingDate(getFieldDate(cur, "MeetingDate"));
	         result.setMeetingTime(getFieldString(cur, "MeetingTime"));
	         result.setMeetingConfirmed(getFieldInteger(cur, "MeetingConfirmed"));
	         result.setContactCompany(getFieldInteger(cur, "ContactCompany"));
	         result.setOrderNo(getFieldString(cur, "OrderNo"));
	         result.setCustomerOrderNo(getFieldString(cur, "CustomerOrderNo"));
	         result.setInactive(getFieldInteger(cur, "Inactive"));
	         result.setOldKey(getFieldInteger(cur, "OldKey"));
         
         return result;
    }

}
