/*
 * Holds one equipment record as typed fields and converts it between XML and memory. reset puts
 * every field back to an ignore marker from Constants (booleans to false) and creates or clears
 * the DoubleKey. loadFieldData handles one child element per call and sets the field whose tag
 * matches, while generateContent writes the fields back as children of an Equipment element under
 * the same tag names. copyValues and copyValuesFull copy another item's fields into this one, and
 * differ in which fields they leave alone. mKey is created only in reset, so reset must have run
 * before anything parses, serialises or copies into this item.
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

/**
 * Serialised under the tag from getTagName, which is the same tag Equipments.getItemTagName gives
 * for its entries.
 */
public class EquipmentItem extends XmlObjectItemBase {

	// / <summary>
	// / Ключ записи.
	// / </summary>
	private DoubleKey mKey;

	/**
	 * Returns the live key object, not a copy, so a caller that changes its id or localId changes
	 * this item. Within this class mKey is assigned only in reset and finalize, so it is null
	 * until reset has run once.
	 */
	public DoubleKey getKey() {
		return mKey;
	}

	/**
	 * Text fields like this one are stored as StringHelper.getEscapeNullValue returns them from
	 * the XML text, and hold Constants.IGNORE_VALUE_STRING after reset.
	 */
	private String mSerialNumber;

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String value) {
		mSerialNumber = value;
	}

	// / <summary>
	// / ID контакта, являющегося владельцем данного снаряжения.
	// / </summary>
	private int mEquipmentOwner;

	public int getEquipmentOwner() {
		return mEquipmentOwner;
	}

	public void setEquipmentOwner(int value) {
		mEquipmentOwner = value;
	}

	// / <summary>
	// / ID компании-владельца данного снаряжения.
	// / </summary>
	private int mCompanyOwner;

	public int getCompanyOwner() {
		return mCompanyOwner;
	}

	public void setCompanyOwner(int value) {
		mCompanyOwner = value;
	}

	// / <summary>
	// / ID снаряжения, присвоенное
	// / ответственным в данной компании (в нашей базе ID не
	// / меняется при указании коробки снаряжения).
	// / </summary>
	private String mOwnerEquipmentID;

	public String getOwnerEquipmentID() {
		return mOwnerEquipmentID;
	}

	public void setOwnerEquipmentID(String value) {
		mOwnerEquipmentID = value;
	}

	// / <summary>
	// / ID коробки снаряжения.
	// / </summary>
	private int mLocationId;

	public int getLocationId() {
		return mLocationId;
	}

	public void setLocationId(int value) {
		mLocationId = value;
	}

	// / <summary>
	// / ID контакта, ответственного (принявшего снаряжение) в конкретной компании.
	// / </summary>
	private int mContactOwner;

	public int getContactOwner() {
		return mContactOwner;
	}

	public void setContactOwner(int value) {
		mContactOwner = value;
	}

	// / <summary>
	// / ID поставщика, если данное снаряжение
	// / куплено компанией. Если не куплено, должно быть указано company
	// / ID, например, компании-собственника данного снаряжения.
	// / </summary>
	private int mCompanySupplier;

	public int getCompanySupplier() {
		return mCompanySupplier;
	}

	public void setCompanySupplier(int value) {
		mCompanySupplier = value;
	}

	private String mMaker;

	public String getMaker() {
		return mMaker;
	}

	public void setMaker(String value) {
		mMaker = value;
	}

	private String mDistributor;

	public String getDistributor() {
		return mDistributor;
	}

	public void setDistributor(String value) {
		mDistributor = value;
	}

	private String mCertificate;

	public String getCertificate() {
		return mCertificate;
	}

	public void setCertificate(String value) {
		mCertificate = value;
	}

	/**
	 * Kept as text, not a number: loadFieldData reads it through StringHelper.getEscapeNullValue
	 * rather than TypeHelper.toInteger, and generateContent writes it back as stored.
	 */
	private String mProducedYear;

	public String getProducedYear() {
		return mProducedYear;
	}

	public void setProducedYear(String value) {
		mProducedYear = value;
	}

	/**
	 * Date fields are parsed with TypeHelper.toDate and reset to Constants.IGNORE_VALUE_DATE. Both
	 * copy methods assign the same Date object rather than cloning it, so mutating it through one
	 * item also changes the other.
	 */
	private Date mCertificateDate;

	/**
	 * Returns the stored Date object itself, so changes made to it by a caller show up in this
	 * item and in its next generateContent output.
	 */
	public Date getCertificateDate() {
		return mCertificateDate;
	}

	public void setCertificateDate(Date value) {
		mCertificateDate = value;
	}

	private Date mCertificateExpiry;

	public Date getCertificateExpiry() {
		return mCertificateExpiry;
	}

	public void setCertificateExpiry(Date value) {
		mCertificateExpiry = value;
	}

	private String mCertifiedBy;

	public String getCertifiedBy() {
		return mCertifiedBy;
	}

	public void setCertifiedBy(String value) {
		mCertifiedBy = value;
	}

	private Date mNextControlDue;

	public Date getNextControlDue() {
		return mNextControlDue;
	}

	public void setNextControlDue(Date value) {
		mNextControlDue = value;
	}

	private String mPlacement;

	public String getPlacement() {
		return mPlacement;
	}

	public void setPlacement(String value) {
		mPlacement = value;
	}

	/**
	 * Held as text and exchanged with XML under the upper-case tag WLL; mSwl is handled the same
	 * way under the tag SWL.
	 */
	private String mWll;

	public String getWll() {
		return mWll;
	}

	public void setWll(String value) {
		mWll = value;
	}

	private String mSwl;

	public String getSwl() {
		return mSwl;
	}

	public void setSwl(String value) {
		mSwl = value;
	}

	private String mTypeInfo;

	public String getTypeInfo() {
		return mTypeInfo;
	}

	public void setTypeInfo(String value) {
		mTypeInfo = value;
	}

	/**
	 * Boolean flags have no ignore marker: reset sets them to false, and loadFieldData parses them
	 * with TypeHelper.toBooleanFromBit.
	 */
	private boolean mInactive;

	public boolean getInactive() {
		return mInactive;
	}

	public void setInactive(boolean value) {
		mInactive = value;
	}

	private Date mNotificationSent;

	public Date getNotificationSent() {
		return mNotificationSent;
	}

	public void setNotificationSent(Date value) {
		mNotificationSent = value;
	}

	private String mComment;

	public String getComment() {
		return mComment;
	}

	public void setComment(String value) {
		mComment = value;
	}

	/**
	 * Copied only by copyValuesFull; copyValues leaves this item's own status value in place.
	 */
	private int mStatusValue;

	public int getStatusValue() {
		return mStatusValue;
	}

	public void setStatusValue(int value) {
		mStatusValue = value;
	}

	private String mBatchNo;

	public String getBatchNo() {
		return mBatchNo;
	}

	public void setBatchNo(String value) {
		mBatchNo = value;
	}

	private int mCompanyOld;

	public int getCompanyOld() {
		return mCompanyOld;
	}

	public void setCompanyOld(int value) {
		mCompanyOld = value;
	}

	private String mEquipmentGroup;

	public String getEquipmentGroup() {
		return mEquipmentGroup;
	}

	public void setEquipmentGroup(String value) {
		mEquipmentGroup = value;
	}

	private boolean mIsDiscarded;

	public boolean getIsDiscarded() {
		return mIsDiscarded;
	}

	public void setIsDiscarded(boolean value) {
		mIsDiscarded = value;
	}

	// / <summary>
	// / Table: Equipment, Field: ImportId.
	// / </summary>
	private String mImportId;

	public String getImportId() {
		return mImportId;
	}

	public void setImportId(String value) {
		mImportId = value;
	}

	// / <summary>
	// / Table: Equipment, Field: GlobalID.
	// / </summary>
	private String mGlobalId;

	/**
	 * Exchanged under the tag GlobalID, with a capital D, in both loadFieldData and
	 * generateContent.
	 */
	public String getGlobalId() {
		return mGlobalId;
	}

	public void setGlobalId(String value) {
		mGlobalId = value;
	}

	// / <summary>
	// / Table: Equipment, Field: ControlCategory.
	// / </summary>
	private int mControlCategory;

	public int getControlCategory() {
		return mControlCategory;
	}

	public void setControlCategory(int value) {
		mControlCategory = value;
	}

	// / <summary>
	// / Table: Equipment, Field: Type.
	// / </summary>
	private String mType;

	public String getType() {
		return mType;
	}

	public void setType(String value) {
		mType = value;
	}

	// / <summary>
	// / Table: Equipment, Field: ProducedAccTo.
	// / </summary>
	private String mProducedAccTo;

	public String getProducedAccTo() {
		return mProducedAccTo;
	}

	public void setProducedAccTo(String value) {
		mProducedAccTo = value;
	}

	// / <summary>
	// / Table: Equipment, Field: Article.
	// / </summary>
	private int mArticle;

	public int getArticle() {
		return mArticle;
	}

	public void setArticle(int value) {
		mArticle = value;
	}

	// / <summary>
	// / Table: Equipment, Field: StoreLocation.
	// / </summary>
	private String mStoreLocation;

	public String getStoreLocation() {
		return mStoreLocation;
	}

	public void setStoreLocation(String value) {
		mStoreLocation = value;
	}

	// / <summary>
	// / Table: Equipment, Field: ArticleNo.
	// / </summary>
	private String mArticleNo;

	public String getArticleNo() {
		return mArticleNo;
	}

	public void setArticleNo(String value) {
		mArticleNo = value;
	}

	// / <summary>
	// / Table: Equipment, Field: ArticleTypeInfo.
	// / </summary>
	private String mArticleTypeInfo;

	public String getArticleTypeInfo() {
		return mArticleTypeInfo;
	}

	public void setArticleTypeInfo(String value) {
		mArticleTypeInfo = value;
	}

	// / <summary>
	// / Table: Equipment, Field: IsTemporaryCreated.
	// / </summary>
	private boolean mIsTemporaryCreated;

	/**
	 * Copied only by copyValuesFull, not by copyValues.
	 */
	public boolean getIsTemporaryCreated() {
		return mIsTemporaryCreated;
	}

	public void setIsTemporaryCreated(boolean value) {
		mIsTemporaryCreated = value;
	}

	// / <summary>
	// / Table: Equipment, Field: ObjectState.
	// / </summary>
	private int mObjectState;

	public int getObjectState() {
		return mObjectState;
	}

	public void setObjectState(int value) {
		mObjectState = value;
	}

	/**
	 * Not read by loadFieldData, not written by generateContent and not copied by either copy
	 * method; only reset and the setter change it.
	 */
	private int mInspectionStatus;

	public int getInspectionStatus() {
		return mInspectionStatus;
	}

	public void setInspectionStatus(int value) {
		mInspectionStatus = value;
	}

	/**
	 * Handled like the inspection status: only reset and the setter change it, and it never
	 * reaches or comes from XML.
	 */
	private String mInspectionComment;

	public String getInspectionComment() {
		return mInspectionComment;
	}

	public void setInspectionComment(String value) {
		mInspectionComment = value;
	}

	/**
	 * Конструктор по умолчанию.
	 */
	public EquipmentItem() {
	}

	/**
	 * Names the element generateContent creates for this item.
	 */
	@Override
	protected String getTagName() {
		return "Equipment";
	}

	/**
	 * Clears an existing key in place instead of replacing it, so a reference obtained earlier
	 * from getKey stays attached to this item.
	 */
	@Override
	public void reset() {
		if (mKey == null) {
			mKey = new DoubleKey();
		} else {
			mKey.reset();
		}
		// With every field back at its marker, any tag that the next parse does not supply leaves
		// the marker in place rather than a value from earlier use of this object.
		mSerialNumber = Constants.IGNORE_VALUE_STRING;
		mEquipmentOwner = Constants.IGNORE_VALUE_INT;
		mCompanyOwner = Constants.IGNORE_VALUE_INT;
		mOwnerEquipmentID = Constants.IGNORE_VALUE_STRING;
		mLocationId = Constants.IGNORE_VALUE_INT;
		mContactOwner = Constants.IGNORE_VALUE_INT;
		mCompanySupplier = Constants.IGNORE_VALUE_INT;
		mMaker = Constants.IGNORE_VALUE_STRING;
		mDistributor = Constants.IGNORE_VALUE_STRING;
		mCertificate = Constants.IGNORE_VALUE_STRING;
		mProducedYear = Constants.IGNORE_VALUE_STRING;
		mCertificateDate = Constants.IGNORE_VALUE_DATE;
		mCertificateExpiry = Constants.IGNORE_VALUE_DATE;
		mCertifiedBy = Constants.IGNORE_VALUE_STRING;
		mNextControlDue = Constants.IGNORE_VALUE_DATE;
		mPlacement = Constants.IGNORE_VALUE_STRING;
		mWll = Constants.IGNORE_VALUE_STRING;
		mSwl = Constants.IGNORE_VALUE_STRING;
		mTypeInfo = Constants.IGNORE_VALUE_STRING;
		mInactive = false;
		mNotificationSent = Constants.IGNORE_VALUE_DATE;
		mComment = Constants.IGNORE_VALUE_STRING;
		mStatusValue = Constants.IGNORE_VALUE_INT;
		mBatchNo = Constants.IGNORE_VALUE_STRING;
		mCompanyOld = Constants.IGNORE_VALUE_INT;
		mEquipmentGroup = Constants.IGNORE_VALUE_STRING;
		mIsDiscarded = false;
		mImportId = Constants.IGNORE_VALUE_STRING;
		mGlobalId = Constants.IGNORE_VALUE_STRING;
		mControlCategory = Constants.IGNORE_VALUE_INT;
		mType = Constants.IGNORE_VALUE_STRING;
		mProducedAccTo = Constants.IGNORE_VALUE_STRING;
		mArticle = Constants.IGNORE_VALUE_INT;
		mStoreLocation = Constants.IGNORE_VALUE_STRING;
		mArticleNo = Constants.IGNORE_VALUE_STRING;
		mArticleTypeInfo = Constants.IGNORE_VALUE_STRING;
		mIsTemporaryCreated = false;
		mObjectState = Constants.IGNORE_VALUE_INT;
		mInspectionStatus = Constants.IGNORE_VALUE_INT;
		mInspectionComment = Constants.IGNORE_VALUE_STRING;
	}

	@Override
	protected void loadFieldData(KXmlParser parser)
			throws XmlPullParserException, IOException {
		// The tag name must be taken before nextText, because nextText moves the parser off the
		// start tag to the matching end tag.
		String tag = parser.getName();
		// nextText returns the element's text content and, per XmlPull, throws
		// XmlPullParserException if the element holds child elements. A tag matched by none of the
		// branches below has still been consumed and is simply ignored.
		String text = parser.nextText();
		// EquipmentId and EquipmentLocalID fill the two parts of the key, id and localId. Both
		// write into mKey, so reset must already have created it.
		if (tag.equals("EquipmentId")) {
			mKey.id = TypeHelper.toInteger(text);
		} else if (tag.equals("SerialNumber")) {
			mSerialNumber = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("EquipmentOwner")) {
			mEquipmentOwner = TypeHelper.toInteger(text);
		} else if (tag.equals("CompanyOwner")) {
			mCompanyOwner = TypeHelper.toInteger(text);
		} else if (tag.equals("OwnerEquipmentID")) {
			mOwnerEquipmentID = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("LocationId")) {
			mLocationId = TypeHelper.toInteger(text);
		} else if (tag.equals("ContactOwner")) {
			mContactOwner = TypeHelper.toInteger(text);
		} else if (tag.equals("CompanySupplier")) {
			mCompanySupplier = TypeHelper.toInteger(text);
		} else if (tag.equals("Maker")) {
			mMaker = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("Distributor")) {
			mDistributor = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("Certificate")) {
			mCertificate = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("ProducedYear")) {
			mProducedYear = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("CertificateDate")) {
			mCertificateDate = TypeHelper.toDate(text);
		} else if (tag.equals("CertificateExpiry")) {
			mCertificateExpiry = TypeHelper.toDate(text);
		} else if (tag.equals("CertifiedBy")) {
			mCertifiedBy = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("NextControlDue")) {
			mNextControlDue = TypeHelper.toDate(text);
		} else if (tag.equals("Placement")) {
			mPlacement = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("WLL")) {
			mWll = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("SWL")) {
			mSwl = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("TypeInfo")) {
			mTypeInfo = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("Inactive")) {
			// Inactive, IsDiscarded and IsTemporaryCreated all go through
			// TypeHelper.toBooleanFromBit, not a plain boolean parse.
			mInactive = TypeHelper.toBooleanFromBit(text);
		} else if (tag.equals("NotificationSent")) {
			mNotificationSent = TypeHelper.toDate(text);
		} else if (tag.equals("Comment")) {
			mComment = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("StatusValue")) {
			mStatusValue = TypeHelper.toInteger(text);
		} else if (tag.equals("BatchNo")) {
			mBatchNo = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("CompanyOld")) {
			mCompanyOld = TypeHelper.toInteger(text);
		} else if (tag.equals("EquipmentGroup")) {
			mEquipmentGroup = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("IsDiscarded")) {
			mIsDiscarded = TypeHelper.toBooleanFromBit(text);
		} else if (tag.equals("ImportId")) {
			mImportId = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("GlobalID")) {
			mGlobalId = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("ControlCategory")) {
			mControlCategory = TypeHelper.toInteger(text);
		} else if (tag.equals("Type")) {
			mType = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("ProducedAccTo")) {
			mProducedAccTo = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("Article")) {
			mArticle = TypeHelper.toInteger(text);
		} else if (tag.equals("StoreLocation")) {
			mStoreLocation = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("ArticleNo")) {
			mArticleNo = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("ArticleTypeInfo")) {
			mArticleTypeInfo = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("IsTemporaryCreated")) {
			mIsTemporaryCreated = TypeHelper.toBooleanFromBit(text);
		} else if (tag.equals("EquipmentLocalID")) {
			mKey.localId = StringHelper.getEscapeNullValue(text);
		} else if (tag.equals("ObjectState")) {
			mObjectState = TypeHelper.toInteger(text);
		}
	}

	@Override
	protected Element generateContent(Document doc) {
		// createElement gives a node owned by doc but not yet attached; the returned element is
		// attached by whoever called this.
		Element item = doc.createElement(getTagName());
		// The key parts are written through createChildNodes with the same two tag names that
		// loadFieldData maps to id and localId.
		createChildNodes(doc, item, mKey, "EquipmentId", "EquipmentLocalID");
		// Children follow the field declaration order. The inspection status and comment get no
		// element here.
		XmlHelper.createChildNode(doc, item, "SerialNumber", mSerialNumber);
		XmlHelper.createChildNode(doc, item, "EquipmentOwner", mEquipmentOwner);
		XmlHelper.createChildNode(doc, item, "CompanyOwner", mCompanyOwner);
		XmlHelper
				.createChildNode(doc, item, "OwnerEquipmentID", mOwnerEquipmentID);
		XmlHelper.createChildNode(doc, item, "LocationId", mLocationId);
		XmlHelper.createChildNode(doc, item, "ContactOwner", mContactOwner);
		XmlHelper.createChildNode(doc, item, "CompanySupplier", mCompanySupplier);
		XmlHelper.createChildNode(doc, item, "Maker", mMaker);
		XmlHelper.createChildNode(doc, item, "Distributor", mDistributor);
		XmlHelper.createChildNode(doc, item, "Certificate", mCertificate);
		XmlHelper.createChildNode(doc, item, "ProducedYear", mProducedYear);
		XmlHelper.createChildNode(doc, item, "CertificateDate", mCertificateDate);
		XmlHelper.createChildNode(doc, item, "CertificateExpiry",
				mCertificateExpiry);
		XmlHelper.createChildNode(doc, item, "CertifiedBy", mCertifiedBy);
		XmlHelper.createChildNode(doc, item, "NextControlDue", mNextControlDue);
		XmlHelper.createChildNode(doc, item, "Placement", mPlacement);
		XmlHelper.createChildNode(doc, item, "WLL", mWll);
		XmlHelper.createChildNode(doc, item, "SWL", mSwl);
		XmlHelper.createChildNode(doc, item, "TypeInfo", mTypeInfo);
		XmlHelper.createChildNode(doc, item, "Inactive", mInactive);
		XmlHelper.createChildNode(doc, item, "NotificationSent", mNotificationSent);
		XmlHelper.createChildNode(doc, item, "Comment", mComment);
		XmlHelper.createChildNode(doc, item, "StatusValue", mStatusValue);
		XmlHelper.createChildNode(doc, item, "BatchNo", mBatchNo);
		XmlHelper.createChildNode(doc, item, "CompanyOld", mCompanyOld);
		XmlHelper.createChildNode(doc, item, "EquipmentGroup", mEquipmentGroup);
		XmlHelper.createChildNode(doc, item, "IsDiscarded", mIsDiscarded);
		XmlHelper.createChildNode(doc, item, "ImportId", mImportId);
		XmlHelper.createChildNode(doc, item, "GlobalID", mGlobalId);
		XmlHelper.createChildNode(doc, item, "ControlCategory", mControlCategory);
		XmlHelper.createChildNode(doc, item, "Type", mType);
		XmlHelper.createChildNode(doc, item, "ProducedAccTo", mProducedAccTo);
		XmlHelper.createChildNode(doc, item, "Article", mArticle);
		XmlHelper.createChildNode(doc, item, "StoreLocation", mStoreLocation);
		XmlHelper.createChildNode(doc, item, "ArticleNo", mArticleNo);
		XmlHelper.createChildNode(doc, item, "ArticleTypeInfo", mArticleTypeInfo);
		XmlHelper.createChildNode(doc, item, "IsTemporaryCreated",
				mIsTemporaryCreated);
		XmlHelper.createChildNode(doc, item, "ObjectState", mObjectState);
		return item;
	}

	// / <summary>
	// / Копировать значения полей указанного объекта в текущий
	// / объект (кроме свойства "EquipmentId").
	// / Сертификат, статус, ImportId и GlobalID не переносятся.
	// / </summary>
	public void copyValues(EquipmentItem obj) {
		// A null source leaves this item untouched. Besides the fields the summary names,
		// IsTemporaryCreated and both inspection fields also keep their current values.
		if (obj != null) {
			// The key is copied into this item's own DoubleKey through copyValues rather than by
			// taking obj's key object, so the two items keep separate key instances.
			mKey.copyValues(obj.getKey());
			mSerialNumber = obj.getSerialNumber();
			mEquipmentOwner = obj.getEquipmentOwner();
			mCompanyOwner = obj.getCompanyOwner();
			mOwnerEquipmentID = obj.getOwnerEquipmentID();
			mLocationId = obj.getLocationId();
			mContactOwner = obj.getContactOwner();
			mCompanySupplier = obj.getCompanySupplier();
			mMaker = obj.getMaker();
			mDistributor = obj.getDistributor();
			// Strings and Dates are assigned by reference, so after the copy both items point at
			// the same Date objects.
			mProducedYear = obj.getProducedYear();
			mNextControlDue = obj.getNextControlDue();
			mPlacement = obj.getPlacement();
			mWll = obj.getWll();
			mSwl = obj.getSwl();
			mTypeInfo = obj.getTypeInfo();
			mInactive = obj.getInactive();
			mNotificationSent = obj.getNotificationSent();
			mComment = obj.getComment();
			mBatchNo = obj.getBatchNo();
			mCompanyOld = obj.getCompanyOld();
			mEquipmentGroup = obj.getEquipmentGroup();
			mIsDiscarded = obj.getIsDiscarded();
			mControlCategory = obj.getControlCategory();
			mType = obj.getType();
			mProducedAccTo = obj.getProducedAccTo();
			mArticle = obj.getArticle();
			mStoreLocation = obj.getStoreLocation();
			mArticleNo = obj.getArticleNo();
			mArticleTypeInfo = obj.getArticleTypeInfo();
			mObjectState = obj.getObjectState();
		}
	}

	// / <summary>
	// / Копировать значения полей указанного объекта в текущий
	// / объект (кроме свойства "EquipmentId").
	// / </summary>
	public void copyValuesFull(EquipmentItem obj) {
		// Unlike copyValues, this also copies the certificate fields, status value, ImportId,
		// GlobalID and IsTemporaryCreated; only the two inspection fields are left out. A null
		// source is ignored.
		if (obj != null) {
			// As in copyValues, the key values go into this item's existing DoubleKey, which must
			// have been created by reset.
			mKey.copyValues(obj.getKey());
			mSerialNumber = obj.getSerialNumber();
			mEquipmentOwner = obj.getEquipmentOwner();
			mCompanyOwner = obj.getCompanyOwner();
			mOwnerEquipmentID = obj.getOwnerEquipmentID();
			mLocationId = obj.getLocationId();
			mContactOwner = obj.getContactOwner();
			mCompanySupplier = obj.getCompanySupplier();
			mMaker = obj.getMaker();
			mDistributor = obj.getDistributor();
			mCertificate = obj.getCertificate();
			mProducedYear = obj.getProducedYear();
			mCertificateDate = obj.getCertificateDate();
			mCertificateExpiry = obj.getCertificateExpiry();
			mCertifiedBy = obj.getCertifiedBy();
			mNextControlDue = obj.getNextControlDue();
			mPlacement = obj.getPlacement();
			mWll = obj.getWll();
			mSwl = obj.getSwl();
			mTypeInfo = obj.getTypeInfo();
			mInactive = obj.getInactive();
			mNotificationSent = obj.getNotificationSent();
			mComment = obj.getComment();
			mStatusValue = obj.getStatusValue();
			mBatchNo = obj.getBatchNo();
			mCompanyOld = obj.getCompanyOld();
			mEquipmentGroup = obj.getEquipmentGroup();
			mIsDiscarded = obj.getIsDiscarded();
			mImportId = obj.getImportId();
			mGlobalId = obj.getGlobalId();
			mControlCategory = obj.getControlCategory();
			mType = obj.getType();
			mProducedAccTo = obj.getProducedAccTo();
			mArticle = obj.getArticle();
			mStoreLocation = obj.getStoreLocation();
			mArticleNo = obj.getArticleNo();
			mArticleTypeInfo = obj.getArticleTypeInfo();
			mIsTemporaryCreated = obj.getIsTemporaryCreated();
			mObjectState = obj.getObjectState();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// The base finalizer runs first, and only then is the key reference dropped.
		super.finalize();
		mKey = null;
	}
}
