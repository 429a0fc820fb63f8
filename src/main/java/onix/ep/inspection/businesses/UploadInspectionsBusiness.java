/*
 * Uploads locally changed inspection data to a remote service and merges the service's reply back
 * into the local databases. uploadInspections first counts pending changes through dataSummary.
 * Then, on a BusinessTask, it makes sure a server inspection exists, sends twelve kinds of changed
 * record as paged XML, asks the server to process the inspection and polls its status, and reads
 * each kind back page by page into the matching local database. The shared fields mInspection and
 * mSummary carry the server inspection and the per-category counts between these steps and on to
 * the view. Paging runs through two generic loops, uploadPartialObjects and synchronizeObjects,
 * each fed by small anonymous strategy objects.
 */
package onix.ep.inspection.businesses;

import java.util.ArrayList;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.datasources.BaseDb;
import onix.ep.inspection.datasources.DataSheetDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DataSetItem;
import onix.ep.orderimportservice.entities.DataSets;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DataValues;
import onix.ep.orderimportservice.entities.DocumentEquipmentItem;
import onix.ep.orderimportservice.entities.DocumentEquipments;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.Documents;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.Equipments;
import onix.ep.orderimportservice.entities.ImageEquipmentItem;
import onix.ep.orderimportservice.entities.ImageEquipments;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.ImageInfos;
import onix.ep.orderimportservice.entities.ImageJobReportValueItem;
import onix.ep.orderimportservice.entities.ImageJobReportValues;
import onix.ep.orderimportservice.entities.Inspection;
import onix.ep.orderimportservice.entities.InspectionBinary;
import onix.ep.orderimportservice.entities.InspectionXml;
import onix.ep.orderimportservice.entities.JobEquipmentItem;
import onix.ep.orderimportservice.entities.JobEquipments;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;
import onix.ep.orderimportservice.entities.JobReportValues;
import onix.ep.orderimportservice.entities.JobReports;
import onix.ep.orderimportservice.entities.Jobs;
import onix.ep.orderimportservice.entities.Result;
import onix.ep.orderimportservice.entities.XmlArrayListBase;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.orderimportservice.entities.XmlObjectItemBase;
import onix.ep.orderimportservice.parameters.EquipmentParameters;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

/**
 * Each instance holds one server inspection record and one summary for its whole lifetime.
 * Repeated uploads through the same instance therefore reuse the inspection once it has a positive
 * id.
 */
public class UploadInspectionsBusiness extends InspectionBusiness {

    private final int EXISTING_EPC_ERROR = -101;

    /**
     * Receives progress, summary and result callbacks. Every call site checks it for null first,
     * so a null view just means no callbacks are made.
     */
    private IUploadInspectionsView mUploadInspectionsView = null;

    /**
     * dataSummary fills in the counts and the synch steps fill in the success values. The view
     * gets this same object both before and after the upload.
     */
    private UploadDataSummary mSummary = null;
    /**
     * Starts without a server id. It is replaced by the server's copy after the add step and again
     * after processing, and only its status is updated while polling.
     */
    private Inspection mInspection = null; // upload inspection.

    //region Constructors
    public UploadInspectionsBusiness(IUploadInspectionsView uploadInspectionsView) {
        super();
        mUploadInspectionsView = uploadInspectionsView;
        mSummary = new UploadDataSummary();
        GlobalSettings globalSettings = GlobalSettings.getInstance();
        mInspection = new Inspection();
        // Status starts as NOT_READY. Company and location are read from GlobalSettings once,
        // here, so later changes to the current company do not reach this object.
        mInspection.setStatus(Enums.InspectionStatus.INSPECTION_STATUS_NOT_READY.getValue());
        mInspection.setCustomerCompanyId(globalSettings.getCurrentCompany());
        mInspection.setCustomerLocationId(globalSettings.getCurrentLocation());
    }
    //endregion

    //region Public Methods
    public void dataSummary() {
        // Each count comes from a query on the local databases, and the database is closed before
        // the view is told. addedImages adds picture documents to image infos, so 2 pictures plus
        // 3 image infos give 5. This method runs on the caller's thread, not on a task.
        mSummary.addedInspections.count = new JobDb().countChangedJobs();
        mSummary.modifiedEquipments.count = new EquipmentDb().countChangedEquipments();
        DocumentDb documentDb = new DocumentDb();
        mSummary.addedUserManuals.count = documentDb.countChangedEquipments(Enums.DocumentType.DOCUMENT_TYPE_INSTRUCTIONS);
        mSummary.addedCertificates.count = documentDb.countChangedEquipments(Enums.DocumentType.DOCUMENT_TYPE_CERTIFICATE);
        mSummary.addedImages.count = documentDb.countChangedEquipments(Enums.DocumentType.DOCUMENT_TYPE_PICTURE);
        mSummary.addedImages.count += new ImageDb().countChangedImageInfos();
        mSummary.filledChecklists.count = new JobReportDb().countChangedJobReports();
        DbManager.getInstance().closeCurrentDatabase();
        // The view receives the same summary object that this class keeps updating during upload.
        if (mUploadInspectionsView != null) {
            mUploadInspectionsView.onDataSummary(mSummary);
        }
    }

    /**
     * Returns true when at least one changed job exists. Only the first such job is fetched, and
     * the database is closed before returning.
     */
    public boolean checkHasInspectionFiled(){
        JobDb jobdb= new JobDb();
        JobItem item = jobdb.getTop1ChangedJobs();
        DbManager.getInstance().closeCurrentDatabase();
        return item!=null;
    }

    /**
     * True when any changed job fails either control-category check. Only the company query takes
     * the logon company. Both queries run before the single close, so the database is closed even
     * when the first one already matched.
     */
    public boolean checkInspectionsInInvalidControlCategory(int logonCompany){
        JobDb jobdb= new JobDb();
        JobItem invalidCompanyCategoryJob = jobdb.getTop1ChangedJobsWithInvalidCompanyCompanyControlCategory(logonCompany);
        JobItem invalidContactCategoryJob = jobdb.getTop1ChangedJobsWithInvalidContactControlCategory();
        DbManager.getInstance().closeCurrentDatabase();
        return  invalidCompanyCategoryJob!=null || invalidContactCategoryJob!=null;
    }

