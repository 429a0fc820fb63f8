/*
 * Drives a Bluetooth RFID reader over an RFCOMM socket using text commands framed as "$:" plus hex
 * plus CRLF. selectDevice lets the user pick a bonded device. After that, connect opens the
 * socket, reads the scanning settings into mScanning and adjusts the max-number and auto-off
 * values. Short request/reply exchanges go through sendCommand, which polls the input stream,
 * while readData blocks on the same stream for one line of tag data. mScanning is shared state:
 * readData returns an empty string until a settings reply has been parsed, and its idFormat picks
 * how a tag line is decoded.
 */
package onix.ep.inspection.rfid;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import onix.ep.inspection.BaseActivity;
import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.utils.MethodResult;

public class BlueBerryDevice implements IRfidReaderDevice {
	/**
	 * Callback for selectDevice: onSelected runs from the dialog click after mBluetoothDevice has
	 * been set, so the caller can connect from there.
	 */
	public interface ISelectDeviceView{
		public void onSelected();
	}
	
	/**
	 * Tag ID formats the reader reports through the idFormat setting; readData decodes only
	 * PDS_EPC and EPC and yields an empty string for every other format.
	 */
	public enum TagUHFFormatType{
		UNKNOWN(-1),
		PDS_EPC(0),
		EPC(1),
		PDS_PC_EPC(2),
		PC_EPC(3),
		EPC_TID(5),
		PC_EPC_TID(7),
		EPC_SP_USER(9),
		PC_EPC_SP_USER(11),
		EPC_TID_SP_USER(13),
		PC_EPC_TID_SP_USER(15),
		EPCX(17),
		PC_EPCX(19),
		EPCX_TID(21),
		PC_EPCX_TID(23),
		EPCX_SP_USERX(25),
		PC_EPCX_SP_USERX(27),
		EPCX_TID_SP_USERX(29),
		PC_EPCX_TID_SP_USERX(31);
		
		private int mValue;
	    public int getValue(){return mValue;}
				
		TagUHFFormatType(int value){
			this.mValue = value;
		}
		
		/**
		 * Searches the constants in order; a code with no match, such as 4, gives UNKNOWN.
		 */
		public static TagUHFFormatType getEnum(int value){
			for(TagUHFFormatType e : TagUHFFormatType.values()){
				if(e.getValue() == value) return e;			
			}
			return TagUHFFormatType.UNKNOWN;
		}
	}
	
	/**
	 * Properties
	 */
	private final String HEX_REGEX = "[0-9a-fA-F]+";
	/**
	 * Replaced by createSocket on each connect that finds no live socket; sendCommand and readData
	 * both use its streams.
	 */
	private BluetoothSocket mSocket = null;
	private BluetoothDevice mBluetoothDevice = null;
	/**
	 * Settings last read from the reader; null until GetScanningMode parses a matching reply.
	 */
	private ScanningSettings mScanning;
	
	/**
	 * Dispose Object
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		disConnect();
		mSocket = null;
		mBluetoothDevice = null;
		mScanning = null;
	}
	
	/**
	 * Implement Interface IRfidReaderDevice
	 */
	@Override
	public boolean isConnected() {
		return (mSocket != null) && (mSocket.isConnected());
	}	
	@Override
	public MethodResult connect() {
		// An already connected socket skips both blocks below, so this default result is returned
		// and no commands are sent.
		MethodResult res = new MethodResult();
		// A new socket is created whenever none is connected. mScanning is cleared so the
		// settings are read again from the reader.
		if(mSocket == null || !mSocket.isConnected()) {
			mScanning = null;
			res = createSocket();
		}
		
		if(mSocket != null){
			try{			
				if(!mSocket.isConnected()){
					// Discovery started by selectDevice is cancelled first, because Bluetooth
					// discovery slows socket connections.
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					mSocket.connect();
					if(mSocket.isConnected()){
						//Read Scanning Settings
						GetScanningMode();
						// If the settings reply was not parsed, mScanning stays null, this step is
						// skipped and readData will return only empty strings.
						if(mScanning != null && mScanning.maxNum == 1){
							//Reset Max Number
							mScanning.maxNum = 0;
							SetScanningMode();
						}
						
						//Auto off at least 1200
						int timeOff = GetAutoOff();
						if(timeOff < 1200) SetAutoOff(1200);
					}
				}
				
			}
			catch(IOException ex){
				// Only socket IO errors reach here; each command keeps its own errors inside its
				// own result.
				res.setError(ex.getLocalizedMessage(), ex.hashCode());				
			}
			
		}
		
		return res;
	}
	@Override
	public MethodResult disConnect() {
		MethodResult res = new MethodResult();
		try {
			// mSocket is kept after closing, and the next connect creates a new one.
			if(isConnected()){
				mSocket.close();					
			}
		} 
		catch (IOException ex) {
			res.setError(ex.getLocalizedMessage(), ex.hashCode());
		}		
				
		return res;
	}
	@Override
	public String getDeviceName() {
		// Empty when no device is selected; RfidReaderManager compares these names to tell devices
		// apart.
		return (mBluetoothDevice != null? String.format("BlueBerry %s",mBluetoothDevice.getName()) : "");
	}
	
