/*
 * Collection of sheet equipment entries: gives XmlArrayListBase the list tag, an item tag matching
 * JobReportSheetEquipmentItem's getTagName, and new items.
 */
package onix.ep.orderimportservice.entities;

public class JobReportSheetEquipments extends XmlArrayListBase<JobReportSheetEquipmentItem> {
	public JobReportSheetEquipments() {}

	@Override
	protected String getTagName() {return "JobReportSheetEquipments";}
	@Override
	protected String getItemTagName() {return "JobReportSheetEquipment";}
	@Override
	protected JobReportSheetEquipmentItem createItem() {return new JobReportSheetEquipmentItem();}
}
