/*
 * Gives XmlArrayListBase the list tag, the item tag and a factory for DocumentJobItem entries. The
 * item tag matches DocumentJobItem.getTagName.
 */
package onix.ep.orderimportservice.entities;

public class DocumentJobs extends XmlArrayListBase<DocumentJobItem> {

    protected String getTagName() {
        return "DocumentJobs";
    }

    protected String getItemTagName() {
        return "DocumentJob";
    }

    protected DocumentJobItem createItem() {
        return new DocumentJobItem();
    }
}
