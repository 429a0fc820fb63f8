/*
 * Names the XML files kept in the current user's credentials folder, and reads or writes them as
 * typed objects. Every loader builds its path with getFilePath from the application's current
 * credentials path at the moment of the call, then hands that path and the target class to
 * XmlObjectBase.loadObject. saveFile writes into the same folder with the same "dir/name" join, so
 * an object it saves is found again by the matching loader. The two list helpers let callers
 * handle a missing holder without their own null checks. backupData in SettingsBusiness zips that
 * same credentials folder, so the files written here are what a backup captures.
 */
package onix.ep.inspection.businesses;

import java.util.ArrayList;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.classes.SearchCriterias;
import onix.ep.orderimportservice.entities.Articles;
import onix.ep.orderimportservice.entities.Companies;
import onix.ep.orderimportservice.entities.ControlCategories;
import onix.ep.orderimportservice.entities.DataSets;
import onix.ep.orderimportservice.entities.DataSheetItems;
import onix.ep.orderimportservice.entities.DataValues;
import onix.ep.orderimportservice.entities.DocumentArticles;
import onix.ep.orderimportservice.entities.DocumentEquipments;
import onix.ep.orderimportservice.entities.DocumentJobs;
import onix.ep.orderimportservice.entities.Documents;
import onix.ep.orderimportservice.entities.EPCSerials;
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
import onix.ep.orderimportservice.entities.Locations;
import onix.ep.orderimportservice.entities.XmlArrayListBase;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.orderimportservice.entities.XmlObjectItemBase;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;

public class XmlObjectsHelper {
	/**
	 * Each name is joined to the current credentials folder by getFilePath or saveFile, rather
	 * than being stored with a folder of its own.
	 */
	public static final String XML_FILENAME_EPCS = "EPCs.xml";
	public static final String XML_FILENAME_DOCUMENTS = "Documents.xml";
	public static final String XML_FILENAME_DOCUMENTJOBS = "DocumentJobs.xml";
	public static final String XML_FILENAME_DOCUMENTARTICLES = "DocumentArticles.xml";
	public static final String XML_FILENAME_DOCUMENTEQUIPMENTS = "DocumentEquipments.xml";
	public static final String XML_FILENAME_EQUIPMENTS = "Equipments.xml";
	public static final String XML_FILENAME_JOBREPORTVALUES = "JobReportValues.xml";
	public static final String XML_FILENAME_DATASETS = "DataSets.xml";
	public static final String XML_FILENAME_DATASHEETITEMS = "DataSheetItems.xml";
	public static final String XML_FILENAME_DATAVALUES = "DataValues.xml";
	public static final String XML_FILENAME_JOBEQUIPMENTS = "JobEquipments.xml";
	public static final String XML_FILENAME_JOBREPORTS = "JobReports.xml";
	public static final String XML_FILENAME_JOBREPORTSHEETS = "JobReportSheets.xml";
	public static final String XML_FILENAME_JOBREPORTSHEETEQUIPMENTS = "JobReportSheetEquipments.xml";
	public static final String XML_FILENAME_JOBREPORTSHEETCONTROLCATEGORIES = "JobReportSheetControlCategories.xml";
	public static final String XML_FILENAME_JOBREPORTSHEETGROUPS = "JobReportSheetGroups.xml";
	/**
	 * getJobReportFieldGroupsFromFile and any saveFile call that pass this constant both use this
	 * exact stored name, so the two stay matched as long as callers go through the constant.
	 */
	public static final String XML_FILENAME_JOBREPORTFIELDGROUPS = "JobReportFileldGroups.xml";
	public static final String XML_FILENAME_JOBREPORTFIELDS = "JobReportFields.xml";
	public static final String XML_FILENAME_JOBS = "Jobs.xml";
	public static final String XML_FILENAME_IMAGEINFOS = "ImageInfos.xml";
	/**
	 * getJobStatusSummaryFromFile reads this file as a JobStatusRequest, so the file name and the
	 * loaded class do not share a name.
	 */
	public static final String XML_FILENAME_CHARTRESULTS = "ChartResults.xml";
	public static final String XML_FILENAME_USERCREDENTIALS = "UserCredentials.xml";
	public static final String XML_FILENAME_CONTROLCATEGORIES = "ControlCategories.xml";
	/**
	 * getCompaniesFromFile reads this file as Companies.
	 */
	public static final String XML_FILENAME_CUSTOMER = "Customer.xml";
	public static final String XML_FILENAME_INSPECTIONS = "Inspections.xml";
	public static final String XML_FILENAME_JOBFORMS = "JobForms.xml";
	public static final String XML_FILENAME_JOBTYPES = "JobTypes.xml";
	/**
	 * getArticlesFromFile reads this file as Articles.
	 */
	public static final String XML_FILENAME_ARTICLEREGISTER = "ArticleRegister.xml";
	public static final String XML_FILENAME_LOCATIONS = "Locations.xml";
	public static final String XML_FILENAME_IMAGEEQUIPMENTS = "ImageEquipments.xml";
	public static final String XML_FILENAME_IMAGEJOBREPORTVALUES = "ImageJobReportValues.xml";
	/**
	 * unzip in SettingsBusiness looks for extracted files ending in "/Setting.xml" using its own
	 * literal, so changing this value alone would not change which file a restore picks.
	 */
	public static final String XML_FILENAME_SETTING = "Setting.xml";
	public static final String XML_FILENAME_SEARCHCRITERIAS = "SearchCriterias.xml";
	public static final String XML_FILENAME_STATUSVALUES = "StatusValues.xml";
	public static final String XML_FILENAME_ARTICLE_ORDER = "ArticleOrder.xml";
	public static final String XML_FILENAME_ARTICLE_ORDER_ITEMS = "ArticleOrderItems.xml";
	public static final String XML_FILENAME_ORDER = "Order.xml";
	public static final String XML_FILENAME_ORDER_DEVICE = "DeviceOrder.xml";

