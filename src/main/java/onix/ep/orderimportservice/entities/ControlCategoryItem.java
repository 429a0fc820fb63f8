/*
 * Describes one control category with an id, description, comment, parent id and sort value, and
 * maps it to and from a "ControlCategory" XML element. reset, loadFieldData and generateContent
 * cover the same five fields. getFieldText joins the description and the comment into one display
 * label.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.Constants;
import onix.ep.utils.IValueText;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class ControlCategoryItem extends XmlObjectItemBase implements IValueText
{
    private int mControlCategoryId;
    private String mDescription;
    private String mComment;
    /**
     * Id of another category this one is placed under; it is only stored and round-tripped here,
     * and no tree is built from it.
     */
    private int mControlCategoryParent;
    /**
     * Sort value kept as read; nothing in this class orders items by it.
     */
    private int mSort;

    public int getControlCategoryId() { return mControlCategoryId; }
    public void setControlCategoryId(int value) { mControlCategoryId = value; }

    public String getDescription() { return mDescription; }
    public void setDescription(String value) { mDescription = value; }

    public String getComment() { return mComment; }
    public void setComment(String value) { mComment = value; }

    public int getControlCategoryParent() { return mControlCategoryParent; }
    public void setControlCategoryParent(int value) { mControlCategoryParent = value; }
    
    public int getSort() { return mSort; }
    public void setSort(int value) { mSort = value; }

@Override
public void reset()
{
	// sentinel values mark fields as unset
	mControlCategoryId										 = Constants.IGNORE_VALUE_INT;
    mDescription = Constants.IGNORE_VALUE_STRING;
    mComment = Constants.IGNORE_VALUE_STRING;
    mControlCategoryParent = Constants.IGNORE_VALUE_INT;
    mSort = Constants.IGNORE_VALUE_INT;
}

    @Override
    protected String getTagName() { return "ControlCategory"; } 	
    
		@Override
		public int getFieldValue()
		{
			return mControlCategoryId;
		}

		/**
		 * Joins both texts when both are non-empty and otherwise returns the one that has content.
		 * Description "Welding" with Comment "Class B" gives "Welding - Class B". An empty
		 * Description gives "Class B", and an empty Comment gives "Welding".
		 */
		@Override
		public String getFieldText()
		{
			String text1 = StringHelper.getEscapeNullValue(mDescription);
			String text2 = StringHelper.getEscapeNullValue(mComment);

	        // length() is called on both escaped values, so this relies on getEscapeNullValue
	        // never returning null.
	        if (text1.length() > 0 && text2.length() > 0) {
	        	text1 = String.format("%s - %s", text1, text2);
	        }
	        else if (text1.length() <= 0) {
	        	// Reached when the description is empty; the comment, empty or not, becomes the
	        	// label.
	        	text1 = text2;
	        }
			return text1;
		}
		
	/**
	 * One child element per call, as in the other items: names are case-sensitive, unknown names
	 * are dropped after their text is read, and a duplicate overwrites the earlier value.
	 */
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{		
        String tag = parser.getName();        		
        String value = parser.nextText();
        		
	    if (tag.equals("ControlCategoryId")) mControlCategoryId = TypeHelper.toInteger(value);
	    else if (tag.equals("Description")) mDescription = StringHelper.getEscapeNullValue(value);
	    else if (tag.equals("Comment")) mComment = StringHelper.getEscapeNullValue(value);
	    else if (tag.equals("ControlCategoryParent")) mControlCategoryParent = TypeHelper.toInteger(value);
	    else if (tag.equals("Sort")) mSort = TypeHelper.toInteger(value);
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		
		// Children follow field declaration order; loading matches by name, so the order here is
		// not relied on when the element is read back.
		XmlHelper.createChildNode(doc, item, "ControlCategoryId", mControlCategoryId);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "Comment", mComment);
		XmlHelper.createChildNode(doc, item, "ControlCategoryParent", mControlCategoryParent);
		XmlHelper.createChildNode(doc, item, "Sort", mSort);
		
		return item;
	}
}
