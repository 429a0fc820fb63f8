/*
 * Holds one link between a document and an article and maps it to and from a DocumentArticle XML
 * element. The link records both sides by server id and by local id string, plus its own link id
 * and object state. The ids are plain fields rather than DoubleKey pairs, so reset only assigns
 * ignore markers and nothing has to exist before loadFieldData runs. generateContent writes one
 * child per field, and loadFieldData reads one child per call by tag name.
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

public class DocumentArticleItem extends XmlObjectItemBase
{
    private int mDocumentArticleId;
    private int mDocumentId;
    private int mArticleId;
    /**
     * Local ids are plain strings, written under tags spelled DocumentLocalID and ArticleLocalID.
     */
    private String mDocumentLocalId;
    private String mArticleLocalId;
    private int mObjectState;

    public int getDocumentArticleId()
    {
        return mDocumentArticleId;
    }
    public void setDocumentArticleId(int value)
    {
        mDocumentArticleId = value;
    }

    public int getDocumentId()
    {
        return mDocumentId;
    }
    public void setDocumentId(int value)
    {
        mDocumentId = value;
    }

    public int getArticleId()
    {
        return mArticleId;
    }
    public void setArticleId(int value)
    {
        mArticleId = value;
    }

    public String getDocumentLocalId()
    {
        return mDocumentLocalId;
    }
    public void setDocumentLocalId(String value)
    {
        mDocumentLocalId = value;
    }

    public String getArticleLocalId()
    {
        return mArticleLocalId;
    }
    public void setArticleLocalId(String value)
    {
        mArticleLocalId = value;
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
        return "DocumentArticle";
    }

    @Override
    public void reset()
    {
        // Every field returns to the ignore marker for its type, and no objects are allocated
        // here.
        mDocumentArticleId = Constants.IGNORE_VALUE_INT;
        mDocumentId = Constants.IGNORE_VALUE_INT;
        mArticleId = Constants.IGNORE_VALUE_INT;
        mDocumentLocalId = Constants.IGNORE_VALUE_STRING;
        mArticleLocalId = Constants.IGNORE_VALUE_STRING;
        mObjectState = Constants.IGNORE_VALUE_INT;
    }

    @Override
    protected Element generateContent(Document doc)
    {
        Element item = doc.createElement(getTagName());
        XmlHelper.createChildNode(doc, item, "DocumentArticleId", mDocumentArticleId);
        XmlHelper.createChildNode(doc, item, "DocumentId", mDocumentId);
        XmlHelper.createChildNode(doc, item, "ArticleId", mArticleId);
        XmlHelper.createChildNode(doc, item, "DocumentLocalID", mDocumentLocalId);
        XmlHelper.createChildNode(doc, item, "ArticleLocalID", mArticleLocalId);
        XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
        return item;
    }

    @Override
    protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
    {
        // The tag name must be read before nextText, which moves to the end tag. Matching is
        // case-sensitive, so a tag spelled DocumentLocalId would be ignored like any unknown tag.
        String name = parser.getName();
        String value = parser.nextText();
        if (name.equals("DocumentArticleId"))
            mDocumentArticleId = TypeHelper.toInteger(value);
        else if (name.equals("DocumentId"))
            mDocumentId = TypeHelper.toInteger(value);
        else if (name.equals("ArticleId"))
            mArticleId = TypeHelper.toInteger(value);
        else if (name.equals("DocumentLocalID"))
            mDocumentLocalId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("ArticleLocalID"))
            mArticleLocalId = StringHelper.getEscapeNullValue(value);
        else if (name.equals("ObjectState"))
            mObjectState = TypeHelper.toInteger(value);
    }
}
