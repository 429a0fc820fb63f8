/*
 * Manages one equipment record while it is being edited. The record lives in a single shared
 * EquipmentEditItem held by mApplication, together with its data set, data values, documents and
 * images. setEquipmentData and setArticleToEquipment fill that item from the local databases and
 * notify the view. The add and change methods copy new files into the EditEquipment temp folders
 * and mark the item as changed. Save, delete and upload each run inside a BusinessTask: they
 * validate the equipment, write it through EquipmentDb and copy the staged files into the user's
 * credentials folders. Upload then sends every part to a server inspection as XML and binaries,
 * polls until the server has processed it, and merges the server's copies back into the item and
 * the local databases.
 */
package onix.ep.inspection.businesses;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.EquipmentEditItem;
import onix.ep.inspection.datasources.DataSheetDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EpcSerialDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.LocationDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.ArticleItem;
import onix.ep.orderimportservice.entities.DataSetItem;
import onix.ep.orderimportservice.entities.DataSets;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DataValues;
import onix.ep.orderimportservice.entities.DocumentEquipmentItem;
import onix.ep.orderimportservice.entities.DocumentEquipments;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.Documents;
import onix.ep.orderimportservice.entities.EPCSerialItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.Equipments;
import onix.ep.orderimportservice.entities.ImageEquipmentItem;
import onix.ep.orderimportservice.entities.ImageEquipments;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.ImageInfos;
import onix.ep.orderimportservice.entities.Inspection;
import onix.ep.orderimportservice.entities.InspectionBinary;
import onix.ep.orderimportservice.entities.InspectionXml;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.orderimportservice.entities.XmlArrayListBase;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

/**
 * Sits between the edit screen and the data layers, using the inherited mApplication, mClient and
 * mTask. Every public method works on the same shared edit item from
 * mApplication.getEquipmentEdit(), not on a copy held by this instance.
 */
public class EquipmentEditBusiness extends EquipmentBusiness {

    private final int EXISTING_EPC_ERROR = -101;

    /**
     * Callbacks the edit screen implements. For background work, each onPre callback is invoked
     * from the task's onTaskBefore and each onPost callback from its onTaskFinish.
     * onShowMessageUploadData is called from inside the upload task's run().
     */
    public interface IEquipmentEditView {

        /**
         * Called after the shared item has been refilled by setEquipmentData or
         * setArticleToEquipment, and again at the end of an upload that the server processed.
         */
        void onChangeEquipment(EquipmentEditItem equipmentEdit);

        void onChangePicture(MethodResult result);

        void onAddedCertificate(MethodResult result);

        void onAddedUserManual(MethodResult result);

        void onPostInvalidEPC();

        void onPreSaveEquipment(EquipmentEditItem equipmentEdit);

        void onPostSaveEquipment(MethodResult result);

        void onPreUploadEquipment();

        /**
         * Receives one progress line for each XML part sent during upload and one for each
         * synchronization step that follows.
         */
        void onShowMessageUploadData(String msg);

        void onPostUploadEquipment(MethodResult result);

        void onPreDeleteEquipment(EquipmentEditItem equipmentEdit);

        void onPostDeleteEquipment(MethodResult result);
    }

    /**
     * May be null; every callback in this class is guarded by a null check.
     */
    private IEquipmentEditView mView = null;
    /**
     * Server inspection that the upload flow creates lazily and reuses across uploads on this
     * instance. After a HANDLED or WARNING result its id is reset to Constants.IGNORE_VALUE_INT.
     * The next upload registers it again whenever its id is zero or negative.
     */
    private Inspection mInspection = null;
    /**
     * Counts constructions across all instances, so finalize can tell whether it belongs to the
     * newest instance.
     */
    private static volatile int sLastInstanceNo = 0;
    /**
     * The value of sLastInstanceNo right after this instance's own increment.
     */
    private final int mInstanceNo;

    /**
     * Guarantees that a shared edit item exists, so the other methods see a non-null item, and
     * creates both temp folders that the file-copy methods write into.
     */
    public EquipmentEditBusiness(IEquipmentEditView view) {
        super();
        mView = view;
        mInspection = null;
        mInstanceNo = ++sLastInstanceNo;
        // An existing item is kept as it is, so edits staged by an earlier instance survive. Only
        // a missing item is replaced with a fresh one.
        EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
        if(equipmentEdit == null) {
            equipmentEdit = new EquipmentEditItem();
            mApplication.setEquipmentEdit(equipmentEdit);
        }
        IOHelper.createDirIfNotExists(BaseApplication.getTempDir("EditEquipment/Images"));
        IOHelper.createDirIfNotExists(BaseApplication.getTempDir("EditEquipment/Documents"));
    }

    /**
     * Runs only when the garbage collector finalizes this instance. Staged files are deleted then,
     * whether or not they were saved, unless a newer instance has been created since.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(mInstanceNo == sLastInstanceNo) {
            IOHelper.emptyFolder(BaseApplication.getTempDir("EditEquipment/Images"));
            IOHelper.emptyFolder(BaseApplication.getTempDir("EditEquipment/Documents"));
        }
        if(mInspection != null) {
            mInspection = null;
        }
    }

    /**
     * Reads the locations of one company from LocationDb, then closes the current database.
     * Returns whatever LocationDb returns, which may be null or empty.
     */
    public ArrayList<LocationItem> getLocations(int iCompanyId) {
        ArrayList<LocationItem> list = null;
        LocationDb mDbObject = new LocationDb();
        list = mDbObject.getLocations(iCompanyId);
        DbManager.getInstance().closeCurrentDatabase();
        return list;
    }

