/*
 * Holds one image-information record: a DoubleKey giving its numeric and local id, a content type,
 * a description and an object state. reset creates or clears the key and sets the other fields to
 * the ignore constants. generateContent writes the fields under an ImageInfo element, and
 * loadFieldData reads them back by element name. copyValues pulls another record's values into
 * this one without replacing the key object.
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
 * ImageInfo: 映像情報
 *
 */
public class ImageInfoItem extends XmlObjectItemBase
{
    /**
     * Key: キー
     */
    private DoubleKey mKey;
    
    /**
     * ContentType: コンテンツ種別
     */
    private String mContentType;
    
    /**
     * Description: 説明
     */
    private String mDescription;
    
    /**
     * ObjectState: オブジェクト状態
     */
    private int mObjectState;
    
    @Override
	protected void finalize() throws Throwable
    {
    	super.finalize();
		mKey = null;
	}
    
    /**
     * Key: キープロパティ（読み取り専用）
     */
    public DoubleKey getKey()
    {
    	// Returns the live key object, so changes made through it change this record.
    	return mKey;
    }
    
    /**
     * ContentType: コンテンツ種別プロパティ
     */
    public String getContentType()
    {
    	return mContentType;
    }
    
    public void setContentType(String value)
    {
    	mContentType = value;
    }
    
    /**
     * Description: 説明プロパティ
     */
    public String getDescription()
    {
    	return mDescription;
    }
    
    public void setDescription(String value)
    {
    	mDescription = value;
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

	@Override
	protected String getTagName()
	{
		return "ImageInfo";
	}
	
	@Override
	public void reset()
	{
		if (mKey == null)
			mKey = new DoubleKey();
		else
			mKey.reset();
		
		mContentType = Constants.IGNORE_VALUE_STRING;
		mDescription = Constants.IGNORE_VALUE_STRING;
		mObjectState = Constants.IGNORE_VALUE_INT;
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		
		createChildNodes(doc, item, mKey,
			"ImageInfoId",
			"ImageInfoLocalID");
		
		XmlHelper.createChildNode(doc, item, "ContentType", mContentType);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		String value = parser.nextText();
		
		// The id and local id arrive in separate elements, so if one of them is absent, that part
		// of the key keeps whatever value it held before loading.
		if (name.equals("ImageInfoId"))
			mKey.id = TypeHelper.toInteger(value);
		else if (name.equals("ImageInfoLocalID"))
			mKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("ContentType"))
			mContentType = StringHelper.getEscapeNullValue(value);
		else if (name.equals("Description"))
			mDescription = StringHelper.getEscapeNullValue(value);
		else if (name.equals("ObjectState"))
			mObjectState = TypeHelper.toInteger(value);
	}

	/**
	 * A null argument leaves this record unchanged. The key is updated through its own copyValues
	 * rather than replaced, so the object returned by getKey stays the same, while the two strings
	 * are shared with the source.
	 */
	public void copyValues(ImageInfoItem value)
	{
		if (value != null) {
			mKey.copyValues(value.getKey());
			mContentType = value.getContentType();
			mDescription = value.getDescription();
			mObjectState = value.getObjectState();
		}
	}
}
