package onix.ep.orderimportservice.entities;

/**
 * Supplies the DataValues list tag, the DataValue item tag matching DataValueItem.getTagName, and
 * a new DataValueItem per entry.
 */
public class DataValues extends XmlArrayListBase<DataValueItem>
{
    @Override
    protected String getTagName()
    {
        return "DataValues";
    }

    @Override
    protected String getItemTagName()
    {
        return "DataValue";
    }

    @Override
    protected DataValueItem createItem()
    {
        return new DataValueItem();
    }
}
