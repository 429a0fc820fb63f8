/*
 * Binds the generic XML list base to company control category links, with one new
 * CompanyCompanyControlCategoryItem for each item.
 */
package onix.ep.orderimportservice.entities;

public class CompanyCompanyControlCategories extends XmlArrayListBase<CompanyCompanyControlCategoryItem> {
	@Override
	protected String getItemTagName() {
		// Same string as CompanyCompanyControlCategoryItem.getTagName; change both together.
		return ("CompanyCompanyControlCategory");
	}

	@Override
	protected CompanyCompanyControlCategoryItem createItem() {
		return (new CompanyCompanyControlCategoryItem());
	}

	@Override
	protected String getTagName() {
		return ("CompanyCompanyControlCategories");
	}
}
