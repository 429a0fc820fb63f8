/*
 * Lets the user pick one status value from a fixed group of buttons and returns it, with an apply
 * mode, to the caller. The launching intent supplies the select mode, an object id and the initial
 * status. The select mode decides which apply buttons are visible, and each apply button calls
 * returnItent with its own apply mode.
 */
package onix.ep.inspection.gst10.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import onix.ep.inspection.classes.StatusValueButtonGroup;
import onix.ep.inspection.controls.StatusValueButton;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.Enums;
import onix.ep.utils.UIHelper;

public class SelectStatusValueActivity extends BaseAppActivity {
	/**
	 * Select modes read from SelectStatusValueMode; they only choose which apply buttons are
	 * shown, and they are echoed back in the result.
	 */
	public final static int SELECT_MODE_ONE = 1;
	public final static int SELECT_MODE_GROUP = 2;
	public final static int SELECT_MODE_ALL = 3;
	
	private int mSelectMode = 0;
	/**
	 * Read from the intent and passed back unchanged in the result.
	 */
	private int mObjectId = 0;
	private StatusValueButtonGroup mButtonGroup;
	
	/**
	 * Apply modes returned in SelectStatusValueApplyMode, one for each apply button.
	 */
	public final static int APPLY_MODE_ONE = 1;
	public final static int APPLY_MODE_ALL = 2;
	public final static int APPLY_MODE_REMAIN = 3;
	
	@Override
	protected int getResourceLayout() {
		return R.layout.activity_select_status_value;
	}
	
	@Override
	protected void onInitControls() {
		Intent intent = getIntent();
		
		mSelectMode = UIHelper.getIntentExtraInt(intent, "SelectStatusValueMode");
		mObjectId = UIHelper.getIntentExtraInt(intent, "SelectStatusValueObjectId");
		
		// get button group
		mButtonGroup = new StatusValueButtonGroup(this, new int[] {
				R.id.btnStatusOK,
				R.id.btnStatusC, 
				R.id.btnStatusRC,
				R.id.btnStatusNC,
				R.id.btnStatusMO,
				R.id.btnStatusM,
				R.id.btnStatusU,
				R.id.btnStatusNA,
				R.id.btnStatusUnkown,
		});
		
		// events
		// Clicked Event Cancelled
		UIHelper.createEventClick(this, R.id.btnBack, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectStatusValueActivity.this.finish();
			}
		});

		// init status
		mButtonGroup.createEventClicks(new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				if(btn instanceof StatusValueButton){
					StatusValueButton button = (StatusValueButton)btn;
					// A click selects that button's status in the group; views that are not
					// StatusValueButton are ignored.
					mButtonGroup.setStatus(button.getStatus());
				}
			}
		});
		// The initial status comes from the intent's SelectStatusValueValue integer, converted by
		// Enums.StatusValue.getEnum.
		mButtonGroup.setStatus(Enums.StatusValue.getEnum(UIHelper.getIntentExtraInt(intent, "SelectStatusValueValue")));
		
		// Apply
		UIHelper.createEventClick(this, R.id.btnApply, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectStatusValueActivity.this.returnItent(APPLY_MODE_ONE);
			}
		});
		
		// Apply All
		UIHelper.createEventClick(this, R.id.btnApplyAll, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectStatusValueActivity.this.returnItent(APPLY_MODE_ALL);
			}
		});
		
		// Apply Remain
		UIHelper.createEventClick(this, R.id.btnApplyRemain, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectStatusValueActivity.this.returnItent(APPLY_MODE_REMAIN);
			}
		});
		
		// All apply buttons start hidden, so a mode outside the three constants leaves only Back
		// and the screen can only be cancelled.
		UIHelper.setVisibleControl(this,R.id.btnApply,View.GONE);
		UIHelper.setVisibleControl(this,R.id.btnApplyAll,View.GONE);
		UIHelper.setVisibleControl(this,R.id.btnApplyRemain,View.GONE);
		switch (mSelectMode) {
		case SELECT_MODE_ONE:
			UIHelper.setVisibleControl(this,R.id.btnApply,View.VISIBLE);
			break;
		case SELECT_MODE_GROUP:
			UIHelper.setVisibleControl(this,R.id.btnApplyAll,View.VISIBLE);
			UIHelper.setVisibleControl(this,R.id.btnApplyRemain,View.VISIBLE);
			break;
		// Group and all modes show the same buttons and differ only in the mode echoed in the
		// result.
		case SELECT_MODE_ALL:
			UIHelper.setVisibleControl(this,R.id.btnApplyAll,View.VISIBLE);
			UIHelper.setVisibleControl(this,R.id.btnApplyRemain,View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mButtonGroup = null;
	}

	/**
	 * Packs the chosen apply mode, the object id and select mode from the intent, and the group's
	 * current status as an int, then finishes with RESULT_OK. Back instead finishes without
	 * setting a result, so the caller gets the default cancelled result.
	 */
	private void returnItent(int applyMode){
		// send data back to caller
		Intent returnIntent = new Intent();
		returnIntent.putExtra("SelectStatusValueApplyMode", applyMode);
		returnIntent.putExtra("SelectStatusValueObjectId", mObjectId);
		returnIntent.putExtra("SelectStatusValueValue", mButtonGroup.getStatus().getValue());
		returnIntent.putExtra("SelectStatusValueMode", mSelectMode);
		
		SelectStatusValueActivity.this.setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
}