    /**
     * Returns the first EPC whose locked flag is 0, in the order getEpcSerials(false) lists them.
     * For example, with entries locked 1 "A", locked 0 "B" and locked 0 "C", the result is "B".
     * Returns an empty string when the list is null, empty or fully locked.
     */
    public String getFirstAvailbleEPC() {
        String epc = "";
        EpcSerialDb mDbObject = new EpcSerialDb();
        ArrayList<EPCSerialItem> list = mDbObject.getEpcSerials(false);
        // The database is closed before the scan because the list is already in memory.
        DbManager.getInstance().closeCurrentDatabase();
        if (list != null && list.size() > 0) {
            for (EPCSerialItem epcSerial : list) {
                if (epcSerial.getLocked() == 0) {
                    epc = epcSerial.getEpc();
                    break;
                }
            }
        }
        return epc;
    }

    /**
     * Prepares the shared item for a new equipment (null argument) or for an existing one. It
     * first wipes the item and both temp folders, so staged files that were never saved are lost.
     * Does nothing when no shared item exists.
     */
    public void setEquipmentData(EquipmentItem equipment) {
        EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
        if (equipmentEdit != null) {
            equipmentEdit.resetData();
            IOHelper.emptyFolder(BaseApplication.getTempDir("EditEquipment/Images"));
            IOHelper.emptyFolder(BaseApplication.getTempDir("EditEquipment/Documents"));

            // New equipment: it gets a random local id, the ADDED state, the user's company as
            // supplier and the current company as owner.
            if(equipment == null) {
                EquipmentItem mEquipment = equipmentEdit.getEquipment();
                mEquipment.getKey().randomLocalId();
                mEquipment.setObjectState(Enums.ObjectState.ADDED.getValue());
                mEquipment.setCompanySupplier(mApplication.getUserCredentials().getCompany());
                mEquipment.setCompanyOwner(GlobalSettings.getInstance().getCurrentCompany());
                int currentLocation = GlobalSettings.getInstance().getCurrentLocation();
                // A current location of 0 or less leaves the location that resetData put in place.
                if(currentLocation > 0) {
                    mEquipment.setLocationId(currentLocation);
                }
                // The new data set gets its own local id and points at the equipment through its
                // local id, so both can be inserted together before either has a server id.
                DataSetItem mDataSet = equipmentEdit.getDataSet();
                mDataSet.getKey().randomLocalId();
                mDataSet.getEquipmentKey().localId = equipmentEdit.getEquipment().getKey().localId;
                mDataSet.setObjectState(Enums.ObjectState.ADDED.getValue());
            } else {
                // Existing equipment: all fields are copied and the state is set to UPDATED, so
                // saving writes it back as an update.
                equipmentEdit.getEquipment().copyValuesFull(equipment);
                equipmentEdit.getEquipment().setObjectState(Enums.ObjectState.UPDATED.getValue());

                DataSheetDb mDataSheetDb = new DataSheetDb();
                DataSetItem mDataSet = mDataSheetDb.getDataSetByEquipmentId(equipment.getKey());
                if(mDataSet != null) {
                    equipmentEdit.getDataSet().copyValues(mDataSet);
                    ArrayList<DataValueItem> listDataValues = mDataSheetDb.getDataValuesByDataSetId(mDataSet.getKey());
                    // Loaded values are marked UPDATED, so saving rewrites the existing rows
                    // instead of inserting duplicates.
                    if(listDataValues != null && listDataValues.size() > 0) {
                        for(DataValueItem dataValue : listDataValues) {
                            dataValue.setObjectState(Enums.ObjectState.UPDATED.getValue());
                        }
                        equipmentEdit.getDataValues().addAll(listDataValues);
                    }
                } else {
                    // When the equipment has no data set yet, a fresh one is keyed locally and
                    // linked by copying the equipment's whole key.
                    mDataSet = equipmentEdit.getDataSet();
                    mDataSet.getKey().randomLocalId();
                    mDataSet.getEquipmentKey().copyValues(equipmentEdit.getEquipment().getKey());
                }

                // Documents and images are appended as loaded, with their states left unchanged.
                DocumentDb mDocumentDb = new DocumentDb();
                ArrayList<DocumentItem> listDocuments = mDocumentDb.getDocumentsByEquipmentId(equipment.getKey());
                if(listDocuments != null && listDocuments.size() > 0) {
                    equipmentEdit.getDocuments().addAll(listDocuments);
                }

                ImageDb mImageDb = new ImageDb();
                ArrayList<ImageInfoItem> listImageInfos = mImageDb.getImagesByEquipmentId(equipment.getKey());
                if(listImageInfos != null && listImageInfos.size() > 0) {
                    equipmentEdit.getImages().addAll(listImageInfos);
                }
                // A single close after all three lookups.
                DbManager.getInstance().closeCurrentDatabase();
            }

            if (mView != null) {
                mView.onChangeEquipment(equipmentEdit);
            }
        }
    }

