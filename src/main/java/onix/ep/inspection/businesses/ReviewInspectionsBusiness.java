/*
 * Supplies a review screen for inspected jobs. It lists them, either all or for one equipment key,
 * and builds summary counts that it hands to the view. It can point the shared quick or full
 * inspection at a chosen job. Delete and print run in a BusinessTask, with pre and post callbacks
 * to the view, while the list and summary methods read directly and close the database themselves.
 * Printing writes an HTML report and converts it to a PDF at the caller's path.
 */
package onix.ep.inspection.businesses;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.reports.HtmlInspectionReport;
import onix.ep.inspection.reports.PdfReport;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.MethodResult;
import onix.ep.utils.ThreadHelper;

public class ReviewInspectionsBusiness extends InspectionBusiness {
	
	// INTERFACE
	public interface IReviewInspectionsView{
		void onPreDeleteInspection(JobItem jobItem);
		void onPostDeleteInspection(MethodResult methodResult);
		void updateSummary(DataSummary dataSummary);
		void onPrePrintReport();
		void onPostPrintReport(MethodResult methodResult);
	}
	
	/**
	 * May be null: every callback use is guarded.
	 */
	private IReviewInspectionsView mReviewInspectionsView;
	
	public ReviewInspectionsBusiness(IReviewInspectionsView inspectionsView){
		mReviewInspectionsView = inspectionsView;
	}
	
	// GET/SET
	public ArrayList<JobItem> getInspectionList() {
		ArrayList<JobItem> data = null;
		
		JobDb jobDb = new JobDb();
		
		// Unlike the mixed-inspection list, no job-form value is passed, and both arguments are
		// null.
		data = jobDb.getInspectedJobs(null, null);		
		DbManager.getInstance().closeCurrentDatabase();
		
		return data;
	}
	
	public ArrayList<JobItem> getInspectionListByEquipmentID(DoubleKey equipmentKey) {
		ArrayList<JobItem> data = null;
		
		JobDb jobDb = new JobDb();
		
		// The same query, narrowed by the equipment's DoubleKey.
		data = jobDb.getInspectedJobsByEquipmentId(null, null, equipmentKey);		
		DbManager.getInstance().closeCurrentDatabase();
		
		return data;
	}
	
