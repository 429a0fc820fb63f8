/*
 * Holds a user's login data and authorisation result and maps them to and from a UserCredentials
 * XML element. A password can be stored as the Base64 MD5 hash of its big-endian UTF-16 bytes. The
 * privilege string is derived lazily from the UserCategory bit mask when none was supplied, so
 * calling getUserPrivilege changes what generateContent later writes.
 */
package onix.ep.orderimportservice.entities;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import onix.ep.orderimportservice.Enums;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.XmlHelper;

import org.kobjects.base64.Base64;
import org.kxml2.io.KXmlParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class UserCredentials extends XmlObjectBase {
	private int mCompany;
	private String mUsername;
	private String mPassword;
	private String mUserId;
	private boolean mIsAuthorized;
	private int mUserCategory;
	private String mUserPrivilege;
	
	public int getCompany() {
		return mCompany;
	}
	
	public void setCompany(int value) {
		mCompany = value;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public void setUsername(String value) {
		mUsername = value;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String value, boolean isEncrypt) {
		// With isEncrypt true, the stored value is the hash from EncryptPassword, and a null input
		// becomes an empty string.
		mPassword = isEncrypt ? EncryptPassword(value) : value;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public void setUserId(String value) {
		mUserId = value;
	}
	
	public boolean getIsAuthorized() {
		return mIsAuthorized;
	}
	
	public void setIsAuthorized(boolean value) {
		mIsAuthorized = value;
	}
	
	public int getUserCategory() {
		return mUserCategory;
	}
	
	public void setUserCategory(int value) {
		mUserCategory = value;
	}
	
	public String getUserPrivilege() {
		// Derivation runs only when the category is positive and no privilege string is set;
		// setting the category to -1 stops it from running again. For example, if the enum held
		// values 1, 2 and 4, category 5 would become "1,4,", and the trailing comma stripped below
		// would leave "1,4".
		if (mUserCategory > 0 && (mUserPrivilege == null || mUserPrivilege.isEmpty())) {
			mUserPrivilege = ConvertFromUserCategoryToUserPrivilege(mUserCategory);
			setUserCategory(-1);
		}
		
		if (mUserPrivilege == null)
			return new String("");
		// Strips one leading and one trailing comma and stores the trimmed result back into the
		// field; a value with no comma at either end is returned untrimmed.
		if (mUserPrivilege.trim().startsWith(","))
			mUserPrivilege = mUserPrivilege.trim().substring(1);
		if (mUserPrivilege.trim().endsWith(","))
			mUserPrivilege = mUserPrivilege.trim().substring(0, Math.max(0, mUserPrivilege.trim().length() - 1));
		
		return mUserPrivilege;
	}
	
	public void setUserPrivilege(String value) {
		mUserPrivilege = value;
	}
	
	public String[] getUserPrivileges() {
		// Whitespace is removed before splitting, so "1, 4" gives "1" and "4"; an empty privilege
		// gives one empty string, not an empty array.
		return getUserPrivilege().replaceAll("\\s", "").split(",");
	}
	
	@Override
	protected String getTagName() {
		return "UserCredentials";
	}
	
	@Override
	protected Element generateContent(Document doc) {
		Element item = doc.createElement(getTagName());
		
		XmlHelper.createChildNode(doc, item, "Company", mCompany);
		XmlHelper.createChildNode(doc, item, "Username", mUsername);
		XmlHelper.createChildNode(doc, item, "Password", mPassword);
		XmlHelper.createChildNode(doc, item, "UserID", mUserId);
		XmlHelper.createChildNode(doc, item, "IsAuthorized", mIsAuthorized);
		XmlHelper.createChildNode(doc, item, "UserCategory", mUserCategory);
		// Writes the raw fields rather than the getter output, so the derived privilege and the -1
		// category appear only if getUserPrivilege was called first.
		XmlHelper.createChildNode(doc, item, "UserPrivilege", mUserPrivilege);
		
		return item;
	}
	
	@Override
	protected void loadFieldData(KXmlParser parser)
		throws XmlPullParserException, IOException {
		String tagName = parser.getName(), value = parser.nextText();
		
		if (tagName.equals("Company"))
			mCompany = TypeHelper.toInteger(value);
		else if (tagName.equals("Username"))
			mUsername = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("Password"))
			mPassword = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("UserID"))
			mUserId = StringHelper.getEscapeNullValue(value);
		else if (tagName.equals("IsAuthorized"))
			mIsAuthorized = TypeHelper.toBooleanFromBit(value);
		else if (tagName.equals("UserCategory"))
			mUserCategory = TypeHelper.toInteger(value);
		else if (tagName.equals("UserPrivilege"))
			mUserPrivilege = StringHelper.getEscapeNullValue(value);
	}
	
	private String EncryptPassword(final String input) {
		if (input != null) {
			try {
				byte bytesOfMessage[] = input.getBytes("UTF-16");
				// Java's UTF-16 encoder puts a two-byte byte-order mark first; dropping it leaves
				// the big-endian bytes that get hashed.
				bytesOfMessage = Arrays.copyOfRange(bytesOfMessage, 2, bytesOfMessage.length);
				
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(bytesOfMessage);
				
				byte bytesHash[] = md.digest();
				
				return Base64.encode(bytesHash);
			}
			catch (Exception exception) {}
		}
		
		// Reached for null input or any exception, so a failure yields an empty password string
		// rather than an error.
		return new String("");
	}
	
	public String ConvertFromUserCategoryToUserPrivilege(int userCategory) {
		String result = new String();
		
		// A right is included only when all of its bits are set in userCategory. Values are
		// appended in enum declaration order, each followed by a comma that getUserPrivilege later
		// trims.
		for (Enums.UserRights userRight : Enums.UserRights.values())
			if (userRight.getValue() == (userRight.getValue() & userCategory))
				result += userRight.getValue() + ",";
		
		return result;
	}
}
