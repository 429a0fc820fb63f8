/*
 * Collection of job reports for XmlArrayListBase, with the JobReport item tag and a factory for
 * new JobReportItem instances.
 */
package onix.ep.orderimportservice.entities;

public class JobReports extends XmlArrayListBase<JobReportItem> {
	public JobReports() {}

	@Override
	protected String getTagName() {return "JobReports";}
	@Override
	protected String getItemTagName() {return "JobReport";}
	@Override
	protected JobReportItem createItem() {return new JobReportItem();}
}
