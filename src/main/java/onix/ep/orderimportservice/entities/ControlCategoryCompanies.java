/*
 * A list of ControlCategoryCompanyItem entries in a "ControlCategoryCompanies" element, each
 * "ControlCategoryCompany" child built through createItem.
 */
package onix.ep.orderimportservice.entities;

public class ControlCategoryCompanies extends XmlArrayListBase<ControlCategoryCompanyItem>
{
  @Override
  protected String getTagName() { return "ControlCategoryCompanies"; }

  
    // items:
		@Override
    protected String getItemTagName() { return "ControlCategoryCompany"; }

		@Override
		protected ControlCategoryCompanyItem createItem()
		{
			return new ControlCategoryCompanyItem();
		}
}
