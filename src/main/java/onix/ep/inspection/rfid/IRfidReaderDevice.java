package onix.ep.inspection.rfid;

import onix.ep.utils.MethodResult;

/**
 * Reader device managed by RfidReaderManager and polled by RfidReaderThread.
 */
public interface IRfidReaderDevice {
	public boolean isConnected();
	public MethodResult connect();
	public MethodResult disConnect();
	public String getDeviceName();
	public String readData() throws Throwable;
}
