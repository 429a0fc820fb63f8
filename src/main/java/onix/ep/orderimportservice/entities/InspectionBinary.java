/*
 * Holds one attachment entry for an inspection. It stores its own id, an InspectionXml id and a
 * binary id kept as a string. reset sets all three to the ignore constants, generateContent writes
 * them under an InspectionBinary element, and loadFieldData reads them back by element name. No
 * key objects are involved, so loading does not depend on anything that reset creates.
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
 * InspectionBinary: 点検補足添付
 *
 */
public class InspectionBinary extends XmlObjectBase
{
    /**
     * InspectionBinaryId: 点検補足添付ID
     */
    private int mInspectionBinaryId;
    
    /**
     * InspectionXmlId: 点検XMLID
     */
    private int mInspectionXmlId;
    
    /**
     * BinaryId: バイナリーID
     */
    private String mBinaryId;
    
    /**
     * InspectionBinaryId: 点検補足添付IDプロパティ
     */
    public int getInspectionBinaryId()
    {
    	return mInspectionBinaryId;
    }
    
    public void setInspectionBinaryId(int value)
    {
    	mInspectionBinaryId = value;
    }
    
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
     * BinaryId: バイナリーIDプロパティ
     */
    public String getBinaryId()
    {
    	return mBinaryId;
    }
    
    public void setBinaryId(String value)
    {
    	mBinaryId = value;
    }

	@Override
	protected String getTagName()
	{
		return "InspectionBinary";
	}
	
	@Override
	public void reset()
	{
		mInspectionBinaryId = Constants.IGNORE_VALUE_INT;
		mInspectionXmlId = Constants.IGNORE_VALUE_INT;
		// The binary id is a string, so it resets to the string ignore constant rather than the
		// int one.
		mBinaryId = Constants.IGNORE_VALUE_STRING;
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "InspectionBinaryId", mInspectionBinaryId);
		XmlHelper.createChildNode(doc, item, "InspectionXmlId", mInspectionXmlId);
		XmlHelper.createChildNode(doc, item, "BinaryId", mBinaryId);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// The element's text is read before the name is matched, so elements that match no branch
		// are still consumed and their text dropped.
		String value = parser.nextText();
		
		if (name.equals("InspectionBinaryId"))
			mInspectionBinaryId = TypeHelper.toInteger(value);
		else if (name.equals("InspectionXmlId"))
			mInspectionXmlId = TypeHelper.toInteger(value);
		else if(name.equals("BinaryId"))
			mBinaryId = StringHelper.getEscapeNullValue(value);
	}
}
