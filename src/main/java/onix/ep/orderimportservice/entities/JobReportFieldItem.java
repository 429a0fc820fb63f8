/*
 * Holds one JobReportField with an id, a description and extended-procedure text. generateContent
 * writes them as child nodes of the element, loadFieldData reads them back by the same tag names,
 * and reset sets all three to the IGNORE_VALUE sentinels. copyValues overwrites these fields from
 * another item.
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

public class JobReportFieldItem extends XmlObjectItemBase 
{
	private int mJobReportFieldId;
	private String mDescription;
	private String mExtendedProcedure;
	
	public int getJobReportFieldId() 
	{
		return mJobReportFieldId;
	}
	
	public void setJobReportFieldId(int value) 
	{
		mJobReportFieldId = value;
	}
	
	public String getDescription() 
	{
		return mDescription;
	}
	
	public void setDescription(String value) 
	{
		mDescription = value;
	}
	
	public String getExtendedProcedure() 
	{
		return mExtendedProcedure;
	}
	
	public void setExtendedProcedure(String value) 
	{
		mExtendedProcedure = value;
	}

	@Override
	public void reset() 
	{
		mJobReportFieldId = Constants.IGNORE_VALUE_INT;
		mDescription = Constants.IGNORE_VALUE_STRING;
		mExtendedProcedure = Constants.IGNORE_VALUE_STRING;
	}

	@Override
	protected String getTagName() 
	{
		return "JobReportField";
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException 
	{
		String nodeName = parser.getName();
		String value = parser.nextText();
		
		// Dispatches on the element name after nextText has consumed its text, so unknown tags are
		// skipped without being stored.
		if (nodeName.equals("JobReportFieldId"))
		{
			mJobReportFieldId = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("Description"))
		{
			mDescription = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("ExtendedProcedure"))
		{
			mExtendedProcedure = StringHelper.getEscapeNullValue(value);
		}
	}
	
	@Override
	protected Element generateContent(Document doc) 
	{
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "JobReportFieldId", mJobReportFieldId);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "ExtendedProcedure", mExtendedProcedure);
		
		return item;
	}
	
	/**
	 * Overwrites all three fields from the given item, which must not be null. The strings are
	 * shared by reference, which is harmless because Java strings are immutable.
	 */
	public void copyValues(JobReportFieldItem item)
	{
		mJobReportFieldId = item.getJobReportFieldId();
		mDescription = item.getDescription();
		mExtendedProcedure = item.getExtendedProcedure();
	}
	
}
