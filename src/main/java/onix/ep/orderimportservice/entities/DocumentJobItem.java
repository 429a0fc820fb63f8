/*
 * Holds one link between a document and a job and converts it to and from a DocumentJob XML
 * element, with each side identified by a DoubleKey of server id and local id. generateContent and
 * loadFieldData use the same child tag names, so a generated element loads back into the same
 * field values. reset is the only place the keys are created, so it must run before either
 * conversion.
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

public class DocumentJobItem extends XmlObjectItemBase {

    protected void finalize() throws Throwable {
        super.finalize();

        mDocumentKey = null;
        mJobKey = null;
    }

    private int mDocumentJobId;

    public int getDocumentJobId() {
        return mDocumentJobId;
    }

    public void setDocumentJobId(int value) {
        mDocumentJobId = value;
    }

    private DoubleKey mDocumentKey;

    public DoubleKey getDocumentKey() {
        return mDocumentKey;
    }

    private DoubleKey mJobKey;

    public DoubleKey getJobKey() {
        return mJobKey;
    }

    private int mObjectState;

    public int getObjectState() {
        return mObjectState;
    }

    public void setObjectState(int value) {
        mObjectState = value;
    }

    @Override
    protected String getTagName() {
        return "DocumentJob";
    }

    @Override
    public void reset() {
        // Keys that already exist are reset in place rather than replaced, so references taken
        // earlier from getDocumentKey and getJobKey stay attached to this item.
        mDocumentJobId = Constants.IGNORE_VALUE_INT;

        mObjectState = Constants.IGNORE_VALUE_INT;

        if (mDocumentKey == null) {
            mDocumentKey = new DoubleKey();
        } else {
            mDocumentKey.reset();
        }

        if (mJobKey == null) {
            mJobKey = new DoubleKey();
        } else {
            mJobKey.reset();
        }
    }

    @Override
    protected Element generateContent(Document doc) {
        Element item = doc.createElement(getTagName());

        XmlHelper.createChildNode(doc, item, "DocumentJobId", mDocumentJobId);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);

        // The key pairs come after the scalar children. loadFieldData matches by name, so this
        // order does not matter when the element is read back.
        createChildNodes(doc, item, mDocumentKey, "DocumentId", "DocumentLocalID");
        createChildNodes(doc, item, mJobKey, "JobId", "JobLocalID");

        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
        // nextText consumes the whole child element and leaves the parser on its end tag. Names
        // not listed below are dropped.
        String name = parser.getName();
        String value = parser.nextText();

        if (name.equals("DocumentJobId")) {
            mDocumentJobId = TypeHelper.toInteger(value);
        } else if (name.equals("JobId")) {
            mJobKey.id = TypeHelper.toInteger(value);
        } else if (name.equals("DocumentId")) {
            mDocumentKey.id = TypeHelper.toInteger(value);
        } else if (name.equals("JobLocalID")) {
            mJobKey.localId = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("DocumentLocalID")) {
            mDocumentKey.localId = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("ObjectState")) {
            mObjectState = TypeHelper.toInteger(value);
        }
    }
}
