/*
 * Reads and writes the Jobs and JobEquipments tables in SQLite, and saves or removes whole
 * inspections together with their job reports, report values and images through JobReportDb and
 * ImageDb. Every row carries a two-part key, a numeric server id and a local id string, and almost
 * every lookup uses the server id when it is positive and the local id when it is negative. Rows
 * with a negative id are the ones selected as changed on the device. Writers pass a statement
 * factory and binder (IQueryUpdate) to the BaseDb upsert helpers, and readers pass a query and row
 * mapper (IQueryData) to getList or getItem. Multi-step saves and deletes run inside an
 * IExecuteQuery callback given to executeSql, using the NonSafe helpers on the database handle
 * that callback receives; the sync methods later write server ids back over local rows and reset
 * their object state.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.classes.CheckPointImage;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.ImageJobReportValueItem;
import onix.ep.orderimportservice.entities.JobEquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;
import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;

/**
 * Holds no fields of its own; all database access goes through the BaseDb helpers (getDatabase,
 * getList, getItem, countObjects, addOrUpdateItem and the cursor field readers).
 */
public class JobDb extends BaseDb {

	/*---------------- 			Adding Function 		-------------------*/
	
	public boolean addOrUpdateJob(JobItem item) {
		// Upserts one job with the shared insert-or-replace statement from getQueryUpdateJob; the
		// list version below passes true for the BaseDb flag where this one passes false.
		return addOrUpdateItem(item, false, getQueryUpdateJob());
	}
	

	public boolean addOrUpdateJobs(ArrayList<JobItem> lstObjects) {
		// Applies the same job statement to every item of the list in a single BaseDb call.
		return addOrUpdateItems(lstObjects, true, getQueryUpdateJob());
	}
	

	public boolean addOrUpdateJobEquipment(JobEquipmentItem item) {
		// Upserts one job-equipment link with the eight-column insert-or-replace statement.
		return addOrUpdateItem(item, false, getQueryUpdateJobEquipment());
	}
	