	/**
	 * Returns null when obj is null; otherwise it returns the list exactly as obj.getItems() gives
	 * it, so a caller must still be ready for null. getItemsCount is the null-tolerant way to get
	 * its size.
	 */
	public static <T extends XmlObjectItemBase> ArrayList<T> getItemList(XmlArrayListBase<T> obj) {
		if (obj != null) {
			return obj.getItems();
		}
		return null;
	}

	/**
	 * Yields 0 for a null holder, for a holder whose list is null, and for an empty list alike, so
	 * the count alone cannot tell these cases apart.
	 */
	public static <T extends XmlObjectItemBase> int getItemsCount(XmlArrayListBase<T> obj) {
		if (obj != null) {
			ArrayList<T> list = obj.getItems();
			if (list != null) {
				return list.size();
			}
		}	
		return 0;
	}
	
	/**
	 * Like every loader below, this one takes its path from the current credentials at call time,
	 * so switching users changes which file is read. The result is whatever loadObject gives, and
	 * restoreData in SettingsBusiness treats a null from loadObject as an invalid object.
	 */
	public static Companies getCompaniesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_CUSTOMER), Companies.class);
	}
	
	public static Locations getLocationsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_LOCATIONS), Locations.class);
	}
	
	public static Articles getArticlesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_ARTICLEREGISTER), Articles.class);
	}
	
	public static ControlCategories getControlCategoriesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_CONTROLCATEGORIES), ControlCategories.class);
	}
	
	public static EPCSerials getEPCsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_EPCS), EPCSerials.class);
	}
	
	public static JobReportSheets getJobReportSheetsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTSHEETS), JobReportSheets.class);
	}
	
	public static JobReportSheetEquipments getJobReportSheetEquipmentsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTSHEETEQUIPMENTS), JobReportSheetEquipments.class);
	}
	
	public static JobReportSheetControlCategories getJobReportSheetControlCategoriesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTSHEETCONTROLCATEGORIES), JobReportSheetControlCategories.class);
	}
	
	public static JobReportSheetGroups getJobReportSheetGroupsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTSHEETGROUPS), JobReportSheetGroups.class);
	}
	
	public static JobReportFieldGroups getJobReportFieldGroupsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTFIELDGROUPS), JobReportFieldGroups.class);
	}
	
	public static JobReportFields getJobReportFieldsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTFIELDS), JobReportFields.class);
	}
	
	/**
	 * The job status summary is read from the ChartResults file, not from a file named after the
	 * summary.
	 */
	public static JobStatusRequest getJobStatusSummaryFromFile() {
		return	XmlObjectBase.loadObject(getFilePath(XML_FILENAME_CHARTRESULTS), JobStatusRequest.class);
	}
	
	public static SearchCriterias getSearchCriteriasFromFile() {
		return	XmlObjectBase.loadObject(getFilePath(XML_FILENAME_SEARCHCRITERIAS), SearchCriterias.class);
	}
	
	public static Equipments getEquipmentsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_EQUIPMENTS), Equipments.class);
	}
	
	public static Documents getDocumentsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DOCUMENTS), Documents.class);
	}
	
	public static DocumentJobs getDocumentJobsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DOCUMENTJOBS), DocumentJobs.class);
	}
	
	public static DocumentEquipments getDocumentEquipmentsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DOCUMENTEQUIPMENTS), DocumentEquipments.class);
	}
	
	public static DocumentArticles getDocumentArticlesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DOCUMENTARTICLES), DocumentArticles.class);
	}
	
	public static Jobs getJobsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBS), Jobs.class);
	}
	
	public static JobEquipments getJobEquipmentsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBEQUIPMENTS), JobEquipments.class);
	}
	
	public static JobReports getJobReportsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTS), JobReports.class);
	}
	
	public static JobReportValues getJobReportValuesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_JOBREPORTVALUES), JobReportValues.class);
	}
	
	public static DataSets getDataSetsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DATASETS), DataSets.class);
	}
	
	public static DataSheetItems getDataSheetItemsFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DATASHEETITEMS), DataSheetItems.class);
	}
	
	public static DataValues getDataValuesFromFile() {
		return  XmlObjectBase.loadObject(getFilePath(XML_FILENAME_DATAVALUES), DataValues.class);
	}
	
	public static ImageInfos getImageInfosFromFile() {
		return XmlObjectBase.loadObject(getFilePath(XML_FILENAME_IMAGEINFOS), ImageInfos.class);
	}
	
	public static ImageEquipments getImageEquipmenntsFromFile() {
		return XmlObjectBase.loadObject(getFilePath(XML_FILENAME_IMAGEEQUIPMENTS), ImageEquipments.class);
	}
	
	public static ImageJobReportValues getImageJobReportValuesFromFile() {
		return XmlObjectBase.loadObject(getFilePath(XML_FILENAME_IMAGEJOBREPORTVALUES), ImageJobReportValues.class);
	}

	/**
	 * Writes obj as XML to fileName inside the current credentials folder, creating the folder
	 * first if it is missing. A null obj throws NullPointerException at generateXml instead of
	 * returning an error result.
	 */
	public static <T extends XmlObjectBase>  MethodResult saveFile(T obj, String fileName) {
    	MethodResult res = new MethodResult();
    	// The folder is looked up on each call, so an object saved before a credentials change and
    	// one saved after it land in different folders.
    	String dir = BaseApplication.getInstance().getCurrentCredentialsPath();
    	// If the folder cannot be created, nothing is written and the result carries the
    	// _no_directory string, the same message restoreData uses for a missing destination.
    	if (IOHelper.createDirIfNotExists(dir)) {
        	String xmlText = obj.generateXml();
        	// Uses the same "dir/name" join as getFilePath, so the matching loader reads back this
        	// exact file.
        	String ret = IOHelper.writeFile(String.format("%s/%s", dir, fileName), xmlText);
        	// IOHelper.writeFile reports success with an empty string and failure with message
        	// text, which is passed on unchanged as the error.
        	if (ret.equals("")) {
        		res.success = true;
        	}
        	else {
        		res.setError(ret);
        	}
    	}
    	else {
    		res.setError(BaseApplication.getInstance().getResources().getString(R.string._no_directory));
    	}
    	return res;
		
	}
	
	//===========================================================
	//============= Internal functions: =========================
	//===========================================================
	private static String getFilePath(String fileName) {
		// For example, a credentials path of base/user with Jobs.xml gives base/user/Jobs.xml. The
		// "/" is always inserted, so a credentials path that already ends in "/" yields a doubled
		// separator, such as base/user//Jobs.xml.
		return String.format("%s/%s", BaseApplication.getInstance().getCurrentCredentialsPath(), fileName);
	}
}
