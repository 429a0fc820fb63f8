/*
 * Holds one record of three integer ids and maps it to and from a "CompanyCompanyControlCategory"
 * XML element. reset sets all three ids to Constants.IGNORE_VALUE_INT. loadFieldData reads one
 * child element's name and text and parses the text into the id of that name. generateContent
 * writes the three ids back as children under the same names. As an IValueText the item offers
 * CompanyCompanyControlCategoryId as its value and always an empty text.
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

public class CompanyCompanyControlCategoryItem extends XmlObjectItemBase implements IValueText {
	private int mControlCategoryId;
	private int mCompanyCompanyId;
	private int mCompanyCompanyControlCategoryId;
	
	public int getControlCategoryId() {
		return (mControlCategoryId);
	}

	public void setControlCategoryId(int value) {
		this.mControlCategoryId = value;
	}

	public int getCompanyCompanyId() {
		return (mCompanyCompanyId);
	}

	public void setCompanyCompanyId(int value) {
		this.mCompanyCompanyId = value;
	}

	public int getCompanyCompanyControlCategoryId() {
		return (mCompanyCompanyControlCategoryId);
	}

	public void setCompanyCompanyControlCategoryId(int value) {
		this.mCompanyCompanyControlCategoryId = value;
	}

	@Override
	public void reset() {
		mControlCategoryId = Constants.IGNORE_VALUE_INT;
		mCompanyCompanyControlCategoryId = Constants.IGNORE_VALUE_INT;
		mCompanyCompanyId = Constants.IGNORE_VALUE_INT;
	}

	@Override
	protected String getTagName() {
		return ("CompanyCompanyControlCategory");
	}

	// IValueText Implementation
	public int getFieldValue() {
		// The value is this record's own CompanyCompanyControlCategoryId, not ControlCategoryId or
		// CompanyCompanyId.
		return (mCompanyCompanyControlCategoryId);
	}

	@Override
	protected void loadFieldData(KXmlParser parser)
			throws XmlPullParserException, IOException {
		String tagName = parser.getName();
		// XmlPull's nextText moves past the start tag and returns the element text, or an empty
		// string if it is empty; it runs for unmatched names too, so those children are consumed
		// and dropped.
		String tagValue = parser.nextText();
		if (tagName.equals("ControlCategoryId")) {
			mControlCategoryId = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("CompanyCompanyId")) {
			mCompanyCompanyId = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("CompanyCompanyControlCategoryId")) {
			mCompanyCompanyControlCategoryId = TypeHelper.toInteger(tagValue);
		}
	}

	@Override
	protected Element generateContent(Document doc) {
		Element itemNode;
		itemNode = doc.createElement(getTagName());
		// Children are written in a different order than loadFieldData tests the names, which is
		// harmless because reading matches by name, not by position.
		XmlHelper.createChildNode(doc, itemNode, "CompanyCompanyControlCategoryId",
				mCompanyCompanyControlCategoryId);
		XmlHelper.createChildNode(doc, itemNode, "CompanyCompanyId", mCompanyCompanyId);
		XmlHelper.createChildNode(doc, itemNode, "ControlCategoryId", mControlCategoryId);
		return (itemNode);
	}

	@Override
	public String getFieldText() {
		// Always returns an empty string, whatever ids the item holds.
		return ("");
	}
}
