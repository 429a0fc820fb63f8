/*
 * Holds one finding that ties an image-information record to a job-report value. It also carries
 * its own id and an object state. Both related records are referenced by DoubleKey objects, each
 * holding a numeric id and a local id. reset sets the scalars to the ignore constants and creates
 * or clears the keys. generateContent writes everything under an ImageJobReportValue element, and
 * loadFieldData reads it back one child element at a time into those same key objects.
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
 * ImageJobReportValue: 映像作業報告項目所見
 *
 */
public class ImageJobReportValueItem extends XmlObjectItemBase
{
    /**
     * ImageJobReportValueId: 映像作業報告項目所見ID
     */
    private int mImageJobReportValueId;
    
    /**
     * ObjectState: オブジェクト状態
     */
    private int mObjectState;
    
    /**
     * ImageInfoKey: 映像情報キー
     */
    private DoubleKey mImageInfoKey;
    
    /**
     * JobReportValueKey: 作業報告項目所見キー
     */
    private DoubleKey mJobReportValueKey;
    
    @Override
	protected void finalize() throws Throwable
    {
    	super.finalize();
		mImageInfoKey = null;
		mJobReportValueKey = null;
	}
    
    /**
     * ImageJobReportValueId: 映像作業報告項目所見IDプロパティ
     */
    public int getImageJobReportValueId()
    {
    	return mImageJobReportValueId;
    }
    
    public void setImageJobReportValueId(int value)
    {
    	mImageJobReportValueId = value;
    }
    
    /**
     * ObjectState: オブジェクト状態プロパティ
     */
    public int getObjectState()
    {
    	return mObjectState;
    }
    
    public void setObjectState(int value)
    {
    	mObjectState = value;
    }
    
    /**
     * ImageInfoKey: 映像情報キープロパティ（読み取り専用）
     */
    public DoubleKey getImageInfoKey()
    {
    	// Returns the key object itself, so any change made through it is a change to this
    	// finding.
    	return mImageInfoKey;
    }
    
    /**
     * JobReportValueKey: 作業報告項目所見キープロパティ（読み取り専用）
     */
    public DoubleKey getJobReportValueKey()
    {
    	return mJobReportValueKey;
    }

	@Override
	protected String getTagName()
	{
		return "ImageJobReportValue";
	}
	
	@Override
	public void reset()
	{
		mImageJobReportValueId = Constants.IGNORE_VALUE_INT;
		mObjectState = Constants.IGNORE_VALUE_INT;
		// Clearing an existing key in place keeps earlier references from the getters valid; a new
		// key is made only when none exists yet.
		if (mImageInfoKey == null)
			mImageInfoKey = new DoubleKey();
		else
			mImageInfoKey.reset();
		if (mJobReportValueKey == null)
			mJobReportValueKey = new DoubleKey();
		else
			mJobReportValueKey.reset();
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "ImageJobReportValueId", mImageJobReportValueId);
		
		// Each key is written as an id element followed by a LocalID element, using the names
		// loadFieldData looks for.
		createChildNodes(doc, item, mImageInfoKey,
			"ImageInfoId",
			"ImageInfoLocalID");
		
		createChildNodes(doc, item, mJobReportValueKey,
			"JobReportValueId",
			"JobReportValueLocalID");
		
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// nextText consumes the element's text up to its end tag, so an unmatched name below is
		// skipped with its text discarded.
		String value = parser.nextText();
		
		// Key parts are assigned field by field, so an input that holds only the local id leaves
		// the numeric id as it was.
		if (name.equals("ImageJobReportValueId"))
			mImageJobReportValueId = TypeHelper.toInteger(value);
		else if (name.equals("ImageInfoId"))
			mImageInfoKey.id = TypeHelper.toInteger(value);
		else if (name.equals("JobReportValueId"))
			mJobReportValueKey.id = TypeHelper.toInteger(value);
		else if (name.equals("ImageInfoLocalID"))
			mImageInfoKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("JobReportValueLocalID"))
			mJobReportValueKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("ObjectState"))
			mObjectState = TypeHelper.toInteger(value);
	}
}
