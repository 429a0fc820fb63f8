/*
 * Turns messages posted by RfidReaderThread into UI actions on the thread whose looper this
 * handler belongs to. Plain messages and errors become toasts, and tag IDs go to the IProcessData
 * callback.
 */
package onix.ep.inspection.rfid;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import onix.ep.inspection.R;
import onix.ep.utils.UIHelper;

public class RfidHandler extends Handler {
	/**
	 * Declarations
	 */	
	//Process Result Types
	public final static int BLUETOOTH_MESSAGE = 400;
	public final static int BLUETOOTH_MESSAGE_ERROR = 401;	
	//Process Tag ID Type
	public final static int BLUETOOTH_DATA_RECEIVED = 410;
		
	/**
	 * Interfaces
	 */
	public interface IProcessData{
		public void onProcessData(String data);
	}	
	
	/**
	 * Private Member
	 */
	private Activity mActivity;
	private IProcessData mProcess;	
		
	/**
	 * Constructor
	 */
	public RfidHandler(Activity activity, IProcessData process){
		this.mActivity = activity;	
		this.mProcess = process;
	}
		
	/**
	 * Override Methods
	 */	
	@Override
	public void handleMessage(Message msg) {		
		// Every message type carries a String in obj; any other payload would throw a
		// ClassCastException here.
		String data = (String)msg.obj;
		switch(msg.what){					
		case BLUETOOTH_MESSAGE:
			onMessage(data);
			break;
		case BLUETOOTH_MESSAGE_ERROR:
			onError(data);
			break;
		case BLUETOOTH_DATA_RECEIVED:
			// Tag IDs are dropped when no callback was given.
			if(mProcess != null) mProcess.onProcessData(data);
			break;
		}
	}
	
	/**
	 * Private Methods
	 */		
	private void onMessage(String data){			
		UIHelper.showToast(mActivity, data);
	}
	private void onError(String data){
		// The error text in data is not shown; the toast always uses the fixed disconnected
		// message.
		UIHelper.showToast(mActivity, 
				mActivity.getString(R.string._rfid_disconnected_message));
	}
}
