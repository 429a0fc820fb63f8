package onix.ep.inspection.gst10.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import onix.ep.inspection.gst10.R;
import onix.ep.utils.UIHelper;

public class SplashScreenActivity 
	extends BaseAppActivity {
	
	@Override
	protected int getResourceLayout() {		
		return R.layout.activity_splash_screen;
	}	

		
	/***
	 ***********************************************************
	 *** Internal activity handlers
	 ***********************************************************
	 ***/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The title and fullscreen settings are applied before super.onCreate, because Android
		// rejects window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		
		PackageInfo pInfo = mApplication.getPackageInfo();
				
		// Without package info, only the bare version label is shown.
		if (pInfo != null) {
			UIHelper.setTextForTextView(this, 
					R.id.tvExternalVersion, 
					getResources().getText(R.string.version) 
				    + " : " 
				    + pInfo.versionName);
		} else {
			UIHelper.setTextForTextView(this, 
					R.id.tvExternalVersion, 
					R.string.version);
		}
		
		UIHelper.setTextForTextView(this, 
				R.id.tvCopyRight, 
				getResources().getText(R.string.copyright) 
			    + "@ 2013");
	}
	
	
	/***
	 ***********************************************************
	 *** Public methods
	 ***********************************************************
	 ***/

	public void showMessage(final String message) {
		
		// Posted to the UI thread so that code running on background threads can report status
		// here.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				
				UIHelper.setTextForTextView(SplashScreenActivity.this,  R.id.tvMessage,  message);				
			}
		});
	}
	
	public void startMainActivity() {
		
		// Start another thread
		IntentLauncher launcher = new IntentLauncher();	
		// A new thread launches MainActivity and then finishes this splash, so Back does not
		// return to it.
		launcher.start();
	}
	
	
	/***
	 ***********************************************************
	 *** Private classes
	 ***********************************************************
	 ***/	
	
    private class IntentLauncher extends Thread 
    {
   	 /**
   	  * Starts the main activity and closes the splash screen.
   	  */
   	 @Override
   	 public void run() 
   	 {
   		 // Start main activity
   		 Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
   		 startActivity(intent);
   		 		 
   		 finish(); 
   	 }
    }
}
