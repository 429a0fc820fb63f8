/*
 * Keeps the app's settings in memory in one shared GlobalSettings instance, backed by a private
 * SharedPreferences file named by SETTINGS_NAME. The constructor calls loadData, which reads every
 * key with a default and then clamps negative counts to 0 and fills empty sorting fields, so the
 * first getInstance call already reads storage. Each setter changes its field and, only when
 * saveInSettings is true, writes that one key through a saveValue overload with its own commit.
 * saveData writes all fields in one commit. Calling loadData again replaces every in-memory value,
 * including ones set with saveInSettings false.
 */
package onix.ep.inspection;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import onix.ep.utils.StringHelper;

public class GlobalSettings {
	/**
	 * Keys inside the preferences file. loadData, saveData and the setter for a field must all use
	 * the same key, or a saved value is read back as its default.
	 */
	private static final String PROPERTY_ASSET_VERSION = "AssetVersion";
	private static final String PROPERTY_CURRENT_LANG = "CurrentLang";
	private static final String PROPERTY_SERVER_NAME = "ServerName";
	private static final String PROPERTY_XML_USER_CREDENTIALS = "XmlUserCredentials";
	private static final String PROPERTY_INSPECTION_NUMBER = "InspectionNumber";
	private static final String PROPERTY_CURRENT_COMPANY = "CurrentCompany";
	private static final String PROPERTY_CURRENT_LOCATION = "CurrentLocation";
	private static final String PROPERTY_LAST_DOWNLOAD_DATE = "LastDownloadDate";
	private static final String PROPERTY_CURRENT_ORDER_NUMBER = "CurrentOrderNumber";
	private static final String PROPERTY_CURRENT_CUSTOMER_ORDER_NUMBER = "CurrentCustomerOrderNumber";
	private static final String PROPERTY_DEFAULT_BUFFER_SIZE = "DefaultBufferSize";
	private static final String PROPERTY_WARN_IF_LOWER_THAN = "WarnIfLowerThan";
	private static final String PROPERTY_MANAGE_EQUIPMENT_SORTING_FIELD = "ManageEquipmentSortingField";
	private static final String PROPERTY_MANAGE_EQUIPMENT_SORTING_DESC = "ManageEquipmentSortingDesc";
	private static final String PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_FIELD = "QuickInspectionEquipmentSortingField";
	private static final String PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_DESC = "QuickInspectionEquipmentSortingDesc";
	private static final String PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_FIELD = "FullInspectionEquipmentSortingField";
	private static final String PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_DESC = "FullInspectionEquipmentSortingDesc";
	private static final String PROPERTY_REVIEW_INSPECTIONS_SORTING_FIELD = "ReviewInspectionsSortingField";
	private static final String PROPERTY_REVIEW_INSPECTIONS_SORTING_DESC = "ReviewInspectionsSortingDesc";
	private static final String PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_DESC = "ReviewInspectionsSortingEquipmentDesc";
	private static final String PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_FIELD = "ReviewInspectionsSortingEquipmentField";
	
	private static final String SETTINGS_NAME = "onix.ep.inspection";
	/**
	 * Public and not final, so it can be reassigned at run time. It is separate from
	 * mAssetVersion, which comes from the stored AssetVersion key and is only changed by loadData
	 * or setAssetFolderVersion.
	 */
	public static int ASSET_FOLDER_VERSION = 32;
	
	// Fields
	private int mAssetVersion;
	/**
	 * Each field mirrors one key. Between a setter with saveInSettings false and the next
	 * saveData, memory and storage differ.
	 */
	private String mCurrentLang;
	private String mServerName;
	private String mXmlUserCredentials;
	private int mInspectionNumber;
	private int mCurrentCompany;
	private int mCurrentLocation;
	private String mLastDownloadDate;
	private String mCurrentOrderNumber;
	private String mCurrentCustomerOrderNumber;
	private int mDefaultBufferSize;
	private int mWarnIfLowerThan;
	private String mManageEquipmentSortingField;
	private boolean mManageEquipmentSortingDesc;
	private String mQuickInspectionEquipmentSortingField;
	private boolean mQuickInspectionEquipmentSortingDesc;
	private String mFullInspectionEquipmentSortingField;
	private boolean mFullInspectionEquipmentSortingDesc;
	private String mReviewInspectionSortingField;
	private boolean mReviewInspectionSortingDesc;
	private boolean mReviewInspectionSortingEquipmentDesc;
	private String mReviewInspectionSortingEquipmentField;
	
