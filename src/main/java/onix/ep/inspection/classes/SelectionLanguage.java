/*
 * Read-only holder that pairs a language string with an icon resource id and a display name, all
 * set once in the constructor.
 */
package onix.ep.inspection.classes;

public class SelectionLanguage
{
	private String mLang;
	private int mIconResId;
	private String mName;
	
	public SelectionLanguage(String lang, int iconResId, String name)
	{
		mLang = lang;
		mIconResId = iconResId;
		mName = name;
	}
	
	public String getLanguage()
	{
		return mLang;
	}
	
	public int getIconResourceId()
	{
		return mIconResId;
	}
	
	public String getName()
	{
		return mName;
	}
	
}
