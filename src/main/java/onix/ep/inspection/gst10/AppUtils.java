/*
 * Static helpers for the equipment screens: they set a due-state icon on a button, ask before
 * creating equipment, open EquipmentActivity for a new or an existing item, read back what that
 * screen returned, and wire the equipment search form to its layout controls. Both open methods
 * start the screen from the application's current activity with EQUIPMENT_ACTIVITY_RESULT_CODE as
 * the request code. The id and local-id keys that openEditEquipmentActivity writes are the same
 * keys getReturnedEquipmentFromIntent reads. Confirming the dialog in askForNewEquipment leads on
 * into openNewEquipmentActivity.
 */
package onix.ep.inspection.gst10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import java.util.Date;
import java.util.HashMap;

import onix.ep.inspection.BaseActivity;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.inspection.classes.EquipmentSearchForm;
import onix.ep.inspection.gst10.activities.EquipmentActivity;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class AppUtils {
	
	/**
	 * Chooses one of four icons from the time left until nextDue, and disable picks the gray form
	 * of each. For example, a nextDue 10 days ahead gives ms of about 864,000,000, which is below
	 * soon, so the exclamation icon is set.
	 */
	public static void setNextDueStateButton(Button button, Date nextDue, boolean disable) {
        // A null date or either sentinel date means there is no usable due date, shown as the
        // question icon; Date.equals compares the millisecond values.
        if (nextDue == null || nextDue.equals(Constants.NULL_DATE) || nextDue.equals(Constants.IGNORE_VALUE_DATE)) {
        	button.setBackgroundResource(disable ? R.drawable.btn_question_gray_60x60 : R.drawable.btn_question_60x60);
        	return;
        }
        	
        Date currentDate = new Date();
        // Thirty days in milliseconds is 30 × 86,400,000 = 2,592,000,000, which is above the int
        // maximum of about 2.147 billion. The L suffix keeps the product in long arithmetic so it
        // does not overflow.
        long soon = 30L * 86400000;
        
        // The time is measured against the device clock once, when this method runs, and the icon
        // stays as set until the method is called again.
        long ms = nextDue.getTime() - currentDate.getTime();
    	// Only a strictly negative gap counts as overdue; a gap of exactly 0 ms falls into the
    	// within-30-days branch.
    	if (ms < 0) { // overdue
    		button.setBackgroundResource(disable ? R.drawable.btn_x_gray_60x60 : R.drawable.btn_x_60x60);
	    } else if (ms < soon) { // due within 30 days
	    	button.setBackgroundResource(disable ? R.drawable.btn_exclamation_gray_60x60 : R.drawable.btn_exclamation_60x60);
	    } else { // not due yet
	    	button.setBackgroundResource(disable ? R.drawable.btn_v_gray_60x60 : R.drawable.btn_v_60x60);
	    }
	}
	
	public static void showMessageNotImplement(Activity activity) {
    	UIHelper.showToast(activity, "This function has not implemented yet.");
    }
	
	/**
	 * Builds the prompt from a format resource with globalId filled in. OK continues to
	 * openNewEquipmentActivity with the same id, and Cancel has a null listener, so it only closes
	 * the dialog.
	 */
	public static void askForNewEquipment(Activity context, final String globalId) {
		
		String message = String.format(GlobalApplication.getInstance().getString(R.string.dialog_ask_create_equipment_messsage), 
				globalId);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(R.string.dialog_ask_create_equipment_title);
        builder.setNegativeButton(R.string._cancel, null); 
        // globalId is declared final so that this anonymous listener can capture it.
        builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				openNewEquipmentActivity(globalId);
    			}
    		}); 
        	        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Starts the screen from whichever activity the application records as current, not from a
	 * caller-supplied one, so that activity receives the result. If no current activity is
	 * recorded, nothing happens.
	 */
	public static void openNewEquipmentActivity(String globalId) {
		GlobalApplication application = (GlobalApplication) GlobalApplication.getInstance();
		BaseActivity currentActivity = application.getCurrentActivity();
    	if (currentActivity != null) {
			Intent i = new Intent(currentActivity, EquipmentActivity.class);
			// The global-id extra is added only when the value is non-empty after
			// getEscapeNullValue, so an empty id reaches the screen as a missing extra rather than
			// as an empty string.
			if (!StringHelper.getEscapeNullValue(globalId).equals("")) {
				i.putExtra(GlobalConstants.EQUIPMENT_DATA_GLOBAL_ID, globalId);
			}
			
			currentActivity.startActivityForResult(i, GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE);
    	}
	}
	
	/**
	 * Passes both parts of the item's DoubleKey, id and localId, so the screen can find the same
	 * record. A null equipment or no current activity makes this a no-op.
	 */
	public static void openEditEquipmentActivity(EquipmentItem equipment) {
		GlobalApplication application = (GlobalApplication) GlobalApplication.getInstance();
		BaseActivity currentActivity = application.getCurrentActivity();
    	if (currentActivity != null && equipment != null) {
			Intent i = new Intent(currentActivity, EquipmentActivity.class);
			i.putExtra(GlobalConstants.EQUIPMENT_DATA_ID, equipment.getKey().id);
			i.putExtra(GlobalConstants.EQUIPMENT_DATA_LOCAL_ID, equipment.getKey().localId);
			
			currentActivity.startActivityForResult(i, GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE);
    	}
	}
	
	/**
	 * Rebuilds a DoubleKey from the two extras under the same keys openEditEquipmentActivity
	 * writes. It returns whatever equipmentBusiness.getEquipmentById yields for that key.
	 */
	public static EquipmentItem getReturnedEquipmentFromIntent(Intent data, EquipmentBusiness equipmentBusiness) {
		DoubleKey key = new DoubleKey();
		key.id = UIHelper.getIntentExtraInt(data, GlobalConstants.EQUIPMENT_DATA_ID);
		key.localId = UIHelper.getIntentExtraString(data, GlobalConstants.EQUIPMENT_DATA_LOCAL_ID);
		
		return equipmentBusiness.getEquipmentById(key);
	}
	
	public static boolean checkDeleteEquipment(Intent data) {
		return UIHelper.getIntentExtraBoolean(data, GlobalConstants.EQUIPMENT_DATA_DELETE);
	}		
	
	/**
	 * Maps the logical control names the form uses to view ids in the search layout, passes the
	 * map to initialize, and then fills the spinners using the spinner_simple_item row layout.
	 */
	public static void initEquipmentSearchForm(EquipmentSearchForm equipmentSearchForm) {
		
		final HashMap<String, Integer> mapControlIds = new HashMap<String, Integer>();
		mapControlIds.put("ControlCategories", R.id.spnSearchControlCategory);
		mapControlIds.put("Locations", R.id.spnSearchLocation);
		mapControlIds.put("Ids", R.id.txtSearchId);
		mapControlIds.put("Type", R.id.txtSearchType);
		mapControlIds.put("Placement", R.id.txtSearchPlacement);
		mapControlIds.put("IncludeInspected", R.id.chkIncludeInspected);
		mapControlIds.put("OnlyMissingUserManual", R.id.chkOnlyMissingUserManual);
		mapControlIds.put("OnlyMissingCertificate", R.id.chkOnlyMissingCertificate);
		mapControlIds.put("Search", R.id.btnSearchEquipment);
		mapControlIds.put("ClearSearch", R.id.btnClearSearch);
		mapControlIds.put("SaveSearch", R.id.btnSaveSearch);
		mapControlIds.put("AdvanceFilter", R.id.lblSearchAdvanceFilter);
		equipmentSearchForm.initialize(mapControlIds);
		equipmentSearchForm.initDataForSpinners(R.layout.spinner_simple_item, 
				10, 
				12);				
		
	}
}
