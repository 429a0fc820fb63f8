/*
 * Binds the generic XML list base to companies: outer tag "Companies", item tag "Company", and a
 * new CompanyItem for each item.
 */
package onix.ep.orderimportservice.entities;

public class Companies extends XmlArrayListBase<CompanyItem> {
	@Override
	protected String getTagName() {
		return ("Companies");
	}

	@Override
	protected String getItemTagName() {
		return ("Company");
	}

	@Override
	protected CompanyItem createItem() {
		return (new CompanyItem());
	}
}
