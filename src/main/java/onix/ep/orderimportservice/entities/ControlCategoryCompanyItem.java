/*
 * Ties a control category to a company, with its own id and a default testing reference text, and
 * maps these to and from a "ControlCategoryCompany" XML element. reset sets the ids to the integer
 * marker and the text to the string marker. loadFieldData fills one field per child element, and
 * generateContent writes all four back. For IValueText the item offers its own id as the value and
 * the testing reference as the text.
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

public class ControlCategoryCompanyItem extends XmlObjectItemBase implements IValueText
{
    /**
     * Id of the related control category, not of this record; getFieldValue returns
     * mControlCategoryCompanyId instead.
     */
    private int mControlCategory;
    private String mDefaultTestedAccordingTo;
    private int mControlCategoryCompanyId;
    /**
     * Id of the related company, parsed from a "Company" child element.
     */
    private int mCompany;

    public int getControlCategory() { return mControlCategory; }
    public void setControlCategory(int value) { mControlCategory = value; }

    public String getDefaultTestedAccordingTo() { return mDefaultTestedAccordingTo; }
    public void setDefaultTestedAccordingTo(String value) { mDefaultTestedAccordingTo = value; }

    public int getControlCategoryCompanyId() { return mControlCategoryCompanyId; }
    public void setControlCategoryCompanyId(int value) { mControlCategoryCompanyId = value; }

    public int getCompany() { return mCompany; }
    public void setCompany(int value) { mCompany = value; }


		@Override
		public void reset()
		{
			// sentinel values mark fields as unset
			mControlCategoryCompanyId = Constants.IGNORE_VALUE_INT;
			mDefaultTestedAccordingTo = Constants.IGNORE_VALUE_STRING;
			mControlCategory = Constants.IGNORE_VALUE_INT;
			mCompany = Constants.IGNORE_VALUE_INT;
		}

	  @Override
	  protected String getTagName() { return "ControlCategoryCompany"; }
	  

		@Override
		public int getFieldValue()
		{
			return mControlCategoryCompanyId;
		}

		@Override
		public String getFieldText()
		{
			// Returned as stored, with no fallback to other fields, so an item that was reset and
			// never loaded yields the string marker.
			return mDefaultTestedAccordingTo;
		}
		
		@Override
		protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
		{			
	        String tag = parser.getName();        	
	        String value = parser.nextText();
	        
        	// Each name is tested on its own, so the order of child elements in the input does not
        	// matter. Unknown names are read and ignored, and the last duplicate wins.
        	if (tag.equals("ControlCategory")) mControlCategory = TypeHelper.toInteger(value);
        	else if (tag.equals("DefaultTestedAccordingTo")) mDefaultTestedAccordingTo = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("ControlCategoryCompanyId")) mControlCategoryCompanyId = TypeHelper.toInteger(value);
            else if (tag.equals("Company")) mCompany = TypeHelper.toInteger(value);   
		}

		@Override
		protected Element generateContent(Document doc)
		{
			Element item = doc.createElement(getTagName());
			
			// Children are written in field declaration order; loading matches by name, so this
			// order can change without breaking a round trip.
			XmlHelper.createChildNode(doc, item, "ControlCategory", mControlCategory);
			XmlHelper.createChildNode(doc, item, "DefaultTestedAccordingTo", mDefaultTestedAccordingTo);
			XmlHelper.createChildNode(doc, item, "ControlCategoryCompanyId", mControlCategoryCompanyId);
			XmlHelper.createChildNode(doc, item, "Company", mCompany);
			
			return item;
		}
}
