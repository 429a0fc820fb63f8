/*
 * Holds one document record (its key, type, date, content type, description and object state) and
 * converts it to and from a Document XML element. loadFieldData and generateContent use matching
 * child tag names. Neither of them reads or writes the online and offline paths, so those exist
 * only in memory and pass between items only through copyValues. reset creates or clears the key
 * and must run before any method that touches it.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.util.Date;

import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class DocumentItem extends XmlObjectItemBase {

    protected void finalize() throws Throwable {
        super.finalize();

        mKey = null;
    }

    private DoubleKey mKey;

    public DoubleKey getKey() {
        return mKey;
    }

    private int mDocumentType;

    public int getDocumentType() {
        return mDocumentType;
    }

    public void setDocumentType(int value) {
        mDocumentType = value;
    }

    private String mContentType;

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String value) {
        mContentType = value;
    }

    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String value) {
        mDescription = value;
    }

    private Date mDate;

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date value) {
        mDate = value;
    }

    public int mObjectState;

    public int getObjectState() {
        return mObjectState;
    }

    public void setObjectState(int value) {
        mObjectState = value;
    }

    public String mOnlinePath;

    public String getOnlinePath() {
        return mOnlinePath;
    }

    public void setOnlinePath(String value) {
        mOnlinePath = value;
    }

    public String mOfflinePath;

    public String getOfflinePath() {
        return mOfflinePath;
    }

    public void setOfflinePath(String value) {
        mOfflinePath = value;
    }

    protected String getTagName() {
        return "Document";
    }

    /**
     * String fields go to IGNORE_VALUE_STRING, but the two paths start as empty strings. An
     * existing key is cleared in place, so references to it obtained through getKey stay valid.
     */
    public void reset() {
        if (mKey == null) {
            mKey = new DoubleKey();
        } else {
            mKey.reset();
        }

        mDocumentType = Constants.IGNORE_VALUE_INT;
        mDate = Constants.IGNORE_VALUE_DATE;
        mContentType = Constants.IGNORE_VALUE_STRING;
        mDescription = Constants.IGNORE_VALUE_STRING;
        mObjectState = Constants.IGNORE_VALUE_INT;
        mOfflinePath = "";
        mOnlinePath = "";
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
        // Each call consumes one whole child element, because nextText moves the parser from that
        // child's start tag to its end tag. Names not listed below, including any path tags, are
        // skipped.
        String name = parser.getName();
        String value = parser.nextText();

        if (name.equals("DocumentId")) {
            mKey.id = TypeHelper.toInteger(value);
        } else if (name.equals("DocumentLocalID")) {
            mKey.localId = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("DocumentType")) {
            mDocumentType = TypeHelper.toInteger(value);
        } else if (name.equals("Date")) {
            mDate = TypeHelper.toDate(value);
        } else if (name.equals("ContentType")) {
            mContentType = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("Description")) {
            mDescription = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("ObjectState")) {
            mObjectState = TypeHelper.toInteger(value);
        }
    }

    @Override
    protected Element generateContent(Document doc) {
        Element item = doc.createElement(getTagName());

        // The key is written first, as DocumentId and DocumentLocalID, which is the same pair
        // loadFieldData reads back.
        createChildNodes(doc, item, mKey, "DocumentId", "DocumentLocalID");

        XmlHelper.createChildNode(doc, item, "DocumentType", mDocumentType);
        XmlHelper.createChildNode(doc, item, "Date", mDate);
        XmlHelper.createChildNode(doc, item, "ContentType", mContentType);
        XmlHelper.createChildNode(doc, item, "Description", mDescription);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);

        return item;
    }

    /**
     * Copies every field from value into this item; a null value changes nothing. The key is
     * copied field by field into this item's own DoubleKey, so the two keys stay separate objects.
     * The Date is assigned by reference, so afterwards both items share one Date object. This
     * item's key must already exist.
     */
    public void copyValues(DocumentItem value) {
        if (value == null) {
            return;
        }

        mKey.copyValues(value.getKey());

        mDocumentType = value.getDocumentType();
        mDate = value.getDate();
        mContentType = value.getContentType();
        mDescription = value.getDescription();
        mObjectState = value.getObjectState();
        mOfflinePath = value.getOfflinePath();
        mOnlinePath = value.getOnlinePath();
    }

}
