/*
 * Binds an activity's search widgets and keeps them in step with search parameters. It copies
 * values both ways between the widgets and EquipmentSearchParameters or SearchCriteriaItem.
 * initialize must run first, because it finds each view through a name-to-id map and attaches the
 * listeners; any view it cannot find stays null. Every later method skips null views. search,
 * searchForReview and clearSearch still reach the business object or the search view even when no
 * widget is bound. initDataForSpinners fills the two spinners and needs the cached lists from the
 * application.
 */
package onix.ep.inspection.classes;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.R;
import onix.ep.inspection.adapters.ValueTextAdapter;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.orderimportservice.entities.ControlCategoryItem;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.utils.Constants;
import onix.ep.utils.IValueText;

public class EquipmentSearchForm {
	private EquipmentBusiness mBusiness;
	private Activity mActivity;
	
	private Spinner mSpinnerControlCategories;
	private Spinner mSpinnerLocations;
	private EditText mEditTextIds;
	private EditText mEditTextType;
	private EditText mEditTextPlacement;
	private CheckBox mCheckBoxIncludeInspected;
	private CheckBox mCheckBoxOnlyMissingUserManual;
	private CheckBox mCheckBoxOnlyMissingCertificate;
	private TextView mTextViewAdvanceFilter;
	private EquipmentBusiness.ISearchEquipmentsView mSearchView;
	private View mButtonSearch;
	private View mButtonClearSearch;

	public EquipmentSearchForm(Activity activity, EquipmentBusiness.ISearchEquipmentsView searchView, EquipmentBusiness business) {
		super();
		mBusiness = business;
		mActivity = activity;
		mSearchView = searchView;
	}
	
