/*
 * Reloads application data by opening the splash screen and then working on a background thread.
 * If the service address or the credentials are missing, it loads the latest settings file; once
 * both exist, it sets up the working database. Afterwards, on the UI thread, it shows a failure
 * toast if an exception was caught and closes the splash screen. mCurrentActivity is read on both
 * threads.
 */
package onix.ep.inspection.gst10;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.gst10.activities.SplashScreenActivity;
import onix.ep.orderimportservice.entities.ServiceAddress;
import onix.ep.orderimportservice.entities.UserCredentials;
import onix.ep.utils.UIHelper;

public class GlobalApplication extends BaseApplication {
	
	@Override
	public void reloadData() {
		UIHelper.openActivity(mCurrentActivity, SplashScreenActivity.class);
		
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The pause gives the splash screen opened above time to become
					// mCurrentActivity before the cast. If it has not, the cast throws, the
					// exception is caught, and the reload reports failure.
					Thread.sleep(2000);
					SplashScreenActivity activity = (SplashScreenActivity)mCurrentActivity;
					ServiceAddress serviceAddress = getServiceAddress();
					UserCredentials userCredentials = getUserCredentials();
					// Tries once to fill in missing settings from the settings file, then reads
					// both values again.
					if (serviceAddress == null || userCredentials == null) {  // load setting file
						loadLastestSettingFile();
						serviceAddress = getServiceAddress();
						userCredentials = getUserCredentials();
					}
					
					// If either value is still missing, the database is not set up, yet the task
					// still returns true, so no failure toast appears.
					if (serviceAddress != null && userCredentials != null) {
						activity.showMessage(getResources().getString(R.string.initialize_database));
						DbManager.getInstance().setupWorkingDatabase();
					}
					
				} catch (Exception e) {
					Log.e("GlobalApplication", "Data reload failed", e);
					return false;
				}
				return true;
			}
	        
			@Override
	        protected void onPostExecute(Boolean result) {
	    		if (!result) {
	    			Toast.makeText(GlobalApplication.this, getString(R.string.initialize_database) + " "
	    					+ getString(R.string._failed), Toast.LENGTH_LONG).show();
	    		}
	    		// Finishes the current activity only when it is the splash screen, so a screen the
	    		// user has already moved to is left open.
	    		if (mCurrentActivity != null && mCurrentActivity instanceof SplashScreenActivity) {
	    			mCurrentActivity.finish();
	    		}
	        }			
		}.execute();
	}

}