	public boolean addOrUpdateJobEquipments(ArrayList<JobEquipmentItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, getQueryUpdateJobEquipment());
	}
	
	/**
	 * Get list job equipment
	 * @param keyEquipment
	 * @return
	 */
	public ArrayList<JobEquipmentItem> getJobEquipmentsByEquipment(final DoubleKey keyEquipment){
		return getList(new IQueryData<JobEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// The key is chosen by the sign of EquipmentId: a local equipment (EquipmentId <
				// 0) is found by its local id, a synced one (EquipmentId > 0) by its server id,
				// and a row with EquipmentId 0 matches neither branch.
				sql += " SELECT  JobEquipmentId , JobId , EquipmentId , JobLocalId , EquipmentLocalId , StatusValue , Comment , ObjectState  FROM JobEquipments WHERE "
						+" (EquipmentLocalId = ? AND EquipmentId < 0)"
						+ " OR ((EquipmentId = ? AND EquipmentId > 0))";
				// Arguments follow the placeholder order: the local id first, the server id
				// second.
				return db.rawQuery(sql, 
							new String[]{
										keyEquipment.localId+"", 
										keyEquipment.id+""
										});
			}

			@Override
			public JobEquipmentItem createItem(Cursor cur) {
				return createJobEquipmentItem(cur);
			}
		});
	}
	
	/**
	 * Delete a job equipment
	 * @param equipmentKey
	 * @param jobKey
	 */
	public void deleteJobEquipment(DoubleKey equipmentKey, DoubleKey jobKey){
		// Both keys use the same sign-dependent match; the four values are bound as job id, job
		// local id, equipment id, equipment local id, in the order the placeholders appear.
		getDatabase().execSQL("DELETE FROM JobEquipments WHERE "
					+ " ((JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)) "
					+ "  AND ((EquipmentId = ? AND EquipmentId > 0) OR (EquipmentLocalId = ? AND EquipmentId < 0))",
					new String[]{ jobKey.id+"", jobKey.localId ,
								  equipmentKey.id+"", equipmentKey.localId});
	}
	
	/**
	 * Delete not exist jobs
	 */
	protected void deleteOrphanJobs() {
		// Removes only device-created jobs (JobId < 0) whose local id no longer appears among
		// local links (JobEquipmentId < 0 and JobId < 0), so a local job with at least one
		// unsynced link is kept.
		getDatabase().execSQL("DELETE FROM Jobs WHERE JobId < 0 "+
					"   AND JobLocalId NOT IN "+
					"   (" +
					"      SELECT JobLocalId FROM JobEquipments" +
					"      WHERE JobEquipmentId < 0 AND JobId < 0" +
					"   )");
	}
	
	/**
	 * Add new quick inspection.
	 * @param inspection
	 */
	public boolean addOrUpdateQuickInspection(final QuickInspection inspection) {
		// Saves a quick inspection as the job row plus one link per inspected equipment, replacing
		// whatever links the job had before.
		IExecuteQuery queryTransaction = new IExecuteQuery() {
			
			@Override
			public boolean execute(SQLiteDatabase db) {
				/*~~~~~~~~~~~~~~~~~~~~~~~	Job 	~~~~~~~~~~~~~~~~~~~~~~*/
				JobItem job = inspection.getJob();
				// The job is written first, so it is stored even when the inspection carries no
				// equipment.
				addOrUpdateItemNonSafe(db, job, getQueryUpdateJob());
				
				/*~~~~~~~~~~~~~~~		JobEquipments 	~~~~~~~~~~~~~~~~~*/
				// Clean old data
				String cleanJobEquipment = "DELETE FROM JobEquipments WHERE (JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)";
				// All existing links of the job are deleted before the new set is inserted, so an
				// equipment left out of this inspection loses its link rather than keeping an old
				// status.
				db.execSQL(cleanJobEquipment, new String[]{job.getKey().id+"", job.getKey().localId});
				
				
				// With a null or empty list the callback still returns true after the job is saved
				// and its links are cleared, leaving the job with no equipment.
				ArrayList<EquipmentItem> inspectedEquipments = inspection.getEquipments();
				
				// If there are not equipments, finish.
				if(inspectedEquipments == null || inspectedEquipments.size() <= 0)
					return true;
				
				ArrayList<JobEquipmentItem> jobEquipments = new ArrayList<JobEquipmentItem>();
				// Each link copies both keys and takes its comment and status from the equipment's
				// inspection fields; it is marked ADDED, and its JobEquipmentId is left as a new
				// JobEquipmentItem sets it.
				for(EquipmentItem equipment : inspectedEquipments){
					JobEquipmentItem item = new JobEquipmentItem();
					item.getJobKey().copyValues(job.getKey());
					item.getEquipmentKey().copyValues(equipment.getKey());
					item.setComment(equipment.getInspectionComment());
					item.setStatusValue(equipment.getInspectionStatus());
					item.setObjectState(Enums.ObjectState.ADDED.getValue());
					jobEquipments.add(item);
				}
				
				// Add objects
				addOrUpdateItemsNonSafe(db, jobEquipments, getQueryUpdateJobEquipment());
				
				return true;
			}
		};
		
		return executeSql(true, queryTransaction);
	}
	
	/**
	 * Add a new full Inspection.
	 * @param inspection
	 */
	public boolean addOrUpdateFullInspection(final FullInspection inspection) {
		// Saves a full inspection: the job, its single equipment link, a new job report that
		// replaces the old one, one report value per checkpoint field, and each field's images
		// with their link rows.
		IExecuteQuery queryTransaction = new IExecuteQuery() {
			
			@Override
			public boolean execute(SQLiteDatabase db) {
				// The helper objects are created on every call; their lookup and delete methods
				// are not given db, so they reach the database on their own.
				JobReportDb dbJobReport = new JobReportDb();
				ImageDb dbImage = new ImageDb();
				
				/*~~~~~~~~~~~~~~~~~~~~~~~~~	Jobs 	~~~~~~~~~~~~~~~~~~~~~*/
				JobItem job = inspection.getJob();
				addOrUpdateItemNonSafe(db, job, getQueryUpdateJob());
				
				
				// The old report is fetched before anything is deleted, because its key drives the
				// image and value deletes below.
				JobReportItem oldJobReport = dbJobReport.getJobReportByJobId(job.getKey());
				
				/*~~~~~~~~~~~~~~~~~~~~~	JobEquipments 	~~~~~~~~~~~~~~~~~~*/
				// Clean old data
				String cleanJobEquipment = "DELETE FROM JobEquipments WHERE (JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)";
				// Clears every existing link of the job before the single new link is added.
				db.execSQL(cleanJobEquipment, new String[]{job.getKey().id+"", job.getKey().localId});
				
				// Delete the old job report with its values and images.
				if(oldJobReport != null){
					// Deletion runs from the leaves upward: image rows and image-to-value links
					// first, then the report values, then the report itself, which is found by the
					// job key instead of the report key.
					dbImage.deleteImagesByJobReportId(oldJobReport.getKey());
					dbImage.deleteImageJobReportValuesByJobReportId(oldJobReport.getKey());
					dbJobReport.deleteJobReportValuesByJobReportId(oldJobReport.getKey());
					dbJobReport.deleteJobReportByJobId(job.getKey());
				}
				
				EquipmentItem inspectedEquipment = inspection.getEquipment();
				// A full inspection links exactly one equipment; the link's status is copied from
				// the job's JobStatus, not from the equipment, and no comment is set.
				JobEquipmentItem jobEquipment = new JobEquipmentItem();
				jobEquipment.getJobKey().copyValues(job.getKey());
				jobEquipment.getEquipmentKey().copyValues(inspectedEquipment.getKey());
				jobEquipment.setStatusValue(job.getJobStatus());
				jobEquipment.setObjectState(Enums.ObjectState.ADDED.getValue());
				
				// Add objects
				addOrUpdateItemNonSafe(db, jobEquipment, getQueryUpdateJobEquipment());
				
				/*~~~~~~~~~~~~~~~~~~~~~~~~~~~	JobReports 	~~~~~~~~~~~~~~~~~~~~~*/
				JobReportItem jobReport = inspection.getJobReport();
				// If jobreport's localId is null, there is no jobreport.
				if(StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(jobReport.getKey().localId)) || jobReport.getJobReportSheet() <= 0){
					return true;
				}
				
				// The report row is stored before its values and images, which refer to it by
				// local id.
				addOrUpdateItemNonSafe(db, jobReport, JobReportDb.getQueryUpdateJobReport());
				
				/*~~~~~~~~~~~~~~~~~~~~~~~~	JobReportValues 	~~~~~~~~~~~~~~~~~~~~*/
				IQueryUpdate<JobReportValueItem> queryUpdateJobReportValue = JobReportDb.getQueryUpdateJobReportValue();
				/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~		Images 	~~~~~~~~~~~~~~~~~~~~~~~~~~*/
				IQueryUpdate<ImageInfoItem> queryUpdateImageInfo = ImageDb.getQueryUpdateImageInfo();
				// The three statement factories are fetched once and reused for every value and
				// image in the loops below.
				IQueryUpdate<ImageJobReportValueItem> queryUpdateImageReportValue = ImageDb.getQueryUpdateImageJobReportValue(); 
				
				ArrayList<CheckPointGroupItem> checkPointGroups = inspection.getCheckPointGroups();
				// Each checkpoint field becomes one ADDED report value, tied to the report only
				// through the report's local id; the field supplies the value's own local id, its
				// group, comment and status.
				for(CheckPointGroupItem group : checkPointGroups){
					for(CheckPointFieldItem field : group.getItems()){
						JobReportValueItem item = new JobReportValueItem();
						item.getJobReportKey().localId = jobReport.getKey().localId;
						item.getKey().localId = field.jobReportValueLocalId;
						item.setJobReportFieldGroup(field.jobReportFieldGroupId);
						item.setComment(field.comment);
						item.setStatusValue(field.statusValue);
						item.setObjectState(Enums.ObjectState.ADDED.getValue());
						
						addOrUpdateItemNonSafe(db, item, queryUpdateJobReportValue);
					
						ArrayList<CheckPointImage> images = field.getImages();
						// Each image is stored as an image-info row and then as a link row; the
						// link takes its value local id from the image itself, not from the
						// enclosing field.
						if(images != null && images.size() > 0){
								for(int i = 0; i < images.size(); i ++){
									ImageInfoItem newImage = new ImageInfoItem();
									newImage.getKey().localId = images.get(i).imageInfoLocalId;
									newImage.setContentType(images.get(i).contentType);
									newImage.setDescription(images.get(i).description);
									addOrUpdateItemNonSafe(db, newImage , queryUpdateImageInfo);
									
									ImageJobReportValueItem newImageJobReportValueItem = new ImageJobReportValueItem();
									newImageJobReportValueItem.getImageInfoKey().localId = images.get(i).imageInfoLocalId;
									newImageJobReportValueItem.getJobReportValueKey().localId = images.get(i).jobReportValueLocalId;
									addOrUpdateItemNonSafe(db, newImageJobReportValueItem, queryUpdateImageReportValue);
								}
						}
					}
				}
				
				return true;
			}
		};
		return executeSql(true, queryTransaction);
	}
	
	/*-------------------			Delete 			------------------*/
	
	/**
	 * Delete all jobs.
	 */
	public void deleteAllJobs(){
		// Empties the whole table, synced and local rows alike.
		deleteAllItems("Jobs");
	}

	/**
	 * Delete all job equipments.
	 */
	public void deleteAllJobEquipments(){
		deleteAllItems("JobEquipments");
	}
	
	
	/**
	 * Delete a job with all condition by jobId
	 * @param key
	 */
	public boolean deleteJobByJobId(final DoubleKey key){
		// Removes a job together with its links, its job report, the report's values and their
		// images.
		IExecuteQuery queryTransaction = new IExecuteQuery() {
			
			@Override
			public boolean execute(SQLiteDatabase db) {
				JobReportDb dbJobReport = new JobReportDb();
				ImageDb dbImage = new ImageDb();
				
				// Clean old data
				String cleanJobEquipment = "DELETE FROM JobEquipments WHERE (JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)";
				// Links are removed first, by the same sign-dependent key match used for the job
				// row.
				db.execSQL(cleanJobEquipment, new String[]{key.id+"", key.localId});
				
				// Delete jobreport
				JobReportItem oldJobReport = dbJobReport.getJobReportByJobId(key);
				// Same leaf-first order as addOrUpdateFullInspection; when the job has no report,
				// only its links and the job row are deleted.
				if(oldJobReport != null){
					dbImage.deleteImagesByJobReportId(oldJobReport.getKey());
					dbImage.deleteImageJobReportValuesByJobReportId(oldJobReport.getKey());
					dbJobReport.deleteJobReportValuesByJobReportId(oldJobReport.getKey());
					dbJobReport.deleteJobReportByJobId(key);
				}
				
				// Delete job
				String cleanJob = "DELETE FROM Jobs WHERE (JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)";
				// The job row goes last, after everything that refers to it.
				db.execSQL(cleanJob, new String[]{key.id+"", key.localId});
				
				return true;
			}
		};
		return executeSql(true, queryTransaction);
	}
	

	/*-------------------			Get Data 		-------------------*/
	/**
	 * Get a job by jobID or localId
	 * @param key
	 * @return
	 */
	public JobItem getJobById(final DoubleKey key) {
		return getItem(new IQueryData<JobItem>() {
			
			@Override
			public JobItem createItem(Cursor cur) {
				return createJobItem(cur);
			}

			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Same sign-dependent match as the other lookups; getItem maps the matched row
				// through createJobItem.
				String sql = "SELECT  JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState  FROM Jobs WHERE (JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0) ";
				return db.rawQuery(sql, new String[]{key.id+"", key.localId});
			}
		});
	}
	
	
	/*-------------------			Check Data 		-------------------*/
	
	/**
	 * Check job exists by jobID or localId.
	 * @param key
	 * @return
	 */
	public boolean checkJobExist(DoubleKey key){
		// Passes the table and its two key columns so the BaseDb helper can test the DoubleKey
		// against them.
		return checkRowExist("Jobs", "JobId", "JobLocalId", key);
	}
	
	/**
	 * Count inspected jobs.
	 * @return
	 */
	public int countInspectedJobs(final Enums.JobForm type){
		return countObjects("Total", new IQueryCount() {
			
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT COUNT(*) Total FROM Jobs";
				
				// With JOB_FROM_UNKOWN no filter is added and every job row is counted, synced or
				// not; any other form counts only local jobs (JobId < 0) of that form, its numeric
				// value written into the SQL text.
				if(type != Enums.JobForm.JOB_FROM_UNKOWN){
					sql += " WHERE JobId < 0 AND JobForm = " + type.getValue();
				}
				
				return db.rawQuery(sql, new String[]{});
			}
		});
	}
	
	/**
	 * Count inspected equipments of a job
	 * @return
	 */
	public int countInspectedEquipmentsOfJob(final String jobLocalId,
											final Enums.StatusValue status){
		return countObjects("Total", new IQueryCount() {
			
			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Joins each link to its equipment by server id for synced equipment and by local
				// id for local equipment; JobId <= 0 also admits a zero id, unlike the strict
				// checks used elsewhere.
				String sql = "SELECT COUNT(*) Total "
						+ "FROM Equipments E "
						+ " INNER JOIN JobEquipments JE ON ((JE.EquipmentId = E.EquipmentId AND E.EquipmentId > 0)"
													   +" OR (JE.EquipmentLocalId = E.EquipmentLocalId AND E.EquipmentId < 0)) "
						+ " WHERE JobId <= 0 AND JE.JobLocalId = ? ";
				String[] args = new String[]{jobLocalId};
				
				// The args array is rebuilt with two entries whenever the status clause adds its
				// second placeholder, so the placeholder and argument counts stay equal.
				if(status != Enums.StatusValue.STATUS_VALUE_UNKOWN){
					sql += " AND JE.StatusValue = ? ";
					args = new String[]{jobLocalId, status.getValue() + ""};
				}
				
				return db.rawQuery(sql, args);
			}
		});
	}
	
	/**
	 * Count inspected jobs - Create/Update/Delete.
	 * @return
	 */
	public int countChangedJobs(){
		return countObjects("Total", new IQueryCount() {
			
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT COUNT(*) Total FROM Jobs WHERE JobId < 0";
				return db.rawQuery(sql, new String[]{});
			}
		});
	}
	
	/*-------------------			Inspection Data			-------------------*/
	/**
	 * Get inspected jobs.
	 * @return
	 */
	public ArrayList<JobItem> getInspectedJobs(final String jobFormIds, final String statusValues){
		return getList(new IQueryData<JobItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db) {
				
				// EquipmentCount counts the job's links; InvalidCheckpointCount counts values with
				// StatusValue <= 0 in local reports (JobReportId < 0) of the job. The outer filter
				// keeps only jobs whose JobId equals the constant bound at the end.
				String sql = "SELECT  JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState "
										+", (SELECT COUNT (*)" 
										+	" FROM JobEquipments JE" 
											+" WHERE (JE.JobId = J.JobId AND J.JobId > 0)"
											+	" OR (JE.JobLocalId = J.JobLocalId AND J.JobId < 0)) AS EquipmentCount, " 
										+" (SELECT COUNT(*)" 
								          +" FROM JobReports JR JOIN JobReportValues JRV" 	         
								          +	" ON (JR.JobReportId < 0 AND JR.JobReportLocalID=JRV.JobReportLocalID AND JRV.StatusValue <= 0) " 
								          +	" WHERE ((JR.JobId = J.JobId AND JR.JobId > 0) "
								          +	"OR (JR.JobLocalId = J.JobLocalId AND JR.JobId < 0))) InvalidCheckpointCount " 
										+" FROM Jobs J WHERE JobId = ? ";
				// jobFormIds is a comma-separated list placed into the SQL text as given; for
				// example "1,3" becomes JobForm IN (1,3).
				if(!StringHelper.isNullOrEmpty(jobFormIds))
					sql += String.format(" AND JobForm IN (%s)", jobFormIds);
				
				// Here statusValues filters on the status of the job's local links (JobEquipmentId
				// < 0 and JobId < 0), not on the job's own JobStatus.
				if(!StringHelper.isNullOrEmpty(statusValues)){
					sql += " AND JobLocalId IN (SELECT JobLocalId FROM ";
							sql += "JobEquipments";
							sql += " WHERE JobEquipmentId < 0 AND JobId < 0 AND StatusValue IN (" + statusValues + "))"; 
				}
									
				return db.rawQuery(sql, new String [] { "-2147483646" });
			}

			@Override
			public JobItem createItem(Cursor cur) {
				JobItem item = createJobItem(cur);
				item.setEquipmentCount(getFieldInteger(cur, "EquipmentCount"));
				// The job is flagged as having an incomplete checklist as soon as one value is
				// counted: a count of 0 gives false, a count of 2 gives true.
				item.setIncompleteChecklist(getFieldInteger(cur, "InvalidCheckpointCount") > 0);
				return item;
			}
		});
	}
	
	/**
	 * Get inspected jobs.
	 * @return
	 */
	public ArrayList<JobItem> getInspectedJobsByEquipmentId(final String jobFormIds, final String statusValues, final DoubleKey key){
		return getList(new IQueryData<JobItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db) {
				
				// Same columns and counts as getInspectedJobs, with an optional equipment filter
				// added below.
				String sql =  "SELECT  JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState "
										+", (SELECT COUNT (*)" 
										+	" FROM JobEquipments JE" 
											+" WHERE (JE.JobId = J.JobId AND J.JobId > 0)"
													+	" OR (JE.JobLocalId = J.JobLocalId AND J.JobId < 0)) AS EquipmentCount, " 
										+" (SELECT COUNT(*)" 
								          +" FROM JobReports JR JOIN JobReportValues JRV" 	         
								          +" ON (JR.JobReportId < 0 AND JR.JobReportLocalID=JRV.JobReportLocalID AND JRV.StatusValue <= 0) " 
							          +" WHERE ((JR.JobId = J.JobId AND JR.JobId > 0) "
								        	+"OR (JR.JobLocalId = J.JobLocalId AND JR.JobId < 0))) InvalidCheckpointCount "
										+" FROM Jobs J WHERE JobId = ?";
				if(!StringHelper.isNullOrEmpty(jobFormIds))
					sql += String.format(" AND JobForm IN (%s)", jobFormIds); 
				
				// Unlike getInspectedJobs, statusValues is matched here against the job's own
				// JobStatus.
				if(!StringHelper.isNullOrEmpty(statusValues))
					sql += String.format(" AND JobStatus IN (%s)", statusValues); 
				
				String[] args = new String [] { "-2147483646" };
				// Without a key the equipment filter is skipped and only the constant is bound;
				// with one, the server id is written into the SQL text and the local id becomes a
				// second bound argument.
				if(key!=null){
					String sqlJoin = " AND JobLocalId IN (select JobLocalId FROM JobEquipments WHERE "
										+"  (EquipmentId = " + key.id+" AND EquipmentId>0) OR (EquipmentLocalId = ? AND EquipmentId<0))"; 
					sql += sqlJoin; 
					args = new String [] { "-2147483646", key.localId +""};
				}
				
				return db.rawQuery(sql, args);
			}

			@Override
			public JobItem createItem(Cursor cur) {
				JobItem item = createJobItem(cur);
				item.setEquipmentCount(getFieldInteger(cur, "EquipmentCount"));
				item.setIncompleteChecklist(getFieldInteger(cur, "InvalidCheckpointCount") > 0);
				return item;
			}
		});
	}
	
	/*-----------------		Changed data		-------------------*/
	
	/**
	 * Get 'count'  Jobs - Create/Update/Delete.
	 * @param iFrom
	 * @param iTo
	 * @return
	 */
	public ArrayList<JobItem> getChangedJobs(final int iFrom, final int iTo) {
		return getList(new IQueryData<JobItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				sql += " SELECT  JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState  FROM Jobs WHERE JobId < 0 LIMIT ?,?;";
				// LIMIT takes an offset and then a count, so iFrom = 20 and iTo = 50 skip 20 rows
				// and return up to 30; if iTo is below iFrom the count is negative, which SQLite
				// treats as no limit.
				return db.rawQuery(sql, 
							new String[]{
										iFrom+"", 
										(iTo - iFrom)+""
										});
			}

			@Override
			public JobItem createItem(Cursor cur) {
				return createJobItem(cur);
			}
		});
	}
	
	/**
	 * Get Top1 Jobs - Create/Update/Delete.
	 * @return
	 */
	public JobItem getTop1ChangedJobs() {
		return getItem(new IQueryData<JobItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Takes one local job with Filed = 1; with no ORDER BY, which of several such jobs
				// is returned is not fixed.
				sql += " SELECT   JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState  FROM Jobs WHERE JobId < 0 AND Filed = 1 Limit 1;";
				return db.rawQuery(sql, new String[]{});
			}

			@Override
			public JobItem createItem(Cursor cur) {
				return createJobItem(cur);
			}
		});
	}
	
	/**
	 * Set Filed to false for all changed jobs.
	 * @return
	 */
	public boolean updateJobChangeFiledFalse() {
		IExecuteQuery queryTransaction = new IExecuteQuery() {
			@Override
			public boolean execute(SQLiteDatabase db) {
				// Touches only local jobs; synced rows keep their Filed value.
				String sql = "UPDATE Jobs SET Filed = 0 WHERE JobId < 0";
				db.execSQL(sql, new String[]{});
				return true;
			}
		};
		
		return executeSql(true, queryTransaction);
	}
	
	/**
	 * Get 'count'  job equipments - Create/Update/Delete.
	 * @param iFrom
	 * @param iTo
	 * @return
	 */
	public ArrayList<JobEquipmentItem> getChangedJobEquipments(final int iFrom, final int iTo) {
		return getList(new IQueryData<JobEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Selects by the link's own id being negative, whatever the signs of its job and
				// equipment keys.
				sql += " SELECT  JobEquipmentId , JobId , EquipmentId , JobLocalId , EquipmentLocalId , StatusValue , Comment , ObjectState  FROM JobEquipments WHERE JobEquipmentId < 0 LIMIT ?,?;";
				return db.rawQuery(sql, 
							new String[]{
										iFrom+"", 
										(iTo - iFrom)+""
										});
			}

			@Override
			public JobEquipmentItem createItem(Cursor cur) {
				return createJobEquipmentItem(cur);
			}
		});
	}
	
	/**
	 * Get 'count' Jobs from db.
	 * @param iFrom
	 * @param iTo
	 * @return
	 */
	public ArrayList<JobItem> getJobs(final int iFrom, final int iTo) {
		return getList(new IQueryData<JobItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Pages over every job, synced or local, with the same offset and count arithmetic
				// as getChangedJobs; without ORDER BY, page boundaries rely on SQLite's row order.
				sql += "SELECT  JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState  FROM Jobs LIMIT ?,?;";
				return db.rawQuery(sql, 
							new String[]{
										iFrom+"", 
										(iTo - iFrom)+""
										});
			}

			@Override
			public JobItem createItem(Cursor cur) {
				return createJobItem(cur);
			}
		});
	}
	
	/**
	 * Get 'count' job equipments from db.
	 * @param iFrom
	 * @param iTo
	 * @return
	 */
	public ArrayList<JobEquipmentItem> getJobEquipments(final int iFrom, final int iTo) {
		return getList(new IQueryData<JobEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Pages over every link, synced or local, using the same offset and count
				// arithmetic.
				sql += " SELECT  JobEquipmentId , JobId , EquipmentId , JobLocalId , EquipmentLocalId , StatusValue , Comment , ObjectState  FROM JobEquipments LIMIT ?,?;";
				return db.rawQuery(sql, 
							new String[]{
								iFrom+"", 
								(iTo - iFrom)+""
										});
			}

			@Override
			public JobEquipmentItem createItem(Cursor cur) {
				return createJobEquipmentItem(cur);
			}
		});
	}
	
	public ArrayList<JobEquipmentItem> getJobEquipmentsByEquipmentJob(final DoubleKey keyJob){
		return getList(new IQueryData<JobEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Matches on JobLocalId alone, so the job's links are found whatever the sign of
				// JobId.
				sql += " SELECT  JobEquipmentId , JobId , EquipmentId , JobLocalId , EquipmentLocalId , StatusValue , Comment , ObjectState  FROM JobEquipments WHERE "
						+" JobLocalId = ?";
				return db.rawQuery(sql, 
						new String[]{
									keyJob.localId+"" 
									});
			}

			@Override
			public JobEquipmentItem createItem(Cursor cur) {
				return createJobEquipmentItem(cur);
			}
		});
	}
	
	/*--------------------		Sync		-----------------------*/
	/**
	 * Synchronize Job - Assign id.
	 * @param job
	 * @return true: success
	 */
	public boolean synchronizeJob(JobItem job){
		// Writes the server id into a local job and resets its state to NONE. The row is matched
		// by local id only while JobId is still negative, so once this has run, a second call with
		// the same item changes no row.
		return addOrUpdateItem(job, false, new IQueryUpdate<JobItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "UPDATE Jobs SET JobId = ?, ObjectState = ? WHERE JobLocalId = ? AND JobId < 0";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, JobItem item) {
				statement.bindLong(1, item.getKey().id);
				statement.bindLong(2, Enums.ObjectState.NONE.getValue());
				statement.bindString(3, item.getKey().localId);
			}
		});
	}

	/**
	 * Synchronize JobEquipment.
	 * @param jobEquipment
	 * @return true: success
	 */
	public boolean synchronizeJobEquipment(JobEquipmentItem jobEquipment){
		// Replaces the three ids of a local link with the server's values and resets its state.
		// The WHERE clause reuses the item's own keys: a row whose stored JobId is still negative
		// is found by local id, and one already holding the positive server JobId is found by that
		// id. Only links whose JobEquipmentId is still negative are touched.
		return addOrUpdateItem(jobEquipment, false, new IQueryUpdate<JobEquipmentItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "UPDATE JobEquipments SET "
										+"JobEquipmentId = ?, "
										+"JobId = ?, "
										+"EquipmentId = ?, "
										+"ObjectState = ? "
									+" WHERE ((JobId = ? AND JobId > 0) OR (JobLocalId = ? AND JobId < 0)) "
										+ "  AND ((EquipmentId = ? AND EquipmentId > 0) OR (EquipmentLocalId = ? AND EquipmentId < 0))"
										+"\tAND JobEquipmentId < 0";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, JobEquipmentItem item) {
				// Parameters 1 to 4 are the new values; 5 to 8 repeat the keys that find the row,
				// in the order the WHERE clause lists them.
				statement.bindLong(1, item.getJobEquipmentId());
				statement.bindLong(2, item.getJobKey().id);
				statement.bindLong(3, item.getEquipmentKey().id);
				statement.bindLong(4, Enums.ObjectState.NONE.getValue());
				
				statement.bindLong(5, item.getJobKey().id);
				statement.bindString(6, item.getJobKey().localId);
				
				statement.bindLong(7, item.getEquipmentKey().id);
				statement.bindString(8, item.getEquipmentKey().localId);
			}
		});
	}

	
	/**
	 * Get Top1 Jobs Change That Has InValid Contact Control Category
	 * @return
	 */
	public JobItem getTop1ChangedJobsWithInvalidContactControlCategory() {
		return getItem(new IQueryData<JobItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// A local job qualifies when at least one linked equipment has a ControlCategory
				// other than the constant, ContactControlCategories is not empty, and that
				// category is absent from it; with an empty table no job is returned.
				sql += " SELECT   JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState "
						+ " FROM Jobs j WHERE JobId < 0 "
						+" AND EXISTS ("
						+"           SELECT 1 FROM JobEquipments je INNER JOIN Equipments e"
						+" ON (je.EquipmentId = e.EquipmentId AND e.EquipmentId > 0 OR je.EquipmentLocalID=e.EquipmentLocalID and e.EquipmentId < 0)"
						+"          WHERE je.JobLocalId = j.JobLocalId AND j.JobId < 0"
						+" AND e.ControlCategory <> -2147483646"
						+" \t\t AND EXISTS(select ControlCategoryId from ContactControlCategories)"
						+" \t\t AND e.ControlCategory NOT IN (SELECT ControlCategoryId FROM ContactControlCategories ))"
						+ " Limit 1;";
				return db.rawQuery(sql, new String[]{});
			}

			@Override
			public JobItem createItem(Cursor cur) {
				return createJobItem(cur);
			}
		});
	}
	
	/**
	 * Get Top1 Jobs Change That Has InValid Company-Company Control Category
	 * @return
	 */
	public JobItem getTop1ChangedJobsWithInvalidCompanyCompanyControlCategory(final int logonCompany) {
		return getItem(new IQueryData<JobItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Same shape as the contact check, but only for equipment neither owned nor
				// supplied by logonCompany, which is written into the SQL text. Such equipment
				// qualifies unless CompanyCompanyControlCategories holds a row with the constant
				// category id or holds the equipment's own category.
				sql += " SELECT   JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState "
						+ " FROM Jobs j WHERE JobId < 0 "
						+" AND EXISTS ("
						+"           SELECT 1 FROM JobEquipments je INNER JOIN Equipments e"
						+" ON (je.EquipmentId = e.EquipmentId AND e.EquipmentId > 0 OR je.EquipmentLocalID=e.EquipmentLocalID and e.EquipmentId < 0)"
						+"          WHERE je.JobLocalId = j.JobLocalId AND j.JobId < 0"
						+" AND e.ControlCategory <> -2147483646"
						+"        \t\t\t\t AND e.CompanyOwner <> "+logonCompany
						+"          \t\t\t AND e.CompanySupplier <>"+logonCompany
						+"                         AND NOT ("
						  +"                              EXISTS(select ControlCategoryId from "
								+ "CompanyCompanyControlCategories" +"  cc WHERE cc.ControlCategoryId = "
								+ "-2147483646" + ")"
								+" \t\t\t\t\t\t\tOR\te.ControlCategory IN (SELECT ControlCategoryId FROM "
								+ "CompanyCompanyControlCategories" +" )"
						+"\t\t\t\t\t\t\t)\t"
						+ ") Limit 1;";
				return db.rawQuery(sql, new String[]{});
			}

			@Override
			public JobItem createItem(Cursor cur) {
				return createJobItem(cur);
			}
		});
	}
	
	public boolean turnOffAutoArchivedForInvalidJobs(final int logonCompany){
		IExecuteQuery queryTransaction = new IExecuteQuery() {
			@Override
			public boolean execute(SQLiteDatabase db) {
				// Clears Filed on every local filed job that meets either of the two checks above,
				// contact category or company-company category. Each branch repeats that query's
				// conditions plus Filed = 1, and getTop1ChangedJobs, which only takes Filed = 1,
				// then skips these jobs.
				String sql = " UPDATE Jobs "
								+ " SET Filed = 0 "
								+ " WHERE JobLocalId IN  ( "
								+ " \t\tSELECT  JobLocalId FROM Jobs j "
								+ "\t\tWHERE JobId < 0 AND Filed = 1 "
								+ "\t\tAND EXISTS (           "
								+ "SELECT 1 FROM JobEquipments je INNER JOIN Equipments e"
								+ " ON (je.EquipmentId = e.EquipmentId AND e.EquipmentId > 0 OR je.EquipmentLocalID=e.EquipmentLocalID and e.EquipmentId < 0)"
								+ "          WHERE je.JobLocalId = j.JobLocalId AND j.JobId < 0"
								+ " AND e.ControlCategory <> -2147483646"
								+ " \t\t AND EXISTS(select ControlCategoryId from ContactControlCategories)"
								+ " \t\t AND e.ControlCategory NOT IN (SELECT ControlCategoryId FROM ContactControlCategories )"
								+ "\t\t\t) "
								+ "\t)"
								+ "\tOR JobLocalId IN ( "
								+ "\t\tSELECT  JobLocalId FROM Jobs j "
								+ "\t\tWHERE JobId < 0 AND Filed = 1 "
								+ "\t\tAND EXISTS (           "
								+ "\tSELECT 1 FROM JobEquipments je INNER JOIN Equipments e"
								+ " ON (je.EquipmentId = e.EquipmentId AND e.EquipmentId > 0 OR je.EquipmentLocalID=e.EquipmentLocalID and e.EquipmentId < 0)"
								+ "          \tWHERE je.JobLocalId = j.JobLocalId AND j.JobId < 0"
								+ " AND e.ControlCategory <> -2147483646"
								+ "        \t\t\t\t AND e.CompanyOwner <> "+logonCompany
								+ "          \t\t\t AND e.CompanySupplier <>"+logonCompany
								+ "                         AND NOT ("
																+ "                              EXISTS(select ControlCategoryId from "
																+ "CompanyCompanyControlCategories" +"  cc WHERE cc.ControlCategoryId = "
																+ "-2147483646" + ")"
																+" \t\t\t\t\t\t\t OR\te.ControlCategory IN (SELECT ControlCategoryId FROM "
																+ "CompanyCompanyControlCategories" +" )"
																+"\t\t\t\t\t\t\t)" 									
	 							+"\t\t\t\t)"
								+ "\t\t)";
				db.execSQL(sql, new String[]{});
				return true;
			}
		};
		
		return executeSql(true, queryTransaction);
	}
	
	/**
	 * Create a JobItem
	 * @param cur
	 * @return
	 */
	private static JobItem createJobItem(final Cursor cur){
		JobItem item = new JobItem();
		// Every column is read by name, so each SELECT mapped here lists all the named columns;
		// the key takes JobId as its id and JobLocalId as its local id.
		setValueForDoubleKey(cur, item.getKey(), "JobId", "JobLocalId");
		item.setCertificateNumber(getFieldInteger(cur, "CertificateNumber"));
		item.setDescription(getFieldString(cur, "Description"));
		item.setJobDate(getFieldDate(cur, "JobDate"));
		item.setJobForm(getFieldInteger(cur, "JobForm"));
		item.setJobType(getFieldInteger(cur, "JobType"));
		item.setContactExpert(getFieldInteger(cur, "ContactExpert"));
		item.setContactResponsibleExpert(getFieldInteger(cur, "ContactResponsibleExpert"));
		item.setCompanyId(getFieldInteger(cur, "CompanyId"));
		item.setCompanyCustomer(getFieldInteger(cur, "CompanyCustomer"));
		item.setRecurrenceInterval(getFieldInteger(cur, "RecurrenceInterval"));
		item.setRecurrenceUnit(getFieldInteger(cur, "RecurrenceUnit"));
		item.setJobStatus(getFieldInteger(cur, "JobStatus"));
		item.setControlReport(getFieldInteger(cur, "ControlReport"));
		item.setComment(getFieldString(cur, "Comment"));
		item.setEquipmentMain(getFieldInteger(cur, "EquipmentMain"));
		item.setFiled(getFieldBoolean(cur, "Filed"));
		item.setDateExpires(getFieldDate(cur, "DateExpires"));
		item.setContactFiledBy(getFieldInteger(cur, "ContactFiledBy"));
		item.setDateFiled(getFieldDate(cur, "DateFiled"));
		item.setLocationId(getFieldInteger(cur, "LocationId"));
		item.setCertificateString(getFieldString(cur, "CertificateString"));
		item.setIsImported(getFieldInteger(cur, "IsImported"));
		item.setProject(getFieldInteger(cur, "Project"));
		item.setOrderNo(getFieldString(cur, "OrderNo"));
		item.setCustomerOrderNo(getFieldString(cur, "CustomerOrderNo"));
		item.setJobPrevious(getFieldInteger(cur, "JobPrevious"));
		item.setAutoGenerateNextJob(getFieldBoolean(cur, "AutoGenerateNextJob"));
		item.setEquipmentTestedAccTo(getFieldString(cur, "EquipmentTestedAccTo"));
		item.setIsTemporaryCreated(getFieldBoolean(cur, "IsTemporaryCreated"));
		item.setJobFormLanguage(getFieldInteger(cur, "JobFormLanguage"));
		item.setObjectState(getFieldInteger(cur, "ObjectState"));
		
		return item;
	}
	
	/**
	 * Create a JobEquipmentItem
	 * @param cur
	 * @return
	 */
	private static JobEquipmentItem createJobEquipmentItem(final Cursor cur){
		JobEquipmentItem item = new JobEquipmentItem();
		// The link's own id is read first; both keys are then filled from their id and local-id
		// column pairs.
		item.setJobEquipmentId(getFieldInteger(cur, "JobEquipmentId"));
		
		setValueForDoubleKey(cur, item.getJobKey(), "JobId", "JobLocalId");
		setValueForDoubleKey(cur, item.getEquipmentKey(), "EquipmentId", "EquipmentLocalId");
		item.setStatusValue(getFieldInteger(cur, "StatusValue"));
		item.setComment(getFieldString(cur, "Comment"));
		item.setObjectState(getFieldInteger(cur, "ObjectState"));
		
		return item;
	}
	
	/**
	 * Insert or replace a job.
	 * @return
	 */
	private static IQueryUpdate<JobItem> getQueryUpdateJob(){
		return new IQueryUpdate<JobItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				// The 33 placeholders pair one-to-one with the 33 listed columns. On a clash with
				// a unique key, INSERT OR REPLACE deletes the old row and inserts the new one, so
				// every column is rewritten from the item.
				String sql = "Insert or Replace into Jobs("
								+  " JobId , JobLocalId , CertificateNumber , Description , JobDate , JobForm , JobType , ContactExpert , ContactResponsibleExpert , CompanyId , CompanyCustomer , RecurrenceInterval , RecurrenceUnit , JobStatus , ControlReport , Comment , EquipmentMain , Filed , DateExpires , ContactFiledBy , DateFiled , LocationId , CertificateString , IsImported , Project , OrderNo , CustomerOrderNo , JobPrevious , AutoGenerateNextJob , EquipmentTestedAccTo , IsTemporaryCreated , JobFormLanguage , ObjectState "+") "
										+" values("
											   + GenerateQuestionMarkParameter(33)
											   +")";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					JobItem item) {
				// orderId runs from 1 to 33 in column-list order; adding or moving a column means
				// changing the list, the placeholder count and this sequence together.
				int orderId = 1;
				statement.bindLong(orderId++, item.getKey().id);
				// Android's bindString rejects null, so the local id and every string field bound
				// here must be non-null.
				statement.bindString(orderId++, item.getKey().localId);
				statement.bindLong(orderId++, item.getCertificateNumber());
				statement.bindString(orderId++, item.getDescription());
				// A missing date is replaced by Constants.IGNORE_VALUE_DATE before formatting, so
				// each date column always gets text in Constants.DATE_TIME_FORMAT.
				statement.bindString(orderId++, Constants.DATE_TIME_FORMAT.format(item.getJobDate() == null ? Constants.IGNORE_VALUE_DATE :item.getJobDate()));
				statement.bindLong(orderId++, item.getJobForm());
				statement.bindLong(orderId++, item.getJobType());
				statement.bindLong(orderId++, item.getContactExpert());
				statement.bindLong(orderId++, item.getContactResponsibleExpert());
				statement.bindLong(orderId++, item.getCompanyId());
				statement.bindLong(orderId++, item.getCompanyCustomer());
				statement.bindLong(orderId++, item.getRecurrenceInterval());
				statement.bindLong(orderId++, item.getRecurrenceUnit());
				statement.bindLong(orderId++, item.getJobStatus());
				statement.bindLong(orderId++, item.getControlReport());
				statement.bindString(orderId++, item.getComment());
				statement.bindLong(orderId++, item.getEquipmentMain());
				// Booleans are stored as 1 or 0, the same form the Filed = 1 queries above test.
				statement.bindLong(orderId++, item.getFiled() ? 1 : 0);
				statement.bindString(orderId++, Constants.DATE_TIME_FORMAT.format(item.getDateExpires() == null ? Constants.IGNORE_VALUE_DATE :item.getDateExpires()));
				statement.bindLong(orderId++, item.getContactFiledBy());
				statement.bindString(orderId++, Constants.DATE_TIME_FORMAT.format(item.getDateFiled() == null ? Constants.IGNORE_VALUE_DATE :item.getDateFiled()));
				statement.bindLong(orderId++, item.getLocationId());
				statement.bindString(orderId++, item.getCertificateString());
				statement.bindLong(orderId++, item.getIsImported());
				statement.bindLong(orderId++, item.getProject());
				statement.bindString(orderId++, item.getOrderNo());
				statement.bindString(orderId++, item.getCustomerOrderNo());
				statement.bindLong(orderId++, item.getJobPrevious());
				statement.bindLong(orderId++, item.getAutoGenerateNextJob() ? 1 : 0);
				statement.bindString(orderId++, item.getEquipmentTestedAccTo());
				statement.bindLong(orderId++, item.getIsTemporaryCreated() ? 1 : 0);
				statement.bindLong(orderId++, item.getJobFormLanguage());
				statement.bindLong(orderId++, item.getObjectState());
			}
		};
	}
	
	/**
	 * Insert or replace a job equipment.
	 * @return
	 */
	private static IQueryUpdate<JobEquipmentItem> getQueryUpdateJobEquipment(){
		return new IQueryUpdate<JobEquipmentItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				// Eight placeholders, one per listed column.
				String sql = "Insert or Replace into JobEquipments("
							+" JobEquipmentId , JobId , EquipmentId , JobLocalId , EquipmentLocalId , StatusValue , Comment , ObjectState "+")  values("
								   + GenerateQuestionMarkParameter(8)
								   +")";
						return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					JobEquipmentItem item) {
				int orderId = 1;
				// The link id and both server ids are bound first, then the two local ids,
				// matching the column order of the statement.
				statement.bindLong(orderId++, item.getJobEquipmentId());
				statement.bindLong(orderId++, item.getJobKey().id);
				statement.bindLong(orderId++, item.getEquipmentKey().id);
				statement.bindString(orderId++, item.getJobKey().localId);
				statement.bindString(orderId++, item.getEquipmentKey().localId);
				statement.bindLong(orderId++, item.getStatusValue());
				statement.bindString(orderId++, item.getComment());
				statement.bindLong(orderId++, item.getObjectState());		
			}
		};
	}
}
