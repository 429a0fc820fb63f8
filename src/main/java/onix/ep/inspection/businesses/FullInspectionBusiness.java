/*
 * Drives the full-inspection screen around one FullInspection held by the application, which holds
 * a job, equipment, job report and checklist, and reports changes to an IFullInspectionView
 * callback. The constructor makes sure that inspection and its job exist, and it empties a temp
 * image folder. Setting equipment, filling or clearing the checklist, and loading a saved report
 * all rebuild or reuse the same list of check point groups. Saving runs on a BusinessTask: JobDb
 * writes the inspection, and temp images are copied into the user's images folder only after that
 * write succeeds. Methods that query a Db helper close the current database through DbManager when
 * done.
 */
package onix.ep.inspection.businesses;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.classes.CheckPointImage;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.inspection.datasources.ControlCategoryDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.inspection.datasources.JobReportSheetDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.ControlCategoryCompanyItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportFieldGroupItem;
import onix.ep.orderimportservice.entities.JobReportFieldItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportSheetGroupItem;
import onix.ep.orderimportservice.entities.JobReportSheetItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;

public class FullInspectionBusiness extends InspectionBusiness {
	/**
	 * View that receives results. It may be null, and guarded callbacks are then skipped.
	 */
	private IFullInspectionView mFullInspectionView;
	/**
	 * Counter shared by all instances. Each constructor bumps it so that finalize can tell whether
	 * this is still the newest instance.
	 */
	private static volatile int sLastInstanceNo = 0;
	/**
	 * Counter value taken when this instance was built. For example, the third instance stores 3,
	 * and it empties the folder at finalize only if the counter is still 3.
	 */
	private final int mInstanceNo;
	
	public FullInspectionBusiness(IFullInspectionView view) {
		mFullInspectionView = view;
		mInstanceNo = ++sLastInstanceNo;
		
		// The inspection lives on the application, so it outlives this object. One is created and
		// stored only when none is held yet.
		FullInspection inspection = mApplication.getFullInspection();
		if (inspection == null) {
			inspection = new FullInspection();
			mApplication.setFullInspection(inspection);
		}
		
		JobItem job = inspection.getJob();
		if (job == null) {
			// A job is created on demand so that later code can call getJob() and set a
			// description on it directly.
			job = newJobForFullInspection();
			inspection.setJob(job);
		}
		
		// The folder is created before it is emptied, so each new instance starts with an existing
		// folder and no leftover temp images.
		IOHelper.createDirIfNotExists(BaseApplication.getTempDir("FullInspection/Images"));
		IOHelper.emptyFolder(BaseApplication.getTempDir("FullInspection/Images"));
	}
	
	/**
	 * The temp image folder is also emptied when this object is finalized, unless a newer instance
	 * has been created since.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		// An older instance finalized after a newer one was built skips this step, so it does not
		// wipe images the newer instance is using.
		if (mInstanceNo == sLastInstanceNo)
			IOHelper.emptyFolder(BaseApplication.getTempDir("FullInspection/Images"));
	}
	
	/**
	 * Puts new equipment on the inspection and tells the view whether the screen must reload.
	 * Nothing happens when no inspection is held, and the callbacks run only when
	 * inspection.setEquipment reports a change.
	 */
	public void setEquipmentToInspection(EquipmentItem equipment) {
		FullInspection inspection = mApplication.getFullInspection();
		if (inspection != null) {
			// Refresh defaults to true, so a null new or previous equipment always counts as a
			// change.
			boolean isRefresh = true;
			EquipmentItem prevEquipment = inspection.getEquipment();
			if (equipment != null && prevEquipment != null) {
				// Refresh is needed only when the key refers to another item or the control
				// category differs. For example, the same key and the same category give false.
				isRefresh = !(equipment.getKey().isReference(prevEquipment.getKey())) 
						|| (equipment.getControlCategory() != prevEquipment.getControlCategory());
			}
			
			if (inspection.setEquipment(equipment)) {
				EquipmentItem selectedEquipment = inspection.getEquipment();
				
				// The description is rebuilt from the equipment actually stored, not from the
				// argument, using the JOB_FROM_BRUKSATTEST form.
				String description = getDefaultInspectionDescriptionByEquipment(selectedEquipment, Enums.JobForm.JOB_FROM_BRUKSATTEST);
				inspection.getJob().setDescription(description);
				
				// Nếu chưa có checklist, xóa tất cả hình ảnh cũ
				if (inspection.getCheckPointGroups().size() == 0)
					IOHelper.emptyFolder(BaseApplication.getTempDir("FullInspection/Images"));
				
				if (mFullInspectionView != null) {
					mFullInspectionView.onPostInspectionSetEquipment(selectedEquipment, isRefresh);
					
					// Làm mới lại checklist bởi vì dữ liệu đang là của những trang thiết bị trước đó
					mFullInspectionView.onPostFillCheckPoints(inspection.getCheckPointGroups());					
				}
			}
		}		
	}

