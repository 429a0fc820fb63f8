/*
 * Holds a permission name constant, addressed as Manifest.permission.NAME.
 */
package onix.ep.utils;

public final class Manifest {

	public static final class permission {
		public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
	}

}
