/*
 * Null-tolerant string helpers. Comparison and containment treat null as a value instead of
 * throwing. Display helpers map the Constants sentinels to empty or placeholder text, and there
 * are file-size formatting and BOM stripping.
 */
package onix.ep.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class StringHelper {

	public static final String UTF8_BOM = "\uFEFF";

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNullOrWhiteSpaces(String str) {
		return str == null || str.isEmpty()
				|| str.trim().isEmpty();
	}

	public static String getEscapeNullValue(String str) {
		if (Constants.NULL_STRING.equals(str))
			return Constants.EMPTY_STRING;
		if (Constants.IGNORE_VALUE_STRING.equals(str))
			return Constants.EMPTY_STRING;
		return str;
	}

	public static String displayDateString(Date d, SimpleDateFormat format) {
		// null and both sentinel dates yield NULL_STRING instead of a formatted date. A null
		// format falls back to dd.MM.yyyy.
		if (d != null && !d.equals(Constants.IGNORE_VALUE_DATE) && !d.equals(Constants.NULL_DATE)) {

			if (format == null) {
				format = Constants.DATE_FORMAT_DOT;
			}
			return format.format(d);
		} else {
			return Constants.NULL_STRING;
		}
	}

	public static boolean equals(String s1, String s2, boolean ignoreCase) {
		// Two nulls are equal; a null against a non-null is unequal.
		boolean bRet = (s1 == null && s2 == null);
		if (!bRet && s1 != null && s2 != null) {
			if (ignoreCase) {
				bRet = (s1.compareToIgnoreCase(s2) == 0);
			} else {
				bRet = (s1.compareTo(s2) == 0);
			}
		}
		return bRet;
	}

	public static int compare(String s1, String s2, boolean ignoreCase) {
		// null sorts before any non-null string.
		if (s1 == null && s2 == null)
			return 0;
		else if (s1 == null)
			return -1;
		else if (s2 == null)
			return 1;
		else if (ignoreCase)
			return s1.compareToIgnoreCase(s2);
		return s1.compareTo(s2);
	}

	public static boolean contains(String s1, String s2, boolean ignoreCase) {
		boolean bRet = (s1 != null && s2 != null);
		if (!bRet) {
			return false;
		} else if (ignoreCase) {
			// Lowercases both sides before searching. An empty s2 always matches.
			return (s1.toLowerCase().indexOf(s2.toLowerCase()) >= 0);
		} else {
			return (s1.indexOf(s2) >= 0);
		}
	}

	/**
	 * Removes a leading UTF-8 byte order mark from the given line, if present.
	 **/
	public static String removeUTF8BOM(String line) {
		// line must not be null.
		if (line.startsWith(UTF8_BOM)) {
			line = line.substring(1);
		}
		return line;

	}

	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is the base-1024 exponent. For 1536 it is log10(1536)/log10(1024) ≈ 1.06,
		// truncated to 1, giving "1.5 KB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	public static String createStringOfRepeatCharacter(char ch, int length) {
		// A negative length throws NegativeArraySizeException; zero gives an empty string.
		char[] enh = new char[length];
		Arrays.fill(enh, ch);
		return new String(enh);
	}
}
