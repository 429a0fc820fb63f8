/*
 * Sentinel values and shared date formats used across the utilities. Each primitive type has a
 * NULL_* and an IGNORE_VALUE_* marker. StringHelper maps both markers to empty or placeholder
 * text, and TypeHelper substitutes IGNORE_VALUE_FLOAT for infinite floats. Each SimpleDateFormat
 * instance is paired with a string holding the same pattern, for callers that need the text.
 */
package onix.ep.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
	public static final String PRODUCTION = "PRODUCTION";

	/**
	 * The int and string NULL/IGNORE pairs differ only slightly, so the two markers stay distinct
	 * while both sit far from ordinary data.
	 */
	public static final int IGNORE_VALUE_INT = -Integer.MAX_VALUE + 1;
	public static final float IGNORE_VALUE_FLOAT = -3.398E38F;
	public static final double IGNORE_VALUE_DOUBLE = -1.7974E308;
	public static final String IGNORE_VALUE_STRING = "-1.7972E+308";

	public static final double NULL_DOUBLE = -1.7975E308;
	public static final float NULL_FLOAT = -3.399E38F;
	public static final int NULL_INT = -Integer.MAX_VALUE;
	public static final String NULL_STRING = "-1.7973E+308";

	public static final String NONE_EXISTING_VALUE_STRING = "-1.7971E+308";

	public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public static final String DATE_TIME_FORMAT_TEXT = "yyyy-MM-dd'T'HH:mm:ss";

	public static final SimpleDateFormat DATE_FORMAT_DOT = new SimpleDateFormat("dd.MM.yyyy");
	public static final String DATE_FORMAT_DOT_TEXT = "dd.MM.yyyy";

	public static final SimpleDateFormat DATE_TIME_FORMAT_DOT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	public static final String DATE_TIME_FORMAT_DOT_TEXT = "dd.MM.yyyy HH:mm:ss";

	/**
	 * The deprecated Date constructor adds 1900 to the year. Day 0 of January rolls back to 31
	 * December of the year before, so NULL_DATE and IGNORE_VALUE_DATE are one month apart.
	 */
	public static final Date NULL_DATE = new Date(-1800, 0, 0, 0, 0, 0);
	public static final Date IGNORE_VALUE_DATE = new Date(-1800, 0, 31, 0, 0, 0);

	public static final String IGNORE_VALUE_GUID = "00000000-0000-0000-0000-000000000000";
	public static final String NULL_GUID = "00000000-0000-0000-0000-000000000000";

	public static final String EMPTY_STRING = "";
	
	public final static String EXTENTION_PDF = "pdf";

	// ----------------SERVICES ACTION----------------------
	public static final String ACTION_DB_ISLOCKED = "ACTION_DB_ISLOCKED";
}
