/*
 * Stand-in for the ksoap2-android library, written from the app's calls.
 * It holds only what WcfClient calls: a text value of the response, given by toString().
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String mValue;

	SoapPrimitive(String value) {
		mValue = value;
	}

	@Override
	public String toString() {
		return mValue;
	}
}
