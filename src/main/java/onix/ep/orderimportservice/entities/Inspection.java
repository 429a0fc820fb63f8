/*
 * Holds one inspection: its id, planned start and end date-times, the instructing company,
 * customer company, customer location and contact ids, and a status. It extends XmlObjectBase and
 * has only plain ints and two Dates, with no key objects or object state. reset sets all eight
 * fields to their ignore constants. generateContent writes them as children of an Inspection
 * element, and loadFieldData reads them back, converting dates with TypeHelper.toDate and numbers
 * with TypeHelper.toInteger.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.util.Date;

import onix.ep.utils.Constants;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Inspection: 点検
 *
 */
public class Inspection extends XmlObjectBase
{
    /**
     * InspectionId: 点検ID
     */
    private int mInspectionId;
    
    /**
     * StartDate: 開始予定日時
     */
    private Date mStartDate;
    
    /**
     * EndDate: 終了予定日時
     */
    private Date mEndDate;
    
    /**
     * CompanyId: 指示者会社ID
     */
    private int mCompanyId;
    
    /**
     * CustomerCompanyId: 指示者会社ID
     */
    private int mCustomerCompanyId;
    
    /**
     * CustomerLocationId: 指示者拠点ID
     */
    private int mCustomerLocationId;
    
    /**
     * ContactId: 指示者ID
     */
    private int mContactId;
    
    /**
     * Status: ステータス
     */
    private int mStatus;
    
    /**
     * InspectionId: 点検IDプロパティ
     */
    public int getInspectionId()
    {
    	return mInspectionId;
    }
    
    public void setInspectionId(int value)
    {
    	mInspectionId = value;
    }
    
    /**
     * StartDate: 開始予定日時プロパティ
     */
    public Date getStartDate()
    {
    	// Returns the stored Date object itself. Because Date is mutable, changing it through this
    	// reference changes the inspection's value.
    	return mStartDate;
    }
    
    public void setStartDate(Date value)
    {
    	// Keeps the caller's Date without copying it, so later changes to that object show up
    	// here.
    	mStartDate = value;
    }
    
    /**
     * EndDate: 終了予定日時プロパティ
     */
    public Date getEndDate()
    {
    	return mEndDate;
    }
    
    public void setEndDate(Date value)
    {
    	mEndDate = value;
    }
    
    /**
     * CompanyId: 指示者会社IDプロパティ
     */
    public int getCompanyId()
    {
    	return mCompanyId;
    }
    
    public void setCompanyId(int value)
    {
    	mCompanyId = value;
    }
    
    /**
     * CustomerCompanyId: 指示者会社IDプロパティ
     */
    public int getCustomerCompanyId()
    {
    	return mCustomerCompanyId;
    }
    
    public void setCustomerCompanyId(int value)
    {
    	mCustomerCompanyId = value;
    }
    
    /**
     * CustomerLocationId: 指示者拠点IDプロパティ
     */
    public int getCustomerLocationId()
    {
    	return mCustomerLocationId;
    }
    
    public void setCustomerLocationId(int value)
    {
    	mCustomerLocationId = value;
    }
    
    /**
     * ContactId: 指示者IDプロパティ
     */
    public int getContactId()
    {
    	return mContactId;
    }
    
    public void setContactId(int value)
    {
    	mContactId = value;
    }
    
    /**
     * Status: ステータスプロパティ
     */
    public int getStatus()
    {
    	return mStatus;
    }
    
    public void setStatus(int value)
    {
    	mStatus = value;
    }

	@Override
	protected String getTagName()
	{
		return "Inspection";
	}
	
	@Override
	public void reset()
	{
		mInspectionId = Constants.IGNORE_VALUE_INT;
		// After reset, both date fields refer to the one Constants.IGNORE_VALUE_DATE object rather
		// than to separate Dates.
		mStartDate = Constants.IGNORE_VALUE_DATE;
		mEndDate = Constants.IGNORE_VALUE_DATE;
		mCompanyId = Constants.IGNORE_VALUE_INT;
		mCustomerCompanyId = Constants.IGNORE_VALUE_INT;
		mCustomerLocationId = Constants.IGNORE_VALUE_INT;
		mContactId = Constants.IGNORE_VALUE_INT;
		mStatus = Constants.IGNORE_VALUE_INT;
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "InspectionId", mInspectionId);
		// Dates are written through the Date overload of XmlHelper.createChildNode and read
		// through TypeHelper.toDate, so both must use the same text format for a date to survive a
		// round trip.
		XmlHelper.createChildNode(doc, item, "StartDate", mStartDate);
		XmlHelper.createChildNode(doc, item, "EndDate", mEndDate);
		XmlHelper.createChildNode(doc, item, "CompanyId", mCompanyId);
		XmlHelper.createChildNode(doc, item, "CustomerCompanyId", mCustomerCompanyId);
		XmlHelper.createChildNode(doc, item, "CustomerLocationId", mCustomerLocationId);
		XmlHelper.createChildNode(doc, item, "ContactId", mContactId);
		XmlHelper.createChildNode(doc, item, "Status", mStatus);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// nextText takes the element's text and leaves the parser on the end tag; it throws
		// XmlPullParserException if the element holds child elements.
		String value = parser.nextText();
		
		// Each branch sets one field. An element with a name not listed is consumed and ignored,
		// and a field whose element is absent keeps its previous value.
		if (name.equals("InspectionId"))
			mInspectionId = TypeHelper.toInteger(value);
		else if (name.equals("StartDate"))
			mStartDate = TypeHelper.toDate(value);
		else if (name.equals("EndDate"))
			mEndDate = TypeHelper.toDate(value);
		else if (name.equals("CompanyId"))
			mCompanyId = TypeHelper.toInteger(value);
		else if (name.equals("CustomerCompanyId"))
			mCustomerCompanyId = TypeHelper.toInteger(value);
		else if (name.equals("CustomerLocationId"))
			mCustomerLocationId = TypeHelper.toInteger(value);
		else if (name.equals("ContactId"))
			mContactId = TypeHelper.toInteger(value);
		else if (name.equals("Status"))
			mStatus = TypeHelper.toInteger(value);
	}
}
