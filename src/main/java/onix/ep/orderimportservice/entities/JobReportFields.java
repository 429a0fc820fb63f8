/*
 * Collection of JobReportFieldItem elements, read and written under the JobReportFields and
 * JobReportField tags.
 */
package onix.ep.orderimportservice.entities;

public class JobReportFields extends XmlArrayListBase<JobReportFieldItem>
{

	@Override
	protected String getTagName()
	{
		return "JobReportFields";
	}
	
	@Override
	protected String getItemTagName() 
	{
		return "JobReportField";
	}

	@Override
	protected JobReportFieldItem createItem() 
	{
		return new JobReportFieldItem();
	}

}
