/*
 * Carries one location record of twenty-one fields, converts it to and from a Location XML
 * element, and exposes its id and description as a value/text pair through IValueText. reset fills
 * every field with a Constants IGNORE_VALUE placeholder. loadFieldData then overwrites the field
 * whose tag it is given, converting integers with TypeHelper.toInteger, the date with
 * TypeHelper.toDate and strings with StringHelper.getEscapeNullValue. generateContent writes all
 * fields back in a fixed order. The Location tag matches the item tag used by Locations, which
 * builds one of these per element.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.util.Date;

import onix.ep.utils.Constants;
import onix.ep.utils.IValueText;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class LocationItem extends XmlObjectBase implements IValueText {
	private int mLocationId;
	private int mCompany;
	private String mDescription;
	private String mCallSign;
	private String mHomeTown;
	private String mOfficialNumber;
	private String mAddress1;
	private String mAddress2;
	/**
	 * Stored as an int and parsed with TypeHelper.toInteger, unlike the other address parts, which
	 * are strings.
	 */
	private int mPostalCode;
	private String mPhone;
	private String mFax;
	private String mEmail;
	private int mPropertyControlRoute;
	/**
	 * The only Date field: reset gives it IGNORE_VALUE_DATE, and loading goes through
	 * TypeHelper.toDate rather than the integer or string converters.
	 */
	private Date mMeetingDate;
	/**
	 * Kept as a string separate from mMeetingDate; this class never combines the two.
	 */
	private String mMeetingTime;
	private int mMeetingConfirmed;
	private int mContactCompany;
	private int mOldKey;
	private String mOrderNo;
	private String mCustomerOrderNo;
	private int mInactive;
	
	public int getLocationId() {
		return mLocationId;
	}
	
	public void setLocationId(int value) {
		mLocationId = value;
	}
	
	public int getCompany() {
		return mCompany;
	}
	
	public void setCompany(int value) {
		mCompany = value;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setDescription(String value) {
		mDescription = value;
	}
	
	public String getCallSign() {
		return mCallSign;
	}
	
	public void setCallSign(String value) {
		mCallSign = value;
	}
	
	public String getHomeTown() {
		return mHomeTown;
	}
	
	public void setHomeTown(String value) {
		mHomeTown = value;
	}
	
	public String getOfficialNumber() {
		return mOfficialNumber;
	}
	
	public void setOfficialNumber(String value) {
		mOfficialNumber = value;
	}
	
	public String getAddress1() {
		return mAddress1;
	}
	
	public void setAddress1(String value) {
		mAddress1 = value;
	}
	
	public String getAddress2() {
		return mAddress2;
	}
	
	public void setAddress2(String value) {
		mAddress2 = value;
	}
	
	public int getPostalCode() {
		return mPostalCode;
	}
	
	public void setPostalCode(int value) {
		mPostalCode = value;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public void setPhone(String value) {
		mPhone = value;
	}
	
	public String getFax() {
		return mFax;
	}
	
	public void setFax(String value) {
		mFax = value;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String value) {
		mEmail = value;
	}
	
	public int getPropertyControlRoute() {
		return mPropertyControlRoute;
	}
	
	public void setPropertyControlRoute(int value) {
		mPropertyControlRoute = value;
	}
	
	public Date getMeetingDate() {
		return mMeetingDate;
	}
	
	public void setMeetingDate(Date value) {
		mMeetingDate = value;
	}
	
	public String getMeetingTime() {
		return mMeetingTime;
	}
	
	public void setMeetingTime(String value) {
		mMeetingTime = value;
	}
	
	public int getMeetingConfirmed() {
		return mMeetingConfirmed;
	}
	
	public void setMeetingConfirmed(int value) {
		mMeetingConfirmed = value;
	}
	
	public int getContactCompany() {
		return mContactCompany;
	}
	
	public void setContactCompany(int value) {
		mContactCompany = value;
	}
	
	public int getOldKey() {
		return mOldKey;
	}
	
	public void setOldKey(int value) {
		mOldKey = value;
	}
	
	public String getOrderNo() {
		return mOrderNo;
	}
	
	public void setOrderNo(String value) {
		mOrderNo = value;
	}
	
	public String getCustomerOrderNo() {
		return mCustomerOrderNo;
	}
	
	public void setCustomerOrderNo(String value) {
		mCustomerOrderNo = value;
	}
	
	public int getInactive() {
		return mInactive;
	}
	
	public void setInactive(int value) {
		mInactive = value;
	}
	
	@Override
	protected String getTagName() {
		return "Location";
	}
	
	@Override
	public int getFieldValue() {
		return mLocationId;
	}
	
	@Override
	public String getFieldText() {
		// Passed through getEscapeNullValue, the same conversion used when loading strings, so the
		// text is treated alike whether the description was set directly or read from XML.
		return StringHelper.getEscapeNullValue(mDescription);
	}
	
	@Override
	public void reset() {
		// Each of the twenty-one fields gets its type's placeholder here. A field added to the
		// class must also be added here, or it keeps Java's default (0 or null) instead.
		mLocationId = Constants.IGNORE_VALUE_INT;
		mCompany = Constants.IGNORE_VALUE_INT;
		mDescription = Constants.IGNORE_VALUE_STRING;
		mCallSign = Constants.IGNORE_VALUE_STRING;
		mHomeTown = Constants.IGNORE_VALUE_STRING;
		mOfficialNumber = Constants.IGNORE_VALUE_STRING;
		mAddress1 = Constants.IGNORE_VALUE_STRING;
		mAddress2 = Constants.IGNORE_VALUE_STRING;
		mPostalCode = Constants.IGNORE_VALUE_INT;
		mPhone = Constants.IGNORE_VALUE_STRING;
		mFax = Constants.IGNORE_VALUE_STRING;
		mEmail = Constants.IGNORE_VALUE_STRING;
		mPropertyControlRoute = Constants.IGNORE_VALUE_INT;
		mMeetingDate = Constants.IGNORE_VALUE_DATE;
		mMeetingTime = Constants.IGNORE_VALUE_STRING;
		mMeetingConfirmed = Constants.IGNORE_VALUE_INT;
		mContactCompany = Constants.IGNORE_VALUE_INT;
		mOldKey = Constants.IGNORE_VALUE_INT;
		mOrderNo = Constants.IGNORE_VALUE_STRING;
		mCustomerOrderNo = Constants.IGNORE_VALUE_STRING;
		mInactive = Constants.IGNORE_VALUE_INT;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser)
		throws XmlPullParserException, IOException {
		// The text is read before the tag is matched, so the parser always moves past the element
		// even when the tag is unknown; unknown tags are dropped and a repeated tag keeps its last
		// value.
		String tagName = parser.getName(), value = parser.nextText();
		
		// Dispatch goes by name only, so children may arrive in any order. The names must match
		// those in generateContent exactly, case included, or a location written by this class
		// will not load back into the same fields.
		if (tagName.equals("LocationId"))
			mLocationId = TypeHelper.toInteger(value);
		else if (tagName.equals("Company"))
			mCompany = TypeHelper.toInteger(value);
		else if (tagName.equals("Description"))
			mDescription = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("CallSign"))
			mCallSign = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("HomeTown"))
			mHomeTown = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("OfficialNumber"))
			mOfficialNumber = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("Address1"))
			mAddress1 = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("Address2"))
			mAddress2 = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("PostalCode"))
			mPostalCode = TypeHelper.toInteger(value);
		else if (tagName.equals("Phone"))
			mPhone = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("Fax"))
			mFax = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("Email"))
			mEmail = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("PropertyControlRoute"))
			mPropertyControlRoute = TypeHelper.toInteger(value);
		else if (tagName.equals("MeetingDate"))
			mMeetingDate = TypeHelper.toDate(value);
		else if (tagName.equals("MeetingTime"))
			mMeetingTime = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("MeetingConfirmed"))
			mMeetingConfirmed = TypeHelper.toInteger(value);
		else if (tagName.equals("ContactCompany"))
			mContactCompany = TypeHelper.toInteger(value);
		else if (tagName.equals("OldKey"))
			mOldKey = TypeHelper.toInteger(value);
		else if (tagName.equals("OrderNo"))
			mOrderNo = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("CustomerOrderNo"))
			mCustomerOrderNo = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("Inactive"))
			mInactive = TypeHelper.toInteger(value);
	}
	
	@Override
	protected Element generateContent(Document doc) {
		// Every field is passed to XmlHelper.createChildNode in declaration order, with no check
		// on its value in this method.
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "LocationId", mLocationId);
		XmlHelper.createChildNode(doc, item, "Company", mCompany);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "CallSign", mCallSign);
		XmlHelper.createChildNode(doc, item, "HomeTown", mHomeTown);
		XmlHelper.createChildNode(doc, item, "OfficialNumber", mOfficialNumber);
		XmlHelper.createChildNode(doc, item, "Address1", mAddress1);
		XmlHelper.createChildNode(doc, item, "Address2", mAddress2);
		XmlHelper.createChildNode(doc, item, "PostalCode", mPostalCode);
		XmlHelper.createChildNode(doc, item, "Phone", mPhone);
		XmlHelper.createChildNode(doc, item, "Fax", mFax);
		XmlHelper.createChildNode(doc, item, "Email", mEmail);
		XmlHelper.createChildNode(doc, item, "PropertyControlRoute", mPropertyControlRoute);
		// The Date goes through a different createChildNode overload from the int and String
		// fields; on the reading side it is matched by TypeHelper.toDate.
		XmlHelper.createChildNode(doc, item, "MeetingDate", mMeetingDate);
		XmlHelper.createChildNode(doc, item, "MeetingTime", mMeetingTime);
		XmlHelper.createChildNode(doc, item, "MeetingConfirmed", mMeetingConfirmed);
		XmlHelper.createChildNode(doc, item, "ContactCompany", mContactCompany);
		XmlHelper.createChildNode(doc, item, "OldKey", mOldKey);
		XmlHelper.createChildNode(doc, item, "OrderNo", mOrderNo);
		XmlHelper.createChildNode(doc, item, "CustomerOrderNo", mCustomerOrderNo);
		XmlHelper.createChildNode(doc, item, "Inactive", mInactive);
		
		return item;
	}
}
