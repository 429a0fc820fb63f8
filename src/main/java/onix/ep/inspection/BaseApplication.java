/*
 * Holds process-wide state for the inspection app: a static singleton, the current locale, network
 * status, the RFID reader manager, lazily filled lookup caches, and the inspection or equipment
 * edit being worked on. onCreate runs the startup in order: enable the network receiver, build the
 * RFID manager and cache, restore an external Setting.xml when no server or credentials are
 * stored, apply the saved language, re-extract bundled assets when their version changed, then
 * record connectivity. The server address, credentials and per-user folder path are loaded lazily
 * from GlobalSettings, and loading either of the first two blanks the path so it is rebuilt. A
 * static map lets callers share arbitrary objects by key.
 */
package onix.ep.inspection;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import onix.ep.inspection.classes.EquipmentEditItem;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.inspection.classes.SettingItem;
import onix.ep.inspection.datasources.ArticleDb;
import onix.ep.inspection.datasources.CompanyDb;
import onix.ep.inspection.datasources.ControlCategoryDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.LocationDb;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.inspection.rfid.RfidReaderManager;
import onix.ep.orderimportservice.entities.ArticleItem;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.ControlCategoryItem;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.utils.IOHelper;
import onix.ep.utils.StringHelper;

public abstract class BaseApplication extends Application {
	/**
	 * Set by both the constructor and onCreate, so getInstance returns this object as soon as it
	 * is constructed.
	 */
	private static BaseApplication msSingleton;
	
	/**
	 * Stays null until onCreate runs, and changeLanguage dereferences it, so changeLanguage must
	 * not be called before onCreate.
	 */
	protected Locale mLocale = null;
	/**
	 * A snapshot that only onCreate and updateNetworkState refresh.
	 */
	protected boolean mIsNetworkOnline;
	protected RfidReaderManager mRfidReaderManager;
	protected CacheData mCacheData;
	
	/**
	 * Read by getCurrentRfidHandler and updateNetworkState; it stays null until setCurrentActivity
	 * is called.
	 */
	protected BaseActivity mCurrentActivity;
	
	protected QuickInspection mQuickInspection; 
	protected FullInspection mFullInspection;
	protected EquipmentEditItem mEquipmentEdit;
	
	private UserCredentials mUserCredentials;
	private ServiceAddress mServiceAddress;
	
	/**
	 * A null or empty value means the path must be recomputed; getServiceAddress,
	 * getUserCredentials and clearCredentialsData blank it for that reason.
	 */
	private String mCurrentCredentialsPath;
	
	
	/**
	 * Each getter reloads its list whenever it is null or empty, so an empty database result is
	 * queried again on every call. The reset methods clear the lists in place rather than nulling
	 * them, so the next getter sees size 0 and reloads, and any caller still holding the old
	 * reference sees it emptied.
	 */
	public class CacheData
	{
		private ArrayList<ServiceAddress> mServiceAddressList;
		private ArrayList<ControlCategoryItem> mControlCategoryList = null;
		private ArrayList<ControlCategoryItem> mEditableControlCategoryList = null;
		private ArrayList<CompanyItem> mCompanyList = null;
		private ArrayList<LocationItem> mLocationList = null;
		private ArrayList<ArticleItem> mArticleList = null;
		
		/**
		 * Built in code with five entries. The name is the key used by getServiceAddressByName and
		 * the URI the key used by getServiceAddressByUri; after resetData clears the list, the
		 * next call rebuilds it.
		 */
		public ArrayList<ServiceAddress> getServiceAddressList() {
			if (mServiceAddressList == null || mServiceAddressList.size() == 0) {
				mServiceAddressList = new ArrayList<ServiceAddress>();
				mServiceAddressList.add(new ServiceAddress("UP Production",
						"https://www.service-host.example/OrderImportWcf/OrderImport.svc", 
						"https://www.service-host.example/app/frmPDF.aspx"));
				mServiceAddressList.add(new ServiceAddress("UP Demo",
						"https://gateway.vendor-host.example/OrderImportWcf/OrderImport.svc",
						"https://gateway.vendor-host.example/uptest/frmPDF.aspx"));
				mServiceAddressList.add(new ServiceAddress("UP Test",
						"https://www.service-host.example/OrderImportWcfTest/OrderImport.svc", 
						"https://www.service-host.example/test/frmPDF.aspx"));
				mServiceAddressList.add(new ServiceAddress("Beta",
						"https://www.service-host.example/OrderImportWcfBeta/OrderImport.svc", 
						"https://www.service-host.example/beta/frmPDF.aspx"));
				mServiceAddressList.add(new ServiceAddress("Vietnam",
						"http://web.internal-host.example/OrderImportWcf/OrderImport.svc", 
						"http://web.internal-host.example/App5.5/frmPDF.aspx"));
			}
			return mServiceAddressList;
		}
		
