/*
 * Lenient conversions from strings to primitives and dates. Each returns a default (0, false or
 * null) instead of throwing when the input is null or unparsable, so a returned zero or null may
 * also mean failure.
 */
package onix.ep.utils;

import java.text.DateFormat;
import java.util.Date;

public class TypeHelper {

	public static int toInteger(String s) {
		int i = 0;
		if (s != null) {
			try {
				i = Integer.parseInt(s);
			} catch (Exception e) {
				i = 0;
			}
		}

		return i;
	}

	public static long toLong(String s) {
		long i = 0;
		if (s != null) {
			try {
				i = Long.parseLong(s);
			} catch (Exception e) {
				i = 0;
			}
		}

		return i;
	}

	public static double toDouble(String s) {
		double i = 0;
		if (s != null) {
			try {
				i = Double.parseDouble(s);
			} catch (Exception e) {
				i = 0;
			}
		}

		return i;
	}

	public static float toFloat(String s) {
		float i = 0;
		if (s != null) {
			try {
				i = Float.parseFloat(s);

				// Out-of-range text such as "1e40" parses to infinity and becomes
				// IGNORE_VALUE_FLOAT. NaN passes through.
				if (Float.isInfinite(i)) {
					i = Constants.IGNORE_VALUE_FLOAT;
				}
			} catch (Exception e) {
				i = 0;
			}
		}

		return i;
	}

	public static boolean toBoolean(String s) {
		boolean i = false;
		if (s != null) {
			try {
				 // Any text other than case-insensitive "true" gives false.
				 i = Boolean.parseBoolean(s);
			} catch (Exception e) {
				i = false;
			}
		}

		return i;
	}

	public static boolean toBooleanFromBit(String s) {
		return "1".equals(s);
	}

	public static Date toDate(String s) {
		if (!(s != null)) {
			return null;
		}

		try {
			// Expects yyyy-MM-dd'T'HH:mm:ss. parse reads only a leading match, so trailing text is
			// ignored.
			return Constants.DATE_TIME_FORMAT.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static Date toDate(String s, DateFormat format) {
		if (!(s != null)) {
			return null;
		}

		try {
			return format.parse(s);
		} catch (Exception e) {
			return null;
		}
	}
}
