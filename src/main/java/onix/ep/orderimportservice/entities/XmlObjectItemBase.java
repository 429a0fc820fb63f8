/*
 * Root of the XML entity types: a subclass names its element in getTagName, builds it in
 * generateContent and reads its children in loadFieldData. loadData finds that element in a kXML
 * pull stream and hands control to loadFieldData inside it. generateXml wraps generateContent in a
 * new DOM document and serializes it to a string.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlObjectItemBase {

    protected abstract String getTagName();

    /**
     * reset() runs during construction, before a subclass's field initializers and constructor
     * body.
     */
    public XmlObjectItemBase() {
        reset();
    }

    public void reset() {
    }

    /**
     * Output omits the XML declaration and indents three spaces per level; any failure is printed
     * and returns null.
     */
    public String generateXml() {
        try {
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            Document doc = fac.newDocumentBuilder().newDocument();
            Element node = generateContent(doc);
            doc.appendChild(node);
            StringWriter stw = new StringWriter();
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer serializer = factory.newTransformer();
            serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
            serializer.transform(new DOMSource(doc), new StreamResult(stw));
            return stw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected abstract Element generateContent(Document doc);

    protected void loadData(KXmlParser parser)
            throws XmlPullParserException, IOException {
        boolean closed = (parser.getEventType() == XmlPullParser.END_DOCUMENT);
        boolean begin = false;
        while (!closed) {
            switch (parser.getEventType()) {
                case XmlPullParser.END_DOCUMENT:
                    closed = true;
                    break;

                case XmlPullParser.START_TAG:
                /* Start the info parsing */
                    if (getTagName().equals(parser.getName())) {
                        // nextTag skips whitespace to the first child or the closing tag; for an
                        // empty element like <Tag></Tag> it lands on the end tag, so loading stops
                        // with no fields read.
                        begin = true;
                        parser.nextTag();
                        if (parser.getEventType() == XmlPullParser.END_TAG)
                            closed = true;
                    }
                    // Once inside, every later start tag, including ones met after loadFieldData
                    // returns, is handed to loadFieldData again; start tags before this element
                    // are skipped.
                    if (begin && !closed) {
                        loadFieldData(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                /* End the info parsing */
                    if (getTagName().equals(parser.getName())) {
                        closed = true;
                    }
                    break;

                default:
                    break;
            }
            // The parser is not advanced after closing, so it stays on this element's end tag or
            // on END_DOCUMENT.
            if (!closed)
                parser.next();
        }
    }

    protected abstract void loadFieldData(KXmlParser parser)
            throws XmlPullParserException, IOException;

    /**
     * Passes key.id and key.localId to XmlHelper.createChildNode under idName and localIdName, in
     * that order.
     */
    protected void createChildNodes(Document doc,
                                    Element parent,
                                    DoubleKey key,
                                    String idName,
                                    String localIdName) {
        XmlHelper.createChildNode(doc, parent, idName, key.id);
        XmlHelper.createChildNode(doc, parent, localIdName, key.localId);
    }

}