    /**
     * Applies a catalogue article to an item that is not in edit mode. It overwrites the
     * equipment's descriptive fields, clears the data values, documents and images, and then, if
     * the article id is greater than 0, copies in the article's data sheet values and documents. A
     * null article, a missing item or an item in edit mode changes nothing and sends no callback.
     */
    public void setArticleToEquipment(ArticleItem article) {
        if(article != null) {
            EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
            if(equipmentEdit != null && !equipmentEdit.isEdit()) {
                equipmentEdit.setIsChanged(true);
                EquipmentItem mEquipment = equipmentEdit.getEquipment();
                mEquipment.setType(article.getType());
                mEquipment.setTypeInfo(article.getTypeInfo());
                mEquipment.setArticle(article.getArticleId());
                mEquipment.setArticleNo(article.getArticleNo());
                mEquipment.setControlCategory(article.getControlCategory());
                mEquipment.setWll(article.getWll());
                mEquipment.setSwl(article.getSwl());
                mEquipment.setMaker(article.getMaker());
                mEquipment.setProducedYear(article.getProdYear());
                mEquipment.setProducedAccTo(article.getProdAccTo());
                mEquipment.setComment(article.getComment());
                mEquipment.setPlacement(article.getPlacement());

                // Clearing the lists drops any earlier article's data and any documents or images
                // the user added. Their staged files stay in the temp folders.
                equipmentEdit.getDataValues().clear();
                equipmentEdit.getDocuments().clear();
                equipmentEdit.getImages().clear();

                // With an article id of 0 or less, only the fields above are copied and no
                // datasheet or document lookup takes place.
                if(article.getArticleId() > 0) {
                    DataSheetDb mDataSheetDb = new DataSheetDb();
                    DataSetItem mDataSet = mDataSheetDb.getDataSetByArticleId(article.getArticleId());
                    if(mDataSet != null) {
                        DataSetItem equipmentDataSet = equipmentEdit.getDataSet();
                        ArrayList<DataValueItem> listDataValues = mDataSheetDb.getDataValuesByDataSetId(mDataSet.getKey());
                        if (listDataValues != null && listDataValues.size() > 0) {
                            for (DataValueItem mDataValue : listDataValues) {
                                // Only values whose data-set key refers to the article's data set
                                // are copied.
                                if (mDataSet.getKey().isReference(mDataValue.getDataSetKey())) {
                                    DataValueItem dataValueNew = new DataValueItem();
                                    dataValueNew.copyValues(mDataValue);

                                    //generate keys
                                    dataValueNew.getKey().id = Constants.IGNORE_VALUE_INT;
                                    dataValueNew.getKey().randomLocalId();
                                    dataValueNew.getDataSetKey().copyValues(equipmentDataSet.getKey());
                                    dataValueNew.setObjectState(Enums.ObjectState.ADDED.getValue());

                                    equipmentEdit.getDataValues().add(dataValueNew);
                                }
                            }
                        }
                    }

                    DocumentDb mDocumentDb = new DocumentDb();
                    // Article documents are added as the objects DocumentDb returns, with no new
                    // keys.
                    ArrayList<DocumentItem> listDocuments = mDocumentDb.getDocumentsByArticleId(article.getArticleId());
                    if (listDocuments != null && listDocuments.size() > 0) {
                        equipmentEdit.getDocuments().addAll(listDocuments);
                    }

                    DbManager.getInstance().closeCurrentDatabase();
                }

                if (mView != null) {
                    mView.onChangeEquipment(equipmentEdit);
                }
            }
        }
    }

    /**
     * Adds a certificate file. The number is checked first, then the path, and a failure is
     * reported without copying. On success the file is copied to <Documents temp>/<localId>.<ext>.
     * For example, "/x/cert.pdf" with local id "abc" becomes ".../abc.pdf" if getExtension returns
     * "pdf". Every outcome reaches onAddedCertificate, with the new document as returnValue.
     */
    public void addCertificateToEquipment(String sPath, String sNumber) {
        EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
        if (equipmentEdit != null) {
            MethodResult result = new MethodResult();
            if(StringHelper.isNullOrEmpty(sNumber)) {
                result.setError(mApplication.getString(R.string._certificate_number_empty_error));
            } else if(!IOHelper.checkPathExist(sPath)) {
                result.setError(mApplication.getString(R.string._no_directory));
            } else {
                String outputFolder = BaseApplication.getTempDir("EditEquipment/Documents");
                DocumentItem newDocument = this.createCertificate(sPath, sNumber);
                try {
                    String sExtension = IOHelper.getExtension(sPath);
                    String destPath = String.format("%s/%s.%s", outputFolder, newDocument.getKey().localId, sExtension);
                    IOHelper.copyFile(new File(sPath), new File(destPath));
                    // The document is listed only after the copy succeeds, so a failed copy leaves
                    // no entry pointing at a missing file.
                    equipmentEdit.getDocuments().add(newDocument);
                    result.returnValue = newDocument;
                    equipmentEdit.setIsChanged(true);

                } catch (IOException e) {
                    // The error code is the exception's hash code, not a fixed code.
                    result.setError(e.getMessage(), e.hashCode());
                }
            }
            if (mView != null) {
                mView.onAddedCertificate(result);
            }
        }
    }

    /**
     * Works like addCertificateToEquipment, except that no number is required; sNumber is passed
     * to createUserManual as given, even if empty.
     */
    public void addUserManualToEquipment(String sPath, String sNumber) {
        EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
        if (equipmentEdit != null) {
            MethodResult result = new MethodResult();
            if(!IOHelper.checkPathExist(sPath)) {
                result.setError(mApplication.getString(R.string._no_directory));
            } else {
                String outputFolder = BaseApplication.getTempDir("EditEquipment/Documents");
                DocumentItem newDocument = this.createUserManual(sPath, sNumber);
                try {
                    String sExtension = IOHelper.getExtension(sPath);
                    String destPath = String.format("%s/%s.%s", outputFolder, newDocument.getKey().localId, sExtension);
                    Log.i("despath", destPath);
                    IOHelper.copyFile(new File(sPath), new File(destPath));
                    equipmentEdit.getDocuments().add(newDocument);
                    result.returnValue = newDocument;
                    equipmentEdit.setIsChanged(true);

                } catch (IOException e) {
                    result.setError(e.getMessage(), e.hashCode());
                }
            }
            if (mView != null) {
                mView.onAddedUserManual(result);
            }
        }
    }

