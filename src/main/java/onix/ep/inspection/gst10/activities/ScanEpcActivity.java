/*
 * Shows and manages EPC code counts: how many unlocked codes the device holds, how many the server
 * has available, and the default buffer size and low-count warning kept in GlobalSettings.
 * onResume fills the fields from the settings and ScanEpcBusiness, then asks the business for the
 * server count, which comes back through onUpdateAvailbleEpcStores. The unlock and download
 * buttons call into the business. The onPre/onPost callbacks show a progress dialog and disable
 * both buttons while the work runs, then refresh the client count and query the server count
 * again. Text watchers on the two count fields switch the buttons on when a count above zero
 * appears.
 */
package onix.ep.inspection.gst10.activities;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.businesses.ScanEpcBusiness;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.parameters.EpcParameters;
import onix.ep.utils.MethodResult;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.UIHelper;

public class ScanEpcActivity extends BaseAppActivity implements
		ScanEpcBusiness.IScanEpcView {
	/**
	 * Created in onInitControls and cleared in onDestroy; every callback below reads it, so they
	 * depend on onInitControls having run first.
	 */
	private ScanEpcBusiness mBusiness;
	/**
	 * Kept so refreshStatusButton can remove the previous watcher before adding a new one; without
	 * this each onResume would stack another listener on the same field.
	 */
	private TextWatcher mClientWatcher;
	private TextWatcher mServerWatcher;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_scan_epc;
	}

	@Override
	protected void onInitControls() {
		mBusiness = new ScanEpcBusiness(this);
		// Shared dialog for the server-count query: shown in onPreUpdateAvailbleEpcStores and
		// dismissed in onUpdateAvailbleEpcStores.
		mDialog = new ProgressDialog(mContext);

		// One listener serves all five fields: gaining focus writes that field's hint and losing
		// focus clears it. The available-client, buffer and warning fields write to tvClientHint,
		// while the download and available-server fields write to tvServerHint.
		View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				String text = "";
				switch (view.getId()) {
				case R.id.txtAvailableEpcClient:
					if (hasFocus)
						text = getString(R.string.scan_epc_hint_available_client);
					else
						text = "";
					UIHelper.setTextForTextView(ScanEpcActivity.this,
							R.id.tvClientHint, text);
					break;
				case R.id.txtBuffer:
					if (hasFocus)
						text = getString(R.string.scan_epc_hint_default_buffer_size);
					else
						text = "";
					UIHelper.setTextForTextView(ScanEpcActivity.this,
							R.id.tvClientHint, text);
					break;
				case R.id.txtWarning:
					if (hasFocus)
						text = getString(R.string.scan_epc_hint_warning);
					else
						text = "";
					UIHelper.setTextForTextView(ScanEpcActivity.this,
							R.id.tvClientHint, text);
					break;
				case R.id.txtDownload:
					if (hasFocus)
						text = getString(R.string.scan_epc_hint_download);
					else
						text = "";
					UIHelper.setTextForTextView(ScanEpcActivity.this,
							R.id.tvServerHint, text);
					break;
				case R.id.txtAvailableEpcServer:
					if (hasFocus)
						text = getString(R.string.scan_epc_hint_available_server);
					else
						text = "";
					UIHelper.setTextForTextView(ScanEpcActivity.this,
							R.id.tvServerHint, text);
					break;
				}
			}
		};

		UIHelper.createFocusChangeListener(this, R.id.txtAvailableEpcClient,
				changeListener);
		UIHelper.createFocusChangeListener(this, R.id.txtAvailableEpcServer,
				changeListener);
		UIHelper.createFocusChangeListener(this, R.id.txtBuffer,
				changeListener);
		UIHelper.createFocusChangeListener(this, R.id.txtWarning,
				changeListener);
		UIHelper.createFocusChangeListener(this, R.id.txtDownload,
				changeListener);

		UIHelper.createEventClick(this, R.id.btnUnlock, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlock runs only when the device is online and credentials exist; otherwise the
				// click does nothing.
				if (mApplication.isNetworkOnline()
						&& mApplication.getUserCredentials() != null) {
					mBusiness.unlockEpcCodes(false);
				}
			}
		});

		UIHelper.createEventClick(this, R.id.btnSave, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are read as integers and written to the global settings before the
				// screen closes, so the next onResume shows the saved values.
				GlobalSettings settings = GlobalSettings.getInstance();
				int warn = TypeHelper.toInteger(UIHelper.getTextOfControl(
						ScanEpcActivity.this, R.id.txtWarning));
				int buffer = TypeHelper.toInteger(UIHelper.getTextOfControl(
						ScanEpcActivity.this, R.id.txtBuffer));
				
				settings.setDefaultBufferSize(buffer, true);
				settings.setWarnIfLowerThan(warn, true);
				finish();
			}
		});

		UIHelper.createEventClick(this, R.id.btnDownload,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mApplication.isNetworkOnline()
								&& mApplication.getUserCredentials() != null) {
							int totalDownload = TypeHelper
									.toInteger(UIHelper.getTextOfControl(
											ScanEpcActivity.this,
											R.id.txtDownload));
							int avaiDownload = TypeHelper
									.toInteger(UIHelper.getTextOfControl(
											ScanEpcActivity.this,
											R.id.txtAvailableEpcServer));
							// A requested count of 0 is ignored. Otherwise the server must have at
							// least as many codes as requested: with 50 available and 30 requested
							// the download starts, but with 20 available and 30 requested the
							// error toast appears instead.
							if (totalDownload != 0) {
								if (avaiDownload >= totalDownload)
									mBusiness.downloadRangeEPC();
								else {
									UIHelper.showToast(ScanEpcActivity.this, R.string._msg_error_epcs_download);
								}
							}
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		GlobalSettings settings = GlobalSettings.getInstance();
		// The available counts are display-only
		EditText txt = (EditText) findViewById(R.id.txtAvailableEpcClient);
		if (txt != null)
			txt.setKeyListener(null);

		txt = (EditText) findViewById(R.id.txtAvailableEpcServer);
		if (txt != null)
			txt.setKeyListener(null);

		// The fields are filled before refreshStatusButton runs, because it reads the count fields
		// to set the initial button state.
		UIHelper.setTextForTextView(ScanEpcActivity.this, R.id.txtBuffer,
				new StringBuilder(String.valueOf(settings
						.getDefaultBufferSize())).toString());
		UIHelper.setTextForTextView(
				ScanEpcActivity.this,
				R.id.txtWarning,
				new StringBuilder(String.valueOf(settings.getWarnIfLowerThan()))
						.toString());

		UIHelper.setTextForTextView(
				ScanEpcActivity.this,
				R.id.txtAvailableEpcClient,
				new StringBuilder(String.valueOf(mBusiness
						.getCountOfUnlockedEPCs())).toString());
		UIHelper.setTextForTextView(ScanEpcActivity.this, R.id.txtDownload, new StringBuilder(String.valueOf(mBusiness.getCountOfEPCsForDownload()))
				.toString());
		UIHelper.setTextForTextView(ScanEpcActivity.this, R.id.tvClientHint, "");
		UIHelper.setTextForTextView(ScanEpcActivity.this, R.id.tvServerHint, "");
		// btnBuyRange is disabled every time the screen resumes.
		setEnableImageButton(R.id.btnBuyRange, false);
		
		refreshStatusButton();
		
		// The server count is not known yet. It arrives later in onUpdateAvailbleEpcStores, whose
		// text change fires mServerWatcher if that watcher is installed.
		mBusiness.getAvailableEPCStore();
	}

	@Override
	public void onChangeNetworkState(boolean isNetworkOnline) {
		// Here the buttons follow network state alone, without checking the counts.
		setEnableImageButton(R.id.btnUnlock, isNetworkOnline);
		setEnableImageButton(R.id.btnDownload, isNetworkOnline);
	}

	@Override
	protected void onDestroy() {
		mBusiness = null;
		super.onDestroy();
	}

	@Override
	public void onUpdateAvailbleEpcStores(int total) {
		UIHelper.setTextForTextView(ScanEpcActivity.this,
				R.id.txtAvailableEpcServer,
				new StringBuilder(String.valueOf(total)).toString());
		mDialog.dismiss();
	}

	@Override
	public void onPreUnlockEpcCodes(Boolean lock) {
		showDialogProgress(R.string.scan_epc_progress_unlock_title,
				R.string.scan_epc_progress_unlock_message, true);
		setEnableImageButton(R.id.btnUnlock, false);
		setEnableImageButton(R.id.btnDownload, false);

	}

	@Override
	public void onPostUnlockEpcCodes(Boolean lock, MethodResult result) {
		// The client count is refreshed only on success, but the buttons are re-enabled and the
		// server count is queried again in every case.
		if (result.success) {
			UIHelper.setTextForTextView(
					ScanEpcActivity.this,
					R.id.txtAvailableEpcClient,
					new StringBuilder(String.valueOf(mBusiness
							.getCountOfUnlockedEPCs())).toString());
		}

		setEnableImageButton(R.id.btnUnlock, true);
		setEnableImageButton(R.id.btnDownload, true);
		hideDialogProgress(true);
		mBusiness.getAvailableEPCStore();
	}

	@Override
	public void onPreDownloadRangeEPC(EpcParameters params) {
		showDialogProgress(R.string.scan_epc_progress_download_title,
				R.string.scan_epc_progress_download_message, true);

		// Fills the parameter object handed in: range is the count typed into txtDownload, and
		// doLock is set to true.
		params.range = TypeHelper.toInteger(UIHelper.getTextOfControl(
				ScanEpcActivity.this, R.id.txtDownload));
		params.doLock = true;

		setEnableImageButton(R.id.btnUnlock, false);
		setEnableImageButton(R.id.btnDownload, false);
	}

	@Override
	public void onPostDownloadRangeEPC(MethodResult result) {
		// The client count is refreshed whether or not the download succeeded; the result is not
		// inspected.
		UIHelper.setTextForTextView(
				ScanEpcActivity.this,
				R.id.txtAvailableEpcClient,
				new StringBuilder(String.valueOf(mBusiness
						.getCountOfUnlockedEPCs())).toString());
		hideDialogProgress(true);
		
		setEnableImageButton(R.id.btnUnlock, true);
		setEnableImageButton(R.id.btnDownload, true);
		
		mBusiness.getAvailableEPCStore();// Get lai available epc server
	}

	@Override
	public void onPreUpdateAvailbleEpcStores() {
		// The dialog is shown only when online, while onUpdateAvailbleEpcStores dismisses it in
		// every case.
		if (mApplication.isNetworkOnline()) 
			mDialog.show(); 
	}

	/**
	 * Sets btnUnlock and btnDownload from the two count fields and installs watchers that keep
	 * them in step with later text changes. The initial check also requires the network to be
	 * online, while the watchers look only at the number: "5" enables a button, and "0" or empty
	 * text disables it. Text is parsed with Integer.parseInt, so the fields must hold plain
	 * integers.
	 */
	private void refreshStatusButton() {

		EditText et = (EditText) findViewById(R.id.txtAvailableEpcClient);
		if (mClientWatcher != null)
			et.removeTextChangedListener(mClientWatcher);
		et.addTextChangedListener(mClientWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.isEmpty())
					setEnableImageButton(R.id.btnUnlock, false);
				else {
					int number = Integer.parseInt(text);
					if (number > 0)
						setEnableImageButton(R.id.btnUnlock, true);
					else
						setEnableImageButton(R.id.btnUnlock, false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		String text = et.getText().toString();
		if (text.isEmpty())
			setEnableImageButton(R.id.btnUnlock, false);
		else {
			int number = Integer.parseInt(text);
			if (number > 0 && mApplication.isNetworkOnline())
				setEnableImageButton(R.id.btnUnlock, true);
			else
				setEnableImageButton(R.id.btnUnlock, false);

			// The server-side watcher and the initial btnDownload state are set only inside this
			// branch, that is, only when the client count field is not empty.
			et = (EditText) findViewById(R.id.txtAvailableEpcServer);
			if (mServerWatcher != null)
				et.removeTextChangedListener(mServerWatcher);
			et.addTextChangedListener(mServerWatcher = new TextWatcher() {

				public void afterTextChanged(Editable s) {
					String text = s.toString();
					if (text.isEmpty())
						setEnableImageButton(R.id.btnDownload, false);
					else {
						int number = Integer.parseInt(text);
						if (number > 0)
							setEnableImageButton(R.id.btnDownload, true);
						else
							setEnableImageButton(R.id.btnDownload, false);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			text = et.getText().toString();
			if (text.isEmpty())
				setEnableImageButton(R.id.btnDownload, false);
			else {
				number = Integer.parseInt(text);
				if (number > 0 && mApplication.isNetworkOnline())
					setEnableImageButton(R.id.btnDownload, true);
				else
					setEnableImageButton(R.id.btnDownload, false);
			}
		}
	}
}