		public ArrayList<ControlCategoryItem> getControlCategoryList() {
			if (mControlCategoryList == null || mControlCategoryList.size() ==0) {
				ControlCategoryDb db = new ControlCategoryDb();
				mControlCategoryList = db.getAllControlCategories();
				// Each read is followed by closing the shared DbManager connection, so the getters
				// leave no database open.
				DbManager.getInstance().closeCurrentDatabase();
			}
			
			return mControlCategoryList;
		}
		
		/**
		 * The argument only shapes the query when the list is empty; once the list is filled,
		 * calls with another value return the same list until resetForDownloadMetaFiles clears it.
		 */
		public ArrayList<ControlCategoryItem> getEditableControlCategoryList(int includeControlCategory) {
			if (mEditableControlCategoryList == null || mEditableControlCategoryList.size() ==0) {
				ControlCategoryDb db = new ControlCategoryDb();
				mEditableControlCategoryList = db.getAllEditAbleControlCategories(includeControlCategory);
				DbManager.getInstance().closeCurrentDatabase(); 
			}
			
			return mEditableControlCategoryList;
		}
		
		public ArrayList<CompanyItem> getCompanyList() {
			if (mCompanyList == null || mCompanyList.size() == 0) {
				CompanyDb db = new CompanyDb();
				mCompanyList = db.getAllCompanies();
				DbManager.getInstance().closeCurrentDatabase(); 
			}
			return mCompanyList;
		}
		
		public ArrayList<LocationItem> getLocationList() {
			if (mLocationList == null || mLocationList.size() == 0) {
				LocationDb db = new LocationDb();
				mLocationList = db.getLocations();
				DbManager.getInstance().closeCurrentDatabase();
			}
			return mLocationList;
		}
		
		/**
		 * Queries the database on every call and ignores the cached list, unlike getLocationItem,
		 * which searches the cache.
		 */
		public LocationItem getLocation(int locationId) {
			LocationDb db = new LocationDb();
			LocationItem location =  db.getLocationById(locationId);
			DbManager.getInstance().closeCurrentDatabase();
			return location;
		}
		
		public ArrayList<ArticleItem> getArticleList() {
			if (mArticleList == null || mArticleList.size() == 0) {
				ArticleDb db = new ArticleDb();
				mArticleList = db.getAllArticles();
				DbManager.getInstance().closeCurrentDatabase();
			}
			return mArticleList;
		}
		
		/**
		 * Clears the list in place and ignores null.
		 */
		private void releaseObject(ArrayList<?> list) {
			if (list != null) {
				list.clear(); 
			}
		}
		
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			resetData();
		}
		
		/**
		 * Clears every list, service addresses included, whereas resetForDownloadMetaFiles clears
		 * only control categories and articles and keeps companies, locations and addresses.
		 */
		public void resetData() {
			releaseObject(mServiceAddressList);
			releaseObject(mCompanyList);
			releaseObject(mLocationList);

			resetForDownloadMetaFiles();
		}
		
		public void resetForDownloadMetaFiles() {
			releaseObject(mControlCategoryList);
			releaseObject(mArticleList);
			releaseObject(mEditableControlCategoryList);
		}
		
		/**
		 * Drops the outer object's credentials and re-parses them from GlobalSettings at once,
		 * which also blanks the cached credentials path.
		 */
		public void resetCredentialsData() {
			mUserCredentials = null;
			getUserCredentials();
		}
		
		/**
		 * Fills the list if needed, then does a linear scan and returns the first company with a
		 * matching id, or null.
		 */
		public CompanyItem getCompanyItem(int id) {
			getCompanyList();
			if (mCompanyList != null && mCompanyList.size() > 0) {
				for (CompanyItem item : mCompanyList) {
					if (item.getCompanyId() == id) {
						return item;
					}
				}
			}
			return null;
		}
		
