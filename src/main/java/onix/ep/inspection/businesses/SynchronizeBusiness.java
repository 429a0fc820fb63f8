/*
 * Downloads customer, location, reference and job data from the remote client and writes it into
 * local database tables, with one sync method per table. Each sync method builds a SqliteMetaData
 * that holds a fetch step and a save step, then passes it to one of two drivers. synchData2Sqlite
 * fetches and saves once. synchPartialData2Sqlite repeats the pair over a moving from/to window
 * until a short page arrives. Most methods empty their table before fetching, so the local copy is
 * replaced rather than merged; customers and locations are cleared only at save time, and the
 * data-sheet syncs clear only when asked. Progress goes to an optional view through pre-download,
 * downloaded, pre-save and saved callbacks.
 */
package onix.ep.inspection.businesses;

import java.util.ArrayList;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.datasources.ArticleDb;
import onix.ep.inspection.datasources.CompanyDb;
import onix.ep.inspection.datasources.ControlCategoryDb;
import onix.ep.inspection.datasources.DataSheetDb;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.inspection.datasources.JobReportSheetDb;
import onix.ep.inspection.datasources.JobStatusResponseDb;
import onix.ep.inspection.datasources.LocationDb;
import onix.ep.orderimportservice.entities.Articles;
import onix.ep.orderimportservice.entities.Companies;
import onix.ep.orderimportservice.entities.CompanyCompanyControlCategories;
import onix.ep.orderimportservice.entities.ContactControlCategories;
import onix.ep.orderimportservice.entities.ControlCategories;
import onix.ep.orderimportservice.entities.ControlCategoryCompanies;
import onix.ep.orderimportservice.entities.DataSets;
import onix.ep.orderimportservice.entities.DataSheetItems;
import onix.ep.orderimportservice.entities.DataValues;
import onix.ep.orderimportservice.entities.DocumentArticles;
import onix.ep.orderimportservice.entities.DocumentEquipments;
import onix.ep.orderimportservice.entities.DocumentJobs;
import onix.ep.orderimportservice.entities.Documents;
import onix.ep.orderimportservice.entities.Equipments;
import onix.ep.orderimportservice.entities.ImageEquipments;
import onix.ep.orderimportservice.entities.ImageInfos;
import onix.ep.orderimportservice.entities.ImageJobReportValues;
import onix.ep.orderimportservice.entities.JobEquipments;
import onix.ep.orderimportservice.entities.JobReportFieldGroups;
import onix.ep.orderimportservice.entities.JobReportFields;
import onix.ep.orderimportservice.entities.JobReportSheetControlCategories;
import onix.ep.orderimportservice.entities.JobReportSheetEquipments;
import onix.ep.orderimportservice.entities.JobReportSheetGroups;
import onix.ep.orderimportservice.entities.JobReportSheets;
import onix.ep.orderimportservice.entities.JobReportValues;
import onix.ep.orderimportservice.entities.JobReports;
import onix.ep.orderimportservice.entities.JobStatusRequest;
import onix.ep.orderimportservice.entities.Jobs;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.orderimportservice.entities.Locations;
import onix.ep.orderimportservice.entities.XmlArrayListBase;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.orderimportservice.parameters.ArticlesParameters;
import onix.ep.orderimportservice.parameters.DataSetParameters;
import onix.ep.orderimportservice.parameters.DataSheetItemParameters;
import onix.ep.orderimportservice.parameters.DataValueParameters;
import onix.ep.orderimportservice.parameters.DocumentArticleParameters;
import onix.ep.orderimportservice.parameters.DocumentEquipmentParameters;
import onix.ep.orderimportservice.parameters.DocumentJobParameters;
import onix.ep.orderimportservice.parameters.DocumentParameters;
import onix.ep.orderimportservice.parameters.EquipmentParameters;
import onix.ep.orderimportservice.parameters.ImageEquipmentParameters;
import onix.ep.orderimportservice.parameters.ImageJobReportParameters;
import onix.ep.orderimportservice.parameters.ImageParameters;
import onix.ep.orderimportservice.parameters.JobEquipmentParameters;
import onix.ep.orderimportservice.parameters.JobParameters;
import onix.ep.orderimportservice.parameters.JobReportParameters;
import onix.ep.orderimportservice.parameters.JobReportValueParameters;
import onix.ep.orderimportservice.parameters.LocationsParameters;
import onix.ep.utils.MethodResult;

/**
 * Relies on BaseBusiness for mClient (remote calls), mApplication (user credentials),
 * setCustomerValues (used by every paged fetch except the data-set and data-value ones when
 * isUpdateAll is false) and DEFAULT_PARTIAL_SIZE.
 */