    /**
     * Stores a bitmap as the item's latest picture in the Images temp folder. It replaces the
     * latest picture if that one is not yet on the server, and adds a new picture otherwise. Does
     * nothing when the item or the bitmap is null.
     */
    public void changeLastestPicture(Bitmap bmp, String description) {
        EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
        if(equipmentEdit != null && bmp != null) {
            MethodResult result = new MethodResult();
            // The latest picture's local id is reused only while it has no server id. Otherwise,
            // or when that local id is empty, a new UUID is generated.
            String fileName = "";
            ImageInfoItem lastestPicture = equipmentEdit.getLastestPicture();
            if(lastestPicture != null && lastestPicture.getKey().id <= 0) {
                fileName = lastestPicture.getKey().localId;
            }

            if(StringHelper.getEscapeNullValue(fileName).equals("")) {
                fileName = UUID.randomUUID().toString();
            }

            // The file is always written as .png. When a local id is reused, the write overwrites
            // the earlier staged file of the same name.
            String filePath = String.format("%s/%s.png", BaseApplication.getTempDir("EditEquipment/Images"), fileName);

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(filePath);
                // Android ignores the quality argument for lossless PNG output.
                bmp.compress(Bitmap.CompressFormat.PNG, BaseBusiness.DEFAULT_COMPRESS_QUALITY, fOut);
                fOut.flush();
            } catch (Exception e) {
                result.setError(e.getMessage(), e.hashCode());
                // A write failure returns here. The image list stays unchanged and the view gets
                // the error through onChangePicture.
                if (mView != null) {
                    mView.onChangePicture(result);
                }
                return;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Only a successful write gets this far.
            if(result.success) {
                // Change path: the local id and therefore the file name stay the same, while the
                // content type is recomputed from the new .png path and the description is
                // replaced.
                if (lastestPicture != null && lastestPicture.getKey().id <= 0) {
                    //change
                    lastestPicture.setContentType(this.getFileContentType(filePath));
                    lastestPicture.setDescription(description);
                } else {
                    //add
                    lastestPicture = this.createPicture(filePath, description);
                    lastestPicture.getKey().localId = fileName;
                    equipmentEdit.getImages().add(lastestPicture);
                }
                equipmentEdit.setIsChanged(true);
            }

            if (mView != null) {
                mView.onChangePicture(result);
            }
        }
    }

    /**
     * Removes the latest picture only when it has no server id (id of 0 or less): it deletes the
     * staged file and drops the entry. Server pictures, or a missing item or picture, leave
     * everything unchanged and send no callback.
     */
    public void removePicture() {
        EquipmentEditItem equipmentEdit = mApplication.getEquipmentEdit();
        ImageInfoItem lastestPicture = equipmentEdit != null ? equipmentEdit.getLastestPicture() : null;
        if(equipmentEdit != null && lastestPicture != null && lastestPicture.getKey().id <= 0) {
            MethodResult result = new MethodResult();
            // The file name is rebuilt from the content type, so it must map back to the extension
            // used when the file was written.
            String extension = IOHelper.getExtensionByContentType(lastestPicture.getContentType());
            String filePath = String.format("%s/%s.%s", BaseApplication.getTempDir("EditEquipment/Images"), lastestPicture.getKey().localId, extension);
            IOHelper.deleteFile(filePath);
            equipmentEdit.getImages().remove(lastestPicture);
            equipmentEdit.setIsChanged(true);
            
            if (mView != null) {
                mView.onChangePicture(result);
            }
        }
    }

