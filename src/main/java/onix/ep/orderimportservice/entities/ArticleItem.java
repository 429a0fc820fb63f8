/*
 * Holds one article record as a mutable bean that is read from and written to XML under the
 * element name "Article". reset puts every int, String and double field back to the matching
 * Constants.IGNORE_VALUE_* marker and every flag to false. loadFieldData expects the parser on one
 * child start tag: it reads that tag's name and text and converts the text into the field of the
 * same name, choosing the conversion by the field's type. generateContent does the reverse,
 * building a fresh "Article" DOM element with one child per field under the same tag names.
 * Through IValueText the item offers ArticleId as its value and ArticleNo as its text.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;

import onix.ep.utils.Constants;
import onix.ep.utils.IValueText;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class ArticleItem extends XmlObjectItemBase implements IValueText {
	/**
	 * Read back by getFieldValue as well as getArticleId, so it serves as this item's IValueText
	 * value.
	 */
	private int mArticleId;
	/**
	 * Read back by getFieldText, so it serves as the item's IValueText text.
	 */
	private String mArticleNo;
	private int mCompanyId;
	private int mArticleParent;
	private int mControlCategory;
	private String mWll;
	private String mMaker;
	private String mProdYear;
	private String mDistributor;
	private String mPlacement;
	private String mTypeInfo;
	private String mProdAccTo;
	private String mTestedAccTo;
	private double mTestLoadFactor;
	private String mSerialPrefix;
	private String mSerialSuffix;
	/**
	 * Every boolean field is reset to false rather than to an ignore marker, so after loading, a
	 * false flag looks the same whether its element said false or was absent.
	 */
	private boolean mInactive;
	private int mArticleOwner;
	private String mComment;
	private int mContactOwner;
	private String mJobComment;
	private String mCertifiedBy;
	private String mSwl;
	private String mType;
	private String mOwnerEquipmentID;
	private String mStoreLocation;
	private boolean mGroupEquipment;
	/**
	 * Together with mCreateJob and mFileJob, these flags are only stored, read and written here;
	 * nothing in this class acts on them.
	 */
	private boolean mCreateEquipment;
	private boolean mCreateJob;
	private boolean mFileJob;
	private String mMailTo;
	private boolean mIsArticleGlobalVisible;
	private boolean mIsVisibleInDropDowns;
	private boolean mIsPortable;
	private int mArticleStatusId;
	
	public int getArticleId() {
		return mArticleId;
	}
	public void setArticleId(int value) {
		mArticleId = value;
	}
	
	public String getArticleNo() {
		return mArticleNo;
	}
	public void setArticleNo(String value) {
		mArticleNo = value;
	}
	
	public int getCompanyId() {
		return mCompanyId;
	}
	public void setCompanyId(int value) {
		mCompanyId = value;
	}
	
	public int getArticleParent() {
		return mArticleParent;
	}
	public void setArticleParent(int value) {
		mArticleParent = value;
	}
	
	public int getControlCategory() {
		return mControlCategory;
	}
	public void setControlCategory(int value) {
		mControlCategory = value;
	}
	
	public String getWll() {
		return mWll;
	}
	public void setWll(String value) {
		mWll = value;
	}
	
	public String getMaker() {
		return mMaker;
	}
	public void setMaker(String value) {
		mMaker = value;
	}
	
	public String getProdYear() {
		return mProdYear;
	}
	public void setProdYear(String value) {
		mProdYear = value;
	}
	
	public String getDistributor() {
		return mDistributor;
	}
	public void setDistributor(String value) {
		mDistributor = value;
	}
	
	public String getPlacement() {
		return mPlacement;
	}
	public void setPlacement(String value) {
		mPlacement = value;
	}
	
	public String getTypeInfo() {
		return mTypeInfo;
	}
	public void setTypeInfo(String value) {
		mTypeInfo = value;
	}
	
	public String getProdAccTo() {
		return mProdAccTo;
	}
	public void setProdAccTo(String value) {
		mProdAccTo = value;
	}
	
	public String getTestedAccTo() {
		return mTestedAccTo;
	}
	public void setTestedAccTo(String value) {
		mTestedAccTo = value;
	}
	
	public double getTestLoadFactor() {
		return mTestLoadFactor;
	}
	public void setTestLoadFactor(double value) {
		mTestLoadFactor = value;
	}
	
	public String getSerialPrefix() {
		return mSerialPrefix;
	}
	public void setSerialPrefix(String value) {
		mSerialPrefix = value;
	}
	
	public String getSerialSuffix() {
		return mSerialSuffix;
	}
	public void setSerialSuffix(String value) {
		mSerialSuffix = value;
	}
	
	public boolean getInactive() {
		return mInactive;
	}
	public void setInactive(boolean value) {
		mInactive = value;
	}
	
	public int getArticleOwner() {
		return mArticleOwner;
	}
	public void setArticleOwner(int value) {
		mArticleOwner = value;
	}
	
	public String getComment() {
		return mComment;
	}
	public void setComment(String value) {
		mComment = value;
	}
	
	public int getContactOwner() {
		return mContactOwner;
	}
	public void setContactOwner(int value) {
		mContactOwner = value;
	}
	
	public String getJobComment() {
		return mJobComment;
	}
	public void setJobComment(String value) {
		mJobComment = value;
	}
	
	public String getCertifiedBy() {
		return mCertifiedBy;
	}
	public void setCertifiedBy(String value) {
		mCertifiedBy = value;
	}
	
	public String getSwl() {
		return mSwl;
	}
	public void setSwl(String value) {
		mSwl = value;
	}
	
	public String getType() {
		return mType;
	}
	public void setType(String value) {
		mType = value;
	}
	
	public String getOwnerEquipmentID() {
		return mOwnerEquipmentID;
	}
	public void setOwnerEquipmentID(String value) {
		mOwnerEquipmentID = value;
	}
	
	public String getStoreLocation() {
		return mStoreLocation;
	}
	public void setStoreLocation(String value) {
		mStoreLocation = value;
	}
	
	public boolean getGroupEquipment() {
		return mGroupEquipment;
	}
	public void setGroupEquipment(boolean value) {
		mGroupEquipment = value;
	}
	
	public boolean getCreateEquipment() {
		return mCreateEquipment;
	}
	public void setCreateEquipment(boolean value) {
		mCreateEquipment = value;
	}
	
	public boolean getCreateJob() {
		return mCreateJob;
	}
	public void setCreateJob(boolean value) {
		mCreateJob = value;
	}
	
	public boolean getFileJob() {
		return mFileJob;
	}
	public void setFileJob(boolean value) {
		mFileJob = value;
	}
	
	public String getMailTo() {
		// Same as a plain getter; the parentheses change nothing.
		return (mMailTo);
	}
	public void setMailTo(String value) {
		mMailTo = value;
	}
	
	public boolean getIsArticleGlobalVisible() {
		return mIsArticleGlobalVisible;
	}
	public void setIsArticleGlobalVisible(boolean value) {
		mIsArticleGlobalVisible = value;
	}
	
	public boolean getIsVisibleInDropDowns() {
		return mIsVisibleInDropDowns;
	}
	public void setIsVisibleInDropDowns(boolean value) {
		mIsVisibleInDropDowns = value;
	}
	
	public boolean getIsPortable() {
		return mIsPortable;
	}
	public void setIsPortable(boolean value) {
		mIsPortable = value;
	}
	
	public int getArticleStatusId() {
		return mArticleStatusId;
	}
	public void setArticleStatusId(int value) {
		mArticleStatusId = value;
	}	
	
	// Overridden Methods
	@Override
	protected String getTagName() {
		// Equals the item tag name that Articles returns, so changing one without the other makes
		// them disagree.
		return ("Article");
	}
	
	// IValueText Implementation
	public int getFieldValue() {
		// Returns the numeric id, not the article number; getFieldText supplies that.
		return mArticleId;
	}
	public String getFieldText() {
		return mArticleNo;
	}
	
	@Override
	public void reset() {
		// Each int, String and double field gets the Constants marker for its type; a new field
		// needs a line here too or it keeps its old value after a reset.
		mArticleId = Constants.IGNORE_VALUE_INT;
		mArticleNo = Constants.IGNORE_VALUE_STRING;
		mCompanyId = Constants.IGNORE_VALUE_INT;
		mArticleParent = Constants.IGNORE_VALUE_INT;
		mControlCategory = Constants.IGNORE_VALUE_INT;
		mWll = Constants.IGNORE_VALUE_STRING;
		mMaker = Constants.IGNORE_VALUE_STRING;
		mProdYear = Constants.IGNORE_VALUE_STRING;
		mDistributor = Constants.IGNORE_VALUE_STRING;
		mPlacement = Constants.IGNORE_VALUE_STRING;
		mTypeInfo = Constants.IGNORE_VALUE_STRING;
		mProdAccTo = Constants.IGNORE_VALUE_STRING;
		mTestedAccTo = Constants.IGNORE_VALUE_STRING;
		mTestLoadFactor = Constants.IGNORE_VALUE_DOUBLE;
		mSerialPrefix = Constants.IGNORE_VALUE_STRING;
		mSerialSuffix = Constants.IGNORE_VALUE_STRING;
		// Flags have no ignore marker in this method, so false is used.
		mInactive = false;
		mArticleOwner = Constants.IGNORE_VALUE_INT;
		mComment = Constants.IGNORE_VALUE_STRING;
		mContactOwner = Constants.IGNORE_VALUE_INT;
		mJobComment = Constants.IGNORE_VALUE_STRING;
		mCertifiedBy = Constants.IGNORE_VALUE_STRING;
		mSwl = Constants.IGNORE_VALUE_STRING;
		mType = Constants.IGNORE_VALUE_STRING;
		mOwnerEquipmentID = Constants.IGNORE_VALUE_STRING;
		mStoreLocation = Constants.IGNORE_VALUE_STRING;
		mGroupEquipment = false;
		mCreateEquipment = false;
		mCreateJob = false;
		mFileJob = false;
		mMailTo = Constants.IGNORE_VALUE_STRING;
		mIsArticleGlobalVisible = false;
		mIsVisibleInDropDowns = false;
		mIsPortable = false;
		// ArticleStatusId is the last field reset, which also matches the last child written by
		// generateContent.
		mArticleStatusId = Constants.IGNORE_VALUE_INT;
	}

	@Override
	protected void loadFieldData(KXmlParser parser)
			throws XmlPullParserException, IOException {
		// Read before nextText, which moves the parser past the start tag onto the matching end
		// tag.
		String tagName = parser.getName();
		// XmlPull's nextText returns the element's text, or an empty string for an empty element,
		// and throws if the child holds nested elements; it runs for every tag, so children with
		// names no branch matches are consumed and dropped.
		String tagValue = parser.nextText();
		// Names are matched exactly and case-sensitively, and each name is tested in turn until
		// one matches.
		if (tagName.equals("ArticleId")) {
			// Integer fields all go through TypeHelper.toInteger; how empty or malformed text
			// turns into a number is decided there, not here.
			mArticleId = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("ArticleNo")) {
			// String fields pass through StringHelper.getEscapeNullValue instead of being stored
			// as raw parser text.
			mArticleNo = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("CompanyId")) {
			mCompanyId = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("ArticleParent")) {
			mArticleParent = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("ControlCategory")) {
			mControlCategory = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("WLL")) {
			mWll = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("Maker")) {
			mMaker = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("ProdYear")) {
			mProdYear = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("Distributor")) {
			mDistributor = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("Placement")) {
			mPlacement = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("TypeInfo")) {
			mTypeInfo = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("ProdAccTo")) {
			mProdAccTo = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("TestedAccTo")) {
			mTestedAccTo = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("TestLoadFactor")) {
			// Parsed as a double, unlike every other numeric field in this method.
			mTestLoadFactor = TypeHelper.toDouble(tagValue);
		} else if (tagName.equals("SerialPrefix")) {
			mSerialPrefix = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("SerialSuffix")) {
			mSerialSuffix = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("Inactive")) {
			// Most flags, Inactive included, are converted with toBooleanFromBit; FileJob is the
			// one exception.
			mInactive = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("ArticleOwner")) {
			mArticleOwner = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("Comment")) {
			mComment = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("ContactOwner")) {
			mContactOwner = TypeHelper.toInteger(tagValue);
		} else if (tagName.equals("JobComment")) {
			mJobComment = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("CertifiedBy")) {
			mCertifiedBy = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("SWL")) {
			mSwl = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("Type")) {
			mType = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("OwnerEquipmentID")) {
			mOwnerEquipmentID = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("StoreLocation")) {
			mStoreLocation = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("GroupEquipment")) {
			mGroupEquipment = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("CreateEquipment")) {
			mCreateEquipment = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("CreateJob")) {
			mCreateJob = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("FileJob")) {
			// FileJob alone goes through TypeHelper.toBoolean, while the other flags use
			// toBooleanFromBit. Swapping either changes which texts count as true for that flag.
			mFileJob = TypeHelper.toBoolean(tagValue);
		} else if (tagName.equals("MailTo")) {
			mMailTo = StringHelper.getEscapeNullValue(tagValue);
		} else if (tagName.equals("IsArticleGlobalVisible")) {
			mIsArticleGlobalVisible = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("IsVisibleInDropDowns")) {
			mIsVisibleInDropDowns = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("IsPortable")) {
			mIsPortable = TypeHelper.toBooleanFromBit(tagValue);
		} else if (tagName.equals("ArticleStatusId")) {
			// There is no final else, so an unrecognised tag leaves every field as it was, whether
			// from reset or an earlier tag.
			mArticleStatusId = TypeHelper.toInteger(tagValue);
		}
	}

	/**
	 * Builds a new element from the current field values on every call and changes no field, so it
	 * can be called repeatedly.
	 */
	protected Element generateContent(Document doc) {
		Element itemNode;
		// The element takes its name from getTagName, keeping writing and the item tag name in one
		// place.
		itemNode = doc.createElement(getTagName());
		// The XmlHelper overload is picked by the Java type of the last argument (int, String,
		// double or boolean), so changing a field's type changes how its child is written.
		XmlHelper.createChildNode(doc, itemNode, "ArticleId", mArticleId);
		XmlHelper.createChildNode(doc, itemNode, "ArticleNo", mArticleNo);
		XmlHelper.createChildNode(doc, itemNode, "CompanyId", mCompanyId);
		XmlHelper.createChildNode(doc, itemNode, "ArticleParent", mArticleParent);
		XmlHelper.createChildNode(doc, itemNode, "ControlCategory", mControlCategory);
		// Written with the same upper-case tag that loadFieldData matches; renaming either side
		// alone would leave this field unread on the way back.
		XmlHelper.createChildNode(doc, itemNode, "WLL", mWll);
		XmlHelper.createChildNode(doc, itemNode, "Maker", mMaker);
		XmlHelper.createChildNode(doc, itemNode, "ProdYear", mProdYear);
		XmlHelper.createChildNode(doc, itemNode, "Distributor", mDistributor);
		XmlHelper.createChildNode(doc, itemNode, "Placement", mPlacement);
		XmlHelper.createChildNode(doc, itemNode, "TypeInfo", mTypeInfo);
		XmlHelper.createChildNode(doc, itemNode, "ProdAccTo", mProdAccTo);
		XmlHelper.createChildNode(doc, itemNode, "TestedAccTo", mTestedAccTo);
		XmlHelper.createChildNode(doc, itemNode, "TestLoadFactor", mTestLoadFactor);
		XmlHelper.createChildNode(doc, itemNode, "SerialPrefix", mSerialPrefix);
		XmlHelper.createChildNode(doc, itemNode, "SerialSuffix", mSerialSuffix);
		// Booleans use XmlHelper's boolean overload; the text that ends up in the XML is decided
		// there.
		XmlHelper.createChildNode(doc, itemNode, "Inactive", mInactive);
		XmlHelper.createChildNode(doc, itemNode, "ArticleOwner", mArticleOwner);
		XmlHelper.createChildNode(doc, itemNode, "Comment", mComment);
		XmlHelper.createChildNode(doc, itemNode, "ContactOwner", mContactOwner);
		XmlHelper.createChildNode(doc, itemNode, "JobComment", mJobComment);
		XmlHelper.createChildNode(doc, itemNode, "CertifiedBy", mCertifiedBy);
		XmlHelper.createChildNode(doc, itemNode, "SWL", mSwl);
		XmlHelper.createChildNode(doc, itemNode, "Type", mType);
		XmlHelper.createChildNode(doc, itemNode, "OwnerEquipmentID", mOwnerEquipmentID);
		XmlHelper.createChildNode(doc, itemNode, "StoreLocation", mStoreLocation);
		XmlHelper.createChildNode(doc, itemNode, "GroupEquipment", mGroupEquipment);
		XmlHelper.createChildNode(doc, itemNode, "CreateEquipment", mCreateEquipment);
		XmlHelper.createChildNode(doc, itemNode, "CreateJob", mCreateJob);
		// Written through the same boolean overload as every other flag, even though loadFieldData
		// reads this one with TypeHelper.toBoolean.
		XmlHelper.createChildNode(doc, itemNode, "FileJob", mFileJob);
		XmlHelper.createChildNode(doc, itemNode, "MailTo", mMailTo);
		XmlHelper.createChildNode(doc, itemNode, "IsArticleGlobalVisible", mIsArticleGlobalVisible);
		XmlHelper.createChildNode(doc, itemNode, "IsVisibleInDropDowns", mIsVisibleInDropDowns);
		XmlHelper.createChildNode(doc, itemNode, "IsPortable", mIsPortable);
		// The order of these calls fixes the order of children in the output, while loadFieldData
		// matches by name in any order.
		XmlHelper.createChildNode(doc, itemNode, "ArticleStatusId", mArticleStatusId);

		// The element is created by doc but not attached to it here, so the caller decides where
		// it goes.
		return (itemNode);
	}
}