	public int getAssetFolderVersion() { return mAssetVersion; }
	/**
	 * Same pattern as every setter below: the field changes at once, and with saveInSettings false
	 * the value lasts only until loadData runs again or the process ends, unless saveData is
	 * called first.
	 */
	public void setAssetFolderVersion(int value, boolean saveInSettings) { 
		mAssetVersion = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_ASSET_VERSION, mAssetVersion);
		}
	}
	
	/**
	 * An empty language is read again from storage. Only the language is replaced; other fields
	 * keep their in-memory values. If nothing is stored, the result is still "" after the read.
	 */
	public String getCurrentLang() { 
		if (mCurrentLang == null || TextUtils.isEmpty(mCurrentLang)) {
			mCurrentLang = getPreferences().getString(PROPERTY_CURRENT_LANG, "");
		}
		return mCurrentLang; 
	}
	/**
	 * With saveInSettings true, "" is written first, so the re-read in getCurrentLang also returns
	 * "". With null and true, putString removes the key, and the re-read falls back to "". With
	 * saveInSettings false and a language stored, clearing to "" or null is undone by the next
	 * getCurrentLang.
	 */
	public void setCurrentLang(String value, boolean saveInSettings) { 
		mCurrentLang = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_CURRENT_LANG, mCurrentLang);
		}
	}
	
	public String getServerName() { return mServerName; }
	public void setServerName(String value, boolean saveInSettings) { 
		mServerName = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_SERVER_NAME, mServerName);
		}
	}

	public String getXmlUserCredentials() { return mXmlUserCredentials; }
	public void setXmlUserCredentials(String value, boolean saveInSettings) { 
		mXmlUserCredentials = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_XML_USER_CREDENTIALS, mXmlUserCredentials);
		}
	}
	
	public int getInspectionNumber() { return mInspectionNumber; }
	public void setInspectionNumber(int value, boolean saveInSettings) { 
		mInspectionNumber = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_INSPECTION_NUMBER, mInspectionNumber);
		}
	}	
		
	public int getCurrentCompany() { return mCurrentCompany; }
	/**
	 * No range check, unlike the buffer and warning setters: any int is kept and written as given,
	 * including the Integer.MIN_VALUE + 2 that loadData uses when nothing is stored.
	 */
	public void setCurrentCompany(int value, boolean saveInSettings) { 
		mCurrentCompany = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_CURRENT_COMPANY, mCurrentCompany);
		}
	}	
	
	public int getCurrentLocation() { return mCurrentLocation; }
	public void setCurrentLocation(int value, boolean saveInSettings) { 
		mCurrentLocation = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_CURRENT_LOCATION, mCurrentLocation);
		}
	}
	
	public String getLastDownloadDate() { return mLastDownloadDate; }
	public void setLastDownloadDate(String value, boolean saveInSettings) { 
		mLastDownloadDate = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_LAST_DOWNLOAD_DATE, mLastDownloadDate);
		}
	}
	
	public String getCurrentOrderNumber() { return mCurrentOrderNumber; }
	public void setCurrentOrderNumber(String value, boolean saveInSettings) { 
		mCurrentOrderNumber = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_CURRENT_ORDER_NUMBER, mCurrentOrderNumber);
		}
	}	
	
	public String getCurrentCustomerOrderNumber() { return mCurrentCustomerOrderNumber; }
	public void setCurrentCustomerOrderNumber(String value, boolean saveInSettings) { 
		mCurrentCustomerOrderNumber = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_CURRENT_CUSTOMER_ORDER_NUMBER, mCurrentCustomerOrderNumber);
		}
	}
	
	public int getDefaultBufferSize() { return mDefaultBufferSize; }
	/**
	 * Negative input is floored at 0: setDefaultBufferSize(-5, true) keeps 0 and writes 0.
	 * loadData applies the same floor to stored values, so getDefaultBufferSize never returns a
	 * negative number.
	 */
	public void setDefaultBufferSize(int value, boolean saveInSettings) { 
		mDefaultBufferSize = value;
		if (mDefaultBufferSize < 0) {
			mDefaultBufferSize = 0;
		}
		if (saveInSettings) {
			saveValue(PROPERTY_DEFAULT_BUFFER_SIZE, mDefaultBufferSize);
		}
	}
	
	public int getWarnIfLowerThan() { return mWarnIfLowerThan; }
	/**
	 * Same floor at 0 as setDefaultBufferSize, and loadData repeats it, so getWarnIfLowerThan is
	 * never negative.
	 */
	public void setWarnIfLowerThan(int value, boolean saveInSettings) { 
		mWarnIfLowerThan = value;
		if (mWarnIfLowerThan < 0) {
			mWarnIfLowerThan = 0;
		}
		if (saveInSettings) {
			saveValue(PROPERTY_WARN_IF_LOWER_THAN, mWarnIfLowerThan);
		}
	}
	
	public String getManageEquipmentSortingField() {return mManageEquipmentSortingField; }
	/**
	 * Null or "" is held in memory as given. Only the next loadData turns a stored "" into
	 * "EquipmentIds". A saved null removes the key, and the getString default in loadData gives
	 * the same result.
	 */
	public void setManageEquipmentSortingField(String value, boolean saveInSettings) { 
		mManageEquipmentSortingField = value;
		if (saveInSettings) {
			saveValue(PROPERTY_MANAGE_EQUIPMENT_SORTING_FIELD, mManageEquipmentSortingField);
		}
	}

	public boolean getManageEquipmentSortingDesc() { return mManageEquipmentSortingDesc; }
	public void setManageEquipmentSortingDesc(boolean value, boolean saveInSettings) { 
		mManageEquipmentSortingDesc = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_MANAGE_EQUIPMENT_SORTING_DESC, mManageEquipmentSortingDesc);
		}
	}
	
	public String getQuickInspectionEquipmentSortingField() { return mQuickInspectionEquipmentSortingField; }
	public void setQuickInspectionEquipmentSortingField(String value, boolean saveInSettings) { 
		mQuickInspectionEquipmentSortingField = value;
		if (saveInSettings) {
			saveValue(PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_FIELD, mQuickInspectionEquipmentSortingField);
		}
	}
	
	public boolean getQuickInspectionEquipmentSortingDesc() { return mQuickInspectionEquipmentSortingDesc; }
	public void setQuickInspectionEquipmentSortingDesc(boolean value, boolean saveInSettings) { 
		mQuickInspectionEquipmentSortingDesc = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_DESC, mQuickInspectionEquipmentSortingDesc);
		}
	}
	
	public String getFullInspectionEquipmentSortingField() { return mFullInspectionEquipmentSortingField; }
	/**
	 * Unlike the manage, quick-inspection and review sorting fields, this one has no fallback in
	 * loadData, so null is a normal result of the getter when nothing was saved.
	 */
	public void setFullInspectionEquipmentSortingField(String value, boolean saveInSettings) { 
		mFullInspectionEquipmentSortingField = value;
		if (saveInSettings) {
			saveValue(PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_FIELD, mFullInspectionEquipmentSortingField);
		}
	}
	
	public boolean getFullInspectionEquipmentSortingDesc() { return mFullInspectionEquipmentSortingDesc; }
	public void setFullInspectionEquipmentSortingDesc(boolean value, boolean saveInSettings) { 
		mFullInspectionEquipmentSortingDesc = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_DESC, mFullInspectionEquipmentSortingDesc);
		}
	}
	
	public String getReviewInspectionSortingField() { return mReviewInspectionSortingField; }
	public void setReviewInspectionSortingField(String value, boolean saveInSettings) { 
		mReviewInspectionSortingField = value;
		if (saveInSettings) {
			saveValue(PROPERTY_REVIEW_INSPECTIONS_SORTING_FIELD, mReviewInspectionSortingField);
		}
	}
	
	public boolean getReviewInspectionSortingDesc() { return mReviewInspectionSortingDesc; }
	public void setReviewInspectionSortingDesc(boolean value, boolean saveInSettings) { 
		mReviewInspectionSortingDesc = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_REVIEW_INSPECTIONS_SORTING_DESC, mReviewInspectionSortingDesc);
		}
	}
	
	public boolean getReviewInspectionSortingEquipmentDesc() { return mReviewInspectionSortingEquipmentDesc; }
	public void setReviewInspectionSortingEquipmentDesc(boolean value, boolean saveInSettings) { 
		mReviewInspectionSortingEquipmentDesc = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_DESC, mReviewInspectionSortingEquipmentDesc);
		}
	}
	
	public String getReviewInspectionSortingEquipmentField() { return mReviewInspectionSortingEquipmentField; }
	/**
	 * Like the full-inspection field, this has a null default and no fallback in loadData, so
	 * callers of the getter can receive null.
	 */
	public void setReviewInspectionSortingEquipmentField(String value, boolean saveInSettings) { 
		mReviewInspectionSortingEquipmentField = value; 
		if (saveInSettings) {
			saveValue(PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_FIELD, mReviewInspectionSortingEquipmentField);
		}
	}
	
	// Singleton
	private static GlobalSettings msInstance = null;
	/**
	 * Creates the instance on first call. Its constructor runs loadData, so storage is read in
	 * full only here and in later explicit loadData calls; getCurrentLang is the one getter that
	 * can read on its own.
	 */
	public static GlobalSettings getInstance() {
		if (msInstance == null) {
			msInstance = new GlobalSettings();
		}
		return msInstance;
	}
	
	GlobalSettings() {
		loadData();
	}
	
	/**
	 * Overwrites every field from storage. Run after setters that used saveInSettings false, it
	 * discards those changes.
	 */
	public void loadData() {
		SharedPreferences settings = getPreferences();
		mAssetVersion = settings.getInt(PROPERTY_ASSET_VERSION, 0);
		mCurrentLang = settings.getString(PROPERTY_CURRENT_LANG, "");
		mServerName = settings.getString(PROPERTY_SERVER_NAME, "");
		mXmlUserCredentials = settings.getString(PROPERTY_XML_USER_CREDENTIALS, "");
		mInspectionNumber = settings.getInt(PROPERTY_INSPECTION_NUMBER, 0);
		// Company and location get no clamping below, so this default reaches getCurrentCompany
		// and getCurrentLocation unchanged when the key is missing.
		mCurrentCompany = settings.getInt(PROPERTY_CURRENT_COMPANY, Integer.MIN_VALUE + 2);
		mCurrentLocation = settings.getInt(PROPERTY_CURRENT_LOCATION, Integer.MIN_VALUE + 2);
		mLastDownloadDate = settings.getString(PROPERTY_LAST_DOWNLOAD_DATE, "");
		mCurrentOrderNumber = settings.getString(PROPERTY_CURRENT_ORDER_NUMBER, "");
		mCurrentCustomerOrderNumber = settings.getString(PROPERTY_CURRENT_CUSTOMER_ORDER_NUMBER, "");
		mDefaultBufferSize = settings.getInt(PROPERTY_DEFAULT_BUFFER_SIZE, 0);
		mWarnIfLowerThan = settings.getInt(PROPERTY_WARN_IF_LOWER_THAN, 0);
		mManageEquipmentSortingField = settings.getString(PROPERTY_MANAGE_EQUIPMENT_SORTING_FIELD, "EquipmentIds");
		mManageEquipmentSortingDesc = settings.getBoolean(PROPERTY_MANAGE_EQUIPMENT_SORTING_DESC, false);
		mQuickInspectionEquipmentSortingField = settings.getString(PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_FIELD, "EquipmentIds");
		mQuickInspectionEquipmentSortingDesc = settings.getBoolean(PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_DESC, false);
		// Null default with no later fallback; saveData then removes the key again, so this stays
		// null until a non-null value is set.
		mFullInspectionEquipmentSortingField = settings.getString(PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_FIELD, null);
		mFullInspectionEquipmentSortingDesc = settings.getBoolean(PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_DESC, false);
		mReviewInspectionSortingField = settings.getString(PROPERTY_REVIEW_INSPECTIONS_SORTING_FIELD, "InspectionDate");
		// The only boolean read here with a default of true, so the review sort flag starts true
		// when nothing is stored.
		mReviewInspectionSortingDesc = settings.getBoolean(PROPERTY_REVIEW_INSPECTIONS_SORTING_DESC, true);
		mReviewInspectionSortingEquipmentField = settings.getString(PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_FIELD, null);
		mReviewInspectionSortingEquipmentDesc = settings.getBoolean(PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_DESC, false);
		 
		// set defaults
		if (mWarnIfLowerThan < 0) {
			mWarnIfLowerThan = 0;
		}
		if (mDefaultBufferSize < 0) {
			mDefaultBufferSize = 0;
		}
		// The getString defaults above apply only when a key is missing. These checks also replace
		// a stored empty value: a saved "" manage sorting field comes back as "EquipmentIds".
		if (StringHelper.isNullOrEmpty(mManageEquipmentSortingField)) {
			mManageEquipmentSortingField = "EquipmentIds";
		}
		if (StringHelper.isNullOrEmpty(mQuickInspectionEquipmentSortingField)) {
			mQuickInspectionEquipmentSortingField = "EquipmentIds";
		}
		if (StringHelper.isNullOrEmpty(mReviewInspectionSortingField)) {
			mReviewInspectionSortingField = "InspectionDate";
		}
	}
	
	/**
	 * Writes every field through one editor and one commit, so all keys change together. Null
	 * strings remove their keys instead of storing a value.
	 */
	public void saveData() {
		SharedPreferences settings = getPreferences();
		
		Editor editor = settings.edit();
		editor.putInt(PROPERTY_ASSET_VERSION, mAssetVersion);
		editor.putString(PROPERTY_CURRENT_LANG, mCurrentLang);
		editor.putString(PROPERTY_SERVER_NAME, mServerName);
		editor.putString(PROPERTY_XML_USER_CREDENTIALS, mXmlUserCredentials);
		editor.putInt(PROPERTY_INSPECTION_NUMBER, mInspectionNumber);
		editor.putInt(PROPERTY_CURRENT_COMPANY, mCurrentCompany);
		editor.putInt(PROPERTY_CURRENT_LOCATION, mCurrentLocation);
		editor.putString(PROPERTY_LAST_DOWNLOAD_DATE, mLastDownloadDate);
		editor.putString(PROPERTY_CURRENT_ORDER_NUMBER, mCurrentOrderNumber);
		editor.putString(PROPERTY_CURRENT_CUSTOMER_ORDER_NUMBER, mCurrentCustomerOrderNumber);
		editor.putInt(PROPERTY_DEFAULT_BUFFER_SIZE, mDefaultBufferSize);
		editor.putInt(PROPERTY_WARN_IF_LOWER_THAN, mWarnIfLowerThan);
		editor.putString(PROPERTY_MANAGE_EQUIPMENT_SORTING_FIELD, mManageEquipmentSortingField);
		editor.putBoolean(PROPERTY_MANAGE_EQUIPMENT_SORTING_DESC, mManageEquipmentSortingDesc);
		editor.putString(PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_FIELD, mQuickInspectionEquipmentSortingField);
		editor.putBoolean(PROPERTY_QUICK_INSPECTION_EQUIPMENT_SORTING_DESC, mQuickInspectionEquipmentSortingDesc);
		editor.putString(PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_FIELD, mFullInspectionEquipmentSortingField);
		editor.putBoolean(PROPERTY_FULL_INSPECTION_EQUIPMENT_SORTING_DESC, mFullInspectionEquipmentSortingDesc);
		editor.putString(PROPERTY_REVIEW_INSPECTIONS_SORTING_FIELD, mReviewInspectionSortingField);
		editor.putBoolean(PROPERTY_REVIEW_INSPECTIONS_SORTING_DESC, mReviewInspectionSortingDesc);
		editor.putString(PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_FIELD, mReviewInspectionSortingEquipmentField);
		editor.putBoolean(PROPERTY_REVIEW_INSPECTIONS_SORTING_EQUIPMENT_DESC, mReviewInspectionSortingEquipmentDesc);
		// commit writes synchronously before returning. Its boolean result is not read here.
		editor.commit();
	}
	
	/**
	 * Looks the file up through BaseApplication on every call. The first use, from the
	 * constructor, therefore depends on that application instance being available.
	 */
	private SharedPreferences getPreferences() {
		return BaseApplication.getInstance().getSharedPreferences(SETTINGS_NAME, BaseApplication.getInstance().MODE_PRIVATE);
	}
	
	/**
	 * Each overload opens its own editor and commits one key synchronously. Changing several
	 * settings with saveInSettings true costs one write per setting, where saveData costs one in
	 * all.
	 */
	private void saveValue(String fieldName, int value) {
		SharedPreferences settings = getPreferences();
		Editor editor = settings.edit();
		editor.putInt(fieldName, value);
		editor.commit();
	}
	
	private void saveValue(String fieldName, String value) {
		SharedPreferences settings = getPreferences();
		Editor editor = settings.edit();
		editor.putString(fieldName, value);
		editor.commit();
	}
	
	private void saveValue(String fieldName, boolean value) {
		SharedPreferences settings = getPreferences();
		Editor editor = settings.edit();
		editor.putBoolean(fieldName, value);
		editor.commit();
	}
}
