/*
 * Keeps one SQLite database for the inspection app in two places: a user copy under the current
 * credentials path and a worker copy at a fixed external-storage path under
 * Android/data/inspection/temp. setupWorkingDatabase opens the user copy and creates it, migrates
 * it to DATABASE_VERSION or adds missing tables, then copies it over the worker copy.
 * openCurrentDatabase hands out the worker copy, and updateUserDatabase copies the worker file
 * back over the user file. One write lock guards the shared mDatabase field: openCurrentDatabase
 * takes it and leaves it held, and closeCurrentDatabase closes the handle and drops every hold the
 * calling thread has. The create methods hold each table's schema and are reused by creation,
 * validation and the version 4 to 5 migration.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import onix.ep.inspection.BaseApplication;
import onix.ep.utils.IOHelper;

public class DbManager {

	/**
	 * Created by the first getInstance call and then reused, since nothing in this class resets
	 * it.
	 */
	private static DbManager msInstance;

	public static DbManager getInstance() {
		if (msInstance == null) {
			msInstance = new DbManager();
		}
		return msInstance;
	}

	/**
	 * Only the write lock of this pair is ever used, so it works as a reentrant mutual-exclusion
	 * lock around mDatabase. A thread may hold it several times over; closeCurrentDatabase reads
	 * the hold count and releases all of them at once.
	 */
	private final ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

	public static final String DATABASE_NAME = "onix_inspection";
	/**
	 * Stored in the SQLite file header through setVersion. setupWorkingDatabase compares the
	 * file's version with this value: 0 means create, 1 to 4 means upgrade, 5 or more means
	 * validate only. Raising it needs a matching step in upgradeDb for the old value.
	 */
	public static final int DATABASE_VERSION = 5;
	/**
	 * Each table name is used both in its CREATE statement and in the existence check in
	 * ValidateTables, so changing a name here changes which table an existing file is expected to
	 * hold.
	 */
	public static final String TABLE_ARTICLES = "Articles";
	public static final String TABLE_COMPANIES = "Companies";
	public static final String TABLE_CONTROLCATEGORIES = "ControlCategories";
	public static final String TABLE_CONTROLCATEGORYCOMPANIES = "ControlCategoryCompanies";
	public static final String TABLE_DATASETS = "DataSets";
	public static final String TABLE_DATASHEETITEMS = "DataSheetItems";
	public static final String TABLE_DATAVALUES = "DataValues";
	public static final String TABLE_DEPARTMENTS = "Departments";
	public static final String TABLE_DOCUMENTARTICLES = "DocumentArticles";
	public static final String TABLE_DOCUMENTEQUIPMENTS = "DocumentEquipments";
	public static final String TABLE_DOCUMENTJOBS = "DocumentJobs";
	public static final String TABLE_DOCUMENTS = "Documents";
	public static final String TABLE_EPCSERIALS = "EpcSerials";
	public static final String TABLE_EQUIPMENTS = "Equipments";
	public static final String TABLE_IMAGEEQUIPMENTS = "ImageEquipments";
	public static final String TABLE_IMAGEINFOS = "ImageInfos";
	public static final String TABLE_IMAGEJOBREPORTVALUES = "ImageJobReportValues";
	public static final String TABLE_JOBEQUIPMENTS = "JobEquipments";
	public static final String TABLE_JOBREPORTFIELDGROUPS = "JobReportFieldGroups";
	public static final String TABLE_JOBREPORTFIELDS = "JobReportFields";
	public static final String TABLE_JOBREPORTS = "JobReports";
	public static final String TABLE_JOBREPORTSHEETCONTROLCATEGORIES = "JobReportSheetControlCategories";
	public static final String TABLE_JOBREPORTSHEETEQUIPMENTS = "JobReportSheetEquipments";
	public static final String TABLE_JOBREPORTSHEETGROUPS = "JobReportSheetGroups";
	public static final String TABLE_JOBREPORTSHEETS = "JobReportSheets";
	public static final String TABLE_JOBREPORTVALUES = "JobReportValues";
	public static final String TABLE_JOBSTATUSRESPONSES = "JobStatusResponses";
	public static final String TABLE_JOBS = "Jobs";
	public static final String TABLE_SETTINGS = "Settings";
	public static final String TABLE_SEARCHCRITERIAS = "SearchCriterias";
	public static final String TABLE_CONTACTCONTROLCATEGORIES = "ContactControlCategories";
	public static final String TABLE_COMPANYCOMPANYCONTROLCATEGORIES = "CompanyCompanyControlCategories";
	public static final String TABLE_LOCATIONS = "Locations";

	/**
	 * The single open handle: the user copy while setupWorkingDatabase runs, or the worker copy
	 * after openCurrentDatabase; null when nothing is open. Every assignment to it in this class
	 * happens while the calling thread holds the write lock.
	 */
	private SQLiteDatabase mDatabase = null;

	// singleton constructor
	private DbManager() {

	}

	/**
	 * Runs on the finalizer thread. closeCurrentDatabase only acts when that thread holds the
	 * write lock; otherwise it returns at once.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		closeCurrentDatabase();
	}

	/**
	 * Returns true once the user database has been opened, created or upgraded or validated,
	 * closed, and the copy to the worker path has been issued. It returns false when the user file
	 * is absent and the credentials directory call reports failure, or when openOrCreateDatabase
	 * returns null. Exceptions from opening or from the schema SQL reach the caller after the
	 * finally block has released the lock.
	 */
	public boolean setupWorkingDatabase() {

		boolean ret = false;
		// delete current instance
		closeCurrentDatabase();

		// setup worker file copy
		String currentDatabasePath = String.format("%s/%s.db",
				BaseApplication.getInstance().getCurrentCredentialsPath(),
				DATABASE_NAME);
		// This path does not depend on the credentials, so all credential sets share the same
		// worker file.
		String workerDatabasePath = String.format(
				"%s/Android/data/inspection/temp/%s.db", Environment
						.getExternalStorageDirectory().getPath(),
				DATABASE_NAME);

		// Goes on when the user file already exists, or when the directory call for the
		// credentials path returns true. In that second case openOrCreateDatabase below makes a
		// new empty file, whose version is 0.
		if (IOHelper.checkPathExist(currentDatabasePath)
				|| IOHelper.createDirIfNotExists(BaseApplication.getInstance()
						.getCurrentCredentialsPath())) {
			// Taken before the open so that no other thread's openCurrentDatabase can run while
			// mDatabase points at the user copy.
			mReadWriteLock.writeLock().lock();
			try {
				mDatabase = SQLiteDatabase.openOrCreateDatabase(
						currentDatabasePath, null);
				if (mDatabase != null) {
					// A fresh file reports 0. Example: a file at version 3 runs upgradeDb(3, 5),
					// which applies the steps for 3 and 4, and then setVersion(5) is called.
					int currentVersion = mDatabase.getVersion();

					// handling create or upgrade version
					if (currentVersion < DATABASE_VERSION) {
						// Creation or migration and the version bump form one transaction. If any
						// statement throws, setTransactionSuccessful is never reached,
						// endTransaction rolls everything back, the file keeps its old version,
						// and the next call tries the whole path again.
						mDatabase.beginTransaction();
						try {
							if (currentVersion == 0) {
								createDb();
								mDatabase.setVersion(DATABASE_VERSION);
							} else if (currentVersion < DATABASE_VERSION) {
								upgradeDb(currentVersion, DATABASE_VERSION);
								mDatabase.setVersion(DATABASE_VERSION);
							}
							mDatabase.setTransactionSuccessful();
						} finally {
							mDatabase.endTransaction();
						}
					} else {
						// The version is already current or newer, so no migration runs. Tables
						// that are missing are created empty, and tables that exist keep their
						// columns as they are.
						try {
							mDatabase.beginTransaction();
							ValidateTables();
							mDatabase.setTransactionSuccessful();
						} finally {
							mDatabase.endTransaction();
						}
					}
					// Closes the user file and releases every hold of the write lock before the
					// file is copied. Because the lock is no longer held, the closeCurrentDatabase
					// call in the finally block then returns without doing anything.
					closeCurrentDatabase();

					// copy from phone to worker file
					File currentDatabaseFile = new File(currentDatabasePath);
					File workerDatabaseFile = new File(workerDatabasePath);

					// Overwrites the worker copy with the user copy just prepared. Changes in the
					// worker file that were not first copied back by updateUserDatabase are
					// replaced.
					IOHelper.copyFileSafe(currentDatabaseFile, workerDatabaseFile);
					ret = true;
				}
			} finally {
				// frees the lock too when opening or preparing the database throws
				closeCurrentDatabase();
			}
		}
		return ret;
	}

	/**
	 * Reverses the last step of setupWorkingDatabase by copying the worker file over the user file
	 * at the current credentials path. It neither takes the write lock nor closes mDatabase, so
	 * the file is copied in whatever state it has on disk at that moment.
	 */
	public void updateUserDatabase() {
		// setup worker file copy
		String workerDatabasePath = String.format(
				"%s/Android/data/inspection/temp/%s.db",
				Environment.getExternalStorageDirectory().getPath(),
				DATABASE_NAME);
		String currentDatabasePath = String.format("%s/%s.db",
				BaseApplication.getInstance().getCurrentCredentialsPath(),
				DATABASE_NAME);
		// copy worker file back to phone
		File workerDatabaseFile = new File(workerDatabasePath);
		File currentDatabaseFile = new File(currentDatabasePath);

		IOHelper.copyFileSafe(workerDatabaseFile, currentDatabaseFile);
	}

	/**
	 * Returns the worker database with the write lock held by the calling thread, even when the
	 * result is null because no worker file could be produced. The caller releases the lock
	 * through closeCurrentDatabase. Nested calls on one thread add holds, and a single close
	 * releases all of them. Other threads block in lock() until then.
	 */
	public SQLiteDatabase openCurrentDatabase() {
		mReadWriteLock.writeLock().lock();

		try {
			// The existing handle is reused only if it is open and its path lies in the temp
			// folder. Otherwise a new handle is opened on the worker path.
			if (mDatabase == null
					|| !mDatabase.isOpen()
					|| !mDatabase.getPath().toString()
							.contains("inspection/temp")) {

				String workerDatabasePath = String.format(
						"%s/Android/data/inspection/temp/%s.db", Environment
								.getExternalStorageDirectory().getPath(),
						DATABASE_NAME);
				// There is no worker copy yet, so one is seeded from the user copy before opening.
				if (!IOHelper.checkPathExist(workerDatabasePath)) {
					// setup file path
					String userDatabasePath = String.format("%s/%s.db",
							BaseApplication.getInstance()
									.getCurrentCredentialsPath(), DATABASE_NAME);

					// copy user database to worker database
					File userDatabaseFile = new File(userDatabasePath);
					File workerDatabaseFile = new File(workerDatabasePath);

					IOHelper.copyFileSafe(userDatabaseFile, workerDatabaseFile);
				}
				// Checked a second time because the copy above gives no result to test. If the
				// file is still absent, callers get null rather than an exception.
				if (!IOHelper.checkPathExist(workerDatabasePath)) {
					mDatabase = null;
				} else {
					// open worker database
					mDatabase = SQLiteDatabase.openDatabase(
							workerDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
				}
			}
		} catch (Exception ex) {
			// Releases just one hold, the one taken at the top of this call. Holds from earlier
			// nested calls on this thread stay in place until closeCurrentDatabase runs.
			mDatabase = null;
			mReadWriteLock.writeLock().unlock();
		}

		return mDatabase;
	}

	/**
	 * Does nothing unless the calling thread holds the write lock. A thread therefore cannot close
	 * a handle another thread is using, and it never calls unlock on a lock it does not own, which
	 * would throw IllegalMonitorStateException. Example: after two openCurrentDatabase calls the
	 * hold count is 2, so the handle is closed once and unlock runs twice, leaving the lock free
	 * for other threads.
	 */
	public void closeCurrentDatabase() {
		if (mReadWriteLock == null
				|| !mReadWriteLock.writeLock().isHeldByCurrentThread()) {
			return;
		}
		// Read once before the loop, because each unlock lowers getHoldCount.
		int lockCount = mReadWriteLock.writeLock().getHoldCount();

		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = null;
		}

		for (int i = 0; i < lockCount; ++i) {
			mReadWriteLock.writeLock().unlock();
		}
	}

	/**
	 * Builds the full current schema in an empty file. Every create method issues a plain CREATE
	 * TABLE, which fails if the table exists, so this is only called for a version-0 file. No
	 * Departments table is made here; that data lives in Locations.
	 */
	private void createDb() {
		createArticleTable();
		createCompanyTable();
		createControlCategoryTable();
		createControlCategoryCompanyTable();
		createDataSetTable();
		createDataSheetItemTable();
		createDataValueTable();
		createLocationTable();
		createDocumentArticleTable();
		createDocumentEquipmentTable();
		createDocumentJobTable();
		createDocumentTable();
		createEPCSerialTable();
		createEquipmentTable();
		createImageEquipmentTable();
		createImageJobReportValueTable();
		createImageTable();
		createJobEquipmentTable();
		createJobReportFieldGroupTable();
		createJobReportFieldTable();
		createJobReportSheetControlCategoryTable();
		createJobReportSheetEquipmentTable();
		createJobReportSheetGroupTable();
		createJobReportSheetTable();
		createJobReportTable();
		createJobReportValueTable();
		createJobStatusResponseTable();
		createJobTable();
		createSettingTable();
		createSearchCriteriaTable();
		createContactControlCategoryTable();
		createCompanyCompanyControlCategoryTable();
	}

	/**
	 * The loop variable is the version being upgraded from, so step n turns a version-n file into
	 * version n+1. Example: currentVersion 1 runs steps 1, 2, 3 and 4, while currentVersion 4 runs
	 * only upgrade4_5. There is no step for 0, because version 0 goes through createDb instead.
	 * Step 3 expects a Departments table already in the file, and no create method here makes one.
	 */
	private void upgradeDb(int currentVersion, int DbVersion) {
		for (int newVersion = currentVersion; newVersion < DbVersion; newVersion++) {
			if (newVersion == 1) {
				String query = "ALTER TABLE " + TABLE_CONTROLCATEGORIES
						+ " ADD COLUMN Sort INTEGER";
				mDatabase.execSQL(query);
			} else if (newVersion == 2) {
				// Adds the ControlCategoryCompanies table, in its current definition, to files at
				// version 2 or lower.
				createControlCategoryCompanyTable();
			} else if (newVersion == 3) {
				String query = "ALTER TABLE " + TABLE_DEPARTMENTS
						+ " ADD COLUMN Inactive INTEGER";
				mDatabase.execSQL(query);
			} else if (newVersion == 4) {
				upgrade4_5();
			}
		}
	}

	/**
	 * Asks SQLite's catalog table sqlite_master how many tables have exactly this name. No row, or
	 * a count of 0, gives false. The name is pasted into the SQL text, and the callers in this
	 * class pass only the table-name constants.
	 */
	private boolean IsTableExisted(String sTableName) {
		String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"
				+ sTableName + "'";

		Cursor cur = mDatabase.rawQuery(sql, new String[0]);
		int count = 0;
		if (cur.moveToNext()) {
			count = cur.getInt(0);
		}

		if (cur != null && !cur.isClosed()) {

		}
		// The cursor is closed before returning, so it does not stay open inside the caller's
		// transaction.
		cur.close();
		return (count != 0);
	}

	/**
	 * Runs inside the transaction opened by setupWorkingDatabase for files already at
	 * DATABASE_VERSION or newer. Each check creates a table only when no table of that name
	 * exists, so absent tables come back empty. A table that exists is not compared with its
	 * current definition.
	 */
	private void ValidateTables() {
		if (IsTableExisted(TABLE_ARTICLES) == false) {
			createArticleTable();
		}
		;

		if (IsTableExisted(TABLE_COMPANIES) == false) {
			createCompanyTable();
		}
		;

		if (IsTableExisted(TABLE_CONTROLCATEGORIES) == false) {
			createControlCategoryTable();
		}
		;

		if (IsTableExisted(TABLE_DATASETS) == false) {
			createDataSetTable();
		}
		;

		if (IsTableExisted(TABLE_DATASHEETITEMS) == false) {
			createDataSheetItemTable();
		}
		;

		if (IsTableExisted(TABLE_DATAVALUES) == false) {
			createDataValueTable();
		}
		;

		if (IsTableExisted(TABLE_LOCATIONS) == false) {
			createLocationTable();
		}
		;

		if (IsTableExisted(TABLE_DOCUMENTARTICLES) == false) {
			createDocumentArticleTable();
		}
		;

		if (IsTableExisted(TABLE_DOCUMENTEQUIPMENTS) == false) {
			createDocumentEquipmentTable();
		}
		;

		if (IsTableExisted(TABLE_DOCUMENTJOBS) == false) {
			createDocumentJobTable();
		}
		;

		if (IsTableExisted(TABLE_DOCUMENTS) == false) {
			createDocumentTable();
		}
		;

		if (IsTableExisted(TABLE_EPCSERIALS) == false) {
			createEPCSerialTable();
		}
		;

		if (IsTableExisted(TABLE_EQUIPMENTS) == false) {
			createEquipmentTable();
		}
		;

		if (IsTableExisted(TABLE_IMAGEEQUIPMENTS) == false) {
			createImageEquipmentTable();
		}
		;

		if (IsTableExisted(TABLE_IMAGEJOBREPORTVALUES) == false) {
			createImageJobReportValueTable();
		}
		;

		if (IsTableExisted(TABLE_IMAGEINFOS) == false) {
			createImageTable();
		}
		;

		if (IsTableExisted(TABLE_JOBEQUIPMENTS) == false) {
			createJobEquipmentTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTFIELDGROUPS) == false) {
			createJobReportFieldGroupTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTFIELDS) == false) {
			createJobReportFieldTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTSHEETCONTROLCATEGORIES) == false) {
			createJobReportSheetControlCategoryTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTSHEETEQUIPMENTS) == false) {
			createJobReportSheetEquipmentTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTSHEETGROUPS) == false) {
			createJobReportSheetGroupTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTSHEETS) == false) {
			createJobReportSheetTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTS) == false) {
			createJobReportTable();
		}
		;

		if (IsTableExisted(TABLE_JOBREPORTVALUES) == false) {
			createJobReportValueTable();
		}
		;

		if (IsTableExisted(TABLE_JOBSTATUSRESPONSES) == false) {
			createJobStatusResponseTable();
		}
		;

		if (IsTableExisted(TABLE_JOBS) == false) {
			createJobTable();
		}
		;

		if (IsTableExisted(TABLE_SETTINGS) == false) {
			createSettingTable();
		}
		;

		if (IsTableExisted(TABLE_SEARCHCRITERIAS) == false) {
			createSearchCriteriaTable();
		}
		;

		if (IsTableExisted(TABLE_CONTACTCONTROLCATEGORIES) == false) {
			createContactControlCategoryTable();
		}
		;

		if (IsTableExisted(TABLE_COMPANYCOMPANYCONTROLCATEGORIES) == false) {
			createCompanyCompanyControlCategoryTable();
		}
		;
	}

	/**
	 * Migration step from version 4. Departments rows move into a new Locations table. Equipments,
	 * Articles, Jobs and SearchCriterias are each rebuilt under their current definitions: the old
	 * table is renamed to a _Temp name, the new table is created, the rows are copied across, and
	 * the temp table is dropped. When reached through upgradeDb this runs inside
	 * setupWorkingDatabase's transaction, so a failing statement leaves the file at version 4.
	 */
	public void upgrade4_5()
	{
		createLocationTable();
		
		String sSQL = "";
		// INSERT ... SELECT matches columns by position, not by name. Here DepartmentId fills
		// LocationId and every other column keeps its name. A column added to one list must take
		// the same position in the other.
		sSQL += "INSERT INTO Locations( LocationId , Company, Description , CallSign , HomeTown , OfficialNumber , Address1 , Address2 , PostalCode , Phone , Fax , Email , PropertyControlRoute , MeetingDate , MeetingTime , MeetingConfirmed , ContactCompany , OrderNo , CustomerOrderNo , OldKey , Inactive ) SELECT  DepartmentId , Company, Description , CallSign , HomeTown , OfficialNumber , Address1 , Address2 , PostalCode , Phone , Fax , Email , PropertyControlRoute , MeetingDate , MeetingTime , MeetingConfirmed , ContactCompany , OrderNo , CustomerOrderNo , OldKey , Inactive  FROM Departments";
		mDatabase.execSQL(sSQL);
		
		// Department data moved to Location table, drop the old table
		mDatabase.execSQL("DROP TABLE IF EXISTS Departments");
		
		
		// Update Equipment table Department to Location
		mDatabase.execSQL("ALTER TABLE Equipments RENAME TO Equipments_Temp");
		// Created only after the rename has freed the Equipments name; the old rows stay readable
		// as Equipments_Temp for the copy below.
		createEquipmentTable();
	      
		// Copying by position also renames: Department goes to LocationId, CompanyExpert to
		// CompanySupplier, and Location to Placement. OriginalEquipmentId and EquipmentGroup have
		// no old source column, so every copied row gets the fixed literals that sit at those
		// positions in the select list.
		sSQL = "INSERT INTO Equipments( EquipmentId , EquipmentLocalId , SerialNumber , EquipmentOwner , CompanyOwner , OwnerEquipmentID , LocationId , ContactOwner , CompanySupplier , Maker , Distributor , Certificate , ProducedYear , CertificateDate , CertificateExpiry , CertifiedBy , NextControlDue , Placement , Wll , Swl , TypeInfo , Inactive , NotificationSent , Comment , StatusValue , BatchNo , CompanyOld , IsDiscarded , ImportId , GlobalId , ControlCategory , Type , ProducedAccTo , Article , StoreLocation , ArticleNo , ArticleTypeInfo , IsTemporaryCreated , OriginalEquipmentId , EquipmentGroup , ObjectState ) SELECT  EquipmentId , EquipmentLocalId , SerialNumber , EquipmentOwner , CompanyOwner , OwnerEquipmentID , Department , ContactOwner , CompanyExpert , Maker , Distributor , Certificate , ProducedYear , CertificateDate , CertificateExpiry , CertifiedBy , NextControlDue , Location , Wll , Swl , TypeInfo , Inactive , NotificationSent , Comment , StatusValue , BatchNo , CompanyOld , IsDiscarded , ImportId , GlobalId , ControlCategory , Type , ProducedAccTo , Article , StoreLocation , ArticleNo , ArticleTypeInfo , IsTemporaryCreated , -2147483646, '-1.7972E+308', ObjectState FROM Equipments_Temp";
		mDatabase.execSQL(sSQL);
		mDatabase.execSQL("DROP TABLE IF EXISTS Equipments_Temp");
		
		
		// Update Article table
		mDatabase.execSQL("ALTER TABLE Articles RENAME TO Articles_Temp");
		// Same rename, create, copy and drop sequence as for Equipments.
		createArticleTable();

		// CompanyExpert fills CompanyId and Location fills Placement. GroupEquipment has no old
		// column and receives the fixed literal placed at its position for every row.
		sSQL = "INSERT INTO Articles( ArticleId , ArticleLocalId , ArticleNo , CompanyId , ArticleParent , ControlCategory , Wll , Maker , ProdYear , Distributor , Placement , TypeInfo , ProdAccTo , TestedAccTo , TestLoadFactor , SerialPrefix , SerialSuffix , Inactive , ArticleOwner , ContactOwner , Comment , JobComment , CertifiedBy , Swl , Type , OwnerEquipmentID , StoreLocation , GroupEquipment , CreateEquipment , CreateJob , FileJob , MailTo , IsArticleGlobalVisible , IsVisibleInDropDowns , IsPortable , ArticleStatusId ) SELECT  ArticleId , ArticleLocalId , ArticleNo , CompanyExpert , ArticleParent , ControlCategory , Wll , Maker , ProdYear , Distributor , Location , TypeInfo , ProdAccTo , TestedAccTo , TestLoadFactor , SerialPrefix , SerialSuffix , Inactive , ArticleOwner , ContactOwner , Comment , JobComment , CertifiedBy , Swl , Type , OwnerEquipmentID , StoreLocation ,'-1.7972E+308' , CreateEquipment , CreateJob , FileJob , MailTo , IsArticleGlobalVisible , IsVisibleInDropDowns , IsPortable , ArticleStatusId FROM Articles_Temp";
		mDatabase.execSQL(sSQL);
		mDatabase.execSQL("DROP TABLE IF EXISTS Articles_Temp");
		
		// Update Job table Department to Location
		mDatabase.execSQL("ALTER TABLE Jobs RENAME TO Jobs_Temp");
		// Same rename, create, copy and drop sequence as above.
		createJobTable();

		// CompanyExpert fills CompanyId and Department fills LocationId; all other columns keep
		// their names and order.
		sSQL = "INSERT INTO Jobs( JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState ) SELECT  JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyExpert , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , Department , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState FROM Jobs_Temp";
		mDatabase.execSQL(sSQL);
		mDatabase.execSQL("DROP TABLE IF EXISTS Jobs_Temp");
		
		// Update SearchCriterias table
		mDatabase.execSQL("ALTER TABLE SearchCriterias RENAME TO SearchCriterias_Temp");
		createSearchCriteriaTable();

		// DepartmentId fills LocationId; all other columns copy under their own names.
		sSQL = "INSERT INTO SearchCriterias( SearchCriteriaLocalId, JobId, JobLocalId, EquipmentIds, EquipmentType, ControlCategoryId, LocationId, OnlyMissingUserManual, OnlyMissingCertificate, IncludeInspectedEquipment) SELECT  SearchCriteriaLocalId, JobId, JobLocalId, EquipmentIds, EquipmentType, ControlCategoryId, DepartmentId, OnlyMissingUserManual, OnlyMissingCertificate, IncludeInspectedEquipment FROM SearchCriterias_Temp";
		mDatabase.execSQL(sSQL);
		mDatabase.execSQL("DROP TABLE IF EXISTS SearchCriterias_Temp");
		
		
		
		// Create two new tables
		createContactControlCategoryTable();
		createCompanyCompanyControlCategoryTable();
		
		
		// Change DocumentEquipment
		mDatabase.execSQL("ALTER TABLE " + TABLE_DOCUMENTEQUIPMENTS
				+ " ADD COLUMN Inactive INTEGER");
		
		// ALTER TABLE ADD COLUMN leaves NULL in the new column for rows that already exist. This
		// sets Inactive to 0 on every existing row so that readers get a number rather than NULL.
		mDatabase.execSQL("UPDATE " + TABLE_DOCUMENTEQUIPMENTS	+ " SET Inactive = 0");
		
	}
	
	/**
	 * CompanyId is the only key column and is declared INTEGER, so SQLite makes it an alias for
	 * the rowid: there is one row per id, and inserting NULL there lets SQLite choose the next id.
	 * Like every create method in this class, it fails if the table already exists.
	 */
	public void createCompanyTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_COMPANIES + " ( "
				+ "CompanyId INTEGER , " + "CompanyOwner INTEGER , "
				+ "IsExpertBusiness INTEGER , " + "OrgNumber TEXT , "
				+ "Description TEXT , " + "ShortDescription TEXT , "
				+ "Address1 TEXT , " + "Address2 TEXT , "
				+ "PostalCode TEXT , " + "BillingAddress1 TEXT , "
				+ "BillingAddress2 TEXT , " + "PostalCodeBilling TEXT , "
				+ "Phone TEXT , " + "Fax TEXT , " + "Email TEXT , "
				+ "Web TEXT , " + "IsDistributor INTEGER , "
				+ "WebAccess INTEGER , " + "CertificationAgency INTEGER , "
				+ "EncryptedPassword TEXT , " + "OrderModule INTEGER , "
				+ "ProjectModule INTEGER , " + "OrderNo TEXT , "
				+ "CustomerOrderNo TEXT , " + "NoteToVendor TEXT , "
				+ "PRIMARY KEY(" + "CompanyId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Sort is part of the current definition. Files at version 1 gain this column through the
	 * ALTER in upgradeDb step 1 instead.
	 */
	public void createControlCategoryTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_CONTROLCATEGORIES
				+ " ( " + "ControlCategoryId INTEGER , "
				+ "ControlCategoryParent INTEGER , " + "Sort INTEGER , "
				+ "Description TEXT , " + "Comment TEXT , " + "PRIMARY KEY("
				+ "ControlCategoryId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Created by createDb for new files and by upgradeDb step 2 for files at version 2 or lower.
	 */
	public void createControlCategoryCompanyTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_CONTROLCATEGORYCOMPANIES
				+ " ( " + "ControlCategoryCompanyId INTEGER , "
				+ "ControlCategory INTEGER , " + "Company INTEGER , "
				+ "DefaultTestedAccordingTo TEXT , " + "PRIMARY KEY("
				+ "ControlCategoryCompanyId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * upgrade4_5 rebuilds this table and its INSERT names these columns. Removing or renaming a
	 * column here breaks that migration, while an added column is simply left NULL in migrated
	 * rows. The same holds for Locations, Equipments, Jobs and SearchCriterias.
	 */
	public void createArticleTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_ARTICLES + " ( "
				+ "ArticleId INTEGER , " + "ArticleLocalId TEXT , "
				+ "ArticleNo TEXT , " + "CompanyId INTEGER , "
				+ "ArticleParent INTEGER , " + "ControlCategory INTEGER , "
				+ "Wll TEXT , " + "Maker TEXT , " + "ProdYear TEXT , "
				+ "Distributor TEXT , " + "Placement TEXT , "
				+ "TypeInfo TEXT , " + "ProdAccTo TEXT , "
				+ "TestedAccTo TEXT , " + "TestLoadFactor TEXT , "
				+ "SerialPrefix TEXT , " + "SerialSuffix TEXT , "
				+ "Inactive INTEGER , " + "ArticleOwner INTEGER , "
				+ "ContactOwner INTEGER , " + "Comment TEXT , "
				+ "JobComment TEXT , " + "CertifiedBy TEXT , " + "Swl TEXT , "
				+ "Type TEXT , " + "OwnerEquipmentID TEXT , "
				+ "StoreLocation TEXT , " + "GroupEquipment INTEGER , "
				+ "CreateEquipment INTEGER , " + "CreateJob INTEGER , "
				+ "FileJob INTEGER , " + "MailTo TEXT , "
				+ "IsArticleGlobalVisible INTEGER , "
				+ "IsVisibleInDropDowns INTEGER , " + "IsPortable INTEGER , "
				+ "ArticleStatusId INTEGER , " + "PRIMARY KEY("
				+ "ArticleId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair DataSetId and DataSetLocalId, so two rows may share a DataSetId as long
	 * as their local ids differ.
	 */
	public void createDataSetTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DATASETS + " ( "
				+ "DataSetId INTEGER , " + "DataSetLocalId TEXT , "
				+ "EquipmentId INTEGER , " + "EquipmentLocalId TEXT , "
				+ "JobEquipmentId INTEGER , " + "JobId INTEGER , "
				+ "ArticleId INTEGER , " + "ArticleOrderItemId INTEGER , "
				+ "ObjectState INTEGER , " + "PRIMARY KEY(" + "DataSetId"
				+ "," + "DataSetLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair of the server id and the local id, as in DataSets.
	 */
	public void createDataSheetItemTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DATASHEETITEMS + " ( "
				+ "DataSheetItemId INTEGER , "
				+ "DataSheetItemLocalId TEXT , " + "Description TEXT , "
				+ "Caption TEXT , " + "DataType INTEGER , "
				+ "DataSheetFieldId INTEGER , " + "ObjectState INTEGER , "
				+ "PRIMARY KEY(" + "DataSheetItemId" + ","
				+ "DataSheetItemLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * DataFloat is declared TEXT, so under SQLite column affinity any number stored there is kept
	 * as text.
	 */
	public void createDataValueTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DATAVALUES + " ( "
				+ "DataValueId INTEGER , " + "DataValueLocalId TEXT , "
				+ "DataSetId INTEGER , " + "DataSetLocalId TEXT , "
				+ "DataSheetItemId INTEGER , "
				+ "DataSheetItemLocalId TEXT , " + "DataStringShort TEXT , "
				+ "DataStringLong TEXT , " + "DataInteger INTEGER , "
				+ "DataFloat TEXT , " + "Sort INTEGER , "
				+ "ObjectState INTEGER , " + "PRIMARY KEY("
				+ "DataValueId" + "," + "DataValueLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * This is the target of the Departments copy in upgrade4_5, whose column list must stay valid
	 * against this definition.
	 */
	public void createLocationTable() {
		String CREATE_TABLE = "Create TABLE " + TABLE_LOCATIONS + " ( "
				+ "LocationId INTEGER , " + "Company INTEGER, " + "Description TEXT , " + "CallSign TEXT , "
				+ "HomeTown TEXT , " + "OfficialNumber TEXT , "
				+ "Address1 TEXT , " + "Address2 TEXT , "
				+ "PostalCode TEXT , " + "Phone TEXT , " + "Fax TEXT , "
				+ "Email TEXT , " + "PropertyControlRoute INTEGER , "
				+ "MeetingDate TEXT , " + "MeetingTime TEXT , "
				+ "MeetingConfirmed INTEGER , " + "ContactCompany INTEGER , "
				+ "OrderNo TEXT , " + "CustomerOrderNo TEXT , "
				+ "OldKey INTEGER , " + "Inactive INTEGER , " + "PRIMARY KEY("
				+ "LocationId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is all four id columns together, not DocumentArticleId, so that column carries no
	 * uniqueness constraint of its own.
	 */
	public void createDocumentArticleTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DOCUMENTARTICLES + " ( "
				+ "DocumentArticleId INTEGER , " + "DocumentId INTEGER , "
				+ "ArticleId INTEGER , " + "DocumentLocalId TEXT , "
				+ "ArticleLocalId TEXT , " + "ObjectState INTEGER , "
				+ "PRIMARY KEY(" + "DocumentId" + "," + "ArticleId" + ","
				+ "DocumentLocalId" + "," + "ArticleLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Inactive is part of the current definition. Files at version 4 gain it through the ALTER and
	 * UPDATE at the end of upgrade4_5.
	 */
	public void createDocumentEquipmentTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DOCUMENTEQUIPMENTS
				+ " ( " + "DocumentEquipmentId INTEGER , "
				+ "DocumentId INTEGER , " + "EquipmentId INTEGER , "
				+ "DocumentLocalId TEXT , " + "EquipmentLocalId TEXT , "
				+ "ObjectState INTEGER , " + "Inactive INTEGER , " + "PRIMARY KEY("
				+ "DocumentId" + "," + "EquipmentId" + ","
				+ "DocumentLocalId" + "," + "EquipmentLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is all four id columns together; DocumentJobId is not part of it.
	 */
	public void createDocumentJobTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DOCUMENTJOBS + " ( "
				+ "DocumentJobId INTEGER , " + "DocumentId INTEGER , "
				+ "JobId INTEGER , " + "DocumentLocalId TEXT , "
				+ "JobLocalId TEXT , " + "ObjectState INTEGER , " + "PRIMARY KEY("
				+ "DocumentId" + "," + "JobId" + "," + "DocumentLocalId" + ","
				+ "JobLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair DocumentId and DocumentLocalId.
	 */
	public void createDocumentTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_DOCUMENTS + " ( "
				+ "DocumentId INTEGER , " + "DocumentLocalId TEXT , "
				+ "DocumentType INTEGER , " + "Date TEXT , "
				+ "ContentType TEXT , " + "Description TEXT , "
				+ "ObjectState INTEGER , " + "PRIMARY KEY(" + "DocumentId"
				+ "," + "DocumentLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the Epc text, so each Epc value can appear at most once; SerialId is not
	 * unique-constrained.
	 */
	public void createEPCSerialTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_EPCSERIALS + " ( "
				+ "SerialId INTEGER , " + "StoreId INTEGER , "
				+ "Epc TEXT , " + "Locked INTEGER , " + "PRIMARY KEY("
				+ "Epc" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair EquipmentId and EquipmentLocalId. upgrade4_5 names every column here
	 * except EquipmentGroup's position, which it fills with a literal.
	 */
	public void createEquipmentTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_EQUIPMENTS + " ( "
				+ "EquipmentId INTEGER , " + "EquipmentLocalId TEXT , "
				+ "SerialNumber TEXT , " + "EquipmentOwner INTEGER , "
				+ "CompanyOwner INTEGER , " + "OwnerEquipmentID TEXT , "
				+ "LocationId INTEGER , " + "ContactOwner INTEGER , "
				+ "CompanySupplier INTEGER , " + "Maker TEXT , "
				+ "Distributor TEXT , " + "Certificate TEXT , "
				+ "ProducedYear TEXT , " + "CertificateDate TEXT , "
				+ "CertificateExpiry TEXT , " + "CertifiedBy TEXT , "
				+ "NextControlDue TEXT , " + "Placement TEXT , " + "Wll TEXT , "
				+ "Swl TEXT , " + "TypeInfo TEXT , " + "Inactive INTEGER , "
				+ "NotificationSent TEXT , " + "Comment TEXT , "
				+ "StatusValue INTEGER , " + "BatchNo TEXT , "
				+ "CompanyOld INTEGER , " + "EquipmentGroup TEXT , "
				+ "IsDiscarded INTEGER , " + "ImportId TEXT , "
				+ "GlobalId TEXT , " + "ControlCategory INTEGER , "
				+ "Type TEXT , " + "ProducedAccTo TEXT , "
				+ "Article INTEGER , " + "StoreLocation TEXT , "
				+ "ArticleNo TEXT , " + "ArticleTypeInfo TEXT , "
				+ "IsTemporaryCreated INTEGER , "
				+ "OriginalEquipmentId INTEGER , " + "ObjectState INTEGER , "
				+ "PRIMARY KEY(" + "EquipmentId" + ", " + "EquipmentLocalId"
				+ ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is all four id columns together; ImageEquipmentId is not part of it.
	 */
	public void createImageEquipmentTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_IMAGEEQUIPMENTS + " ( "
				+ "ImageEquipmentId INTEGER , " + "ImageInfoId INTEGER , "
				+ "EquipmentId INTEGER , " + "ImageInfoLocalId TEXT , "
				+ "EquipmentLocalId TEXT , " + "ObjectState INTEGER , "
				+ "PRIMARY KEY(" + "ImageInfoId" + "," + "EquipmentId" + ","
				+ "ImageInfoLocalId" + "," + "EquipmentLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is all four id columns together; ImageJobReportValueId is not part of it.
	 */
	public void createImageJobReportValueTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_IMAGEJOBREPORTVALUES
				+ " ( " + "ImageJobReportValueId INTEGER , "
				+ "ImageInfoId INTEGER , " + "JobReportValueId INTEGER , "
				+ "ImageInfoLocalId TEXT , " + "JobReportValueLocalId TEXT , "
				+ "ObjectState INTEGER , " + "PRIMARY KEY("
				+ "ImageInfoId" + "," + "JobReportValueId" + ","
				+ "ImageInfoLocalId" + "," + "JobReportValueLocalId" + ")"
				+ ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair ImageInfoId and ImageInfoLocalId.
	 */
	public void createImageTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_IMAGEINFOS + " ( "
				+ "ImageInfoId INTEGER , " + "ImageInfoLocalId TEXT , "
				+ "ContentType TEXT , " + "Description TEXT , "
				+ "ObjectState INTEGER , " + "PRIMARY KEY(" + "ImageInfoId"
				+ "," + "ImageInfoLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the job and equipment ids, both server and local; JobEquipmentId is not part of
	 * it.
	 */
	public void createJobEquipmentTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBEQUIPMENTS + " ( "
				+ "JobEquipmentId INTEGER , " + "JobId INTEGER , "
				+ "EquipmentId INTEGER , " + "JobLocalId TEXT , "
				+ "EquipmentLocalId TEXT , " + "StatusValue INTEGER , "
				+ "Comment TEXT , " + "ObjectState INTEGER , " + "PRIMARY KEY("
				+ "JobId" + "," + "EquipmentId" + "," + "JobLocalId" + ","
				+ "EquipmentLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair JobId and JobLocalId. upgrade4_5 rebuilds this table by copying into
	 * these columns by name.
	 */
	public void createJobTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBS + " ( "
				+ "JobId INTEGER , " + "JobLocalId TEXT , "
				+ "CertificateNumber INTEGER , " + "Description TEXT , "
				+ "JobDate TEXT , " + "JobForm INTEGER , "
				+ "JobType INTEGER , " + "ContactExpert INTEGER , "
				+ "ContactResponsibleExpert INTEGER , "
				+ "CompanyId INTEGER , " + "CompanyCustomer INTEGER , "
				+ "RecurrenceInterval INTEGER , "
				+ "RecurrenceUnit INTEGER , " + "JobStatus INTEGER , "
				+ "ControlReport INTEGER , " + "Comment TEXT , "
				+ "EquipmentMain INTEGER , " + "Filed INTEGER , "
				+ "DateExpires TEXT , " + "ContactFiledBy INTEGER , "
				+ "DateFiled TEXT , " + "LocationId INTEGER , "
				+ "CertificateString TEXT , " + "IsImported INTEGER , "
				+ "Project INTEGER , " + "OrderNo TEXT , "
				+ "CustomerOrderNo TEXT , " + "JobPrevious INTEGER , "
				+ "AutoGenerateNextJob INTEGER , "
				+ "EquipmentTestedAccTo TEXT , " + "IsTemporaryCreated INTEGER , "
				+ "JobFormLanguage INTEGER , " + "ObjectState INTEGER , "
				+ "PRIMARY KEY(" + "JobId" + "," + "JobLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * JobReportFieldGroupId is the single INTEGER key, so it aliases the rowid.
	 */
	public void createJobReportFieldGroupTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTFIELDGROUPS
				+ " ( " + "JobReportFieldGroupId INTEGER , "
				+ "JobReportField INTEGER , " + "JobReportSheetGroup INTEGER , "
				+ "Sort TEXT , " + "StandardComponent INTEGER , " + "PRIMARY KEY("
				+ "JobReportFieldGroupId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * JobReportFieldId is the single INTEGER key, so it aliases the rowid.
	 */
	public void createJobReportFieldTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTFIELDS + " ( "
				+ "JobReportFieldId INTEGER , " + "Description TEXT , "
				+ "ExtendedProcedure TEXT , " + "PRIMARY KEY("
				+ "JobReportFieldId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair JobReportId and JobReportLocalId.
	 */
	public void createJobReportTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTS + " ( "
				+ "JobReportId INTEGER , " + "JobReportLocalId TEXT , "
				+ "Comment TEXT , " + "JobId INTEGER , "
				+ "JobLocalId TEXT , " + "JobReportSheet INTEGER , "
				+ "ObjectState INTEGER , " + "PRIMARY KEY(" + "JobReportId"
				+ "," + "JobReportLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * JobReportSheetId is the single INTEGER key, so it aliases the rowid.
	 */
	public void createJobReportSheetTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTSHEETS + " ( "
				+ "JobReportSheetId INTEGER , " + "CompanyOwner INTEGER , "
				+ "Description TEXT , " + "PRIMARY KEY(" + "JobReportSheetId"
				+ ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * JobReportSheetGroupId is the single INTEGER key, so it aliases the rowid.
	 */
	public void createJobReportSheetGroupTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTSHEETGROUPS
				+ " ( " + "JobReportSheetGroupId INTEGER , "
				+ "JobReportSheet INTEGER , " + "Sort TEXT , "
				+ "Description TEXT , " + "PRIMARY KEY(" + "JobReportSheetGroupId"
				+ ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * JobReportSheetEquipmentId is the single INTEGER key, so it aliases the rowid.
	 */
	public void createJobReportSheetEquipmentTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTSHEETEQUIPMENTS
				+ " ( " + "JobReportSheetEquipmentId INTEGER , "
				+ "JobReportSheet INTEGER , " + "Equipment INTEGER , "
				+ "IsDefault INTEGER , " + "PRIMARY KEY("
				+ "JobReportSheetEquipmentId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * This table has no id column; the key allows one row per pair of JobReportSheet and
	 * ControlCategory.
	 */
	public void createJobReportSheetControlCategoryTable() {
		String CREATE_TABLE = "CREATE TABLE "
				+ TABLE_JOBREPORTSHEETCONTROLCATEGORIES + " ( "
				+ "JobReportSheet INTEGER , "
				+ "ControlCategory INTEGER , " + "IsDefault INTEGER , "
				+ "DefaultTestedAccordingTo TEXT , " + "PRIMARY KEY("
				+ "JobReportSheet" + "," + "ControlCategory" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the pair JobReportValueId and JobReportValueLocalId.
	 */
	public void createJobReportValueTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBREPORTVALUES + " ( "
				+ "JobReportValueId INTEGER , "
				+ "JobReportValueLocalId TEXT , " + "JobReportId INTEGER , "
				+ "JobReportLocalId TEXT , " + "JobReportFieldGroup INTEGER , "
				+ "Comment TEXT , " + "StatusValue INTEGER , "
				+ "Copied INTEGER , " + "ObjectState INTEGER , " + "PRIMARY KEY("
				+ "JobReportValueId" + "," + "JobReportValueLocalId" + ")"
				+ ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key allows one Count per pair of Year and Status, so a plain insert of a second row for
	 * the same pair fails.
	 */
	public void createJobStatusResponseTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_JOBSTATUSRESPONSES
				+ " ( " + "Year INTEGER , " + "Status INTEGER , "
				+ "Count INTEGER , " + "PRIMARY KEY(" + "Year" + ","
				+ "Status" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Key-value rows keyed on the SettingKey text, so a plain insert of a key that is already
	 * present fails on the primary key.
	 */
	public void createSettingTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_SETTINGS + " ( "
				+ "SettingKey TEXT , " + "SettingValue TEXT , " + "PRIMARY KEY("
				+ "SettingKey" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * The key is the SearchCriteriaLocalId text. upgrade4_5 rebuilds this table, filling
	 * LocationId from the old DepartmentId.
	 */
	public void createSearchCriteriaTable() {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_SEARCHCRITERIAS + " ( "
				+ "SearchCriteriaLocalId TEXT , " + "JobId INTEGER , "
				+ "JobLocalId TEXT , " + "EquipmentIds TEXT , "
				+ "EquipmentType TEXT , " + "ControlCategoryId INTEGER , "
				+ "LocationId INTEGER , " + "OnlyMissingUserManual INTEGER , "
				+ "OnlyMissingCertificate INTEGER , "
				+ "IncludeInspectedEquipment INTEGER , " + "PRIMARY KEY("
				+ "SearchCriteriaLocalId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Created for new files by createDb and for version-4 files by upgrade4_5.
	 */
	public void createContactControlCategoryTable() {
		String CREATE_TABLE = "Create TABLE " + TABLE_CONTACTCONTROLCATEGORIES
				+ " ( " + "ContactControlCategoryId INTEGER , "
				+ "ControlCategoryId INTEGER" + ", " + "PRIMARY KEY("
				+ "ContactControlCategoryId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Created for new files by createDb and for version-4 files by upgrade4_5.
	 */
	public void createCompanyCompanyControlCategoryTable() {
		String CREATE_TABLE = "Create TABLE "
				+ TABLE_COMPANYCOMPANYCONTROLCATEGORIES + " ( "
				+ "CompanyCompanyControlCategoryId INTEGER , "
				+ "CompanyCompanyId INTEGER" + ", "
				+ "ControlCategoryId INTEGER" + ", " + "PRIMARY KEY("
				+ "CompanyCompanyControlCategoryId" + ")" + ");";
		mDatabase.execSQL(CREATE_TABLE);
	}
}