    /**
     * Hands the whole change to JobDb for the given logon company, then closes the database.
     */
    public void turnOffAutoArchivedForInvalidJobs(int logonCompany){
        JobDb jobdb= new JobDb();
        jobdb.turnOffAutoArchivedForInvalidJobs(logonCompany);
        DbManager.getInstance().closeCurrentDatabase();
    }

    /**
     * On a BusinessTask, clears the changed-filed flag on all jobs, refreshes the user database,
     * and then tells the view whether the JobDb update reported success.
     */
    public void updateFiledFalseToAllInspection(){
        // The client is set up and the previous task is stopped before mTask is overwritten with
        // the new one.
        initWcfClient();
        stopBusinessTask();
        mTask = new BusinessTask();
        // A one-element array lets run write the result and onTaskFinish read it, because locals
        // captured by the anonymous class must be effectively final. It defaults to true.
        final boolean[] updated = {true};
        mTask.executeTask(new IBusinessTask() {
            @Override
            public MethodResult run() {
                // This MethodResult is returned as it was created; the outcome reaches
                // onTaskFinish only through updated.
                MethodResult methodResult = new MethodResult();

                JobDb jobdb= new JobDb();
                boolean result = jobdb.updateJobChangeFiledFalse();
                // The job database is closed before updateUserDatabase is called.
                DbManager.getInstance().closeCurrentDatabase();

                //Update database
                DbManager.getInstance().updateUserDatabase();

                // The update result is kept, and onTaskFinish reports it to the view.
                updated[0] = result;

                return methodResult;
            }

            @Override
            public void onTaskFinish(MethodResult methodResult) {
                // Chooses the view callback from the flag that run stored, not from the returned
                // MethodResult.
                if (mUploadInspectionsView != null) {
                    if (updated[0]) {
                        mUploadInspectionsView.onSuccessUpdatedFiled();
                    } else {
                        mUploadInspectionsView.onFalseUpdatedFiled();
                    }
                }
            }

            @Override
            public void onTaskBefore() {
                // Called before run, so the view can show a busy state first.
                if (mUploadInspectionsView != null) {
                    mUploadInspectionsView.onPreUpdatedFiled();
                }
            }
        });
    }

    /**
     * Starts the full upload only when dataSummary finds at least one pending item. Otherwise no
     * task is started and the view gets only onDataSummary.
     */
    public void uploadInspections() {
        dataSummary();
        if (mSummary.hasDataForUpload()) {
            initWcfClient();
            stopBusinessTask();
            mTask = new BusinessTask();
            mTask.executeTask(new IBusinessTask() {
                @Override
                public MethodResult run() {
                    // run returns this result to onTaskFinish. Every early return hands back the
                    // failing or unfinished result at that point.
                    MethodResult result = new MethodResult();
                    //region Add or update inspection
                    if (mInspection.getInspectionId() <= 0) {
                        result = mClient.fnAddOrUpdateInspection(mInspection);
                        if (!result.success || result.returnValue == null) {
                            return result;
                        }
                        mInspection = (Inspection)result.returnValue;
                    }
                    //endregion

                    mClient.fnCleanInspection(mInspection);
                    //region Upload
                    int equipmentXmlId = uploadChangedEquipments();
                    // Each upload call returns the first positive XML id the server gave for its
                    // kind, or the initial value if there was none. These ids are kept for the
                    // matching synch step further down. The result of the clean call just above is
                    // not checked.
                    int dataSetXmlId = uploadChangedDataSets();
                    int dataValueXmlId = uploadChangedDataValues();
                    int inspectionXmlId = uploadChangedJobs();
                    int jobEquipmentXmlId = uploadChangedJobEquipments();
                    int checkListXmlId = uploadChangedJobReports();
                    int checkPointXmlId = uploadChangedJobReportValues();
                    int imageInfoXmlId = uploadChangedImageInfos();
                    int imageEquipmentXmlId = uploadChangedImageEquipments();
                    int imageCheckPointXmlId = uploadChangedImageJobReportValues();
                    int documentXmlId = uploadChangedDocuments();
                    int documentEquipmentXmlId = uploadChangedDocumentEquipments();
                    //endregion

                    //region Process inspection
                    result = mClient.fnProcessInspection(mInspection, true);
                    // A processing failure or an empty reply returns before any synch. Otherwise
                    // the server's inspection replaces mInspection, including its status.
                    if (!result.success || result.returnValue == null) {
                        return result;
                    }
                    mInspection = (Inspection)result.returnValue;
                    // Only a READY status leads on to polling and synch. Any other status returns
                    // the processing result at once, and no local data is synchronized in that
                    // case.
                    if (mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_READY.getValue()) {
                        // Polls every 5 seconds until the status is no longer READY. A failed or
                        // empty status query leaves the status unchanged, so polling just
                        // continues. Only the status is copied from the fetched inspection.
                        while (mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_READY.getValue())
                        {
                            try {
                                Thread.sleep(5000);
                                MethodResult statusResult = mClient.fnGetInspection(mInspection.getInspectionId());
                                if (statusResult.success && statusResult.returnValue != null) {
                                    Inspection tempInspection = (Inspection)statusResult.returnValue;
                                    mInspection.setStatus(tempInspection.getStatus());
                                }
                            } catch (InterruptedException e) {
                                // An interrupt stops polling, restores the interrupt flag and
                                // ends the run without synch.
                                Thread.currentThread().interrupt();
                                result.setError(mApplication.getString(R.string._upload_failed));
                                return result;
                            }
                        }
                        // After polling, ERROR fails the run with the upload-failed message. Any
                        // other status goes on to synch.
                        if (mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_ERROR.getValue()) {
                            result.setError(mApplication.getString(R.string._upload_failed));
                            return result;
                        }
                    } else {
                        return result;
                    }
                    //endregion

                    //region Synch
                    synchEquipments(equipmentXmlId);
                    // Synch reads back each kind with the id kept from its upload, in the same
                    // order as the uploads. synchronizeObjects skips any kind whose id is
                    // negative.
                    synchDataSets(dataSetXmlId);
                    synchDataValues(dataValueXmlId);
                    synchJobs(inspectionXmlId);
                    synchJobEquipments(jobEquipmentXmlId);
                    synchJobReports(checkListXmlId);
                    synchJobReportValues(checkPointXmlId);
                    synchImageInfos(imageInfoXmlId);
                    synchImageEquipments(imageEquipmentXmlId);
                    synchImageJobReportValues(imageCheckPointXmlId);
                    synchDocuments(documentXmlId);
                    synchDocumentEquipments(documentEquipmentXmlId);
                    //endregion

                    //region Clean inspection
                    if (mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_HANDLED.getValue()) {
                        // A HANDLED inspection is deleted on the server and a WARNING one is only
                        // cleaned. Any other status leaves it unchanged.
                        mClient.fnDeleteInspection(mInspection);
                    } else if (mInspection.getStatus() == Enums.InspectionStatus.INSPECTION_STATUS_WARNING.getValue()) {
                        mClient.fnCleanInspection(mInspection);
                    }
                    //endregion

                    //region Clean unused data
                    DataSheetDb dataSheetDb = new DataSheetDb();
                    // Unused data sets are removed only after the equipment, data set and data
                    // value rows have all been merged.
                    dataSheetDb.deleteAllUnusedDataSetsByEquipmentLocalId(null);
                    //endregion

                    DbManager.getInstance().closeCurrentDatabase();
                    //Update database
                    DbManager.getInstance().updateUserDatabase();
                    // On reaching this point the processing result is returned, and the view reads
                    // its success flag in onPostUploadInspections.
                    return result;
                }

                @Override
                public void onTaskFinish(MethodResult methodResult) {
                    // Receives whatever run returned, early failures included, together with the
                    // shared summary whose success fields the synch steps have set.
                    if (mUploadInspectionsView != null) {
                        mUploadInspectionsView.onPostUploadInspections(methodResult, mSummary);
                    }
                }

                @Override
                public void onTaskBefore() {
                    // Clears the success and failed counters before run starts but keeps the
                    // counts from dataSummary, so the view compares fresh results against the
                    // current totals.
                    mSummary.resetForUpload();
                    if (mUploadInspectionsView != null) {
                        mUploadInspectionsView.onPreUploadInspections();
                    }
                }
            });
        }
    }

