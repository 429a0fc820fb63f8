/*
 * Collection of control-category links for XmlArrayListBase: the list tag, an item tag that
 * matches JobReportSheetControlCategoryItem's getTagName, and a factory for new items.
 */
package onix.ep.orderimportservice.entities;

public class JobReportSheetControlCategories extends XmlArrayListBase<JobReportSheetControlCategoryItem> {
	public JobReportSheetControlCategories() {}

	@Override
	protected String getTagName() {return "JobReportSheetControlCategories";}
	@Override
	protected String getItemTagName() {return "JobReportSheetControlCategory";}
	@Override
	protected JobReportSheetControlCategoryItem createItem() {return new JobReportSheetControlCategoryItem();}
}
