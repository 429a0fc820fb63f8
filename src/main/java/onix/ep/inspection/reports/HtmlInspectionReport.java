/*
 * Builds an offline HTML inspection report by filling placeholder tokens in HTML template files
 * read from the report folder, then writes the result to a single file. printReport resets the
 * per-status counters and parses the status filter. getInspectionListContent then loads the
 * inspected jobs, sorts them and renders each one as a full or quick inspection partial. Those
 * renderers call countStatusValue for each piece of equipment that passes the filter. Only after
 * the job list has been rendered does createChartImage draw a pie chart from those counts and fill
 * the summary placeholders, so that order of steps matters. The path, file name, image folder,
 * company and customer values have to be set before printReport runs.
 */
package onix.ep.inspection.reports;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.classes.CheckPointImage;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.inspection.datasources.JobReportSheetDb;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.ControlCategoryItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.JobEquipmentItem;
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

/**
 * Holds settings plus per-run state in mJobStatusCounts and mStatusValues. printReport resets both
 * at its start, so one instance can be reused for several runs, but runs must not overlap on the
 * same instance.
 */
public class HtmlInspectionReport {
  private String mFileName;
  private String mPath;
  private String mImageFolderPath;
  private String mCompanyName;
  private String mCustomerName;
  /**
   * Keyed by the six status values that the summary shows, each mapped to the number of equipment
   * items counted in the current run. Its key set also limits which statuses the filter can
   * accept, so statuses such as U or NA are never counted.
   */
  private HashMap<Integer, Integer> mJobStatusCounts = new HashMap<Integer, Integer>();
  /**
   * Statuses selected for the current run, always drawn from the keys of mJobStatusCounts. Both
   * the equipment and checkpoint filters read this list.
   */
  private ArrayList<Integer> mStatusValues;
  
