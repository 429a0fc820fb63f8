package onix.ep.orderimportservice.entities;

/**
 * Supplies the DataSets list tag, the DataSet item tag matching DataSetItem.getTagName, and a new
 * DataSetItem per entry.
 */
public class DataSets extends XmlArrayListBase<DataSetItem>
{
    @Override
    protected String getTagName()
    {
        return "DataSets";
    }

    @Override
    protected String getItemTagName()
    {
        return "DataSet";
    }

    @Override
    protected DataSetItem createItem()
    {
        return new DataSetItem();
    }
}
