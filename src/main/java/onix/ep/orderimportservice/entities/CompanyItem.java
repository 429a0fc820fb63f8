/*
 * Holds one company record and maps it to and from a "Company" XML element. Three overrides carry
 * the round trip. reset puts every field back to its marker or to false. loadFieldData fills the
 * matching field from one child element per call. generateContent builds a DOM element with one
 * child per field. Through IValueText the record also offers its CompanyId as a value and a short
 * or full description as display text.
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

public class CompanyItem extends XmlObjectBase implements IValueText
{
    /**
     * Key of the record: getFieldValue returns it, and it stays at the integer marker until a
     * CompanyId element is loaded or the setter is called.
     */
    private int mCompanyId;
    /**
     * Flags like this one are read with TypeHelper.toBooleanFromBit and go to false on reset,
     * because a primitive boolean has no spare marker value; a flag element missing from the input
     * leaves the flag false.
     */
    private boolean mIsExpertBusiness;
    private int mCompanyOwner;
    private String mOrgNumber;
    private String mDescription;
    private String mShortDescription;
    private String mAddress1;
    private String mAddress2;
    /**
     * Postal codes are held as int and parsed with TypeHelper.toInteger, unlike the address lines,
     * which are text.
     */
    private int mPostalCode;
    /**
     * The billing address is stored apart from mAddress1/mAddress2 and has its own code in
     * mPostalCodeBilling; nothing here copies one into the other.
     */
    private String mBillingAddress1;
    private String mBillingAddress2;
    private int mPostalCodeBilling;
    private String mPhone;
    private String mFax;
    private String mEmail;
    private String mWeb;
    private boolean mIsDistributor;
    private boolean mWebAccess;
    /**
     * Held as an integer id and parsed with TypeHelper.toInteger like the other numeric fields.
     */
    private int mCertificationAgency;
    /**
     * Read from and written back to XML like any other text field, with no handling of its own.
     */
    private String mEncryptedPassword;
    /**
     * With mProjectModule, a flag that is only set through XML loading or its setter.
     */
    private boolean mOrderModule;
    private boolean mProjectModule;
    /**
     * The order fields and the vendor note are loaded and emitted with the rest of the company
     * fields.
     */
    private String mOrderNo;
    private String mCustomerOrderNo;
    private String mNoteToVendor;

    /**
     * The accessors read and write the fields directly with no checks, so a caller can store any
     * value, including the markers that reset uses.
     */
    public int getCompanyId() { return mCompanyId; }
    public void setCompanyId(int value) { mCompanyId = value; }

    public int getCompanyOwner() { return mCompanyOwner; }
    public void setCompanyOwner(int value) { mCompanyOwner = value; }

    public boolean getIsExpertBusiness() { return mIsExpertBusiness; }
    public void setIsExpertBusiness(boolean value) { mIsExpertBusiness = value; }

    public String getOrgNumber() { return mOrgNumber; }
    public void setOrgNumber(String value) { mOrgNumber = value; }

    public String getDescription() { return mDescription; }
    public void setDescription(String value) { mDescription = value; }

    public String getShortDescription() { return mShortDescription; }
    public void setShortDescription(String value) { mShortDescription = value; }

    public String getAddress1() { return mAddress1; }
    public void setAddress1(String value) { mAddress1 = value; }

    public String getAddress2() { return mAddress2; }
    public void setAddress2(String value) { mAddress2 = value; }

    public int getPostalCode() { return mPostalCode; }
    public void setPostalCode(int value) { mPostalCode = value; }

    public String getBillingAddress1() { return mBillingAddress1; }
    public void setBillingAddress1(String value) { mBillingAddress1 = value; }

    public String getBillingAddress2() { return mBillingAddress2; }
    public void setBillingAddress2(String value) { mBillingAddress2 = value; }

    public int getPostalCodeBilling() { return mPostalCodeBilling; }
    public void setPostalCodeBilling(int value) { mPostalCodeBilling = value; }

    public String getPhone() { return mPhone; }
    public void setPhone(String value) { mPhone = value; }

    public String getFax() { return mFax; }
    public void setFax(String value) { mFax = value; }

    public String getEmail() { return mEmail; }
    public void setEmail(String value) { mEmail = value; }

    public String getWeb() { return mWeb; }
    public void setWeb(String value) { mWeb = value; }

    public boolean getIsDistributor() { return mIsDistributor; }
    public void setIsDistributor(boolean value) { mIsDistributor = value; }

    public boolean getWebAccess() { return mWebAccess; }
    public void setWebAccess(boolean value) { mWebAccess = value; }

    public int getCertificationAgency() { return mCertificationAgency; }
    public void setCertificationAgency(int value) { mCertificationAgency = value; }

    public String getEncryptedPassword() { return mEncryptedPassword; }
    public void setEncryptedPassword(String value) { mEncryptedPassword = value; }

    public boolean getOrderModule() { return mOrderModule; }
    public void setOrderModule(boolean value) { mOrderModule = value; }

    public boolean getProjectModule() { return mProjectModule; }
    public void setProjectModule(boolean value) { mProjectModule = value; }

    public String getOrderNo() { return mOrderNo; }
    public void setOrderNo(String value) { mOrderNo = value; }

    public String getCustomerOrderNo() { return mCustomerOrderNo; }
    public void setCustomerOrderNo(String value) { mCustomerOrderNo = value; }

    public String getNoteToVendor() { return mNoteToVendor; }
    public void setNoteToVendor(String value) { mNoteToVendor = value; }


    /**
     * Name of the root element; generateContent creates its element under this name, so changing
     * it renames the emitted element.
     */
    @Override
    protected String getTagName() { return "Company"; }


		/**
		 * IValueText value: the CompanyId as stored, which is the integer marker if no CompanyId
		 * has been loaded since reset.
		 */
		@Override
		public int getFieldValue()
		{
			return mCompanyId;
		}

		/**
		 * Display text prefers the short description and falls back to the full one. For example,
		 * an empty ShortDescription with Description "North Depot" gives "North Depot", while a
		 * non-empty short form is returned even when Description is also set.
		 */
		@Override
		public String getFieldText()
		{
			String desc = StringHelper.getEscapeNullValue(mShortDescription);
			// Falls back only when the short form is null or empty after escaping; if both are
			// empty, the escaped full description, possibly empty, is returned.
			if (StringHelper.isNullOrEmpty(desc)) desc = StringHelper.getEscapeNullValue(mDescription);
			
			return desc;
		}

		/**
		 * Restores every field to the state it has before any XML is read. Integer and text fields
		 * get their markers, while the boolean fields get false.
		 */
		@Override
		public void reset()
		{
			// sentinel values mark fields as unset
			mCompanyId = Constants.IGNORE_VALUE_INT;
			mIsExpertBusiness = false;
			mCompanyOwner = Constants.IGNORE_VALUE_INT;
			mOrgNumber = Constants.IGNORE_VALUE_STRING;
			mDescription = Constants.IGNORE_VALUE_STRING;
			mShortDescription = Constants.IGNORE_VALUE_STRING;
			mAddress1 = Constants.IGNORE_VALUE_STRING;
			mAddress2 = Constants.IGNORE_VALUE_STRING;
			mPostalCode = Constants.IGNORE_VALUE_INT;
			mBillingAddress1 = Constants.IGNORE_VALUE_STRING;
			mBillingAddress2 = Constants.IGNORE_VALUE_STRING;
			mPostalCodeBilling = Constants.IGNORE_VALUE_INT;
			mPhone = Constants.IGNORE_VALUE_STRING;
			mFax = Constants.IGNORE_VALUE_STRING;
			mEmail = Constants.IGNORE_VALUE_STRING;
			mWeb = Constants.IGNORE_VALUE_STRING;
			mIsDistributor = false;
			mWebAccess = false;
			mCertificationAgency = Constants.IGNORE_VALUE_INT;
			mEncryptedPassword = Constants.IGNORE_VALUE_STRING;
			mOrderModule = false;
			mProjectModule = false;
			mOrderNo = Constants.IGNORE_VALUE_STRING;
			mCustomerOrderNo = Constants.IGNORE_VALUE_STRING;
			mNoteToVendor = Constants.IGNORE_VALUE_STRING;
		}

		/**
		 * Handles one child element per call: its name picks the field, and nextText reads its
		 * text content, leaving the parser on the matching end tag. Names are matched
		 * case-sensitively. An unknown name has its text read and dropped, and when a name
		 * repeats, the last value wins. nextText throws XmlPullParserException if the element
		 * holds nested elements instead of plain text.
		 */
		@Override
		protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
		{			
	        String tag = parser.getName();        	
	        String value = parser.nextText();
	        
        	// Numbers go through TypeHelper.toInteger, flags through toBooleanFromBit and text
        	// through getEscapeNullValue. These element names must match the ones generateContent
        	// writes for a record to survive a write-then-read round trip.
        	if (tag.equals("CompanyId")) mCompanyId = TypeHelper.toInteger(value);
        	else if (tag.equals("IsExpertBusiness")) mIsExpertBusiness = TypeHelper.toBooleanFromBit(value);
        	else if (tag.equals("CompanyOwner")) mCompanyOwner = TypeHelper.toInteger(value);
        	else if (tag.equals("OrgNumber")) mOrgNumber = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("Description")) mDescription = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("ShortDescription")) mShortDescription = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("Address1")) mAddress1 = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("Address2")) mAddress2 = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("PostalCode")) mPostalCode = TypeHelper.toInteger(value);
        	else if (tag.equals("BillingAddress1")) mBillingAddress1 = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("BillingAddress2")) mBillingAddress2 = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("PostalCodeBilling")) mPostalCodeBilling = TypeHelper.toInteger(value);
        	else if (tag.equals("Phone")) mPhone = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("Fax")) mFax = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("Email")) mEmail = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("Web")) mWeb = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("IsDistributor")) mIsDistributor = TypeHelper.toBooleanFromBit(value);
        	else if (tag.equals("WebAccess")) mWebAccess = TypeHelper.toBooleanFromBit(value);
        	else if (tag.equals("CertificationAgency")) mCertificationAgency = TypeHelper.toInteger(value);
        	else if (tag.equals("EncryptedPassword")) mEncryptedPassword = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("OrderModule")) mOrderModule = TypeHelper.toBooleanFromBit(value);
        	else if (tag.equals("ProjectModule")) mProjectModule = TypeHelper.toBooleanFromBit(value);
        	else if (tag.equals("OrderNo")) mOrderNo = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("CustomerOrderNo")) mCustomerOrderNo = StringHelper.getEscapeNullValue(value);
        	else if (tag.equals("NoteToVendor")) mNoteToVendor = StringHelper.getEscapeNullValue(value);
		}

	/**
	 * Adds one child to a new element for each of the 25 fields, in the order the fields are
	 * declared. Ints, booleans and strings go to the matching createChildNode overloads. Marker
	 * values are passed through unchanged, so createChildNode decides how unset fields appear in
	 * the output.
	 */
	@Override
	protected Element generateContent(Document doc)
	{
		// doc.createElement only creates the node and does not attach it to the document; the
		// returned element has to be inserted by the caller.
		Element item = doc.createElement(getTagName());
	
		XmlHelper.createChildNode(doc, item, "CompanyId", mCompanyId);
        XmlHelper.createChildNode(doc, item, "IsExpertBusiness", mIsExpertBusiness);
        XmlHelper.createChildNode(doc, item, "CompanyOwner", mCompanyOwner);
	    XmlHelper.createChildNode(doc, item, "OrgNumber", mOrgNumber);
	    XmlHelper.createChildNode(doc, item, "Description", mDescription);
	    XmlHelper.createChildNode(doc, item, "ShortDescription", mShortDescription);
	    XmlHelper.createChildNode(doc, item, "Address1", mAddress1);
	    XmlHelper.createChildNode(doc, item, "Address2", mAddress2);
	    XmlHelper.createChildNode(doc, item, "PostalCode", mPostalCode);
	    XmlHelper.createChildNode(doc, item, "BillingAddress1", mBillingAddress1);
	    XmlHelper.createChildNode(doc, item, "BillingAddress2", mBillingAddress2);
	    XmlHelper.createChildNode(doc, item, "PostalCodeBilling", mPostalCodeBilling);
	    XmlHelper.createChildNode(doc, item, "Phone", mPhone);
	    XmlHelper.createChildNode(doc, item, "Fax", mFax);
	    XmlHelper.createChildNode(doc, item, "Email", mEmail);
	    XmlHelper.createChildNode(doc, item, "Web", mWeb);
	    XmlHelper.createChildNode(doc, item, "IsDistributor", mIsDistributor);
	    XmlHelper.createChildNode(doc, item, "WebAccess", mWebAccess);
		XmlHelper.createChildNode(doc, item, "CertificationAgency", mCertificationAgency);
	    XmlHelper.createChildNode(doc, item, "EncryptedPassword", mEncryptedPassword);
	    XmlHelper.createChildNode(doc, item, "OrderModule", mOrderModule);
	    XmlHelper.createChildNode(doc, item, "ProjectModule", mProjectModule);
	    XmlHelper.createChildNode(doc, item, "OrderNo", mOrderNo);
	    XmlHelper.createChildNode(doc, item, "CustomerOrderNo", mCustomerOrderNo);
	    XmlHelper.createChildNode(doc, item, "NoteToVendor", mNoteToVendor);
		
		return item;
	}
}
