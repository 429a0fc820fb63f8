/*
 * Collection of job report values: supplies XmlArrayListBase with the list tag, the item tag
 * JobReportValueItem writes, and new items.
 */
package onix.ep.orderimportservice.entities;

public class JobReportValues extends XmlArrayListBase<JobReportValueItem> {
	public JobReportValues() {}

	@Override
	protected String getTagName() {return "JobReportValues";}
	@Override
	protected String getItemTagName() {return "JobReportValue";}
	@Override
	protected JobReportValueItem createItem() {return new JobReportValueItem();}
}
