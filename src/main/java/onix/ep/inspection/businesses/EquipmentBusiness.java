/*
 * Runs equipment searches on a background task, reads single equipment, search criteria, documents
 * and EPC serials from the local databases, builds online and offline paths for documents and
 * pictures, copies an equipment into several new ones, and creates document and picture records
 * whose files are copied into per-credential folders. Each database read through an EquipmentDb,
 * DocumentDb, SearchCriteriaDb or EpcSerialDb is followed by DbManager closing the current
 * database. The search and copy methods first stop any running task and then replace mTask,
 * reporting to the view before and after the work. The normal and review searches share one
 * remembered search, mPreviousSearchParams, which lets the user step back from an equipment list
 * to a category summary.
 */
package onix.ep.inspection.businesses;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentCopyItem;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.inspection.classes.SearchCriteriaItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EpcSerialDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.SearchCriteriaDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DocumentEquipmentItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EPCSerialItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class EquipmentBusiness extends BaseBusiness {

	/**
	 * Parameters of the last search that returned a category summary instead of equipment; set to
	 * null when a search starts without reuseLastCondition, and shared by the normal and review
	 * flows.
	 */
	private EquipmentSearchParameters mPreviousSearchParams;

	/**
	 * Callbacks for the search flow: the pre-search call receives the parameters object that run
	 * later queries with, and the post-search call receives the result map.
	 */
	public interface ISearchEquipmentsView {
		public void onFillSearchEquipmentsForm(EquipmentSearchParameters searchParams);
		public void onClearSearch();
		
		public void onPreSearchEquipments(EquipmentSearchParameters searchParams);
		public void onPostSearchEquipments(MethodResult result);
	}

	/**
	 * Builds a fresh parameters object that is handed to onPreSearchEquipments before run queries
	 * with it, so whatever it holds after that call is what the search uses.
	 */
	public void searchEquipments(final ISearchEquipmentsView view, boolean reuseLastCondition){
		stopBusinessTask();
		
		if(!reuseLastCondition)	mPreviousSearchParams = null;
		
		final EquipmentSearchParameters params = new EquipmentSearchParameters();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {

			@Override
			public void onTaskBefore() {
				if(view != null) view.onPreSearchEquipments(params);
			}

			@Override
			public MethodResult run() {
				MethodResult res = new MethodResult();
				
				EquipmentDb dbEquipment = new EquipmentDb();
				
				ArrayList<EquipmentCategory> categories = dbEquipment.getEquipmentCategories(params);
				DbManager.getInstance().closeCurrentDatabase();
				
				int count = 0;
				if(categories != null){
					for (EquipmentCategory item : categories) {
						count += item.equipmentCount;
					}
				}
				
				HashMap<String, Object> values = new HashMap<String, Object>();
				// Example: two categories with 150 and 120 items give a total of 270 > 200, so
				// with no category chosen (-1) only the categories are returned; if categories is
				// null, count stays 0 and the size check is never reached.
				values.put("EquipmentTotal", count);
				
				// too many results: return the categories and remember the search
				if(count > 200 && params.category == -1 && categories.size() > 1){					
					values.put("EquipmentCategories", categories);
					
					mPreviousSearchParams = params;
				}else{
					// True only when an earlier category summary is still remembered, letting the
					// view offer a way back to it.
					values.put("CanBackPreviousSearch", (mPreviousSearchParams == null ? false : true));
					
					values.put("Equipments", dbEquipment.getEquipments(params));
					DbManager.getInstance().closeCurrentDatabase();
				}
				
				res.setValue(values);
				
				return res;
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				if(view != null) view.onPostSearchEquipments(result);
			}

		});		
	}
	
	/**
	 * Same flow as searchEquipments but with the review queries; it writes the same
	 * mPreviousSearchParams, so a normal and a review search overwrite each other's remembered
	 * state.
	 */
	public void searchEquipmentsForReview(final ISearchEquipmentsView view, boolean reuseLastCondition){
		stopBusinessTask();
		
		if(!reuseLastCondition)	mPreviousSearchParams = null;
		
		final EquipmentSearchParameters params = new EquipmentSearchParameters();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {

			@Override
			public void onTaskBefore() {
				if(view != null) view.onPreSearchEquipments(params);
			}

			@Override
			public MethodResult run() {
				MethodResult res = new MethodResult();
				
				EquipmentDb dbEquipment = new EquipmentDb();
				
				ArrayList<EquipmentCategory> categories = dbEquipment.getEquipmentCategoriesForReview(params);
				DbManager.getInstance().closeCurrentDatabase();
				
				int count = 0;
				if(categories != null){
					for (EquipmentCategory item : categories) {
						count += item.equipmentCount;
					}
				}
				
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("EquipmentTotal", count);
				
				// too many results: return the categories and remember the search
				if(count > 200 && params.category == -1 && categories.size() > 1){					
					values.put("EquipmentCategories", categories);
					
					mPreviousSearchParams = params;
				}else{
					values.put("CanBackPreviousSearch", (mPreviousSearchParams == null ? false : true));
					
					values.put("Equipments", dbEquipment.getEquipmentsForReview(params));
					DbManager.getInstance().closeCurrentDatabase();
				}
				
				res.setValue(values);
				
				return res;
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				if(view != null) view.onPostSearchEquipments(result);
			}

		});		
	}
	
	
	/**
	 * Refills the form with the remembered parameters and searches again with reuse set, so the
	 * memory is not cleared before the new search runs.
	 */
	public void backPreviousSearch(ISearchEquipmentsView view){
		if(mPreviousSearchParams != null && view != null){
			view.onFillSearchEquipmentsForm(mPreviousSearchParams);
			searchEquipments(view, true);
		}
	}
	
	/**
	 * The category is set only while the form is filled and then restored, so the stored search
	 * keeps its original category; e.g. stored -1, picked 5: the form shows 5 and the stored value
	 * stays -1.
	 */
	public void nextPreviousSearchOnCategory(int category, ISearchEquipmentsView view){
		if(mPreviousSearchParams != null && view != null){
			int oldCategory = mPreviousSearchParams.category;
			mPreviousSearchParams.category = category;
			view.onFillSearchEquipmentsForm(mPreviousSearchParams);
			mPreviousSearchParams.category = oldCategory;
			
			searchEquipments(view, true);
		}
	}
	
	/**
	 * Review counterpart of backPreviousSearch, rerunning through searchEquipmentsForReview.
	 */
	public void backPreviousSearchForReview(ISearchEquipmentsView view){
		if(mPreviousSearchParams != null && view != null){
			view.onFillSearchEquipmentsForm(mPreviousSearchParams);
			searchEquipmentsForReview(view, true);
		}
	}
	
	/**
	 * Review counterpart of nextPreviousSearchOnCategory, with the same temporary category swap.
	 */
	public void nextPreviousSearchOnCategoryForReview(int category, ISearchEquipmentsView view){
		if(mPreviousSearchParams != null && view != null){
			int oldCategory = mPreviousSearchParams.category;
			mPreviousSearchParams.category = category;
			view.onFillSearchEquipmentsForm(mPreviousSearchParams);
			mPreviousSearchParams.category = oldCategory;
			
			searchEquipmentsForReview(view, true);
		}
	}
	

	
	public EquipmentItem getEquipmentById(DoubleKey key){
		EquipmentDb db = new EquipmentDb();
		
		EquipmentItem result = db.getEquipmentById(key);
		DbManager.getInstance().closeCurrentDatabase();
		
		return result;
	}
	
	public EquipmentItem getEquipmentByGlobalId(String globalId){
		EquipmentDb db = new EquipmentDb();
		
		EquipmentItem result = db.getEquipmentByGlobalId(globalId);
		DbManager.getInstance().closeCurrentDatabase();
		
		return result;
	}
	
	public EquipmentItem getInspectedEquipmentByGlobalId(String globalId){
		EquipmentDb db = new EquipmentDb();
		
		EquipmentItem result = db.getInspectedEquipmentByGlobalId(globalId);
		DbManager.getInstance().closeCurrentDatabase();
		
		return result;
	}
	
	/**
	 * Returns null for a null or empty id without opening the database; the key carries only the
	 * local id.
	 */
	public SearchCriteriaItem getSearchCriteria(String searchCriteriaLocalId){
		SearchCriteriaItem item = null;
		
		if(!StringHelper.isNullOrEmpty(searchCriteriaLocalId)){
			DoubleKey key = new DoubleKey();
			key.localId = searchCriteriaLocalId;
			
			SearchCriteriaDb db = new SearchCriteriaDb();
			item = db.getSearchCriteriaByJobId(key);
			DbManager.getInstance().closeCurrentDatabase();
		}
		
		return item;
	}
	
	/**
	 * Returns the newest document of the given type, where DOCUMENT_TYPE_FROM_UNKOWN accepts every
	 * type; null when equipment is null or nothing matches.
	 */
	public DocumentItem getLastestDocument(EquipmentItem equipment, Enums.DocumentType type){
		DocumentItem document = null;
		
		if(equipment != null){
			DocumentDb db = new DocumentDb();
			ArrayList<DocumentItem> documentList = db.getDocumentsByEquipmentId(equipment.getKey());
			DbManager.getInstance().closeCurrentDatabase();
			
			if(documentList != null && documentList.size() != 0){
				for (DocumentItem doc : documentList) {
					if(type == Enums.DocumentType.DOCUMENT_TYPE_FROM_UNKOWN || type.getValue() == doc.getDocumentType()){
						if(document == null){
							document = doc;
						}else if(document.getDate().compareTo(doc.getDate()) <= 0){
							document = doc;
						}
					}
				}
				
				// The chosen document is kept as its own reference, so clearing the list does not
				// lose it.
				documentList.clear();
			}
		}
		
		return document;
	}
	
	/**
	 * Positive ids are server records and get a service URL, e.g. id 42 gives
	 * "<documentUri>?Document=42"; zero or negative ids give "".
	 */
	public String getDocumentOnlinePath(DocumentItem doc){
		String path = "";
		
		if(doc != null && doc.getKey().id > 0){
			path = String.format("%s?Document=%d", mApplication.getServiceAddress().getDocumentUri(), doc.getKey().id);
		}
		
		return path;
	}
	
	/**
	 * Only negative ids are local records; the file name is the local id plus an extension taken
	 * from the content type, under the credentials "documents" folder.
	 */
	public String getDocumentOfflinePath(DocumentItem doc){
		String path = "";
		
		if(doc != null && doc.getKey().id < 0){
			final String extension = IOHelper.getExtensionByContentType(doc.getContentType());
			path = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "documents", doc.getKey().localId, extension);
		}
		
		return path;
	}
	
	/**
	 * Same rule as documents, adding ImageReturn=1 to the image request.
	 */
	public String getPictureOnlinePath(ImageInfoItem pic){
		String path = "";
		
		if(pic != null && pic.getKey().id > 0){
			path = String.format("%s?Image=%d&ImageReturn=1", mApplication.getServiceAddress().getDocumentUri(), pic.getKey().id);
		}
		
		return path;
	}
	
	/**
	 * Same rule as getDocumentOfflinePath but under the "images" folder.
	 */
	public String getPictureOfflinePath(ImageInfoItem pic){
		String path = "";
		
		if(pic != null && pic.getKey().id < 0){
			final String extension = IOHelper.getExtensionByContentType(pic.getContentType());
			path = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "images", pic.getKey().localId, extension);
		}
		
		return path;
	}
	
	/**
	 * Keeps only EPCs whose locked flag is 0; returns an empty list, never null, when there are
	 * none.
	 */
	public ArrayList<String> getAvailbleEPCs(){
		EpcSerialDb db = new EpcSerialDb();
		ArrayList<EPCSerialItem> items = db.getEpcSerials(false);
		
		ArrayList<String> epcs = new ArrayList<String>();
		if(items != null && items.size() > 0){
			for (EPCSerialItem item : items) {
				if(item.getLocked() == 0) epcs.add(item.getEpc());
			}
		}
		DbManager.getInstance().closeCurrentDatabase();
		
		return epcs;
	}
	
	
	public interface ICopyEquipmentView {		
		public void onPreCopyEquipment(EquipmentItem equipment);
		public void onPostCopyEquipment(MethodResult result, ArrayList<EquipmentItem> addedEquipments);		
	}
	
	/**
	 * Returns without any callback when the source is null or there is nothing to copy.
	 */
	public void copyEquipment(final EquipmentItem equipment, final ArrayList<EquipmentCopyItem> list, final ICopyEquipmentView view){
		if(equipment == null || list == null || list.size() == 0) return;
		
		stopBusinessTask();
		// Filled inside run and read in onTaskFinish, so the view gets the built copies even when
		// saving fails.
		final ArrayList<EquipmentItem> equipmentList = new ArrayList<EquipmentItem>();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
						
			@Override
			public void onTaskBefore() {
				if(view != null) view.onPreCopyEquipment(equipment);	
			}
			
			@Override
			public MethodResult run() {
				for (EquipmentCopyItem item : list) {
					EquipmentItem equipmentItem = new EquipmentItem();
					equipmentItem.copyValues(equipment);
					
					// Each copy gets IGNORE_VALUE_INT as its id and a new random local id so it
					// does not share the source's keys.
					equipmentItem.getKey().id = Constants.IGNORE_VALUE_INT;
					equipmentItem.getKey().randomLocalId();					
					equipmentItem.setOwnerEquipmentID(item.ownerId);
					equipmentItem.setSerialNumber(item.serialNumber);
					equipmentItem.setBatchNo(item.batchNumber);					
					equipmentItem.setProducedYear(item.producedYear);
					equipmentItem.setGlobalId(item.epc);
					
					equipmentItem.setObjectState(Enums.ObjectState.ADDED.getValue());
					
					equipmentList.add(equipmentItem);
				}
				
				MethodResult result = new MethodResult();
				EquipmentDb db = new EquipmentDb();
				
				// On failure the database's error message goes into the result; only on success is
				// the user database updated.
				boolean isSuccess = db.copyEquipment(equipment, equipmentList);
				DbManager.getInstance().closeCurrentDatabase();
				
				if(!isSuccess){
					result.setError(db.getErrorMessage());
				}else{
					DbManager.getInstance().updateUserDatabase();
				}
				
				return result;
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if(view != null) view.onPostCopyEquipment(result, equipmentList);	
			}
		});
		
	}
	
	/**
	 * Valid only for a non-null equipment with a control category above zero.
	 */
	protected boolean checkValidEquipmentControlcategory(EquipmentItem equipment){
		boolean valid = false;
		
		if(equipment != null && equipment.getControlCategory() > 0){
			valid = true;
		}
		
		return valid;
	}
	
	/**
	 * Null equipment is invalid; e.g. serial "" with batch "B1" is valid, and nulls are passed
	 * through getEscapeNullValue before comparing to "".
	 */
	protected boolean checkValidEquipment(EquipmentItem equipment){
		boolean valid = false;
		
		if(equipment != null){
			valid = true;
			
			if(valid){
				// invalid only when both serial number and batch number are empty
				if(StringHelper.getEscapeNullValue(equipment.getSerialNumber()).equals("") &&
						StringHelper.getEscapeNullValue(equipment.getBatchNo()).equals("")){
					valid = false;
				}
			}
		}
		
		return valid;
	}
	
	
	/**
	 * Link record between a document and an equipment; both arguments must be non-null because
	 * their keys are read directly.
	 */
	protected DocumentEquipmentItem createDocumentEquipment(EquipmentItem equipment, DocumentItem doc){
		DocumentEquipmentItem documentEquipment = new DocumentEquipmentItem();
		documentEquipment.getDocumentKey().copyValues(doc.getKey());
		documentEquipment.getEquipmentKey().copyValues(equipment.getKey());
		
		documentEquipment.setObjectState(Enums.ObjectState.ADDED.getValue());
		
		return documentEquipment;
	}
	
	protected DocumentItem createUserManual(String path, String description){
		DocumentItem doc = new DocumentItem();
		doc.getKey().randomLocalId();
		doc.setDocumentType(Enums.DocumentType.DOCUMENT_TYPE_INSTRUCTIONS.getValue());
		if(StringHelper.isNullOrEmpty(description)){
			doc.setDescription(String.format("%s: %s", BaseApplication.getInstance().getString(R.string._user_manual), IOHelper.getFileNameWithoutExtension(path)));
		}else{
			doc.setDescription(description);
		}
		
		doc.setDate(new Date());
		doc.setContentType(getFileContentType(path));
		doc.setObjectState(Enums.ObjectState.ADDED.getValue());
		
		return doc;
	}

	/**
	 * Same as createUserManual but typed as a certificate and labelled with the certificate
	 * string.
	 */
	protected DocumentItem createCertificate(String path, String description){
		DocumentItem doc = new DocumentItem();
		doc.getKey().randomLocalId();
		doc.setDocumentType(Enums.DocumentType.DOCUMENT_TYPE_CERTIFICATE.getValue());
		if(StringHelper.isNullOrEmpty(description)){
			doc.setDescription(String.format("%s: %s", BaseApplication.getInstance().getString(R.string._certificate), IOHelper.getFileNameWithoutExtension(path)));
		}else{
			doc.setDescription(description);
		}
		
		doc.setDate(new Date());
		doc.setContentType(getFileContentType(path));
		doc.setObjectState(Enums.ObjectState.ADDED.getValue());
		
		return doc;
	}
	
	/**
	 * Picture document whose default description is the bare file name without a label.
	 */
	protected DocumentItem createDocumentPicture(String path, String description){
		DocumentItem doc = new DocumentItem();
		doc.getKey().randomLocalId();
		doc.setDocumentType(Enums.DocumentType.DOCUMENT_TYPE_PICTURE.getValue());
		doc.setDescription(StringHelper.isNullOrEmpty(description) ? IOHelper.getFileNameWithoutExtension(path) : description);
		doc.setDate(new Date());
		doc.setContentType(getFileContentType(path));
		doc.setObjectState(Enums.ObjectState.ADDED.getValue());
		
		return doc;
	}
	
	/**
	 * Unlike the document builders, the image record gets no date or document type.
	 */
	protected ImageInfoItem createPicture(String path, String description){
		ImageInfoItem pic = new ImageInfoItem();
		pic.getKey().randomLocalId();
		pic.setDescription(StringHelper.isNullOrEmpty(description) ? IOHelper.getFileNameWithoutExtension(path) : description);
		pic.setContentType(getFileContentType(path));
		pic.setObjectState(Enums.ObjectState.ADDED.getValue());
		
		return pic;
	}

	/**
	 * Copies into <credentials>/documents/<localId>.<ext> with ext from the source file name;
	 * returns false for a null doc or when the folder cannot be created. The offline path getters
	 * rebuild the name from the content type instead, so the two only line up when both yield the
	 * same extension.
	 */
	protected boolean setDocumentFile(DocumentItem doc, File file){
		boolean copied = false;
		
		if(doc != null){
			final String dir = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "documents");
			if(IOHelper.createDirIfNotExists(dir)){
				final String extension = IOHelper.getExtension(file.getName());
				final String destPath = String.format("%s/%s.%s", dir, doc.getKey().localId, extension);
				
				copied = IOHelper.copyFileSafe(file, new File(destPath));
			}
		}
		
		return copied;
	}
	
	/**
	 * Picture counterpart of setDocumentFile, copying into the credentials "images" folder.
	 */
	protected boolean setPictureFile(ImageInfoItem pic, File file){
		boolean copied = false;
		
		if(pic != null){
			final String dir = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "images");
			if(IOHelper.createDirIfNotExists(dir)){
				final String extension = IOHelper.getExtension(file.getName());
				final String destPath = String.format("%s/%s.%s", dir, pic.getKey().localId, extension);
				
				copied = IOHelper.copyFileSafe(file, new File(destPath));
			}
		}
		
		return copied;
	}

	/**
	 * Maps "pdf" to application/pdf and png, jpg, jpeg or bmp to image/<ext>, e.g. "photo.jpg"
	 * gives "image/jpg"; anything else, or no extension, gives "". Wrapping in pipes makes the
	 * lookup match whole entries only, so "pn" does not match "png".
	 */
	protected String getFileContentType(String path){
		final String extension = IOHelper.getExtension(path);
		
		if(extension.length() > 0){
			if(extension.equals("pdf")){
				return "application/pdf";
			}else if("|png|jpg|jpeg|bmp|".contains(String.format("|%s|", extension))){
				return "image/" + extension;
			}
		}
		
		return "";
	}

}
