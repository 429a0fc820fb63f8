/*
 * Snapshots application settings and user credentials into one object stored as an XML element
 * named Setting. Values come in through loadData, from a UserCredentials object or from
 * GlobalSettings, or through loadFieldData when XML is parsed. restoreToGlobalSettings pushes the
 * values back into the GlobalSettings singleton, rebuilds the credentials as XML and calls
 * saveData once. generateContent and loadFieldData share tag names, so a tag renamed in one must
 * be renamed in the other.
 */
package onix.ep.inspection.classes;

import java.io.IOException;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.orderimportservice.entities.XmlObjectBase;
import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class SettingItem  extends XmlObjectBase
{
	private String mOrderNo;
    private String mCustomerOrderNo;
    /**
     * Holds a service URI after loadData(GlobalSettings), but restoreToGlobalSettings also accepts
     * a service name here.
     */
    private String mDefaultServer;
    private int mDefaultBufferSize;
    private int mCustomerLocation;
    /**
     * Filled from GlobalSettings.getInspectionNumber and written back through setInspectionNumber.
     */
    private int mInspectionRandomDescriptionLastUsedId;
    /**
     * mCustomerCompany comes from the current company in GlobalSettings, while mCompany comes from
     * the user credentials; the two stay separate in both directions.
     */
    private int mCustomerCompany;
    private int mCompany;
    /**
     * mCompany, mUserName, mPassword, mUserId, mUserCategory, mIsAuthorized and mUserPrivilege
     * form the credential group moved by loadData(UserCredentials) and restoreToGlobalSettings.
     */
    private String mUserName;
    private String mPassword;
    private String mUserId;
    private int mUserCategory;
    private int mWarnIfLowerThan;
    private boolean mIsAuthorized;
    /**
     * ApplicationType and ApplicationVersion are set only by reset, their setters or XML. Neither
     * loadData touches them, and restoreToGlobalSettings does not write them back.
     */
    private String mApplicationType;
    private String mApplicationVersion;
    /**
     * Kept as a string and copied as is between GlobalSettings, XML and this object; no date
     * parsing happens here.
     */
    private String mLastDownloadDate;
    private String mUserPrivilege;
    
    public int getInspectionRandomDescriptionLastUsedId()
	{
		return mInspectionRandomDescriptionLastUsedId;
	}

	public void setInspectionRandomDescriptionLastUsedId(int value)
	{
		mInspectionRandomDescriptionLastUsedId = value;
	}

	public int getWarnIfLowerThan()
	{
		return mWarnIfLowerThan;
	}

	public void setWarnIfLowerThan(int value)
	{
		mWarnIfLowerThan = value;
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

    public String getDefaultServer()
    {
         return mDefaultServer;
    }

    public void setDefaultServer(String value)
    {
         mDefaultServer = value;
    }

    public int getDefaultBufferSize()
    {
        return mDefaultBufferSize;
    }

    public void setDefaultBufferSize(int value)
    {
    	mDefaultBufferSize = value;
    }

    public int getCustomerLocation()
    {
        return mCustomerLocation;
    }

    public void setCustomerLocation(int value)
    {
    	mCustomerLocation = value;
    }

    public int getCustomerCompany()
    {
        return mCustomerCompany;
    }

    public void setCustomerCompany(int value)
    {
    	mCustomerCompany = value;
    }

	public int getCompany()
	{
		return mCompany;
	}

	public void setCompany(int value)
	{
		mCompany = value;
	}

	public String getUserName()
	{
		return mUserName;
	}

	public void setUserName(String value)
	{
		mUserName = value;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String value)
	{
		mPassword = value;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public void setUserId(String value)
	{
		mUserId = value;
	}

	public boolean getIsAuthorized()
	{
		return mIsAuthorized;
	}

	public void setIsAuthorized(boolean value)
	{
		mIsAuthorized = value;
	}

	public int getUserCategory()
	{
	    return mUserCategory;
	}

	public void setUserCategory(int value)
	{
	    mUserCategory = value;
	}

	public String getApplicationType()
	{
		return mApplicationType;
	}

	public void  setApplicationType(String value)
	{
		mApplicationType = value;
	}

	public String getApplicationVersion()
	{
		return mApplicationVersion;
	}

	public void  setApplicationVersion(String value)
	{
		mApplicationVersion = value;
	}

	public  String getLastDownloadDate()
	{
		return mLastDownloadDate;
	}

	public void  setLastDownloadDate(String value)
	{
		mLastDownloadDate = value;
	}

	public String getUserPrivillege()
	{
		return mUserPrivilege;
	}

	public void setUserPrivillege(String value)
	{
		mUserPrivilege = value;
	}

	@Override
	protected String getTagName()
	{
		return "Setting";
	}

	/**
	 * Every field goes to the ignore constant for its type, except mUserCategory, which becomes 0,
	 * and mIsAuthorized, which becomes false.
	 */
	@Override
	public void reset()
	{
		mInspectionRandomDescriptionLastUsedId = Constants.IGNORE_VALUE_INT;
        mWarnIfLowerThan = Constants.IGNORE_VALUE_INT;
        mDefaultBufferSize = Constants.IGNORE_VALUE_INT;
        mCustomerCompany = Constants.IGNORE_VALUE_INT;
        mCustomerLocation = Constants.IGNORE_VALUE_INT;
        mOrderNo = Constants.IGNORE_VALUE_STRING;
        mCustomerOrderNo = Constants.IGNORE_VALUE_STRING;
        mDefaultServer = Constants.IGNORE_VALUE_STRING;
        mCompany = Constants.IGNORE_VALUE_INT;
        mUserName = Constants.IGNORE_VALUE_STRING;
        mPassword = Constants.IGNORE_VALUE_STRING;
        mUserId = Constants.IGNORE_VALUE_STRING;
        mUserCategory = 0;
        mIsAuthorized = false;
        mApplicationType = Constants.IGNORE_VALUE_STRING;
        mApplicationVersion = Constants.IGNORE_VALUE_STRING;
        mLastDownloadDate = Constants.IGNORE_VALUE_STRING;
        mUserPrivilege = Constants.IGNORE_VALUE_STRING;
	}

	/**
	 * Children are written in a fixed order, with ApplicationVersion before ApplicationType.
	 * loadFieldData matches by name, so the order does not matter when reading back.
	 */
	@Override
	protected Element generateContent(Document doc)
	{
		Element currentRoot = doc.createElement(getTagName());

		XmlHelper.createChildNode(doc, currentRoot, "InspectionRandomDescriptionLastUsedId", mInspectionRandomDescriptionLastUsedId);
        XmlHelper.createChildNode(doc, currentRoot, "WarnIfLowerThan", mWarnIfLowerThan);
        XmlHelper.createChildNode(doc, currentRoot, "DefaultBufferSize", mDefaultBufferSize);
        XmlHelper.createChildNode(doc, currentRoot, "CustomerCompany", mCustomerCompany);
        XmlHelper.createChildNode(doc, currentRoot, "CustomerLocation", mCustomerLocation);
        XmlHelper.createChildNode(doc, currentRoot, "OrderNo", mOrderNo);
        XmlHelper.createChildNode(doc, currentRoot, "CustomerOrderNo", mCustomerOrderNo);
        XmlHelper.createChildNode(doc, currentRoot, "DefaultServer", mDefaultServer);
        XmlHelper.createChildNode(doc, currentRoot, "Company", mCompany);
        XmlHelper.createChildNode(doc, currentRoot, "UserName", mUserName);
        XmlHelper.createChildNode(doc, currentRoot, "Password", mPassword);
        XmlHelper.createChildNode(doc, currentRoot, "UserID", mUserId);
        XmlHelper.createChildNode(doc, currentRoot, "UserCategory", mUserCategory);
        XmlHelper.createChildNode(doc, currentRoot, "IsAuthorized", mIsAuthorized);
        XmlHelper.createChildNode(doc, currentRoot, "ApplicationVersion", mApplicationVersion);
        XmlHelper.createChildNode(doc, currentRoot, "ApplicationType", mApplicationType);
        XmlHelper.createChildNode(doc, currentRoot, "LastDownloadDate", mLastDownloadDate);
        XmlHelper.createChildNode(doc, currentRoot, "UserPrivilege", mUserPrivilege);
		return currentRoot;
	}

	/**
	 * Reads one child element per call: the name is taken first, then nextText consumes the text.
	 * Integers go through toInteger, IsAuthorized through toBooleanFromBit and strings through
	 * getEscapeNullValue; unknown tags are ignored.
	 */
	@Override
	protected void loadFieldData(KXmlParser xpp) throws XmlPullParserException, IOException
	{
		String tagName = xpp.getName();
		String value = xpp.nextText();

		if(tagName.equals("InspectionRandomDescriptionLastUsedId"))
		{
			mInspectionRandomDescriptionLastUsedId = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("WarnIfLowerThan"))
		{
			mWarnIfLowerThan = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("DefaultBufferSize"))
		{
			mDefaultBufferSize = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("CustomerCompany"))
		{
			mCustomerCompany = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("CustomerLocation"))
		{
			mCustomerLocation = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("OrderNo"))
		{
			mOrderNo = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("CustomerOrderNo"))
		{
			mCustomerOrderNo = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("DefaultServer"))
		{
			mDefaultServer = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("Company"))
		{
			mCompany = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("UserName"))
		{
			mUserName = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("Password"))
		{
			mPassword = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("UserID"))
		{
			mUserId = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("UserCategory"))
		{
			mUserCategory = TypeHelper.toInteger(value);
		}
		else if(tagName.equals("IsAuthorized"))
		{
			mIsAuthorized = TypeHelper.toBooleanFromBit(value);
		}
		else if(tagName.equals("ApplicationType"))
		{
			mApplicationType = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("ApplicationVersion"))
		{
			mApplicationVersion = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("LastDownloadDate"))
		{
			mLastDownloadDate = StringHelper.getEscapeNullValue(value);
		}
		else if(tagName.equals("UserPrivilege"))
		{
			mUserPrivilege = StringHelper.getEscapeNullValue(value);
		}
	}
	
	/**
	 * Copies only the credential fields. A null argument leaves everything unchanged, and fields
	 * this method does not cover keep their previous values.
	 */
	public void loadData(UserCredentials userCredentials)
	{
		if(null != userCredentials)
		{
			mCompany = userCredentials.getCompany();
			mUserName = userCredentials.getUsername();
			mPassword = userCredentials.getPassword();
			mUserId = userCredentials.getUserId();
			mIsAuthorized = userCredentials.getIsAuthorized();
			mUserCategory = userCredentials.getUserCategory();
			mUserPrivilege = userCredentials.getUserPrivilege();
		}
	}

	/**
	 * Copies the settings fields and turns the configured server name into its URI through
	 * BaseApplication. When no service has that name, the server falls back to the ignore string
	 * rather than keeping an older value.
	 */
	public void loadData(GlobalSettings globalSettings)
	{
		if(null != globalSettings)
		{
			mInspectionRandomDescriptionLastUsedId = globalSettings.getInspectionNumber();
			mWarnIfLowerThan = globalSettings.getWarnIfLowerThan();
			mDefaultBufferSize = globalSettings.getDefaultBufferSize();
			mCustomerCompany = globalSettings.getCurrentCompany();
			mCustomerLocation = globalSettings.getCurrentLocation();
			mOrderNo = globalSettings.getCurrentOrderNumber();
			mCustomerOrderNo = globalSettings.getCurrentCustomerOrderNumber();
			mLastDownloadDate = globalSettings.getLastDownloadDate();
			
			// The result of getInstance() is dereferenced directly, so the application instance
			// must exist when this runs.
			BaseApplication app = BaseApplication.getInstance();
			ServiceAddress address =  app.getServiceAddressByName(globalSettings.getServerName());
			if(null != address)
			{
				mDefaultServer = address.getUri();
			}
			else
			{
				mDefaultServer = Constants.IGNORE_VALUE_STRING;
			}
		}
	}

	/**
	 * Writes values back in the opposite direction to both loadData overloads and passes false to
	 * each setter. saveData is called only once, after every value has been set.
	 */
	public void restoreToGlobalSettings()
	{
		GlobalSettings instance = GlobalSettings.getInstance();
		instance.setInspectionNumber(mInspectionRandomDescriptionLastUsedId, false);
		instance.setWarnIfLowerThan(mWarnIfLowerThan, false);
		instance.setDefaultBufferSize(mDefaultBufferSize, false);
		instance.setCurrentCompany(mCustomerCompany, false);
		instance.setCurrentLocation(mCustomerLocation, false);
		instance.setCurrentOrderNumber(mOrderNo, false);
		instance.setCurrentCustomerOrderNumber(mCustomerOrderNo, false);
		instance.setLastDownloadDate(mLastDownloadDate, false);
		
		// A null server skips the lookup, leaving the stored server name as it was.
		if(null != mDefaultServer)
		{
			// The stored server may be either a URI or a service name
			ServiceAddress address = null;
			if(mDefaultServer.startsWith("http://") || mDefaultServer.startsWith("https://"))
			{
				address =  BaseApplication.getInstance().getServiceAddressByUri(mDefaultServer);
			}
			else
			{
				address =  BaseApplication.getInstance().getServiceAddressByName(mDefaultServer);
			}
			// If neither lookup finds a service, the server name in GlobalSettings stays
			// unchanged.
			if(null != address)
			{
				instance.setServerName(address.getName(), false);
			}
		}
		
		// The credentials are rebuilt from the fields into a fresh UserCredentials and stored in
		// GlobalSettings as its generated XML, not as separate values.
		UserCredentials userCredentials = new UserCredentials();
		
		userCredentials.setCompany(mCompany);
		userCredentials.setIsAuthorized(mIsAuthorized);
		userCredentials.setUserId(mUserId);
		userCredentials.setUsername(mUserName);
		userCredentials.setPassword(mPassword, false);
		userCredentials.setUserCategory(mUserCategory);
		userCredentials.setUserPrivilege(mUserPrivilege);
		
		instance.setXmlUserCredentials(userCredentials.generateXml(), false);
		
		instance.saveData();
	}
}