  /**
   * Seeds a zero count for each summarized status, because countStatusValue only increments keys
   * that already exist. The lint suppression silences the hint to use SparseArray for integer
   * keys.
   */
  @SuppressLint("UseSparseArrays")
  public HtmlInspectionReport() {
    mJobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_OK.getValue(), 0);
    mJobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_C.getValue(), 0);
    mJobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_MO.getValue(), 0);
    mJobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_RC.getValue(), 0);
    mJobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_NC.getValue(), 0);
    mJobStatusCounts.put(Enums.StatusValue.STATUS_VALUE_M.getValue(), 0);
    mStatusValues = new ArrayList<Integer>();
  }

  public void setCompanyName(String value) {
    mCompanyName = value;
  }
  
  public void setCustomerName(String value) {
    mCustomerName = value;
  }

  public void setFileName(String value) {
    mFileName = value;
  }

  public void setPath(String value) {
    mPath = value;
  }

  public void setImageFolderPath(String value) {
    mImageFolderPath = value;
  }

  /**
   * Joins with a slash, so a path "/data/rep" and a file name "r.html" give "/data/rep/r.html"; a
   * trailing slash on the path would be doubled.
   */
  public String getReportFilePath() {
    return String.format("%s/%s", mPath, mFileName);
  }

  /**
   * Takes a comma-separated list of status integers, or null/empty for all statuses. Returns a
   * MethodResult that carries an error only when writing the file fails.
   */
  public MethodResult printReport(String statusValues) {
    MethodResult result = new MethodResult();
    BaseApplication app = BaseApplication.getInstance();
    
    // Clears the previous run's selection and counts, so the chart reflects only this run.
    mStatusValues.clear();
    for(Map.Entry<Integer, Integer> e : mJobStatusCounts.entrySet()) {
      e.setValue(0);
    }
    // With no filter every summarized status is selected, in the HashMap's iteration order.
    if(StringHelper.isNullOrEmpty(statusValues)) {
      for(Integer key : mJobStatusCounts.keySet()) {
        mStatusValues.add(key);
      }
    }
    else {
      // Tokens are parsed one by one: a token that isn't a number, including one with surrounding
      // spaces such as " 2", is skipped by the empty catch. A number that isn't a key of
      // mJobStatusCounts is dropped, so "x,99" with 99 not a key selects nothing.
      String[] parts = statusValues.split(",");
      if (parts != null && parts.length > 0) {
        for (String item : parts) {
          try {
            Integer val = Integer.parseInt(item);
            if (mJobStatusCounts.containsKey(val))
              mStatusValues.add(val);
          } catch (Exception ex) {
          }
        }
      }
    }
    
    String content = getHtmlTemplateContent("PreviewOffline.html");
    // Produces day.month.year, then a slash, then 24-hour hours:minutes, in the device's default
    // locale and time zone.
    SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy / HH:mm");
    
    // Both names are upper-cased before HTML encoding; a null company or customer name throws
    // here.
    content = content.replace("{CompanyName}", TextUtils.htmlEncode(mCompanyName.toUpperCase()));
    content = content.replace("{lblCreatedDate}", app.getString(R.string._created_date));
    content = content.replace("{CreatedDate}", formatDate.format(new Date()));
    content = content.replace("{lblOwner}", app.getString(R.string._owner));
    content = content.replace("{CustomerName}", TextUtils.htmlEncode(mCustomerName.toUpperCase()));
    
    // Rendering the job list is what fills mJobStatusCounts, so it has to happen before the chart
    // and count placeholders further down.
    content = content.replace("{InspectionListContent}", getInspectionListContent());
    
    content = content.replace("{lblSummaryComment}", app.getString(R.string._summary_comment));
    content = content.replace("{lblComment}", app.getString(R.string._comment).toUpperCase());
    content = content.replace("{lblSummary}", app.getString(R.string._summary).toUpperCase());
    // Points at the content subfolder, which also holds the status icons and the chart image.
    content = content.replace("{ContentPath}", String.format("%s/content/", mPath));
    // createChartImage returns an empty string on failure, in which case the placeholder is simply
    // removed and the report is still written.
    String chartImage = createChartImage();
    if(!StringHelper.isNullOrEmpty(chartImage)) {
      chartImage = String.format("<img src=\"%s\" style=\"width:200px; height:200px;\" />", chartImage);
    }
    content = content.replace("{PdfChartImage}", chartImage);
    
    // For each summarized status, {<value>Color} and {<value>Count} are filled in. A count of 7
    // becomes "07" and 123 stays "123", and statuses with a zero count are drawn grey.
    for(Map.Entry<Integer, Integer> e: mJobStatusCounts.entrySet()) {
      content = content.replace(String.format("{%dColor}", e.getKey()), e.getValue() > 0 ? "#000000" : "#CCCCCC");
      content = content.replace(String.format("{%dCount}", e.getKey()), String.format("%02d", e.getValue()));
    }
    
    // A non-empty return from writeFile is taken as the error message.
    String ret = IOHelper.writeFile(getReportFilePath(), content);
    if(!ret.equals("")) {
      result.setError(ret);
    }
    // Closes the database only after every nested renderer and checklist query has finished with
    // it.
    DbManager.getInstance().closeCurrentDatabase();
    return result;
  }
  
  /**
   * Template names are resolved relative to mPath, for example "OfflinePartials/CheckPoint.html"
   * under the report folder.
   */
  private String getHtmlTemplateContent(String filePath) {
    String path = String.format("%s/%s", mPath, filePath);
    return IOHelper.readFile(path);
  }
  
  /**
   * Renders every inspected job that matches the selected statuses, concatenated in description
   * order.
   */
  private String getInspectionListContent() {
    StringBuilder sb = new StringBuilder();
    JobDb jobDb = new JobDb();
    String statusValues = null;
    // Turns the selection into a comma-separated string, for example [1, 3] becomes "1,3". It
    // stays null when nothing is selected.
    for(Integer val:mStatusValues){
      if(statusValues == null) {
        statusValues = "" + val;
      }
      else {
        statusValues = String.format("%s,%d", statusValues, val);
      }
    }
    ArrayList<JobItem> jobs = jobDb.getInspectedJobs(null, statusValues);
    if(jobs != null && jobs.size() > 0) {
      // Jobs are ordered by description before numbering, so the inspection numbers follow that
      // order.
      Collections.sort(jobs, new Comparator<JobItem>() {
          @Override
          public int compare(JobItem item1, JobItem item2) {
           return StringHelper.compare(item1.getDescription(), item2.getDescription(), true);
          }
      });
      JobItem jobItem;
      ArrayList<JobEquipmentItem> jobEquipments;
      // The sequence number is i + 1 in the sorted list, which counts skipped jobs too. If the
      // second job has no equipment, the printed numbers are 1, 3, and so on.
      for(int i = 0; i < jobs.size(); i++) {
        jobItem = jobs.get(i);
        // Only two job forms are rendered; jobs of any other form contribute nothing.
        if (jobItem.getJobForm() == Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue()
                || jobItem.getJobForm() == Enums.JobForm.JOB_FROM_SAMLELISTE.getValue()) {
          jobEquipments = jobDb.getJobEquipmentsByEquipmentJob(jobItem.getKey());
          if (jobEquipments == null || jobEquipments.size() == 0)
            continue;
          // A full inspection shows only the first job equipment, while a quick inspection lists
          // all of them.
          if (jobItem.getJobForm() == Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue()) {
            sb.append(getHtmlContentFullInspection(i + 1, jobItem, jobEquipments.get(0)));
          } else {
            sb.append(getHtmlContentQuickInspection(i + 1, jobItem, jobEquipments));
          }
        }
      }
    }
    return sb.toString();
  }
  
  /**
   * Renders one quick inspection: a header, then one QuickJobEquipment partial per piece of
   * equipment that passes the status filter, sorted by its identifier.
   */
  private String getHtmlContentQuickInspection(int sequence, JobItem job, ArrayList<JobEquipmentItem> jobEquipments) {
    BaseApplication app = BaseApplication.getInstance();
    String html = getHtmlTemplateContent("OfflinePartials/QuickInspection.html");
    html = html.replace("{InspectionNumber}", new StringBuilder().append(sequence).toString());
    html = html.replace("{InspectionDescription}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(job.getDescription())));
    html = html.replace("{titleQuickInspection}", app.getString(R.string._quick_inspection));
    html = html.replace("{lblSummaryComment}", app.getString(R.string._summary_comment));
    // getEscapeString also turns line breaks in the job comment into <br/> tags.
    html = html.replace("{JobComment}", getEscapeString(StringHelper.getEscapeNullValue(job.getComment())));
    
    EquipmentDb db = new EquipmentDb();
    String templateContent = getHtmlTemplateContent("OfflinePartials/QuickJobEquipment.html");
    String htmlContent;
    String htmlEquipmentsContent = "";
    String summaryCommentTemplate = getHtmlTemplateContent("OfflinePartials/SummaryComment.html");
    String comment;
    EquipmentItem equipment;
    ArrayList<EquipmentItem> sortedEquipmentList = new ArrayList<EquipmentItem>();
    // Equipment missing from the database, or whose job status is not selected, is left out. The
    // job's status and comment are copied onto the equipment object so that sorting and rendering
    // can read them from one place.
    for(JobEquipmentItem jobEquipment : jobEquipments) {
      equipment = db.getEquipmentById(jobEquipment.getEquipmentKey());
      if(equipment != null && mStatusValues.contains(jobEquipment.getStatusValue())) {
        equipment.setInspectionStatus(jobEquipment.getStatusValue());
        equipment.setInspectionComment(jobEquipment.getComment());
        sortedEquipmentList.add(equipment);
      }
    }
    if(sortedEquipmentList.size() > 0) {
      // The sort key uses the same fallback as getEquipmentSerialNumber: serial number, then owner
      // equipment ID, then batch number. The output order therefore matches the identifier shown.
      Collections.sort(sortedEquipmentList, new Comparator<EquipmentItem>() {
        @Override
        public int compare(EquipmentItem item1, EquipmentItem item2) {
          String id1 = StringHelper.getEscapeNullValue(item1.getSerialNumber());
          if(id1.equals("")) {
            id1 = StringHelper.getEscapeNullValue(item1.getOwnerEquipmentID());
          }
          if(id1.equals("")) {
            id1 = StringHelper.getEscapeNullValue(item1.getBatchNo());
          }
          String id2 = StringHelper.getEscapeNullValue(item2.getSerialNumber());
          if(id2.equals("")) {
            id2 = StringHelper.getEscapeNullValue(item2.getOwnerEquipmentID());
          }
          if(id2.equals("")) {
            id2 = StringHelper.getEscapeNullValue(item2.getBatchNo());
          }
         return StringHelper.compare(id1, id2, true);
        }
    });
    for(EquipmentItem item : sortedEquipmentList) {
      // Counting happens here, once per rendered item, so the chart totals match exactly what the
      // report lists.
      countStatusValue(item.getInspectionStatus());
      htmlContent = templateContent;
      htmlContent = htmlContent.replace("{EquipmentID}", getEquipmentSerialNumber(item));
      htmlContent = htmlContent.replace("{ControlCategory}", getControlCategoryName(item.getControlCategory()));
      // Status icons are referenced by absolute path under mPath/content.
      htmlContent = htmlContent.replace("{StatusImage}", new StringBuilder().append(mPath).append("/content/").append(getStatusImage(item.getInspectionStatus())).toString());
      htmlContent = htmlContent.replace("{lblStatus}", app.getString(R.string._status));
      htmlContent = htmlContent.replace("{lblType}", app.getString(R.string._type));
      htmlContent = htmlContent.replace("{EquipmentType}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(item.getType())));
      htmlContent = htmlContent.replace("{lblTypeInfo}", app.getString(R.string._model));
      htmlContent = htmlContent.replace("{EquipmentModel}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(item.getTypeInfo())));
      htmlContent = htmlContent.replace("{lblComment}", app.getString(R.string._comment));
      // The comment is wrapped in the SummaryComment partial only when it is non-empty, so items
      // without a comment get no empty comment block.
      comment = getEscapeString(item.getInspectionComment());
      
      if(StringHelper.isNullOrEmpty(comment)) {
        htmlContent = htmlContent.replace("{JobEquipmentComment}", "");
      }
      else {
        comment = summaryCommentTemplate.replace("{CommentText}", comment);
        htmlContent = htmlContent.replace("{JobEquipmentComment}", comment);
      }
      htmlEquipmentsContent = new StringBuilder().append(htmlEquipmentsContent).append(htmlContent).toString();
    }
    }
    // When no equipment passes the filter, the list placeholder is replaced with an empty string.
    html = html.replace("{JobEquipmentListContent}", htmlEquipmentsContent);
    return html;
  }
  
  /**
   * Picks the first non-empty value among serial number, owner equipment ID and batch number, then
   * HTML-encodes it. A null item gives "".
   */
  private String getEquipmentSerialNumber(EquipmentItem equipment) {
    String serial = "";
    if(equipment != null) {
      serial = StringHelper.getEscapeNullValue(equipment.getSerialNumber());
      if(StringHelper.isNullOrEmpty(serial)){
        serial = StringHelper.getEscapeNullValue(equipment.getOwnerEquipmentID());
      }
      if(StringHelper.isNullOrEmpty(serial)){
        serial = StringHelper.getEscapeNullValue(equipment.getBatchNo());
      }
    }
    return TextUtils.htmlEncode(serial);
  }
  
  /**
   * Linear search through the cached category list. An unknown id or an empty cache gives "".
   */
  private String getControlCategoryName(int category) {
    ArrayList<ControlCategoryItem> categoryList = BaseApplication.getInstance().getCacheData().getControlCategoryList();
    if(categoryList != null && categoryList.size() > 0) {
      for(int i = 0; i < categoryList.size(); i++) {
        if(categoryList.get(i).getControlCategoryId() == category) {
          return TextUtils.htmlEncode(StringHelper.getEscapeNullValue(categoryList.get(i).getDescription()));
        }
      }
    }
    return "";
  }
  
  /**
   * Renders one full inspection: the single equipment block, then the job's checklist. The
   * checklist groups and checkpoints are built by getCheckList and pruned by fillCheckList.
   */
  private String getHtmlContentFullInspection(int sequence, JobItem job, JobEquipmentItem jobEquipment) {
    BaseApplication app = BaseApplication.getInstance();
    String html = getHtmlTemplateContent("OfflinePartials/FullInspection.html");
    html = html.replace("{InspectionNumber}", new StringBuilder().append(sequence).toString());
    html = html.replace("{InspectionDescription}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(job.getDescription())));
    html = html.replace("{titleFullInspection}", app.getString(R.string._full_inspection));
    html = html.replace("{lblSummaryComment}", app.getString(R.string._summary_comment));
    html = html.replace("{JobComment}", getEscapeString(StringHelper.getEscapeNullValue(job.getComment())));
    
    EquipmentDb db = new EquipmentDb();
    String htmlContent;

    EquipmentItem equipment;
    
    equipment = db.getEquipmentById(jobEquipment.getEquipmentKey());
    // If the equipment is missing or its status is not selected, the equipment list is emptied and
    // the method returns before any counting or checklist work.
    if(equipment == null || jobEquipment == null || !mStatusValues.contains(jobEquipment.getStatusValue())) {
      html = html.replace("{JobEquipmentListContent}", "");
      return html;
    }
    // A full inspection adds exactly one count, for its single job equipment.
    countStatusValue(jobEquipment.getStatusValue());
    
    htmlContent = getHtmlTemplateContent("OfflinePartials/FullJobEquipment.html");
    htmlContent = htmlContent.replace("{EquipmentID}", getEquipmentSerialNumber(equipment));
    htmlContent = htmlContent.replace("{ControlCategory}", getControlCategoryName(equipment.getControlCategory()));
    htmlContent = htmlContent.replace("{StatusImage}", new StringBuilder().append(mPath).append("/content/").append(getStatusImage(jobEquipment.getStatusValue())).toString());
    htmlContent = htmlContent.replace("{lblStatus}", app.getString(R.string._status));
    htmlContent = htmlContent.replace("{lblType}", app.getString(R.string._type));
    htmlContent = htmlContent.replace("{EquipmentType}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(equipment.getType())));
    htmlContent = htmlContent.replace("{lblTypeInfo}", app.getString(R.string._model));
    htmlContent = htmlContent.replace("{EquipmentModel}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(equipment.getTypeInfo())));
    html = html.replace("{JobEquipmentListContent}", htmlContent);
    
    JobReportDb jobReportDb = new JobReportDb();
    JobReportItem jobReport = jobReportDb.getJobReportByJobId(job.getKey());
    ArrayList<CheckPointGroupItem> checkPointGroups = null;
    htmlContent = "";
    // Without a job report, htmlContent stays empty and no checklist section is rendered.
    if(jobReport != null) {
      String checklistComment = getEscapeString(jobReport.getComment());
      JobReportSheetDb jobReportSheetDb = new JobReportSheetDb();
      checkPointGroups = getCheckList(jobReportSheetDb, jobReport.getJobReportSheet());
      fillCheckList(jobReportDb, jobReport, checkPointGroups);
      // The checklist section appears when there is a checklist comment or at least one group
      // survived the pruning in fillCheckList.
      if(!StringHelper.isNullOrEmpty(checklistComment) || (checkPointGroups != null && checkPointGroups.size() > 0)) {
        JobReportSheetItem jobReportSheet = jobReportSheetDb.getJobReportSheetById(jobReport.getJobReportSheet());
        htmlContent = getHtmlTemplateContent("OfflinePartials/Checklist.html");
        if(jobReportSheet != null) {
          htmlContent = htmlContent.replace("{ChecklistDescription}", TextUtils.htmlEncode(StringHelper.getEscapeNullValue(jobReportSheet.getDescription())));
        }
        else {
          htmlContent = htmlContent.replace("{ChecklistDescription}", "");
        }
        htmlContent = htmlContent.replace("{ChecklistComment}", checklistComment);
      }
    }
    html = html.replace("{ChecklistContent}", htmlContent);
    // Returns early when no checklist section was built. This also guarantees that
    // checkPointGroups is non-null in the loop below, since getCheckList never returns null.
    if(StringHelper.isNullOrEmpty(htmlContent)) {
      return html;
    }
    String htmlGroupContent;
    String htmlFieldContent;
    String htmlImagesContent;
    String groupTemplateContent = getHtmlTemplateContent("OfflinePartials/ChecklistGroup.html");
    String fieldTemplateContent = getHtmlTemplateContent("OfflinePartials/CheckPoint.html");
    String imageTemplateContent = getHtmlTemplateContent("OfflinePartials/CheckpointPicture.html");
    String htmlFieldsContent;
    htmlContent = "";
    for(CheckPointGroupItem groupItem : checkPointGroups) {
      htmlGroupContent = groupTemplateContent;
      if(StringHelper.isNullOrEmpty(groupItem.sort)){
        htmlGroupContent = htmlGroupContent.replace("{GroupDescription}", getEscapeString(groupItem.description));
      }
      else {
        // A sort label is prefixed with two non-breaking spaces, for example
        // "2.1&nbsp;&nbsp;Description".
        htmlGroupContent = htmlGroupContent.replace("{GroupDescription}", String.format("%s&nbsp;&nbsp;%s", getEscapeString(groupItem.sort), getEscapeString(groupItem.description)));
      }
      htmlFieldsContent = "";
      // Each surviving checkpoint is rendered with its sort label, status icon, comment and
      // pictures, then appended to its group.
      for(CheckPointFieldItem fieldItem : groupItem.getItems()) {
        htmlFieldContent = fieldTemplateContent;
        if(StringHelper.isNullOrEmpty(fieldItem.sort)) {
          htmlFieldContent = htmlFieldContent.replace("{CheckPointDescription}", getEscapeString(fieldItem.description));
        }
        else {
          htmlFieldContent = htmlFieldContent.replace("{CheckPointDescription}", String.format("%s&nbsp;&nbsp;%s", getEscapeString(fieldItem.sort), getEscapeString(fieldItem.description)));
        }
        htmlFieldContent = htmlFieldContent.replace("{lblStatus}", app.getString(R.string._status));
        htmlFieldContent = htmlFieldContent.replace("{StatusImage}", new StringBuilder().append(mPath).append("/content/").append(getStatusImage(fieldItem.statusValue)).toString());
        htmlFieldContent = htmlFieldContent.replace("{CheckpointComment}", getEscapeString(fieldItem.comment));
        htmlImagesContent = "";
        String imageTemp;
        for(CheckPointImage imageItem : fieldItem.getImages()) {
          // inJustDecodeBounds reads only the image dimensions, without allocating pixels. If the
          // file can't be decoded, the platform reports -1 for both sizes, and those values pass
          // through unchanged.
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(imageItem.filePath, options);
          int width = options.outWidth;
          int height = options.outHeight;
          // Scales wide images down to 650 px while keeping the aspect ratio. For example,
          // 1300x975 becomes 650 by 975*650/1300 = 487, because integer division truncates 487.5.
          // Multiplying before dividing keeps that precision.
          if(width > 650) {
            height = height * 650 /width;
            width = 650;
          }
          // The file path is inserted as-is, without HTML encoding.
          imageTemp = imageTemplateContent.replace("{CheckpointImage}", imageItem.filePath);
          imageTemp = imageTemp.replace("{ImageWidth}", new StringBuilder().append(width).append("px").toString());
          imageTemp = imageTemp.replace("{ImageHeight}", new StringBuilder().append(height).append("px").toString());
          htmlImagesContent = new StringBuilder().append(htmlImagesContent).append(imageTemp).toString();
        }
        htmlFieldContent = htmlFieldContent.replace("{CheckpointPictures}", htmlImagesContent);
        htmlFieldsContent = new StringBuilder().append(htmlFieldsContent).append(htmlFieldContent).toString();
      }
      
      htmlGroupContent = htmlGroupContent.replace("{CheckPointListContent}", htmlFieldsContent);
      htmlContent = new StringBuilder().append(htmlContent).append(htmlGroupContent).toString();
    }
    html = html.replace("{ChecklistGroupListContent}", htmlContent);
 
    return html;
  }
  
  /**
   * Builds the checklist skeleton for a report sheet: one CheckPointGroupItem per sheet group,
   * each filled with one CheckPointFieldItem per field group. When the field definition is found,
   * its values are applied on top of the field group's values.
   */
  private ArrayList<CheckPointGroupItem> getCheckList(JobReportSheetDb db, int jobReportSheetId) {
    ArrayList<CheckPointGroupItem> checkPointGroups = new ArrayList<CheckPointGroupItem>();
    CheckPointGroupItem group;
   
    ArrayList<JobReportSheetGroupItem> groups = db.getJobReportSheetGroupsByJobReportSheetId(jobReportSheetId);
    if(groups != null && groups.size() > 0) {
      for(JobReportSheetGroupItem item : groups) {
        group = new CheckPointGroupItem();
        group.setValues(item);
        checkPointGroups.add(group);
      }
    }
    // The lists returned by the database are cleared once their contents have been copied into the
    // new objects.
    if(groups != null) {
      groups.clear();
    }
    
    if(checkPointGroups.size() > 0) {
      for(CheckPointGroupItem checkPointGroup : checkPointGroups) {
        ArrayList<JobReportFieldGroupItem> fieldGroups = db.getJobReportFieldGroupsByJobReportSheetGroupId(checkPointGroup.jobReportSheetGroupId);
        if(fieldGroups != null && fieldGroups.size() != 0) {
          CheckPointFieldItem checkPointField;
          for(JobReportFieldGroupItem item : fieldGroups) {
            checkPointField = new CheckPointFieldItem();
            // A fresh random local id per field; fillCheckList stamps it onto each image so the
            // images stay linked to their field.
            checkPointField.jobReportValueLocalId = UUID.randomUUID().toString();
            checkPointField.setValues(item);
            JobReportFieldItem field = db.getJobReportFieldById(checkPointField.jobReportFieldId);
            if(field != null) {
              checkPointField.setValues(field);
            }
            checkPointGroup.getItems().add(checkPointField);
          }
          fieldGroups.clear();
        }
      }
    }
    return checkPointGroups;
  }
 
  /**
   * Attaches recorded values and local images to each checkpoint, then prunes the checkpoints that
   * shouldn't print and drops groups left empty.
   */
  private void fillCheckList(JobReportDb db, JobReportItem jobReport, ArrayList<CheckPointGroupItem> checkPointGroups) {
    ArrayList<JobReportValueItem> jobReportValues = db.getJobReportValuesByJobReportId(jobReport.getKey());
    CheckPointImage image;
    
    if(jobReportValues != null && jobReportValues.size() > 0) {
      ImageDb imageDb = new ImageDb();
      JobReportValueItem jobReportValue;
      ArrayList<ImageInfoItem> imageInfos;
      for(CheckPointGroupItem group : checkPointGroups) {
        for(CheckPointFieldItem field : group.getItems()) {
          jobReportValue = null;
          for(JobReportValueItem item : jobReportValues) {
            // A value matches only if its report key has no server id (id <= 0), the same local id
            // as the report, and the field's field group id. The first match wins.
            if(item.getJobReportKey().id <= 0  && StringHelper.compare(item.getJobReportKey().localId, jobReport.getKey().localId, true) == 0
                    && item.getJobReportFieldGroup() == field.jobReportFieldGroupId) {
              jobReportValue = item;
              break;
            }
          }
          if(jobReportValue != null) {
            field.setValues(jobReportValue);
            
            imageInfos = imageDb.getImagesByJobReportValueId(jobReportValue.getKey());
            if(imageInfos != null && imageInfos.size() > 0) {
              for(ImageInfoItem item : imageInfos) {
                // Only images with no server id are included. Each file path is built as image
                // folder/local id.extension, with the extension taken from the content type.
                if(item.getKey().id <=0) {
                  image = new CheckPointImage();
                  image.imageInfoLocalId = item.getKey().localId;
                  image.contentType = item.getContentType();
                  image.description = item.getDescription();
                  image.jobReportValueLocalId = field.jobReportValueLocalId;
                  String extension = IOHelper.getExtensionByContentType(image.contentType);
                  image.filePath = String.format("%s/%s.%s", mImageFolderPath, image.imageInfoLocalId, extension );
                  field.getImages().add(image);
                }
              }
            }
          }
        }
      }
    }
    
    // A checkpoint is removed if its status is NA, or if it is OK with no comment. When only some
    // statuses are selected, it is also removed if its status isn't one of them. With every status
    // selected, the last rule is skipped, so statuses outside the six, such as U, still print.
    for(CheckPointGroupItem group : checkPointGroups) {
      ArrayList<CheckPointFieldItem> list = group.getItems();
      // The index advances only when nothing was removed, because remove shifts the next element
      // into position i.
      for (int i = 0; i < list.size(); ) {
        CheckPointFieldItem field = list.get(i);
        if (field.statusValue == Enums.StatusValue.STATUS_VALUE_NA.getValue()) {
          list.remove(i);
        } 
        else if (field.statusValue == Enums.StatusValue.STATUS_VALUE_OK.getValue()
                && StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(field.comment))) {
          list.remove(i);
        }
        else if(mStatusValues.size() != mJobStatusCounts.size() && !mStatusValues.contains(field.statusValue)) {
          list.remove(i);
        } else {
          i++;
        }
      }
    }
    
    // Groups left without checkpoints are removed, so a group prints only when at least one of its
    // checkpoints survived.
    for (int i = 0; i < checkPointGroups.size(); ) {
      CheckPointGroupItem group = checkPointGroups.get(i);
      if (group.getItems().size() == 0) {
        checkPointGroups.remove(i);
      } else {
        i++;
      }
    }
  }
 
  /**
   * Returns "" for null, empty or either sentinel string. Otherwise it HTML-encodes the text first
   * and then converts CRLF and LF to <br/>, so the inserted tags are not escaped. For example,
   * "a<b\r\nc" becomes "a&lt;b<br/>c".
   */
  private String getEscapeString(String text) {
    if(text == null || text.length() == 0)
      return "";
    if(Constants.NULL_STRING.equals(text) || Constants.IGNORE_VALUE_STRING.equals(text)){
      return "";
    }
    text = TextUtils.htmlEncode(text);
    text = text.replace("\r\n", "\n").replace("\n", "<br/>");
    return text;
  }
  
  /**
   * Maps a status value to an icon file name in the content folder; any status not listed falls
   * back to question-gray.png.
   */
  private String getStatusImage(int status)
  {
      String s;
      switch (Enums.StatusValue.getEnum(status)) {
      case STATUS_VALUE_OK:
          s = "OK_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_NC:
          s = "NC_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_RC:
          s = "RC_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_U:
          s = "U_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_M:
          s = "M_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_C:
          s = "C_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_NA:
          s = "NA_Unchecked_40x40.png";
          break;
      case STATUS_VALUE_MO:
          s = "MO_Unchecked_40x40.png";
          break;
      default:
          s = "question-gray.png";
          break;
  }
  return s;
}
  
  /**
   * Renders PieChartStatusView off-screen into a 210x210 bitmap, using this run's counts, and
   * saves it as content/StatusCountsChart.png under mPath, overwriting any earlier chart. Returns
   * that path, or "" if anything throws.
   */
  private String createChartImage(){
    String filePath = "";
    FileOutputStream out = null;
    try{
      PieChartStatusView chartView = new PieChartStatusView(BaseApplication.getInstance().getApplicationContext());
      HashMap<Integer, Integer> maps = chartView.getStatusCounts();
      // Copies this run's counts into the view's own map, so the chart shows exactly the totals
      // that are written into the count placeholders.
      for (Map.Entry<Integer, Integer> entry : mJobStatusCounts.entrySet()) {
          maps.put(entry.getKey(), entry.getValue());
      }
    
      int width = 210;
      int height = 210;
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // The view is never attached to a window, so laying it out here gives it bounds before draw
      // is called.
      chartView.layout(0, 0, width, height);

      float paddingLeft = 5f;
      float paddingTop = 5f;
      float paddingRight = 5f;
      float paddingBottom = 5f;
      // Insets the drawing area by 5 px on each side, so the pie occupies 5..205 in both
      // directions.
      chartView.getDrawRectangle().set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);

      chartView.draw(canvas);
      filePath = String.format("%s/content/StatusCountsChart.png", mPath);
      out = new FileOutputStream(filePath);
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      out.flush();
    }
    catch(Exception ex) {
      Log.i("JobReport", "createChartImage - " + ex.getMessage());
      filePath = "";
    }
    finally {
      // The stream is closed in finally so that the file handle is released even when drawing or
      // compressing fails.
      if(out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
    return filePath;
  }
  
  /**
   * Increments the count only for keys seeded in the constructor; other statuses, such as U or NA,
   * are ignored.
   */
  private void countStatusValue(int status) {
    if(mJobStatusCounts.containsKey(status)) {
      int val = mJobStatusCounts.get(status).intValue();
      mJobStatusCounts.put(status, ++val);
    }
  }
}