    /**
     * A null or empty list returns true without opening the database. Otherwise it returns
     * EquipmentDb's reset result after closing the database.
     */
    public boolean resetGlobalIdForInvalidEquipments(ArrayList<String> globalIds){
        int len = globalIds!=null?globalIds.size():0;
        if(len==0)
            return true;

        EquipmentDb db = new EquipmentDb();
        boolean result = db.resetGlobalIdOfEquipments(globalIds);
        DbManager.getInstance().closeCurrentDatabase();
        return result;
    }

    /**
     * Pages through locally changed equipments and asks the server which global ids on each page
     * already exist there. It returns the local equipments whose global id clashes with a
     * different server equipment.
     */
    private ArrayList<EquipmentItem> validateGlobalIDs() {
        int from = 0;
        int to = BaseBusiness.DEFAULT_PARTIAL_SIZE;
        ArrayList<EquipmentItem> globalIDChangedEquipments = new ArrayList<>();
        EquipmentDb equipmentDb = new EquipmentDb();
        EquipmentParameters parameters = new EquipmentParameters();
        while (true) {
            ArrayList<EquipmentItem> equipments = equipmentDb.getChangedEquipments(from, to);
            // A new id list is made for each page, so ids from earlier pages are never sent again.
            parameters.globalIds = new ArrayList<>();
            parameters.from = from;
            parameters.to = to;
            if (equipments != null && equipments.size() > 0) {
                //region Prepare GlobalIDs
                for (EquipmentItem equipment : equipments) {
                    // Null, empty and ignore-value global ids are left out. A page that has none
                    // left makes no server call.
                    if (!StringHelper.isNullOrEmpty(equipment.getGlobalId()) && !Constants.IGNORE_VALUE_STRING.equals(equipment.getGlobalId())) {
                        parameters.globalIds.add(equipment.getGlobalId());
                    }
                }
                //endregion
            }

            if (parameters.globalIds.size() > 0) {
                // The server is queried with the same from and to values as the local page.
                MethodResult methodResult = mClient.fnGetEquipmentsWithPaging(parameters, false);
                if (methodResult.success && methodResult.returnValue != null && methodResult.returnValue instanceof Equipments) {
                    Equipments existEquipments = (Equipments)methodResult.returnValue;
                    if (existEquipments.getItemsCount() > 0) {
                        for (EquipmentItem changedEquipment : equipments) {
                            boolean isInvalidGlobalId = false;
                            for (EquipmentItem existEquipment : existEquipments.getItems()) {
                                // A matching global id is a clash in two cases. Either the local
                                // item is new (negative id) and the server item has a positive id,
                                // such as local -4 against server 17. Or both ids are positive and
                                // differ, such as 12 against 17. Equal positive ids are the same
                                // equipment and pass.
                                if (StringHelper.compare(existEquipment.getGlobalId(), changedEquipment.getGlobalId(), false) == 0) {
                                    if (changedEquipment.getKey().id < 0 && existEquipment.getKey().id > 0) {
                                        // New equipment and exist equipment in server.
                                        isInvalidGlobalId = true;
                                        break;
                                    } else if (changedEquipment.getKey().id > 0 && existEquipment.getKey().id > 0 && changedEquipment.getKey().id != existEquipment.getKey().id) {
                                        // Two different equipments on server and app have same Global ID.
                                        isInvalidGlobalId = true;
                                        break;
                                    }
                                }
                            }
                            if (isInvalidGlobalId) {
                                globalIDChangedEquipments.add(changedEquipment);
                            }
                        }
                    }
                }
            }
            // A page shorter than the partial size is the last one. The database is closed once,
            // after all pages.
            if (equipments.size() < BaseBusiness.DEFAULT_PARTIAL_SIZE) break;
            from = from + BaseBusiness.DEFAULT_PARTIAL_SIZE;
            to = to + BaseBusiness.DEFAULT_PARTIAL_SIZE;
        }
        DbManager.getInstance().closeCurrentDatabase();
        return globalIDChangedEquipments;
    }
    //endregion

