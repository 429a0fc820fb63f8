/*
 * Links a contact control category record to a control category through two integer ids, and maps
 * them to and from a "ContactControlCategory" XML element. reset sets both ids to the integer
 * marker, loadFieldData fills one id per child element read, and generateContent writes both back
 * as children. Its tag name equals the item tag name that ContactControlCategories uses.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.Constants;
import onix.ep.utils.IValueText;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class ContactControlCategoryItem extends XmlObjectItemBase implements IValueText
{
    /**
     * Own id of the record, returned by getFieldValue; mControlCategoryId holds the id of the
     * linked category.
     */
    private int mContactControlCategoryId;
    private int mControlCategoryId;


    public int getContactControlCategoryId() { return mContactControlCategoryId; }
    public void setContactControlCategoryId(int value) { mContactControlCategoryId = value; }

    public int getControlCategoryId() { return mControlCategoryId; }
    public void setControlCategoryId(int value) { mControlCategoryId = value; }

		@Override
		public int getFieldValue() { return mContactControlCategoryId; }
		/**
		 * Supplies no display text: callers of getFieldText receive null.
		 */
		@Override
		public String getFieldText() { return null; }

		@Override
		public void reset()
		{
			// sentinel values mark fields as unset
			mContactControlCategoryId = Constants.IGNORE_VALUE_INT;
			mControlCategoryId = Constants.IGNORE_VALUE_INT;
		}
		
    @Override
    protected String getTagName() { return "ContactControlCategory"; } 	
    
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "ContactControlCategoryId", mContactControlCategoryId);
		XmlHelper.createChildNode(doc, item, "ControlCategoryId", mControlCategoryId);

		return item;
	}

	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{		
        String tag = parser.getName();      	
        String value = parser.nextText();
        
    	// Unknown child names have their text consumed and are ignored, and a repeated name keeps
    	// the last value read.
    	if (tag.equals("ContactControlCategoryId")) mContactControlCategoryId = TypeHelper.toInteger(value);
    	else if (tag.equals("ControlCategoryId")) mControlCategoryId = TypeHelper.toInteger(value);
	}
}
