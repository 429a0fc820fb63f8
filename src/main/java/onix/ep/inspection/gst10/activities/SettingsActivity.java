/*
 * Drives the settings screen: language choice, RFID scanner connection, metadata file browsing,
 * and backup or restore of data to zip files. onInitControls creates a SettingsBusiness bound to
 * this activity, then wires the buttons of each section. Backup and restore go through a file
 * dialog whose result comes back in onActivityResult, which hands the chosen path to the business
 * object. The business object then reports progress through the ISettingsView callbacks, which
 * write into a shared progress panel (compressBar, compressView and three text views). Scanner
 * callbacks show messages in one reused alert dialog and refresh the scanner status line.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.businesses.SettingsBusiness;
import onix.ep.inspection.classes.SelectionLanguage;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.LanguageAdapter;
import onix.ep.inspection.rfid.BlueBerryDevice;
import onix.ep.inspection.rfid.IRfidProcessView;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class SettingsActivity 
	extends BaseAppActivity 
	implements SettingsBusiness.ISettingsView, IRfidProcessView {
	
	/**
	 * Built on the first showDialogMsg call and reused after that, so the activity holds at most
	 * one alert.
	 */
	private AlertDialog mAlert;
	/**
	 * Receives backup and restore requests and calls back into this view; set in onInitControls
	 * and cleared in onDestroy.
	 */
	private SettingsBusiness mBusiness;
	
	@Override
	protected int getResourceLayout() {		
		return R.layout.activity_settings;
	}

	@Override
	protected void onInitControls() {
		
		// Created before the init methods so that the button handlers and onActivityResult can use
		// it.
		mBusiness = new SettingsBusiness(this);
		
		initGeneral();
		initLayoutSystemSettings();
		initLayoutBackupRestore();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mBusiness = null;
	}

	///////////////////////////////////////////////////////
	///	On Event Result
	///////////////////////////////////////////////////////
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		/*
		 * See which child activity is calling us back.
		 */
		if (resultCode != RESULT_OK) {
			// A cancelled or failed child activity leaves everything unchanged.
			return;
		}		

		switch (requestCode) {	
		
		case GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE:
			
			// FileDialogObjectId echoes back the button id that was put into the launching intent,
			// so one request code serves both backup and restore. The metadata dialog is started
			// without a result, so it never arrives here.
			int resId = UIHelper.getIntentExtraInt(data, "FileDialogObjectId");
			String path = UIHelper.getIntentExtraString(data, "FileDialogResultPath");
			
			if (resId == R.id.btnBackup) {
				
				mBusiness.backupData(path);
				
			} else if (resId == R.id.btnRestore) {
				
				mBusiness.restoreData(path);
			} 
			
			break;
			
		default:
			
			break;
		}		
	}	
	
	private void showDialogMsg(String message) {
		
		// Each call makes a new builder, but only the first one becomes the dialog; later calls
		// just replace the message on the existing mAlert.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The OK listener can stay empty because an AlertDialog button dismisses the dialog by
		// itself; setCancelable also lets Back close it.
		builder.setCancelable(true).setPositiveButton(
					R.string._ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
						}
					});
		
		if (mAlert == null) {
			mAlert = builder.create();
		}
		
		mAlert.setMessage(message);
		mAlert.show();
	}
	
	
	/***
	 ***********************************************************
	 *** Scanner callbacks
	 ***********************************************************
	 ***/
	
	@Override
	public void onRfidError(String innerMessage) {						
		// innerMessage is not shown; the user always sees the fixed connection-failed text.
		showDialogMsg(getString(R.string.bluetooth_connect_failed_message)); 
	}

	@Override
	public void onRfidReceiveMessage(String message) {
		showDialogMsg(message);
	}

	@Override
	public void onRfidStatusChange(boolean enabled, String message) {		
		showDialogMsg(message);		
		// Keeps the scanner line in step with the new connection state after the message is shown.
		refreshScannerInfo(enabled);
	}
	
	
	/***
	 ***********************************************************
	 *** Implement ISettingsView
	 ***********************************************************
	 ***/

	@Override
	public void onPreZipFile(final File file) {	
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				
				UIHelper.setTextForTextView(SettingsActivity.this, 
						R.id.tvCompressFile, 
						String.format("%s : %s", 
								UIHelper.getResourceString(SettingsActivity.this, R.string._file),
								file.getName()));
			}
		});						
	}

	@Override
	public void onPostZipFile(final boolean res, final String message) {
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				TextView tv = (TextView)findViewById(R.id.tvCompressFile);
				
				if (tv != null) {
					
					String text = UIHelper.getResourceString(SettingsActivity.this, 
							(res ? R.string._succsess : R.string._failed));
					
					tv.append(". ");
					tv.append(text);					
				}
				
				
				// On failure the error text is also appended to the message area, one per line, so
				// messages from several failed files build up there.
				if (!res) {
					tv = (TextView)findViewById(R.id.tvCompressMessage);
					if (tv != null) {
						tv.append(message);
						tv.append("\n");
					}
				}
			}
		});		
	}

	@Override
	public void onStartZip(String name, String message) {
		
		// Opens the progress panel that initLayoutBackupRestore hid. These views are changed
		// directly rather than through runOnUiThread, so this callback has to arrive on the UI
		// thread.
		UIHelper.setVisibleControl(this, R.id.compressBar, View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.compressView, View.VISIBLE);
		
		UIHelper.setTextForTextView(this, R.id.tvCompressTitle, R.string.settings_backup_process);		
		UIHelper.setTextForTextView(this, R.id.tvCompressFile, name);
		UIHelper.setTextForTextView(this, R.id.tvCompressMessage, message);
	}
	
	@Override
	public void onUnzipFile(final String path, final boolean isFolder) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TextView tv = (TextView)findViewById(R.id.tvCompressMessage);
				if (tv != null) {
					
					// Each extracted entry adds one line; for example, a folder entry "data" gives
					// "Folder : data".
					String res = String.format("%s : %s", 
							(isFolder ? "Folder" : "File"),
							path);
					
					tv.append(res);
					tv.append("\n");
				}
			}
		});		
	}

	@Override
	public void onFinishedZip(final MethodResult res, final SettingsBusiness.ZipResults results) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Replaces the per-file line with totals; for example, 3 folders, 10 compressed
				// files and 1 failure give "Folders: 3, Compressed: 10, Failed: 1".
				String msg = String.format("Folders: %d, Compressed: %d, Failed: %d", 
						results.totalFolders, 
						results.successFiles, 
						results.failedFiles);
				
				UIHelper.setTextForTextView(SettingsActivity.this, 
						R.id.tvCompressFile,
						msg);
				
				TextView tv = (TextView)findViewById(R.id.tvCompressMessage);
				if (tv != null) { 
					// The overall result message is added after the per-file lines that were
					// appended earlier.
					tv.append(res.message);
					tv.append("\n");
				}
			}
		});		
	}
	
	@Override
	public void onStartRestore(String path) {
		
		UIHelper.setVisibleControl(this, R.id.compressBar, View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.compressView, View.VISIBLE);
		
		UIHelper.setTextForTextView(this, R.id.tvCompressTitle, R.string.settings_restore_process);
		UIHelper.setTextForTextView(this, R.id.tvCompressFile, String.format("Unzip File: %s", path));
		// Clears the message area so the onUnzipFile lines for this restore start from empty.
		UIHelper.setTextForTextView(this, R.id.tvCompressMessage, "");
	}
	
	@Override
	public void onFinishedRestore(final MethodResult res) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Overwrites the "Unzip File: path" line with the success or failed word.
				UIHelper.setTextForTextView(SettingsActivity.this, 
						R.id.tvCompressFile,
						 (res.success ? R.string._succsess : R.string._failed));
				
				TextView tv = (TextView)findViewById(R.id.tvCompressMessage);
				
				if (tv != null) {					
					// Appended without a trailing newline, directly after the last entry line.
					tv.append(res.message);
				}				
			}
		});		
	}
	
	
	
	/***
	 ***********************************************************
	 *** Initialize layout controls
	 ***********************************************************
	 ***/


	private void initGeneral() {	
		
		/***
		 *** Register Event MetaData
		 ***/
		
		UIHelper.createEventClick(this, R.id.btnMetaData, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Metadata browsing needs a logged-in, authorized user; otherwise the click does
				// nothing.
				if (mApplication.getUserCredentials() == null) {
					return;
				}
				
				if (!mApplication.getUserCredentials().getIsAuthorized()) {
					return;
				}

				// Started with startActivity, so no result comes back to onActivityResult; the
				// dialog opens in the current credentials folder.
				Intent intent = new Intent(SettingsActivity.this, FileDialogActivity.class);

				intent.putExtra("FileDialogSelectionMode", FileDialogActivity.MODE_OPEN_FILE);
				intent.putExtra("FileDialogStartPath", mApplication.getCurrentCredentialsPath());
				intent.putExtra("FileDialogTitle", UIHelper.getResourceString(SettingsActivity.this, R.string.settings_meta_files));
				intent.putExtra("FileDialogObjectId", R.id.btnMetaData);				

				startActivity(intent);
			}
		});
		
		// The EPC button opens ScanEpcActivity directly.
		UIHelper.createEventClick(this, R.id.btnEpc, ScanEpcActivity.class);		
	}
	
	private void initLayoutSystemSettings() {
		
		/***
		 *** Initialize languages
		 ***/
		
		UIHelper.setVisibleControl(this, R.id.languageSelectionBar, View.GONE);
		// The language list and its bar stay hidden until btnLanguage is tapped; nothing in this
		// class hides them again.
		UIHelper.setVisibleControl(this, R.id.lvLanguages, View.GONE);
		
		
		UIHelper.createEventClick(this, R.id.btnLanguage, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				UIHelper.setVisibleControl(SettingsActivity.this, R.id.languageSelectionBar, View.VISIBLE);
				UIHelper.setVisibleControl(SettingsActivity.this, R.id.lvLanguages, View.VISIBLE);
			}
		});
		
		
		/***
		 *** Initialize Scanner
		 ***/
		
		UIHelper.createEventClick(this, R.id.btnScanner, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap starts device selection only when no device is connected; while connected,
				// the tap does nothing.
				if (!mApplication.getRfidReaderManager().isConnectDevice()) {
					final BlueBerryDevice device = new BlueBerryDevice();
					// Connect once the user has picked a device
					device.selectDevice(new BlueBerryDevice.ISelectDeviceView() {

						@Override
						public void onSelected() {
							// The connection is made only after the user has picked a device in
							// the selection UI.
							mApplication.getRfidReaderManager().connectDevice(device);
						}
					});
				}
			}
		}); 
		
		
		// initAdapterToListView creates the adapter, which is read back from the ListView below so
		// it can be configured.
		UIHelper.initAdapterToListView(this, R.id.lvLanguages, R.layout.listview_row_language, LanguageAdapter.class);		
		
		ListView listView = (ListView)findViewById(R.id.lvLanguages);
		if (listView != null) {

			LanguageAdapter adapter = (LanguageAdapter)listView.getAdapter();

			// Sets colors on the objects the adapter returns for normal rows and for the selected
			// row.
			GridItemColors colors = adapter.getItemColors();

			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivitySettingsGridItemBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivitySettingsTextColor); 

			colors = adapter.getSelectedItemColors();

			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivitySettingsGridSelectedItemBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivitySettingsTextColor);

			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<SelectionLanguage>() {				

				@Override
				public void onSelectionChanged(SelectionLanguage item) {

					// Every selection change goes through saveLanguage, which ignores a pick of
					// the language already in use.
					saveLanguage();
				}
			});

			ArrayList<SelectionLanguage> list = new ArrayList<SelectionLanguage>();

			// Each entry pairs a locale language code with a flag drawable and a display name;
			// saveLanguage compares these codes with the current locale.
			list.add(new SelectionLanguage("en", R.drawable.lang_en, "English"));
			list.add(new SelectionLanguage("no", R.drawable.lang_no, "Norsk"));
			list.add(new SelectionLanguage("sv", R.drawable.lang_sv, "Svenska"));			

			UIHelper.bindDataToListView(this, R.id.lvLanguages, list);

			String lang = mApplication.getCurrentLocale().getLanguage();

			// Marks the row whose code matches the current locale; for example, "sv" highlights
			// Svenska.
			adapter.setSelectedLanguage(lang);
		}

		// Each of the three listed codes shows its own string resource; any other locale falls
		// back to its java.util.Locale display name.
		if (mApplication.getCurrentLocale().getLanguage().equals("no")) {

			UIHelper.setTextForTextView(this, R.id.tvLanguage, R.string._lang_no);

		} else if (mApplication.getCurrentLocale().getLanguage().equals("en")) {

			UIHelper.setTextForTextView(this, R.id.tvLanguage, R.string._lang_en);

		} else if (mApplication.getCurrentLocale().getLanguage().equals("sv")) {

			UIHelper.setTextForTextView(this, R.id.tvLanguage, R.string._lang_sv);

		} else {
			UIHelper.setTextForTextView(this, R.id.tvLanguage, mApplication.getCurrentLocale().getDisplayName());
		}
		
		// Shows the scanner state at startup from the reader manager's current connection.
		refreshScannerInfo(mApplication.getRfidReaderManager().isConnectDevice());
	}
	
	private void initLayoutBackupRestore() {
		
		/***
		 *** Initialize Backup & Restore
		 ***/
		
		UIHelper.setVisibleControl(this, R.id.compressBar, View.GONE);
		// The progress panel starts hidden; onStartZip and onStartRestore show it, and
		// btnCompressClose hides it.
		UIHelper.setVisibleControl(this, R.id.compressView, View.GONE);

		UIHelper.createEventClick(this, R.id.btnBackup, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Backup needs an authorized user, as the metadata button does; the restore
				// handler below makes no such check.
				if (mApplication.getUserCredentials() == null) {
					return;
				}
				
				if (!mApplication.getUserCredentials().getIsAuthorized()) {
					return;
				}
				
				// Builds a default name from the current time with the pattern yyyy_MM_dd_HH_mm,
				// giving Inspection_<year>_<month>_<day>_<hour>_<minute>.zip.
				SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
				
				String defaultName = String.format("Inspection_%s.zip", format.format(new Date()));
				
				Intent intent = new Intent(SettingsActivity.this, FileDialogActivity.class);

				// The mode flags are OR-ed together, so the dialog lets the user either type a new
				// file name or pick an existing zip.
				intent.putExtra("FileDialogSelectionMode", FileDialogActivity.MODE_CREATE_FILE | FileDialogActivity.MODE_SELECT_FILE);
				intent.putExtra("FileDialogFormatFilter", new String[] {"zip"});
				intent.putExtra("FileDialogStartPath", Environment.getExternalStorageDirectory().getPath());
				intent.putExtra("FileDialogFileName", defaultName);
				intent.putExtra("FileDialogTitle", UIHelper.getResourceString(SettingsActivity.this, R.string.settings_backup_text));
				intent.putExtra("FileDialogObjectId", R.id.btnBackup);

				// The chosen path comes back in onActivityResult and reaches backupData through
				// the btnBackup object id.
				startActivityForResult(intent, GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
			}
		});

		UIHelper.createEventClick(this, R.id.btnRestore, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SettingsActivity.this, FileDialogActivity.class);

				intent.putExtra("FileDialogSelectionMode", FileDialogActivity.MODE_SELECT_FILE);
				intent.putExtra("FileDialogFormatFilter", new String[] {"zip"});
				intent.putExtra("FileDialogStartPath", Environment.getExternalStorageDirectory().getPath());
				intent.putExtra("FileDialogTitle", UIHelper.getResourceString(SettingsActivity.this, R.string.settings_restore_text));
				intent.putExtra("FileDialogObjectId", R.id.btnRestore);				

				// The chosen path reaches restoreData through the btnRestore object id.
				startActivityForResult(intent, GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);				
			}
		});


		UIHelper.createEventClick(this, R.id.btnCompressClose, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closing only hides the panel; its text stays until the next backup or restore
				// overwrites it.
				UIHelper.setVisibleControl(SettingsActivity.this, R.id.compressBar, View.GONE);
				UIHelper.setVisibleControl(SettingsActivity.this, R.id.compressView, View.GONE);
			}
		});
	}
	
	
	/***
	 ***********************************************************
	 *** Selected language changed
	 ***********************************************************
	 ***/
	
	private void saveLanguage() {
		
		ListView listView = (ListView)findViewById(R.id.lvLanguages);

		if (listView != null) {
			
			LanguageAdapter adapter = (LanguageAdapter)listView.getAdapter();
			
			String lang = mApplication.getCurrentLocale().getLanguage();
			// Takes the language code of the row currently selected in the adapter.
			String newLang = adapter.getSelectedItem().getLanguage();
						
			// Compared by code, so reselecting the current language does not call changeLanguage.
			if (!lang.equals(newLang)) {				
				changeLanguage(newLang);
			}			
		}
	}
	
	private void refreshScannerInfo(boolean connected) {
		
		String deviceName = mApplication.getRfidReaderManager().getCurrentDeviceName();
		
		// When there is no device name, the line shows the none text whatever connected says;
		// otherwise it reads "<connected or disconnected text> - name".
		if (StringHelper.isNullOrEmpty(deviceName)) {
			
			UIHelper.setTextForTextView(this, 
					R.id.tvScanner, R.string._none);
		} else if (connected) {
			
			UIHelper.setTextForTextView(this, 
					R.id.tvScanner, String.format("%s - %s", getString(R.string._connected), deviceName));
		} else {
			UIHelper.setTextForTextView(this, 
					R.id.tvScanner, String.format("%s - %s", getString(R.string._disconnected), deviceName));			
		}
	}
}
