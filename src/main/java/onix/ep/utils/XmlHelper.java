/*
 * Parses XML strings into a DOM Document wrapped in a MethodResult, reads typed values from the
 * first descendant element with a given tag name, and appends typed child elements. Read helpers
 * fall back to Constants ignore values or false when the element or tag is absent, and booleans
 * are written as "1" or "0", which getChildElementBit reads back.
 */
package onix.ep.utils;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlHelper {

    public static MethodResult loadDocument(String xml) {
        MethodResult res = new MethodResult();
        // A null or empty string never reaches the parser and is reported with code -1.
        if (!StringHelper.isNullOrEmpty(xml)) {
            try {
                InputSource src = new InputSource(new StringReader(xml));

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // refuse external entities where the parser supports it
                try {
                    // If the parser rejects a feature, the exception is swallowed and parsing goes
                    // on with that parser's defaults; when the first call throws, the second is
                    // not tried.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder builder;
                builder = factory.newDocumentBuilder();
                Document doc = builder.parse(src);
                res.setValue(doc);

            } catch (Exception e) {
                // Any parse or configuration failure is caught; the message is recorded with the
                // exception's hash code as the second argument rather than a fixed code, and no
                // value is set.
                res.setError(e.getMessage(), e.hashCode());
            }
        } else res.setError("Xml string is empty.", -1);

        return res;
    }

    public static String getChildElementText(Element element, String nodeName) {
        if (element != null) {
            // getElementsByTagName searches all descendants in document order, not just direct
            // children, so a deeper element with the same name can be the one read.
            NodeList list = element.getElementsByTagName(nodeName);
            if (list != null && list.getLength() > 0)
                return StringHelper.getEscapeNullValue(list.item(0)
                        .getTextContent());
        }
        // A null element, or one with no matching descendant, returns the ignore value rather than
        // an empty string.
        return Constants.IGNORE_VALUE_STRING;
    }

    public static int getChildElementInt(Element element, String nodeName) {
        if (element != null) {
            NodeList list = element.getElementsByTagName(nodeName);
            if (list != null && list.getLength() > 0)
                return TypeHelper.toInteger(list.item(0).getTextContent());
        }
        return Constants.IGNORE_VALUE_INT;
    }

    public static double getChildElementDouble(Element element, String nodeName) {
        if (element != null) {
            NodeList list = element.getElementsByTagName(nodeName);
            if (list != null && list.getLength() > 0)
                return TypeHelper.toDouble(list.item(0).getTextContent());
        }
        return Constants.IGNORE_VALUE_DOUBLE;
    }

    public static boolean getChildElementBoolean(Element element, String nodeName) {
        if (element != null) {
            NodeList list = element.getElementsByTagName(nodeName);
            if (list != null && list.getLength() > 0)
                return TypeHelper.toBoolean(list.item(0).getTextContent());
        }
        return false;
    }

    public static boolean getChildElementBit(Element element, String nodeName) {
        if (element != null) {
            NodeList list = element.getElementsByTagName(nodeName);
            // Only text exactly equal to "1" counts as true; "true", " 1" or "0" all give false,
            // as does a missing element.
            if (list != null && list.getLength() > 0)
                return "1".equals(list.item(0).getTextContent());
        }
        return false;
    }

    public static Date getChildElementDate(Element element, String nodeName) {
        if (element != null) {
            NodeList list = element.getElementsByTagName(nodeName);
            if (list != null && list.getLength() > 0)
                return TypeHelper.toDate(list.item(0).getTextContent());
        }
        return Constants.IGNORE_VALUE_DATE;
    }

    public static Element createChildNode(Document xmlDocument, Element parrentNode, String nodeName, String nodeValue) {
        Element element = xmlDocument.createElement(nodeName);
        // setTextContent replaces any existing children of the new element with a single text
        // node.
        element.setTextContent(nodeValue);
        parrentNode.appendChild(element);
        return element;
    }

    public static Element createChildNode(Document xmlDocument, Element parrentNode, String nodeName, int nodeValue) {
        Element element = xmlDocument.createElement(nodeName);
        element.setTextContent(Integer.toString(nodeValue));
        parrentNode.appendChild(element);
        return element;
    }

    public static Element createChildNode(Document xmlDocument, Element parrentNode, String nodeName, Date nodeValue) {
        Element element = xmlDocument.createElement(nodeName);
        // A null date is replaced by the ignore date before formatting, so the element always has
        // text.
        element.setTextContent(Constants.DATE_TIME_FORMAT.format(
                nodeValue == null ? Constants.IGNORE_VALUE_DATE : nodeValue));
        parrentNode.appendChild(element);
        return element;
    }

    public static Element createChildNode(Document xmlDocument, Element parrentNode, String nodeName, boolean nodeValue) {
        Element element = xmlDocument.createElement(nodeName);
        // Written as "1" or "0" so that getChildElementBit can read the value back.
        element.setTextContent(nodeValue ? "1" : "0");
        parrentNode.appendChild(element);
        return element;
    }

    public static Element createChildNode(Document xmlDocument, Element parrentNode, String nodeName, double nodeValue) {
        Element element = xmlDocument.createElement(nodeName);
        element.setTextContent(Double.toString(nodeValue));
        parrentNode.appendChild(element);
        return element;
    }
}
