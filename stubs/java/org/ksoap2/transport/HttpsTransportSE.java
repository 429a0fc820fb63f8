/*
 * Stand-in for the ksoap2-android library, written from the app's calls.
 * It holds only what WcfClient calls: the (host, port, file, timeout) constructor; port -1 means the default port.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {
	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + (port == -1 ? "" : ":" + port) + file, timeout);
	}
}
