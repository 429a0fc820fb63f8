/*
 * Carries one group of a job report sheet, with its id, description, sheet id and a sort string,
 * and converts it to and from XML under JobReportSheetGroup. reset sets every field to an ignore
 * marker, loadFieldData fills one field per matched child element, and generateContent writes the
 * four back. The sort string is the key JobReportSheetGroups orders its list by.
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

public class JobReportSheetGroupItem extends XmlObjectItemBase {
	private int mJobReportSheetGroupId;
	private String mDescription;
	private int mJobReportSheet;
	/**
	 * Order key read by JobReportSheetGroups.Sort; it is stored as text and passed to
	 * StringHelper.compare unchanged.
	 */
	private String mSort;

	public JobReportSheetGroupItem() {}

	public int getJobReportSheetGroupId() {return mJobReportSheetGroupId;}
	public void setJobReportSheetGroupId(int value) {mJobReportSheetGroupId = value;}

	public String getDescription() {return mDescription;}
	public void setDescription(String value) {mDescription = value;}

	public int getJobReportSheet() {return mJobReportSheet;}
	public void setJobReportSheet(int value) {mJobReportSheet = value;}

	public String getSort() {return mSort;}
	public void setSort(String value) {mSort = value;}

	@Override
	public void reset() {
		mJobReportSheetGroupId = Constants.IGNORE_VALUE_INT;
		mDescription = Constants.IGNORE_VALUE_STRING;
		mJobReportSheet = Constants.IGNORE_VALUE_INT;
		mSort = Constants.IGNORE_VALUE_STRING;
	}

	@Override
	protected String getTagName() {return "JobReportSheetGroup";}

	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		// nextText consumes the element's text and stops on its end tag, so unmatched elements are
		// skipped.
		String value = parser.nextText();
		if (name.equals("JobReportSheetGroupId")) mJobReportSheetGroupId = TypeHelper.toInteger(value);
		else if (name.equals("Description")) mDescription = StringHelper.getEscapeNullValue(value);
		else if (name.equals("JobReportSheet")) mJobReportSheet = TypeHelper.toInteger(value);
		else if (name.equals("Sort")) mSort = StringHelper.getEscapeNullValue(value);
	}

	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "JobReportSheetGroupId", mJobReportSheetGroupId);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "JobReportSheet", mJobReportSheet);
		XmlHelper.createChildNode(doc, item, "Sort", mSort);
		return item;
	}
}
