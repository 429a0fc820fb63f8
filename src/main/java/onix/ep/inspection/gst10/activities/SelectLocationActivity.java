/*
 * Lets the user pick one location of a company from a list and return it to the calling activity.
 * onInitControls reads the company id from the launching intent, wires the Apply and Apply All
 * buttons, styles the single-choice list, and starts a search through LocationBusiness with this
 * activity as the view. onPreSearhLocation shows a progress dialog and narrows the query to that
 * company. onPostSearchLocation binds the results and hides the dialog. refreshButton keeps Apply
 * enabled only while the adapter has a selected row.
 */
package onix.ep.inspection.gst10.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.businesses.LocationBusiness;
import onix.ep.inspection.businesses.XmlObjectsHelper;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.LocationAdapter;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.orderimportservice.entities.Locations;
import onix.ep.orderimportservice.parameters.LocationsParameters;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class SelectLocationActivity extends BaseAppActivity implements
		LocationBusiness.ISearchLocationView {
	/**
	 * Created in onInitControls and set to null in onDestroy; searchLocation is called on it once
	 * per init.
	 */
	LocationBusiness mBusiness;
	private int mCompany;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_select_location;
	}

	@Override
	protected void onInitControls() {
		// Company id sent by the caller; it is kept in a field because onPreSearhLocation copies
		// it into the query parameters later.
		mCompany = UIHelper.getIntentExtraInt(getIntent(), "SelectLocationCompany");
		
		mBusiness = new LocationBusiness();
		
		// no items yet
		UIHelper.displayCountOfItems(this, R.id.tvLocations, R.string._items, 0);
		
		// on clicked apply
		UIHelper.createEventClick(this, R.id.btnApply, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stays null when the list is missing, empty or has no selected row, in which case
				// the click does nothing and the screen stays open.
				LocationItem selectedLocation=null;
				ListView lvResults = (ListView) findViewById(R.id.lvLocations);
				if (lvResults != null) {
					int total = lvResults.getCount();
					if (total > 0) {
						LocationAdapter adapter = (LocationAdapter) lvResults.getAdapter();
						selectedLocation = adapter.getSelectedItem();
					}
				}
				if(selectedLocation != null){
					Intent returnIntent = new Intent();
					// The id is always returned; the three text extras are added only when their
					// source field is non-empty, so the caller must allow for them being absent.
					returnIntent.putExtra("SelectLocationId", selectedLocation.getLocationId());
					if(!StringHelper.isNullOrEmpty(selectedLocation.getFieldText())){
						returnIntent.putExtra("SelectLocationDescription", StringHelper.getEscapeNullValue(selectedLocation.getDescription()));
					}
					if(!StringHelper.isNullOrEmpty(selectedLocation.getOrderNo())){
						returnIntent.putExtra("SelectLocationOrderNumber", StringHelper.getEscapeNullValue(selectedLocation.getOrderNo()));
					}
					if(!StringHelper.isNullOrEmpty(selectedLocation.getCustomerOrderNo())){
						returnIntent.putExtra("SelectLocationCustomerOrderNumber", StringHelper.getEscapeNullValue(selectedLocation.getCustomerOrderNo()));
					}
					SelectLocationActivity.this.setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		
		// on clicked apply all
		UIHelper.createEventClick(this, R.id.btnApplyAll, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// Returns id 0 with no other extras, unlike Apply, which sends the selected row's
				// id.
				returnIntent.putExtra("SelectLocationId", 0);
				SelectLocationActivity.this.setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
		
		UIHelper.initAdapterToListView(this, R.id.lvLocations, R.layout.listview_row_select_location, LocationAdapter.class);
		// initial adapter
		ListView lvLocations = (ListView)findViewById(R.id.lvLocations);
		if(lvLocations != null){
			// Single choice matches the one selected item that Apply reads from the adapter.
			lvLocations.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			LocationAdapter adapter = (LocationAdapter)lvLocations.getAdapter();
			// set colors for rows
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivitySelectLocationGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivitySelectLocationGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivitySelectLocationTextColor);
			
			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivitySelectLocationGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivitySelectLocationGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivitySelectLocationTextColor);
			
			// Each selection change re-evaluates whether Apply is enabled.
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<LocationItem>() {
				
				@Override
				public void onSelectionChanged(LocationItem newItem) {
					refreshButton();
				}
			});
			
			// find
			mBusiness.searchLocation(this);
		}
		// Nothing is selected at this point, so Apply starts disabled.
		refreshButton();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the business object before the base class teardown.
		mBusiness = null;
		super.onDestroy();
	}
	
	@Override
	public void onPreSearhLocation(LocationsParameters params) {
		showDialogProgress(R.string.select_location_progress_find_title, R.string.select_location_progress_find_message, true);
		params.companyId = mCompany;
		// The appended condition keeps only company locations whose InActive flag is null or 0,
		// because ISNULL maps null to 0.
		params.whereStm = " AND ISNULL(CompanyCompanyLocation.InActive,0) = 0";
	}

	@Override
	public void onPostSearchLocation(MethodResult result) {
		// Both a success flag and a non-null return value are required; otherwise the list is
		// cleared and the count shown as 0.
		if (result.success && result.returnValue != null) {
			// parse result
			Locations locations = (Locations) result.returnValue;
			ArrayList<LocationItem> list = XmlObjectsHelper.getItemList(locations);

			// A null list from the helper still gives a count of 0 below.
			UIHelper.bindDataToListView(this, R.id.lvLocations, list);
			// count
			UIHelper.displayCountOfItems(this, R.id.tvLocations,
					R.string._items, list != null ? list.size() : 0);
		} else {
			// nothing to display on searching failed
			UIHelper.bindDataToListView(this, R.id.lvLocations, null);
			UIHelper.displayCountOfItems(this, R.id.tvLocations, R.string._items, 0);
		}
		// Apply is re-checked against the newly bound adapter before the progress dialog opened in
		// onPreSearhLocation is hidden.
		refreshButton();
		hideDialogProgress(true);
	}

	/**
	 * Enables Apply only when the list's adapter exists and reports a selected item; called at
	 * init, on each row selection change and after each search.
	 */
	private void refreshButton() {
		// get selected location
		ListView lvLocations = (ListView)findViewById(R.id.lvLocations);
		boolean isSelected = false;
		LocationAdapter adapter = (LocationAdapter)lvLocations.getAdapter();
		if(adapter != null && adapter.getSelectedItem() != null){
			isSelected = true;
		}
		setEnableImageButton(R.id.btnApply, isSelected);
	}
	
}
