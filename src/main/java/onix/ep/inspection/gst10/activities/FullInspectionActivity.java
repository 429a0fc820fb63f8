/*
 * Runs one full inspection of a single equipment item, using the FullInspection object held by the
 * application. It switches between four panels (equipment details, equipment search, checklist and
 * chart) through showHideLayouts, which records the shown panel in mCurrentLayoutId. Back
 * handling, onResume and the chart and checklist buttons all read that field. Equipment can come
 * from the search list, an RFID scan, the QR code activity or the equipment edit activity, and
 * every source passes through checkEquipmentPermission before it reaches FullInspectionBusiness.
 * Status picks come back through onActivityResult, and edits set the inspection's changed flag,
 * which isEditChanged checks before the screen is left.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowControlsClickListener;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.adapters.IRowTextChangedListener;
import onix.ep.inspection.adapters.ValueTextAdapter;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.inspection.businesses.FullInspectionBusiness;
import onix.ep.inspection.charts.SummaryEquipmentStatusChart;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.classes.CheckPointGroupItem;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentSearchForm;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.inspection.classes.FullInspection;
import onix.ep.inspection.classes.StatusValueButtonGroup;
import onix.ep.inspection.comparators.SortEquipmentComparator;
import onix.ep.inspection.controls.EquipmentDetailsBar;
import onix.ep.inspection.controls.StatusValueButton;
import onix.ep.inspection.controls.StatusValueLegends;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.CheckPointAdapter;
import onix.ep.inspection.gst10.adapters.EquipmentCategoryAdapter;
import onix.ep.inspection.gst10.adapters.SearchEquipmentAdapter;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.ControlCategoryCompanyItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportSheetItem;
import onix.ep.utils.Constants;
import onix.ep.utils.IValueText;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Implements the view interfaces of FullInspectionBusiness, EquipmentBusiness and
 * SummaryEquipmentStatusChart, so those objects report results back through the callback methods
 * below.
 */
