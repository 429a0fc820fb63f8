/*
 * Holds one set of equipment search filters and maps it to and from an XML element named
 * SearchCriteria. reset() sets the strings to empty, the two ids to -1 and the flags to false, and
 * creates or clears the job key. generateContent writes each field as a child node, and
 * loadFieldData reads one child element per call back into its field, so the tag names in the two
 * methods must stay paired. The job key is split across two tags, JobId and JobLocalID.
 */
package onix.ep.inspection.classes;

import java.io.IOException;

import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.XmlObjectItemBase;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class SearchCriteriaItem  extends XmlObjectItemBase
{
	private String mSearchCriteriaLocalId;
	private DoubleKey mJobKey;
	/**
	 * Set to -1 by reset(), and that -1 is written to XML like any other value.
	 */
	private int mControlCategoryId;
	private int mLocationId;
	private boolean mOnlyMissingUserManual;
	private boolean mOnlyMissingCertificate;
	private boolean mIncludeInspectedEquipment;
	private String mEquipmentIds;
	private String mEquipmentType;
	private String mPlacement;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		mJobKey = null;
	}

	public String getSearchCriteriaLocalId()
	{
		return mSearchCriteriaLocalId;
	}

	public void setSearchCriteriaLocalId(String value)
	{
		mSearchCriteriaLocalId = value;
	}

	public DoubleKey getJobKey()
	{
		return mJobKey;
	}

	public String getPlacement()
	{
		return mPlacement;
	}

	public void setPlacement(String value)
	{
		mPlacement = value;
	}

	public String getEquipmentIds()
	{
		return mEquipmentIds;
	}

	public void setEquipmentIds(String value)
	{
		mEquipmentIds = value;
	}

	public String getEquipmentType()
	{
		return mEquipmentType;
	}

	public void setEquipmentType(String value)
	{
		mEquipmentType = value;
	}

	public int getControlCategoryId()
	{
		return mControlCategoryId;
	}

	public void setControlCategoryId(int value)
	{
		mControlCategoryId = value;
	}

	public int getLocationId()
	{
		return mLocationId;
	}

	public void setLocationId(int value)
	{
		mLocationId = value;
	}

	public boolean getOnlyMissingUserManual()
	{
		return mOnlyMissingUserManual;
	}

	public void setOnlyMissingUserManual(boolean value)
	{
		mOnlyMissingUserManual = value;
	}

	public boolean getOnlyMissingCertificate()
	{
		return mOnlyMissingCertificate;
	}

	public void setOnlyMissingCertificate(boolean value)
	{
		mOnlyMissingCertificate = value;
	}

	public boolean getIncludeInspectedEquipment()
	{
		return mIncludeInspectedEquipment;
	}

	public void setIncludeInspectedEquipment(boolean value)
	{
		mIncludeInspectedEquipment = value;
	}

	@Override
	protected String getTagName()
	{
		return "SearchCriteria";
	}

	/**
	 * An existing job key is reset in place rather than replaced, so a DoubleKey obtained earlier
	 * from getJobKey sees the cleared values.
	 */
	@Override
	public void reset()
	{
        mSearchCriteriaLocalId = "";
        mOnlyMissingCertificate = false;
        mOnlyMissingUserManual = false;
        mIncludeInspectedEquipment = false;
        mEquipmentIds = "";
        mEquipmentType = "";
        mPlacement = "";
        mControlCategoryId = -1;
        mLocationId = -1;

        if(null == mJobKey)
		{
			mJobKey = new DoubleKey();
		}
        else
		{
			mJobKey.reset();
		}
	}

	@Override
	protected Element generateContent(Document doc)
	{
		Element currentRoot = doc.createElement(getTagName());

        XmlHelper.createChildNode(doc, currentRoot, "SearchCriteriaLocalID", mSearchCriteriaLocalId);
        // The inherited helper writes the key's two parts under JobId and JobLocalID, the same
        // tags loadFieldData reads into mJobKey.id and mJobKey.localId.
        createChildNodes(doc, currentRoot, mJobKey, "JobId", "JobLocalID");
        XmlHelper.createChildNode(doc, currentRoot, "ControlCategoryId", mControlCategoryId);
        XmlHelper.createChildNode(doc, currentRoot, "LocationId", mLocationId);
        XmlHelper.createChildNode(doc, currentRoot, "OnlyMissingCertificate", mOnlyMissingCertificate);
        XmlHelper.createChildNode(doc, currentRoot, "OnlyMissingUserManual", mOnlyMissingUserManual);
        XmlHelper.createChildNode(doc, currentRoot, "IncludeInspectedEquipment", mIncludeInspectedEquipment);
        XmlHelper.createChildNode(doc, currentRoot, "EquipmentIds", mEquipmentIds);
        XmlHelper.createChildNode(doc, currentRoot, "EquipmentType", mEquipmentType);
        XmlHelper.createChildNode(doc, currentRoot, "Placement", mPlacement);

		return currentRoot;
	}

	/**
	 * Called with the parser on a child start tag. The tag name is read before nextText, which
	 * consumes the element's text and moves the parser to its end tag. Tags that match no field
	 * are read and dropped without error.
	 */
	@Override
	protected void loadFieldData(KXmlParser xpp) throws XmlPullParserException, IOException
	{
		String tagName = xpp.getName();
		String value = xpp.nextText();

        if(tagName.equals("SearchCriteriaLocalID"))
		{
			mSearchCriteriaLocalId = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("JobId"))
		{
			// Requires mJobKey to exist, as reset() creates it; without it this line throws
			// NullPointerException.
			mJobKey.id = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("JobLocalID"))
		{
			mJobKey.localId = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("ControlCategoryId"))
		{
			mControlCategoryId = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("LocationId"))
		{
			mLocationId = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("OnlyMissingCertificate"))
		{
			// The three flags are parsed with toBooleanFromBit, while the ids go through toInteger
			// and the strings through getEscapeNullValue.
			mOnlyMissingCertificate = TypeHelper.toBooleanFromBit(value);
		}
		else if(tagName.equals("OnlyMissingUserManual"))
		{
			mOnlyMissingUserManual = TypeHelper.toBooleanFromBit(value);
		}
		else if(tagName.equals("IncludeInspectedEquipment"))
		{
			mIncludeInspectedEquipment = TypeHelper.toBooleanFromBit(value);
		}
		else if(tagName.equals("EquipmentIds"))
		{
			mEquipmentIds = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("EquipmentType"))
		{
			mEquipmentType = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("Placement"))
		{
			mPlacement = StringHelper.getEscapeNullValue(value);
		}
	}
}
