/*
 * Holds one inspection XML record: its own id, an inspection id, an int XML type and the content
 * as a single string. reset sets every field to its ignore constant. generateContent writes the
 * fields under an InspectionXml element, and loadFieldData reads them back by element name, so the
 * order of the child elements does not matter.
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

/**
 * InspectionXml: 点検XML
 *
 */
public class InspectionXml extends XmlObjectBase
{
	/**
	 * InspectionXmlId: 点検XMLID
	 */
	private int mInspectionXmlId;
	
	/**
	 * InspectionId: 点検ID
	 */
	private int mInspectionId;
	
	/**
	 * XmlType: XML区分
	 */
	private int mXmlType;
	
	/**
	 * XmlContent: XMLコンテント
	 */
	private String mXmlContent;
	
	/**
	 * InspectionXmlId: 点検XMLIDプロパティ
	 */
	public int getInspectionXmlId()
	{
		return mInspectionXmlId;
	}
	
	public void setInspectionXmlId(int value)
	{
		mInspectionXmlId = value;
	}
	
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
	 * XmlType: XML区分プロパティ
	 */
	public int getXmlType()
	{
		return mXmlType;
	}
	
	public void setXmlType(int value)
	{
		mXmlType = value;
	}
	
	/**
	 * XmlContent: XMLコンテントプロパティ
	 */
	public String getXmlContent()
	{
		return mXmlContent;
	}
	
	public void setXmlContent(String value)
	{
		mXmlContent = value;
	}
	
	@Override
	protected String getTagName()
	{
		return "InspectionXml";
	}

	@Override
	public void reset()
	{
		mInspectionXmlId = Constants.IGNORE_VALUE_INT;
		mInspectionId = Constants.IGNORE_VALUE_INT;
		mXmlType = Constants.IGNORE_VALUE_INT;
		mXmlContent = Constants.IGNORE_VALUE_STRING;
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "InspectionXmlId", mInspectionXmlId);
		XmlHelper.createChildNode(doc, item, "InspectionId", mInspectionId);
		// XmlContent is written before XmlType, which differs from the field order, but reading
		// matches by name, so the order has no effect on loading.
		XmlHelper.createChildNode(doc, item, "XmlContent", mXmlContent);
		XmlHelper.createChildNode(doc, item, "XmlType", mXmlType);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// nextText accepts only text content and throws XmlPullParserException if XmlContent
		// contains nested elements. Embedded XML must therefore arrive as escaped text.
		String value = parser.nextText();
		
		if (name.equals("InspectionXmlId"))
			mInspectionXmlId = TypeHelper.toInteger(value);
		else if (name.equals("InspectionId"))
			mInspectionId = TypeHelper.toInteger(value);
		else if (name.equals("XmlType"))
			mXmlType = TypeHelper.toInteger(value);
		else if (name.equals("XmlContent"))
			mXmlContent = StringHelper.getEscapeNullValue(value);
	}
}
