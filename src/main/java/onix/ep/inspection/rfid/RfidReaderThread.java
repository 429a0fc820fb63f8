/*
 * Polls a reader device in a loop, sending each non-empty tag ID to the application's current
 * RfidHandler and pausing 100 ms between reads. The loop runs until cancel, an interrupt or an
 * IOException, or until the device reports it is disconnected. Afterwards the device is
 * disconnected if it is still connected.
 */
package onix.ep.inspection.rfid;

import android.os.Handler;

import java.io.IOException;

import onix.ep.inspection.BaseApplication;
import onix.ep.utils.StringHelper;

public class RfidReaderThread extends Thread{
	private IRfidReaderDevice mDevice = null;
	private boolean mDone = false;
		
	public void setDevice(IRfidReaderDevice device){
		this.mDevice = device;
	}

	@Override
	public void run() {
		if(mDevice != null && mDevice.isConnected()){
			mDone = false;
			
			while(!mDone && mDevice != null && mDevice.isConnected()){
				try{
					String tagID = mDevice.readData();
					if(!StringHelper.isNullOrEmpty(tagID)){
						sendMessageToHandler(RfidHandler.BLUETOOTH_DATA_RECEIVED, tagID);
					}					
					
					sleep(100);
				}
				catch(InterruptedException ex){
					mDone = true;
					sendMessageToHandler(RfidHandler.BLUETOOTH_MESSAGE_ERROR, ex.getLocalizedMessage());
				}
				catch(IOException ex){
					mDone = true;
					sendMessageToHandler(RfidHandler.BLUETOOTH_MESSAGE_ERROR, ex.getLocalizedMessage());
				}
				catch(Throwable ex){
					sendMessageToHandler(RfidHandler.BLUETOOTH_MESSAGE_ERROR, ex.getLocalizedMessage());
				}
				
			}
			
						
		}
		
		if(mDevice.isConnected()) mDevice.disConnect();
	}

	private void sendMessageToHandler(int type, String data){
		// Messages are dropped when the application has no current handler.
		Handler handler = BaseApplication.getInstance().getCurrentRfidHandler();
		if(handler != null){		
			handler.obtainMessage(type, data).sendToTarget();
		}
	}
		
	public void cancel(){
		mDone = true;
		// The interrupt ends a pending sleep with InterruptedException, which also stops the loop.
		if(isAlive()) interrupt();
	}
}