    /**
     * Looks in the temp Images folder first, so a staged but unsaved picture wins. It then looks
     * in the credentials images folder. Returns an empty string when neither file exists or
     * imageInfo is null.
     */
    public String getOfflinePathOfImage(ImageInfoItem imageInfo) {
        if(imageInfo != null) {
            String extension = IOHelper.getExtensionByContentType(imageInfo.getContentType());
            String path = String.format("%s/%s.%s", BaseApplication.getTempDir("EditEquipment/Images"), imageInfo.getKey().localId, extension);
            if(IOHelper.checkPathExist(path)) {
                return path;
            }

            path = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "images", imageInfo.getKey().localId, extension);
            if(IOHelper.checkPathExist(path)) {
                return path;
            }
        }
        return "";
    }

    /**
     * Deletes the equipment from the local database in a background task, after the same two
     * validations that saving uses. Any running task is stopped first because mTask holds only one
     * task.
     */
    public void deleteEquipmentEdit(final EquipmentEditItem equipmentEdit) {
        stopBusinessTask();
        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask() {
            @Override
            public void onTaskBefore() {
                if(mView != null) {
                    mView.onPreDeleteEquipment(equipmentEdit);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if(mView != null) {
                    mView.onPostSaveEquipment(result);
                }
            }

            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                // A null item or a failed validation returns an error without touching the
                // database.
                if (equipmentEdit == null) {
                    result.setError(mApplication.getResources().getString(R.string._null_object));
                } else {
                    if(!checkValidEquipment(equipmentEdit.getEquipment())) {
                        result.setError(mApplication.getResources().getString(R.string._equipment_require_fields));
                    } else if(!checkValidEquipmentControlcategory(equipmentEdit.getEquipment())) {
                        result.setError(mApplication.getResources().getString(R.string._missing_control_category));
                    } else {
                        EquipmentDb mDbObject = new EquipmentDb();
                        boolean isSuccess = mDbObject.deleteEquipmentEdit(equipmentEdit);
                        DbManager.getInstance().closeCurrentDatabase();
                        // On success the item is flagged as deleted and no longer changed. On
                        // failure the delete flag is cleared and the database's message becomes
                        // the error.
                        if(isSuccess) {
                            equipmentEdit.setIsChanged(false);
                            equipmentEdit.setIsDelete(true);
                            // Called after each successful local write, as in save and upload.
                            DbManager.getInstance().updateUserDatabase();
                        } else {
                            equipmentEdit.setIsDelete(false);
                            result.setError(mDbObject.getErrorMessage());
                        }
                    }
                }
                return result;
            }
        }
        );
    }

    /**
     * Validates the item, writes it through addOrUpdateEquipmentEdit, closes the database and
     * copies the staged files into the credentials folders, all in a background task. The result
     * goes to onPostSaveEquipment.
     */
    public void saveEquipmentEdit(final EquipmentEditItem equipmentEdit) {
        stopBusinessTask();
        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask() {
            @Override
            public void onTaskBefore() {
                if(mView != null) {
                    mView.onPreSaveEquipment(equipmentEdit);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if(mView != null) {
                    mView.onPostSaveEquipment(result);
                }
            }

            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                if (equipmentEdit == null) {
                    result.setError(mApplication.getResources().getString(R.string._null_object));
                } else {
                    if(!checkValidEquipment(equipmentEdit.getEquipment())) {
                        result.setError(mApplication.getResources().getString(R.string._equipment_require_fields));
                    } else if(!checkValidEquipmentControlcategory(equipmentEdit.getEquipment())) {
                        result.setError(mApplication.getResources().getString(R.string._missing_control_category));
                    } else {
                        EquipmentDb mDbObject = new EquipmentDb();
                        boolean isSuccess = mDbObject.addOrUpdateEquipmentEdit(equipmentEdit);
                        DbManager.getInstance().closeCurrentDatabase();
                        if(isSuccess) {
                            //copy temp files into the user folders
                            if(saveTempFiles()) {
                                equipmentEdit.setIsChanged(false);
                            } else {
                                result.setError(mApplication.getString(R.string._copy_folder_failed));
                            }
                
                            // Runs even when the file copy fails, because the database write has
                            // already succeeded.
                            DbManager.getInstance().updateUserDatabase();
                        } else {
                            result.setError(mDbObject.getErrorMessage());
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Saves the item locally and then pushes it to the server through an inspection. A null item
     * is ignored without any callback. initWcfClient runs before the task, so mClient is ready
     * inside run().
     */
    public void uploadEquipment(final EquipmentEditItem equipmentEdit) {
        if(equipmentEdit != null) {
            this.initWcfClient();
            stopBusinessTask();
            mTask = new BusinessTask();
            mTask.executeTask(new IBusinessTask() {
                @Override
                public void onTaskBefore() {
                    if(mView != null) {
                        mView.onPreUploadEquipment();
                    }
                }

                @Override
                public void onTaskFinish(MethodResult result) {
                    if(mView != null) {
                        mView.onPostUploadEquipment(result);
                    }
                }

                @Override
                public MethodResult run() {
                    MethodResult result = new MethodResult();
                    if(!checkValidEquipment(equipmentEdit.getEquipment())) {
                        result.setError(mApplication.getResources().getString(R.string._equipment_require_fields));
                    } else if(!checkValidEquipmentControlcategory(equipmentEdit.getEquipment())) {
                        result.setError(mApplication.getResources().getString(R.string._missing_control_category));
                    } else {
                        EquipmentDb mDbObject = new EquipmentDb();
                        boolean isSuccess = mDbObject.addOrUpdateEquipmentEdit(equipmentEdit);
                        if(!isSuccess) {
                            result.setError(mDbObject.getErrorMessage());
                        } else {
                            // After a successful local write the equipment is treated as an
                            // existing row, so later saves update it.
                            equipmentEdit.getEquipment().setObjectState(Enums.ObjectState.UPDATED.getValue());
                            //copy temp files into the user folders
                            if(!saveTempFiles()) {
                                result.setError(mApplication.getString(R.string._copy_folder_failed));
                                return result;
                            }
                            equipmentEdit.setIsChanged(false);

                            // First upload on this instance: the inspection starts as NOT_READY
                            // for the current company and location.
                            if(mInspection == null) {
                                GlobalSettings settings = GlobalSettings.getInstance();
                                mInspection = new Inspection();
                                mInspection.setStatus(Enums.InspectionStatus.INSPECTION_STATUS_NOT_READY.getValue());
                                mInspection.setCustomerCompanyId(settings.getCurrentCompany());
                                mInspection.setCustomerLocationId(settings.getCurrentLocation());
                            }

                            // Only an inspection without a positive id is registered. The returned
                            // object replaces the local one and carries the server id that
                            // addOrUpdateInspectionXml needs. Any failure ends the task with the
                            // server's result.
                            if(mInspection.getInspectionId() <= 0) {
                                result = mClient.fnAddOrUpdateInspection(mInspection);
                                if(result.success && result.returnValue != null) {
                                    mInspection = (Inspection)result.returnValue;
                                } else {
                                    return result;
                                }
                            }

                            // Each part is sent as its own XML. The returned ids, which are 0 when
                            // nothing was accepted, are kept to fetch the processed XML later. A
                            // failed part does not stop the others.
                            int equipmentXmlId = uploadEquipment(equipmentEdit.getEquipment());
                            int dataSetXmlId = uploadDataSet(equipmentEdit.getDataSet());
                            int dataValueXmlId = uploadDataValues(equipmentEdit.getDataValues());
                            int documentXmlId = uploadDocuments(equipmentEdit.getDocuments());
                            int documentEquipmentXmlId = uploadDocumentEquipments(equipmentEdit.getEquipment(), equipmentEdit.getDocuments());
                            int imageInfoXmlId = uploadImages(equipmentEdit.getImages());
                            int imageEquipmentXmlId = uploadImageEquipments(equipmentEdit.getEquipment(), equipmentEdit.getImages());
                            // The result of this call becomes the task result. Any status other
                            // than READY ends the task here with no synchronization.
                            result = mClient.fnProcessInspection(mInspection, true);
                            if(result.success && result.returnValue != null) {
                                mInspection = (Inspection)result.returnValue;
                                if(mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_READY.getValue()) {
                                    // poll the server until the inspection has been processed
                                    while(mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_READY.getValue()) {
                                        try {
                                            Thread.sleep(5000);//sleep 5s
                                            MethodResult resInspection = mClient.fnGetInspection(mInspection.getInspectionId());
                                            if(resInspection.success && resInspection.returnValue != null) {
                                                Inspection inspection = (Inspection)resInspection.returnValue;
                                                mInspection.setStatus(inspection.getStatus());
                                            }
                                        } catch(InterruptedException e) {
                                            // An interrupt restores the thread's interrupt flag
                                            // and ends the task with an upload failure.
                                            Thread.currentThread().interrupt();
                                            result.setError(mApplication.getString(R.string._upload_failed));
                                            return result;
                                        }
                                    }

                                    // An ERROR status ends the task without synchronizing
                                    // anything.
                                    if(mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_ERROR.getValue()) {
                                        result.setError(mApplication.getString(R.string._upload_failed));
                                        return result;
                                    }

                                    // Each step fetches the processed XML by the id recorded
                                    // during upload and merges it. The equipment comes first, then
                                    // the data set and values, then the documents and images with
                                    // their links.
                                    synchEquipments(equipmentEdit, equipmentXmlId);
                                    synchProperties(equipmentEdit, dataSetXmlId, dataValueXmlId);
                                    synchDocuments(equipmentEdit, documentXmlId);
                                    synchDocumentEquipments(equipmentEdit, documentEquipmentXmlId);
                                    synchImageInfos(equipmentEdit, imageInfoXmlId);
                                    synchImageEquipments(equipmentEdit, imageEquipmentXmlId);

                                    // HANDLED deletes the server inspection and WARNING cleans it.
                                    // Both reset the id, so the next upload starts a new
                                    // inspection. Any other status keeps the id for reuse.
                                    if(mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_HANDLED.getValue()) {
                                        mClient.fnDeleteInspection(mInspection);
                                        mInspection.setInspectionId(Constants.IGNORE_VALUE_INT);
                                    } else if(mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_WARNING.getValue()) {
                                        mClient.fnCleanInspection(mInspection);
                                        mInspection.setInspectionId(Constants.IGNORE_VALUE_INT);
                                    }

                                    // Removes the data sets stored for this equipment's local id
                                    // that are no longer in use.
                                    DataSheetDb mDataSheetDb = new DataSheetDb();
                                    mDataSheetDb.deleteAllUnusedDataSetsByEquipmentLocalId(equipmentEdit.getEquipment().getKey());
                                    DbManager.getInstance().closeCurrentDatabase();

                                    DbManager.getInstance().updateUserDatabase();
                                    // Tells the view from inside run() that the item now holds the
                                    // server's data. onPostUploadEquipment follows.
                                    if (mView != null) {
                                        mView.onChangeEquipment(equipmentEdit);
                                    }
                                }
                            }
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Copies the Documents temp folder into <credentials>/documents, then the Images temp folder
     * into <credentials>/images. Images are skipped if the documents copy fails. Returns false if
     * either copy fails.
     */
    private boolean saveTempFiles() {
        boolean isSucess = true;
        String sInputFolder = BaseApplication.getTempDir("EditEquipment/Documents");
        String sOutputFolder = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "documents");
        isSucess = IOHelper.copyFolder(new File(sInputFolder), new File(sOutputFolder));

        if(isSucess) {
            sInputFolder = BaseApplication.getTempDir("EditEquipment/Images");
            sOutputFolder = String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "images");
            isSucess = IOHelper.copyFolder(new File(sInputFolder), new File(sOutputFolder));
        }
        return isSucess;
    }

    /**
     * Wraps a list's XML in an InspectionXml for the current inspection and sends it. mInspection
     * must already hold its server id. It shows a progress line such as "<upload text> : Documents
     * (2)." and returns the server's XML id, or 0 when the call fails.
     */
    private <T extends XmlArrayListBase<?>> int addOrUpdateInspectionXml(String name, T list, int typeNo) {
        int xmlId = 0;
        InspectionXml xml = new InspectionXml();
        xml.setInspectionId(mInspection.getInspectionId());
        xml.setXmlType(typeNo);
        xml.setXmlContent(list.generateXml());
        if(mView != null) {
            String msg = String.format("%s : %s (%d).", mApplication.getString(R.string._upload_data), name, list.getItemsCount());
            mView.onShowMessageUploadData(msg);
        }
        MethodResult resXml = mClient.fnAddOrUpdateInspectionXml(xml);
        if(resXml.success && resXml.returnValue != null) {
            InspectionXml newXml = (InspectionXml)resXml.returnValue;
            xmlId = newXml.getInspectionXmlId();
        }
        return xmlId;
    }

    /**
     * Sends the single equipment. A location of IGNORE_VALUE_INT is changed to NULL_INT on the
     * equipment object itself before the XML is built.
     */
    private int uploadEquipment(EquipmentItem equipment) {
        Equipments equipments = new Equipments();
        if(equipment.getLocationId() == Constants.IGNORE_VALUE_INT) {
            equipment.setLocationId(Constants.NULL_INT);
        }
        equipments.getItems().add(equipment);
        return addOrUpdateInspectionXml("Equipment", equipments, BaseBusiness.XML_UPLOAD_EQUIPMENTS);
    }

    /**
     * Sends the single data set as a one-item list.
     */
    private int uploadDataSet(DataSetItem dataSet) {
        DataSets dataSets = new DataSets();
        dataSets.getItems().add(dataSet);
        return addOrUpdateInspectionXml("DataSet", dataSets, BaseBusiness.XML_UPLOAD_DATASETS);
    }

    /**
     * Sends every data value in the list, whatever its state. Returns 0 for a null list.
     */
    private int uploadDataValues(ArrayList<DataValueItem> dataValueList) {
        int xmlId = 0;
        if(dataValueList != null) {
            DataValues dataValues = new DataValues();
            dataValues.addItems(dataValueList);
            xmlId = addOrUpdateInspectionXml("DataValues", dataValues, BaseBusiness.XML_UPLOAD_DATAVALUES);
        }
        return xmlId;
    }
    
    /**
     * Sends only documents without a server id (id of 0 or less). The XML is still sent when none
     * qualify. If it is accepted, each file is read from the temp folder or else from the
     * credentials folder. Missing or empty files are skipped. Each file is uploaded as a binary
     * keyed by its local id and the XML id, and the upload result is not checked.
     */
    private int uploadDocuments(ArrayList<DocumentItem> documentList) {
        int xmlId = 0;
        if(documentList != null) {
            Documents documents = new Documents();
            for(DocumentItem item : documentList) {
                if(item.getKey().id <= 0) {
                    documents.getItems().add(item);
                }
            }
            xmlId = addOrUpdateInspectionXml("Documents", documents, BaseBusiness.XML_UPLOAD_DOCUMENTS);
    
            if(xmlId > 0) {
                for(DocumentItem document : documents.getItems()) {
                    String extension = IOHelper.getExtensionByContentType(document.getContentType());
                    String filePath = String.format("%s/%s.%s", BaseApplication.getTempDir("EditEquipment/Documents"), document.getKey().localId, extension);
                    if(!IOHelper.checkPathExist(filePath)) {
                        filePath = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "documents", document.getKey().localId, extension);
                        if(!IOHelper.checkPathExist(filePath)) {
                            continue;
                        }
                    }
                    MethodResult resBinary = IOHelper.readBinaryFile(filePath);
                    if(resBinary.success && resBinary.returnValue != null) {
                        byte[] fileContent = (byte[]) resBinary.returnValue;
                        if(fileContent != null && fileContent.length != 0) {
                            InspectionBinary binary = new InspectionBinary();
                            binary.setBinaryId(document.getKey().localId);
                            binary.setInspectionXmlId(xmlId);
                            mClient.fnUploadInspectionBinary(binary, fileContent);
                        }
                    }    
                }
            }
        }
        return xmlId;
    }

    /**
     * Sends the document links stored locally for the equipment. These rows exist because upload
     * writes the item to the database first. Only links with a negative id are included.
     * documentList serves only as a null check.
     */
    private int uploadDocumentEquipments(EquipmentItem equipment, ArrayList<DocumentItem> documentList) {
        int xmlId = 0;
        if(equipment != null && documentList != null) {
            DocumentDb mDbObject = new DocumentDb();
            ArrayList<DocumentEquipmentItem> list = mDbObject.getDocumentEquipmentsByEquipmentId(equipment.getKey());
            DocumentEquipments documentEquipmentList = new DocumentEquipments();
            for(DocumentEquipmentItem documentEquipment : list) {
                if(documentEquipment.getDocumentEquipmentId() < 0) {
                    documentEquipmentList.getItems().add(documentEquipment);
                }
            }
            xmlId = addOrUpdateInspectionXml("DocumentEquipments", documentEquipmentList, BaseBusiness.XML_UPLOAD_DOCUMENTEQUIPMENTS);
        }
        return xmlId;
    }

    /**
     * The same flow as uploadDocuments, applied to images: only images with an id of 0 or less,
     * files found in the temp or credentials images folder, and binaries keyed by local id.
     */
    private int uploadImages(ArrayList<ImageInfoItem> imageList) {
        int xmlId = 0;
        if(imageList != null) {
            ImageInfos imageInfos = new ImageInfos();
            for(ImageInfoItem item : imageList) {
                if(item.getKey().id <= 0) {
                    imageInfos.getItems().add(item);
                }
            }
            xmlId = addOrUpdateInspectionXml("ImageInfos", imageInfos, BaseBusiness.XML_UPLOAD_IMAGEINFOS);
    
            if(xmlId > 0) {
                for(ImageInfoItem imageInfo : imageInfos.getItems()) {
                    String extension = IOHelper.getExtensionByContentType(imageInfo.getContentType());
                    String filePath = String.format("%s/%s.%s", BaseApplication.getTempDir("EditEquipment/Images"), imageInfo.getKey().localId, extension);
                    if(!IOHelper.checkPathExist(filePath)) {
                        filePath = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "images", imageInfo.getKey().localId, extension);
                        if(!IOHelper.checkPathExist(filePath)) {
                            continue;
                        }
                    }
                    MethodResult resBinary = IOHelper.readBinaryFile(filePath);
                    if(resBinary.success && resBinary.returnValue != null) {
                        byte[] fileContent = (byte[]) resBinary.returnValue;
                        if(fileContent != null && fileContent.length != 0) {
                            InspectionBinary binary = new InspectionBinary();
                            binary.setBinaryId(imageInfo.getKey().localId);
                            binary.setInspectionXmlId(xmlId);
                            mClient.fnUploadInspectionBinary(binary, fileContent);
                        }
                    }
                }
            }
        }
        return xmlId;
    }

    /**
     * Sends the image links stored locally for the equipment whose id is negative. imageList
     * serves only as a null check.
     */
    private int uploadImageEquipments(EquipmentItem equipment, ArrayList<ImageInfoItem> imageList) {
        int xmlId = 0;
        if(equipment != null && imageList != null) {
            ImageDb mDbObject = new ImageDb();
            ArrayList<ImageEquipmentItem> list = mDbObject.getImageEquipmentsByEquipmentId(equipment.getKey());
            ImageEquipments imageEquipmentList = new ImageEquipments();
            for(ImageEquipmentItem imageEquipment : list) {
                if(imageEquipment.getImageEquipmentId() < 0) {
                    imageEquipmentList.getItems().add(imageEquipment);
                }
            }
            xmlId = addOrUpdateInspectionXml("ImageEquipments", imageEquipmentList, BaseBusiness.XML_UPLOAD_IMAGEEQUIPMENTS);
        }
        return xmlId;
    }

    /**
     * Fetches the processed XML by id and parses it into the requested list type. Returns null
     * when the id is not positive, the call fails, or the returned value is not an InspectionXml.
     */
    private <T extends XmlObjectBase> T getInspectionXmlObject(int xmlId, Class<T> cls) {
        if(xmlId > 0) {
            MethodResult resXml = mClient.fnGetInspectionXml(xmlId);
            if(resXml.success && resXml.returnValue != null && resXml.returnValue instanceof InspectionXml) {
                InspectionXml xml = (InspectionXml)resXml.returnValue;
                return XmlObjectBase.parseObject(xml.getXmlContent(), cls);
            }
        }
        return null;
    }

    /**
     * Shows a progress line in the form "<synch text> : name.".
     */
    private void showSynchDataMessage(String name) {
        if(mView != null) {
            String msg = String.format("%s : %s.", mApplication.getString(R.string._synch_data), name);
            mView.onShowMessageUploadData(msg);
        }
    }

    /**
     * Replaces the staged equipment with the first server item and marks it NONE. The local
     * database is updated whenever the equipment has a server id, even if the XML could not be
     * fetched.
     */
    private void synchEquipments(EquipmentEditItem equipmentEdit, int xmlId) {
        Equipments equipmentList = getInspectionXmlObject(xmlId, Equipments.class);
        if(equipmentList != null && equipmentList.getItemsCount() > 0) {
            equipmentEdit.getEquipment().copyValuesFull(equipmentList.getItem(0));
            equipmentEdit.getEquipment().setObjectState(Enums.ObjectState.NONE.getValue());
        }
        showSynchDataMessage("Equipment");

        if(equipmentEdit.getEquipment().getKey().id > 0) {
            EquipmentDb mDbObject = new EquipmentDb();
            mDbObject.synchronizeEquipment(equipmentEdit.getEquipment());
        }
    }

    /**
     * Copies the first server data set into the item. Server values are matched to staged values
     * by key reference. Only matched values are updated, and they become NONE only once they have
     * a server id.
     */
    private void synchProperties(EquipmentEditItem equipmentEdit, int dataSetXmlId, int dataValueXmlId) {
        DataSets dataSetList = getInspectionXmlObject(dataSetXmlId, DataSets.class);
        if (dataSetList != null && dataSetList.getItemsCount() > 0) {
            equipmentEdit.getDataSet().copyValues(dataSetList.getItem(0));
            equipmentEdit.getDataSet().setObjectState(Enums.ObjectState.NONE.getValue());
        }
        DataValues dataValueList = getInspectionXmlObject(dataValueXmlId, DataValues.class);
        if (dataValueList != null && dataValueList.getItemsCount() > 0) {
            for(DataValueItem newItem : dataValueList.getItems()) {
                for(DataValueItem oldItem : equipmentEdit.getDataValues()) {
                    if(oldItem.getKey().isReference(newItem.getKey())) {
                        oldItem.copyValues(newItem);
                        if(oldItem.getKey().id > 0) {
                            oldItem.setObjectState(Enums.ObjectState.NONE.getValue());
                        }
                        break;
                    }
                }
            }
        }
        showSynchDataMessage("Properties");

        // Local rows are synchronized only after the data set has a server id. Every fetched value
        // is written, including ones that matched no staged value.
        if (equipmentEdit.getDataSet().getKey().id > 0) {
            DataSheetDb mDataSheetDb = new DataSheetDb();
            if (dataSetList != null) {
                for (DataSetItem dataSet : dataSetList.getItems()) {
                    mDataSheetDb.synchronizeDataSet(dataSet);
                }
            }
            if (dataValueList != null) {
                mDataSheetDb.synchronizeDataValues(dataValueList.getItems());
            }
        }
    }

    /**
     * Merges server documents into matching staged documents by key. The progress line and the
     * local write happen only when the server returned at least one document.
     */
    private void synchDocuments(EquipmentEditItem equipmentEdit, int documentXmlId) {
        Documents documentList = getInspectionXmlObject(documentXmlId, Documents.class);
        if(documentList != null && documentList.getItemsCount() > 0) {
            for(DocumentItem newItem : documentList.getItems()) {
                for(DocumentItem oldItem : equipmentEdit.getDocuments()) {
                    if(oldItem.getKey().isReference(newItem.getKey())) {
                        oldItem.copyValues(newItem);
                        if(oldItem.getKey().id > 0) {
                            oldItem.setObjectState(Enums.ObjectState.NONE.getValue());
                        }
                        break;
                    }
                }
            }
            showSynchDataMessage("Documents");
            DocumentDb mDbObject = new DocumentDb();
            mDbObject.synchronizeDocuments(documentList.getItems());
        }
    }

    /**
     * Writes the server's document links to the local database; the staged item is not changed.
     */
    private void synchDocumentEquipments(EquipmentEditItem equipmentEdit, int documentEquipmentXmlId) {
        DocumentEquipments documentEquipmentList = getInspectionXmlObject(documentEquipmentXmlId, DocumentEquipments.class);
        if(documentEquipmentList != null && documentEquipmentList.getItemsCount() > 0) {
            showSynchDataMessage("DocumentEquipments");
            DocumentDb mDbObject = new DocumentDb();
            mDbObject.synchronizeDocumentEquipments(documentEquipmentList.getItems());
        }
    }

    /**
     * Merges server image infos into matching staged images by key. The progress line is always
     * shown, and every fetched image info is written locally when the list is present.
     */
    private void synchImageInfos(EquipmentEditItem equipmentEdit, int imageInfoXmlId) {
        ImageInfos imageList = getInspectionXmlObject(imageInfoXmlId, ImageInfos.class);
        ImageDb mDbObject = new ImageDb();
        if(imageList != null && imageList.getItemsCount() > 0) {
            for(ImageInfoItem newItem : imageList.getItems()) {
                for(ImageInfoItem oldItem : equipmentEdit.getImages()) {
                    if(oldItem.getKey().isReference(newItem.getKey())) {
                        oldItem.copyValues(newItem);
                        if(oldItem.getKey().id > 0) {
                            oldItem.setObjectState(Enums.ObjectState.NONE.getValue());
                        }
                        break;
                    }
                }
            }
        }
        showSynchDataMessage("ImageInfos");
        if (imageList != null) {
            for (ImageInfoItem imageInfo : imageList.getItems()) {
                mDbObject.synchronizeImageInfo(imageInfo);
            }
        }
    }

    /**
     * Writes each server image link to the local database, one call per item; the staged item is
     * not changed.
     */
    private void synchImageEquipments(EquipmentEditItem equipmentEdit, int imageEquipmentXmlId) {
        ImageEquipments imageEquipmentList = getInspectionXmlObject(imageEquipmentXmlId, ImageEquipments.class);
        if(imageEquipmentList != null && imageEquipmentList.getItemsCount() > 0) {
            showSynchDataMessage("ImageEquipments");
            ImageDb mDbObject = new ImageDb();
            for(ImageEquipmentItem item : imageEquipmentList.getItems()) {
                mDbObject.synchronizeImageEquipment(item);
            }
        }
    }
}
