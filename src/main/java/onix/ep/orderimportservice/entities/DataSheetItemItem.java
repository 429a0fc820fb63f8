/*
 * Holds one data sheet field entry and maps it to and from a DataSheetItem XML element; the entry
 * has a key pair, description, caption, data type, field id and object state. reset clears every
 * field to the ignore markers and creates the key. loadFieldData writes into that key, so reset
 * must run before parsing. generateContent emits one child per field, and loadFieldData reads them
 * back one element at a time by tag name.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class DataSheetItemItem extends XmlObjectItemBase
{
    /**
     * Key pair written as DataSheetItemId and DataSheetItemLocalID; the same object is kept across
     * resets.
     */
    private DoubleKey mKey;
    private String mDescription;
    private String mCaption;
    private int mDataType;
    private int mDataSheetFieldId;
    private int mObjectState;

    @Override
    protected void finalize() throws Throwable
    {
        // Clears the key reference after the base finalizer has run.
        super.finalize();
        mKey = null;
    }

    public DoubleKey getKey()
    {
        return mKey;
    }

    public String getDescription()
    {
        return mDescription;
    }
    public void setDescription(String value)
    {
        mDescription = value;
    }

    public String getCaption()
    {
        return mCaption;
    }
    public void setCaption(String value)
    {
        mCaption = value;
    }

    public int getDataType()
    {
        return mDataType;
    }
    public void setDataType(int value)
    {
        mDataType = value;
    }

    public int getDataSheetFieldId()
    {
        return mDataSheetFieldId;
    }
    public void setDataSheetFieldId(int value)
    {
        mDataSheetFieldId = value;
    }

    public int getObjectState()
    {
        return mObjectState;
    }
    public void setObjectState(int value)
    {
        mObjectState = value;
    }

    @Override
    protected String getTagName()
    {
        return "DataSheetItem";
    }

    @Override
    public void reset()
    {
        // Reusing the existing key keeps references returned by getKey valid after a reset.
        if (mKey == null)
            mKey = new DoubleKey();
        else
            mKey.reset();
        // Strings reset to the string ignore marker and numbers to the integer one.
        mDescription = Constants.IGNORE_VALUE_STRING;
        mCaption = Constants.IGNORE_VALUE_STRING;
        mDataType = Constants.IGNORE_VALUE_INT;
        mDataSheetFieldId = Constants.IGNORE_VALUE_INT;
        mObjectState = Constants.IGNORE_VALUE_INT;
    }

    @Override
    protected Element generateContent(Document doc)
    {
        Element item = doc.createElement(getTagName());
        // Only the key uses the paired helper; the other five fields are single child elements.
        createChildNodes(doc, item, mKey, "DataSheetItemId", "DataSheetItemLocalID");
        XmlHelper.createChildNode(doc, item, "Description", mDescription);
        XmlHelper.createChildNode(doc, item, "Caption", mCaption);
        XmlHelper.createChildNode(doc, item, "DataType", mDataType);
        XmlHelper.createChildNode(doc, item, "DataSheetFieldId", mDataSheetFieldId);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
    {
        // The tag name is read before nextText, since nextText moves the parser to the end tag.
        // Text fields pass through StringHelper.getEscapeNullValue and numbers through
        // TypeHelper.toInteger. Unmatched tags are consumed and ignored.
        String name = parser.getName();
        String value = parser.nextText();
        if (name.equals("DataSheetItemId"))
            mKey.id = TypeHelper.toInteger(value);
        else if (name.equals("DataSheetItemLocalID"))
            mKey.localId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("Description"))
            mDescription = StringHelper.getEscapeNullValue(value);
        else if (name.equals("Caption"))
            mCaption = StringHelper.getEscapeNullValue(value);
        else if (name.equals("DataType"))
            mDataType = TypeHelper.toInteger(value);
        else if (name.equals("DataSheetFieldId"))
            mDataSheetFieldId = TypeHelper.toInteger(value);
        else if (name.equals("ObjectState"))
            mObjectState = TypeHelper.toInteger(value);
    }
}
