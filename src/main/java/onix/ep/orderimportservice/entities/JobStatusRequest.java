/*
 * Holds the filters of a job-status query (year range, company, customer, location, and status and
 * form strings) together with the JobStatusResponses list that comes back with it, and maps both
 * to and from a JobStatusRequest XML element. generateContent writes the seven filter fields as
 * child nodes and then appends the nested responses element. loadFieldData is handed one child tag
 * at a time and either passes it to the responses list or reads its text into the matching field.
 * reset must run before any loading, because reset is the only place mResponses is created.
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

public class JobStatusRequest extends XmlObjectBase {
	private int mFromYear;
	private int mToYear;
	private int mCompanyId;
	private int mCompanyCustomer;
	private String mJobStatues;
	private String mJobForms;
	private int mLocationCustomer;
	/**
	 * Created only in reset and has no setter; loadFieldData uses it without a null check.
	 */
	private JobStatusResponses mResponses;
	
	public int getFromYear() {
		return mFromYear;
	}
	
	public void setFromYear(int value) {
		mFromYear = value;
	}
	
	public int getToYear() {
		return mToYear;
	}
	
	public void setToYear(int value) {
		mToYear = value;
	}
	
	public int getCompanyId() {
		return mCompanyId;
	}
	
	public void setCompanyId(int value) {
		mCompanyId = value;
	}
	
	public int getCompanyCustomer() {
		return mCompanyCustomer;
	}
	
	public void setCompanyCustomer(int value) {
		mCompanyCustomer = value;
	}
	
	public String getJobStatues() {
		return mJobStatues;
	}
	
	public void setJobStatues(String value) {
		mJobStatues = value;
	}
	
	public String getJobForms() {
		return mJobForms;
	}
	
	public void setJobForms(String value) {
		mJobForms = value;
	}
	
	public int getLocationCustomer() {
		return mLocationCustomer;
	}
	
	public void setLocationCustomer(int value) {
		mLocationCustomer = value;
	}
	
	public JobStatusResponses getResponses() {
		return mResponses;
	}
	
	@Override
	protected String getTagName() {
		return "JobStatusRequest";
	}
	
	@Override
	public void reset() {
		// A fresh, empty list stops a reused request from carrying over old results. Every filter
		// is then set to a Constants IGNORE_VALUE placeholder, which stays in place for any tag
		// the parsed XML lacks.
		mResponses = new JobStatusResponses();
		mFromYear = Constants.IGNORE_VALUE_INT;
		mToYear = Constants.IGNORE_VALUE_INT;
		mCompanyId = Constants.IGNORE_VALUE_INT;
		mCompanyCustomer = Constants.IGNORE_VALUE_INT;
		mLocationCustomer = Constants.IGNORE_VALUE_INT;
		mJobStatues = Constants.IGNORE_VALUE_STRING;
		mJobForms = Constants.IGNORE_VALUE_STRING;
	}
	
	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "FromYear", mFromYear);
		XmlHelper.createChildNode(doc, item, "ToYear", mToYear);
		XmlHelper.createChildNode(doc, item, "CompanyId", mCompanyId);
		XmlHelper.createChildNode(doc, item, "CompanyCustomer", mCompanyCustomer);
		XmlHelper.createChildNode(doc, item, "JobStatues", mJobStatues);
		XmlHelper.createChildNode(doc, item, "JobForms", mJobForms);
		XmlHelper.createChildNode(doc, item, "LocationCustomer", mLocationCustomer);
		
		// Guards against reset never having run; when present, the responses element always comes
		// after the filter nodes.
		if (mResponses != null)
			item.appendChild(mResponses.generateContent(doc));
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser)
		throws XmlPullParserException, IOException {
		String tagName = parser.getName(), value;
		
		// The responses element holds nested items, so it is handed whole to the list; nextText
		// would fail on it, because nextText accepts only text content.
		if (mResponses.getTagName().equals(tagName))
			mResponses.loadFieldData(parser);
		else {
			// Read before matching, so a tag matching none of the names below is consumed and
			// discarded.
			value = parser.nextText();
			
			if (tagName.equals("FromYear"))
				mFromYear = TypeHelper.toInteger(value);
			else if (tagName.equals("ToYear"))
				mToYear = TypeHelper.toInteger(value);
			else if (tagName.equals("CompanyId"))
				mCompanyId = TypeHelper.toInteger(value);
			else if (tagName.equals("CompanyCustomer"))
				mCompanyCustomer = TypeHelper.toInteger(value);
			else if (tagName.equals("LocationCustomer"))
				mLocationCustomer = TypeHelper.toInteger(value);
			else if (tagName.equals("JobStatues"))
				mJobStatues = StringHelper.getEscapeNullValue(value);
			else if (tagName.equals("JobForms"))
				mJobForms = StringHelper.getEscapeNullValue(value);
		}
	}
}
