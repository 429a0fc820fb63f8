/*
 * Base for an XML element that wraps a repeated child element. While parsing, loadFieldData walks
 * the events inside the container. Each start tag named by getItemTagName gets a new item from
 * createItem, which loads itself from the shared parser and is appended to mItems. Other start
 * tags go to loadExtraFields. generateContent writes the container element with each item's
 * content appended in list order.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlArrayListBase<T extends XmlObjectItemBase>
        extends XmlObjectBase {
    /**
     * Holds the items in document order; the field is final, so the list object is never replaced.
     */
    protected final ArrayList<T> mItems = new ArrayList<>();

    @Override
    protected void finalize() throws Throwable {
        mItems.clear();
        super.finalize();
    }

    /**
     * Returns the backing list itself, so changes made through it reach the generated XML.
     */
    public ArrayList<T> getItems() {
        return mItems;
    }

    public int getItemsCount() {
        return (mItems != null) ? mItems.size() : 0;
    }

    /**
     * A negative or out-of-range index yields null instead of throwing.
     */
    public T getItem(int index) {
        if (mItems == null || mItems.size() == 0)
            return null;
        if (index < 0 || index >= mItems.size())
            return null;
        return mItems.get(index);
    }

    public void addItems(Collection<T> items) {
        if (items == null || items.size() <= 0)
            return;
        mItems.addAll(items);
    }

    @Override
    protected void loadFieldData(KXmlParser parser)
            throws XmlPullParserException, IOException {
        boolean closed = (parser.getEventType() == XmlPullParser.END_DOCUMENT);
        int eventType = parser.getEventType();
        T item;
        // Starts on the current event, so a first item tag the parser already sits on is not
        // skipped; ends on END_DOCUMENT or on this container's end tag without moving past it.
        while (!closed) {
            switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    closed = true;
                    break;

                case XmlPullParser.START_TAG:
                    if (getItemTagName().equals(parser.getName())) {
                        item = createItem();
                        // The item consumes its own subtree before the loop steps on with next().
                        item.loadData(parser);
                        mItems.add(item);
                    } else {
                        loadExtraFields(parser);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (getTagName().equals(parser.getName())) {
                        closed = true;
                    }
                    break;

                default:
                    break;
            }
            if (!closed)
                eventType = parser.next();
        }
    }

    @Override
    protected Element generateContent(Document doc) {
        Element node = doc.createElement(getTagName());
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                Element item = mItems.get(i).generateContent(doc);
                node.appendChild(item);
            }
            return node;
        }
        return node;
    }

    protected abstract String getItemTagName();

    protected abstract T createItem();

    protected void loadExtraFields(KXmlParser parser)
            throws XmlPullParserException, IOException {

    }

}
