/*
 * Callback receiving a license check's outcome, success flag and error message.
 */
package onix.ep.inspection.businesses;

public interface ICheckLicenseView {
	public void onPostCheckLicense(boolean isSuccess, String errorMessage);
}
