/*
 * Any broadcast delivered here makes the application refresh its network state; the intent's
 * contents are ignored.
 */
package onix.ep.inspection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkConnectReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { 
		BaseApplication.getInstance().updateNetworkState();
	}
}
