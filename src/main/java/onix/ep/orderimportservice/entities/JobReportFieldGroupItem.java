/*
 * Holds one JobReportFieldGroup row with five fields: its id, a field reference, a sheet group,
 * sort text and a standard component. generateContent writes each field as a child node of the
 * element, and loadFieldData reads them back by the same tag names. JobReportFieldGroups sorts
 * these items by sheet group and then by the sort text.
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

public class JobReportFieldGroupItem extends XmlObjectItemBase 
{
	private int mJobReportFieldGroupId;
	private int mJobReportField;
	private int mJobReportSheetGroup;
	/**
	 * Secondary sort key in JobReportFieldGroups.Sort, compared as text through
	 * StringHelper.compare.
	 */
	private String mSort;
	private int mStandardComponent;
	
	public int getJobReportFieldGroupId() 
	{
		return mJobReportFieldGroupId;
	}
	
	public void setJobReportFieldGroupId(int value) 
	{
		mJobReportFieldGroupId = value;
	}
	
	public int getJobReportField() 
	{
		return mJobReportField;
	}
	
	public void setJobReportField(int value) 
	{
		mJobReportField = value;
	}
	
	public int getJobReportSheetGroup() 
	{
		return mJobReportSheetGroup;
	}
	
	public void setJobReportSheetGroup(int value) 
	{
		mJobReportSheetGroup = value;
	}
	
	public String getSort() 
	{
		return mSort;
	}
	
	public void setSort(String value) 
	{
		mSort = value;
	}
	
	public int getStandardComponent() 
	{
		return mStandardComponent;
	}
	
	public void setStandardComponent(int value) 
	{
		mStandardComponent = value;
	}

	/**
	 * Sets the ints and the sort text to the IGNORE_VALUE sentinels, so items that are never
	 * loaded sort by those values.
	 */
	@Override
	public void reset() 
	{
		mJobReportFieldGroupId = Constants.IGNORE_VALUE_INT;
		mJobReportField = Constants.IGNORE_VALUE_INT;
		mJobReportSheetGroup = Constants.IGNORE_VALUE_INT;
		mSort = Constants.IGNORE_VALUE_STRING;
		mStandardComponent = Constants.IGNORE_VALUE_INT;
	}

	@Override
	protected String getTagName() 
	{
		return "JobReportFieldGroup";
	}
	
	/**
	 * Reads the name, then the text, of the current element. Unknown names are consumed and
	 * ignored, and a repeated tag keeps its last value.
	 */
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException 
	{
		String nodeName = parser.getName();
		String value = parser.nextText();
		
		if (nodeName.equals("JobReportFieldGroupId"))
		{
			mJobReportFieldGroupId = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("JobReportField"))
		{
			mJobReportField = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("JobReportSheetGroup"))
		{
			mJobReportSheetGroup = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("Sort"))
		{
			mSort = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("StandardComponent"))
		{
			mStandardComponent = TypeHelper.toInteger(value);
		}
	}
	
	/**
	 * Tag names here match those in loadFieldData one for one, so a written group reads back into
	 * the same fields.
	 */
	@Override
	protected Element generateContent(Document doc) 
	{
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "JobReportFieldGroupId", mJobReportFieldGroupId);
		XmlHelper.createChildNode(doc, item, "JobReportField", mJobReportField);
		XmlHelper.createChildNode(doc, item, "JobReportSheetGroup", mJobReportSheetGroup);
		XmlHelper.createChildNode(doc, item, "Sort", mSort);
		XmlHelper.createChildNode(doc, item, "StandardComponent", mStandardComponent);
		
		return item;
	}

}
