/*
 * Builds a parsed object from an XML string or a file. loadObject reads the file and hands its
 * text to parseObject. parseObject creates an instance of the requested class and drives parseXml,
 * which runs the inherited loadData over a kXML pull parser.
 */
package onix.ep.orderimportservice.entities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import onix.ep.utils.IOHelper;
import onix.ep.utils.StringHelper;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlObjectBase
        extends XmlObjectItemBase {

    /**
     * Parse and I/O errors are printed and swallowed, so the caller keeps whatever fields were
     * loaded before the failure.
     */
    public void parseXml(KXmlParser parser) {
        try {
            loadData(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static <TObject extends XmlObjectBase> TObject parseObject(String xml, Class<TObject> cls) {
        if (!StringHelper.isNullOrEmpty(xml)) {
            InputStream is = null;
            Reader reader = null;
            try {
                is = new ByteArrayInputStream(StringHelper.removeUTF8BOM(xml).getBytes("UTF-8"));
                try {
                    reader = new InputStreamReader(is, "UTF-8");
                    KXmlParser parser = new KXmlParser();
                    parser.setInput(reader);

                    // Class.newInstance needs an accessible no-argument constructor; a failure
                    // here, or a runtime error from parsing, ends with null.
                    TObject object = cls.newInstance();
                    object.parseXml(parser);

                    return object;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (reader != null)
                        reader.close();
                } catch (IOException err) {
                }
            }
        }
        // Reached for null or empty xml and after any caught exception.
        return null;
    }

    public static <TObject extends XmlObjectBase> TObject loadObject(String filePath, Class<TObject> cls) {
        if (!StringHelper.isNullOrEmpty(filePath) && IOHelper.checkPathExist(filePath)) {

            return parseObject(IOHelper.readFile(filePath), cls);
        }
        return null;
    }

}
