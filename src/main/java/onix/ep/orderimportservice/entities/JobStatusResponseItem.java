/*
 * One year/count/status row of a job-status reply, written as and read from a JobStatusResponse
 * element; that tag matches the item tag JobStatusResponses uses to build its list of these rows.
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

public class JobStatusResponseItem extends XmlObjectItemBase {
	private int mYear;
	private int mCount;
	private int mStatus;
	
	public int getYear() {
		return mYear;
	}
	
	public void setYear(int value) {
		mYear = value;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public void setCount(int value) {
		mCount = value;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int value) {
		mStatus = value;
	}
	
	@Override
	protected String getTagName() {
		return "JobStatusResponse";
	}
	
	@Override
	public void reset() {
		// All three start at the IGNORE_VALUE_INT placeholder, which stays in place if the parsed
		// XML lacks the tag.
		mYear = Constants.IGNORE_VALUE_INT;
		mCount = Constants.IGNORE_VALUE_INT;
		mStatus = Constants.IGNORE_VALUE_INT;
	}
	
	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "Year", mYear);
		XmlHelper.createChildNode(doc, item, "Count", mCount);
		XmlHelper.createChildNode(doc, item, "Status", mStatus);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser)
		throws XmlPullParserException, IOException {
		// The text is read before dispatching, so an unrecognised tag is still consumed and then
		// ignored; a repeated tag overwrites the earlier value.
		String tagName = parser.getName(), value = parser.nextText();
		
		if (tagName.equals("Year"))
			mYear = TypeHelper.toInteger(value);
		else if (tagName.equals("Count"))
			mCount = TypeHelper.toInteger(value);
		else if (tagName.equals("Status"))
			mStatus = TypeHelper.toInteger(value);
	}
}
