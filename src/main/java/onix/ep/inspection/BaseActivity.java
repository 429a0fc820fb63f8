/*
 * Base class for the app's activities. On create it records the application, context and current
 * language, shows the layout each subclass names, and registers a receiver for the
 * "ACTION_DB_ISLOCKED" broadcast, whose OK button calls restartApp. On resume it registers itself
 * as the application's current activity, then either restarts when the language captured at
 * creation no longer matches the application's locale, or reapplies the stored language to the
 * resources. restartApp clears cached data, credentials and inspections, closes and updates the
 * database, then relaunches the launch activity. It also offers a shared progress dialog that can
 * be driven from background threads, and helpers that enable or grey out buttons.
 */
package onix.ep.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.io.File;
import java.util.Locale;

import onix.ep.inspection.adapters.ValueTextAdapter;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public abstract class BaseActivity extends Activity {
	
	protected BaseApplication mApplication;
	protected Context mContext;
	protected Activity mActivity;
	protected String mLanguage;
	protected ProgressDialog mDialog;
	protected RfidHandler mRfidHandler;	
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; set to null afterwards so it is
	 * unregistered only once.
	 */
	private DbLockedReceiver mDbLockedReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		mApplication = (BaseApplication) getApplicationContext();
		mContext = this; 
		mActivity = this;
		mRfidHandler = null;
		// Read once per instance; onResume compares it with the application's locale to detect a
		// language change made while this activity was in the background.
		mLanguage = GlobalSettings.getInstance().getCurrentLang();
        
		setContentView(getResourceLayout());
		
		//Register receiver for db locked
		mDbLockedReceiver = new DbLockedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DB_ISLOCKED");
        registerReceiver(mDbLockedReceiver, filter);    
	}
	
	protected abstract int getResourceLayout();
	
	/**
	 * Falls back to "no" when no language is stored, and saves that choice. It sets both the JVM
	 * default locale and the resource configuration, so later string lookups use the chosen
	 * language.
	 */
	protected void LoadCurrentLanguage() {
        String lang = GlobalSettings.getInstance().getCurrentLang();

        if (StringHelper.isNullOrEmpty(lang)) {
            lang = "no";
            GlobalSettings.getInstance().setCurrentLang(lang, true);
        }
 
        Locale mLocale = new Locale(lang);
        Locale.setDefault(mLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        config.locale = mLocale;
        res.updateConfiguration(config, dm);
	}
	
	//restart the application from its launch activity
	public void restartApp() {
		// reset cache data
		mApplication.getCacheData().resetData();
		mApplication.clearCredentialsData();
		mApplication.setQuickInspection(null);
		mApplication.setFullInspection(null);
		// The current database is closed before updateUserDatabase runs, and both happen before
		// the launch activity is started.
		DbManager.getInstance().closeCurrentDatabase();	
		//update user database and relaunch
		DbManager.getInstance().updateUserDatabase();
		Intent i = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		// If the launch activity is already in the task, the activities above it are finished
		// instead of being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// Cleared before finish so the application does not keep a reference to this finishing
		// activity.
		mApplication.setCurrentActivity(null);
		finish();
	}
	
	/**
	 * Returns immediately; the deletion runs on a background thread and may still be in progress
	 * when the caller continues.
	 */
	protected static void deleteImagesDocumentsLocal() {
		new DeleteFileTask().execute();
	}
	
	private static class DeleteFileTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			String path = String.format("%s/Android/data/inspection/", Environment.getExternalStorageDirectory().getPath());
	            
			File directory = new File(path);        
			if (directory.exists()) {            
				deleteFileInFolder(directory);
	        }
		
			return null;
		}
		
	}
	
	// deletes the files inside every "documents" and "images" folder below dir
	private static void deleteFileInFolder(File dir) {
        // Only files directly inside a folder named "documents" or "images" are deleted; any other
        // folder is searched recursively. For example, inspection/x/images/a.jpg is deleted, while
        // inspection/x/notes.txt is kept.
        if (dir.isDirectory()) {
        	// to list the files of a directory
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // building the files with the names in the list
                String pathFile = children[i];
                
                File fileDir = new File(dir, pathFile);
                if (fileDir.isDirectory()) {
                	if (pathFile.equals("documents") || pathFile.equals("images")) {            			
                		String[] childrenFile = fileDir.list();
                		for (int j = 0; j < childrenFile.length; j++) {
                			String pathFileDelete = childrenFile[j];
                    		File fileDelete = new File(fileDir, pathFileDelete);
                    		fileDelete.delete();
                		}
                	} else {
                		deleteFileInFolder(fileDir);
                	}
                }
            } 
        }
    }

	@Override
	protected void onResume() {		
		super.onResume();
		mApplication.setCurrentActivity(this);
				
		// Example: if mLanguage is "no" and the application locale is now "en", the activity is
		// restarted and the new instance reads the current language in onCreate.
		if (!mLanguage.equals(mApplication.getCurrentLocale().getLanguage())) {
			restart();
		} else {
			LoadCurrentLanguage();
		}		
	}
	
	@Override
	protected void onDestroy() {
		//release receiver
		if (mDbLockedReceiver != null) {
			unregisterReceiver(mDbLockedReceiver);
			mDbLockedReceiver = null;
		}
		//close dialog
		if (mDialog != null) {
			mDialog.dismiss();
		}
		//release handle
		if (mRfidHandler != null) {
			// Passing null removes every pending callback and message, so none run against the
			// destroyed activity.
			mRfidHandler.removeCallbacksAndMessages(null);
			mRfidHandler = null;
		}
		//release value
		if (mContext != null) {
			mContext = null;
		}
		
		if (mActivity != null) {
			mActivity = null;
		}
		
		super.onDestroy();
	}

	public void onChangeNetworkState(boolean isNetworkOnline){}
	
	/**
	 * An inner class, so the OK button calls restartApp on the enclosing activity; its own
	 * mActivity hides the outer field and serves as the dialog's context.
	 */
	public class DbLockedReceiver extends BroadcastReceiver {
		Activity mActivity;
		public DbLockedReceiver(Activity act) {
			mActivity = act;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.db_databaselocked);
			
			builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					restartApp();
				}
			});
	
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public RfidHandler getRfidHandler() {
		return mRfidHandler;
	}

	protected Locale getLocale() {
        return getResources().getConfiguration().locale;
	}

	protected void restart() { 
		UIHelper.restartActivity(this);
	}

	protected void changeLanguage(String lang) {
		mApplication.changeLanguage(lang);
		
		//restart activity
		restart();		
	}	
	
	/**
	 * Pass inThread as true when calling from a background thread; the work is then posted with
	 * runOnUiThread, because dialogs must be touched on the UI thread.
	 */
	protected void showDialogProgress(final int resTitleId, final int resMessageId, boolean inThread) {
		if (inThread) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialogProgress(resTitleId, resMessageId);
				}
			});
		} else {
			showDialogProgress(resTitleId, resMessageId);
		}
	}
	
	protected void updateDialogProgressMessage(final String message, boolean inThread) {
		if (inThread) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.setMessage(message);
					}
				}
			});
		} else {
			if (mDialog != null) {
				mDialog.setMessage(message);
			}			
		}
	}
	
	/**
	 * hide keeps mDialog alive so showDialogProgress can reuse it; onDestroy is where it is
	 * dismissed.
	 */
	protected void hideDialogProgress(boolean inThread) {
		if (inThread) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.hide();
					}
				}
			});
		} else {
			if(mDialog != null) {
				mDialog.hide();
			}			
		}
	}
	
	/**
	 * Creates the dialog on first use and reuses it afterwards. The dialog is indeterminate and
	 * not cancelable, so the back key does not close it.
	 */
	private void showDialogProgress(int resTitleId, int resMessageId) {
		if (mDialog == null) {
			mDialog = ProgressDialog.show(this, UIHelper.getResourceString(this, resTitleId),
					UIHelper.getResourceString(this, resMessageId), true, false);
		} else {
			mDialog.setTitle(UIHelper.getResourceString(this, resTitleId));
			mDialog.setMessage(UIHelper.getResourceString(this, resMessageId));
			mDialog.show();
		}
	}
	
	protected void setPaddingForValueTextSpinner(int id, int leftright, int topBottom) {
		Spinner spinner = (Spinner) findViewById(id);
		if (spinner != null) {
			@SuppressWarnings({"rawtypes", "unchecked" })
			ValueTextAdapter adapter = (ValueTextAdapter) spinner.getAdapter();
			adapter.setPadding(leftright, topBottom);
		}
	}
	
	protected void setEnableImageButton(int id, boolean isEnable) {
		ImageButton button = (ImageButton) findViewById(id);
		if (button != null) {
			if (isEnable) {
				button.setEnabled(true);
				// Alpha runs from 0 to 255, so 255 is fully opaque and 100 (about 39%) gives the
				// dimmed disabled look.
				button.setAlpha(255);
			} else {
				button.setEnabled(false);
				button.setAlpha(100);
			}
		}
	}
	
	protected void setEnableTextButton(int id, boolean isEnable) {
		Button button = (Button) findViewById(id);
		if (button != null) {
			if (isEnable) {
				button.setEnabled(true);
				// The text colour alone shows the state: white when enabled, gray when disabled.
				button.setTextColor(Color.WHITE);
			} else {
				button.setEnabled(false);
				button.setTextColor(Color.GRAY);
			}
		}
	}
}