public class SynchronizeBusiness extends BaseBusiness {
	/**
	 * Receives progress callbacks. It may be null: every callback below is guarded, so syncing
	 * also works with no view attached.
	 */
	protected final ISynchDataView mSynchDataView;
	

	/**
	 * Per-sync descriptor carrying the callback labels, the paging window and the fetch/save
	 * strategy. synchPartialData2Sqlite changes the window between pages, and the anonymous fetch
	 * steps read it back through the enclosing meta variable, so each fetch sees the current
	 * window.
	 */
	private class SqliteMetaData {
		/**
		 * Passed to onPreDonwload, onDonwloaded and onPreSave. Only onSaved receives mName
		 * instead.
		 */
		private final String mTitle;
		private final String mName;

		/**
		 * Offsets copied into the paged request parameters. The paged driver resets them to 0 and
		 * mPartialSize before its first fetch, then moves both by mPartialSize after each full
		 * page.
		 */
		private int mPartialFrom;
		private int mPartialTo;
		/**
		 * Page size, and also the divisor the paged driver uses to decide whether another page
		 * follows. It starts at DEFAULT_PARTIAL_SIZE.
		 */
		private int mPartialSize;

		/**
		 * Must be set through setMethod before either invoke call, otherwise both invoke methods
		 * throw NullPointerException.
		 */
		private ISynchSqliteDataMethod mMethod;

		public SqliteMetaData(String title, String name) {
			mTitle = title;
			mName = name;
			mPartialSize = BaseBusiness.DEFAULT_PARTIAL_SIZE;
		}

		public String getTitle() {
			return mTitle;
		}
		
		public String getName(){
			return mName;
		}

		public int getPartialSize() {
			return mPartialSize;
		}

		public void setPartialSize(int value) {
			mPartialSize = value;
		}

		public int getPartialFrom() {
			return mPartialFrom;
		}

		public void setPartialFrom(int value) {
			mPartialFrom = value;
		}

		public int getPartialTo() {
			return mPartialTo;
		}

		public void setPartialTo(int value) {
			mPartialTo = value;
		}

		public void setMethod(ISynchSqliteDataMethod method) {
			mMethod = method;
		}

		/**
		 * Runs the fetch step only; it does not touch the window or notify the view.
		 */
		public MethodResult invokeMethod() {
			return mMethod.getDataContent();
		}

		/**
		 * Receives the fetch result's returnValue unchanged; the drivers call it only after a
		 * successful fetch with a non-null value.
		 */
		public MethodResult invokeUpdateData(Object data) {
			return mMethod.updateData(data);
		}
	}

	/**
	 * Two-step strategy. getDataContent contacts the server and puts the downloaded object in
	 * returnValue. updateData writes that object to the local database and returns a new result
	 * that carries the database error message when the write fails.
	 */
	private interface ISynchSqliteDataMethod {
		MethodResult getDataContent();

		MethodResult updateData(Object data);
	}

	/**
	 * Stores the view, which may be null. No table is touched until a sync method is called.
	 */
	public SynchronizeBusiness(ISynchDataView view) {
		super();
		mSynchDataView = view;
	}

	/**
	 * Single-shot driver. Callback order is onPreDonwload, fetch, onDonwloaded, and then, only on
	 * success, onPreSave, save, onSaved. It returns the fetch's success when the fetch fails or
	 * the value is null, and otherwise the save's success.
	 */
	protected boolean synchData2Sqlite(SqliteMetaData meta) {
		if (mSynchDataView != null)
			mSynchDataView.onPreDonwload(meta.getTitle());

		// The fetch runs synchronously on the calling thread, so this method blocks until the
		// client call returns.
		MethodResult result = meta.invokeMethod();

		if (mSynchDataView != null)
			mSynchDataView.onDonwloaded(meta.getTitle(), result);

		// After a failed fetch the save callbacks are skipped entirely, so the view sees a
		// download with no matching save.
		if (result.success) {
			if (mSynchDataView != null)
				mSynchDataView.onPreSave(meta.getTitle());

			// With a null returnValue the successful fetch result is kept and reported to onSaved
			// as if it were the save result.
			if (result.returnValue != null) {
				result = meta.invokeUpdateData(result.returnValue);
			}

			// Receives the name, not the title, unlike the three earlier callbacks.
			if (mSynchDataView != null)
				mSynchDataView.onSaved(meta.getName(), result);
		}

		return result.success;
	}

