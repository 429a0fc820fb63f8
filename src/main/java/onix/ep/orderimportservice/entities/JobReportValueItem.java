/*
 * Holds one value recorded against a job report. It is identified by its own DoubleKey, linked to
 * its report by a second DoubleKey, and carries a field group, status, comment, Copied value and
 * object state. reset creates or clears both keys and sets every other field to an ignore marker.
 * loadFieldData writes key parts and fields one child element at a time, and generateContent emits
 * them under the same tag names. The keys are created only in reset, so reset must run before
 * loadFieldData touches mKey or mJobReportKey.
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

public class JobReportValueItem extends XmlObjectItemBase {
	/**
	 * Own identity, split into an id and a local id carried by JobReportValueId and
	 * JobReportValueLocalID.
	 */
	private DoubleKey mKey;
	/**
	 * Link to the parent report under the JobReport and JobReportLocalID tags; the local-ID tag
	 * has the same name JobReportItem uses for its own key.
	 */
	private DoubleKey mJobReportKey;
	private int mJobReportFieldGroup;
	private int mStatusValue;
	private String mComment;
	private int mCopied;
	private int mObjectState;

	public JobReportValueItem() {}

	protected void finalize() throws Throwable {
		super.finalize();
		mKey = null;
		mJobReportKey = null;
	}

	public DoubleKey getKey() {return mKey;}
	public DoubleKey getJobReportKey() {return mJobReportKey;}

	public int getJobReportFieldGroup() {return mJobReportFieldGroup;}
	public void setJobReportFieldGroup(int value) {mJobReportFieldGroup = value;}

	public int getStatusValue() {return mStatusValue;}
	public void setStatusValue(int value) {mStatusValue = value;}

	public String getComment() {return mComment;}
	public void setComment(String value) {mComment = value;}

	public int getCopied() {return mCopied;}
	public void setCopied(int value) {mCopied = value;}

	public int getObjectState() {return mObjectState;}
	public void setObjectState(int value) {mObjectState = value;}

	@Override
	protected String getTagName() {return "JobReportValue";}

	@Override
	public void reset() {
		// Clearing an existing key in place keeps references from getKey and getJobReportKey
		// attached to this item.
		if (mKey == null) mKey = new DoubleKey();
		else mKey.reset();
		if (mJobReportKey == null) mJobReportKey = new DoubleKey();
		else mJobReportKey.reset();
		mJobReportFieldGroup = Constants.IGNORE_VALUE_INT;
		mStatusValue = Constants.IGNORE_VALUE_INT;
		mComment = Constants.IGNORE_VALUE_STRING;
		mCopied = Constants.IGNORE_VALUE_INT;
		mObjectState = Constants.IGNORE_VALUE_INT;
	}

	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		// These tag pairs must match the names loadFieldData checks, or a written key part would
		// not load back into the same field.
		createChildNodes(doc, item, mKey, "JobReportValueId", "JobReportValueLocalID");
		createChildNodes(doc, item, mJobReportKey, "JobReport", "JobReportLocalID");
		XmlHelper.createChildNode(doc, item, "JobReportFieldGroup", mJobReportFieldGroup);
		XmlHelper.createChildNode(doc, item, "StatusValue", mStatusValue);
		XmlHelper.createChildNode(doc, item, "Comment", mComment);
		XmlHelper.createChildNode(doc, item, "Copied", mCopied);
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		return item;
	}

	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		// nextText advances the parser past the element's text, so an element whose name matches
		// no branch is simply dropped.
		String value = parser.nextText();
		if (name.equals("JobReportValueId")) mKey.id = TypeHelper.toInteger(value);
		else if (name.equals("JobReportValueLocalID")) mKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("JobReport")) mJobReportKey.id = TypeHelper.toInteger(value);
		else if (name.equals("JobReportLocalID")) mJobReportKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("JobReportFieldGroup")) mJobReportFieldGroup = TypeHelper.toInteger(value);
		else if (name.equals("StatusValue")) mStatusValue = TypeHelper.toInteger(value);
		else if (name.equals("Comment")) mComment = StringHelper.getEscapeNullValue(value);
		else if (name.equals("Copied")) mCopied = TypeHelper.toInteger(value);
		else if (name.equals("ObjectState")) mObjectState = TypeHelper.toInteger(value);
	}
}