	/**
	 * With a null or empty map nothing is bound and no listeners are attached.
	 */
	public void initialize(HashMap<String, Integer> mapControlIds) {
		if (mapControlIds != null	&& mapControlIds.size() > 0) {
			mSpinnerControlCategories = this.<Spinner> getControl(mapControlIds, "ControlCategories");
			mSpinnerLocations = this.<Spinner> getControl(mapControlIds, "Locations");
			mEditTextIds = this.<EditText> getControl(mapControlIds, "Ids");
			mEditTextType = this.<EditText> getControl(mapControlIds, "Type");
			mEditTextPlacement = this.<EditText> getControl(mapControlIds, "Placement");
			mCheckBoxIncludeInspected = this.<CheckBox> getControl(mapControlIds, "IncludeInspected");
			mCheckBoxOnlyMissingUserManual = this.<CheckBox> getControl(mapControlIds, "OnlyMissingUserManual");
			mCheckBoxOnlyMissingCertificate = this.<CheckBox> getControl(mapControlIds, "OnlyMissingCertificate");
			mTextViewAdvanceFilter = this.<TextView> getControl(mapControlIds, "AdvanceFilter");
			mButtonSearch = this.<View> getControl(mapControlIds, "Search");
			mButtonClearSearch = this.<View> getControl(mapControlIds, "ClearSearch");

			if (mButtonSearch != null) {
				mButtonSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						search();
					}
				});
			}

			if (mButtonClearSearch != null) {
				mButtonClearSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clearSearch();
					}
				});
			}

			// While either "only missing" box is checked, include-inspected is forced to checked
			// and disabled. When both are unchecked it is enabled again but stays checked. The two
			// listeners mirror each other, and each one reads the other box.
			if (mCheckBoxOnlyMissingUserManual != null) {
				mCheckBoxOnlyMissingUserManual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mCheckBoxIncludeInspected != null) {
							boolean check = isChecked;
							// Unchecking this box must not unlock include-inspected while the
							// certificate box is still checked.
							if (!check	&& (mCheckBoxOnlyMissingCertificate != null && mCheckBoxOnlyMissingCertificate.isChecked())) {
								check = true;
							}
							if (check) {
								mCheckBoxIncludeInspected.setChecked(true);
								mCheckBoxIncludeInspected.setEnabled(false);
							}
							else {
								mCheckBoxIncludeInspected.setEnabled(true);
							}
						}
					}
				});
			}
			
			if (mCheckBoxOnlyMissingCertificate != null) {
				mCheckBoxOnlyMissingCertificate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mCheckBoxIncludeInspected != null) {
							boolean check = isChecked;
							// This is the mirror case: the user-manual box still holding keeps
							// include-inspected locked.
							if (!check	&& (mCheckBoxOnlyMissingUserManual != null && mCheckBoxOnlyMissingUserManual.isChecked())) {
								check = true;
							}
							if (check) {
								mCheckBoxIncludeInspected.setChecked(true);
								mCheckBoxIncludeInspected.setEnabled(false);
							}
							else {
								mCheckBoxIncludeInspected.setEnabled(true);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Must run after initialize, since both spinners are null before then.
	 */
	public void initDataForSpinners(int itemResourceId, int paddingWidth, int paddingHeight) {		
		BaseApplication app = BaseApplication.getInstance();
		
		//ControlCategory
		if (mSpinnerControlCategories != null) {
			ValueTextAdapter<ControlCategoryItem> adapter = new ValueTextAdapter<ControlCategoryItem>(
					this.mActivity, itemResourceId, new ArrayList<ControlCategoryItem>());
			adapter.setPadding(paddingWidth, paddingHeight);
			mSpinnerControlCategories.setAdapter(adapter);
	
			ArrayList<ControlCategoryItem> items = app.getCacheData().getControlCategoryList();
			if (items != null) {
				// The category entries end up ordered as: the "all" entry (-1), the "missing"
				// entry (IGNORE_VALUE_INT), then the cached categories. Each insert at 0 pushes
				// the earlier entry down by one.
				adapter.addAll(items);
			}
			// The "all" and "missing" entries are added even when the cache is null, so this
			// spinner always has at least two rows.
			ControlCategoryItem item = new ControlCategoryItem();
			item.setControlCategoryId(Constants.IGNORE_VALUE_INT);
			item.setComment(app.getResources().getString(
					R.string._missing_control_category));
			adapter.insert(item, 0);
	
			ControlCategoryItem item_all = new ControlCategoryItem();
			item_all.setControlCategoryId(-1);
			item_all.setComment(app.getResources().getString(R.string._all_control_category));
			adapter.insert(item_all, 0);
		}
		
		//Location
		if (mSpinnerLocations != null) {
			ValueTextAdapter<LocationItem> adapter = new ValueTextAdapter<LocationItem>(
					this.mActivity, itemResourceId, new ArrayList<LocationItem>());
			adapter.setPadding(paddingWidth, paddingHeight);
			mSpinnerLocations.setAdapter(adapter);
	
			ArrayList<LocationItem> items = app.getCacheData().getLocationList();
			if (items != null && items.size() > 0) {
				// When a current location is set, the spinner offers only that location, with no
				// "all" or "missing" entries. If no cached location has that id, the spinner stays
				// empty.
				if (GlobalSettings.getInstance().getCurrentLocation() > 0) {
					for(int i=0; i<items.size(); i++) {
						if (items.get(i).getLocationId() == GlobalSettings.getInstance().getCurrentLocation()) {
							adapter.add(items.get(i));
							// This return leaves the whole method. It is harmless here only
							// because the location block is the last step.
							return;
						}
					}
				} else {
					adapter.addAll(items);
					LocationItem item = new LocationItem();
					item.setDescription(app.getString(R.string._missing_location));
					item.setLocationId(Constants.IGNORE_VALUE_INT);
					adapter.insert(item, 0);
					
					LocationItem item_all = new LocationItem();
					item_all.setLocationId(-1);
					item_all.setDescription(app.getString(R.string._all_location));
					adapter.insert(item_all, 0);
				}
			}
		}
	}
	
	/**
	 * The business object receives the view, not the parameters. The false flag is passed
	 * unchanged.
	 */
	public void search() {
		mBusiness.searchEquipments(mSearchView, false);
	}

	public void searchForReview() {
		mBusiness.searchEquipmentsForReview(mSearchView, false);
	}
	
	public void clearSearch() {
		this.setText(mEditTextIds, "");
		this.setText(mEditTextType, "");
		this.setText(mEditTextPlacement, "");
		// Position 0 is the "all" entry (-1) after initDataForSpinners. For locations it is
		// instead the single current location when one is set.
		setSelectionOfSpinner(mSpinnerControlCategories, 0);
		setSelectionOfSpinner(mSpinnerLocations, 0);
		this.setChecked(mCheckBoxOnlyMissingUserManual, false);
		this.setChecked(mCheckBoxOnlyMissingCertificate, false);
		this.setChecked(mCheckBoxIncludeInspected, false);
		
		// The view is notified only after every field has been reset.
		mSearchView.onClearSearch();
	}

	/**
	 * Resets the same fields, in the same order, as clearSearch, and notifies the same view.
	 */
	public void clearSearchForReview() {
		this.setText(mEditTextIds, "");
		this.setText(mEditTextType, "");
		this.setText(mEditTextPlacement, "");
		setSelectionOfSpinner(mSpinnerControlCategories, 0);
		setSelectionOfSpinner(mSpinnerLocations, 0);
		// The "only missing" boxes are cleared first, as in clearSearch, so their listeners
		// re-enable include-inspected before it is unchecked.
		this.setChecked(mCheckBoxOnlyMissingUserManual, false);
		this.setChecked(mCheckBoxOnlyMissingCertificate, false);
		this.setChecked(mCheckBoxIncludeInspected, false);
		
		mSearchView.onClearSearch();
	}
	
	/**
	 * Only fields whose view exists are copied. Missing views, or a spinner with no selection,
	 * leave the existing values in params, for example "" or -1.
	 */
	public void prepareSearch(EquipmentSearchParameters params) {
		if (mEditTextIds != null) {
			params.searchOnId = mEditTextIds.getText().toString();
		}
		if (mEditTextType != null) {
			params.searchOnType = mEditTextType.getText().toString();
		}
		if (mEditTextPlacement != null) {
			params.placement = mEditTextPlacement.getText().toString();
		}
		if (mSpinnerControlCategories != null) {
			IValueText category = (IValueText) this.mSpinnerControlCategories
					.getSelectedItem();
			if (category != null) {
				params.category = category.getFieldValue();
			}
		}
		if (mSpinnerLocations != null) {
			IValueText location = (IValueText) this.mSpinnerLocations.getSelectedItem();
			if (location != null) {
				params.locationId = location.getFieldValue();
			}
		}
		if (mCheckBoxIncludeInspected != null) {
			params.includeInspected = mCheckBoxIncludeInspected.isChecked();
		}
		if (mCheckBoxOnlyMissingUserManual != null) {
			params.onlyMissingUserManual = mCheckBoxOnlyMissingUserManual.isChecked();
		}
		if (mCheckBoxOnlyMissingCertificate != null) {
			params.onlyMissingCertificate = mCheckBoxOnlyMissingCertificate.isChecked();
		}		
	}
	
	/**
	 * Unlike prepareSearch, a spinner with no selection writes -1 here instead of keeping the old
	 * value.
	 */
	public void prepareSaveSearch(SearchCriteriaItem searchData) {
		if (mEditTextIds != null) {
			searchData.setEquipmentIds(mEditTextIds.getText().toString());
		}
		if (mEditTextType != null) {
			searchData.setEquipmentType(mEditTextType.getText().toString());
		}
		if (mEditTextPlacement != null) {
			searchData.setPlacement(mEditTextPlacement.getText().toString());
		}
		if (mSpinnerControlCategories != null) {
			IValueText category = (IValueText) this.mSpinnerControlCategories.getSelectedItem();
			if (category != null) {
				searchData.setControlCategoryId(category.getFieldValue());
			}
			else {
				searchData.setControlCategoryId(-1);
			}
		}
		if (mSpinnerLocations != null) {
			IValueText location = (IValueText) this.mSpinnerLocations.getSelectedItem();
			if (location != null) {
				searchData.setLocationId(location.getFieldValue());
			}
			else {
				searchData.setLocationId(-1);
			}
		}
		if (mCheckBoxIncludeInspected != null) {
			searchData.setIncludeInspectedEquipment(mCheckBoxIncludeInspected.isChecked());
		}
		if (mCheckBoxOnlyMissingUserManual != null) {
			searchData.setOnlyMissingUserManual(mCheckBoxOnlyMissingUserManual.isChecked());
		}
		if (mCheckBoxOnlyMissingCertificate != null) {
			searchData.setOnlyMissingCertificate(mCheckBoxOnlyMissingCertificate.isChecked());
		}	
	}

	/**
	 * include-inspected is set before the "only missing" boxes, whose listeners may then re-check
	 * and lock it. For example, includeInspected false with onlyMissingCertificate true ends with
	 * include-inspected checked and disabled. A spinner value that matches no entry leaves the
	 * current selection unchanged.
	 */
	public void fillData(EquipmentSearchParameters params) {
		if (params != null) {
			this.setText(mEditTextIds, params.searchOnId);
			this.setText(mEditTextType, params.searchOnType);
			this.setText(mEditTextPlacement, params.placement);
			EquipmentSearchForm.setSelectionValueOfSpinner(this.mSpinnerControlCategories, params.category);
			EquipmentSearchForm.setSelectionValueOfSpinner(this.mSpinnerLocations, params.locationId);
			this.setChecked(mCheckBoxIncludeInspected, params.includeInspected);
			this.setChecked(mCheckBoxOnlyMissingUserManual, params.onlyMissingUserManual);
			this.setChecked(mCheckBoxOnlyMissingCertificate, params.onlyMissingCertificate);
		}
	}

	public void fillData(SearchCriteriaItem searchData) {
		if (searchData != null) {
			this.setText(mEditTextIds, searchData.getEquipmentIds());
			this.setText(mEditTextType, searchData.getEquipmentType());
			this.setText(mEditTextPlacement, searchData.getPlacement());
			EquipmentSearchForm.setSelectionValueOfSpinner(this.mSpinnerControlCategories, searchData.getControlCategoryId());
			EquipmentSearchForm.setSelectionValueOfSpinner(this.mSpinnerLocations, searchData.getLocationId());
			this.setChecked(mCheckBoxIncludeInspected, searchData.getIncludeInspectedEquipment());
			this.setChecked(mCheckBoxOnlyMissingUserManual, searchData.getOnlyMissingUserManual());
			this.setChecked(mCheckBoxOnlyMissingCertificate, searchData.getOnlyMissingCertificate());
		}
	}
	
	/**
	 * The label is built from the filter string, the location text and the placement text. With
	 * label L, location "North" and placement "B2" the result is "L North, B2". Without a location
	 * item it is "L B2", with no comma. The control category is not included.
	 */
	public void refreshAdvanceFilterLabel() {
		if (mTextViewAdvanceFilter != null) {
			//Label
			BaseApplication app = BaseApplication.getInstance();
			String filer = app.getString(R.string._label_filter);
			boolean addComma = false;
			if (mSpinnerLocations != null) {
				IValueText item = (IValueText) this.mSpinnerLocations.getSelectedItem();
				// When nothing is selected, the first entry is used so the label still names a
				// location.
				if (item == null && this.mSpinnerLocations.getCount() > 0) {
					item = (IValueText) mSpinnerLocations.getItemAtPosition(0);
				}
				if (item != null) {
					filer += " " + item.getFieldText();
					addComma = true;
				}
			}
			
			if (mEditTextPlacement != null) {
				if (mEditTextPlacement.getText().length() > 0) {
					if (addComma) {
						filer += ",";
					}
					filer += " " + mEditTextPlacement.getText().toString();
				}
			}
			
			mTextViewAdvanceFilter.setText(filer);
		}		
	}
	
	private void setText(EditText textbox, String text) {		
		if (textbox != null) {
			textbox.setText(text);
		}
	}

	private void setChecked(CheckBox checkbox, boolean check) {		
		if (checkbox != null) {
			checkbox.setChecked(check);
		}
	}
	
	private void setSelectionOfSpinner(Spinner spinner, int position) {		
		if (spinner != null) {
			spinner.setSelection(position);
		}
	}

	/**
	 * This is a linear search, and the first matching value wins. Every adapter item must
	 * implement IValueText, or the cast throws.
	 */
	public static void setSelectionValueOfSpinner(Spinner spinner, int value) {
		if (spinner != null) {
			for (int pos = 0; pos < spinner.getCount(); pos++) {
				IValueText item = (IValueText) spinner.getItemAtPosition(pos);
				if (item.getFieldValue() == value) {
					spinner.setSelection(pos);
					return;
				}
			}
		}
	}

	/**
	 * The cast is unchecked. A view of another type only fails with ClassCastException where the
	 * result is assigned in initialize. A missing key or an id of 0 or less yields null.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getControl(HashMap<String, Integer> mapControlIds, String key) {
		T item = null;
		Integer value = mapControlIds.get(key);
		if (value != null && value.intValue() > 0) {
			item = (T) this.mActivity.findViewById(value.intValue());
		}
		return item;
	}
}
