/*
 * Gives XmlArrayListBase the list tag, the item tag and a factory for EPCStoreItem entries. The
 * item tag must equal EPCStoreItem.getTagName.
 */
package onix.ep.orderimportservice.entities;

public class EPCStores extends XmlArrayListBase<EPCStoreItem> {

    @Override
    protected String getTagName() {
        return "EPCStores";
    }

    @Override
    protected String getItemTagName() {
        return "EPCStore";
    }

    @Override
    protected EPCStoreItem createItem() {
        return new EPCStoreItem();
    }

}