	public void refreshSummary(){
		DataSummary summary = new DataSummary();
		JobDb jobDb = new JobDb();
		// Full inspections are counted as JOB_FROM_BRUKSATTEST jobs and quick inspections as
		// JOB_FROM_SAMLELISTE jobs.
		summary.fullInspectionCount = jobDb.countInspectedJobs(Enums.JobForm.JOB_FROM_BRUKSATTEST);
		summary.quickInspectionCount = jobDb.countInspectedJobs(Enums.JobForm.JOB_FROM_SAMLELISTE);
		EquipmentDb equipmentDb = new EquipmentDb();
		summary.equipmentCount = equipmentDb.countEquipments();
		summary.inspectedEquipmentCount = equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_UNKOWN);
		// These puts overwrite the zeros set by the DataSummary constructor; U is added here
		// because the constructor does not prefill it.
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_U.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_U));
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_M.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_M));
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_NC.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_NC));
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_RC.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_RC));
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_MO.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_MO));
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_C.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_C));
		summary.jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_OK.getValue(), equipmentDb.countInspectedEquipments(Enums.StatusValue.STATUS_VALUE_OK));
		
		// One close after every count from both JobDb and EquipmentDb has run.
		DbManager.getInstance().closeCurrentDatabase();
		
		if (mReviewInspectionsView != null){
			mReviewInspectionsView.updateSummary(summary);
		}
		
	}
	
	/**
	 * Same lazy creation as in the mixed-inspection business: the shared QuickInspection is
	 * created if missing, and its job is replaced.
	 */
	public void setCurrentQuickInspection(JobItem jobItem) {
		QuickInspection quickInspection = mApplication.getQuickInspection();
		if (quickInspection == null){
			quickInspection = new QuickInspection();
			mApplication.setQuickInspection(quickInspection);
		}	
		quickInspection.setJob(jobItem);
	}
	
	/**
	 * Same pattern for the shared FullInspection.
	 */
	public void setCurrentFullInspection(JobItem jobItem){
		FullInspection fullInspection = mApplication.getFullInspection();
		if (fullInspection == null){
			fullInspection = new FullInspection();
			mApplication.setFullInspection(fullInspection);
		}	
		fullInspection.setJob(jobItem);
	}
	
	// ACTION
	public void deleteInspection(final JobItem jobItem){
		
		stopBusinessTask();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			
			@Override
			public MethodResult run() {
				MethodResult result = new MethodResult();
				
				JobDb jobDb = new JobDb();
				// jobItem must be non-null, since its key is read here without a check.
				boolean isSuccess = jobDb.deleteJobByJobId(jobItem.getKey());
				
				DbManager.getInstance().closeCurrentDatabase();
				if (!isSuccess) {
					result.setError(jobDb.getErrorMessage());
				}else{
					DbManager.getInstance().updateUserDatabase();
				}

				return result;
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if (mReviewInspectionsView != null)
					mReviewInspectionsView.onPostDeleteInspection(result);
			}
			
			@Override
			public void onTaskBefore() {
				if (mReviewInspectionsView != null)
					mReviewInspectionsView.onPreDeleteInspection(jobItem);
			}
		});
	}
	
	public void printReport(final String filePath, final String statusValues){
		// The login company comes from the user credentials and the customer company from
		// GlobalSettings, both read from the cache; if either is missing, the method returns
		// before any task or view callback.
		final CompanyItem companyLogin = mApplication.getCacheData().getCompanyItem(mApplication.getUserCredentials().getCompany());
		final CompanyItem companyCustomer = mApplication.getCacheData().getCompanyItem(GlobalSettings.getInstance().getCurrentCompany());
		
		if (companyLogin == null || companyCustomer == null){
			return;
		}
		
		stopBusinessTask();
		
		mTask = new BusinessTask();
		mTask.executeTask(new IBusinessTask() {
			
			@Override
			public MethodResult run() {
				HtmlInspectionReport htmlReport = new HtmlInspectionReport();
				
				htmlReport.setCompanyName(companyLogin.getFieldText());
				htmlReport.setCustomerName(companyCustomer.getFieldText());

				// HTML output goes to the assets temp directory, and images are read from the
				// credentials path plus "/images", e.g. "p" becomes "p/images".
				htmlReport.setPath(BaseApplication.getTempDirAssets("assets"));
				
				htmlReport.setImageFolderPath(String.format("%s/%s", mApplication.getCurrentCredentialsPath(), "images"));
				htmlReport.setFileName("InspectionReport.html");
				
				
				// A fixed three-second pause runs before every HTML render.
				ThreadHelper.sleepTime(3000);
				
				// statusValues is passed through to the HTML report; the PDF step runs only if the
				// HTML succeeded, otherwise the HTML result is returned.
				MethodResult resultHtml = htmlReport.printReport(statusValues);
				
				if (resultHtml.success){
					PdfReport pdfReport = new PdfReport();
					
					pdfReport.setHtmlReportFile(htmlReport.getReportFilePath());
					pdfReport.setPdfReportFile(filePath);
					pdfReport.setTitle(mApplication.getString(R.string._inspection_report_title));
					pdfReport.setSubject(mApplication.getString(R.string._inspection_report_title));
					
					MethodResult resultPdf = pdfReport.exportPdfFile();
					
					if (resultPdf.success == true){
						// On PDF success the view receives the PDF file path as returnValue.
						resultPdf.returnValue = pdfReport.getPdfReportFile();
					}
					
					DbManager.getInstance().closeCurrentDatabase();
					
					return resultPdf;
				}
				
				// The database is closed on both return paths.
				DbManager.getInstance().closeCurrentDatabase();
				
				return resultHtml;
			}
			
			@Override
			public void onTaskFinish(MethodResult result) {
				if (mReviewInspectionsView != null)
					mReviewInspectionsView.onPostPrintReport(result);
			}
			
			@Override
			public void onTaskBefore() {
				if (mReviewInspectionsView != null)
					mReviewInspectionsView.onPrePrintReport();
			}
		});
	}
	
	//MODEL
	@SuppressLint("UseSparseArrays")
	public class DataSummary{
		/**
		 * All counts start at zero and are filled by refreshSummary.
		 */
		public int quickInspectionCount = 0;
		public int fullInspectionCount = 0;
		public int equipmentCount = 0;
		public int inspectedEquipmentCount = 0;
		/**
		 * Maps a status value to its count; the constructor prefills six statuses with zero, so
		 * the view can read them before any refresh.
		 */
		public HashMap<Integer, Integer> jobStatusCounts = new HashMap<Integer, Integer>(); 
		
		public DataSummary(){
			jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_C.getValue(), 0);
			jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_M.getValue(), 0);
			jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_MO.getValue(), 0);
			jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_NC.getValue(), 0);
			jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_OK.getValue(), 0);
			jobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_RC.getValue(), 0);
		}
	}

}
