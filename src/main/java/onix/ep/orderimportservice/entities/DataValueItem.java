/*
 * Holds one data value and maps it to and from a DataValue XML element. It carries its own key,
 * the keys of its data sheet item and data set, four typed value slots, and sort, object state,
 * name and data type. mDataType selects, through Enums.DataType, the slot that getValue and
 * setValue use. reset creates the three keys and must run before loadFieldData or copyValues write
 * into them. Name and data type are neither written to nor read from XML, so after loading they
 * keep whatever reset or the setters gave them.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.orderimportservice.Enums;
import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class DataValueItem extends XmlObjectItemBase
{
    private DoubleKey mKey;
    /**
     * Key of the data sheet item this value belongs to, written as DataSheetItemId and
     * DataSheetItemLocalID.
     */
    private DoubleKey mDataSheetItemKey;
    /**
     * Key of the owning data set, written as DataSetId and DataSetLocalID.
     */
    private DoubleKey mDataSetKey;
    /**
     * The four Data fields are alternative slots; getValue reads only the one picked by mDataType.
     */
    private String mDataStringShort;
    private String mDataStringLong;
    private int mDataInteger;
    private float mDataFloat;
    private int mSort;
    private int mObjectState;
    private String mName;
    /**
     * Numeric code converted to Enums.DataType to choose the value slot.
     */
    private int mDataType;

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        mKey = null;
        mDataSheetItemKey = null;
        mDataSetKey = null;
    }

    public DoubleKey getKey()
    {
        return mKey;
    }

    public DoubleKey getDataSheetItemKey()
    {
        return mDataSheetItemKey;
    }

    public DoubleKey getDataSetKey()
    {
        return mDataSetKey;
    }

    public String getDataStringShort()
    {
        return mDataStringShort;
    }
    public void setDataStringShort(String value)
    {
        mDataStringShort = value;
    }

    public String getDataStringLong()
    {
        return mDataStringLong;
    }
    public void setDataStringLong(String value)
    {
        mDataStringLong = value;
    }

    public int getDataInteger()
    {
        return mDataInteger;
    }
    public void setDataInteger(int value)
    {
        mDataInteger = value;
    }

    public float getDataFloat()
    {
        return mDataFloat;
    }
    public void setDataFloat(float value)
    {
        mDataFloat = value;
    }

    public int getSort()
    {
        return mSort;
    }
    public void setSort(int value)
    {
        mSort = value;
    }
    public int getObjectState()
    {
        return mObjectState;
    }
    public void setObjectState(int value)
    {
        mObjectState = value;
    }

    public String getName()
    {
        return mName;
    }
    public void setName(String value)
    {
        mName = value;
    }

    public int getDataType()
    {
        return mDataType;
    }
    public void setDataType(int value)
    {
        mDataType = value;
    }

    public Object getValue()
    {
        // Maps the stored code to a type and returns that slot, boxed in the int and float cases.
        // For example, a TYPE_INT item holding mDataInteger 7 returns Integer 7. Any other type
        // yields an empty string.
        Enums.DataType type = Enums.DataType.getEnum(mDataType);
        Object result;
        switch (type)
        {
            case TYPE_STRING_SHORT:
                result = mDataStringShort;
                break;
            case TYPE_STRING_LONG:
                result = mDataStringLong;
                break;
            case TYPE_INT:
                result = mDataInteger;
                break;
            case TYPE_FLOAT:
                result = mDataFloat;
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Writes into the slot chosen by the current data type, so setDataType must be called first.
     * String slots take toString of the value, and a null value stores the matching ignore marker.
     */
    public void setValue(Object value)
    {
        Enums.DataType type = Enums.DataType.getEnum(mDataType);
        switch (type)
        {
            case TYPE_STRING_SHORT:
                mDataStringShort = value != null ? value.toString() : Constants.IGNORE_VALUE_STRING;
                break;
            case TYPE_STRING_LONG:
                mDataStringLong = value != null ? value.toString() : Constants.IGNORE_VALUE_STRING;
                break;
            case TYPE_INT:
                // Goes through toString and parseInt, so Integer 5 and the text "5" both store 5,
                // while text such as "5.0" throws NumberFormatException.
                mDataInteger = value != null ? Integer.parseInt(value.toString()) : Constants.IGNORE_VALUE_INT;
                break;
            case TYPE_FLOAT:
                // Text such as "2.5" stores 2.5f; text that cannot be parsed throws
                // NumberFormatException.
                mDataFloat = value != null ? Float.parseFloat(value.toString()) : Constants.IGNORE_VALUE_FLOAT;
                break;
            // Types outside the four cases leave every slot unchanged.
            default:
                break;
        }
    }

    @Override
    protected String getTagName()
    {
        return "DataValue";
    }

    @Override
    public void reset()
    {
        if (mKey == null)
            mKey = new DoubleKey();
        else
            mKey.reset();
        // Keys are reset in place once created, so references returned by the key getters stay
        // valid.
        if (mDataSheetItemKey == null)
            mDataSheetItemKey = new DoubleKey();
        else
            mDataSheetItemKey.reset();
        if (mDataSetKey == null)
            mDataSetKey = new DoubleKey();
        else
            mDataSetKey.reset();
        mDataStringShort = Constants.IGNORE_VALUE_STRING;
        mDataStringLong = Constants.IGNORE_VALUE_STRING;
        mDataInteger = Constants.IGNORE_VALUE_INT;
        // The float slot resets to zero, not to the ignore marker that setValue stores for null.
        mDataFloat = 0;
        mDataType = Constants.IGNORE_VALUE_INT;
        mSort = Constants.IGNORE_VALUE_INT;
        mObjectState = Constants.IGNORE_VALUE_INT;
        // Name resets to an empty string rather than to the string ignore marker.
        mName = "";
    }

    @Override
    protected Element generateContent(Document doc)
    {
        Element item = doc.createElement(getTagName());
        createChildNodes(doc, item, mKey, "DataValueId", "DataValueLocalID");
        createChildNodes(doc, item, mDataSheetItemKey, "DataSheetItemId", "DataSheetItemLocalID");
        createChildNodes(doc, item, mDataSetKey, "DataSetId", "DataSetLocalID");
        // All four slots are written whatever the data type, so unused slots are carried with
        // their current values.
        XmlHelper.createChildNode(doc, item, "DataStringShort", mDataStringShort);
        XmlHelper.createChildNode(doc, item, "DataStringLong", mDataStringLong);
        XmlHelper.createChildNode(doc, item, "DataInteger", mDataInteger);
        XmlHelper.createChildNode(doc, item, "DataFloat", mDataFloat);
        XmlHelper.createChildNode(doc, item, "Sort", mSort);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
    {
        String name = parser.getName();
        String value = parser.nextText();
        // The tag name is read before nextText, which advances to the end tag, and unknown tags
        // are consumed and dropped. DataFloat goes through TypeHelper.toFloat and the other
        // numbers through toInteger.
        if (name.equals("DataValueId"))
            mKey.id = TypeHelper.toInteger(value);
        else if (name.equals("DataValueLocalID"))
            mKey.localId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("DataSheetItemId"))
            mDataSheetItemKey.id = TypeHelper.toInteger(value);
        else if (name.equals("DataSheetItemLocalID"))
            mDataSheetItemKey.localId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("DataSetId"))
            mDataSetKey.id = TypeHelper.toInteger(value);
        else if (name.equals("DataSetLocalID"))
            mDataSetKey.localId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("DataStringShort"))
            mDataStringShort = StringHelper.getEscapeNullValue(value);
        else if (name.equals("DataStringLong"))
            mDataStringLong = StringHelper.getEscapeNullValue(value);
        else if (name.equals("DataInteger"))
            mDataInteger = TypeHelper.toInteger(value);
        else if (name.equals("DataFloat"))
            mDataFloat = TypeHelper.toFloat(value);
        else if (name.equals("Sort"))
            mSort = TypeHelper.toInteger(value);
        else if (name.equals("ObjectState"))
            mObjectState = TypeHelper.toInteger(value);
    }

    public void copyValues(DataValueItem value)
    {
        // A null source changes nothing. Key values go into this item's own key objects, and
        // unlike the XML path this copy also carries name and data type.
        if (value != null)
        {
            mKey.copyValues(value.getKey());
            mDataSheetItemKey.copyValues(value.getDataSheetItemKey());
            mDataSetKey.copyValues(value.getDataSetKey());
            mDataStringShort = value.getDataStringShort();
            mDataStringLong = value.getDataStringLong();
            mDataInteger = value.getDataInteger();
            mDataFloat = value.getDataFloat();
            mDataType = value.getDataType();
            mSort = value.getSort();
            mObjectState = value.getObjectState();
            mName = value.getName();
        }
    }
}
