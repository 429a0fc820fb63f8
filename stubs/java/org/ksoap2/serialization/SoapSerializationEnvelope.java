/*
 * Stand-in for the ksoap2-android library, written from the app's calls.
 * It holds only what WcfClient calls, plus the SOAP 1.1 writing and reading that HttpTransportSE uses:
 * the request puts the output SoapObject in the Body, its properties as child elements in its namespace;
 * the response's first Body element becomes bodyIn (a SOAP Fault is thrown as an IOException).
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Neither flag is read: properties always take the operation's namespace and no type
	 * attributes are written, whereas ksoap2 writes xsi:type unless implicitTypes is set and uses
	 * dotNet to choose the properties' namespace.
	 */
	public boolean dotNet;
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The only child of the response element: a SoapPrimitive (text), a SoapObject or null. */
	public Object getResponse() {
		if (bodyIn instanceof SoapObject) {
			SoapObject so = (SoapObject) bodyIn;
			// A response with several children gives null here, where ksoap2 returns them all in a
			// Vector.
			return so.propertyValues.size() == 1 ? so.propertyValues.get(0) : null;
		}
		return bodyIn;
	}

	public String createRequest() {
		SoapObject so = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<s:Envelope xmlns:s=\"").append(ENV).append("\" xmlns:i=\"").append(XSI).append("\"><s:Body>");
		sb.append('<').append(so.name).append(" xmlns=\"").append(escape(so.namespace)).append("\">");
		for (int i = 0; i < so.propertyNames.size(); i++) {
			String name = so.propertyNames.get(i);
			Object value = so.propertyValues.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\"/>");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</").append(so.name).append("></s:Body></s:Envelope>");
		return sb.toString();
	}

	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		KXmlParser p = new KXmlParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		bodyIn = null;
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if (!ENV.equals(p.getNamespace()) || !"Body".equals(p.getName())) {
				readElement(p);
				continue;
			}
			if (p.nextTag() == XmlPullParser.START_TAG) {
				boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
				Object body = readElement(p);
				if (fault) {
					Object faultString = body instanceof SoapObject ? getProperty((SoapObject) body, "faultstring") : body;
					throw new IOException(faultString != null ? faultString.toString() : "SOAP Fault");
				}
				bodyIn = body;
			}
			return;
		}
	}

	private static Object getProperty(SoapObject so, String name) {
		int i = so.propertyNames.indexOf(name);
		return i < 0 ? null : so.propertyValues.get(i);
	}

	/** Reads the element at the parser's START_TAG up to its END_TAG. */
	private static Object readElement(XmlPullParser p) throws IOException, XmlPullParserException {
		boolean nil = "true".equals(p.getAttributeValue(XSI, "nil")) || "true".equals(p.getAttributeValue(XSI, "null"));
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		int type;
		while ((type = p.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				hasChildren = true;
				String name = p.getName();
				so.addProperty(name, readElement(p));
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", p, null);
			}
		}
		if (nil)
			return null;
		if (hasChildren || text.length() == 0)
			return so;
		return new SoapPrimitive(text.toString());
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