    //region Private Methods
    //region Upload
    private <T extends XmlObjectBase> InspectionXml createInspectionXml(int xmlType, T object, int inspectionXmlId) {
        // Wraps one page as an XML record for the current server inspection. inspectionXmlId is
        // the id returned for an earlier page of the same kind, or the initial value for the first
        // page.
        InspectionXml inspectionXml = new InspectionXml();
        inspectionXml.setInspectionId(mInspection.getInspectionId());
        inspectionXml.setXmlType(xmlType);
        inspectionXml.setXmlContent(object.generateXml());
        inspectionXml.setInspectionXmlId(inspectionXmlId);
        return inspectionXml;
    }

    /**
     * Shows the page size to the view, sends the page, and returns the server's Result value, or 0
     * when the call fails or returns nothing. Callers treat a positive value as the XML id.
     */
    private <T extends XmlArrayListBase<?>> int addOrUpdatePartialInspectionXml(String objectName, T object, int xmlType, int inspectionXmlId) {
        showUploadMessage(objectName, object.getItemsCount());
        MethodResult res = mClient.fnAddOrUpdatePartialInspectionXml(createInspectionXml(xmlType, object, inspectionXmlId));
        int value = 0;
        if (res.success && res.returnValue != null) {
            Result result = (Result)res.returnValue;
            value = result.getValue();
        }
        return value;
    }

    private void showUploadMessage(String objectName, int count) {
        if (mUploadInspectionsView != null) {
            // Builds a message of the form "<localized upload text> : Equipments (250).".
            String msg = String.format("%s : %s (%d).", mApplication.getString(R.string._upload_data), objectName, count);
            mUploadInspectionsView.onShowMessageUploadData(msg);
        }
    }
    private void showSynchDataMessage(String objectName) {
        if (mUploadInspectionsView != null) {
            // Same pattern as the upload message, but without an item count.
            String msg = String.format("%s : %s.", mApplication.getString(R.string._synch_data), objectName);
            mUploadInspectionsView.onShowMessageUploadData(msg);
        }
    }

    /**
     * Strategy for one upload kind. getDatabase is called once per run, getList builds each page
     * from that database, and uploadXmlData sends the page and returns the server's id.
     */
    private interface IUploadXmlDataMethod<TList extends XmlArrayListBase<T>, T extends XmlObjectItemBase, TDatabase extends BaseDb> {
        TDatabase getDatabase();
        TList getList(TDatabase dataBase, int from, int to);
        int uploadXmlData(TList xmlList, int xmlId);
    }

    /**
     * Shared paging loop for every upload kind. It moves from and to forward by the partial size
     * until a short page arrives, and returns the first positive id received.
     */
    private <TList extends XmlArrayListBase<T>, T extends XmlObjectItemBase, TDatabase extends BaseDb> int uploadPartialObjects(
            IUploadXmlDataMethod<TList, T, TDatabase> method) {
        int from = 0;
        int to = BaseBusiness.DEFAULT_PARTIAL_SIZE;
        int xmlId = Constants.IGNORE_VALUE_INT;
        TDatabase dataBase = method.getDatabase();
        while (true) {
            TList xmlList = method.getList(dataBase, from, to);
            // Every page is sent, even an empty one, so a kind with no changes still makes one
            // upload call.
            int value = method.uploadXmlData(xmlList, xmlId);
            // Only a negative xmlId is replaced. Once the first positive reply, for example 41, is
            // stored, later pages send 41 back and their own return values are ignored here.
            if (xmlId < 0 && value > 0) {
                xmlId = value;
            }
            // With a partial size of 50, the loop asks for (0,50), (50,100) and (100,150). If the
            // third page has 20 items it stops there. If it has exactly 50, a fourth, empty page
            // is fetched and sent before the loop ends.
            if (xmlList.getItemsCount() < BaseBusiness.DEFAULT_PARTIAL_SIZE) break;
            from = from + BaseBusiness.DEFAULT_PARTIAL_SIZE;
            to = to + BaseBusiness.DEFAULT_PARTIAL_SIZE;
        }
        return xmlId;
    }

    /**
     * Uploads changed equipments as the first XML kind; the other upload steps follow in the order
     * used in run.
     */
    private int uploadChangedEquipments() {
        return uploadPartialObjects(new IUploadXmlDataMethod<Equipments, EquipmentItem, EquipmentDb>() {
            @Override
            public EquipmentDb getDatabase() {
                return new EquipmentDb();
            }

            @Override
            public Equipments getList(EquipmentDb dataBase, int from, int to) {
                Equipments equipments = new Equipments();
                ArrayList<EquipmentItem> equipmentItems =  dataBase.getChangedEquipments(from, to);
                for(int i=0; i<equipmentItems.size(); i++){
                    // A location id equal to the ignore value is rewritten as NULL_INT before
                    // serialization, so the XML carries the null marker.
                    if(equipmentItems.get(i).getLocationId()==Constants.IGNORE_VALUE_INT)
                        equipmentItems.get(i).setLocationId(Constants.NULL_INT);
                }
                equipments.addItems(equipmentItems);


                return equipments;
            }

            @Override
            public int uploadXmlData(Equipments equipments, int xmlId) {
                return addOrUpdatePartialInspectionXml("Equipments", equipments, BaseBusiness.XML_UPLOAD_EQUIPMENTS, xmlId);
            }
        });
    }

    /**
     * Changed data sets are read from DataSheetDb and each page is sent as a DataSets list.
     */
    private int uploadChangedDataSets() {
        return uploadPartialObjects(new IUploadXmlDataMethod<DataSets, DataSetItem, DataSheetDb>() {
            @Override
            public DataSheetDb getDatabase() {
                return new DataSheetDb();
            }

            @Override
            public DataSets getList(DataSheetDb dataBase, int from, int to) {
                DataSets dataSets = new DataSets();
                dataSets.addItems(dataBase.getChangedDataSets(from, to));
                return dataSets;
            }

            @Override
            public int uploadXmlData(DataSets dataSets, int xmlId) {
                return addOrUpdatePartialInspectionXml("DataSets", dataSets, BaseBusiness.XML_UPLOAD_DATASETS, xmlId);
            }

        });
    }

