/*
 * Callbacks RfidReaderManager uses to report connection state and errors to an activity.
 */
package onix.ep.inspection.rfid;

public interface IRfidProcessView {
	public void onRfidStatusChange(boolean status, String message);
	public void onRfidReceiveMessage(String data);
	public void onRfidError(String message);
}
