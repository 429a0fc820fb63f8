/*
 * Holder of a name, a URI and a document URI, all set in the constructor and read only through
 * getters; unlike the other entities it has no XML mapping.
 */
package onix.ep.orderimportservice.entities;

public class ServiceAddress {
	private String mName;
	private String mUri;
	private String mDocumentUri;
	
	public ServiceAddress(final String name, final String uri, final String documentUri) {
		mName = name;
		mUri = uri;
		mDocumentUri = documentUri;
	}
	
	public String getUri() {
		return mUri;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getDocumentUri() {
		return mDocumentUri;
	}
}
