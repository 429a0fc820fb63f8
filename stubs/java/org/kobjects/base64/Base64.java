/*
 * Stand-in for the kobjects library (org.kobjects.base64.Base64), written from the app's calls.
 * It holds only what the app calls: encode(byte[]), used by WcfClient and UserCredentials.
 */
package org.kobjects.base64;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