		/**
		 * Same pattern as getCompanyItem: load the list if needed, scan linearly, return the first
		 * match or null.
		 */
		public LocationItem getLocationItem(int id) {
			getLocationList();
			if (mLocationList != null && mLocationList.size() > 0) {
				for (LocationItem item : mLocationList) {
					if (item.getLocationId() == id) {
						return item;
					}
				}
			}
			return null;
		}
	}
	
	public BaseApplication() {
		msSingleton = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		msSingleton = this;
    	// Enabled first; onTerminate and exit disable it again.
    	setComponentNetworkState(true);
		
		mRfidReaderManager = new RfidReaderManager();
		mCacheData = new CacheData();
		
		// Must come after mCacheData is created, because getServiceAddress resolves the stored
		// server name through the cache and would get null without it.
		loadLastestSettingFile();
		
		String currentLang = GlobalSettings.getInstance().getCurrentLang();
		if (StringHelper.isNullOrEmpty(currentLang)) {
			// With no saved language, "no" is used and persisted so later starts read it back.
			currentLang = "no";
			GlobalSettings.getInstance().setCurrentLang(currentLang, true);
		}
		mLocale = new Locale(currentLang);
		Locale.setDefault(mLocale);
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		config.locale = mLocale;
		// The locale is set both as the JVM default and in the resource configuration, so
		// formatting and resource lookup agree.
		res.updateConfiguration(config, null);

		// extract assets package
		long assetFolderBuiltVersion = GlobalSettings.ASSET_FOLDER_VERSION;
		// Example: stored version 3 and built version 4 differ, so the temp folder is emptied and
		// refilled; 4 is saved only if every file copied, so a partial copy is retried on the next
		// start.
		if (assetFolderBuiltVersion != GlobalSettings.getInstance().getAssetFolderVersion()) {
			String tempDir = getTempDirAssets("assets");
			IOHelper.emptyFolder(tempDir);
			boolean ret = copyAssetFolder(getAssets(), "onix_ep_inspection", getTempDirAssets("assets"));
			if (ret) {
				GlobalSettings.getInstance().setAssetFolderVersion(GlobalSettings.ASSET_FOLDER_VERSION, true);
			}
		}
		
		// Checked last, after settings and assets are in place.
		mIsNetworkOnline = haveNetworkConnection();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		Runtime.getRuntime().gc();
		
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		setComponentNetworkState(false);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		releaseObjects();
	}
	
	public Locale getCurrentLocale() {
		return mLocale;
	}
	
	public boolean isNetworkOnline() {
		return mIsNetworkOnline;
	}
	
	public BaseActivity getCurrentActivity() {
		return mCurrentActivity;
	}
	
	public void setCurrentActivity(BaseActivity activity) {
		mCurrentActivity = activity;
	}
	
	public RfidReaderManager getRfidReaderManager() {
		return mRfidReaderManager;
	}

	public RfidHandler getCurrentRfidHandler() {
		// Returns null when no activity is registered.
		return mCurrentActivity == null ? null : mCurrentActivity.getRfidHandler();
	}
	
	public String getCurrentCredentialsPath() {
		// Example: with server name "Main Site" and credentials for company 7 and user "a.user",
		// the path ends in "Main_Site_7_a_user"; it stays empty while either is missing, and then
		// the next call tries again.
		if (StringHelper.isNullOrEmpty(mCurrentCredentialsPath)) {
			mCurrentCredentialsPath = getCredentialsFolderPath(getServiceAddress(),
					getUserCredentials());
		}
		return mCurrentCredentialsPath;
	}
	
	public ServiceAddress getServiceAddress() {
		// If the saved name matches no entry, this stays null and the lookup repeats on each call.
		if (mServiceAddress == null) {
			mServiceAddress = getServiceAddressByName(GlobalSettings.getInstance().getServerName());
			mCurrentCredentialsPath = "";
		}
		
		return mServiceAddress;
	}
	
	public UserCredentials getUserCredentials() {
		if (mUserCredentials == null) {
			mUserCredentials = UserCredentials.parseObject(GlobalSettings.getInstance().getXmlUserCredentials(), 
					UserCredentials.class);
			mCurrentCredentialsPath = "";
		}
		
		return mUserCredentials;
	}
	
	/**
	 * Reads only the field and never loads credentials, so it returns false until
	 * getUserCredentials has loaded them.
	 */
	public boolean isAuthorized() {
		return mUserCredentials == null ? false :
			mUserCredentials.getIsAuthorized();
	}

	public CacheData getCacheData() {
		return mCacheData;
	}
	
	public QuickInspection getQuickInspection() {
		return mQuickInspection;
	}
	
	public void setQuickInspection(QuickInspection inspection) {
		this.mQuickInspection = inspection;
	}
	
	public FullInspection getFullInspection() {
		return mFullInspection;
	}
	
	public void setFullInspection(FullInspection inspection) {
		this.mFullInspection = inspection;
	}
	
	public EquipmentEditItem getEquipmentEdit() {
		return mEquipmentEdit;
	}
	
	public void setEquipmentEdit(EquipmentEditItem equipmentEdit) {
		mEquipmentEdit = equipmentEdit;
	}
	
	public static BaseApplication getInstance() {
		return msSingleton;
	}
	
	/**
	 * Forces the server address, credentials and path to be reloaded from GlobalSettings on their
	 * next access.
	 */
	public void clearCredentialsData() {
		mServiceAddress = null;
		mUserCredentials = null;
		mCurrentCredentialsPath = "";
	}
	
	public void releaseObjects() {
		// The database is closed before updateUserDatabase runs.
		DbManager.getInstance().closeCurrentDatabase();
		DbManager.getInstance().updateUserDatabase();
		// After this, getCacheData returns null and the address lookups return null.
		mCacheData = null;
		mRfidReaderManager = null;
		mQuickInspection = null;
		mFullInspection = null;
		mEquipmentEdit = null;
	}
	
	/**
	 * Reload all data of the application
	 */
	public abstract void reloadData();
	
	/**
	 * Returns null when the cache has been released or no name matches exactly.
	 */
	public ServiceAddress getServiceAddressByName(String name) {
		if (mCacheData != null) {
			for (ServiceAddress item : mCacheData.getServiceAddressList()) {
				if (item.getName().equals(name)) {
					return item;
				}
			}
		}
		return null;
	}
	
	public ServiceAddress getServiceAddressByUri(String uri) {
		if (mCacheData != null) {
			for (ServiceAddress item : mCacheData.getServiceAddressList()) {
				if (item.getUri().equals(uri)) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Does nothing for null or for the language already in use; the choice is persisted so
	 * onCreate applies it on the next start.
	 */
	public void changeLanguage(String newLang) {
		if (newLang != null) {
			String curLang = mLocale.getLanguage();
			if (!curLang.equals(newLang)) {
				mLocale = new Locale(newLang);
				Locale.setDefault(mLocale);
				Resources res = getResources();
				Configuration config = res.getConfiguration();
				config.locale = mLocale;
				GlobalSettings.getInstance().setCurrentLang(newLang, true);
				res.updateConfiguration(config, null);
			}
		}
	}
	
	/**
	 * Order matters: settings are saved and the receiver disabled before the objects are released
	 * and the process ends.
	 */
	public void exit() {
		GlobalSettings.getInstance().saveData();
		setComponentNetworkState(false);
		releaseObjects();
		System.exit(0);
	}

	
	/**
	 * Re-reads connectivity and forwards the result to the current activity, if one is set.
	 */
	public void updateNetworkState() {
		mIsNetworkOnline = haveNetworkConnection();
        if  (mCurrentActivity != null) {
        	mCurrentActivity.onChangeNetworkState(mIsNetworkOnline);
        }
	}
	
	/**
	 * DONT_KILL_APP keeps the running process alive when the receiver's enabled state changes.
	 */
	public void setComponentNetworkState(boolean enable) {
		ComponentName receiver = new ComponentName(getApplicationContext(),
				NetworkConnectReceiver.class);
		
		PackageManager packageManager = getApplicationContext().getPackageManager();
		if (enable) {
			packageManager.setComponentEnabledSetting(receiver, 
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
					PackageManager.DONT_KILL_APP);
		} else {
			packageManager.setComponentEnabledSetting(receiver, 
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
					PackageManager.DONT_KILL_APP);
		}
	}
	
	/**
	 * Returns null when the package lookup throws NameNotFoundException.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return pInfo;
	}
	
	/**
	 * Returns an empty string when either argument is null; otherwise it delegates to the
	 * three-argument form.
	 */
	public static String getCredentialsFolderPath(ServiceAddress serviceAddress,
			UserCredentials userCredentials) {
		if (userCredentials == null || serviceAddress == null) {
			return "";
		}
		return getCredentialsFolderPath(serviceAddress.getName(), userCredentials.getCompany(), 
				userCredentials.getUsername());
	}
	
	public static String getCredentialsFolderPath(String serverName, 
			UserCredentials userCredentials) {
		if (userCredentials == null) {
			return "";
		}
		return getCredentialsFolderPath(serverName, userCredentials.getCompany(), 
				userCredentials.getUsername());
	}
	
	public static String getCredentialsFolderPath(String serverName, 
			int company, String username) {
		// Example: "Main Site", 7, "a.user" gives "<external>/Android/data/inspection/Main
		// Site_7_a.user", which the replacement below turns into "Main_Site_7_a_user"; the
		// replacement covers the whole path, storage prefix included.
		String credentialsFolderPath = String.format("%s/Android/data/inspection/%s_%s_%s", 
				Environment.getExternalStorageDirectory().getPath(), 
				serverName, company, username);
		
		credentialsFolderPath = credentialsFolderPath.trim().replace(' ', '_')
				.replace('.', '_');
		return credentialsFolderPath;
	}
	
	
	/**
	 * Returns the same path as getTempDirAssets.
	 */
	public static String getTempDir(String subFolderName) {
		return getTempDirAssets(subFolderName);
	}
	
	public static String getTempDirAssets(String subFolderName) {
		// Needs getInstance to be non-null, so it cannot run before the application object is
		// constructed.
		String packageName = getInstance().getPackageName();
		return String.format("%s/Android/data/inspection/temp/%s/%s", 
				Environment.getExternalStorageDirectory().getPath(), 
				packageName, subFolderName);
	}

	
	protected void loadLastestSettingFile() {
		ServiceAddress addressPoint = getServiceAddress();
		UserCredentials credential = getUserCredentials();
		
		// Runs only when the server address or the credentials are missing; a Setting.xml that
		// parses clears the cached credentials and restores values into GlobalSettings, so the
		// next getters read the restored values.
		if (addressPoint == null || credential == null) {
			String lastestSettingFilePath = String.format("%s/Android/data/inspection/%s", 
					Environment.getExternalStorageDirectory().getPath(), 
					"Setting.xml");
			if (IOHelper.checkPathExist(lastestSettingFilePath)) {
				SettingItem settingItem  = XmlObjectBase.loadObject(lastestSettingFilePath, SettingItem.class);
				if (settingItem != null) {
					clearCredentialsData();
					settingItem.restoreToGlobalSettings();
				}
			}
		}
	}
	
	protected boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) 
        		getSystemService(Context.CONNECTIVITY_SERVICE);
		/* this code for multiple connection is running (Wifi or 3G) */
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and is connected; Wi-Fi and mobile data count
        // alike.
        if (netInfo != null && netInfo.isConnected())
        	return true;
       else
    	   return false;
	}
	
	/**
	 * Names that contain a dot are copied as files and the rest are recursed into as folders.
	 * Results are combined with &=, so a single failure makes the result false while the remaining
	 * entries are still copied; any exception returns false.
	 */
	private static boolean copyAssetFolder(AssetManager assetManager, 
			String fromAssetPath, String toPath) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			new File(toPath).mkdirs();
			boolean res = true;
			
			for (String file : files) {
				if (file.contains(".")) {
					res &= copyAsset(assetManager, fromAssetPath + "/" + file,
							toPath + "/" + file);
				} else {
					res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file,
							toPath + "/" + file);
				}
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies in 2048-byte chunks. On success both streams are closed and nulled, so the
	 * closeQuietly calls in finally skip them; on an exception, finally closes whatever is still
	 * open and false is returned.
	 */
	private static boolean copyAsset(AssetManager assetManager, 
			String fromAssetPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(fromAssetPath);
			new File(toPath).createNewFile();
			out = new FileOutputStream(toPath);
			byte[] buffer = new byte[2048];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
	        out.flush();
	        out.close();
	        out = null;
	        return true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOHelper.closeQuietly(in);
			IOHelper.closeQuietly(out);
		}
		return false;
	}
	
	/**
	 * A static store shared across the whole process; putData replaces any value already stored
	 * under an equal key, and getData returns null for a key that is absent.
	 */
	private static HashMap<Object, Object> _data = new HashMap<Object, Object>();
	
	public static void putData(Object key, Object value) {
		_data.put(key, value);
	}
	
	public static void removeData(Object key) {
		_data.remove(key);
	}
	
	public static Object getData(Object key) {
		return _data.get(key);
	}

}
