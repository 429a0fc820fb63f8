/*
 * XML list of JobStatusResponseItem rows under a JobStatusResponses element, with one new item
 * created for each JobStatusResponse child.
 */
package onix.ep.orderimportservice.entities;

public class JobStatusResponses extends XmlArrayListBase<JobStatusResponseItem> {
	@Override
	protected String getTagName() {
		return "JobStatusResponses";
	}
	
	@Override
	protected String getItemTagName() {
		return "JobStatusResponse";
	}
	
	@Override
	protected JobStatusResponseItem createItem() {
		return new JobStatusResponseItem();
	}
}