	/**
	 * Paged driver. onPreDonwload fires once before the loop and onDonwloaded once after it, while
	 * onPreSave and onSaved fire for every page saved. It returns the success of the last fetch or
	 * save performed.
	 */
	protected boolean synchPartialData2Sqlite(SqliteMetaData meta) {
		if (mSynchDataView != null)
			mSynchDataView.onPreDonwload(meta.getTitle());
		// The loop body always runs at least once, so this initial empty result is always replaced
		// before it is read.
		boolean loop = true;
		MethodResult result = new MethodResult();
		// The window is reset here, so a descriptor can be reused and the caller does not need to
		// set from/to itself.
		meta.setPartialFrom(0);
		meta.setPartialTo(meta.getPartialSize());
		while (loop) {
			// The fetch step reads the current from/to from meta, so each pass requests the next
			// window.
			result = meta.invokeMethod();
			// A failed fetch or a null value ends paging, and that fetch result becomes the return
			// value.
			if (result.success && result.returnValue != null) {

				if (mSynchDataView != null)
					mSynchDataView.onPreSave(meta.getTitle());

				// Only list results can be paged. Any other returned type is saved once and paging
				// stops.
				if (result.returnValue instanceof XmlArrayListBase) {
					int count = ((XmlArrayListBase) result.returnValue)
							.getItemsCount();
					// A page continues the loop only when it is non-empty and a whole multiple of
					// the page size. With size 100, a count of 100 fetches window 100–200 next, a
					// count of 57 stops, and a count of 0 stops.
					loop  = count > 0 && count % meta.getPartialSize() == 0;
					if (loop) {
						meta.setPartialFrom(meta.getPartialFrom() + meta.getPartialSize());
						// Both ends move by the same step, so the window width stays equal to the
						// page size: 0–100, then 100–200, then 200–300.
						meta.setPartialTo(meta.getPartialTo() + meta.getPartialSize());						
					}
				}
				else
					loop = false;

				// Whether to continue was decided above from the page size. A failed save also
				// stops paging, so its result is the one returned.
				result = meta.invokeUpdateData(result.returnValue);
				// Rows from pages already saved stay in the table when a later page fails to save.
				if (!result.success)
					loop = false;

				if (mSynchDataView != null)
					mSynchDataView.onSaved(meta.getName(), result);
			}
			else
				loop = false;
		}

		if (mSynchDataView != null)
			mSynchDataView.onDonwloaded(meta.getTitle(), result);

		return result.success;
	}

