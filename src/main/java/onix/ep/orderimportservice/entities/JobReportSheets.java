/*
 * Collection of job report sheets: supplies XmlArrayListBase with the list tag, an item tag
 * matching JobReportSheetItem, and new items.
 */
package onix.ep.orderimportservice.entities;

public class JobReportSheets extends XmlArrayListBase<JobReportSheetItem> {
	public JobReportSheets() {}

	@Override
	protected String getTagName() {return "JobReportSheets";}
	@Override
	protected String getItemTagName() {return "JobReportSheet";}
	@Override
	protected JobReportSheetItem createItem() {return new JobReportSheetItem();}
}