	/**
	 * Private Methods
	 */
	private MethodResult createSocket(){
		MethodResult res = new MethodResult();
		try{
		    // mBluetoothDevice must first be set through selectDevice. Otherwise the exception is caught
		    // and returned in the result. The socket uses RFCOMM channel 1.
		    Method m = mBluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
		    mSocket = (BluetoothSocket)m.invoke(mBluetoothDevice, 1);				
		}
		catch(Exception ex){
			res.setError(ex.getLocalizedMessage(), ex.hashCode());
		}
		return res;
	}	
	public void selectDevice(final ISelectDeviceView view){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter != null){
			// enable() returns before the adapter is on, so the bonded list read below may still
			// be empty on this call.
			if(!adapter.isEnabled()) adapter.enable();
			
			adapter.startDiscovery();		
						
			final Set<BluetoothDevice> devices = adapter.getBondedDevices();                		
		    ArrayList<String> list = new ArrayList<String>();
            
            // With no bonded devices, no dialog is shown and view.onSelected is never called.
            if(devices == null || devices.size() <= 0) return;
            
            for (BluetoothDevice device:devices){
            	list.add(device.getName());
		    }
            
            BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
            
            ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice, list);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);            
		    builder.setTitle(R.string._connect_bluetooth);            
		    builder.setSingleChoiceItems(nameAdapter, -1, new DialogInterface.OnClickListener() {					
				
				@Override
				public void onClick(DialogInterface dialog, int pos) {
					dialog.cancel();					
					// pos indexes the names built from the same set, so this relies on toArray
					// iterating in the same order as the loop above.
					mBluetoothDevice = (BluetoothDevice)devices.toArray()[pos];					
					view.onSelected();
				}
			});            
            
            AlertDialog dialog = builder.create();
            dialog.show();
		}		
	}
	private MethodResult sendCommand(String command){
		// The default wait of 1000 ms gives ten 100 ms polls.
		return sendCommand(command, 1000);
	}
	private MethodResult sendCommand(String command, int timeout){
		MethodResult res = new MethodResult();
    	try {        
			// 1) Send data to BlueBerry
	    	DataOutputStream dos = new DataOutputStream(mSocket.getOutputStream());
	    	dos.writeBytes(String.format("$:%s\r\n",command));
	    	
	    	// 2) Receive data from BlueBerry
	    	InputStream in = mSocket.getInputStream();		    	
	    	// The timeout is split into 100 ms polls, e.g. 1000 gives n = 10; a timeout under 100
	    	// gives n = 0, and no reply is read.
	    	int n = timeout/100;
	    	
			for (int i = 0, available = 0; i < n; i++) {			
				Thread.sleep(100);
				available = in.available();
				// The first poll that finds bytes takes everything available and stops, so a reply
				// that arrives in pieces yields only its first part. If no bytes arrive,
				// returnValue is not set here.
				if(available > 0){
					byte []buffer = new byte[available];
					in.read(buffer);
					//Separate multi results
					res.returnValue = (new String(buffer)).split("[\\r?\\n]");				
					break;
				}			
			}
			
		} 
    	catch (Exception ex) {
    		res.setError(ex.getLocalizedMessage(), ex.hashCode());
		}	    	    	
    	
    	return res;
	}
	
	/**
	 * Sends 06000E and accepts only a reply starting "$:120000". The 12 hex characters after that
	 * 8-character prefix fill mScanning, which is created on the first success and otherwise left
	 * as it was.
	 */
	private void GetScanningMode(){
		MethodResult res = sendCommand("06000E");
		if(res != null && res.success && res.returnValue != null){
			String [] values = (String [])res.returnValue;
			if(values.length > 0 && values[0] != null && values[0].startsWith("$:120000")){
				if(mScanning == null) mScanning = new ScanningSettings();
				mScanning.parseData(values[0].substring(8));				
			}
		}
	}
	/**
	 * Writes mScanning back by appending its 12 hex characters to 12000E. Returns true only when
	 * the first reply line starts with "$:060000", and returns false without sending while
	 * mScanning is null.
	 */
	private boolean SetScanningMode(){
		boolean result = false;		
		if(mScanning != null){
			MethodResult res = sendCommand("12000E" + mScanning.buildCommandData());
			if(res != null && res.success && res.returnValue != null){
				String [] values = (String [])res.returnValue;
				if(values.length > 0 && values[0] != null && values[0].startsWith("$:060000")){
					result = true;
				}			
			}
		}					
		return result;
	}
	/**
	 * Clamps to 10..64800 and sends four upper-case hex digits. For example, 1200 becomes 4B0,
	 * padded to 04B0, giving 0A000D04B0; 5 is raised to 10 and sent as 000A; 64800 is FD20,
	 * already four digits.
	 */
	private void SetAutoOff(int timeOff){
		if(timeOff < 10) timeOff  = 10;
		if(timeOff > 64800) timeOff = 64800; //maximum
		
		String value = Integer.toHexString(timeOff).toUpperCase();
		switch(value.length()){
			case 1:				
				value = "000".concat(value);
				break;
			case 2:
				value = "00".concat(value);
				break;
			case 3:
				value = "0".concat(value);
				break;
		}
		sendCommand("0A000D" + value);		
	}
	/**
	 * Reads the value back as the four hex characters after "$:0A0000", e.g. "$:0A000004B0" gives
	 * 1200; any other reply gives 0.
	 */
	private int GetAutoOff(){
		int result = 0;		
		MethodResult res = sendCommand("06000D");
		if(res != null && res.success && res.returnValue != null){
			String [] values = (String [])res.returnValue;
			if(values.length > 0 && values[0] != null && values[0].startsWith("$:0A0000")
					&& values[0].length() >= 12 && values[0].substring(8,12).matches(HEX_REGEX)){
				result =  Integer.parseInt(values[0].substring(8,12), 16);				
			}			
		}		
		return result;
	}
		
	/**
	 * Six one-byte fields, two hex characters each, in the order parseData reads and
	 * buildCommandData writes them.
	 */
	public class ScanningSettings{
		public short mode;
		public short scanSignal;
		public short idFormat;
		public short maxNum;
		public short scanTimeout;
		public short scanInterval;
		
		public void parseData(String scanData){
			// Input shorter than 12 characters or not all hex leaves every field unchanged;
			// characters past the twelfth are ignored.
			if(scanData != null && scanData.length() >= 12 && scanData.matches(HEX_REGEX)){
				mode = Short.parseShort(scanData.substring(0,2),16);
				scanSignal = Short.parseShort(scanData.substring(2,4),16);
				idFormat = Short.parseShort(scanData.substring(4,6),16);
				maxNum = Short.parseShort(scanData.substring(6,8),16);
				scanTimeout = Short.parseShort(scanData.substring(8, 10), 16);
				scanInterval = Short.parseShort(scanData.substring(10,12),16);
			}			
		}				
		public String buildCommandData(){
			return (toHexString(mode) 
					+ toHexString(scanSignal)
					+ toHexString(idFormat)
					+ toHexString(maxNum)
					+ toHexString(scanTimeout)
					+ toHexString(scanInterval)
					);			
		}
		
		/**
		 * Caps at 0xff and pads to two lower-case digits, e.g. 10 gives "0a" and 300 gives "ff".
		 * For fields from 0 to 255 the built data is therefore 12 characters.
		 */
		private String toHexString(short value){
			if(value > 0xff) value = 0xff;
			String data = Integer.toHexString(value);
			if(data.length() == 1) data = "0" + data;
			return data;
		}
	}
			
	/**
	 * Implement Interface IRfidReaderDevice
	 */
	@Override
	public String readData() throws Throwable {		
		// Empty until the settings have been read; the polling thread skips empty results.
		String result = "";		
		if(mScanning != null){
			StringBuilder data = new StringBuilder();
			InputStream in = mSocket.getInputStream();
			int read;
			char c;
			String val;
			do{
				// read blocks until a byte arrives, so this call waits for the reader to send a
				// line.
				read = in.read();
				c = (char)read;
				// A line ends at CR, LF or end of stream. A CRLF pair ends one line at CR and an
				// empty one at LF, so a call may return an empty string.
				if(read == -1 || c == '\r' || c == '\n') {
					val = data.toString();
					// A bare ERR line is raised as a Throwable; RfidReaderThread reports it and
					// keeps polling.
					if(val.equals("ERR")){
						throw new Throwable(BaseApplication.getInstance().getString(R.string._invlalid_data));														
					}else{
						TagUHFFormatType format = TagUHFFormatType.getEnum(mScanning.idFormat);
						switch(format){
						case PDS_EPC:
							// A PDS_EPC line is 34 characters starting "$:20"; dropping the first
							// 10 leaves a 24-character hex ID.
							if(val.length() == 34 && val.startsWith("$:20")){
								val = val.substring(10);
								if(val.matches(HEX_REGEX)) result = val;
							}
							break;
						case EPC:
							if(val.length() == 24 && val.matches(HEX_REGEX)) result = val;						
							break;					
						}											
						// Leaves the loop after one line, whether or not that line held a tag ID.
						break;
					}
				}else{
					data.append(c);
				}
				
			} while(true);													
		}		
		
		return result;
	}
}
