/*
 * Gives XmlArrayListBase the list tag, the item tag and a factory for DocumentEquipmentItem
 * entries. The item tag must stay equal to DocumentEquipmentItem.getTagName.
 */
package onix.ep.orderimportservice.entities;

public class DocumentEquipments extends XmlArrayListBase<DocumentEquipmentItem> {

    protected String getTagName() {
        return "DocumentEquipments";
    }

    protected String getItemTagName() {
        return "DocumentEquipment";
    }

    protected DocumentEquipmentItem createItem() {
        return new DocumentEquipmentItem();
    }

}
