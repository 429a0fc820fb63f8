/*
 * Keeps one current reader device and one RfidReaderThread that polls it. connectDevice connects
 * the device and, on success, replaces any running thread with a new one. disConnectDevice closes
 * the device and cancels the thread. Each step reports progress to the current activity only when
 * it implements IRfidProcessView, so with any other activity the calls run without feedback.
 */
package onix.ep.inspection.rfid;

import onix.ep.inspection.BaseActivity;
import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.utils.MethodResult;

public class RfidReaderManager {
	private IRfidReaderDevice mCurrentDevice = null;
	private RfidReaderThread mCurrentThread = null;
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		if(mCurrentThread != null){
			mCurrentThread.cancel();
			mCurrentThread = null;
		}
		
		mCurrentDevice = null;
	}	
	
	public boolean isConnectDevice(){
		return mCurrentDevice == null? false : mCurrentDevice.isConnected();
	}
		
	public IRfidProcessView getCurrentProcessView(){
		IRfidProcessView view = null;
		BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
		if(activity != null && activity instanceof IRfidProcessView){
			view = (IRfidProcessView)activity;	
		}		
		return view;
	}
	
	public String getCurrentDeviceName(){
		return mCurrentDevice == null ? "" : mCurrentDevice.getDeviceName();
	}
	
	public void connectDevice(IRfidReaderDevice device){			
		if(device != null){
			
			// A device with the same name as the current one is not disconnected first; it is only
			// connected again, and BlueBerryDevice.connect leaves a live socket as it is.
			if(mCurrentDevice != null 
				&& !mCurrentDevice.getDeviceName().equals(device.getDeviceName())){
				disConnectDevice();
			}
			
			mCurrentDevice = device;
			IRfidProcessView view = getCurrentProcessView();
			
			if(view != null) 
				view.onRfidReceiveMessage(BaseApplication.getInstance().getString(R.string._rfid_connect_message));
			
			// For BlueBerryDevice this blocks on the caller's thread while the socket opens and
			// the setup commands run.
			MethodResult result = mCurrentDevice.connect();
			if(result.success){				
												
				//Cancel Old Thread
				if(mCurrentThread != null) mCurrentThread.cancel();
				
				//Create New Thread to Listen Data
				mCurrentThread = new RfidReaderThread();
				mCurrentThread.setDevice(mCurrentDevice);
				mCurrentThread.start();
				
				if(view != null) 
					view.onRfidStatusChange(true, 
						BaseApplication.getInstance().getString(R.string._rfid_connected_message));
								
			}else if(view != null){
				view.onRfidError(result.message);
			}
		}
	}
	
	public void disConnectDevice(){
		if(mCurrentDevice != null){
			IRfidProcessView view = getCurrentProcessView();
			if(view != null) 
				view.onRfidReceiveMessage(BaseApplication.getInstance().getString(R.string._rfid_disconnect_message));
			
			MethodResult result = mCurrentDevice.disConnect();			
			// On failure the thread is left running; mCurrentDevice is kept either way, so a later
			// call can retry.
			if(result.success){
				
				//Clear Thread
				if(mCurrentThread != null) mCurrentThread.cancel();
				
				if(view != null) 
					view.onRfidStatusChange(false,
						BaseApplication.getInstance().getString(R.string._rfid_disconnected_message));
			}else if(view != null){
				view.onRfidError(result.message);
			}
		}
	}
}
