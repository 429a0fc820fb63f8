/*
 * Holds one piece of equipment that a job requires. It carries its own id, DoubleKey references to
 * the job and the equipment, a result status value, a comment and an object state. reset creates
 * or clears both keys and sets the other fields to the ignore constants. generateContent writes
 * everything under a JobEquipment element: the id first, then each key as an id and local-id pair,
 * then status, comment and object state. loadFieldData reads them back by element name into the
 * same key objects.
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
 * JobEquipment: 作業要機材
 *
 */
public class JobEquipmentItem extends XmlObjectItemBase
{
    /**
     * JobEquipmentId: 作業要機材ID
     */
    private int mJobEquipmentId;
    
    /**
     * JobKey: 作業キー
     */
    private DoubleKey mJobKey;
    
    /**
     * EquipmentKey: 機材キー
     */
    private DoubleKey mEquipmentKey;
    
    /**
     * StatusValue: 作業結果ステータス
     */
    private int mStatusValue;
    
    /**
     * Comment: コメント
     */
    private String mComment;
    
    /**
     * ObjectState: オブジェクト状態
     */
    private int mObjectState;
    
    @Override
	protected void finalize() throws Throwable
    {
    	super.finalize();
		mJobKey = null;
		mEquipmentKey = null;
	}
    
    /**
     * JobEquipmentId: 作業要機材IDプロパティ
     */
    public int getJobEquipmentId()
    {
    	return mJobEquipmentId;
    }
    
    public void setJobEquipmentId(int value)
    {
    	mJobEquipmentId = value;
    }
    
    /**
     * JobKey: 作業キープロパティ（読み取り専用）
     */
    public DoubleKey getJobKey()
    {
    	// Returns the live key object, so edits made through it change this item's job reference.
    	return mJobKey;
    }
    
    /**
     * EquipmentKey: 機材キープロパティ（読み取り専用）
     */
    public DoubleKey getEquipmentKey()
    {
    	return mEquipmentKey;
    }
    
    /**
     * StatusValue: 作業結果ステータスプロパティ
     */
    public int getStatusValue()
    {
    	return mStatusValue;
    }
    
    public void setStatusValue(int value)
    {
    	mStatusValue = value;
    }
    
    /**
     * Comment: コメントプロパティ
     */
    public String getComment()
    {
    	return mComment;
    }
    
    public void setComment(String value)
    {
    	mComment = value;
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
		return "JobEquipment";
	}
	
	@Override
	public void reset()
	{
		// Keys are cleared in place when they exist, so references handed out earlier stay tied to
		// this item. The scalar fields are independent of the keys, so their order within reset
		// has no effect.
		if (mJobKey == null)
			mJobKey = new DoubleKey();
		else
			mJobKey.reset();
		if (mEquipmentKey == null)
			mEquipmentKey = new DoubleKey();
		else
			mEquipmentKey.reset();
		mJobEquipmentId = Constants.IGNORE_VALUE_INT;
		mStatusValue = Constants.IGNORE_VALUE_INT;
		mComment = Constants.IGNORE_VALUE_STRING;
		mObjectState = Constants.IGNORE_VALUE_INT;
	}
	
	@Override
	protected Element generateContent(Document doc)
	{
		Element item = doc.createElement(getTagName());
		XmlHelper.createChildNode(doc, item, "JobEquipmentId", mJobEquipmentId);
		
		// Each key becomes two sibling elements, for example JobId and JobLocalID, which match the
		// names loadFieldData reads.
		createChildNodes(doc, item, mJobKey,
			"JobId",
			"JobLocalID");
		
		createChildNodes(doc, item, mEquipmentKey,
			"EquipmentId",
			"EquipmentLocalID");
		
		XmlHelper.createChildNode(doc, item, "StatusValue", mStatusValue);
		XmlHelper.createChildNode(doc, item, "Comment", mComment);
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// nextText leaves the parser on the element's end tag, so every element is consumed even
		// when its name matches no branch below.
		String value = parser.nextText();
		
		if (name.equals("JobEquipmentId"))
			mJobEquipmentId = TypeHelper.toInteger(value);
		else if (name.equals("JobId"))
			mJobKey.id = TypeHelper.toInteger(value);
		else if (name.equals("EquipmentId"))
			mEquipmentKey.id = TypeHelper.toInteger(value);
		else if (name.equals("JobLocalID"))
			mJobKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("EquipmentLocalID"))
			mEquipmentKey.localId = StringHelper.getEscapeNullValue(value);
		else if (name.equals("StatusValue"))
			mStatusValue = TypeHelper.toInteger(value);
		else if (name.equals("Comment"))
			mComment = StringHelper.getEscapeNullValue(value);
		else if (name.equals("ObjectState"))
			mObjectState = TypeHelper.toInteger(value);
	}
}
