/*
 * Holds one EPC serial entry (serial id, store id, EPC string and locked value) and converts it to
 * and from an EPCSerial XML element. The child tags differ from the field names: the serial and
 * store ids are written and read as EPCSerialId and EPCStoreId.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class EPCSerialItem extends XmlObjectItemBase {

    private int mSerialId;

    public int getSerialId() {
        return mSerialId;
    }

    public void setSerialId(int value) {
        mSerialId = value;
    }

    private int mStoreId;

    public int getStoreId() {
        return mStoreId;
    }

    public void setStoreId(int value) {
        mStoreId = value;
    }

    private String mEpc;

    public String getEpc() {
        return mEpc;
    }

    public void setEpc(String value) {
        mEpc = value;
    }

    private int mLocked;

    public int getLocked() {
        return mLocked;
    }

    public void setLocked(int value) {
        mLocked = value;
    }

    @Override
    protected String getTagName() {
        return "EPCSerial";
    }

    @Override
    protected Element generateContent(Document doc) {
        Element item = doc.createElement(getTagName());

        // These tag names must match the ones loadFieldData compares against, or the value is lost
        // on reload.
        XmlHelper.createChildNode(doc, item, "EPCSerialId", mSerialId);
        XmlHelper.createChildNode(doc, item, "EPCStoreId", mStoreId);
        XmlHelper.createChildNode(doc, item, "EPC", mEpc);
        XmlHelper.createChildNode(doc, item, "Locked", mLocked);

        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
        // nextText consumes one whole child element. Names other than the four written by
        // generateContent are ignored.
        String name = parser.getName();
        String value = parser.nextText();

        if (name.equals("EPCSerialId")) {
            mSerialId = TypeHelper.toInteger(value);
        } else if (name.equals("EPCStoreId")) {
            mStoreId = TypeHelper.toInteger(value);
        } else if (name.equals("EPC")) {
            mEpc = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("Locked")) {
            mLocked = TypeHelper.toInteger(value);
        }
    }

}
