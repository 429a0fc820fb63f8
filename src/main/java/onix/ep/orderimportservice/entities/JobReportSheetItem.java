/*
 * Describes one job report sheet (id, description, owning company, default flag), maps it to and
 * from XML under JobReportSheet, and exposes the id and description as a value/text pair through
 * IValueText. Only the id, description and company owner take part in the XML mapping. The default
 * flag changes only through its setter.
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

public class JobReportSheetItem extends XmlObjectItemBase implements IValueText {
	private int mJobReportSheetId;
	private String mDescription;
	private int mCompanyOwner;
	/**
	 * Kept as an int, unlike the boolean flags on the equipment and control category items, and
	 * reset to 0 rather than to the ignore marker.
	 */
	private int mIsDefault;

	public JobReportSheetItem() {}

	public int getJobReportSheetId() {return mJobReportSheetId;}
	public void setJobReportSheetId(int value) {mJobReportSheetId = value;}

	public String getDescription() {return mDescription;}
	public void setDescription(String value) {mDescription = value;}

	public int getCompanyOwner() {return mCompanyOwner;}
	public void setCompanyOwner(int value) {mCompanyOwner = value;}

	public int getIsDefault() {return mIsDefault;}
	public void setIsDefault(int value) {mIsDefault = value;}

	@Override
	public void reset() {
		mJobReportSheetId = Constants.IGNORE_VALUE_INT;
		mDescription = Constants.IGNORE_VALUE_STRING;
		mCompanyOwner = Constants.IGNORE_VALUE_INT;
		mIsDefault = 0;
	}

	@Override
	protected String getTagName() {return "JobReportSheet";}

	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		// Reading the text moves the parser to the end tag, so elements not named below are passed
		// over.
		String value = parser.nextText();
		if (name.equals("JobReportSheetId")) mJobReportSheetId = TypeHelper.toInteger(value);
		else if (name.equals("Description")) mDescription = StringHelper.getEscapeNullValue(value);
		else if (name.equals("CompanyOwner")) mCompanyOwner = TypeHelper.toInteger(value);
	}

	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "JobReportSheetId", mJobReportSheetId);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "CompanyOwner", mCompanyOwner);
		return item;
	}

	/**
	 * IValueText pair: the sheet id is the value and the description is the text, both as reset or
	 * loading last set them.
	 */
	public int getFieldValue() {return mJobReportSheetId;}
	public String getFieldText() {return mDescription;}

}