    /**
     * Data values use the same DataSheetDb helper as data sets, with their own query and XML type.
     */
    private int uploadChangedDataValues() {
        return uploadPartialObjects(new IUploadXmlDataMethod<DataValues, DataValueItem, DataSheetDb>() {
            @Override
            public DataSheetDb getDatabase() {
                return new DataSheetDb();
            }

            @Override
            public DataValues getList(DataSheetDb dataBase, int from, int to) {
                DataValues dataValues = new DataValues();
                dataValues.addItems(dataBase.getChangedDataValues(from, to));
                return dataValues;
            }

            @Override
            public int uploadXmlData(DataValues dataValues, int xmlId) {
                return addOrUpdatePartialInspectionXml("DataValues", dataValues, BaseBusiness.XML_UPLOAD_DATAVALUES, xmlId);
            }

        });
    }

    /**
     * Jobs are labelled "Jobs" in upload messages but "Inspections" in synch messages.
     */
    private int uploadChangedJobs() {
        return uploadPartialObjects(new IUploadXmlDataMethod<Jobs, JobItem, JobDb>() {
            @Override
            public JobDb getDatabase() {
                return new JobDb();
            }

            @Override
            public Jobs getList(JobDb dataBase, int from, int to) {
                Jobs jobs = new Jobs();
                jobs.addItems(dataBase.getChangedJobs(from, to));
                return jobs;
            }

            @Override
            public int uploadXmlData(Jobs jobs, int xmlId) {
                return addOrUpdatePartialInspectionXml("Jobs", jobs, BaseBusiness.XML_UPLOAD_JOBS, xmlId);
            }

        });
    }

    /**
     * Job-equipment links are read from JobDb, the same helper as jobs, and use their own XML
     * type.
     */
    private int uploadChangedJobEquipments() {
        return uploadPartialObjects(new IUploadXmlDataMethod<JobEquipments, JobEquipmentItem, JobDb>() {
            @Override
            public JobDb getDatabase() {
                return new JobDb();
            }

            @Override
            public JobEquipments getList(JobDb dataBase, int from, int to) {
                JobEquipments jobEquipments = new JobEquipments();
                jobEquipments.addItems(dataBase.getChangedJobEquipments(from, to));
                return jobEquipments;
            }

            @Override
            public int uploadXmlData(JobEquipments jobEquipments, int xmlId) {
                return addOrUpdatePartialInspectionXml("JobEquipments", jobEquipments, BaseBusiness.XML_UPLOAD_JOBEQUIPMENTS, xmlId);
            }

        });
    }

    /**
     * Job reports are labelled "CheckList" in progress messages.
     */
    private int uploadChangedJobReports() {
        return uploadPartialObjects(new IUploadXmlDataMethod<JobReports, JobReportItem, JobReportDb>() {
            @Override
            public JobReportDb getDatabase() {
                return new JobReportDb();
            }

            @Override
            public JobReports getList(JobReportDb dataBase, int from, int to) {
                JobReports jobReports = new JobReports();
                jobReports.addItems(dataBase.getChangedJobReports(from, to));
                return jobReports;
            }

            @Override
            public int uploadXmlData(JobReports jobReports, int xmlId) {
                return addOrUpdatePartialInspectionXml("CheckList", jobReports, BaseBusiness.XML_UPLOAD_JOBREPORTS, xmlId);
            }

        });
    }

    /**
     * Job report values are labelled "CheckPoint" in progress messages.
     */
    private int uploadChangedJobReportValues() {
        return uploadPartialObjects(new IUploadXmlDataMethod<JobReportValues, JobReportValueItem, JobReportDb>() {
            @Override
            public JobReportDb getDatabase() {
                return new JobReportDb();
            }

            @Override
            public JobReportValues getList(JobReportDb dataBase, int from, int to) {
                JobReportValues jobReportValues = new JobReportValues();
                jobReportValues.addItems(dataBase.getChangedJobReportValues(from, to));
                return jobReportValues;
            }

            @Override
            public int uploadXmlData(JobReportValues jobReportValues, int xmlId) {
                return addOrUpdatePartialInspectionXml("CheckPoint", jobReportValues, BaseBusiness.XML_UPLOAD_JOBREPORTVALUES, xmlId);
            }

        });
    }

