package onix.ep.orderimportservice.entities;

/**
 * Supplies the DataSheetItems list tag, the DataSheetItem item tag used by DataSheetItemItem, and
 * a new DataSheetItemItem for each entry.
 */
public class DataSheetItems extends XmlArrayListBase<DataSheetItemItem>
{
    @Override
    protected String getTagName()
    {
        return "DataSheetItems";
    }

    @Override
    protected String getItemTagName()
    {
        return "DataSheetItem";
    }

    @Override
    protected DataSheetItemItem createItem()
    {
        return new DataSheetItemItem();
    }
}
