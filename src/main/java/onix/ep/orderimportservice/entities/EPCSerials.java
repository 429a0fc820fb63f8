/*
 * Gives XmlArrayListBase the list tag, the item tag and a factory for EPCSerialItem entries. The
 * item tag matches EPCSerialItem.getTagName.
 */
package onix.ep.orderimportservice.entities;

public class EPCSerials extends XmlArrayListBase<EPCSerialItem> {

    @Override
    protected String getTagName() {
        return "EPCSerials";
    }

    @Override
    protected String getItemTagName() {
        return "EPCSerial";
    }

    @Override
    protected EPCSerialItem createItem() {
        return new EPCSerialItem();
    }

}
