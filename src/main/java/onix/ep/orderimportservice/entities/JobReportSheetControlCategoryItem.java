/*
 * Holds one link between a job report sheet and a control category, with a default flag and a
 * default tested-according-to text, and converts it to and from XML under
 * JobReportSheetControlCategory. reset sets the ints and the string to ignore markers and the flag
 * to false. loadFieldData assigns one field per matched child element, and generateContent emits
 * all four children in a fixed order.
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

public class JobReportSheetControlCategoryItem extends XmlObjectItemBase {
	private int mJobReportSheet;
	private int mControlCategory;
	private boolean mIsDefault;
	private String mDefaultTestedAccordingTo;

	public JobReportSheetControlCategoryItem() {}

	public int getJobReportSheet() {return mJobReportSheet;}
	public void setJobReportSheet(int value) {mJobReportSheet = value;}

	public int getControlCategory() {return mControlCategory;}
	public void setControlCategory(int value) {mControlCategory = value;}

	public boolean getIsDefault() {return mIsDefault;}
	public void setIsDefault(boolean value) {mIsDefault = value;}

	public String getDefaultTestedAccordingTo() {return mDefaultTestedAccordingTo;}
	public void setDefaultTestedAccordingTo(String value) {mDefaultTestedAccordingTo = value;}

	@Override
	public void reset() {
		// After reset, any field whose tag loadFieldData never meets keeps this marker rather than
		// zero.
		mJobReportSheet = Constants.IGNORE_VALUE_INT;
		mControlCategory = Constants.IGNORE_VALUE_INT;
		mIsDefault = false;
		// The flag has no ignore marker, so a reset item reports false, which looks the same as an
		// explicit false.
		mDefaultTestedAccordingTo = Constants.IGNORE_VALUE_STRING;
	}

	@Override
	protected String getTagName() {return "JobReportSheetControlCategory";}

	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		// The element name has to be taken before nextText, which moves the parser to the end tag;
		// a name that matches no branch is dropped once its text is consumed.
		String value = parser.nextText();
		if (name.equals("JobReportSheet")) mJobReportSheet = TypeHelper.toInteger(value);
		else if (name.equals("ControlCategory")) mControlCategory = TypeHelper.toInteger(value);
		else if (name.equals("IsDefault")) mIsDefault = TypeHelper.toBooleanFromBit(value);
		else if (name.equals("DefaultTestedAccordingTo")) mDefaultTestedAccordingTo = StringHelper.getEscapeNullValue(value);
	}

	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "JobReportSheet", mJobReportSheet);
		XmlHelper.createChildNode(doc, item, "ControlCategory", mControlCategory);
		// The flag is written as a boolean and read back through toBooleanFromBit.
		XmlHelper.createChildNode(doc, item, "IsDefault", mIsDefault);
		XmlHelper.createChildNode(doc, item, "DefaultTestedAccordingTo", mDefaultTestedAccordingTo);
		return item;
	}
}