	/**
	 * Đây là phần trang thiết bị, biểu mẫu CK, control category.
	 */
	public ArrayList<JobReportSheetItem> getCheckListByEquipmentAndControlCategory(int equipmentId, int controlCategoryId) {
		// Returns the sheets for this equipment and category. A non-empty result gets a blank
		// JobReportSheetItem inserted at index 0, so 2 sheets come back as 3 entries; a null or
		// empty result is returned unchanged.
		JobReportSheetDb jobReportSheetDb = new JobReportSheetDb();
		ArrayList<JobReportSheetItem> checkSheets = jobReportSheetDb
				.getJobReportSheetsByEquipmentIdAndControlCategoryId(equipmentId, controlCategoryId);
		if (checkSheets != null && checkSheets.size() > 0) {
			checkSheets.add(0, new JobReportSheetItem());
		}
		DbManager.getInstance().closeCurrentDatabase();
		
		return checkSheets;
	}
	
	/**
	 * Only the first match is returned. The result is null when the query returns null or nothing,
	 * and the database is closed before the list is read.
	 */
	public ControlCategoryCompanyItem getControlCategoryCompany(int companyId, int controlCategoryId) {
		ControlCategoryDb ccDb = new ControlCategoryDb();
		ArrayList<ControlCategoryCompanyItem> listOfCC = ccDb.getControlCategoryCompany(companyId, controlCategoryId);
		DbManager.getInstance().closeCurrentDatabase();
		ControlCategoryCompanyItem cc = null;
		if (listOfCC != null && listOfCC.size() > 0)
			cc = listOfCC.get(0);
		return cc;
	}

