/*
 * Collection of JobReportFieldGroupItem elements under a JobReportFieldGroups tag, with an
 * in-place Sort over the inherited mItems list.
 */
package onix.ep.orderimportservice.entities;

import java.util.Collections;
import java.util.Comparator;

import onix.ep.utils.StringHelper;

public class JobReportFieldGroups extends XmlArrayListBase<JobReportFieldGroupItem>
{

	@Override
	protected String getTagName()
	{
		return "JobReportFieldGroups";
	}
	
	@Override
	protected String getItemTagName() 
	{
		return "JobReportFieldGroup";
	}

	@Override
	protected JobReportFieldGroupItem createItem() 
	{
		return new JobReportFieldGroupItem();
	}
	
	public void Sort()
	{
		if (mItems == null || mItems.size() == 0)
		{
			return;
		}
		
		// Order by sheet group, then by sort text
		Collections.sort(mItems, new Comparator<JobReportFieldGroupItem>()
		{
				@Override
				public int compare(JobReportFieldGroupItem obj1, JobReportFieldGroupItem obj2)
				{
					// Uses comparisons rather than subtraction so large sheet-group values cannot
					// overflow. For example, groups 1 and 2 put group 1 first. Collections.sort is
					// stable, so items equal on both keys keep their order.
					if (obj1.getJobReportSheetGroup() > obj2.getJobReportSheetGroup())
					{
						return 1;
					}
					else if (obj1.getJobReportSheetGroup() < obj2.getJobReportSheetGroup())
					{
						return -1;
					}
					
					return StringHelper.compare(obj1.getSort(), obj2.getSort(), true);
				}
		});
	}

}
