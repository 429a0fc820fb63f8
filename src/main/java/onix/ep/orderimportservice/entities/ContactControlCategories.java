/*
 * A list of ContactControlCategoryItem entries in a "ContactControlCategories" element, one
 * "ContactControlCategory" child per entry, each new entry supplied by createItem.
 */
package onix.ep.orderimportservice.entities;

public class ContactControlCategories extends XmlArrayListBase<ContactControlCategoryItem>
{
    @Override
    protected String getItemTagName() { return "ContactControlCategory"; }

		@Override
		protected ContactControlCategoryItem createItem()
		{
			return new ContactControlCategoryItem();
		}
		
    @Override
    protected String getTagName() { return "ContactControlCategories"; }
}
