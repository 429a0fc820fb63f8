/*
 * Builds quick and full inspections from selected equipment and attaches documents and pictures to
 * equipment records. The inspection builders run on the calling thread, store the new inspection
 * on the application object and ask the optional view to open it. The attach methods stop any
 * running task, then on a background BusinessTask check the file or bitmap, write it through
 * DocumentDb or ImageDb, close the database and call updateUserDatabase only after a successful
 * write. Each background attach brackets its work with onPreEquipmentAddFile and
 * onPostEquipmentAddFile.
 */
package onix.ep.inspection.businesses;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.inspection.datasources.ControlCategoryDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.ControlCategoryCompanyItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class ManageEquipmentBusiness extends EquipmentBusiness {
    /**
     * Two open requests are sent once an inspection has been stored. A pre/post pair surrounds
     * every file attach, and the pre call receives the path the caller passed.
     */
    public interface IManageEquipmentView {
        void onOpenQuickInspection();

        void onOpenFullInspection();

        void onPreEquipmentAddFile(String filePath);

        void onPostEquipmentAddFile(MethodResult result);
    }

    /**
     * May be null; every callback is guarded.
     */
    private IManageEquipmentView mView;

    public ManageEquipmentBusiness(IManageEquipmentView _view) {
        super();
        this.mView = _view;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void newQuickInspection(ArrayList<EquipmentItem> equipments) {
        // A null or empty list returns without creating an inspection or calling the view;
        // otherwise one job from newJobForQuickInspection covers all the given equipment.
        if (equipments == null || equipments.size() <= 0)
            return;

        QuickInspection qi = new QuickInspection();
        qi.setJob(newJobForQuickInspection(), equipments);
        mApplication.setQuickInspection(qi);

        if (mView != null) {
            mView.onOpenQuickInspection();
        }
    }

    public void newQuickInspectionWithStatus(ArrayList<EquipmentItem> equipments, Enums.StatusValue status) {
        if (equipments == null || equipments.size() <= 0)
            return;

        QuickInspection qi = new QuickInspection();
        qi.setJob(newJobForQuickInspection(), equipments);
        // For the discarded status the job description becomes the localized label, " - " and the
        // current inspection number; with inspection number 17 it reads "<label> - 17".
        if (status == Enums.StatusValue.STATUS_VALUE_M) {
            qi.getJob().setDescription(String.format("%s - %d", mApplication.getString(R.string._discarded_equipment), GlobalSettings.getInstance().getInspectionNumber()));
        }

        // The status is written to the equipment held by the quick inspection, so every item
        // carries the same status value before the view opens it.
        for (EquipmentItem e : qi.getEquipments()) {
            e.setInspectionStatus(status.getValue());
        }

        mApplication.setQuickInspection(qi);

        if (mView != null) {
            mView.onOpenQuickInspection();
        }
    }

    public ControlCategoryCompanyItem getControlCategoryCompany(int companyId, int controlCategoryId) {
        ControlCategoryDb db = new ControlCategoryDb();
        ArrayList<ControlCategoryCompanyItem> controlCategoryCompanies = db.getControlCategoryCompany(companyId, controlCategoryId);
        DbManager.getInstance().closeCurrentDatabase();
        // The first matching row wins; a null or empty list gives null. The database is closed
        // before returning.
        return (controlCategoryCompanies != null && controlCategoryCompanies.size() > 0) ? controlCategoryCompanies.get(0) : null;
    }

    public void newFullInspection(EquipmentItem equipment) {
        if (equipment == null)
            return;

        FullInspection inspectionObject = new FullInspection();
        inspectionObject.setJob(newJobForFullInspection(), equipment);
        inspectionObject.getJob().setDescription(getDefaultInspectionDescriptionByEquipment(equipment, Enums.JobForm.JOB_FROM_BRUKSATTEST));
        // The company comes from the signed-in user's credentials and the category from the
        // equipment; the matching company setting supplies the default tested-according-to text,
        // otherwise an empty string is stored.
        ControlCategoryCompanyItem item = getControlCategoryCompany(mApplication.getUserCredentials().getCompany(), equipment.getControlCategory());
        DbManager.getInstance().closeCurrentDatabase();
        if (item != null) {
            inspectionObject.getJob().setEquipmentTestedAccTo(item.getDefaultTestedAccordingTo());
        } else {
            inspectionObject.getJob().setEquipmentTestedAccTo("");
        }

        mApplication.setFullInspection(inspectionObject);
        if (mView != null)
            mView.onOpenFullInspection();
    }

    public void addUserManualToEquipments(final ArrayList<EquipmentItem> equipments, String Url, String description) {
        // Returns without a task or any callback when the list or the path is empty. The arguments
        // are copied into finals so the inner task can read them.
        if (equipments == null || equipments.size() == 0 || StringHelper.isNullOrEmpty(Url))
            return;

        stopBusinessTask();

        final String documentPath = Url;
        final String desc = description;

        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                boolean isSuccess = true;
                File file = new File(documentPath);
                if (!file.exists()) {
                    result.setError(mApplication.getString(R.string._no_directory));
                } else {
                    // The limit is 4 * 1024 * 1024 = 4,194,304 bytes. A file of exactly 4,194,304
                    // bytes passes, while a 5 MB file (5,242,880 bytes) is rejected with the
                    // document size message and nothing is written.
                    if (file.length() > (4 * 1024 * 1024)) {
                        result.setError(mApplication.getString(R.string._maximum_document_size_error));
                    } else {
                        // The document item is built from the path and description and given the
                        // file before a single addOrUpdate call links it to the listed equipment.
                        DocumentItem doc = createUserManual(documentPath, desc);
                        setDocumentFile(doc, file);

                        DocumentDb documentDb = new DocumentDb();
                        isSuccess = documentDb.addOrUpdateDocumentForEquipments(doc, equipments);
                        // The database is closed whether or not the write succeeded.
                        // updateUserDatabase follows only on success, and on failure the
                        // DocumentDb message becomes the result's error.
                        DbManager.getInstance().closeCurrentDatabase();
                        if (!isSuccess) {
                            result.setError(documentDb.getErrorMessage());
                        } else {
                            DbManager.getInstance().updateUserDatabase();
                        }
                    }
                }
                return result;
            }

            @Override
            public void onTaskBefore() {
                if (mView != null) {
                    mView.onPreEquipmentAddFile(documentPath);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if (mView != null) {
                    mView.onPostEquipmentAddFile(result);
                }
            }
        });
    }

    /**
     * Follows the same checks, size limit and write sequence as addUserManualToEquipments, except
     * that the item comes from createCertificate.
     */
    public void addCertificateToEquipments(final ArrayList<EquipmentItem> equipments, String Url, String description) {
        if (equipments == null || equipments.size() == 0 || StringHelper.isNullOrEmpty(Url))
            return;

        stopBusinessTask();

        final String documentPath = Url;
        final String desc = description;

        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                boolean isSuccess = true;
                File file = new File(documentPath);
                if (!file.exists()) {
                    result.setError(mApplication.getString(R.string._no_directory));
                } else {
                    if (file.length() > (4 * 1024 * 1024)) {
                        result.setError(mApplication.getString(R.string._maximum_document_size_error));
                    } else {
                        DocumentItem doc = createCertificate(documentPath, desc);
                        setDocumentFile(doc, file);

                        DocumentDb documentDb = new DocumentDb();
                        isSuccess = documentDb.addOrUpdateDocumentForEquipments(doc, equipments);
                        DbManager.getInstance().closeCurrentDatabase();
                        if (!isSuccess) {
                            result.setError(documentDb.getErrorMessage());
                        } else {
                            DbManager.getInstance().updateUserDatabase();
                        }
                    }
                }
                return result;
            }

            @Override
            public void onTaskBefore() {
                if (mView != null) {
                    mView.onPreEquipmentAddFile(documentPath);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if (mView != null) {
                    mView.onPostEquipmentAddFile(result);
                }
            }
        });
    }

    /**
     * Writes the bitmap as a PNG into the temporary EditEquipment/Images folder and returns an
     * ImageInfoItem for it, or null when the bitmap is null or writing fails. It runs on the
     * caller's thread; addPictureUrlToEquipments calls it from inside its task.
     */
    public ImageInfoItem getImageInfoItem(final Bitmap bmp, String description) {
        if (bmp == null)
            return null;

        MethodResult result = new MethodResult();
        FileOutputStream out = null;
        String localId = Constants.IGNORE_VALUE_STRING;

        ImageInfoItem pic = new ImageInfoItem();
        if (pic != null) {
            localId = pic.getKey().localId;
        }

        // A blank local id is replaced by a random UUID, which also names the file, giving
        // "<uuid>.png" in that folder.
        if (StringHelper.getEscapeNullValue(localId).equals("")) {
            // Generate the local key
            localId = UUID.randomUUID().toString();
            pic.getKey().localId = localId;
        }

        // The folder must exist before the stream opens, because FileOutputStream cannot create
        // missing parent directories.
        IOHelper.createDirIfNotExists(BaseApplication.getTempDir("EditEquipment/Images"));
        String filePath = String.format("%s/%s.png", BaseApplication.getTempDir("EditEquipment/Images"), localId);
        try {
            out = new FileOutputStream(filePath);

            // PNG is lossless, so the quality argument does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, BaseBusiness.DEFAULT_COMPRESS_QUALITY, out);
            out.flush();
            File file = new File(filePath);
            if (file.exists()) {
                setPictureFile(pic, file);
            }
        } catch (Exception ex) {
            // Any failure while writing marks the result as failed, which makes the method return
            // null below. The stream is closed in finally, and a failure to close is ignored.
            result.setError(ex.getMessage(), ex.hashCode());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // A picture whose key id is not positive keeps this item and gets the content type of the
        // .png path plus the description; otherwise createPicture builds a new item. Both branches
        // set the same local id, so a returned item's key names the written file.
        if (result.success) {
            if (pic != null && pic.getKey().id <= 0) {
                pic.setContentType(getFileContentType(filePath));
                pic.setDescription(description);
                pic.getKey().localId = localId;
            } else {
                pic = createPicture(filePath, description);
                pic.getKey().localId = localId;
            }
        } else {
            pic = null;
        }
        return pic;
    }

    public void addPictureUrlToEquipments(final ArrayList<EquipmentItem> equipments, String filePath, final Bitmap bmp, final String description) {
        // filePath is only checked for emptiness and passed to onPreEquipmentAddFile; the stored
        // image comes from bmp.
        if (equipments == null || equipments.size() == 0 || StringHelper.isNullOrEmpty(filePath))
            return;

        stopBusinessTask();
        final String fp = filePath;
        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                ImageInfoItem pic = getImageInfoItem(bmp, description);
                // A null bitmap or a failed write ends the task with the _null_object error and no
                // database write.
                if (pic == null) {
                    result.setError(mApplication.getString(R.string._null_object));
                    return result;
                }
                boolean isSuccess = true;
                ImageDb imageDb = new ImageDb();
                isSuccess = imageDb.addOrUpdateImageForEquipments(pic, equipments);
                // As with documents, the database is closed in every case and updated only after a
                // successful write.
                DbManager.getInstance().closeCurrentDatabase();
                if (!isSuccess) {
                    result.setError(imageDb.getErrorMessage());
                } else {
                    DbManager.getInstance().updateUserDatabase();
                }
                return result;
            }

            @Override
            public void onTaskBefore() {
                if (mView != null) {
                    mView.onPreEquipmentAddFile(fp);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if (mView != null) {
                    mView.onPostEquipmentAddFile(result);
                }
            }
        });
    }

    /**
     * File-based variant: the image is read from the file at Url with an empty description. It has
     * the same 4,194,304-byte limit, but an oversized file is reported with the image size
     * message.
     */
    public void addPictureToEquipments(final ArrayList<EquipmentItem> equipments, String Url) {
        if (equipments == null || equipments.size() == 0 || StringHelper.isNullOrEmpty(Url))
            return;

        stopBusinessTask();

        final String filePath = Url;

        mTask = new BusinessTask();
        mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                MethodResult result = new MethodResult();
                boolean isSuccess = true;
                File file = new File(filePath);
                if (!file.exists()) {
                    result.setError(mApplication.getString(R.string._no_directory));
                } else {
                    if (file.length() > (4 * 1024 * 1024)) {
                        result.setError(mApplication.getString(R.string._maximum_image_size_error));
                    } else {
                        ImageInfoItem pic = createPicture(filePath, "");
                        setPictureFile(pic, file);

                        ImageDb imageDb = new ImageDb();
                        isSuccess = imageDb.addOrUpdateImageForEquipments(pic, equipments);
                        DbManager.getInstance().closeCurrentDatabase();
                        if (!isSuccess) {
                            result.setError(imageDb.getErrorMessage());
                        } else {
                            DbManager.getInstance().updateUserDatabase();
                        }
                    }
                }
                return result;
            }

            @Override
            public void onTaskBefore() {
                if (mView != null) {
                    mView.onPreEquipmentAddFile(filePath);
                }
            }

            @Override
            public void onTaskFinish(MethodResult result) {
                if (mView != null) {
                    mView.onPostEquipmentAddFile(result);
                }
            }
        });
    }
}
