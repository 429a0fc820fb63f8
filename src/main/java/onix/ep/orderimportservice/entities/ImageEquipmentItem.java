/*
 * Holds one link between an image-information record and an equipment record, plus the link's own
 * id and an object state. Each side is referenced by a DoubleKey that carries both a numeric id
 * and a local id. reset sets the scalars to the ignore constants and creates or clears both keys.
 * generateContent writes the fields as children of an ImageEquipment element, and loadFieldData
 * fills them back one child element at a time, writing straight into the key objects that reset
 * provides.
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
 * ImageEquipment: 映像機材
 *
 */
public class ImageEquipmentItem extends XmlObjectItemBase
{
    /**
     * ImageEquipmentId: 映像機材ID
     */
    private int mImageEquipmentId;
    
    /**
     * ObjectState: オブジェクト状態
     */
    private int mObjectState;
    
    /**
     * ImageInfoKey: 映像情報キー
     */
    private DoubleKey mImageInfoKey;
    
    /**
     * EquipmentKey: 機材キー
     */
    private DoubleKey mEquipmentKey;
    
    @Override
	protected void finalize() throws Throwable
    {
    	super.finalize();
		mImageInfoKey = null;
		mEquipmentKey = null;
	}
    
    /**
     * ImageEquipmentId: 映像機材IDプロパティ
     */
    public int getImageEquipmentId()
    {
    	return mImageEquipmentId;
    }
    
    public void setImageEquipmentId(int value)
    {
    	mImageEquipmentId = value;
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
    	// Returns the key object itself, not a copy, so a caller that changes it changes this
    	// item.
    	return mImageInfoKey;
    }
    
    /**
     * EquipmentKey: 機材キープロパティ（読み取り専用）
     */
    public DoubleKey getEquipmentKey()
    {
    	return mEquipmentKey;
    }

	@Override
	protected String getTagName()
	{
		return "ImageEquipment";
	}
	
	@Override
	public void reset()
	{
		mImageEquipmentId = Constants.IGNORE_VALUE_INT;
		mObjectState = Constants.IGNORE_VALUE_INT;
		// Reusing an existing key clears it in place, so references already handed out by the
		// getters stay attached to this item instead of to a detached old object.
		if (mImageInfoKey == null)
			mImageInfoKey = new DoubleKey();
		else
			mImageInfoKey.reset();
		if (mEquipmentKey == null)
			mEquipmentKey = new DoubleKey();
		else
			mEquipmentKey.reset();
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "ImageEquipmentId", mImageEquipmentId);
		
		// A key becomes two sibling elements, here ImageInfoId and ImageInfoLocalID, the same
		// names that loadFieldData matches when reading back.
		createChildNodes(doc, item, mImageInfoKey,
			"ImageInfoId",
			"ImageInfoLocalID");
		
		createChildNodes(doc, item, mEquipmentKey,
			"EquipmentId",
			"EquipmentLocalID");
		
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// nextText reads the current element's text and leaves the parser on its end tag, so an
		// element whose name matches no branch below is still consumed and its text dropped.
		String value = parser.nextText();
		
		// Names are compared exactly, including the capital D in the LocalID tags, and the order
		// of child elements does not matter on reading.
		if (name.equals("ImageEquipmentId"))
			mImageEquipmentId = TypeHelper.toInteger(value);
		else if (name.equals("ImageInfoId"))
			mImageInfoKey.id = TypeHelper.toInteger(value);
		else if (name.equals("EquipmentId"))
			mEquipmentKey.id = TypeHelper.toInteger(value);
		else if (name.equals("ImageInfoLocalID"))
			mImageInfoKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("EquipmentLocalID"))
			mEquipmentKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("ObjectState"))
			mObjectState = TypeHelper.toInteger(value);
	}
}
