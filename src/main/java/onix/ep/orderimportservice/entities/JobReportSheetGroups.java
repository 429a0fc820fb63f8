/*
 * List of sheet groups for XmlArrayListBase that can also reorder its items by their sort string.
 */
package onix.ep.orderimportservice.entities;

import java.util.Collections;
import java.util.Comparator;

import onix.ep.utils.StringHelper;

public class JobReportSheetGroups extends XmlArrayListBase<JobReportSheetGroupItem> {
	public JobReportSheetGroups() {}

	@Override
	protected String getTagName() {return "JobReportSheetGroups";}
	@Override
	protected String getItemTagName() {return "JobReportSheetGroup";}
	@Override
	protected JobReportSheetGroupItem createItem() {return new JobReportSheetGroupItem();}

	/**
	 * Sorts mItems in place by getSort through StringHelper.compare and leaves a null or empty
	 * list alone; Collections.sort is stable, so groups with equal keys keep their loaded order.
	 */
	public void Sort() {
		if (mItems != null && mItems.size() != 0) {
			Collections.sort(mItems, new Comparator<JobReportSheetGroupItem>() {
				public int compare(JobReportSheetGroupItem item1, JobReportSheetGroupItem item2) {
					return StringHelper.compare(item1.getSort(), item2.getSort(), true);
				}
			});
		}
	}
}
