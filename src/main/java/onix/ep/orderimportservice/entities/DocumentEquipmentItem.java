/*
 * Holds one link between a document and a piece of equipment and converts it to and from a
 * DocumentEquipment XML element. generateContent writes the fields and loadFieldData fills them
 * one child element at a time, and both use the same child tag names. Each linked record is
 * identified by a DoubleKey pair of server id and local id. reset is the only place the two keys
 * are created, so it must run before content is loaded or generated, or the key accesses throw
 * NullPointerException.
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

public class DocumentEquipmentItem extends XmlObjectItemBase {

    protected void finalize() throws Throwable {
        super.finalize();

        mDocumentKey = null;
        mEquipmentKey = null;
    }

    private int mDocumentEquipmentId;

    public int getDocumentEquipmentId() {
        return mDocumentEquipmentId;
    }

    public void setDocumentEquipmentId(int value) {
        mDocumentEquipmentId = value;
    }

    private DoubleKey mDocumentKey;

    public DoubleKey getDocumentKey() {
        return mDocumentKey;
    }

    private DoubleKey mEquipmentKey;

    public DoubleKey getEquipmentKey() {
        return mEquipmentKey;
    }

    private int mObjectState;

    public int getObjectState() {
        return mObjectState;
    }

    public void setObjectState(int value) {
        mObjectState = value;
    }

    private boolean mInactive;

    public boolean getInactive() {
        return mInactive;
    }

    public void setInactive(boolean value) {
        mInactive = value;
    }

    protected String getTagName() {
        return "DocumentEquipment";
    }

    /**
     * Int fields go to Constants.IGNORE_VALUE_INT rather than 0. Keys that already exist are reset
     * in place rather than replaced, so a DoubleKey taken earlier from getDocumentKey or
     * getEquipmentKey stays attached to this item.
     */
    public void reset() {
        mDocumentEquipmentId = Constants.IGNORE_VALUE_INT;
        mObjectState = Constants.IGNORE_VALUE_INT;

        mInactive = false;

        if (mDocumentKey == null) {
            mDocumentKey = new DoubleKey();
        } else {
            mDocumentKey.reset();
        }

        if (mEquipmentKey == null) {
            mEquipmentKey = new DoubleKey();
        } else {
            mEquipmentKey.reset();
        }
    }

    @Override
    protected Element generateContent(Document doc) {
        Element item = doc.createElement(getTagName());

        XmlHelper.createChildNode(doc, item, "DocumentEquipmentId", mDocumentEquipmentId);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
        XmlHelper.createChildNode(doc, item, "Inactive", mInactive);

        // Each key becomes two children, its id and its local id, under the same tag names that
        // loadFieldData matches when reading.
        createChildNodes(doc, item, mDocumentKey, "DocumentId", "DocumentLocalID");
        createChildNodes(doc, item, mEquipmentKey, "EquipmentId", "EquipmentLocalID");

        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
        // nextText needs the parser on a child's start tag and leaves it on that child's end tag,
        // so each call consumes exactly one child element. Names not matched below are read and
        // dropped.
        String name = parser.getName();
        String value = parser.nextText();

        if (name.equals("DocumentEquipmentId")) {
            mDocumentEquipmentId = TypeHelper.toInteger(value);
        } else if (name.equals("EquipmentId")) {
            mEquipmentKey.id = TypeHelper.toInteger(value);
        } else if (name.equals("DocumentId")) {
            mDocumentKey.id = TypeHelper.toInteger(value);
        } else if (name.equals("EquipmentLocalID")) {
            mEquipmentKey.localId = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("DocumentLocalID")) {
            mDocumentKey.localId = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("ObjectState")) {
            mObjectState = TypeHelper.toInteger(value);
        } else if (name.equals("Inactive")) {
            mInactive = TypeHelper.toBooleanFromBit(value);
        }
    }

}
