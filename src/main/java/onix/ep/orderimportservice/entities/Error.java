/*
 * Carries one error report, made up of a number, a message and a source ID, and converts it to and
 * from an Error XML element. generateContent writes the three fields as the Number, Message and
 * Source children. loadFieldData handles one child element per call, parsing numbers with
 * TypeHelper.toInteger and the message through StringHelper.getEscapeNullValue.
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

/**
 * Shares its simple name with java.lang.Error, so inside this package the name refers to this
 * class and the JVM error type needs its full name.
 */
public class Error extends XmlObjectBase {

	// / <summary>
	// / Номер ошибки.
	// / </summary>
	private int mNumber;

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int value) {
		mNumber = value;
	}

	// / <summary>
	// / Сообщение об ошибке.
	// / </summary>
	private String mMessage;

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String value) {
		mMessage = value;
	}

	// / <summary>
	// / Id источника ошибки.
	// / </summary>
	private int mSource;

	public int getSource() {
		return mSource;
	}

	public void setSource(int value) {
		mSource = value;
	}

	/**
	 * Конструктор по умолчанию.
	 */
	public Error() {
	}

	@Override
	protected String getTagName() {
		return "Error";
	}

	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "Number", mNumber);
		XmlHelper.createChildNode(doc, item, "Message", mMessage);
		XmlHelper.createChildNode(doc, item, "Source", mSource);
		return item;
	}

	@Override
	protected void loadFieldData(KXmlParser parser)
			throws XmlPullParserException, IOException {
		String tag = parser.getName();
		// Unmatched tags are consumed here and ignored. Fields start at Java defaults, 0 and null,
		// and change only when a matching tag arrives or a setter runs.
		String text = parser.nextText();
		if (tag.equals("Number")) {
			mNumber = TypeHelper.toInteger(text);
		} else if (tag.equals("Message")) {
			mMessage = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("Source")) {
			mSource = TypeHelper.toInteger(text);
		}
	}

}
