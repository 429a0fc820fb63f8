/*
 * Binds DocumentItem entries to XmlArrayListBase through a list tag, an item tag and a factory.
 * The item tag must equal DocumentItem.getTagName.
 */
package onix.ep.orderimportservice.entities;

public class Documents extends XmlArrayListBase<DocumentItem> {

    protected String getTagName() {
        return "Documents";
    }

    protected String getItemTagName() {
        return "Document";
    }

    protected DocumentItem createItem() {
        return new DocumentItem();
    }

}