	/**
	 * Syncs the company list through the single-shot driver. The fetch step builds an XML document
	 * by hand from up to two single-company requests.
	 */
	protected boolean syncCustomersData() {
		SqliteMetaData meta = new SqliteMetaData("syncCustomersData", "Customers");

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				// The wrapper element makes the concatenated company fragments parse as one
				// Companies document in updateData.
				String xmlCompanies = "<Companies>";
				
				int companyId = 0;
				// Fetches the user's own company first when credentials exist and name a positive
				// company id. A failed request is skipped without error.
				if (mApplication.getUserCredentials() != null && mApplication.getUserCredentials().getCompany() > 0){
					MethodResult res = mClient.fnGetCompany(mApplication.getUserCredentials().getCompany(), true);
					if (res.success){
						// Recorded only after a successful fetch, so that the current-company
						// check below does not download the same company twice.
						companyId = mApplication.getUserCredentials().getCompany();
						xmlCompanies += res.returnValue;
					}
				}
				
				GlobalSettings settings = GlobalSettings.getInstance();
				// Adds the current company when it differs from the company already fetched. For
				// example, user company 5 and current company 7 give two companies, while 5 and 5
				// give one.
				if (settings.getCurrentCompany() > 0 && companyId != settings.getCurrentCompany()){
					MethodResult res = mClient.fnGetCompany(settings.getCurrentCompany(), true);
					if (res.success)
						xmlCompanies += res.returnValue;
				}
								
				xmlCompanies += "</Companies>";
				
				// Built by setValue whether or not either request succeeded, so with both requests
				// failing the save step receives an empty Companies element.
				MethodResult result = new MethodResult();
				result.setValue(xmlCompanies);
				
				return result;
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult result = new MethodResult();
				// Unlike most save steps, which cast an already parsed object, this one parses the
				// XML string built by the fetch step.
				Companies companies = XmlObjectBase.parseObject(
						(String) data, Companies.class);
				// The table is cleared only when the parsed list is non-empty, so an empty or
				// failed download keeps the existing companies.
				if (XmlObjectsHelper.getItemsCount(companies)  > 0){
					CompanyDb db = new CompanyDb();
					db.deleteAllCompanies();
					if (!db.addOrUpdateCompanies(companies.getItems()))
						result.setError(db.getErrorMessage());
				}
				
				return result;
			}
		});

		return synchData2Sqlite(meta);
	}
	
	/**
	 * Syncs the locations for the current company through the single-shot driver. The save step
	 * can narrow the stored rows to the current location.
	 */
	protected boolean syncAllLocationsData() {
		SqliteMetaData meta = new SqliteMetaData("syncAllLocationsData",
				"Settings");

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				GlobalSettings settings = GlobalSettings.getInstance();
				LocationsParameters params = new LocationsParameters();
				params.companyId = settings.getCurrentCompany();
				// The company id is concatenated directly into this clause, and the whole string
				// is sent to fnGetLocationsForCompany as the where statement.
				params.whereStm = " AND ISNULL(CompanyCompanyLocation.Inactive,0) = 0 OR Location.Company=" + params.companyId +" AND ISNULL(CompanyCompanyLocation.InActive,0) = 1 ";
				
				return mClient.fnGetLocationsForCompany(params, true);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				Locations locations = XmlObjectBase.parseObject((String) data,
						Locations.class);
				GlobalSettings settings = GlobalSettings.getInstance();
				LocationDb db = new LocationDb();
				
				// Cleared before the count check, so an empty or unparsable response leaves the
				// location table empty.
				db.deleteAllLocations();
				
				if (XmlObjectsHelper.getItemsCount(locations) > 0){
					ArrayList<LocationItem> lstObjects = locations.getItems();
										
					// When a current location is set, at most one row is stored: the first whose
					// id matches. If none match, an empty list is passed to addOrUpdateLocations.
					if (settings.getCurrentLocation() > 0){
						ArrayList<LocationItem> lstItems = new ArrayList<LocationItem>();
						for (int i = 0; i < lstObjects.size(); i++)
							if (lstObjects.get(i).getLocationId() == settings.getCurrentLocation()){
								lstItems.add(lstObjects.get(i));
								break;
							}
						
						if (!db.addOrUpdateLocations(lstItems))
							res.setError(db.getErrorMessage());
						
						// Returns early so that the full list below is not stored as well.
						return res;
					}
					
					if (!db.addOrUpdateLocations(lstObjects))
						res.setError(db.getErrorMessage());
				}

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs articles once with default parameters. The table is emptied before the fetch, so a
	 * failed download leaves it empty.
	 */
	protected boolean syncArticlesData() {
		SqliteMetaData meta = new SqliteMetaData("syncArticlesData",
				"Articles");
		final ArticleDb db = new ArticleDb();
		db.deleteAllArticles();
		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				ArticlesParameters params = new ArticlesParameters();
				return mClient.fnGetArticles(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				// The client is expected to return a parsed Articles object here. A different type
				// would throw ClassCastException during the save.
				Articles articles = (Articles) data;
				if (XmlObjectsHelper.getItemsCount(articles)  > 0)
					if (!db.addOrUpdateArticles(articles.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});
		

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs the customer company's control categories. With a customerCompany of zero or less it
	 * does nothing, fires no callbacks, and returns true.
	 */
	protected boolean syncCompanyCompanyControlCategoriesData(
			final int customerCompany) {
		boolean result = true;

		if (customerCompany > 0) {
			SqliteMetaData meta = new SqliteMetaData(
					"syncCompanyCompanyControlCategoriesData",
					"CompanyCompanyControlCategories");
			final ControlCategoryDb db = new ControlCategoryDb();
			// Cleared only inside the positive branch, so a skipped call keeps the existing rows.
			db.deleteAllCompanyCompanyControlCategories();

			meta.setMethod(new ISynchSqliteDataMethod() {
				@Override
				public MethodResult getDataContent() {
					return mClient.GetCompanyCompanyControlCategories(
							customerCompany, false);
				}

				@Override
				public MethodResult updateData(Object data) {
					MethodResult res = new MethodResult();
					CompanyCompanyControlCategories companyCompanyControlCategories = (CompanyCompanyControlCategories) data;
					if (XmlObjectsHelper.getItemsCount(companyCompanyControlCategories)  > 0)
						if (!db.addOrUpdateCompanyCompanyControlCategories(companyCompanyControlCategories
								.getItems()))
							res.setError(db.getErrorMessage());

					return res;
				}
			});

			result = synchData2Sqlite(meta);
		}

		return result;
	}

	/**
	 * Syncs contact control categories once, after clearing the table, using the same
	 * cast-and-store save step as the other reference syncs.
	 */
	protected boolean syncContactControlCategoriesData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncContactControlCategoriesData", "ContactControlCategories");
		final ControlCategoryDb db = new ControlCategoryDb();
		db.deleteAllContactControlCategories();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.getContactControlCategories(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				ContactControlCategories contactControlCategories = (ContactControlCategories) data;
				if (XmlObjectsHelper.getItemsCount(contactControlCategories)  > 0)
					if (!db.addOrUpdateContactControlCategories(contactControlCategories
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs all control categories once, after clearing the table; an empty download leaves the
	 * table empty.
	 */
	protected boolean syncControlCategoriesData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncControlCategoriesData", "ControlCategories");
		final ControlCategoryDb db = new ControlCategoryDb();
		db.deleteAllControlCategories();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetControlCategories(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				ControlCategories controlCategories = (ControlCategories
						) data;
				if (XmlObjectsHelper.getItemsCount(controlCategories)  > 0)
					if (!db.addOrUpdateControlCategories(controlCategories
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs control-category companies once for the user's company, after clearing the table.
	 */
	protected boolean syncControlCategoryCompaniesData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncControlCategoryCompaniesData", "ControlCategoryCompanies");
		final ControlCategoryDb db = new ControlCategoryDb();
		db.deleteAllControlCategoryCompanies();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				// Reads the user's company without a null check, so credentials must be present
				// before this sync runs.
				return mClient.fnGetControlCategoryCompanies(
						false, mApplication.getUserCredentials().getCompany());
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				ControlCategoryCompanies controlCategoryComapnies = (ControlCategoryCompanies) data;
				if (XmlObjectsHelper.getItemsCount(controlCategoryComapnies)  > 0)
					if (!db.addOrUpdateControlCategoryCompanies(controlCategoryComapnies
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs job report field groups once, after clearing the table.
	 */
	protected boolean syncJobReportFieldGroupsData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncJobReportFieldGroupsData", "JobReportFieldGroups");
		final JobReportSheetDb db = new JobReportSheetDb();
		db.deleteAllJobReportFieldGroups();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetJobReportFieldGroups(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportFieldGroups jobReportFieldGroups = (JobReportFieldGroups) data;
				if (XmlObjectsHelper.getItemsCount(jobReportFieldGroups)  > 0)
					if (!db.addOrUpdateJobReportFieldGroups(jobReportFieldGroups
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs job report fields once, after clearing the table.
	 */
	protected boolean syncJobReportFieldsData() {
		SqliteMetaData meta = new SqliteMetaData("syncJobReportFieldsData",
				"JobReportFields");
		final JobReportSheetDb db = new JobReportSheetDb();
		db.deleteAllJobReportFields();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetJobReportFields(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportFields jobReportFields = (JobReportFields) data;
				if (XmlObjectsHelper.getItemsCount(jobReportFields)  > 0)
					if (!db.addOrUpdateJobReportFields(jobReportFields
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs the links between job report sheets and control categories once, after clearing the
	 * table.
	 */
	protected boolean syncJobReportSheetControlCategoriesData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncJobReportSheetControlCategoriesData",
				"JobReportSheetControlCategories");
		final JobReportSheetDb db = new JobReportSheetDb();
		db.deleteAllJobReportSheetControlCategories();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetJobReportSheetControlCategories(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportSheetControlCategories jobReportSheetControlCategories = (JobReportSheetControlCategories) data;
				if (XmlObjectsHelper.getItemsCount(jobReportSheetControlCategories)  > 0)
					if (!db.addOrUpdateJobReportSheetControlCategories(jobReportSheetControlCategories
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs the links between job report sheets and equipments once, after clearing the table.
	 */
	protected boolean syncJobReportSheetEquipmentsData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncJobReportSheetEquipmentsData",
				"JobReportSheetEquipments");
		final JobReportSheetDb db = new JobReportSheetDb();
		db.deleteAllJobReportSheetEquipments();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetJobReportSheetEquipments(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportSheetEquipments jobReportSheetEquipments = (JobReportSheetEquipments) data;
				if (XmlObjectsHelper.getItemsCount(jobReportSheetEquipments)  > 0)
					if (!db.addOrUpdateJobReportSheetEquipments(jobReportSheetEquipments
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs job report sheets once, after clearing the table.
	 */
	protected boolean syncJobReportSheetsData() {
		SqliteMetaData meta = new SqliteMetaData("syncJobReportSheetsData",
				"JobReportSheets");
		final JobReportSheetDb db = new JobReportSheetDb();
		db.deleteAllJobReportSheets();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetJobReportSheets(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportSheets jobReportSheets = (JobReportSheets) data;
				if (XmlObjectsHelper.getItemsCount(jobReportSheets)  > 0)
					if (!db.addOrUpdateJobReportSheets(jobReportSheets
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}

	/**
	 * Syncs job report sheet groups once, after clearing the table.
	 */
	protected boolean syncJobReportSheetGroupsData() {
		SqliteMetaData meta = new SqliteMetaData(
				"syncJobReportSheetGroupsData", "JobReportSheetGroups");
		final JobReportSheetDb db = new JobReportSheetDb();
		db.deleteAllJobReportSheetGroups();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnGetJobReportSheetGroups(false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportSheetGroups jobReportSheetGroups = (JobReportSheetGroups) data;
				if (XmlObjectsHelper.getItemsCount(jobReportSheetGroups)  > 0)
					if (!db.addOrUpdateJobReportSheetGroups(jobReportSheetGroups
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
	}
	
	/**
	 * Requests a job status summary and stores the responses locally. It also copies them into the
	 * caller's request object, which therefore serves both as input and as output.
	 */
	protected boolean syncJobStatusSummary(final JobStatusRequest jobStatusRequest){
		final SqliteMetaData meta = new SqliteMetaData(
				"syncJobStatusSummaryData", "JobStatusResponses");
		final JobStatusResponseDb db = new JobStatusResponseDb();
		// The previous responses are removed both from the table and from the request, so a failed
		// sync leaves both empty.
		db.deleteAllJobStatusResponses();
		
		jobStatusRequest.getResponses().getItems().clear();
		jobStatusRequest.setCompanyCustomer(GlobalSettings.getInstance().getCurrentCompany());
		jobStatusRequest.setLocationCustomer(GlobalSettings.getInstance().getCurrentLocation());
		// Without credentials the company id sent is 0 instead of throwing.
		jobStatusRequest.setCompanyId(mApplication.getUserCredentials() == null ? 0 : mApplication.getUserCredentials().getCompany());

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				return mClient.fnSummaryJobStatusByYears(jobStatusRequest, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				// The server answers with its own JobStatusRequest, and only its responses list is
				// used.
				JobStatusRequest request = (JobStatusRequest) data;
				// The responses are copied into the caller's request only after a successful
				// database write.
				if (db.addOrUpdateJobStatusResponses(request.getResponses().getItems()))
					jobStatusRequest.getResponses().addItems(request.getResponses().getItems());
				else
					res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchData2Sqlite(meta);
		
	}

	/**
	 * Syncs equipments page by page, after clearing the table. The window is moved by
	 * synchPartialData2Sqlite between calls.
	 */
	protected boolean syncEquipmentsData() {
		SqliteMetaData meta = new SqliteMetaData("syncEquipmentsData",
				"Equipments");
		final EquipmentDb db = new EquipmentDb();
		db.deleteAllEquipments();
		// Sets the same value the constructor already assigns. Changing it changes both the
		// request window width and the stop test.
		meta.setPartialSize(BaseBusiness.DEFAULT_PARTIAL_SIZE);

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				EquipmentParameters params = new EquipmentParameters();
				setCustomerValues(params);
				// The window is read at call time, not captured once, so each page requests the
				// range the driver has just advanced to.
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();

				return mClient.fnGetEquipmentsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				Equipments equipments = (Equipments) data;
				if (XmlObjectsHelper.getItemsCount(equipments)  > 0)
					if (!db.addOrUpdateEquipments(equipments.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs documents page by page after clearing the table. The fetch and save steps follow the
	 * equipment pattern.
	 */
	protected boolean syncDocumentsData() {
		SqliteMetaData meta = new SqliteMetaData("syncDocumentsData",
				"Documents");
		final DocumentDb db = new DocumentDb();
		db.deleteAllDocuments();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DocumentParameters params = new DocumentParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDocumentsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				Documents documents = (Documents) data;
				if (XmlObjectsHelper.getItemsCount(documents)  > 0)
					if (!db.addOrUpdateDocuments(documents.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs the links between documents and articles page by page, after clearing the table.
	 */
	protected boolean syncDocumentArticlesData() {
		SqliteMetaData meta = new SqliteMetaData("syncDocumentArticlesData",
				"DocumentArticles");
		final DocumentDb db = new DocumentDb();
		db.deleteAllDocumentArticles();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DocumentArticleParameters params = new DocumentArticleParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDocumentArticlesWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				DocumentArticles documentArticles = (DocumentArticles) data;
				if (XmlObjectsHelper.getItemsCount(documentArticles)  > 0)
					if (!db.addOrUpdateDocumentArticles(documentArticles
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs the links between documents and jobs page by page, after clearing the table.
	 */
	protected boolean syncDocumentJobsData() {
		SqliteMetaData meta = new SqliteMetaData("syncDocumentJobsData",
				"DocumentJobs");
		final DocumentDb db = new DocumentDb();
		db.deleteAllDocumentJobs();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DocumentJobParameters params = new DocumentJobParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDocumentJobsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				DocumentJobs documentJobs = (DocumentJobs) data;
				if (XmlObjectsHelper.getItemsCount(documentJobs)  > 0)
					if (!db.addOrUpdateDocumentJobs(documentJobs.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs the links between documents and equipments page by page, after clearing the table.
	 */
	protected boolean syncDocumentEquipmentsData() {
		SqliteMetaData meta = new SqliteMetaData("syncDocumentEquipmentsData",
				"DocumentEquipments");
		final DocumentDb db = new DocumentDb();
		db.deleteAllDocumentEquipments();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DocumentEquipmentParameters params = new DocumentEquipmentParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDocumentEquipmentsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				DocumentEquipments documentEquipments = (DocumentEquipments) data;
				if (XmlObjectsHelper.getItemsCount(documentEquipments)  > 0)
					if (!db.addOrUpdateDocumentEquipments(documentEquipments
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs jobs page by page, after clearing the table. Each page is written with addOrUpdateJobs
	 * as soon as it arrives.
	 */
	protected boolean syncJobsData() {
		SqliteMetaData meta = new SqliteMetaData("syncJobsData", "Jobs");
		final JobDb db = new JobDb();
		db.deleteAllJobs();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				JobParameters params = new JobParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetJobsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				Jobs jobs = (Jobs) data;
				if (XmlObjectsHelper.getItemsCount(jobs)  > 0)
					if (!db.addOrUpdateJobs(jobs.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs the links between jobs and equipments page by page, after clearing the table.
	 */
	protected boolean syncJobEquipmentsData() {
		SqliteMetaData meta = new SqliteMetaData("syncJobEquipmentsData",
				"JobEquipments");
		final JobDb db = new JobDb();
		db.deleteAllJobEquipments();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				JobEquipmentParameters params = new JobEquipmentParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetJobEquipmentsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobEquipments jobEquipments = (JobEquipments) data;
				if (XmlObjectsHelper.getItemsCount(jobEquipments)  > 0)
					if (!db.addOrUpdateJobEquipments(jobEquipments.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs job reports page by page, after clearing the table.
	 */
	protected boolean syncJobReportsData() {
		SqliteMetaData meta = new SqliteMetaData("syncJobReportsData",
				"JobReports");
		final JobReportDb db = new JobReportDb();
		db.deleteAllJobReports();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				JobReportParameters params = new JobReportParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetJobReportsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReports jobReports = (JobReports) data;
				if (XmlObjectsHelper.getItemsCount(jobReports)  > 0)
					if (!db.addOrUpdateJobReports(jobReports.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs job report values page by page, after clearing the table.
	 */
	protected boolean syncJobReportValuesData() {
		SqliteMetaData meta = new SqliteMetaData("syncJobReportValuesData",
				"JobReportValues");
		final JobReportDb db = new JobReportDb();
		db.deleteAllJobReportValues();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				JobReportValueParameters params = new JobReportValueParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetJobReportValuesWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				JobReportValues jobReportValues = (JobReportValues) data;
				if (XmlObjectsHelper.getItemsCount(jobReportValues)  > 0)
					if (!db.addOrUpdateJobReportValues(jobReportValues
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs data sets page by page. With isUpdateAll the table is cleared and customer parameters
	 * are used; otherwise the rows are merged into the existing table.
	 */
	protected boolean syncDataSetsData(boolean isUpdateAll) {
		SqliteMetaData meta = new SqliteMetaData("syncDataSetsData", "DataSets");
		final DataSheetDb db = new DataSheetDb();
		if (isUpdateAll)
			db.deleteAllDataSets();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DataSetParameters params = new DataSetParameters();

				// In the merge mode only the user's supplier company is sent, with location and
				// owner set to 0. Credentials must then be non-null.
				if (isUpdateAll)
					setCustomerValues(params);
				else {
					params.companySupplier = mApplication.getUserCredentials()
							.getCompany();
					params.locationId = 0;
					params.companyOwner = 0;
				}

				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDataSetsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				DataSets dataSets = (DataSets) data;
				if (XmlObjectsHelper.getItemsCount(dataSets)  > 0)
					if (!db.addOrUpdateDataSets(dataSets.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs data values page by page, with the same two modes as syncDataSetsData: full replace
	 * with customer parameters, or merge filtered by the user's supplier company.
	 */
	protected boolean syncDataValuesData(boolean isUpdateAll) {
		SqliteMetaData meta = new SqliteMetaData("syncDataValuesData",
				"DataValues");
		final DataSheetDb db = new DataSheetDb();

		if (isUpdateAll)
			db.deleteAllDataValues();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DataValueParameters params = new DataValueParameters();

				if (isUpdateAll)
					setCustomerValues(params);
				else {
					params.companySupplier = mApplication.getUserCredentials()
							.getCompany();
					params.locationId = 0;
					params.companyOwner = 0;
				}

				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDataValuesWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				DataValues dataValues = (DataValues) data;
				if (XmlObjectsHelper.getItemsCount(dataValues)  > 0)
					if (!db.addOrUpdateDataValues(dataValues.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs data sheet items page by page. isUpdateAll only decides whether the table is cleared
	 * first; the request always uses the customer parameters.
	 */
	protected boolean syncDataSheetItemsData(boolean isUpdateAll) {
		SqliteMetaData meta = new SqliteMetaData("syncDataSheetItemsData",
				"DataSheetItems");
		final DataSheetDb db = new DataSheetDb();
		
		if (isUpdateAll)
			db.deleteAllDataSheetItems();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				DataSheetItemParameters params = new DataSheetItemParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetDataSheetItemsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				DataSheetItems dataSheetItems = (DataSheetItems) data;
				if (XmlObjectsHelper.getItemsCount(dataSheetItems)  > 0)
					if (!db.addOrUpdateDataSheetItems(dataSheetItems
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs image records page by page into the images table, after clearing it.
	 */
	protected boolean syncImageInfosData() {
		SqliteMetaData meta = new SqliteMetaData("syncImageInfosData",
				"Images");
		final ImageDb db = new ImageDb();
		db.deleteAllImageInfos();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				ImageParameters params = new ImageParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetImagesWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				ImageInfos imageInfos = (ImageInfos) data;
				if (XmlObjectsHelper.getItemsCount(imageInfos) > 0)
					if (!db.addOrUpdateImageInfos(imageInfos.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}
	
	/**
	 * Syncs the links between images and equipments page by page, after clearing the table.
	 */
	protected boolean syncImageEquipmentsData() {
		SqliteMetaData meta = new SqliteMetaData("syncImageEquipmentsData",
				"ImageEquipments");
		final ImageDb db = new ImageDb();
		db.deleteAllImageEquipments();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				ImageEquipmentParameters params = new ImageEquipmentParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();
				return mClient.fnGetImageEquipmentsWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				ImageEquipments imageEquipments = (ImageEquipments) data;
				if (XmlObjectsHelper.getItemsCount(imageEquipments) > 0)
					if (!db.addOrUpdateImageEquipments(imageEquipments.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Syncs image job report values page by page. The table is cleared before the first page is
	 * requested.
	 */
	protected boolean syncImageJobReportValuesData(boolean keepChanges) {
		SqliteMetaData meta = new SqliteMetaData(
				"syncImageJobReportValuesData", "ImageJobReportValues");
		final ImageDb db = new ImageDb();
		db.deleteAllImageJobReportValues();

		meta.setMethod(new ISynchSqliteDataMethod() {
			@Override
			public MethodResult getDataContent() {
				ImageJobReportParameters params = new ImageJobReportParameters();
				setCustomerValues(params);
				params.from = meta.getPartialFrom();
				params.to = meta.getPartialTo();

				return mClient
						.fnGetImageJobReportValuesWithPaging(params, false);
			}

			@Override
			public MethodResult updateData(Object data) {
				MethodResult res = new MethodResult();
				ImageJobReportValues imageJobReportValues = (ImageJobReportValues) data;
				if (XmlObjectsHelper.getItemsCount(imageJobReportValues)  > 0)
					if (!db.addOrUpdateImageJobReportValues(imageJobReportValues
							.getItems()))
						res.setError(db.getErrorMessage());

				return res;
			}
		});

		return synchPartialData2Sqlite(meta);
	}

	/**
	 * Runs the single-shot reference syncs in this fixed order and ignores their results. A
	 * failure in one does not stop the later ones, and the caller cannot tell whether any of them
	 * failed.
	 */
	protected void syncMetaFiles(int customerCompanyId) {
		syncArticlesData();
		syncControlCategoriesData();
		syncControlCategoryCompaniesData();
		syncJobReportFieldGroupsData();
		syncJobReportFieldsData();
		syncJobReportSheetControlCategoriesData();
		syncJobReportSheetEquipmentsData();
		syncJobReportSheetsData();
		syncJobReportSheetGroupsData();
		syncContactControlCategoriesData();

		// The customer-specific control categories are requested only for a positive customer
		// company id.
		if (customerCompanyId > 0)
			syncCompanyCompanyControlCategoriesData(customerCompanyId);
		
		
	}
}
