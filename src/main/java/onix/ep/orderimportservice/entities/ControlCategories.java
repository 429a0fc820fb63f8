/*
 * A list of ControlCategoryItem entries in a "ControlCategories" element, whose "ControlCategory"
 * children are built through createItem.
 */
package onix.ep.orderimportservice.entities;

public class ControlCategories extends XmlArrayListBase<ControlCategoryItem>
{
  @Override
  protected String getTagName() { return "ControlCategories"; }

  
    // items:
		@Override
    protected String getItemTagName() { return "ControlCategory"; }

		@Override
		protected ControlCategoryItem createItem()
		{
			return new ControlCategoryItem();
		}
}
