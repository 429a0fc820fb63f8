package onix.ep.inspection.datasources;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.classes.SettingItem;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.utils.Constants;

/**
 * Manager database of setting object.
 *
 */
public class SettingDb extends BaseDb {

	/**
     * Insert or update list setting
     * 
     * @param settings The map of setting key and value
     * @return boolean Return True if update list of setting successfully
     */
    public boolean addOrUpdateSettings(Map<String, String> settings) {
        // Each map entry is written as one row keyed by SettingKey. Existing keys are overwritten,
        // and keys missing from the map keep their stored value. bindString rejects null, so no
        // value in the map may be null.
        return addOrUpdateItems(settings.entrySet(), true, new IQueryUpdate<Map.Entry<String, String>>() {
            public SQLiteStatement createStatement(SQLiteDatabase db) {
           	
	             String sql = "Insert or Replace into Settings( "
	                          + " SettingKey , SettingValue"
	                          + " )  values(" + GenerateQuestionMarkParameter(2) + ")";
               return db.compileStatement(sql);
            }

            public void bindingStatement(SQLiteStatement statement, Map.Entry<String, String> item) {
            	statement.bindString(1, item.getKey());
                statement.bindString(2, item.getValue());
            }
        });
    }
    
    /**
	 * Update user credentials to database
	 * 
	 * @param credentials
	 *            UserCredential object contains infomation need insert to
	 *            database
	 * @return boolean Return true if update user credentials successfully
	 */
	public boolean saveUserCredentials(UserCredentials credentials) {
		HashMap<String, String> map = new HashMap<String, String>();
		GlobalSettings globalSettings = GlobalSettings.getInstance();
		// DefaultServer gets the URI of the address named by the current server name. If no
		// address has that name, it gets the literal "-1.7972E+308", the same text ReportsDb
		// treats as missing.
		ServiceAddress address = BaseApplication.getInstance().getServiceAddressByName(globalSettings.getServerName());
		map.put("DefaultServer", address != null ? address.getUri()
				: Constants.IGNORE_VALUE_STRING);
		map.put("UserName", credentials.getUsername());
		map.put("Password", credentials.getPassword());
		map.put("IsAuthorized", credentials.getIsAuthorized() ? "1" : "0");
		// Numbers and flags are stored as text, for example company 12 as "12" and true as "1".
		map.put("Company", credentials.getCompany() + "");
		return addOrUpdateSettings(map);
	}

	/**
	 * Update global setting object to database
	 * 
	 * @param settings
	 *            Global setting of user need insert to database
	 * @return boolean Return true if add or update global setting successfully
	 */
	public boolean saveSettings(SettingItem settings) {
		// This writes the same DefaultServer, UserName, Password, IsAuthorized and Company keys as
		// saveUserCredentials. Whichever of the two runs last decides the stored values.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("InspectionRandomDescriptionLastUsedId", settings.getInspectionRandomDescriptionLastUsedId() + "");
		map.put("WarnIfLowerThan", settings.getWarnIfLowerThan() + "");
		map.put("OrderNo", settings.getOrderNo());
		map.put("CustomerOrderNo", settings.getCustomerOrderNo());
		map.put("DefaultServer", settings.getDefaultServer());
		map.put("DefaultBufferSize", settings.getDefaultBufferSize() + "");
		map.put("CustomerCompany", settings.getCustomerCompany() + "");
		map.put("CustomerLocation", settings.getCustomerLocation() + "");
		map.put("UserName", settings.getUserName());
		map.put("Password", settings.getPassword());
		map.put("IsAuthorized", settings.getIsAuthorized() ? "1" : "0");
		map.put("Company", settings.getCompany() + "");
        return addOrUpdateSettings(map);
	}
	
	/**
     * Deletes all the records from the Settings table
     */
    public void deleteAllSettings() {
        deleteAllItems("Settings");
    }

}