    /**
     * Image infos send their XML first and then the image files that belong to the page.
     */
    private int uploadChangedImageInfos() {
        return uploadPartialObjects(new IUploadXmlDataMethod<ImageInfos, ImageInfoItem, ImageDb>() {
            @Override
            public ImageDb getDatabase() {
                return new ImageDb();
            }

            @Override
            public ImageInfos getList(ImageDb dataBase, int from, int to) {
                ImageInfos imageInfos = new ImageInfos();
                imageInfos.addItems(dataBase.getChangedImageInfos(from, to));
                return imageInfos;
            }

            @Override
            public int uploadXmlData(ImageInfos imageInfos, int xmlId) {
                int value = addOrUpdatePartialInspectionXml("Images", imageInfos, BaseBusiness.XML_UPLOAD_IMAGEINFOS, xmlId);
                // Files are sent only when this page's XML returned a positive id. Each file is
                // read from the images folder under the current credentials path, named by local
                // id, with an extension chosen from the content type. Unreadable or empty files
                // are skipped, and the results of the binary uploads are not checked.
                if(value>0) {
                    for(ImageInfoItem item : imageInfos.getItems()){
                        String extension = IOHelper.getExtensionByContentType(item.getContentType());
                        String imagePath = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "images", item.getKey().localId, extension);
                        MethodResult methodResult = IOHelper.readBinaryFile(imagePath);
                        if (methodResult.success && methodResult.returnValue != null) {
                            byte[] result = (byte[])methodResult.returnValue;
                            if (result != null && result.length != 0) {
                                InspectionBinary inspectionBinary = new InspectionBinary();
                                // The binary is keyed by the item's local id and linked to the id
                                // this page returned.
                                inspectionBinary.setBinaryId(item.getKey().localId);
                                inspectionBinary.setInspectionXmlId(value);
                                mClient.fnUploadInspectionBinary(inspectionBinary, result);
                            }
                        }
                    }
                }
                return value;
            }

        });
    }

    /**
     * Links between images and equipments are read from ImageDb and sent under their own XML type.
     */
    private int uploadChangedImageEquipments() {
        return uploadPartialObjects(new IUploadXmlDataMethod<ImageEquipments, ImageEquipmentItem, ImageDb>() {
            @Override
            public ImageDb getDatabase() {
                return new ImageDb();
            }

            @Override
            public ImageEquipments getList(ImageDb dataBase, int from, int to) {
                ImageEquipments imageEquipments = new ImageEquipments();
                imageEquipments.addItems(dataBase.getChangedImageEquipments(from, to));
                return imageEquipments;
            }

            @Override
            public int uploadXmlData(ImageEquipments imageEquipments, int xmlId) {
                return addOrUpdatePartialInspectionXml("ImageEquipment", imageEquipments, BaseBusiness.XML_UPLOAD_IMAGEEQUIPMENTS, xmlId);
            }

        });
    }

    /**
     * Links between images and job report values are read from ImageDb and sent under their own
     * XML type.
     */
    private int uploadChangedImageJobReportValues() {
        return uploadPartialObjects(new IUploadXmlDataMethod<ImageJobReportValues, ImageJobReportValueItem, ImageDb>() {
            @Override
            public ImageDb getDatabase() {
                return new ImageDb();
            }

            @Override
            public ImageJobReportValues getList(ImageDb dataBase, int from, int to) {
                ImageJobReportValues imageJobReportValues = new ImageJobReportValues();
                imageJobReportValues.addItems(dataBase.getChangedImageJobReportValues(from, to));
                return imageJobReportValues;
            }

            @Override
            public int uploadXmlData(ImageJobReportValues imageJobReportValues, int xmlId) {
                return addOrUpdatePartialInspectionXml("ImageJobReportValues", imageJobReportValues, BaseBusiness.XML_UPLOAD_IMAGEJOBREPORTVALUES, xmlId);
            }

        });
    }

    /**
     * Documents send their XML and then, for each item, read the file from the documents folder
     * under the current credentials path and send it tagged with the value this page returned.
     */
    private int uploadChangedDocuments() {
        return uploadPartialObjects(new IUploadXmlDataMethod<Documents, DocumentItem, DocumentDb>() {
            @Override
            public DocumentDb getDatabase() {
                return new DocumentDb();
            }

            @Override
            public Documents getList(DocumentDb dataBase, int from, int to) {
                Documents documents = new Documents();
                documents.addItems(dataBase.getChangedDocuments(from, to));
                return documents;
            }

            @Override
            public int uploadXmlData(Documents documents, int xmlId) {
                int value = addOrUpdatePartialInspectionXml("Documents", documents, BaseBusiness.XML_UPLOAD_DOCUMENTS, xmlId);
                for(DocumentItem item : documents.getItems()){

                    String extension = IOHelper.getExtensionByContentType(item.getContentType());
                    String documentPath = String.format("%s/%s/%s.%s", mApplication.getCurrentCredentialsPath(), "documents", item.getKey().localId, extension);
                    MethodResult methodResult = IOHelper.readBinaryFile(documentPath);
                    if (methodResult.success && methodResult.returnValue != null) {
                        byte[] result = (byte[])methodResult.returnValue;
                        // A file that cannot be read, or that is empty, is skipped and nothing is
                        // sent for it.
                        if (result != null && result.length != 0) {
                            InspectionBinary inspectionBinary = new InspectionBinary();
                            inspectionBinary.setBinaryId(item.getKey().localId);
                            inspectionBinary.setInspectionXmlId(value);
                            mClient.fnUploadInspectionBinary(inspectionBinary, result);
                        }
                    }

                }
                return value;
            }

        });
    }

    /**
     * Links between documents and equipments are read from DocumentDb and sent under their own XML
     * type.
     */
    private int uploadChangedDocumentEquipments() {
        return uploadPartialObjects(new IUploadXmlDataMethod<DocumentEquipments, DocumentEquipmentItem, DocumentDb>() {
            @Override
            public DocumentDb getDatabase() {
                return new DocumentDb();
            }

            @Override
            public DocumentEquipments getList(DocumentDb dataBase, int from, int to) {
                DocumentEquipments documentEquipments = new DocumentEquipments();
                documentEquipments.addItems(dataBase.getChangedDocumentEquipments(from, to));
                return documentEquipments;
            }

            @Override
            public int uploadXmlData(DocumentEquipments documentEquipments, int xmlId) {
                return addOrUpdatePartialInspectionXml("DocumentEquipments", documentEquipments, BaseBusiness.XML_UPLOAD_DOCUMENTEQUIPMENTS, xmlId);
            }

        });
    }
    //endregion

    //region Synch
    private <T extends XmlObjectBase> T getPartialInspectionXmlObject(int inspectionXmlId, Class<T> tClass, int from, int to) {
        // Returns null when the id is not positive, when the call fails, or when the reply is not
        // an InspectionXml. Otherwise it parses the XML content into tClass.
        T xmlObject = null;
        if (inspectionXmlId > 0) {
            MethodResult methodResult = mClient.fnGetPartialInspectionXml(inspectionXmlId, from, to);
            if (methodResult.success && methodResult.returnValue != null && methodResult.returnValue instanceof InspectionXml) {
                InspectionXml inspectionXml = (InspectionXml)methodResult.returnValue;
                xmlObject = XmlObjectBase.parseObject(inspectionXml.getXmlContent(), tClass);
            }
        }
        return xmlObject;
    }

    /**
     * Strategy for one synch kind. getDatabase is called only when the first non-empty page
     * arrives, and synchData receives each page's items.
     */
    private interface ISynchronizeXmlDataMethod<TList extends XmlArrayListBase<T>, T extends XmlObjectItemBase, TDatabase extends BaseDb> {
        TDatabase getDatabase();
        void synchData(TDatabase dataBase, ArrayList<T> items);
    }

    /**
     * Returns at once for a negative xmlId. Otherwise it reads the server's pages with the same
     * from/to steps as the upload and stops at a null, empty or short page.
     */
    private <TList extends XmlArrayListBase<T>, T extends XmlObjectItemBase, TDatabase extends BaseDb> void synchronizeObjects(int xmlId,
                                                                                                                                Class<TList> tList,
                                                                                                                                ISynchronizeXmlDataMethod<TList, T, TDatabase> method) {
        if (xmlId < 0) {
            return;
        }

        int from = 0;
        int to = BaseBusiness.DEFAULT_PARTIAL_SIZE;
        TDatabase dataBase = null;
        while (true) {
            TList objects = getPartialInspectionXmlObject(xmlId, tList, from, to);
            // A failed fetch returns null and looks the same as an empty page, so synch for this
            // kind just stops.
            if (objects == null || objects.getItemsCount() == 0) {
                break;
            }
            // The database is opened lazily, so a kind with nothing to read back never opens it.
            if (dataBase == null) {
                dataBase = method.getDatabase();
            }
            method.synchData(dataBase, objects.getItems());
            if (objects.getItemsCount() < BaseBusiness.DEFAULT_PARTIAL_SIZE) break;
            from = from + BaseBusiness.DEFAULT_PARTIAL_SIZE;
            to = to + BaseBusiness.DEFAULT_PARTIAL_SIZE;
        }
    }

    /**
     * Equipments are synchronized one item at a time.
     */
    private void synchEquipments(int xmlId) {
        synchronizeObjects(xmlId, Equipments.class,
                new ISynchronizeXmlDataMethod<Equipments, EquipmentItem, EquipmentDb>() {
                    @Override
                    public EquipmentDb getDatabase() {
                        return new EquipmentDb();
                    }

                    @Override
                    public void synchData(EquipmentDb dataBase, ArrayList<EquipmentItem> items) {
                        showSynchDataMessage("Equipments");
                        for (EquipmentItem item : items) {
                            dataBase.synchronizeEquipment(item);
                        }
                        // Sets success to the full count after every page, so one synchronized
                        // page marks all counted equipments as succeeded.
                        mSummary.modifiedEquipments.success = mSummary.modifiedEquipments.count;
                    }
                });
    }

    /**
     * Data sets are merged one item at a time into DataSheetDb.
     */
    private void synchDataSets(int xmlId) {
        synchronizeObjects(xmlId, DataSets.class,
                new ISynchronizeXmlDataMethod<DataSets, DataSetItem, DataSheetDb>() {
                    @Override
                    public DataSheetDb getDatabase() {
                        return new DataSheetDb();
                    }

                    @Override
                    public void synchData(DataSheetDb dataBase, ArrayList<DataSetItem> items) {
                        showSynchDataMessage("DataSets");
                        for (DataSetItem item : items) {
                            dataBase.synchronizeDataSet(item);
                        }
                    }
                });
    }

    /**
     * Data values are handed to DataSheetDb as a whole page in one call, unlike the item-by-item
     * kinds.
     */
    private void synchDataValues(int xmlId) {
        synchronizeObjects(xmlId, DataValues.class,
                new ISynchronizeXmlDataMethod<DataValues, DataValueItem, DataSheetDb>() {
                    @Override
                    public DataSheetDb getDatabase() {
                        return new DataSheetDb();
                    }

                    @Override
                    public void synchData(DataSheetDb dataBase, ArrayList<DataValueItem> items) {
                        showSynchDataMessage("DataValues");
                        dataBase.synchronizeDataValues(items);
                    }
                });
    }

    /**
     * Jobs are merged one item at a time. The summary's inspection category is set to its full
     * count.
     */
    private void synchJobs(int xmlId) {
        synchronizeObjects(xmlId, Jobs.class,
                new ISynchronizeXmlDataMethod<Jobs, JobItem, JobDb>() {
                    @Override
                    public JobDb getDatabase() {
                        return new JobDb();
                    }

                    @Override
                    public void synchData(JobDb dataBase, ArrayList<JobItem> items) {
                        showSynchDataMessage("Inspections");
                        for (JobItem item : items) {
                            dataBase.synchronizeJob(item);
                        }
                        mSummary.addedInspections.success = mSummary.addedInspections.count;
                    }
                });
    }

    /**
     * Job-equipment links are merged one item at a time into JobDb.
     */
    private void synchJobEquipments(int xmlId) {
        synchronizeObjects(xmlId, JobEquipments.class,
                new ISynchronizeXmlDataMethod<JobEquipments, JobEquipmentItem, JobDb>() {
                    @Override
                    public JobDb getDatabase() {
                        return new JobDb();
                    }

                    @Override
                    public void synchData(JobDb dataBase, ArrayList<JobEquipmentItem> items) {
                        showSynchDataMessage("JobEquipments");
                        for (JobEquipmentItem item : items) {
                            dataBase.synchronizeJobEquipment(item);
                        }
                    }
                });
    }

    /**
     * Job reports are merged one item at a time. The checklist category is set to its full count.
     */
    private void synchJobReports(int xmlId) {
        synchronizeObjects(xmlId, JobReports.class,
                new ISynchronizeXmlDataMethod<JobReports, JobReportItem, JobReportDb>() {
                    @Override
                    public JobReportDb getDatabase() {
                        return new JobReportDb();
                    }

                    @Override
                    public void synchData(JobReportDb dataBase, ArrayList<JobReportItem> items) {
                        showSynchDataMessage("CheckList");
                        for (JobReportItem item : items) {
                            dataBase.synchronizeJobReport(item);
                        }
                        mSummary.filledChecklists.success = mSummary.filledChecklists.count;
                    }
                });
    }

    /**
     * Job report values are merged one item at a time into JobReportDb.
     */
    private void synchJobReportValues(int xmlId) {
        synchronizeObjects(xmlId, JobReportValues.class,
                new ISynchronizeXmlDataMethod<JobReportValues, JobReportValueItem, JobReportDb>() {
                    @Override
                    public JobReportDb getDatabase() {
                        return new JobReportDb();
                    }

                    @Override
                    public void synchData(JobReportDb dataBase, ArrayList<JobReportValueItem> items) {
                        showSynchDataMessage("CheckPoint");
                        for (JobReportValueItem item : items) {
                            dataBase.synchronizeJobReportValue(item);
                        }
                    }
                });
    }

    /**
     * Image infos set addedImages.success, and synchDocuments sets the same field again later.
     */
    private void synchImageInfos(int xmlId) {
        synchronizeObjects(xmlId, ImageInfos.class,
                new ISynchronizeXmlDataMethod<ImageInfos, ImageInfoItem, ImageDb>() {
                    @Override
                    public ImageDb getDatabase() {
                        return new ImageDb();
                    }

                    @Override
                    public void synchData(ImageDb dataBase, ArrayList<ImageInfoItem> items) {
                        showSynchDataMessage("ImageInfos");
                        for (ImageInfoItem item : items) {
                            dataBase.synchronizeImageInfo(item);
                        }
                        mSummary.addedImages.success = mSummary.addedImages.count;
                    }
                });
    }

    /**
     * Links between images and equipments are merged one item at a time into ImageDb.
     */
    private void synchImageEquipments(int xmlId) {
        synchronizeObjects(xmlId, ImageEquipments.class,
                new ISynchronizeXmlDataMethod<ImageEquipments, ImageEquipmentItem, ImageDb>() {
                    @Override
                    public ImageDb getDatabase() {
                        return new ImageDb();
                    }

                    @Override
                    public void synchData(ImageDb dataBase, ArrayList<ImageEquipmentItem> items) {
                        showSynchDataMessage("ImageEquipments");
                        for (ImageEquipmentItem item : items) {
                            dataBase.synchronizeImageEquipment(item);
                        }
                    }
                });
    }

    /**
     * Links between images and job report values are merged one item at a time into ImageDb.
     */
    private void synchImageJobReportValues(int xmlId) {
        synchronizeObjects(xmlId, ImageJobReportValues.class,
                new ISynchronizeXmlDataMethod<ImageJobReportValues, ImageJobReportValueItem, ImageDb>() {
                    @Override
                    public ImageDb getDatabase() {
                        return new ImageDb();
                    }

                    @Override
                    public void synchData(ImageDb dataBase, ArrayList<ImageJobReportValueItem> items) {
                        showSynchDataMessage("ImageJobReportValues");
                        for (ImageJobReportValueItem item : items) {
                            dataBase.synchronizeImageJobReportValue(item);
                        }
                    }
                });
    }

    /**
     * One synch step marks three categories (user manuals, certificates and images), because all
     * three are counted from documents in dataSummary.
     */
    private void synchDocuments(int xmlId) {
        synchronizeObjects(xmlId, Documents.class,
                new ISynchronizeXmlDataMethod<Documents, DocumentItem, DocumentDb>() {
                    @Override
                    public DocumentDb getDatabase() {
                        return new DocumentDb();
                    }

                    @Override
                    public void synchData(DocumentDb dataBase, ArrayList<DocumentItem> items) {
                        showSynchDataMessage("Documents");

                        // The whole page goes to DocumentDb in one call.
                        dataBase.synchronizeDocuments(items);

                        mSummary.addedCertificates.success  = mSummary.addedCertificates.count;
                        mSummary.addedUserManuals.success  = mSummary.addedUserManuals.count;
                        mSummary.addedImages.success  = mSummary.addedImages.count;
                    }
                });
    }

    /**
     * Links between documents and equipments are passed as one page per call.
     */
    private void synchDocumentEquipments(int xmlId) {
        synchronizeObjects(xmlId, DocumentEquipments.class,
                new ISynchronizeXmlDataMethod<DocumentEquipments, DocumentEquipmentItem, DocumentDb>() {
                    @Override
                    public DocumentDb getDatabase() {
                        return new DocumentDb();
                    }

                    @Override
                    public void synchData(DocumentDb dataBase, ArrayList<DocumentEquipmentItem> items) {
                        showSynchDataMessage("Documents");
                        dataBase.synchronizeDocumentEquipments(items);
                    }
                });
    }
    //endregion
    //endregion

    //region Interfaces
    public interface IUploadInspectionsView {
        /**
         * Called for each upload page and each synch page from inside the task's run.
         */
        void onShowMessageUploadData(String message);
        /**
         * Called from dataSummary with the shared summary.
         */
        void onDataSummary(UploadDataSummary uploadDataSummary);
        /**
         * Called from onTaskBefore, after the summary's results are cleared.
         */
        void onPreUploadInspections();
        /**
         * Receives run's result, including early failures, and the summary.
         */
        void onPostUploadInspections(MethodResult methodResult, UploadDataSummary uploadDataSummary);
        void onShowInvalidGlobalIDs(ArrayList<EquipmentItem> invalidItems);

        /**
         * Called when the JobDb update in updateFiledFalseToAllInspection reports failure.
         */
        void onFalseUpdatedFiled();
        /**
         * Called when that update reports success.
         */
        void onSuccessUpdatedFiled();
        /**
         * Called before the filed-flag update task runs.
         */
        void onPreUpdatedFiled();
    }
    //endregion

    //region Classes
    public class UploadDataItem {
        /**
         * count is set by dataSummary and success by the synch steps.
         */
        public int count = 0;
        public int success = 0;
        public int failed = 0;

        /**
         * Keeps count, so totals survive a reset.
         */
        public void resetForUpload() {
            success = 0;
            failed = 0;
        }
    }

    /**
     * A non-static inner class, so each summary holds a reference to the business object that
     * created it.
     */
    public class UploadDataSummary {
        public UploadDataItem modifiedEquipments = new UploadDataItem();
        public UploadDataItem addedUserManuals = new UploadDataItem();
        public UploadDataItem addedCertificates = new UploadDataItem();
        public UploadDataItem addedInspections = new UploadDataItem();
        public UploadDataItem filledChecklists = new UploadDataItem();
        public UploadDataItem addedImages = new UploadDataItem();

        /**
         * Resets the results of all six categories and keeps their counts.
         */
        public void resetForUpload() {
            modifiedEquipments.resetForUpload();
            addedUserManuals.resetForUpload();
            addedCertificates.resetForUpload();
            addedInspections.resetForUpload();
            filledChecklists.resetForUpload();
            addedImages.resetForUpload();
        }

        /**
         * True when any category has a positive count. For example, all zeros except
         * filledChecklists at 1 gives true.
         */
        public boolean hasDataForUpload() {
            return  modifiedEquipments.count > 0
                    || addedUserManuals.count > 0
                    || addedCertificates.count > 0
                    || addedInspections.count > 0
                    || filledChecklists.count > 0
                    || addedImages.count > 0;
        }
    }
    //endregion
}
