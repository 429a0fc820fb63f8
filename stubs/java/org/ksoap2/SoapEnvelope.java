/*
 * Stand-in for the ksoap2-android library, written from the app's calls.
 * It holds only what WcfClient calls: the SOAP 1.1 version constant and the response body.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
	}
}
