/*
 * Holds one EPC store entry (a store id, a comment and the count of available EPCs) and converts
 * it to and from an EPCStore XML element. The store id uses the tag EPCStoreId, the same name
 * EPCSerialItem uses for its store id. loadFieldData and generateContent share tag names, so
 * written values load back into the same fields.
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

public class EPCStoreItem extends XmlObjectItemBase {

    private int mStoreId;

    public int getStoreId() {
        return mStoreId;
    }

    public void setStoreId(int value) {
        mStoreId = value;
    }

    private String mComment;

    public String getComment() {
        return mComment;
    }

    public void setComment(String value) {
        mComment = value;
    }

    private int mNumberOfAvailableEPCs;

    public int getNumberOfAvailableEPCs() {
        return mNumberOfAvailableEPCs;
    }

    public void setNumberOfAvailableEPCs(int value) {
        mNumberOfAvailableEPCs = value;
    }

    @Override
    protected String getTagName() {
        return "EPCStore";
    }

    @Override
    protected Element generateContent(Document doc) {
        Element item = doc.createElement(getTagName());

        XmlHelper.createChildNode(doc, item, "EPCStoreId", mStoreId);
        XmlHelper.createChildNode(doc, item, "Comment", mComment);
        XmlHelper.createChildNode(doc, item, "NumberOfAvailableEPCs", mNumberOfAvailableEPCs);

        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
        // Each call consumes one child element through nextText. Other names are read and ignored.
        String name = parser.getName();
        String value = parser.nextText();

        if (name.equals("EPCStoreId")) {
            mStoreId = TypeHelper.toInteger(value);
        } else if (name.equals("Comment")) {
            mComment = StringHelper.getEscapeNullValue(value);
        } else if (name.equals("NumberOfAvailableEPCs")) {
            mNumberOfAvailableEPCs = TypeHelper.toInteger(value);
        }
    }

}
