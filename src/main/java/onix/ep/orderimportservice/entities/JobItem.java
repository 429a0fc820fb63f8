/*
 * Maps one job record to and from an XML element named Job. generateContent writes the key and
 * most fields as child nodes, and loadFieldData fills one field from the element at the parser's
 * position, chosen by its name. reset returns every field to an IGNORE_VALUE sentinel, false or
 * zero. The key is a DoubleKey object, written and read as the JobId and JobLocalID tags. Numbers,
 * dates and bit flags go through TypeHelper converters, and strings go through
 * StringHelper.getEscapeNullValue. mKey is assigned only in reset within this class, so reset must
 * have run before a key element is loaded or getKey is used.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.util.Date;

import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class JobItem extends XmlObjectItemBase 
{
	/**
	 * Holds the id and localId read from JobId and JobLocalID. reset creates it once and
	 * afterwards only resets it in place, so the same object lives for the item's lifetime.
	 */
	private DoubleKey mKey;
	private int mCertificateNumber;
	private String mDescription;
	private Date mJobDate;
	private int mJobForm;
	private int mJobType;
	private int mContactExpert;
	private int mContactResponsibleExpert;
	private int mCompanyId;
	private int mCompanyCustomer;
	private int mRecurrenceInterval;
	private int mRecurrenceUnit;
	private int mJobStatus;
	private int mControlReport;
	private String mComment;
	private int mEquipmentMain;
	private boolean mFiled;
	private Date mDateExpires;
	private int mContactFiledBy;
	private Date mDateFiled;
	private int mLocationId;
	private String mCertificateString;
	private int mIsImported;
	private int mProject;
	private String mOrderNo;
	private String mCustomerOrderNo;
	private int mJobPrevious;
	private boolean mAutoGenerateNextJob;
	private String mEquipmentTestedAccTo;
	private boolean mIsTemporaryCreated;
	private int mJobFormLanguage;
	/**
	 * Written right after the key in generateContent and read by name like every other field.
	 */
	private int mObjectState;
	/**
	 * This field and mIncompleteChecklist are set only through their setters and reset. They are
	 * neither written by generateContent nor read by loadFieldData, so they do not survive a trip
	 * through XML.
	 */
	private int mEquipmentCount;
	private boolean mIncompleteChecklist;

	
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		mKey = null;
	}
	
	/**
	 * Returns the held key object itself, so changes made through it show up in the next
	 * generateContent. Within this class it stays null until reset has run.
	 */
	public DoubleKey getKey() 
	{
		return mKey;
	}

	public int getCertificateNumber() 
	{
		return mCertificateNumber;
	}
	
	public void setCertificateNumber(int value) 
	{
		mCertificateNumber = value;
	}

	public String getDescription() 
	{
		return mDescription;
	}
	
	public void setDescription(String value) 
	{
		mDescription = value;
	}

	public Date getJobDate() 
	{
		return mJobDate;
	}
	
	public void setJobDate(Date value) 
	{
		mJobDate = value;
	}

	public int getJobForm() 
	{
		return mJobForm;
	}
	
	public void setJobForm(int value) 
	{
		mJobForm = value;
	}

	public int getJobType() 
	{
		return mJobType;
	}
	
	public void setJobType(int value) 
	{
		mJobType = value;
	}

	public int getContactExpert() 
	{
		return mContactExpert;
	}
	
	public void setContactExpert(int value) 
	{
		mContactExpert = value;
	}

	public int getContactResponsibleExpert() 
	{
		return mContactResponsibleExpert;
	}
	
	public void setContactResponsibleExpert(int value) 
	{
		mContactResponsibleExpert = value;
	}

	public int getCompanyId() 
	{
		return mCompanyId;
	}
	
	public void setCompanyId(int value) 
	{
		mCompanyId = value;
	}

	public int getCompanyCustomer() 
	{
		return mCompanyCustomer;
	}
	
	public void setCompanyCustomer(int value) 
	{
		mCompanyCustomer = value;
	}

	public int getRecurrenceInterval()
	{
		return mRecurrenceInterval;
	}
	
	public void setRecurrenceInterval(int value)
	{
		mRecurrenceInterval = value;
	}
	
	public int getRecurrenceUnit()
	{
		return mRecurrenceUnit;
	}
	
	public void setRecurrenceUnit(int value)
	{
		mRecurrenceUnit = value;
	}
	
	public int getJobStatus() 
	{
		return mJobStatus;
	}
	
	public void setJobStatus(int value) 
	{
		mJobStatus = value;
	}

	public int getControlReport() 
	{
		return mControlReport;
	}
	
	public void setControlReport(int value) 
	{
		mControlReport = value;
	}

	public String getComment() 
	{
		return mComment;
	}
	
	public void setComment(String value) 
	{
		mComment = value;
	}

	public int getEquipmentMain() 
	{
		return mEquipmentMain;
	}
	
	public void setEquipmentMain(int value) 
	{
		mEquipmentMain = value;
	}

	public boolean getFiled() 
	{
		return mFiled;
	}
	
	public void setFiled(boolean value) 
	{
		mFiled = value;
	}

	public Date getDateExpires() 
	{
		return mDateExpires;
	}
	
	public void setDateExpires(Date value) 
	{
		mDateExpires = value;
	}

	public int getContactFiledBy() 
	{
		return mContactFiledBy;
	}
	
	public void setContactFiledBy(int value) 
	{
		mContactFiledBy = value;
	}
	
	public Date getDateFiled() 
	{
		return mDateFiled;
	}
	
	public void setDateFiled(Date value) 
	{
		mDateFiled = value;
	}
	
	public int getLocationId() 
	{
		return mLocationId;
	}
	
	public void setLocationId(int value) 
	{
		mLocationId = value;
	}
	
	public String getCertificateString() 
	{
		return mCertificateString;
	}
	
	public void setCertificateString(String value) 
	{
		mCertificateString = value;
	}
	
	public int getIsImported() 
	{
		return mIsImported;
	}
	
	public void setIsImported(int value) 
	{
		mIsImported = value;
	}
	
	public int getProject() 
	{
		return mProject;
	}
	
	public void setProject(int value) 
	{
		mProject = value;
	}
	
	public String getOrderNo() 
	{
		return mOrderNo;
	}
	
	public void setOrderNo(String value) 
	{
		mOrderNo = value;
	}
	
	public String getCustomerOrderNo() 
	{
		return mCustomerOrderNo;
	}
	
	public void setCustomerOrderNo(String value) 
	{
		mCustomerOrderNo = value;
	}
	
	public int getJobPrevious() 
	{
		return mJobPrevious;
	}
	
	public void setJobPrevious(int value) 
	{
		mJobPrevious = value;
	}

	public boolean getAutoGenerateNextJob()
	{
		return mAutoGenerateNextJob;
	}
	
	public void setAutoGenerateNextJob(boolean value)
	{
		mAutoGenerateNextJob = value;
	}

	public String getEquipmentTestedAccTo() 
	{
		return mEquipmentTestedAccTo;
	}
	
	public void setEquipmentTestedAccTo(String value) 
	{
		mEquipmentTestedAccTo = value;
	}

	public boolean getIsTemporaryCreated()
	{
		return mIsTemporaryCreated;
	}
	
	public void setIsTemporaryCreated(boolean value)
	{
		mIsTemporaryCreated = value;
	}
	
	public int getJobFormLanguage()
	{
		return mJobFormLanguage;
	}
	
	public void setJobFormLanguage(int value)
	{
		mJobFormLanguage = value;
	}
	
	public int getObjectState()
	{
		return mObjectState;
	}
	
	public void setObjectState(int value)
	{
		mObjectState = value;
	}
	
	public int getEquipmentCount()
	{
		return mEquipmentCount;
	}
	
	public void setEquipmentCount(int value)
	{
		mEquipmentCount = value;
	}
	
	public boolean getIncompleteChecklist()
	{
		return mIncompleteChecklist;
	}
	
	public void setIncompleteChecklist(boolean value)
	{
		mIncompleteChecklist = value;
	}

	/**
	 * Names the element that generateContent creates; loadFieldData never checks this name.
	 */
	@Override
	protected String getTagName() 
	{
		return "Job";
	}
	
	/**
	 * Builds a detached Job element in the given document. The caller must attach it where it
	 * belongs.
	 */
	@Override
	protected Element generateContent(Document doc) 
	{
		Element item = doc.createElement(getTagName());
		
		// Uses the same two tag names that loadFieldData matches for mKey.id and mKey.localId, so
		// a written key reads back into the same parts.
		createChildNodes(doc, item, mKey, "JobId", "JobLocalID");
		
		// Parsing dispatches on names, so the order of these children matters only to readers of
		// the XML, not to loadFieldData.
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		XmlHelper.createChildNode(doc, item, "CertificateNumber", mCertificateNumber);
		XmlHelper.createChildNode(doc, item, "Description", mDescription);
		XmlHelper.createChildNode(doc, item, "JobDate", mJobDate);
		XmlHelper.createChildNode(doc, item, "JobForm", mJobForm);
		XmlHelper.createChildNode(doc, item, "JobType", mJobType);		
		XmlHelper.createChildNode(doc, item, "ContactExpert", mContactExpert);
		XmlHelper.createChildNode(doc, item, "ContactResponsibleExpert", mContactResponsibleExpert);
		XmlHelper.createChildNode(doc, item, "CompanyId", mCompanyId);
		XmlHelper.createChildNode(doc, item, "CompanyCustomer", mCompanyCustomer);
		XmlHelper.createChildNode(doc, item, "RecurrenceInterval", mRecurrenceInterval);
		XmlHelper.createChildNode(doc, item, "RecurrenceUnit", mRecurrenceUnit);
		XmlHelper.createChildNode(doc, item, "JobStatus", mJobStatus);
		XmlHelper.createChildNode(doc, item, "ControlReport", mControlReport);
		XmlHelper.createChildNode(doc, item, "Comment", mComment);
		XmlHelper.createChildNode(doc, item, "EquipmentMain", mEquipmentMain);
		// Boolean fields use the boolean overload here and are read back through
		// TypeHelper.toBooleanFromBit. The two must stay paired for a value to round-trip.
		XmlHelper.createChildNode(doc, item, "Filed", mFiled);
		XmlHelper.createChildNode(doc, item, "DateExpires", mDateExpires);
		XmlHelper.createChildNode(doc, item, "ContactFiledBy", mContactFiledBy);
		XmlHelper.createChildNode(doc, item, "DateFiled", mDateFiled);
		XmlHelper.createChildNode(doc, item, "LocationId", mLocationId);
		XmlHelper.createChildNode(doc, item, "CertificateString", mCertificateString);
		XmlHelper.createChildNode(doc, item, "IsImported", mIsImported);
		XmlHelper.createChildNode(doc, item, "Project", mProject);
		XmlHelper.createChildNode(doc, item, "OrderNo", mOrderNo);
		XmlHelper.createChildNode(doc, item, "CustomerOrderNo", mCustomerOrderNo);
		XmlHelper.createChildNode(doc, item, "JobPrevious", mJobPrevious);
		XmlHelper.createChildNode(doc, item, "AutoGenerateNextJob", mAutoGenerateNextJob);
		XmlHelper.createChildNode(doc, item, "EquipmentTestedAccTo", mEquipmentTestedAccTo);
		XmlHelper.createChildNode(doc, item, "IsTemporaryCreated", mIsTemporaryCreated);
		// Last node written. mEquipmentCount and mIncompleteChecklist have no tag here or in
		// loadFieldData.
		XmlHelper.createChildNode(doc, item, "JobFormLanguage", mJobFormLanguage);
		
		return item;
	}
	
	/**
	 * Handles one element at the parser's current position by reading its name and text, then
	 * assigning the matching field. An element with an unknown name has its text consumed and
	 * dropped. If the same name appears twice, the later value overwrites the earlier one.
	 */
	@Override
	protected void loadFieldData(KXmlParser parser) throws XmlPullParserException, IOException
	{
		String nodeName = parser.getName();
		// nextText runs before the name check so that the text of ignored elements is consumed
		// too. By the XmlPull contract it leaves the parser on the element's end tag and throws if
		// the element holds child elements.
		String value = parser.nextText();
		
		if (nodeName.equals("JobId"))
		{
			// This dereferences mKey without a check, so this branch depends on reset having
			// created the key.
			mKey.id = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("JobLocalID"))
		{
			// String fields, like this one, go through getEscapeNullValue rather than being stored
			// raw. The same holds for Description, Comment, CertificateString, OrderNo,
			// CustomerOrderNo and EquipmentTestedAccTo.
			mKey.localId = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("ObjectState"))
		{
			mObjectState = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("CertificateNumber"))
		{
			mCertificateNumber = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("Description"))
		{
			mDescription = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("JobDate"))
		{
			mJobDate = TypeHelper.toDate(value);
		}
		else if (nodeName.equals("JobForm"))
		{
			mJobForm = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("JobType"))
		{
			mJobType = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("ContactExpert"))
		{
			mContactExpert = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("ContactResponsibleExpert"))
		{
			mContactResponsibleExpert = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("CompanyId"))
		{
			mCompanyId = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("CompanyCustomer"))
		{
			mCompanyCustomer = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("RecurrenceInterval"))
		{
			mRecurrenceInterval = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("RecurrenceUnit"))
		{
			mRecurrenceUnit = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("JobStatus"))
		{
			mJobStatus = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("ControlReport"))
		{
			mControlReport = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("Comment"))
		{
			mComment = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("EquipmentMain"))
		{
			mEquipmentMain = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("Filed"))
		{
			mFiled = TypeHelper.toBooleanFromBit(value);
		}
		else if (nodeName.equals("DateExpires"))
		{
			mDateExpires = TypeHelper.toDate(value);
		}
		else if (nodeName.equals("ContactFiledBy"))
		{
			mContactFiledBy = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("DateFiled"))
		{
			mDateFiled = TypeHelper.toDate(value);
		}
		else if (nodeName.equals("LocationId"))
		{
			mLocationId = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("CertificateString"))
		{
			mCertificateString = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("IsImported"))
		{
			mIsImported = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("Project"))
		{
			mProject = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("OrderNo"))
		{
			mOrderNo = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("CustomerOrderNo"))
		{
			mCustomerOrderNo = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("JobPrevious"))
		{
			mJobPrevious = TypeHelper.toInteger(value);
		}
		else if (nodeName.equals("AutoGenerateNextJob"))
		{
			mAutoGenerateNextJob = TypeHelper.toBooleanFromBit(value);
		}
		else if (nodeName.equals("EquipmentTestedAccTo"))
		{
			mEquipmentTestedAccTo = StringHelper.getEscapeNullValue(value);
		}
		else if (nodeName.equals("IsTemporaryCreated"))
		{
			mIsTemporaryCreated = TypeHelper.toBooleanFromBit(value);
		}
		else if (nodeName.equals("JobFormLanguage"))
		{
			mJobFormLanguage = TypeHelper.toInteger(value);
		}
	}
	
	// Set every field to a default value
	@Override
	public void reset() 
	{
		// Reuses an existing key so that references already handed out by getKey see the cleared
		// values. A new key is created only on the first call.
		if (mKey == null)
		{
			mKey = new DoubleKey();
		}
		else
		{
			mKey.reset();
		}
		
		// Number, string and date fields get the IGNORE_VALUE sentinels, while the booleans get
		// false.
		mCertificateNumber = Constants.IGNORE_VALUE_INT;
		mDescription = Constants.IGNORE_VALUE_STRING;
		mJobDate = Constants.IGNORE_VALUE_DATE;
		mJobForm = Constants.IGNORE_VALUE_INT;
		mJobType = Constants.IGNORE_VALUE_INT;
		mContactExpert = Constants.IGNORE_VALUE_INT;
		mContactResponsibleExpert = Constants.IGNORE_VALUE_INT;
		mCompanyId = Constants.IGNORE_VALUE_INT;
		mCompanyCustomer = Constants.IGNORE_VALUE_INT;
		mRecurrenceInterval = Constants.IGNORE_VALUE_INT;
		mRecurrenceUnit = Constants.IGNORE_VALUE_INT;
		mJobStatus = Constants.IGNORE_VALUE_INT;
		mControlReport = Constants.IGNORE_VALUE_INT;
		mComment = Constants.IGNORE_VALUE_STRING;
		mEquipmentMain = Constants.IGNORE_VALUE_INT;
		mFiled = false;
		mDateExpires = Constants.IGNORE_VALUE_DATE;
		mContactFiledBy = Constants.IGNORE_VALUE_INT;
		mDateFiled = Constants.IGNORE_VALUE_DATE;
		mLocationId = Constants.IGNORE_VALUE_INT;
		mCertificateString = Constants.IGNORE_VALUE_STRING;
		mIsImported = Constants.IGNORE_VALUE_INT;
		mProject = Constants.IGNORE_VALUE_INT;
		mOrderNo = Constants.IGNORE_VALUE_STRING;
		mCustomerOrderNo = Constants.IGNORE_VALUE_STRING;
		mJobPrevious = Constants.IGNORE_VALUE_INT;
		mAutoGenerateNextJob = false;
		mEquipmentTestedAccTo = Constants.IGNORE_VALUE_STRING;
		mIsTemporaryCreated = false;
		mJobFormLanguage = Constants.IGNORE_VALUE_INT;
		mObjectState = Constants.IGNORE_VALUE_INT;
		// Takes plain 0 rather than the integer sentinel, unlike the other int fields.
		mEquipmentCount = 0;
		mIncompleteChecklist = false;
	}

}
