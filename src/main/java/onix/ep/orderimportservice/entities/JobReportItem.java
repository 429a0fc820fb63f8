/*
 * Maps one job report to and from XML. reset creates or clears its two DoubleKey objects and sets
 * the other fields to ignore markers, loadFieldData fills fields one child element at a time, and
 * generateContent writes them back under the same tag names. The keys are created only in reset,
 * so reset must run before loadFieldData or copyValues, which both write into mKey and mJobKey in
 * place.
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

public class JobReportItem extends XmlObjectItemBase {
	/**
	 * Identity of this report as an id plus a local id, carried by the JobReportId and
	 * JobReportLocalID tags.
	 */
	private DoubleKey mKey;
	/**
	 * Key of the owning job, written and read under the Job and JobLocalID tags.
	 */
	private DoubleKey mJobKey;
	private int mJobReportSheet;
	private String mComment;
	private int mObjectState;

	public JobReportItem() {}

	protected void finalize() throws Throwable {
		super.finalize();
		mKey = null;
		mJobKey = null;
	}

	public DoubleKey getKey() {return mKey;}
	public DoubleKey getJobKey() {return mJobKey;}

	public int getJobReportSheet() {return mJobReportSheet;}
	public void setJobReportSheet(int value) {mJobReportSheet = value;}

	public String getComment() {return mComment;}
	public void setComment(String value) {mComment = value;}

	public int getObjectState() {return mObjectState;}
	public void setObjectState(int value) {mObjectState = value;}

	@Override
	protected String getTagName() {return "JobReport";}

	@Override
	public void reset() {
		// An existing key is cleared in place rather than replaced, so a reference handed out by
		// getKey or getJobKey stays tied to this item.
		if (mKey == null) mKey = new DoubleKey();
		else mKey.reset();
		if (mJobKey == null) mJobKey = new DoubleKey();
		else mJobKey.reset();
		mJobReportSheet = Constants.IGNORE_VALUE_INT;
		mComment = Constants.IGNORE_VALUE_STRING;
		mObjectState = Constants.IGNORE_VALUE_INT;
	}

	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		// Each key becomes two child elements, and loadFieldData matches these same names, so a
		// tag renamed here must be renamed there too.
		createChildNodes(doc, item, mKey, "JobReportId", "JobReportLocalID");
		createChildNodes(doc, item, mJobKey, "Job", "JobLocalID");
		XmlHelper.createChildNode(doc, item, "JobReportSheet", mJobReportSheet);
		XmlHelper.createChildNode(doc, item, "Comment", mComment);
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		return item;
	}

	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		String value = parser.nextText();
		if (name.equals("JobReportId")) mKey.id = TypeHelper.toInteger(value);
		else if (name.equals("JobReportLocalID")) mKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("Job")) mJobKey.id = TypeHelper.toInteger(value);
		else if (name.equals("JobLocalID")) mJobKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("JobReportSheet")) mJobReportSheet = TypeHelper.toInteger(value);
		else if (name.equals("Comment")) mComment = StringHelper.getEscapeNullValue(value);
		else if (name.equals("ObjectState")) mObjectState = TypeHelper.toInteger(value);
	}

	public void copyValues(JobReportItem item) {
		// A null source leaves this item unchanged; key values are copied into this item's own
		// DoubleKey objects instead of sharing the source's.
		if (item != null) {
			mKey.copyValues(item.getKey());
			mJobKey.copyValues(item.getJobKey());
			mJobReportSheet = item.getJobReportSheet();
			mComment = item.getComment();
			mObjectState = item.getObjectState();
		}
	}
}
