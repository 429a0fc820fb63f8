/*
 * XML list under a Jobs element that builds a new JobItem for each Job child.
 */
package onix.ep.orderimportservice.entities;

public class Jobs extends XmlArrayListBase<JobItem> {
	@Override
	protected String getTagName() {
		return "Jobs";
	}
	
	@Override
	protected String getItemTagName() {
		return "Job";
	}
	
	@Override
	protected JobItem createItem() {
		return new JobItem();
	}
}
