/*
 * Holds one data set record and maps it to and from a DataSet XML element; the record links its
 * own key and an equipment key with job, job-equipment, article and order-item numbers. reset puts
 * every field back to the ignore markers. It must run before loadFieldData or copyValues, because
 * both write into the two DoubleKey objects in place. generateContent writes each field as a child
 * element, and loadFieldData reads one matching child per call, chosen by tag name.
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

public class DataSetItem extends XmlObjectItemBase
{
    /**
     * Own key of the record, written as the DataSetId and DataSetLocalID pair; the same object is
     * reused across resets rather than replaced.
     */
    private DoubleKey mKey;
    /**
     * Key of the linked equipment, written as the EquipmentId and EquipmentLocalID pair.
     */
    private DoubleKey mEquipmentKey;
    private int mJobId;
    private int mJobEquipmentId;
    private int mArticleId;
    private int mArticleOrderItemId;
    private int mObjectState;

    @Override
    protected void finalize() throws Throwable
    {
        // Clears the two key references after the base finalizer has run.
        super.finalize();
        mKey = null;
        mEquipmentKey = null;
    }

    public DoubleKey getKey()
    {
        return mKey;
    }

    public DoubleKey getEquipmentKey()
    {
        return mEquipmentKey;
    }

    public int getJobEquipmentId()
    {
        return mJobEquipmentId;
    }
    public void setJobEquipmentId(int value)
    {
        mJobEquipmentId = value;
    }

    public int getJobId()
    {
        return mJobId;
    }
    public void setJobId(int value)
    {
        mJobId = value;
    }

    public int getArticleId()
    {
        return mArticleId;
    }
    public void setArticleId(int value)
    {
        mArticleId = value;
    }

    public int getArticleOrderItemId()
    {
        return mArticleOrderItemId;
    }
    public void setArticleOrderItemId(int value)
    {
        mArticleOrderItemId = value;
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
        return "DataSet";
    }

    /**
     * Keys are created once and then reset in place, so references already returned by getKey or
     * getEquipmentKey stay valid and see the cleared values.
     */
    @Override
    public void reset()
    {
        if (mKey == null)
            mKey = new DoubleKey();
        else
            mKey.reset();
        if (mEquipmentKey == null)
            mEquipmentKey = new DoubleKey();
        else
            mEquipmentKey.reset();
        // All numeric links return to the integer ignore marker rather than to zero.
        mJobId = Constants.IGNORE_VALUE_INT;
        mJobEquipmentId = Constants.IGNORE_VALUE_INT;
        mArticleId = Constants.IGNORE_VALUE_INT;
        mArticleOrderItemId = Constants.IGNORE_VALUE_INT;
        mObjectState = Constants.IGNORE_VALUE_INT;
    }

    @Override
    protected Element generateContent(Document doc)
    {
        // Children are written as the key pair, the equipment pair, then the five numbers;
        // loadFieldData matches by tag name, so it does not depend on this order.
        Element item = doc.createElement(getTagName());
        createChildNodes(doc, item, mKey, "DataSetId", "DataSetLocalID");
        createChildNodes(doc, item, mEquipmentKey, "EquipmentId", "EquipmentLocalID");
        XmlHelper.createChildNode(doc, item, "JobId", mJobId);
        XmlHelper.createChildNode(doc, item, "JobEquipmentId", mJobEquipmentId);
        XmlHelper.createChildNode(doc, item, "ArticleId", mArticleId);
        XmlHelper.createChildNode(doc, item, "ArticleOrderItemId", mArticleOrderItemId);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
    {
        // The tag name must be read before nextText, which moves the parser to the end tag. An
        // unknown tag's text is consumed and dropped, and a tag with child elements makes nextText
        // throw XmlPullParserException.
        String name = parser.getName();
        String value = parser.nextText();
        // Ids go through TypeHelper.toInteger and local ids through
        // StringHelper.getEscapeNullValue; a repeated tag overwrites the earlier value.
        if (name.equals("DataSetId"))
            mKey.id = TypeHelper.toInteger(value);
        else if (name.equals("DataSetLocalID"))
            mKey.localId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("EquipmentId"))
            mEquipmentKey.id = TypeHelper.toInteger(value);
        else if (name.equals("EquipmentLocalID"))
            mEquipmentKey.localId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("JobId"))
            mJobId = TypeHelper.toInteger(value);
        else if (name.equals("JobEquipmentId"))
            mJobEquipmentId = TypeHelper.toInteger(value);
        else if (name.equals("ArticleId"))
            mArticleId = TypeHelper.toInteger(value);
        else if (name.equals("ArticleOrderItemId"))
            mArticleOrderItemId = TypeHelper.toInteger(value);
        else if (name.equals("ObjectState"))
            mObjectState = TypeHelper.toInteger(value);
    }

    public void copyValues(DataSetItem value)
    {
        // A null source leaves this item unchanged. Key values are copied into this item's own
        // DoubleKey objects instead of taking over the source's key references.
        if (value != null)
        {
            mKey.copyValues(value.getKey());
            mEquipmentKey.copyValues(value.getEquipmentKey());
            mJobId = value.getJobId();
            mJobEquipmentId = value.getJobEquipmentId();
            mArticleId = value.getArticleId();
            mArticleOrderItemId = value.getArticleOrderItemId();
            mObjectState = value.getObjectState();
        }
    }
}
