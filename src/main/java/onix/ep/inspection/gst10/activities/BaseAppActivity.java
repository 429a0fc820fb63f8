/*
 * Base class for the app's screens: the on-screen back button and the hardware back key close the
 * screen only while isEditChanged returns false. onCreate also stores the concrete subclass's
 * simple name in the static TAG, shared by all subclasses, and then calls the onInitControls hook.
 * Subclasses override onInitControls and isEditChanged, and can call the helpers that check the
 * RFID connection or confirm before exiting the application.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import onix.ep.inspection.BaseActivity;
import onix.ep.inspection.gst10.R;
import onix.ep.utils.UIHelper;

public abstract class BaseAppActivity extends BaseActivity
{
	protected static String TAG = "BaseAppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Create common events for controls

		UIHelper.createEventClick(this, R.id.btnBack, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On click event of back button
				boolean isChanged = BaseAppActivity.this.isEditChanged();
				// When the subclass reports unsaved edits the click does nothing, so closing the
				// screen is then left to the subclass.
				if (!isChanged)
				{
					BaseAppActivity.this.finish();
				}
			}
		});

		// -- initialize data
		TAG = this.getClass().getSimpleName();

		//-- initialize controls
		this.onInitControls();
	}

	@Override
	public void onBackPressed()
	{
		boolean isChanged = isEditChanged();
		if (!isChanged)
		{
			super.onBackPressed();
		}
	}

	protected void onInitControls()
	{

	}

	protected boolean isEditChanged()
	{
		return false;
	}

	protected void connectRfidDevice()
	{
		// An unconnected reader sends the user to the settings screen; a connected one only shows
		// a toast.
		if (!this.mApplication.getRfidReaderManager().isConnectDevice())
		{
			UIHelper.openActivity(this, SettingsActivity.class);
		}
		else
		{
			UIHelper.showToast(this, R.string._rfid_connected_message);

		}
	}

	protected void exitApplication()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_exit_messsage);
		builder.setTitle(R.string.dialog_exit_title);
		builder.setIcon(R.drawable.ic_shutdown);

		// A null listener lets Cancel simply dismiss the dialog.
		builder.setNegativeButton(R.string._cancel, null);
		builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				mApplication.exit();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
