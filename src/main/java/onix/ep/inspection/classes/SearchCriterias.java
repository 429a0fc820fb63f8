/*
 * Serializes a list of SearchCriteriaItem under a SearchCriterias element. The item tag matches
 * the item's own tag name, and createItem supplies a new item for each one read.
 */
package onix.ep.inspection.classes;

import onix.ep.orderimportservice.entities.XmlArrayListBase;

public class SearchCriterias extends XmlArrayListBase<SearchCriteriaItem>
{
	@Override
	protected String getTagName()
	{
		return "SearchCriterias";
	}

	@Override
	protected String getItemTagName()
	{
		return "SearchCriteria";
	}

	@Override
	protected SearchCriteriaItem createItem()
	{
		return new SearchCriteriaItem();
	}
}
