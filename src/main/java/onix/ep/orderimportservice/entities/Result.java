/*
 * A status value and message pair read from or written to a Result element, with Value parsed as
 * an integer and Message as a string.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class Result extends XmlObjectBase {
	/**
	 * There is no reset override here, so unlike the other entities these fields start at Java
	 * defaults, 0 and null, rather than IGNORE placeholders.
	 */
	private int mValue;
	private String mMessage;
	
	public int getValue() {
		return mValue;
	}
	
	public void setValue(int value) {
		mValue = value;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public void setMessage(String value) {
		mMessage = value;
	}
	
	@Override
	protected String getTagName() {
		return "Result";
	}
	
	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "Value", mValue);
		XmlHelper.createChildNode(doc, item, "Message", mMessage);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser)
		throws XmlPullParserException, IOException {
		// Unknown child tags are consumed by nextText and ignored.
		String tagName = parser.getName(), value = parser.nextText();
		
		if (tagName.equals("Value"))
			mValue = TypeHelper.toInteger(value);
		else if (tagName.equals("Message"))
			mMessage = StringHelper.getEscapeNullValue(value);
	}
}