public class FullInspectionActivity extends BaseAppActivity 
		implements FullInspectionBusiness.IFullInspectionView, SummaryEquipmentStatusChart.ISummaryEquipmentStatusChartView, EquipmentBusiness.ISearchEquipmentsView {

	/**
	 * Member variables
	 */
		
    private FullInspection mInspection;
    /**
     * Id of the panel now shown. onInitControls sets its first value and showHideLayouts sets it
     * after that; isEditChanged, onResume, drawChart and the fill-checklist button read it.
     */
    private int mCurrentLayoutId;
    private FullInspectionBusiness mBusiness;
    /**
     * Wraps the seven status buttons. Its status is kept equal to the job status each time the job
     * status changes on this screen.
     */
    private StatusValueButtonGroup mButtonGroup;
    private EquipmentBusiness mEquipmentsBusiness;
    private EquipmentDetailsBar mEquipmentDetailsBar;
    private EquipmentSearchForm mEquipmentSearchForm;
	private SummaryEquipmentStatusChart mChart;
	/**
	 * Held in a field so the dialog's own OK button listener can cancel it.
	 */
	private AlertDialog mCheckpointDialog;
	/**
	 * True while the search form is expanded to full height. refreshGridEquipmentButtons keeps the
	 * select button disabled while this is true.
	 */
	private boolean mIsShowAdvanceSearch;
	/**
	 * Remembers whether the category list or the equipment list is the visible result list, so
	 * collapsing the advanced form brings back the same list.
	 */
	private boolean mIsShowSearchCategoryList;
	
	/**
	 * Overriden members
	 */
	@Override
	protected int getResourceLayout() {
		// Layout that the base activity inflates before it calls onInitControls.
		return R.layout.activity_full_inspection;
	}
	
	@Override
	protected void onInitControls() {		
		// The details panel is the starting panel unless the inspection has no equipment, which is
		// checked further down.
		mCurrentLayoutId = R.id.layoutEquipmentDetails;
		// The business objects and the search form are created first because every initLayout
		// method below uses mBusiness, mEquipmentsBusiness or mEquipmentSearchForm.
		mBusiness = new FullInspectionBusiness(this);
		mEquipmentsBusiness = new EquipmentBusiness();
		mEquipmentSearchForm = new EquipmentSearchForm(this, this, mEquipmentsBusiness);
		mInspection = mApplication.getFullInspection();
		
		mEquipmentDetailsBar = (EquipmentDetailsBar) findViewById(R.id.equipmentDetailsInfoBar);
		if (mEquipmentDetailsBar != null) mEquipmentDetailsBar.initialize(this, mEquipmentsBusiness);
		
		// Ids of the seven status buttons in the layout, handed to the group that manages them
		// together.
		mButtonGroup = new StatusValueButtonGroup(this, new int[] { R.id.btnStatusOK, R.id.btnStatusC,  R.id.btnStatusRC, R.id.btnStatusNC, R.id.btnStatusMO, R.id.btnStatusM, R.id.btnStatusU });

		// A scanned tag's global id is looked up locally. A known item goes through the permission
		// check without forcing the details panel. An unknown id leads to the prompt for creating
		// new equipment.
		mRfidHandler = new RfidHandler(this, new RfidHandler.IProcessData() {
			@Override
			public void onProcessData(String globalId) {
				EquipmentItem equipment = FullInspectionActivity.this.mEquipmentsBusiness.getEquipmentByGlobalId(globalId);
				if (equipment != null) {
					FullInspectionActivity.this.checkEquipmentPermission(equipment, false);
				}
				else {
					AppUtils.askForNewEquipment(FullInspectionActivity.this, globalId);
				}
			}
		});		
		
		mIsShowAdvanceSearch = false;
		mIsShowSearchCategoryList = false;
		
		// Order matters. initLayoutGeneral binds the checklist spinner that initLayoutCheckList
		// then selects from, and both read mInspection and its job.
		initLayoutGeneral();
		initLayoutDetails();
		initLayoutSearch();
		initLayoutCheckList();		

		// The init methods attach text watchers before they write the job's values into the
		// fields, so each write marks the inspection changed. Resetting the flag here stops merely
		// opening the screen from counting as an edit.
		if (mInspection != null) mInspection.setIsChanged(false);
		
		// With no equipment yet the search panel opens in compact mode. Otherwise the details
		// panel shows and the existing equipment's permissions are checked again.
		if (mInspection.getEquipment() == null) {
			showHideLayouts(R.id.layoutFindEquipment);
			showAdvanceModeInSearchEquipmentForm(false);
		}
		else {		
			showHideLayouts(R.id.layoutEquipmentDetails);			
			checkInvalidEquipmentWhenLoading();
		}
	}	
		
	@Override
	protected boolean isEditChanged() {
				
		// Returning true tells the caller this method has handled the action, by showing a dialog
		// or switching panels. Returning false lets it go ahead after the shared inspection has
		// been released.
		if (mInspection != null) {			
			// On the checklist panel, back only returns to the details panel. If some status
			// values are still missing, the user confirms first.
			if (mCurrentLayoutId == R.id.layoutCheckList) {
				if (mInspection.isMissingStatusValues()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.full_inspection_confirm_save_missing_status);
					builder.setNegativeButton(R.string._cancel, null);
					builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							showHideLayouts(R.id.layoutEquipmentDetails);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					
					return true;
				}
				else {
					showHideLayouts(R.id.layoutEquipmentDetails);
					return true;
				}
			}
			else {
				// On any other panel, unsaved changes get a three-way prompt: Cancel stays, No
				// discards and finishes with RESULT_OK, and Yes saves.
				boolean isChanged = mInspection.getIsChanged();
				
				if (isChanged) {	
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.dialog_confirm_save_messsage);
					builder.setNegativeButton(R.string._cancel, null);
					builder.setNeutralButton(R.string._no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {	            	
							mApplication.setFullInspection(null);
			    			mInspection = null;
			    			setResult(RESULT_OK);
			    			finish();
						}
					});
					builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Saving is triggered by clicking btnSave, so the checklist-mismatch
							// check in that button's listener also applies here.
							View control = findViewById(R.id.btnSave);
							if (control != null) control.callOnClick();							
						}
					});
					
				    AlertDialog dialog = builder.create();				    
				    dialog.show();
				    
				    return true;
				}
				else {
	    			// Nothing was changed, so the shared inspection is released and false lets the
	    			// caller continue leaving.
	    			mApplication.setFullInspection(null);
	    			mInspection = null;					
				}
			}
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks the chart for redrawing; the flag is read inside SummaryEquipmentStatusChart.
		if (mChart != null) mChart.setRedraw(true);
		
		// Re-applies the visibility rules of the current panel and refreshes the checkpoint rows,
		// so they show any data that changed while the screen was in the background.
		showHideLayouts(mCurrentLayoutId);
		ExpandableListView lvCheckPoints = (ExpandableListView) findViewById(R.id.lvCheckPoints);
		if (lvCheckPoints != null) {
			CheckPointAdapter adapter = (CheckPointAdapter) lvCheckPoints.getExpandableListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the references to the business objects, the chart and the helpers once the
		// activity is torn down.
		mButtonGroup = null;
		mEquipmentSearchForm = null;
		mEquipmentsBusiness = null;
		mBusiness = null;
		mChart = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE:
					// Find equipment matched with result
					EquipmentItem equipment = AppUtils.getReturnedEquipmentFromIntent(data, mEquipmentsBusiness);

					// When the equipment activity reports a deletion, the equipment is cleared
					// from the details bar and from the inspection, and the inspection is marked
					// changed. The permission check is skipped in that case.
					boolean isDelete = data.getExtras().getBoolean("action_delete_equipment");
					if (isDelete) {
						DoubleKey key = new DoubleKey();
						key.localId = data.getExtras().getString("EquipmentLocalId");
						key.id = data.getExtras().getInt("EquipmentId");
						
						// We put information about deleted old equipment here
						// Not implemented
						
						mInspection.setIsChanged(true);
						if (mEquipmentDetailsBar != null) {
							mEquipmentDetailsBar.displayInfo(null);							
							mBusiness.setEquipmentToInspection(null);
						}
						break;
					}
					
					// Returned equipment goes through the permission check with true, so the
					// details panel is shown after it has been added.
					if (equipment != null) {
						checkEquipmentPermission(equipment, true);
					}
					break;
					
				case GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE:
					// A scanned QR text is handled like an RFID global id. An empty text does
					// nothing.
					String globalId = UIHelper.getIntentExtraString(data, "SelectQrCodeText");				
					if (StringHelper.isNullOrEmpty(globalId) == false) {
						EquipmentItem item = mEquipmentsBusiness.getEquipmentByGlobalId(globalId);
						if (item != null) {
							checkEquipmentPermission(item, false);
						}
						else {
							AppUtils.askForNewEquipment(this, globalId);
						}
					}
					break;
					
				case GlobalConstants.SORTING_ACTIVITY_RESULT_CODE:
					// The chosen sort field and direction are stored in GlobalSettings, and
					// sortEquipments then reads them back from there to re-sort the result list.
					String sortField = UIHelper.getIntentExtraString(data, "SortingField");
					boolean sortDesc = UIHelper.getIntentExtraBoolean(data, "SortingDesc");
					if (StringHelper.isNullOrEmpty(sortField) == false) {
						GlobalSettings settings = GlobalSettings.getInstance();
						settings.setFullInspectionEquipmentSortingField(sortField, true);
						settings.setFullInspectionEquipmentSortingDesc(sortDesc, true);
						
						sortEquipments(R.id.lvSearchEquipments);
					}
					break;

				case GlobalConstants.SELECT_STATUS_VALUE_ACTIVITY_RESULT_CODE:
					// No status can be applied without an inspection that has equipment.
					if (mInspection == null || mInspection.getEquipment() == null) break;
					
					int objectId = UIHelper.getIntentExtraInt(data, "SelectStatusValueObjectId");
					int selectMode = UIHelper.getIntentExtraInt(data, "SelectStatusValueMode");
					int applyMode = UIHelper.getIntentExtraInt(data, "SelectStatusValueApplyMode");
					int value = UIHelper.getIntentExtraInt(data, "SelectStatusValueValue");					
					
					// The mode echoes what the caller put in the intent: 1 is one checkpoint
					// field, 2 is one checkpoint group, and 3 is every checkpoint. For modes 2 and
					// 3, applyMode 3 is passed on as true.
					if (selectMode == 1) {
						mBusiness.setStatusValueToCheckPointField(mInspection, objectId, value);
						refreshListViewCheckPoints();
					}
					else if (selectMode == 2) {
						mBusiness.setStatusValueToCheckPointGroup(mInspection, objectId, value, (applyMode == 3));
						refreshListViewCheckPoints();
					}
					else if (selectMode == 3) {
						mBusiness.setStatusValueToAllCheckPoints(mInspection, value, (applyMode == 3));
						refreshListViewCheckPoints();
					}
					
					// For the graded statuses NC, RC, MO, C and OK, the job status is pulled down
					// to the worst checklist status when that one has a lower value. For example,
					// a job value of 5 with a worst value of 3 becomes 3, while a worst value of 6
					// leaves 5. Any other job status is left as it is.
					Enums.StatusValue status = Enums.StatusValue.getEnum(mInspection.getJob().getJobStatus());					
					switch (status) {						
						case STATUS_VALUE_NC:
						case STATUS_VALUE_RC:
						case STATUS_VALUE_MO:
						case STATUS_VALUE_C:
						case STATUS_VALUE_OK:
							Enums.StatusValue worstestStatus = mBusiness.getWorstStatusOfCheckList(mInspection);
							if (worstestStatus.getValue() < status.getValue()) {
								status = worstestStatus;
								mInspection.getJob().setJobStatus(status.getValue());
								if (mInspection.getEquipment() != null) {
									mInspection.getEquipment().setInspectionStatus(status.getValue());
								}
								
								mButtonGroup.setStatus(status);
								UIHelper.setTextForTextView(this, R.id.tvInspectionStatus, status.getResourceId());
							}							
							break;
							
						default:
							break;
					}					
					// Marked changed even when the mode matched no branch.
					mInspection.setIsChanged(true);
					break;
			}			
		}
	}

	/*
	 * Implementation ISummaryEquipmentStatusChartView interface
	 */
	@Override
	public void initRenderer(DefaultRenderer renderer) {					
		// A plain white pie with no legend, labels, values, zoom or panning. drawChart shows the
		// counts in the separate StatusValueLegends control.
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setLabelsColor(UIHelper.getResourceInteger(this, R.color.ActivityQuickInspectionTextColor));
		renderer.setLabelsTextSize(28);
		renderer.setShowLegend(false);
		renderer.setShowLabels(false);
		renderer.setDisplayValues(false);		
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false);
	}
	
	@Override
	public void initStatusRenderer(SimpleSeriesRenderer renderer, Enums.StatusValue status) {
		// Each status gets its own color resource. A status without a case here keeps the
		// renderer's default color.
		switch (status) {
			case STATUS_VALUE_UNKOWN: renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatus0)); break;
			case STATUS_VALUE_NC: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNC)); break;
			case STATUS_VALUE_RC: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusRC)); break;
			case STATUS_VALUE_MO: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusMO)); break;
			case STATUS_VALUE_C: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusC)); break;
			case STATUS_VALUE_OK: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusOK)); break;
			case STATUS_VALUE_U: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusU)); break;
			case STATUS_VALUE_M: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusM)); break;
			case STATUS_VALUE_NA: 	renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNA)); break;	
		}
	}
	
	/*
	 * Implementation IFullInspectionView interface
	 */	
	@Override
	public void onPreSaveInspection(FullInspection inspection) {
		// Shows a blocking progress dialog for as long as the business object is saving.
		showDialogProgress(R.string.save_inspection_progress_title, R.string.save_inspection_progress_message, true);		
	}

	@Override
	public void onPostSaveInspection(final MethodResult result) {
		// The progress dialog is hidden first. The rest is posted through runOnUiThread, so the
		// dialog and finish run on the UI thread whichever thread delivers the result.
		hideDialogProgress(true);
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// A failed save shows its message and keeps the screen open. A successful one
				// releases the shared inspection and finishes with RESULT_OK.
				if (!result.success) {
					UIHelper.showDialogMessage(FullInspectionActivity.this, result.message, FullInspectionActivity.this.getResources().getString(R.string._ok));
				}
				else {
					mApplication.setFullInspection(null);
	    			mInspection = null;
					
					setResult(RESULT_OK);
					finish();
				}				
			}
		});						
	}
	
	/*
	 * Implementation ISearchEquipmentsView interface
	 */	
	@Override
	public void onPreSearchEquipments(EquipmentSearchParameters filters) {
		// Before a search runs, both result lists and the count are emptied, the form collapses to
		// compact mode, the equipment list is made the visible one, and the soft keyboard is
		// hidden.
		showDialogProgress(R.string.search_equipments_find_equipment, R.string.search_equipment_progress_find_message, true);
		
		mEquipmentSearchForm.prepareSearch(filters);
		
		UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle, R.string.search_equipments_found_equipments, 0, R.string._items);		
		UIHelper.bindDataToListView(this, R.id.lvSearchCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvSearchEquipments, null);
		
		showAdvanceModeInSearchEquipmentForm(false);
		showResultList(false);
		
		hideKeyboard();
	}
	
	private void showResultList(boolean showCategoryList) {
		// Shows either the category label bar and list or the equipment label bar and list, never
		// both. The choice is stored for showAdvanceModeInSearchEquipmentForm.
		mIsShowSearchCategoryList = showCategoryList;
		
		UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, showCategoryList ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.lvSearchCategories, showCategoryList ? View.VISIBLE : View.GONE);
		
		UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, !showCategoryList ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.lvSearchEquipments, showCategoryList ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onPostSearchEquipments(MethodResult result) {		
		// The result map carries either "EquipmentCategories" or "Equipments", and categories are
		// checked first. The progress dialog is hidden at the end even when the search failed.
		if (result.success) {
			HashMap<String, Object> values = (HashMap<String, Object>) result.returnValue;
			if (values != null) {
				if (values.containsKey("EquipmentCategories")) {
					// A category result is a top-level view, so the back-to-previous-search button
					// is hidden.
					UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, View.GONE);
					
					ArrayList<EquipmentCategory> categories = (ArrayList<EquipmentCategory>) values.get("EquipmentCategories");
					UIHelper.bindDataToListView(this, R.id.lvSearchCategories, categories);
					UIHelper.displayCountOfItems(this, R.id.tvCategroiesTotal, R.string._items, (categories != null ? categories.size() : 0));
					
					showResultList(true);
					refreshGridEquipmentButtons();
				}
				else if (values.containsKey("Equipments")) {
					showResultList(false);
					
					// For an equipment result, the map's "CanBackPreviousSearch" value decides
					// whether the back button shows.
					UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, ((Boolean) values.get("CanBackPreviousSearch") ? View.VISIBLE : View.GONE));
					
					ArrayList<EquipmentItem> equipments = (ArrayList<EquipmentItem>) values.get("Equipments");
					UIHelper.bindDataToListView(this, R.id.lvSearchEquipments, equipments);
					UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle, R.string.search_equipments_found_equipments, (equipments != null ? equipments.size() : 0), R.string._items);
					
					// The list is sorted before the first row is selected, so the selected item is
					// the first one in sorted order rather than the order the search returned.
					sortEquipments(R.id.lvSearchEquipments);
					
					ListView lvSearchEquipments = (ListView) findViewById(R.id.lvSearchEquipments);
					SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments.getAdapter();
					if (equipments != null && equipments.size() > 0) {
						adapter.setSelectedItem(adapter.getItem(0));
					}
					
					refreshGridEquipmentButtons();
				}
			}
		}
		
		hideDialogProgress(true);
	}
	
	@Override
	public void onClearSearch() {
		UIHelper.setVisibleControl(this, R.id.lvSearchCategories, View.GONE);
		UIHelper.setVisibleControl(this, R.id.lvSearchEquipments, View.VISIBLE);
		
		UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle, R.string.search_equipments_found_equipments, 0, R.string._items);		
		UIHelper.bindDataToListView(this, R.id.lvSearchCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvSearchEquipments, null);		
		
		showAdvanceModeInSearchEquipmentForm(false);
		refreshGridEquipmentButtons();
	}
	
	@Override
	public void onFillSearchEquipmentsForm(EquipmentSearchParameters filters) {
		mEquipmentSearchForm.fillData(filters);		
	}
	
	@Override
	public void onPostInspectionSetEquipment(EquipmentItem equipment, boolean refreshChecklist) {
		// A null equipment only clears the details bar. All the steps below need an equipment
		// item.
		if (mEquipmentDetailsBar != null) mEquipmentDetailsBar.displayInfo(equipment);
		
		if (equipment != null) {
			mInspection.setIsChanged(true);
			if (refreshChecklist) {
				ArrayList<JobReportSheetItem> checkLists = mBusiness.getCheckListByEquipmentAndControlCategory(equipment.getKey().id, equipment.getControlCategory());
				UIHelper.bindDataToSpinner(this, R.id.spnCheckList, checkLists);
				// Only position 1 is looked at for a default checklist. It is selected
				// automatically when its IsDefault value is above 0 and the list has at least two
				// entries.
				if (checkLists != null && checkLists.size() > 1 && checkLists.get(1).getIsDefault() > 0) {
					UIHelper.setSelectionOfSpinner(this, R.id.spnCheckList, 1);
				}
				
				// The "tested according to" text comes from the company's settings for the
				// equipment's control category, and it is cleared when there are none.
				ControlCategoryCompanyItem item = mBusiness.getControlCategoryCompany(mApplication.getUserCredentials().getCompany(), equipment.getControlCategory());
				if (item != null) {
					UIHelper.setTextForTextView(this, R.id.txtTestedAccTo, item.getDefaultTestedAccordingTo());
				}
				else {
					UIHelper.setTextForTextView(this, R.id.txtTestedAccTo, "");
				}
			}
			UIHelper.setTextForTextView(this, R.id.txtDescription, mInspection.getJob().getDescription());
			
			showHideLayouts(R.id.layoutEquipmentDetails);			
		}
	}
	
	@Override
	public void onPostFillCheckPoints(ArrayList<CheckPointGroupItem> checkPoints) {		
		ExpandableListView lvCheckPoints = (ExpandableListView) findViewById(R.id.lvCheckPoints);
		if (lvCheckPoints != null) {
			CheckPointAdapter adapter = (CheckPointAdapter) lvCheckPoints.getExpandableListAdapter();
			// Every group is expanded after loading, so all checkpoints are visible at once.
			adapter.setGroups(checkPoints);
			
			int count = adapter.getGroupCount();
			for (int i = 0; i < count; ++i) {
				lvCheckPoints.expandGroup(i);
			}			
		}
		
		mInspection.setIsChanged(true);
		// An empty checklist clears the checklist title and stays on the details panel. Any other
		// result opens the checklist panel.
		if (checkPoints == null || checkPoints.size() == 0) {
			UIHelper.setTextForTextView(this, R.id.tvCheckPoints, "");
			showHideLayouts(R.id.layoutEquipmentDetails);
		}
		else {
			showHideLayouts(R.id.layoutCheckList);
		}
	}

	/*
	 * Routines
	 */
	private void initLayoutGeneral() {
		// The watchers are attached before the job's values are written into the fields, so each
		// write goes through GenericTextWatcher; onInitControls resets the changed flag
		// afterwards.
		final JobItem job = mInspection.getJob();
				
		// Init fields
		UIHelper.createTextWatcher(this, R.id.txtTestedAccTo, new GenericTextWatcher(R.id.txtTestedAccTo));
		UIHelper.createTextWatcher(this, R.id.txtOrderNo, new GenericTextWatcher(R.id.txtOrderNo));
		UIHelper.createTextWatcher(this, R.id.txtCustomerOrderNo, new GenericTextWatcher(R.id.txtCustomerOrderNo));
		UIHelper.createTextWatcher(this, R.id.txtComment, new GenericTextWatcher(R.id.txtComment));
		UIHelper.createTextWatcher(this, R.id.txtDescription, new GenericTextWatcher(R.id.txtDescription));
		
		// Shows an empty string when the job has no date; otherwise the date is formatted with the
		// dot pattern from Constants.
		UIHelper.setTextForTextView(this, R.id.tvControlDate, (job.getJobDate() == null ? "" : Constants.DATE_FORMAT_DOT.format(job.getJobDate())));		
		UIHelper.setTextForTextView(this, R.id.txtDescription, job.getDescription());
		UIHelper.setTextForTextView(this, R.id.txtComment, job.getComment());
		UIHelper.setTextForTextView(this, R.id.txtOrderNo, job.getOrderNo());
		UIHelper.setTextForTextView(this, R.id.txtCustomerOrderNo, job.getCustomerOrderNo());
		UIHelper.setTextForTextView(this, R.id.txtTestedAccTo, job.getEquipmentTestedAccTo());
		
		// Maximum input lengths are 50 for the description, 100 for both order numbers, 250 for
		// "tested according to" and 4000 for the comment.
		UIHelper.setMaxLengthForTextControl(this, R.id.txtDescription, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtOrderNo, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtCustomerOrderNo, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtTestedAccTo, 250);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtComment, 4000);
				
		// Toggling the auto-document checkbox updates the job only when the business allows
		// automatic documents. Otherwise the box is disabled but still shows the job's stored
		// value.
		if (mBusiness.isCanAutoGenerateDocument()) {
			UIHelper.createCheckedChangeListener(this, R.id.chkAutoCreateDocument, new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mInspection.getJob().setFiled(isChecked);
					mInspection.setIsChanged(true);
				}
			});
		}
		else {			
			UIHelper.setEnableControl(this, R.id.chkAutoCreateDocument, false);
		}
		UIHelper.setCheckedOnCompoundButton(this, R.id.chkAutoCreateDocument, job.getFiled());
		
		// The spinner needs its adapter before any checklist data is bound to it, here or in
		// onPostInspectionSetEquipment.
		UIHelper.initAdapterToSpinner(this, R.id.spnCheckList, R.layout.spinner_simple_item, ValueTextAdapter.class);
		setPaddingForValueTextSpinner(R.id.spnCheckList, 10, 12);

		EquipmentItem equipment = mInspection.getEquipment();
		if (equipment != null) {			
			ArrayList<JobReportSheetItem> checkLists = mBusiness.getCheckListByEquipmentAndControlCategory(equipment.getKey().id, equipment.getControlCategory());
			UIHelper.bindDataToSpinner(this, R.id.spnCheckList, checkLists);
		}
		
		Spinner spnCheckList = (Spinner) findViewById(R.id.spnCheckList);
		// The chart and fill-checklist buttons are enabled only for a real sheet, meaning one with
		// an id above 0. Every selection, including one back to the same sheet, marks the
		// inspection changed.
		spnCheckList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}

			@SuppressWarnings("unchecked")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ValueTextAdapter<JobReportSheetItem> adapter = (ValueTextAdapter<JobReportSheetItem>) parent.getAdapter();
				JobReportSheetItem selectedItem = adapter.getItem(position);
				
				setEnableImageButton(R.id.btnChart, false);
				setEnableImageButton(R.id.btnFillCheckList, false);
				if (selectedItem != null && selectedItem.getJobReportSheetId() > 0) {
					setEnableImageButton(R.id.btnChart, true);
					setEnableImageButton(R.id.btnFillCheckList, true);
				}
				
				mInspection.setIsChanged(true);
			}			
		});
		
		UIHelper.createEventClick(this, R.id.btnSave, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {							
				// If the spinner shows a sheet other than the one loaded into the job report, the
				// save is refused with a prompt to fill that checklist first. For example, loaded
				// sheet 12 with spinner 15 blocks the save, while spinner 12, or no sheet, goes
				// through fillChecklist and then saves.
				if (mInspection.getEquipment() != null && mInspection.getJobReport() != null) {
					// User changed checklist in spinner, but not yet click FillCheckList button, ask back from user
					IValueText selectedItem = UIHelper.getSelectedItemOfSpinner(FullInspectionActivity.this, R.id.spnCheckList, IValueText.class);
					if (selectedItem == null || selectedItem.getFieldValue() <= 0 || selectedItem.getFieldValue() == mInspection.getJobReport().getJobReportSheet()) {
						fillChecklist(selectedItem);
					}
					else {
						UIHelper.showDialogMessage(FullInspectionActivity.this, FullInspectionActivity.this.getResources().getString(R.string.full_inspection_fill_checklist), FullInspectionActivity.this.getResources().getString(R.string._ok));
						return;
					}
				}
				
				mBusiness.saveFullInpection(mInspection);
			}
		});
			
		// Init button group
		mButtonGroup.createEventClicks(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the button that is already active does nothing.
				if (view instanceof StatusValueButton) {
					StatusValueButton button = (StatusValueButton) view;
					if (button.getStatus().getValue() != mButtonGroup.getStatus().getValue()) {
						
						Enums.StatusValue newStatus = button.getStatus();
						
						// A graded status is accepted only if its value is not above the worst
						// checklist status. With a worst value of 3, a button of value 4 is
						// ignored and one of value 2 is applied. Other statuses are applied
						// without that check.
						switch (newStatus) {							
							case STATUS_VALUE_NC:
							case STATUS_VALUE_RC:
							case STATUS_VALUE_MO:
							case STATUS_VALUE_C:
							case STATUS_VALUE_OK:
								Enums.StatusValue status = mBusiness.getWorstStatusOfCheckList(mInspection);
								
								if (status.getValue() >= newStatus.getValue()) {
									mInspection.getJob().setJobStatus(newStatus.getValue());
									mInspection.setIsChanged(true);
									if (mInspection.getEquipment() != null) {
										mInspection.getEquipment().setInspectionStatus(newStatus.getValue());
									}

									mButtonGroup.setStatus(newStatus);
									UIHelper.setTextForTextView(FullInspectionActivity.this, R.id.tvInspectionStatus, newStatus.getResourceId());									
								}
								break;
							
							default:
								mInspection.getJob().setJobStatus(newStatus.getValue());
								mInspection.setIsChanged(true);
								if (mInspection.getEquipment() != null) {
									mInspection.getEquipment().setInspectionStatus(newStatus.getValue());
								}

								mButtonGroup.setStatus(newStatus);
								UIHelper.setTextForTextView(FullInspectionActivity.this, R.id.tvInspectionStatus, newStatus.getResourceId());									
								break;
						}
					}
				}
			}
		});
		
		// The buttons and the status label start from the status already stored on the job.
		Enums.StatusValue status = Enums.StatusValue.getEnum(mInspection.getJob().getJobStatus());
		mButtonGroup.setStatus(status);
		UIHelper.setTextForTextView(FullInspectionActivity.this, R.id.tvInspectionStatus, status.getResourceId());			
	}
	
	private void initLayoutDetails() {		
		if (mEquipmentDetailsBar != null) {
			// Shows the inspection's current equipment, or an empty bar when there is none.
			mEquipmentDetailsBar.displayInfo(mInspection.getEquipment());
		}
		
		UIHelper.createEventClick(this, R.id.btnFindEquipment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the search panel in whichever form mode was last in use.
				FullInspectionActivity.this.showHideLayouts(R.id.layoutFindEquipment);
				FullInspectionActivity.this.showAdvanceModeInSearchEquipmentForm(mIsShowAdvanceSearch);
			}
		});
				
		UIHelper.createEventClick(this, R.id.btnFillCheckList, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				IValueText selectedItem = UIHelper.getSelectedItemOfSpinner(FullInspectionActivity.this, R.id.spnCheckList, IValueText.class);
				if (selectedItem != null) {
					// A selection with value 0 or below only produces a prompt. Otherwise the
					// checklist is filled, and the panel switches only if the job report then
					// holds the chosen sheet and the checklist panel is not already showing.
					if (selectedItem.getFieldValue() <= 0) {
						UIHelper.showDialogMessage(FullInspectionActivity.this, FullInspectionActivity.this.getResources().getString(R.string.full_inspection_choose_checklist), FullInspectionActivity.this.getResources().getString(R.string._ok));						
					}
					else {
						fillChecklist(selectedItem);
						if (mInspection.getJobReport().getJobReportSheet() == selectedItem.getFieldValue() && mCurrentLayoutId != R.id.layoutCheckList) {
							showHideLayouts(R.id.layoutCheckList);
						}
					}
				}
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnAddEquipment, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the new-equipment screen with an empty global id, unlike a scan, which
				// passes the scanned id.
				AppUtils.openNewEquipmentActivity("");
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnEditEquipment, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AppUtils.openEditEquipmentActivity(mInspection.getEquipment());
			}
		});

		UIHelper.createEventClick(this, R.id.btnStartScan, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the RFID connection. Scanned ids then arrive in the handler created in
				// onInitControls.
				connectRfidDevice();
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnQrCode, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FullInspectionActivity.this, SelectQrCodeActivity.class);
				startActivityForResult(intent, GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE);
			}
		});
	}
	
	private void initLayoutSearch() {
		// Init left advance search form
		AppUtils.initEquipmentSearchForm(mEquipmentSearchForm);
		
		// The category list starts visible here, but showResultList(false) at the end of this
		// method switches to the equipment list.
		UIHelper.setVisibleControl(this, R.id.lvSearchCategories, View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.lvSearchEquipments, View.GONE);

		// Init listview
		UIHelper.initAdapterToListView(this, R.id.lvSearchCategories, R.layout.listview_group_row_equipment_category, EquipmentCategoryAdapter.class);
		// Each list gets its own adapter class and row layout. The code below casts getAdapter to
		// these classes, so they must stay in step.
		UIHelper.initAdapterToListView(this, R.id.lvSearchEquipments, R.layout.listview_row_find_one_equipment, SearchEquipmentAdapter.class);
		
		UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle, R.string.search_equipments_found_equipments, 0, R.string._items);
		
		// listview categories
		ListView lvSearchCategories = (ListView) findViewById(R.id.lvSearchCategories);
		if (lvSearchCategories != null) {
			// Categories use single choice and equipments multiple choice, but the select button
			// acts only on the adapter's own selected item.
			lvSearchCategories.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			EquipmentCategoryAdapter adapter = (EquipmentCategoryAdapter) lvSearchCategories.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionTextColor);
			
			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionTextColor);
			
			adapter.setRowControlsClickListener(new IRowControlsClickListener<EquipmentCategory>() {				
				@Override
				public void onRowClick(EquipmentCategory category, int controlId) {
					// Only the expand cell drills into a category. The new results come back
					// through onPostSearchEquipments.
					if (controlId == R.id.cellExpand) {
						mEquipmentsBusiness.nextPreviousSearchOnCategory(category.id, FullInspectionActivity.this);
					}					
				}
			});			
		}
		
		// listview equipments
		ListView lvSearchEquipments = (ListView) findViewById(R.id.lvSearchEquipments);
		if (lvSearchEquipments != null) {
			lvSearchEquipments.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionTextColor);
			
			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityFullInspectionTextColor);			
			
			refreshGridEquipmentButtons();
			
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<EquipmentItem>() {				
				@Override
				public void onSelectionChanged(EquipmentItem parameter) {
					// Every change of the selected row re-evaluates whether the sort and select
					// buttons can be used.
					FullInspectionActivity.this.refreshGridEquipmentButtons();
				}
			});
		}
		
		// Choose equipment for inspection
		UIHelper.createEventClick(this, R.id.btnSearchSelect, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView lvSearchEquipments = (ListView) findViewById(R.id.lvSearchEquipments);
				if (lvSearchEquipments != null) {
					SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments.getAdapter();
					// Picking the equipment the inspection already holds, matched with
					// isReference, only returns to the details panel and skips the permission
					// prompt.
					EquipmentItem selectedItem = adapter.getSelectedItem();
					if (selectedItem != null) {
						EquipmentItem equipment = mInspection.getEquipment();
						if (equipment != null && selectedItem.getKey().isReference(equipment.getKey())) {
							FullInspectionActivity.this.showHideLayouts(R.id.layoutEquipmentDetails);
						}
						else {
							FullInspectionActivity.this.checkEquipmentPermission(selectedItem, false);							
						}						
					}
				}
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnAdvanceSearch, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the compact and the full-height form.
				showAdvanceModeInSearchEquipmentForm(!mIsShowAdvanceSearch);
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnSearchClose, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHideLayouts(R.id.layoutEquipmentDetails);
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnChart, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// User changed checklist in spinner, but not yet click FillCheckList button, ask back from user
				if (mInspection.getEquipment() != null && mInspection.getJobReport() != null) {					
					IValueText selectedItem = UIHelper.getSelectedItemOfSpinner(FullInspectionActivity.this, R.id.spnCheckList, IValueText.class);
					if (selectedItem == null || selectedItem.getFieldValue() <= 0 || selectedItem.getFieldValue() == mInspection.getJobReport().getJobReportSheet()) {				
						// The panel must switch before drawChart, because drawChart does nothing
						// unless the chart panel is the current one.
						showHideLayouts(R.id.layoutChart);				
						drawChart();
					}
					else {
						UIHelper.showDialogMessage(FullInspectionActivity.this, FullInspectionActivity.this.getResources().getString(R.string.full_inspection_fill_checklist), FullInspectionActivity.this.getResources().getString(R.string._ok));						
					}
				}
				else {
					showHideLayouts(R.id.layoutChart);				
					drawChart();
				}
			}
		});
		
		// Hidden until an equipment search result reports that a previous search can be restored.
		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, View.GONE);
		UIHelper.createEventClick(this, R.id.btnGridEquipmentBack, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mEquipmentsBusiness.backPreviousSearch(FullInspectionActivity.this);
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnGridSearchEquipmentSort, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sorting screen is opened with the current settings so it can show them. Its
				// answer is handled under SORTING_ACTIVITY_RESULT_CODE.
				GlobalSettings settings = GlobalSettings.getInstance();
				Intent intent = new Intent(FullInspectionActivity.this, SortingActitvity.class);
				intent.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT);
				intent.putExtra("SortingField", settings.getFullInspectionEquipmentSortingField());
				intent.putExtra("SortingDesc", settings.getFullInspectionEquipmentSortingDesc());
				startActivityForResult(intent, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);
			}
		});
		
		showResultList(false);
	}
		
	private void initLayoutCheckList() {
		UIHelper.createEventClick(this, R.id.btnChangeCheckPointsStatus, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FullInspectionActivity.this, SelectStatusValueActivity.class);				
				// Mode 3 applies the chosen value to every checkpoint.
				intent.putExtra("SelectStatusValueMode", 3);
				startActivityForResult(intent, GlobalConstants.SELECT_STATUS_VALUE_ACTIVITY_RESULT_CODE);
			}
		});
		
		ExpandableListView lvCheckPoints = (ExpandableListView) findViewById(R.id.lvCheckPoints);
		if (lvCheckPoints != null) {						
			// The adapter is created here and nowhere else. onResume, onPostFillCheckPoints and
			// refreshListViewCheckPoints all cast the list's adapter back to CheckPointAdapter.
			CheckPointAdapter adapter = new CheckPointAdapter(
					FullInspectionActivity.this, 
					R.layout.listview_group_row_checkpoints, 
					R.layout.listview_child_row_checkpoints);
			lvCheckPoints.setAdapter(adapter);
			lvCheckPoints.setGroupIndicator(null);
			
			adapter.setGroupRowControlsClickListener(new IRowControlsClickListener<CheckPointGroupItem>() {				
				@Override
				public void onRowClick(CheckPointGroupItem checkPointGroup, int controlId) {
					switch (controlId) {	
						// A group's status cell opens the picker in mode 2 for that group id.
						case R.id.cellChangeStatus:
							Intent intent = new Intent(FullInspectionActivity.this, SelectStatusValueActivity.class);
							intent.putExtra("SelectStatusValueMode", 2);
							intent.putExtra("SelectStatusValueObjectId", checkPointGroup.jobReportSheetGroupId);
							startActivityForResult(intent, GlobalConstants.SELECT_STATUS_VALUE_ACTIVITY_RESULT_CODE);
							break;
					}					
				}
			});
			
			adapter.setChildRowControlsClickListener(new IRowControlsClickListener<CheckPointFieldItem>() {				
				@Override
				public void onRowClick(final CheckPointFieldItem checkPoint, int controlId) {
					switch (controlId) {							
						// Images are shown without waiting for a result, so nothing comes back
						// through onActivityResult.
						case R.id.cellImage:
							Intent intent = new Intent(FullInspectionActivity.this, CheckPointImagesActivity.class);
							intent.putExtra("CheckPointImagesObjectId", checkPoint.jobReportFieldId);
							startActivity(intent);
							break;
							
						// A field's status cell sends the field's current value along, so the
						// picker can show it.
						case R.id.cellStatus:
							intent = new Intent(FullInspectionActivity.this, SelectStatusValueActivity.class);
							intent.putExtra("SelectStatusValueMode", 1);
							intent.putExtra("SelectStatusValueObjectId", checkPoint.jobReportFieldId);
							intent.putExtra("SelectStatusValueValue", checkPoint.statusValue);
							startActivityForResult(intent, GlobalConstants.SELECT_STATUS_VALUE_ACTIVITY_RESULT_CODE);							
							break;
							
						case R.id.cellExtendedProcedure:
							// The text view is looked up only after show() has been called on the
							// dialog. The field holds the dialog so the OK listener can cancel it.
							mCheckpointDialog = null;
							
							AlertDialog.Builder builder = new AlertDialog.Builder(FullInspectionActivity.this);
							View view = getLayoutInflater().inflate(R.layout.dialog_checkpoint_information, null);
							builder.setView(view);
														
							mCheckpointDialog = builder.create();
							mCheckpointDialog.show();
							
							TextView textView = (TextView) mCheckpointDialog.findViewById(R.id.txtExtendedProcedure);
							if (textView != null) {
								textView.setText(checkPoint.extendedProcedures);								
							}
							
							Button btnOK = (Button) view.findViewById(R.id.btnOK);
							if (btnOK != null) {
								btnOK.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										mCheckpointDialog.cancel();
									}
								});
							}							
							break;
					}
				}
			});

			
			adapter.setChildRowTextChangedListener(new IRowTextChangedListener<CheckPointFieldItem>() {				
				@Override
				public void onTextChanged(CheckPointFieldItem checkPoint, int controlId, String comment) {
					// The changed flag is set only when the new comment actually differs from the
					// stored one.
					if (!StringHelper.equals(checkPoint.comment, comment, false)) {
						checkPoint.comment = comment;
						mInspection.setIsChanged(true);
					}
				}
			});
						
			EquipmentItem equipment = mInspection.getEquipment();
			if (equipment != null) {
				ArrayList<JobReportSheetItem> checkLists = mBusiness.getCheckListByEquipmentAndControlCategory(equipment.getKey().id, equipment.getControlCategory());
				// This needs the spinner already bound by initLayoutGeneral. After loading, a job
				// report with a sheet above 0 selects that sheet and shows its name as the
				// checklist title.
				mBusiness.loadJobReportAndCheckList();
				JobReportItem jobReport = mInspection.getJobReport();
				if (jobReport.getJobReportSheet() > 0) {					
					UIHelper.setSelectionValueOfSpinner(this, R.id.spnCheckList, jobReport.getJobReportSheet());
					IValueText value = UIHelper.getSelectedItemOfSpinner(this, R.id.spnCheckList, IValueText.class);
					if (value != null) {
						UIHelper.setTextForTextView(this, R.id.tvCheckPoints, value.getFieldText());
					}
				}
				else if (!mBusiness.isJobExistInDatabase(mInspection.getJob())) {
					Spinner spnCheckList = (Spinner) findViewById(R.id.spnCheckList);
					if (spnCheckList != null && spnCheckList.getCount() > 1 && checkLists.get(1).getIsDefault() > 0) {
						UIHelper.setSelectionOfSpinner(this, R.id.spnCheckList, 1);						
					}
				}
			}			
		}

		// Init edit controls
		UIHelper.createTextWatcher(this, R.id.txtJobReportComment, new GenericTextWatcher(R.id.txtJobReportComment));		
		// The job report comment allows up to 4000 characters. The watcher ignores edits while
		// there is no equipment or no job report.
		UIHelper.setMaxLengthForTextControl(this, R.id.txtJobReportComment, 4000);
		
		if (mInspection.getJobReport() != null) {
			UIHelper.setTextForTextView(this, R.id.txtJobReportComment, mInspection.getJobReport().getComment());
		}
	}
	
	private void hideKeyboard() {
		// Hiding the keyboard needs a focused view's window token, so nothing happens when no view
		// has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}
	
	private void showHideLayouts(int layoutId) {
		// Every panel and button is first reset to a baseline, with the general area and save
		// visible and the rest hidden, and then the chosen panel's own controls are switched on.
		// An id with no case leaves only the baseline.
		mCurrentLayoutId = layoutId; 
		
		UIHelper.setVisibleControl(this, R.id.layoutGeneral, View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.btnSave, View.VISIBLE);
		
		UIHelper.setVisibleControl(this, R.id.layoutEquipmentDetails, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, View.GONE);		
		UIHelper.setVisibleControl(this, R.id.layoutCheckList, View.GONE);

		UIHelper.setVisibleControl(this, R.id.buttonsDetails, View.GONE);
		UIHelper.setVisibleControl(this, R.id.buttonsSearch, View.GONE);
		
		UIHelper.setTextForTextView(this, R.id.tvActivityTitle, R.string.title_activity_full_inspection);		
		
		// Chart
		UIHelper.setVisibleControl(this, R.id.layoutChart, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutEquipmentDetails, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutCheckList, View.GONE);
		
		UIHelper.setVisibleControl(this, R.id.btnChart, View.GONE);
		UIHelper.setVisibleControl(this, R.id.btnSearchClose, View.GONE);
		
		boolean canEdit = false;
		
		switch (mCurrentLayoutId) {			
			case R.id.layoutEquipmentDetails:
				UIHelper.setVisibleControl(this, R.id.btnChart, View.VISIBLE);
				
				UIHelper.setVisibleControl(this, R.id.layoutEquipmentDetails, View.VISIBLE);				
				UIHelper.setVisibleControl(this, R.id.buttonsDetails, View.VISIBLE);
				
				Spinner spnCheckList = (Spinner) findViewById(R.id.spnCheckList);
				// A position of -1, or one past the end of the list, counts as no selection, which
				// disables both the chart and fill-checklist buttons.
				int selection = spnCheckList.getSelectedItemPosition();
				JobReportSheetItem selectedItem = (-1 == selection || spnCheckList.getCount() <= selection) ? null : (JobReportSheetItem) spnCheckList.getSelectedItem();
				setEnableImageButton(R.id.btnChart, false);
				setEnableImageButton(R.id.btnFillCheckList, false);				
				if (selectedItem != null && selectedItem.getJobReportSheetId() > 0) {
					setEnableImageButton(R.id.btnChart, true);
					setEnableImageButton(R.id.btnFillCheckList, true);
				}

				// Editing needs an equipment item on the inspection.
				canEdit = (mInspection.getEquipment() == null ? false : true); 
				setEnableImageButton(R.id.btnEditEquipment, canEdit);
				break;

			case R.id.layoutChart:
				UIHelper.setVisibleControl(this, R.id.layoutChart, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.btnSearchClose, View.VISIBLE);
				break;
				
			case R.id.layoutFindEquipment:
				UIHelper.setVisibleControl(this, R.id.btnSearchClose, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.buttonsSearch, View.VISIBLE);
				break;
				
			case R.id.layoutCheckList:
				// The checklist panel replaces the general area and hides save, so saving is only
				// possible from the other panels. The bulk status button needs at least one
				// checkpoint group.
				UIHelper.setVisibleControl(this, R.id.layoutCheckList, View.VISIBLE);				
				UIHelper.setVisibleControl(this, R.id.layoutGeneral, View.GONE);
				UIHelper.setVisibleControl(this, R.id.btnSave, View.GONE);
				UIHelper.setTextForTextView(this, R.id.tvActivityTitle, R.string.title_activity_fill_checklist);
				setEnableImageButton(R.id.btnChangeCheckPointsStatus, (mInspection.getCheckPointGroups() != null && mInspection.getCheckPointGroups().size() > 0 ? true : false));
				break;
		}
	}
	
	private void showAdvanceModeInSearchEquipmentForm(boolean isAdvance) {
		// Compact mode lets the search form wrap its content, hides the location and placement
		// filters, and shows the remembered result list. Advanced mode lets the form fill the
		// screen, hides both lists, and disables adding and selecting.
		mIsShowAdvanceSearch = isAdvance;		
		LinearLayout layoutSearchForm = (LinearLayout) findViewById(R.id.layoutSearchForm);
		if (!isAdvance) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnAdvanceSearch, R.drawable.button_full_inspection);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter, View.VISIBLE);
			mEquipmentSearchForm.refreshAdvanceFilterLabel();
			
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}			
			
			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.GONE);
			
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.GONE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.GONE);

			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, (mIsShowSearchCategoryList ? View.VISIBLE : View.GONE));
			UIHelper.setVisibleControl(this, R.id.lvSearchCategories, (mIsShowSearchCategoryList ? View.VISIBLE : View.GONE));	
			
			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, (mIsShowSearchCategoryList ? View.GONE : View.VISIBLE));
			UIHelper.setVisibleControl(this, R.id.lvSearchEquipments, (mIsShowSearchCategoryList ? View.GONE : View.VISIBLE));

			setEnableImageButton(R.id.btnAddEquipment, true);
			
			ListView listView = (ListView) findViewById(R.id.lvSearchEquipments);
			boolean isSelected = false;
			if (listView != null) {
				SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) listView.getAdapter();
				// Select becomes usable only if the equipment adapter has items and one of them is
				// selected.
				if (adapter != null && adapter.getCount() > 0 && adapter.getSelectedItem() != null) {
					isSelected = true;
				}
			}
			setEnableImageButton(R.id.btnSearchSelect, isSelected);			
		}
		else {	
			UIHelper.setBackgroundResourceForControl(this, R.id.btnAdvanceSearch, R.drawable.button_full_inspection_toogle);			
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter, View.GONE);
			
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}
			
			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.VISIBLE);
			
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.VISIBLE);
			
			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvSearchCategories, View.GONE);	
			
			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvSearchEquipments, View.GONE);	
			
			setEnableImageButton(R.id.btnAddEquipment, false);
			setEnableImageButton(R.id.btnSearchSelect, false);
		}
	}

	private void refreshListViewCheckPoints() {
		ExpandableListView lvCheckPoints = (ExpandableListView) findViewById(R.id.lvCheckPoints);
		if (lvCheckPoints != null) {
			CheckPointAdapter adapter = (CheckPointAdapter) lvCheckPoints.getExpandableListAdapter();
			// Redraws the rows from the objects they already hold; the data itself is not
			// reloaded.
			adapter.notifyDataSetChanged();
		}
	}

	private void drawChart() {		
		// Draws only while the chart panel is current. The chart object is created once and reused
		// on later draws.
		if (mCurrentLayoutId == R.id.layoutChart) {
			if (mChart == null) {
				mChart = new SummaryEquipmentStatusChart(FullInspectionActivity.this, FullInspectionActivity.this);
			}
			
			// The same status-to-count map feeds both the pie and the legend, so their numbers
			// match.
			HashMap<Integer, Integer> jobStatusCounts = mBusiness.getCheckPointStatusSummary(mInspection); 
			mChart.setSummaryStatusCounts(jobStatusCounts);
			mChart.drawChart((ViewGroup) findViewById(R.id.layoutPieChart));
			
			StatusValueLegends ctrlLegends = (StatusValueLegends) findViewById(R.id.ucStatusValueLegends);
			ctrlLegends.refreshStatusValueCounts(jobStatusCounts);
			
			IValueText value = UIHelper.getSelectedItemOfSpinner(this, R.id.spnCheckList, IValueText.class);
			if (value != null) UIHelper.setTextForTextView(this, R.id.tvChartTitle, value.getFieldText());
		}		
	}
	
	private void fillChecklist(IValueText selectedItem) {
		// A null item does nothing. A value of 0 or below clears the checklist, and any other
		// value loads the sheet with that id. The title is written before either call.
		if (selectedItem != null) {
			UIHelper.setTextForTextView(this, R.id.tvCheckPoints, selectedItem.getFieldText());
			if (selectedItem.getFieldValue() <= 0) {
				mBusiness.clearCheckList();
			}						
			else {
				mBusiness.fillCheckList(selectedItem.getFieldValue());
			}
		}
	}
	
	private void sortEquipments(int listViewId) {
		ListView lvEquipments = (ListView) findViewById(listViewId);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments.getAdapter();	
			
			// The sort field and direction come from GlobalSettings, so a choice made on the
			// sorting screen also applies to later searches.
			SortEquipmentComparator sorter = new SortEquipmentComparator();
			GlobalSettings settings = GlobalSettings.getInstance();
			sorter.sortField = settings.getFullInspectionEquipmentSortingField();
			sorter.sortDesc = settings.getFullInspectionEquipmentSortingDesc();			
			adapter.sort(sorter);
			
			// After sorting, the list scrolls to the selected item's new position.
			if (adapter.getSelectedItem() != null) {
				EquipmentItem equipItem = adapter.getSelectedItem();
				lvEquipments.setSelection(adapter.getPosition(equipItem));
			}
		}
	}
	
	private void refreshGridEquipmentButtons() {
		// Sort needs at least one equipment row. Select also needs a selected row and the compact
		// form.
		boolean isSelected = false;
		boolean isHasEquipments = false;

		ListView listView = (ListView) findViewById(R.id.lvSearchEquipments);
		if (listView != null) { 
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) listView.getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				isHasEquipments = true;
				if (adapter.getSelectedItem() != null) {
					isSelected = true;
				}			
			}
		}

		setEnableImageButton(R.id.btnGridSearchEquipmentSort, isHasEquipments);		
		setEnableImageButton(R.id.btnSearchSelect, (!mIsShowAdvanceSearch && isSelected ? true : false));
	}
	
	private void checkInvalidEquipmentWhenLoading() {
		EquipmentItem equipment = null;
		if (mInspection != null) {
			equipment = mInspection.getEquipment();
		}
		
		// A job that already holds equipments is not checked
		if (mInspection != null) {
			// A job that already counts one or more equipments is not checked on load.
			if (mInspection.getJob() != null && mInspection.getJob().getEquipmentCount() > 0) {
				return;				
			}
			
			equipment = mInspection.getEquipment();
		}
		
		if (equipment != null) {
			ArrayList<EquipmentItem> verifiedEquipmentList = new ArrayList<EquipmentItem>();
			verifiedEquipmentList.add(equipment);
			
			final int logonCompany = mApplication.getUserCredentials().getCompany();
			// The company-level category check runs first, and the contact-level check runs only
			// if that one passes. Either failure asks the user: No releases the shared inspection
			// and finishes the screen, and Yes keeps the equipment and unchecks the auto-document
			// box.
			if (!mBusiness.checkEquipmentPermissionInCCControlCategory(verifiedEquipmentList, logonCompany)) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.add_equipment_of_invalid_companycompanyControlcategory);
				builder.setNeutralButton(R.string._no, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mApplication.setFullInspection(null);
						finish();
					}
				});
				builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						turnOffAutoArchived();
					}
				});
				
			    AlertDialog dialog = builder.create();				    
			    dialog.show();		    
			}
			else if (!mBusiness.checkEquipmentPermissionInContactControlCategory(verifiedEquipmentList)) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.add_equipment_of_invalid_contactControlcategory);
				builder.setNeutralButton(R.string._no, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mApplication.setFullInspection(null);
						finish();
					}
				});
				builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						turnOffAutoArchived();
					}
				});
				
			    AlertDialog dialog = builder.create();				    
			    dialog.show();					
			}
		}
	}
	
	private void checkEquipmentPermission(final EquipmentItem equipment, final boolean showEquipmentLayouts) {
		// Same two checks as on load, but here No only closes the dialog and leaves the inspection
		// as it was. Yes adds the equipment with the auto-document box unchecked, and passing both
		// checks adds it as is.
		final int logonCompany = mApplication.getUserCredentials().getCompany();
		ArrayList<EquipmentItem> verifiedEquipments = new ArrayList<EquipmentItem>();
		verifiedEquipments.add(equipment);
		
		if (!mBusiness.checkEquipmentPermissionInCCControlCategory(verifiedEquipments, logonCompany)) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.add_equipment_of_invalid_companycompanyControlcategory);
			builder.setNeutralButton(R.string._no, null);
			builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					addEquipmentToInpection(equipment, showEquipmentLayouts, true);
				}
			});
			
		    AlertDialog dialog = builder.create();				    
		    dialog.show();		    
		}
		else if (!mBusiness.checkEquipmentPermissionInContactControlCategory(verifiedEquipments)) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.add_equipment_of_invalid_contactControlcategory);
			builder.setNeutralButton(R.string._no, null);
			builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					addEquipmentToInpection(equipment, showEquipmentLayouts, true);
				}
			});
			
		    AlertDialog dialog = builder.create();				    
		    dialog.show();					
		}
		else {
			addEquipmentToInpection(equipment, showEquipmentLayouts, false);
		}
	}
	
	private void addEquipmentToInpection(EquipmentItem equipment, boolean showEquipmentLayouts, boolean turnOffAutoArchived) {
		// The equipment is set on the inspection first, and only then is the auto-document box
		// unchecked and the details panel shown, each when its flag asks for it.
		mBusiness.setEquipmentToInspection(equipment);
		
		if (turnOffAutoArchived) turnOffAutoArchived();
		if (showEquipmentLayouts) showHideLayouts(R.id.layoutEquipmentDetails);
	}
	
	private void turnOffAutoArchived() {
		// When the box's change listener was attached in initLayoutGeneral, this also stores false
		// on the job and marks it changed. When automatic documents are not allowed, the box only
		// changes on screen.
		UIHelper.setCheckedOnCompoundButton(this, R.id.chkAutoCreateDocument, false);
	}
	
	/**
	 * 
	 * Inner classes
	 *
	 */
	private class GenericTextWatcher implements TextWatcher {
		/**
		 * View id of the field this watcher serves. One watcher class handles every edit field,
		 * and afterTextChanged uses this id to pick which value of the job or job report receives
		 * the text.
		 */
		private int mId;
		private GenericTextWatcher(int id) {
			mId = id;
		}
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}	
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		
		@Override
		public void afterTextChanged(Editable edit) {
			String text = edit.toString();			
			// The job is fetched on every edit rather than kept, so the watcher always writes to
			// the inspection's current job.
			JobItem job = mInspection.getJob();
			
			switch(mId) {
				case R.id.txtDescription: 
					job.setDescription(text); 
					mInspection.setIsChanged(true);
					break;				
				
				case R.id.txtOrderNo:
					job.setOrderNo(text); 
					mInspection.setIsChanged(true);
					break;
					
				case R.id.txtCustomerOrderNo:
					job.setCustomerOrderNo(text);
					mInspection.setIsChanged(true);
					break;
					
				case R.id.txtTestedAccTo: 
					job.setEquipmentTestedAccTo(text);
					mInspection.setIsChanged(true); break;
				
				case R.id.txtComment: 
					job.setComment(text); 
					mInspection.setIsChanged(true);
					break;
					
				case R.id.txtJobReportComment:
					// Comments typed while there is no equipment or job report are dropped, and
					// the changed flag is left alone.
					if (mInspection.getEquipment() == null || mInspection.getJobReport() == null) break;
					
					mInspection.getJobReport().setComment(text);
					mInspection.setIsChanged(true);
					break;				
			}
		}		
	}
}
