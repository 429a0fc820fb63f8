/*
 * Represents one equipment entry on a job report sheet, with its own id, the sheet id, the
 * equipment id and a default flag, and maps it to and from XML under JobReportSheetEquipment.
 * reset puts the three ids at the ignore marker and the flag at false. loadFieldData assigns one
 * field per matched child element, and generateContent writes the four fields in declaration
 * order.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.Constants;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class JobReportSheetEquipmentItem extends XmlObjectItemBase {
	private int mJobReportSheetEquipmentId;
	private int mJobReportSheet;
	private int mEquipment;
	private boolean mIsDefault;

	public JobReportSheetEquipmentItem() {}

	public int getJobReportSheetEquipmentId() {return mJobReportSheetEquipmentId;}
	public void setJobReportSheetEquipmentId(int value) {mJobReportSheetEquipmentId = value;}

	public int getJobReportSheet() {return mJobReportSheet;}
	public void setJobReportSheet(int value) {mJobReportSheet = value;}

	public int getEquipment() {return mEquipment;}
	public void setEquipment(int value) {mEquipment = value;}

	public boolean getIsDefault() {return mIsDefault;}
	public void setIsDefault(boolean value) {mIsDefault = value;}

	@Override
	public void reset() {
		mJobReportSheetEquipmentId = Constants.IGNORE_VALUE_INT;
		mJobReportSheet = Constants.IGNORE_VALUE_INT;
		mEquipment = Constants.IGNORE_VALUE_INT;
		// No ignore marker exists for the flag, so a reset item reads as not default.
		mIsDefault = false;
	}

	@Override
	protected String getTagName() {return "JobReportSheetEquipment";}

	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		// nextText leaves the parser on the element's end tag, so an element whose name matches no
		// branch is skipped.
		String value = parser.nextText();
		if (name.equals("JobReportSheetEquipmentId")) mJobReportSheetEquipmentId = TypeHelper.toInteger(value);
		else if (name.equals("JobReportSheet")) mJobReportSheet = TypeHelper.toInteger(value);
		else if (name.equals("Equipment")) mEquipment = TypeHelper.toInteger(value);
		else if (name.equals("IsDefault")) mIsDefault = TypeHelper.toBooleanFromBit(value);
	}

	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "JobReportSheetEquipmentId", mJobReportSheetEquipmentId);
		XmlHelper.createChildNode(doc, item, "JobReportSheet", mJobReportSheet);
		XmlHelper.createChildNode(doc, item, "Equipment", mEquipment);
		XmlHelper.createChildNode(doc, item, "IsDefault", mIsDefault);
		return item;
	}
}