	/**
	 * Lưu tất cả nội dung trang thiết bị đang thực hiện (inspection) vào CSDL. Nội dung từ 3 nguồn, 
	 * từ Báo cáo kiểm tra, Checklist và Hình ảnh.
	 */
	public void saveFullInpection(final FullInspection inspection) {
		// Any running task is stopped first so that only one business task is active; the new task
		// is kept in mTask.
		stopBusinessTask();
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {

			@Override
			public void onTaskBefore() {
				if (mFullInspectionView != null) {
					mFullInspectionView.onPreSaveInspection(inspection);
				}
			}

			@Override
			public MethodResult run() {
				// Checks run in order: first a non-empty job description, then the equipment and
				// the job report. Each failure sets a localized error and skips the save.
				MethodResult result = new MethodResult();
				if (inspection != null && inspection.getJob() != null 
						&& !StringHelper.isNullOrEmpty(inspection.getJob().getDescription())) {
					
					if (inspection.getEquipment() != null && inspection.getJobReport() != null) {
						JobDb jobDb = new JobDb();
						
						// Trạng thái trang thiết bị cũng cần phải cập nhật lại bởi vì đã thực hiện xong phần kiểm tra
						inspection.getEquipment().setStatusValue(inspection.getJob().getJobStatus());
						
						// Cập nhật hay tạo mới toàn bộ nội dung inspection
						boolean success = jobDb.addOrUpdateFullInspection(inspection);
						// The database is closed before the image copy, whatever the outcome of
						// the save.
						DbManager.getInstance().closeCurrentDatabase();
						
						// Only after a successful save are the temp images copied into an images
						// folder under the current credentials path, after which the user database
						// is updated.
						if (success) {
							String imagePath = String.format("%s/%s", 
									mApplication.getCurrentCredentialsPath(), "images");
							IOHelper.copyFolder(
									new File(BaseApplication.getTempDir("FullInspection/Images")), 
									new File(imagePath));
							
							DbManager.getInstance().updateUserDatabase();
						}
						else {
							// The JobDb error message is passed back to the view through the
							// result.
							result.setError(jobDb.getErrorMessage());
						}
					}
					else {
						result.setError(mApplication.getResources().getString(R.string._must_select_equipment));
					}
				}
				else {
					result.setError(mApplication.getResources().getString(R.string._must_input_description));
				}
				
				return result;
			}

			@Override
			public void onTaskFinish(MethodResult result) {
				// The result, whether success or error, reaches the view once the task ends.
				if (mFullInspectionView != null) {
					mFullInspectionView.onPostSaveInspection(result);
				}
			}
			
		});
	}
	
	/**
	 * Đây là phần Checklist
	 */
	public void fillCheckList(int jobReportSheetKey) {
		// Keys of 0 or less are ignored. The checklist is rebuilt only when the sheet differs from
		// the report's current one, so choosing the same sheet again keeps the entered values.
		if (jobReportSheetKey > 0) {
			FullInspection inspection = mApplication.getFullInspection();
			if (inspection.getEquipment() != null) {
				JobReportItem report = inspection.getJobReport();
				ArrayList<CheckPointGroupItem> checkList = inspection.getCheckPointGroups();
				
				if (report.getJobReportSheet() != jobReportSheetKey) {
					// The same list object is cleared and refilled, so the inspection and the view
					// keep sharing it.
					checkList.clear();
					report.setJobReportSheet(jobReportSheetKey);
					report.setComment(Constants.IGNORE_VALUE_STRING);
					
					checkList.addAll(newCheckList(jobReportSheetKey));
					DbManager.getInstance().closeCurrentDatabase();
					
					if (mFullInspectionView != null) {
						mFullInspectionView.onPostFillCheckPoints(checkList);
					}
				}
			}			
		}
	}
	
	/**
	 * Detaches the sheet from the report by setting IGNORE_VALUE_INT, resets the comment, empties
	 * the groups and shows the empty list.
	 */
	public void clearCheckList() {
		FullInspection inspection = mApplication.getFullInspection();
		if (inspection != null) {
			inspection.getJobReport().setJobReportSheet(Constants.IGNORE_VALUE_INT);
			inspection.getJobReport().setComment(Constants.IGNORE_VALUE_STRING);
			inspection.getCheckPointGroups().clear();
			
			if (mFullInspectionView != null) {
				mFullInspectionView.onPostFillCheckPoints(inspection.getCheckPointGroups());
			}
		}
	}

	/**
	 * Restores a saved inspection. It copies the stored report for the job into the held report,
	 * rebuilds the groups from that report's sheet, then fills each check point with its saved
	 * value and images. Equipment and a job report must already be set.
	 */
	public void loadJobReportAndCheckList() {
		FullInspection inspection = mApplication.getFullInspection();
		if (inspection.getEquipment() != null && inspection.getJobReport() != null) {
			JobItem job = inspection.getJob();
			JobReportItem rpt = inspection.getJobReport();
			ArrayList<CheckPointGroupItem> checkList;
			ArrayList<JobReportValueItem> jobReportValues;
			
			JobReportDb reportDb = new JobReportDb();
			// copyValues fills the report object the inspection already holds instead of replacing
			// it.
			rpt.copyValues(reportDb.getJobReportByJobId(job.getKey()));
			
			// Load các giá trị checklist của JobReport nếu có
			checkList = inspection.getCheckPointGroups();
			// The existing list is cleared and refilled rather than replaced, so the inspection
			// and the view keep one shared list.
			checkList.clear();
			checkList.addAll(newCheckList(rpt.getJobReportSheet()));
			
			// Tìm từng giá trị checklist và gán vào
			jobReportValues = reportDb.getJobReportValuesByJobReportId(rpt.getKey());
			if (jobReportValues != null && jobReportValues.size() > 0) {
				ImageDb imgDb = new ImageDb();
				for (CheckPointGroupItem group : checkList) {
					for (CheckPointFieldItem checkPoint : group.getItems()) {
						JobReportValueItem findValue = null;
						for (JobReportValueItem value : jobReportValues) {
							// A value matches only when its report key has no server id (0 or
							// less), its localId compares equal to the report's by
							// StringHelper.compare, and its field group equals the check point's.
							// The first match wins.
							if (value.getJobReportKey().id <= 0 && StringHelper.compare(
									value.getJobReportKey().localId, rpt.getKey().localId, true) == 0
									&& value.getJobReportFieldGroup() == checkPoint.jobReportFieldGroupId) {
								findValue = value;
								break;
							}
						}
						// Check points without a saved value keep the defaults set by
						// newCheckList.
						if (findValue == null) continue;
						
						checkPoint.setValues(findValue);
						ArrayList<ImageInfoItem> images = imgDb.getImagesByJobReportValueId(findValue.getKey());
						if (images != null && images.size() > 0) {
							for (ImageInfoItem img : images) {
								// Only images with no server id (0 or less) are attached.
								if (img.getKey().id <= 0) {
									CheckPointImage image = new CheckPointImage();
									image.imageInfoLocalId = img.getKey().localId;
									image.contentType = img.getContentType();
									image.description = img.getDescription();
									image.jobReportValueLocalId = checkPoint.jobReportValueLocalId;
									String ext = IOHelper.getExtensionByContentType(image.contentType);
									// The stored path is the credentials path, then images, then
									// localId.ext, and the temp path is the temp folder, then
									// localId.ext. For example, localId abc with extension jpg
									// gives .../images/abc.jpg.
									image.filePath = String.format("%s/%s/%s.%s", 
											mApplication.getCurrentCredentialsPath(), 
											"images", 
											image.imageInfoLocalId, 
											ext);
									image.tempFilePath = String.format("%s/%s.%s", 
											BaseApplication.getTempDir("FullInspection/Images"), 
											image.imageInfoLocalId, 
											ext);
									
									checkPoint.getImages().add(image);
								}
							}
						}
					}
				}
			}
			DbManager.getInstance().closeCurrentDatabase();
			
			mFullInspectionView.onPostFillCheckPoints(checkList);
		}
	}
		
	/**
	 * Sets the status of the first check point whose field id matches, across all groups, then
	 * leaves both loops through the labelled break, so later duplicates stay unchanged. Nothing
	 * happens for a null inspection or an empty list.
	 */
	public void setStatusValueToCheckPointField(FullInspection inspection, int jobReportFieldId, int statusValue) {
		if (inspection != null && inspection.getCheckPointGroups().size() != 0) {
			outerloop:
				for (CheckPointGroupItem group : inspection.getCheckPointGroups()) {
					for (CheckPointFieldItem checkPoint : group.getItems()) {
						if (checkPoint.jobReportFieldId == jobReportFieldId) {
							checkPoint.statusValue = statusValue;
							break outerloop;
						}
					}
				}			
		}
	}
	
	/**
	 * Changes only the first group with this id. With onlyUnset, only check points whose status is
	 * 0 or less are changed; for example, statuses 2, 0 and -1 set to 5 become 2, 5 and 5.
	 */
	public void setStatusValueToCheckPointGroup(FullInspection inspection, int groupId, int statusValue,  boolean onlyUnset) {
		if (inspection != null && inspection.getCheckPointGroups().size() != 0) {
			for (CheckPointGroupItem group : inspection.getCheckPointGroups()) {
				if (group.jobReportSheetGroupId == groupId) {
					for (CheckPointFieldItem checkPoint : group.getItems()) {
						if (!onlyUnset || checkPoint.statusValue <= 0) {
							checkPoint.statusValue = statusValue;
						}
					}
					break;
				}
			}			
		}
	}
	
	/**
	 * Uses the same onlyUnset rule as the group version, over every check point in every group.
	 */
	public void setStatusValueToAllCheckPoints(FullInspection inspection, int statusValue, boolean onlyUnset) {
		if (inspection != null && inspection.getCheckPointGroups().size() != 0) {
			for (CheckPointGroupItem group : inspection.getCheckPointGroups()) {
				for (CheckPointFieldItem checkPoint : group.getItems()) {
					if (!onlyUnset || checkPoint.statusValue <= 0) {
						checkPoint.statusValue = statusValue;
					}
				}
			}			
		}
	}
	
	/**
	 * Counts check points per status, keyed by the value of the enum that getEnum returns, so raw
	 * values mapping to one enum share a count. A null inspection or empty groups give an empty
	 * map. The SuppressLint silences the Android hint to use SparseArray for int keys.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Integer> getCheckPointStatusSummary(FullInspection inspection) {
		HashMap<Integer, Integer> summary = new HashMap<Integer, Integer>();
		if (inspection != null && inspection.getCheckPointGroups().size() > 0) {
			Enums.StatusValue enumValue;
			for (CheckPointGroupItem group : inspection.getCheckPointGroups()) {
				for (CheckPointFieldItem checkPoint : group.getItems()) {
					enumValue = Enums.StatusValue.getEnum(checkPoint.statusValue);
					if (summary.containsKey(enumValue.getValue())) {
						int currCount = summary.get(enumValue.getValue());
						summary.put(enumValue.getValue(), currCount + 1);
					}
					else {
						summary.put(enumValue.getValue(), 1);
					}
				}
			}
		}
		return summary;
	}
	
	/**
	 * Tìm tình trạng nghiêm trọng nhất trong các checkpoint, tức là tình trạng có giá trị nhỏ nhất
	 * trong các tình trạng NC, RC, MO, C và OK.
	 */
	public Enums.StatusValue getWorstStatusOfCheckList(FullInspection inspection) {
		// Starts at OK, so an empty checklist or statuses outside the five listed give OK. A
		// listed status replaces the result only when its value is smaller.
		Enums.StatusValue returnStatus = Enums.StatusValue.STATUS_VALUE_OK;
		
		if (inspection != null && inspection.getCheckPointGroups().size() > 0) {
			for (CheckPointGroupItem group : inspection.getCheckPointGroups()) {
				for (CheckPointFieldItem checkPoint : group.getItems()) {
					Enums.StatusValue status = Enums.StatusValue.getEnum(checkPoint.statusValue);
					switch (status) {
					case STATUS_VALUE_NC:
					case STATUS_VALUE_RC:
					case STATUS_VALUE_MO:
					case STATUS_VALUE_C:
					case STATUS_VALUE_OK:
						if (returnStatus.getValue() > status.getValue())
							returnStatus = status;
						break;
					default:
						break;
					}
				}
			}
		}
		
		return returnStatus;
	}

	/**
	 * Builds fresh groups for a sheet: one group per sheet group, filled with one check point per
	 * field group, and field data is added when the field exists. Each check point gets a new
	 * random UUID as jobReportValueLocalId. Keys of 0 or less give an empty list, and the database
	 * is closed in every case.
	 */
	private ArrayList<CheckPointGroupItem> newCheckList(int jobReportSheetKey) {
		
		ArrayList<CheckPointGroupItem> checkPointGroups = new ArrayList<CheckPointGroupItem>();
		if (jobReportSheetKey > 0) {
			JobReportSheetDb jobReportSheetDb = new JobReportSheetDb();
			ArrayList<JobReportSheetGroupItem> jobReportSheetGroups = jobReportSheetDb
					.getJobReportSheetGroupsByJobReportSheetId(jobReportSheetKey);
			if (jobReportSheetGroups != null && jobReportSheetGroups.size() > 0) {
				CheckPointGroupItem checkPointGroup;
				for (JobReportSheetGroupItem jobReportSheetGroup : jobReportSheetGroups) {
					checkPointGroup = new CheckPointGroupItem();
					checkPointGroup.setValues(jobReportSheetGroup);
					checkPointGroups.add(checkPointGroup);
				}
				jobReportSheetGroups.clear();
			}
			
			if (checkPointGroups.size() > 0) {
				JobReportFieldGroupItem jobReportFieldGroup;
				CheckPointFieldItem checkPoint;
				JobReportFieldItem jobReportCheckPoint;
				ArrayList<JobReportFieldGroupItem> jobReportFieldGroups;				
				for (CheckPointGroupItem checkPointGroup : checkPointGroups) {
					jobReportFieldGroups = jobReportSheetDb.getJobReportFieldGroupsByJobReportSheetGroupId(
							checkPointGroup.jobReportSheetGroupId);
					
					if (jobReportFieldGroups != null && jobReportFieldGroups.size() != 0) {
						for (int i = 0; i < jobReportFieldGroups.size(); i++) {
							jobReportFieldGroup = jobReportFieldGroups.get(i);
							checkPoint = new CheckPointFieldItem();
							checkPoint.jobReportValueLocalId = UUID.randomUUID().toString();
							checkPoint.setValues(jobReportFieldGroup);
							
							// The lookup uses the jobReportFieldId set by the setValues call just
							// above, so those two calls must stay in this order.
							jobReportCheckPoint = jobReportSheetDb.getJobReportFieldById(checkPoint.jobReportFieldId);
							if (jobReportCheckPoint != null) {
								checkPoint.setValues(jobReportCheckPoint);
							}
							
							checkPointGroup.getItems().add(checkPoint);
						}
						jobReportFieldGroups.clear();					
					}	
				}				
			}
		}				
		DbManager.getInstance().closeCurrentDatabase();
		
		return checkPointGroups;
	}
	
	/**
	 * Callbacks the screen implements: equipment set with a refresh flag, checklist filled, and
	 * the moments before and after a save.
	 */
	public interface IFullInspectionView {
		public void onPostInspectionSetEquipment(EquipmentItem equipment, boolean isRefresh);
		public void onPostFillCheckPoints(ArrayList<CheckPointGroupItem> checkList);
		public void onPreSaveInspection(FullInspection inspection);
		public void onPostSaveInspection(MethodResult result);
	}
}
