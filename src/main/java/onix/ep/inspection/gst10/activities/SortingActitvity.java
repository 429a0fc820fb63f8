/*
 * Lets the user pick a sort field and a direction for equipment or inspection lists and returns
 * the choice to the calling activity. The object type, current field, direction and a mixed flag
 * arrive as intent extras; the type chooses both the layout and the field name each button maps
 * to. Tapping a field button only records the field and re-highlights the buttons, while tapping
 * the ascending or descending button sets the direction and finishes with the result.
 */
package onix.ep.inspection.gst10.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import onix.ep.inspection.gst10.R;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class SortingActitvity 
	extends BaseAppActivity {

	/**
	 * Values of the SortingObjectType extra; any other value gets the generic layout, and field
	 * taps then do nothing.
	 */
	public static final int SORT_OBJECT_TYPE_EQUIPMENT = 1;
	public static final int SORT_OBJECT_TYPE_INSPECTION = 2;

	private int mSortObjectType;
	private String mSortField;
	private boolean mSortDesc;
	/**
	 * Set from the Sortingismixed extra; when true, the type title and button are hidden.
	 */
	private boolean mIsMixed = false; 
	@Override
	protected int getResourceLayout() {
		
		// Read here, not in onInitControls, because the layout choice depends on it; the field
		// handlers and selecFieldButtons also switch on it.
		mSortObjectType = UIHelper.getIntentExtraInt(getIntent(), "SortingObjectType");
		
		switch (mSortObjectType) {
		case SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT:
			return R.layout.activity_sorting_equipment;
			
		case SORT_OBJECT_TYPE_INSPECTION:
			return R.layout.activity_sorting_inspection;
					
		}
		return R.layout.activity_sorting;
	}

	private void setBackgroundBtSort()
	{
		ImageButton btDesc = (ImageButton)findViewById(R.id.btnSortDesc);
		ImageButton btAsc = (ImageButton)findViewById(R.id.btnSortAsc);
		
		// The button for the current direction gets the gray image; for example, descending grays
		// btnSortDesc and shows btnSortAsc normally.
		if(mSortDesc)
		{
			btDesc.setImageDrawable(getResources().getDrawable(R.drawable.btn_sort_desc_gray_60x60));
			btAsc.setImageDrawable(getResources().getDrawable(R.drawable.btn_sort_asc_60x60));
		}
		else
		{
			btDesc.setImageDrawable(getResources().getDrawable(R.drawable.btn_sort_desc_60x60));
			btAsc.setImageDrawable(getResources().getDrawable(R.drawable.btn_sort_asc_gray_60x60));
		}
	}
	
	@Override
	protected void onInitControls() {

		Intent intent = getIntent();

		mSortDesc = UIHelper.getIntentExtraBoolean(intent, "SortingDesc");
		mSortField = UIHelper.getIntentExtraString(intent, "SortingField");
		mIsMixed = UIHelper.getIntentExtraBoolean(intent, "Sortingismixed");
		setBackgroundBtSort();
		
		ViewGroup container = (ViewGroup)findViewById(R.id.layoutFields);
		
		if (container != null) {
			
			// Every Button that is a direct child of layoutFields becomes a field selector;
			// buttons nested deeper are not reached.
			for (int i = 0; i < container.getChildCount(); i++) {
				
				View view = container.getChildAt(i);
				
				if (view instanceof Button) {
					
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							switch (mSortObjectType) {
							case SORT_OBJECT_TYPE_EQUIPMENT:
								
								// For example, tapping btnSortWll sets mSortField to "WLL"; a
								// button id without a mapping yields "".
								mSortField = getSortingFieldEquipment(v.getId());
								
								selecFieldButtons();								
								
								break;
								
							case SORT_OBJECT_TYPE_INSPECTION:
								
								mSortField = getSortingFieldInspection(v.getId());								
								selecFieldButtons();
								break;								
							}							
						} 
					});
				}
			}
		} 
		
		
		/***
		 *** Register Events Sort Direction
		 ***/
		
		UIHelper.createEventClick(this, R.id.btnSortAsc, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSortDesc = false;
				returnIntent();
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnSortDesc, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSortDesc = true;
				
				returnIntent();
			}
		});		
		if(mIsMixed)
		{
			hideInspectionType();
		}
	}
	private void hideInspectionType()
	{
		if(mIsMixed)
		{
			UIHelper.setVisibleControl(this, R.id.tvTitleSortType, View.GONE);
			UIHelper.setVisibleControl(this, R.id.btnSortType, View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Highlights the field held in mSortField each time the screen resumes.
		selecFieldButtons();
	}

	private void selecFieldButtons() {
		
		ViewGroup container = (ViewGroup)findViewById(R.id.layoutFields);
		
		if (container != null) {
			
			for (int i = 0; i < container.getChildCount(); i++) {
				
				View view = container.getChildAt(i);
				
				if (view instanceof Button) {
					Button bt = (Button)view;
					// Every field button is reset first, so at most the one that matches
					// mSortField ends up highlighted.
					bt.setBackgroundResource(R.drawable.sort_check_none);									
				}
			}			
		} 
		
		switch (mSortObjectType) {
		case SORT_OBJECT_TYPE_EQUIPMENT:
			
			selectButtonEquipment(mSortField);
			
			break;
			
		case SORT_OBJECT_TYPE_INSPECTION:
			
			selectButtonInspection(mSortField);
			
			break;
		}
	}

	private void selectButtonEquipment(String field) {
		
		if (StringHelper.isNullOrEmpty(field)) {
			
			// An empty field defaults to the id field and also writes "EquipmentIds" back, so
			// returnIntent then has a field to send.
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortId, R.drawable.sort_check_selected);
			mSortField = "EquipmentIds";			
			
		} else if (field.equals("EquipmentIds")) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortId, R.drawable.sort_check_selected);
			
		} else if (field.equals("EquipmentType")) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortType, R.drawable.sort_check_selected);
			
		} else if (field.equals("DueStatus")) {
			
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortDueStatus, R.drawable.sort_check_selected);			
		} else if (field.equals("Status")) {
			
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortStatus, R.drawable.sort_check_selected);
		} else if (field.equals("WLL")) {
			
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortWll, R.drawable.sort_check_selected);
		}
	}
	
	private void selectButtonInspection(String field) {
		
		// Unlike the equipment case, an empty inspection field leaves no button highlighted and
		// stays empty.
		if (StringHelper.isNullOrEmpty(field)) {return;}
		
		if (field.equals("InspectionType")) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortType, R.drawable.sort_check_selected);
			
		} else if (field.equals("InspectionDate")) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortDate, R.drawable.sort_check_selected);
			
		} else if (field.equals("Description")) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnSortDescription, R.drawable.sort_check_selected);
		} 
	}

	private String getSortingFieldEquipment(int resourceId) {
		
		switch (resourceId) {
		case R.id.btnSortId:
			return "EquipmentIds";

		case R.id.btnSortType:
			return "EquipmentType";

		case R.id.btnSortWll:
			return "WLL";

		case R.id.btnSortDueStatus:
			return "DueStatus";

		case R.id.btnSortStatus:
			return "Status";
			
		default:
			return "";
		}

	}

	private String getSortingFieldInspection(int resourceId) {

		switch (resourceId) {
		case R.id.btnSortType:
			return "InspectionType";

		case R.id.btnSortDate:
			return "InspectionDate";

		case R.id.btnSortDescription:			
			return "Description";
			
		default: 
			return "";	
		}		
	}

	private void returnIntent() {
		
		Intent returnIntent = new Intent();
		
		// With an empty field the result carries no extras but is still RESULT_OK, so the caller
		// receives an empty intent.
		if (!StringHelper.isNullOrEmpty(mSortField)) {
		
            returnIntent.putExtra("SortingField", mSortField);
		
            returnIntent.putExtra("SortingDesc", mSortDesc);
		
            returnIntent.putExtra("SortingObjectType", mSortObjectType);
		}
		
		setResult(RESULT_OK, returnIntent);
		finish();
	}


}
