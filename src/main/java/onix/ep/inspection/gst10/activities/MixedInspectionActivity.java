package onix.ep.inspection.gst10.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowControlsClickListener;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.inspection.businesses.MixedInspectionBusiness;
import onix.ep.inspection.charts.SummaryEquipmentStatusChart;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentSearchForm;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.inspection.classes.SearchCriteriaItem;
import onix.ep.inspection.comparators.SortEquipmentComparator;
import onix.ep.inspection.comparators.SortInspectionComparator;
import onix.ep.inspection.controls.StatusValueButton;
import onix.ep.inspection.controls.StatusValueLegends;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.EquipmentAdapter;
import onix.ep.inspection.gst10.adapters.EquipmentCategoryAdapter;
import onix.ep.inspection.gst10.adapters.InspectionAdapter;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.Constants;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Acts as the view for the mixed-inspection business, the equipment search and the status pie
 * chart. Every UI lookup goes through findViewById on the activity layout, so the helpers below
 * can be called in any order once onInitControls has attached the adapters.
 */
public class MixedInspectionActivity extends BaseAppActivity implements MixedInspectionBusiness.IMixedInspectionView, EquipmentBusiness.ISearchEquipmentsView, SummaryEquipmentStatusChart.ISummaryEquipmentStatusChartView {

	/**
	 * Business layer for jobs: creating inspections, adding equipment to a job, status summaries
	 * and saved searches.
	 */
	private MixedInspectionBusiness mBusiness;
	/**
	 * Wraps the equipment search controls; it is filled from saved job criteria in drawChart and
	 * from business callbacks.
	 */
	private EquipmentSearchForm     mEquipmentSearchForm;
	private EquipmentBusiness       mEquipmentBusiness;
	private SummaryEquipmentStatusChart mChart;
	/**
	 * True while the advanced filter form fills the search area; while set,
	 * refreshGridEquipmentButtons keeps remove, edit and the status buttons disabled whatever the
	 * selection.
	 */
	private boolean                 mIsShowAdvanceSearch;
	/**
	 * Remembers whether the last search produced categories rather than equipment, so that leaving
	 * advanced mode restores the matching list.
	 */
	private boolean                 mIsShowSearchCategoryList;
	
	@Override
	protected int getResourceLayout() {
		return R.layout.activity_mixed_inspection;
	}

	@Override
	protected void onInitControls() {
		// The activity passes itself as the view the business reports back to.
		mBusiness = new MixedInspectionBusiness(this);
		mEquipmentBusiness = new EquipmentBusiness();
		// The activity is both the context and the ISummaryEquipmentStatusChartView that supplies
		// renderer colours.
		mChart = new SummaryEquipmentStatusChart(this, this);
		mEquipmentSearchForm = new EquipmentSearchForm(this, this, mEquipmentBusiness);
		// Each string delivered by the RFID reader is treated as an equipment global id, exactly
		// like a scanned QR code.
		mRfidHandler = new RfidHandler(this, new RfidHandler.IProcessData() {
			@Override
			public void onProcessData(String data) {
				addEquipmentToList(data);
			}
		});
		
		mIsShowAdvanceSearch = false;
		mIsShowSearchCategoryList = false;
		
		// init grid review inspection
		initLayoutInspection();
		
		// init layout details
		initLayoutDetails();
		
		// init layout search
		initLayoutSearch();
		
		// Starts on the search panel in normal mode; showAdvanceModeInSearchEquipmentForm also
		// resets mIsShowAdvanceSearch and refreshes the filter label.
		changeLayoutsToSearchEquipment(true);
		showAdvanceModeInSearchEquipmentForm(false);
		// Loads the jobs, selects the first one after sorting and draws its chart, which may also
		// fill the search form from that job's saved criteria and run a search.
		populateInspectionToListView();
		hideKeyboard();
		
		// Button states are set last, after the lists hold their initial data.
		refreshGridEquipmentButtons();
		refreshGridInspectionButtons();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With a null job this only clears the legend counts, so it runs only when no job is
		// selected.
		if (getSelectedJob() == null) {
			drawChart(null);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Drops the references to the business objects, search form and chart once the base class has
	 * finished its teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBusiness = null;
		mEquipmentSearchForm = null;
		mEquipmentBusiness = null;
		mChart = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored entirely; each case below handles one screen this activity
		// launched with startActivityForResult.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// sorting result (1 = equipments, 2 = inspections)
				case GlobalConstants.SORTING_ACTIVITY_RESULT_CODE:
					String sortField = UIHelper.getIntentExtraString(data, "SortingField");
					boolean sortDesc = UIHelper.getIntentExtraBoolean(data, "SortingDesc");
					int objectType = UIHelper.getIntentExtraInt(data, "SortingObjectType");
					// An empty sort field leaves both the settings and the list untouched.
					if (objectType == SortingActitvity.SORT_OBJECT_TYPE_INSPECTION) {
						GlobalSettings settings = GlobalSettings.getInstance();
						if (!StringHelper.isNullOrEmpty(sortField)) {
							settings.setReviewInspectionSortingField(sortField, true);
							settings.setReviewInspectionSortingDesc(sortDesc, true);
							// The selected job is read before sorting so it can be selected and
							// scrolled to again at its new row.
							JobItem itemSelected = getSelectedJob();
							sortInspections();
							ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
							InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
							// With nothing selected the first row after sorting becomes the
							// selection; otherwise the earlier job keeps the selection at its new
							// position.
							if (itemSelected == null && adapter.getCount() > 0) {
								adapter.setSelectedItem(adapter.getItem(0));		
							} else {
								int pos = adapter.getPosition(itemSelected);
								adapter.setSelectedItem(adapter.getItem(pos));
								lvInspections.setSelection(pos);
							}	
						}
					} else if (objectType == SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT && !StringHelper.isNullOrEmpty(sortField)){
						GlobalSettings settings = GlobalSettings.getInstance();
						settings.setManageEquipmentSortingField(sortField, true);
						settings.setManageEquipmentSortingDesc(sortDesc, true);
						sortEquipments();
					}
				break;
				// QR code selected
				case GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE:
					// The returned QR text is handled as an equipment global id, the same path as
					// an RFID scan.
					if (data.hasExtra("SelectQrCodeText")) {
						String value = data.getStringExtra("SelectQrCodeText");
						addEquipmentToList(value);
					}
				break;
				// equipment created or edited
				case GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE:
					// An equipment created or edited in the equipment screen comes back here and
					// is shown in the equipment list.
					EquipmentItem equipment = AppUtils.getReturnedEquipmentFromIntent(data, mEquipmentBusiness);
					if (equipment != null) {
						showAdvanceModeInSearchEquipmentForm(false);
						ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
						EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();

						ListView lvCategory = (ListView) findViewById(R.id.lvCategories);
						// When category results are showing, the view switches to the equipment
						// list and empties it, so the returned equipment is the only row.
						if (lvCategory.getVisibility() == View.VISIBLE) {							
							showResultList(false);
							adapter.clear();
						}
												
						adapter.notifyDataSetChanged();
						
						// search
						int pos = -1;
						// Looks for a row whose key refers to the returned equipment. Example:
						// three rows and none match, so pos stays -1 and the equipment is inserted
						// at row 0 and selected; if row 1 matches, its values are overwritten in
						// place and the selection is left as it was.
						for (int i = 0; i < adapter.getCount(); i++) {
							if (adapter.getItem(i).getKey().isReference(equipment.getKey())) {
								pos = i;
								break;
							}
						}
						if (pos >= 0) {
							adapter.getItem(pos).copyValues(equipment);							
						}else {
							adapter.insert(equipment, 0);
							adapter.setSelectedItem(equipment);
						}
						// Refreshes the total label and the button states;
						// refreshGridEquipmentButtons also rewrites the proposed inspection name
						// from the selected equipment.
						updateCheckedEquipmentItems();
						refreshGridEquipmentButtons();
					}
				break;
				// back from quick inspection
				case GlobalConstants.QUICK_INSPECTION_RESULT_CODE:
					ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
					if (lvInspections != null) {
						InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
						// The job selected before the rebind is kept, so the same job can be found
						// again in the reloaded list.
						JobItem selectedJob = null;
						if (adapter.getCount() > 0) {
							selectedJob = adapter.getSelectedItem();
						}
	                    // Reloads the whole job list from the business layer and rebinds it, then
	                    // sorts it with the stored inspection order.
	                    ArrayList<JobItem> arrayJobItem = mBusiness.getInspectionList();
	                    UIHelper.bindDataToListView(this, R.id.lvInspections, arrayJobItem);
	                    sortInspections();
	                    if (selectedJob != null) {
	                    	// The adapter is read again after binding and sorting, and every
	                    	// lookup below uses it.
	                    	InspectionAdapter refreshedAdapter = (InspectionAdapter) lvInspections.getAdapter();
	                    	// Defaults to row 0, so if the earlier job is no longer in the list
	                    	// the first job is selected. The loop has no break, so the last row
	                    	// with the same localId wins.
	                    	int posIns = 0;
	                    	for(int i = 0; i < refreshedAdapter.getCount(); i++) {
	                    		if (selectedJob.getKey().localId.equals(refreshedAdapter.getItem(i).getKey().localId)) {
	                    			posIns = i;
	                    		}
	                    	}
	                    	if (refreshedAdapter.getCount() > 0) {
	    	                    refreshedAdapter.setSelectedItem(refreshedAdapter.getItem(posIns));
	    	                    lvInspections.setSelection(posIns);
	                    	}
	                    	// The chart is only redrawn when a job was selected before the quick
	                    	// inspection was opened.
	                    	mChart.setRedraw(true);
	                    	drawChart(refreshedAdapter.getSelectedItem());
	                    	lvInspections.setSelection(refreshedAdapter.getPosition(refreshedAdapter.getSelectedItem()));
	                    }

					}
				break;
			}			
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Override ISummaryEquipmentStatusChartView methods
	///////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void initRenderer(DefaultRenderer renderer) {
		// Draws a static white pie: labels, values and the legend are switched off, and zoom and
		// pan are disabled. Per-status counts are shown by the separate legend control that
		// drawChart refreshes.
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);		
		renderer.setLabelsColor(UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor));
		renderer.setLabelsTextSize(18);
        renderer.setScale(1.1f);
        renderer.setShowLegend(false);
        renderer.setShowLabels(false);
        renderer.setDisplayValues(false);
        renderer.setZoomButtonsVisible(false);
        renderer.setPanEnabled(false);
	}
	
	@Override
	public void initStatusRenderer(SimpleSeriesRenderer renderer, Enums.StatusValue status) {
		// Colours each status slice from its own colour resource; any status not listed here,
		// including new enum values, falls back to InspectionStatus0.
		switch (status) {
		case STATUS_VALUE_NC:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNC));
			break;
		case STATUS_VALUE_RC:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusRC));
			break;
		case STATUS_VALUE_MO:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusMO));
			break;
		case STATUS_VALUE_C:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusC));
			break;
		case STATUS_VALUE_OK:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusOK));
			break;
		case STATUS_VALUE_U:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusU));
			break;
		case STATUS_VALUE_M:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusM));
			break;
		case STATUS_VALUE_NA:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNA));
			break;
		default:
			renderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatus0));
			break;
		}		
	}
    
	///////////////////////////////////////////////////////////////////////////////////////
	// Override ISearchEquipmentsView methods
	///////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onPreSearchEquipments(EquipmentSearchParameters parameters) {
		// Opens the progress dialog that onPostSearchEquipments closes, lets the form take the
		// parameters, and empties both result lists. The lists are cleared before
		// updateCheckedEquipmentItems, so the total label shows 0 while the search runs.
		showDialogProgress(R.string.search_equipments_find_equipment,
						   R.string.search_equipment_progress_find_message,
						   true);
		mEquipmentSearchForm.prepareSearch(parameters);
		UIHelper.bindDataToListView(this, R.id.lvCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvEquipments, null);
		updateCheckedEquipmentItems();
		showAdvanceModeInSearchEquipmentForm(false);
		showResultList(false);
		hideKeyboard();
		
	}
	
	@Override
	public void onPostSearchEquipments(MethodResult result) {
		// A failed result leaves both lists as emptied by onPreSearchEquipments; the buttons are
		// still refreshed and the progress dialog is always closed.
		if (result.success) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> values = (HashMap<String, Object>)result.returnValue;
			if (values != null) {
				// The result map holds either categories or equipment. Categories are checked
				// first, so if both keys are present only the category list is shown.
				if (values.containsKey("EquipmentCategories")) {
					@SuppressWarnings("unchecked")
					ArrayList<EquipmentCategory> categories = (ArrayList<EquipmentCategory>)values.get("EquipmentCategories");
					populateEquipmentCategoyToListView(categories);
					showResultList(true);
				} else if (values.containsKey("Equipments")) {
					// The back button appears only when the search result says there is a previous
					// search to return to.
					UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, ((Boolean)values.get("CanBackPreviousSearch")) ? View.VISIBLE : View.GONE);
					@SuppressWarnings("unchecked")
					ArrayList<EquipmentItem> equipments = (ArrayList<EquipmentItem>)values.get("Equipments");					
					populateEquipmentToListView(equipments);
				}
			}
		}
		refreshGridEquipmentButtons();
		hideDialogProgress(true);				
	}
	
	@Override
	public void onFillSearchEquipmentsForm(EquipmentSearchParameters parameters) {
		// Copies the business layer's parameters into the search form controls.
		mEquipmentSearchForm.fillData(parameters);
	}
	
	@Override
	public void onPostAddInspection(JobItem job) {
		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
			// The new job goes in at the top and the row count label is rewritten straight away.
			adapter.insert(job, 0);
			adapter.notifyDataSetChanged();
            refreshGridInspectionButtons();
			String text = String.format("%s (%d %s)", UIHelper.getResourceString(this, R.string._inspection_list), adapter.getCount(), UIHelper.getResourceString(this, R.string._items));
			UIHelper.setTextForTextView(this, R.id.tvInspectionCount, text);
		}
        // Clear Text into text box
        UIHelper.setTextForTextView(this, R.id.txtInspectionName, "");
        // sort inspection
        sortInspections();
		if (lvInspections != null) {
            InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
            if(adapter.getCount() > 0) {
                int pos = adapter.getPosition(job);
                adapter.setSelectedItem(adapter.getItem(pos));
                lvInspections.setSelection(pos);
                drawChart(adapter.getItem(pos));
            }
        }

        hideKeyboard();
        refreshGridInspectionButtons();

	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Override IMixedInspectionView methods
	///////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onPreAddEquipmentToJob(JobItem job, EquipmentItem equip) {
		// Opens the progress dialog that onPostAddEquipmentToJob closes in both its success and
		// failure branches.
		showDialogProgress(R.string.mixed_inspection_progress_add_job_equipment_title,
                           R.string.mixed_inspection_progress_add_job_equipment_message,
                           true);
	}
	
	@Override
	public void onPostAddEquipmentToJob(JobItem job, EquipmentItem equip, boolean success, MethodResult result) {
		if (success) {
			
            ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
            EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
            // The row index is taken before removal so that selectNextRow can select the row that
            // moves into that slot.
            int pos = adapter.getPosition(equip);
			adapter.remove(equip);
            adapter.refreshSelectionBinding();
            updateCheckedEquipmentItems();

			// Update selected job number of equipment
			job.setEquipmentCount(job.getEquipmentCount() + 1);

            // Notify changes of inspections
            ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
            InspectionAdapter inspectionAdapter = (InspectionAdapter)lvInspections.getAdapter();
            inspectionAdapter.notifyDataSetChanged();
            refreshGridInspectionButtons();

            refreshGridInspectionButtons();
            // Example: five rows and the added equipment was at row 4 (the last). After removal
            // there are four rows, so selectNextRow selects row 3. Had it been at row 2, the new
            // row 2 would be selected.
            selectNextRow(pos);
            refreshGridEquipmentButtons();
		} else {
			// On failure the business message is shown in a dialog whose OK button only closes it;
			// the equipment list is left unchanged.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(result.message);
            builder.setPositiveButton(R.string._ok,
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                      return;
                  }
              }
            );
            AlertDialog dialog = builder.create();
            dialog.show();
		}        	
		hideDialogProgress(true);
	}
	
	@Override
	public void onPreSaveSearch(SearchCriteriaItem searchData) {
        // Setup Job Key for searching data
        JobItem job = getSelectedJob();
        if (job != null) {
            searchData.getJobKey().copyValues(job.getKey());
        }
		mEquipmentSearchForm.prepareSaveSearch(searchData);
        showDialogProgress(R.string.mixed_inspection_progress_save_search_title,
                R.string.mixed_inspection_progress_save_search_message,
                true);
	}
	
	@Override
	public void onPostSaveSearch(MethodResult result) {
        // Only closes the progress dialog opened in onPreSaveSearch; the outcome of the save is
        // not shown.
        hideDialogProgress(true);
	}

	@Override
	public void onClearSearch() {
		// Returns the search panel to its empty state: no categories, no equipment, back button
		// hidden, normal mode with the equipment list visible.
		UIHelper.bindDataToListView(this, R.id.lvCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvEquipments, null);
		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, View.GONE);
		updateCheckedEquipmentItems();
		showAdvanceModeInSearchEquipmentForm(false);
		showResultList(false);
		refreshGridEquipmentButtons();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// Implement private methods
	///////////////////////////////////////////////////////////////////////////////////////
	
	@SuppressLint("UseSparseArrays")
	private void drawChart(JobItem job) {
		// The legend counts are first reset with an empty map, so a null job leaves the legends
		// cleared and the header, chart and search form untouched.
		HashMap<Integer, Integer> jobStatusSummary = new HashMap<Integer, Integer>();

		StatusValueLegends ctrlLegends = (StatusValueLegends) findViewById(R.id.ucStatusValueLegends);
		ctrlLegends.refreshStatusValueCounts(jobStatusSummary);
		if (job != null || job != null) {
			// The summary maps each status value to a count. Only positive counts are added up,
			// and the total replaces the job's equipment count. Example: {OK: 3, NC: 1, M: 0}
			// gives 4. A null or empty summary leaves the job's count unchanged.
			jobStatusSummary = mBusiness.getJobStatusSummary(job);
			int count = 0;
			if (jobStatusSummary != null && jobStatusSummary.size() > 0) {
				for (Map.Entry<Integer, Integer> entry : jobStatusSummary.entrySet()) {
					if (entry.getValue() > 0) {
						count += entry.getValue();
					}
				}
				job.setEquipmentCount(count);
			}
			
			UIHelper.setTextForTextView(this, R.id.tvChartTitle, job.getDescription());
			// The job date is formatted with the dotted date format from Constants.
			UIHelper.setTextForTextView(this, R.id.tvInspectionDate, Constants.DATE_FORMAT_DOT.format(job.getJobDate()));
			UIHelper.setTextForTextView(this, R.id.tvInspectionOrderNumber, job.getOrderNo());
			UIHelper.setTextForTextView(this, R.id.tvInspectionCustomerOrderNumber, job.getCustomerOrderNo());
			UIHelper.setTextForTextView(this, R.id.tvInspectionComment, job.getComment());

			ctrlLegends.refreshStatusValueCounts(jobStatusSummary);
			
			// The chart gets the same summary map as the legends, so both show the same figures.
			mChart.setSummaryStatusCounts(jobStatusSummary);
			mChart.drawChart((ViewGroup) findViewById(R.id.layoutPieChart));			
			
			// Fill search data
			SearchCriteriaItem searchData = mBusiness.getJobSearchData(job);
			if (searchData != null) {
				mEquipmentSearchForm.fillData(searchData);
				mEquipmentSearchForm.search();
			}
		}
		
	}
	
	/**
	 * Open needs a selected job; sort only needs at least one job in the list.
	 */
	private void refreshGridInspectionButtons() {
        boolean isSelected = false;
        boolean isHasInspection = false;
        ListView listView = (ListView) findViewById(R.id.lvInspections);
        if (listView != null) {
            InspectionAdapter adapter = (InspectionAdapter) listView.getAdapter();
            if (adapter.getCount() > 0)
                isHasInspection = true;
            if (isHasInspection && adapter.getSelectedItem() != null)
                isSelected = true;
            else
                isSelected = false;
        }
        setEnableImageButton(R.id.btnOpen, isSelected);
        setEnableImageButton(R.id.btnGridInspectionSort, isHasInspection);
    }

	/**
	 * Derives the equipment button states from the list. As a side effect, when an equipment is
	 * selected the inspection name field is overwritten with a default description built from that
	 * equipment and the next inspection number (the stored number plus one).
	 */
	private void refreshGridEquipmentButtons() {
		boolean isSelected = false;
		boolean isHasEquipments = false;
		ListView listView = (ListView) findViewById(R.id.lvEquipments);
		if (listView != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) listView.getAdapter();
			if (adapter.getCount() > 0)
				isHasEquipments = true;
			if (isHasEquipments && adapter.getSelectedItem() != null)
				isSelected = true;
			else
				isSelected = false;

			if (isSelected)
				UIHelper.setTextForTextView(this, R.id.txtInspectionName, mBusiness.getDefaultInspectionDescriptionByEquipment(adapter.getSelectedItem(), Enums.JobForm.JOB_FROM_SAMLELISTE, GlobalSettings.getInstance().getInspectionNumber() + 1));
		}
		
    	// Sort stays available in advanced mode; remove, edit and the status buttons do not.
    	setEnableImageButton(R.id.btnGridEquipmentSort, isHasEquipments);

    	setEnableImageButton(R.id.btnGridEquipmentRemove, mIsShowAdvanceSearch ? false : isSelected);
    	setEnableImageButton(R.id.btnEditEquipment, mIsShowAdvanceSearch ? false : isSelected);
		UIHelper.setEnableControl(this, R.id.btnStatusOK, mIsShowAdvanceSearch ? false : isSelected);
		UIHelper.setEnableControl(this, R.id.btnStatusNC, mIsShowAdvanceSearch ? false : isSelected);
		UIHelper.setEnableControl(this, R.id.btnStatusM, mIsShowAdvanceSearch ? false : isSelected);
	}

	private void initLayoutInspection() {
		
		// Inspection names are limited to 50 characters.
		UIHelper.setMaxLengthForTextControl(this, R.id.txtInspectionName, 50);
		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
            // Single choice mode: one selected job drives the chart, the legends and the status
            // buttons.
            lvInspections.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            UIHelper.initAdapterToListView(this, R.id.lvInspections, R.layout.listview_row_review_inspections, InspectionAdapter.class);           
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
            refreshGridInspectionButtons();
            // Every change of the selected job redraws the chart, which can also re-run that job's
            // saved search.
            adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<JobItem>() {

				@Override
				public void onSelectionChanged(JobItem job) {
					drawChart(job);
				}
			});

			// The normal and selected row colours are set separately; both use the same text
			// colour.
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor);
		}
		
		UIHelper.createEventClick(this, R.id.btnGridInspectionSort, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalSettings settings = GlobalSettings.getInstance();
				Intent intent = new Intent(MixedInspectionActivity.this, SortingActitvity.class);
				intent.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_INSPECTION);
				intent.putExtra("SortingField", settings.getReviewInspectionSortingField());
				intent.putExtra("SortingDesc", settings.getReviewInspectionSortingDesc());
				// Only this inspection sort request sends the Sortingismixed extra; the equipment
				// sort request does not.
				intent.putExtra("Sortingismixed", true);
				startActivityForResult(intent, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);				
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnAddInspection, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Create a new inspection from the entered name
				String description = UIHelper.getTextOfControl(MixedInspectionActivity.this, R.id.txtInspectionName);
                // The raw text of the name field goes to the business layer; the list is updated
                // later in onPostAddInspection.
                mBusiness.createInspection(description);
			}
		});
		
		// One listener serves the OK, NC and M status buttons. The status value comes from the
		// button itself, and it is applied to the selected equipment of the selected job.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				if (view instanceof StatusValueButton) {
					JobItem job = getSelectedJob();
					// Without a selected job only a toast is shown; the permission check and the
					// add are skipped.
					if (job == null) {
						UIHelper.showToast(MixedInspectionActivity.this, R.string.mixed_inspection_no_select_job);
					} else {				
						StatusValueButton button = (StatusValueButton)view;
						checkEquipmentPermission(getSelectedEquipment(),getSelectedJob(),button.getStatus().getValue());
					}
				}
			}
		};
		
		UIHelper.createEventClick(this, R.id.btnStatusOK, listener);
		UIHelper.createEventClick(this, R.id.btnStatusNC, listener);
		UIHelper.createEventClick(this, R.id.btnStatusM, listener);
		
		UIHelper.createEventClick(this, R.id.btnAddEquipment, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
		       // Starts equipment creation with an empty global id.
		       AppUtils.openNewEquipmentActivity("");
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnEditEquipment, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the editor for the selected equipment; the button is only enabled when one
				// is selected.
				AppUtils.openEditEquipmentActivity(getSelectedEquipment());
			}
		});
	}
	
	private void initLayoutDetails() {		
		
		UIHelper.createEventClick(this, R.id.btnFindEquipment, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the search panel again and re-applies the current advanced flag, so the
				// form comes back in the mode it was left in.
				changeLayoutsToSearchEquipment(true);
				showAdvanceModeInSearchEquipmentForm(mIsShowAdvanceSearch);
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnOpen, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Go to Quick Inspection
                JobItem job = getSelectedJob();
                if (job == null) {
                	UIHelper.showToast(MixedInspectionActivity.this, R.string.mixed_inspection_no_select_job);
                } else {
                	// The job is handed to the business layer as the current quick inspection
                	// before the screen opens; returning triggers the QUICK_INSPECTION_RESULT_CODE
                	// branch of onActivityResult.
                	mBusiness.setCurrentQuickInspection(job);
        
                    Intent intent = new Intent(MixedInspectionActivity.this, QuickInspectionActivity.class);
                    startActivityForResult(intent, GlobalConstants.QUICK_INSPECTION_RESULT_CODE);
                }
			}
		});
	}

	private void initLayoutSearch() {
		ListView lvCategories = (ListView) findViewById(R.id.lvCategories);
		if (lvCategories != null) {
			// The category list starts hidden with the equipment list shown; showResultList
			// switches them after a category search.
			lvCategories.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			UIHelper.setVisibleControl(this, R.id.lvCategories, View.GONE);
			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, View.GONE);
			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lvEquipments, View.VISIBLE);
			UIHelper.initAdapterToListView(this, R.id.lvCategories, R.layout.listview_group_row_equipment_category, EquipmentCategoryAdapter.class);
			EquipmentCategoryAdapter adapter = (EquipmentCategoryAdapter) lvCategories.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor);
			adapter.setRowControlsClickListener(new IRowControlsClickListener<EquipmentCategory>() {			
				@Override
				public void onRowClick(EquipmentCategory category, int controlId) {
					// Only the expand cell of a category row reacts; it runs the next search level
					// for that category, passing this activity as the search view.
					if (controlId == R.id.cellExpand) {
						mEquipmentBusiness.nextPreviousSearchOnCategory(category.id, MixedInspectionActivity.this);				
					}
				}
			});
		}
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {

			lvEquipments.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			UIHelper.initAdapterToListView(this, R.id.lvEquipments, R.layout.listview_row_mixed_equipments, EquipmentAdapter.class);

			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityMixedInspectionTextColor);

            // Selecting an equipment proposes an inspection name derived from it, the same text
            // refreshGridEquipmentButtons writes.
            adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<EquipmentItem>() {

				@Override
				public void onSelectionChanged(EquipmentItem equipment) {
					UIHelper.setTextForTextView(MixedInspectionActivity.this, R.id.txtInspectionName, 
							mBusiness.getDefaultInspectionDescriptionByEquipment(equipment, Enums.JobForm.JOB_FROM_SAMLELISTE, GlobalSettings.getInstance().getInspectionNumber() + 1));
				}
			});
			adapter.setRowControlsClickListener(new IRowControlsClickListener<EquipmentItem>() {

                @Override
                public void onRowClick(final EquipmentItem equipment, int controlId) {                                
                    JobItem job = getSelectedJob();
	                if (job == null) {
	                	UIHelper.showToast(MixedInspectionActivity.this, R.string.mixed_inspection_no_select_job);
	                } else {
                        switch (controlId) {
                            case R.id.cellStatusOK:
                            checkEquipmentPermission(equipment,getSelectedJob(),Enums.StatusValue.STATUS_VALUE_OK.getValue());
                            break;
                            case R.id.cellStatusNC:
                            checkEquipmentPermission(equipment,getSelectedJob(), Enums.StatusValue.STATUS_VALUE_NC.getValue());
                            break;
                        }
                    }
                }
            });
		}

		UIHelper.createEventClick(this, R.id.btnSwitch, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the search panel and shows the selected job's details, redrawing its chart
				// from the current selection.
				changeLayoutsToSearchEquipment(false);
				ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
				InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
				mChart.setRedraw(true);
				drawChart(adapter.getSelectedItem());
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnAdvanceSearch, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Toggles between normal and advanced search mode.
				showAdvanceModeInSearchEquipmentForm(!mIsShowAdvanceSearch);
			}
		});

        UIHelper.createEventClick(this, R.id.btnStartScan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectRfidDevice();
            }
        });

        UIHelper.createEventClick(this, R.id.btnQrCode, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent intent = new Intent(MixedInspectionActivity.this, SelectQrCodeActivity.class);
				startActivityForResult(intent, GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE);

			}
		});
		
		UIHelper.createEventClick(this, R.id.btnGridEquipmentSort, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalSettings settings = GlobalSettings.getInstance();				
				Intent intent = new Intent(MixedInspectionActivity.this, SortingActitvity.class);
				intent.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT);
				intent.putExtra("SortingField", settings.getManageEquipmentSortingField());
				intent.putExtra("SortingDesc", settings.getManageEquipmentSortingDesc());
				startActivityForResult(intent, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);
			}
		});
		
		UIHelper.createEventClick(this, R.id.btnGridEquipmentRemove, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Removes the selected row from the displayed list only; no business call is made,
				// and the total label is refreshed afterwards.
				ListView listView = (ListView)findViewById(R.id.lvEquipments);
				if (listView != null) {
					EquipmentAdapter adapter = (EquipmentAdapter)listView.getAdapter();
                    if(adapter.getSelectedItem() != null)
					    adapter.remove(adapter.getSelectedItem());
					updateCheckedEquipmentItems();
				}
			}
		});
		
		// The back button starts hidden; onPostSearchEquipments shows it when the result says a
		// previous search exists.
		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, View.GONE);
		UIHelper.createEventClick(this, R.id.btnGridEquipmentBack, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEquipmentBusiness.backPreviousSearch(MixedInspectionActivity.this);				
			}
		});

		UIHelper.createEventClick(this, R.id.btnSaveSearch, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	JobItem job = getSelectedJob();                
                if (job == null) {
                	UIHelper.showToast(MixedInspectionActivity.this, R.string.mixed_inspection_no_select_job);
                } else {
                	// Saves the current search criteria for the selected job; onPreSaveSearch
                	// attaches the job key to the saved data.
                	mBusiness.saveSearch(getSelectedJob());
                }
            }
        });

        // Sets up the search form after all list adapters exist, then writes the initial total of
        // 0 equipment.
        AppUtils.initEquipmentSearchForm(mEquipmentSearchForm);
        updateCheckedEquipmentItems();
	}
	
	/**
	 * true shows the search panel and its buttons and hides the job details and the find button;
	 * false does the reverse.
	 */
	private void changeLayoutsToSearchEquipment(boolean showSearchLayout) {
		// hide inspection detail and switch button
		UIHelper.setVisibleControl(this, R.id.layoutInspectionDetails, showSearchLayout ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.btnFindEquipment, showSearchLayout ? View.GONE : View.VISIBLE);
		// show equipment layout and find buttons
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, showSearchLayout ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipmentButtons, showSearchLayout ? View.VISIBLE : View.GONE);		
	}
	
	private void showAdvanceModeInSearchEquipmentForm(boolean show) {
		// The flag is stored first because refreshGridEquipmentButtons and the find button's
		// listener read it later.
		mIsShowAdvanceSearch = show;
		LinearLayout layoutSearchForm = (LinearLayout) findViewById(R.id.layoutSearchForm);
		if (!show) {
			// Normal mode: the form only wraps its content, location and placement inputs are
			// hidden, the filter summary label is shown, and the result list chosen by the last
			// search is restored.
			UIHelper.setBackgroundResourceForControl(this, R.id.btnAdvanceSearch, R.drawable.button_mixed_inspection);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter, View.VISIBLE);
			mEquipmentSearchForm.refreshAdvanceFilterLabel();
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.GONE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.GONE);

			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvCategories, mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);
			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, mIsShowSearchCategoryList ? View.GONE : View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lvEquipments, !mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);
			
			// Add equipment is always enabled in normal mode; edit and the status buttons need at
			// least one row with a selected equipment.
			setEnableImageButton(R.id.btnAddEquipment, true);
			ListView listView = (ListView) findViewById(R.id.lvEquipments);
			boolean isSelected = false;
			if (listView != null) {
				EquipmentAdapter adapter = (EquipmentAdapter) listView.getAdapter();
				if (adapter != null && adapter.getCount() > 0 && adapter.getSelectedItem() != null)
					isSelected = true;
			}
			setEnableImageButton(R.id.btnEditEquipment, isSelected);
			
			UIHelper.setEnableControl(this, R.id.btnStatusOK, isSelected);
			UIHelper.setEnableControl(this, R.id.btnStatusNC, isSelected);
			UIHelper.setEnableControl(this, R.id.btnStatusM, isSelected);
		} else {
			// Advanced mode: the form fills the panel, both result lists and their label bars are
			// hidden, and add, edit and the status buttons are disabled.
			UIHelper.setBackgroundResourceForControl(this, R.id.btnAdvanceSearch, R.drawable.button_mixed_inspection_toogle);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter, View.GONE);
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}			

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.VISIBLE);
			
			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvCategories, View.GONE);
			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvEquipments, View.GONE);
			
			setEnableImageButton(R.id.btnAddEquipment, false);
			setEnableImageButton(R.id.btnEditEquipment, false);
			UIHelper.setEnableControl(this, R.id.btnStatusOK, false);
			UIHelper.setEnableControl(this, R.id.btnStatusNC, false);
			UIHelper.setEnableControl(this, R.id.btnStatusM, false);
		}		
	}
	
	private void addEquipmentToList(String globalId) {
		// The id is looked up among the equipment known to the business layer; an unknown id leads
		// to the offer to create new equipment with that id.
		EquipmentItem item = mEquipmentBusiness.getEquipmentByGlobalId(globalId);
		if (item != null) {
                // Change to normal mode
                showAdvanceModeInSearchEquipmentForm(false);
                //Clear the category list
                ListView lvCategory = (ListView) findViewById(R.id.lvCategories);
                // The category results are cleared and the equipment list is shown, so the scanned
                // item is visible.
                EquipmentCategoryAdapter adapterCategory = (EquipmentCategoryAdapter) lvCategory.getAdapter();
                adapterCategory.clear();
                showResultList(false);

                // search and remove exist equipment item
                ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
                EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
                // A row with an equal key is removed first, so re-adding equipment already in the
                // list moves it to the top rather than listing it twice.
                for(int i = 0; i< adapter.getCount(); i++ ) {
                EquipmentItem equipItem = adapter.getItem(i);
                if (equipItem.getKey().isEqual(item.getKey())) {
                    adapter.remove(equipItem);
                    adapter.refreshSelectionBinding();
                }
            }
    
            // The found equipment is put at row 0 and selected, which also proposes an inspection
            // name for it through refreshGridEquipmentButtons.
            adapter.insert(item, 0);
            adapter.setSelectedItem(item);
            updateCheckedEquipmentItems();
            refreshGridEquipmentButtons();
		} else {
			AppUtils.askForNewEquipment(this, globalId);
		} // end if
    }

	private void populateInspectionToListView() {
		// Binds the jobs from the business layer and sorts them with the stored order; the first
		// row after sorting is selected and charted. With no jobs, nothing is selected and the
		// chart is left as it is.
		ArrayList<JobItem> items = mBusiness.getInspectionList();
        UIHelper.bindDataToListView(this, R.id.lvInspections, items);

		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
        refreshGridInspectionButtons();
		sortInspections();
        if(adapter.getCount() > 0) {
            adapter.setSelectedItem(adapter.getItem(0));
            drawChart(adapter.getItem(0));
        }
	}

    /**
     * pos is the index the removed row had. If a row now sits at pos it is selected; if pos equals
     * the new count the removed row was last, so the row above is selected. An empty list (pos 0,
     * count 0) gets no selection.
     */
    private void selectNextRow(int pos) {
        ListView listView = (ListView) findViewById(R.id.lvEquipments);
        if (listView != null) {
            EquipmentAdapter adapter = (EquipmentAdapter)listView.getAdapter();
            refreshGridEquipmentButtons();
            if (adapter.getCount() > pos) {
                EquipmentItem item = adapter.getItem(pos);
                adapter.setSelectedItem(item);
            } else if (adapter.getCount() == pos) {
                if (pos > 0) {
                    EquipmentItem item = adapter.getItem(pos -1);
                    adapter.setSelectedItem(item);
                }
            }
            updateCheckedEquipmentItems();
        }
    }

	private void sortInspections() {
		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
			GlobalSettings settings = GlobalSettings.getInstance();
			// The sort field and direction come from the stored settings, so every caller sorts
			// the same way; the count label is rewritten afterwards.
			SortInspectionComparator sorter = new SortInspectionComparator();
			sorter.sortField = settings.getReviewInspectionSortingField();
			sorter.sortDesc = settings.getReviewInspectionSortingDesc();
			adapter.sort(sorter);
			
			UIHelper.displayCountOfItems(this, R.id.tvInspectionCount, R.string._inspection_list, adapter.getCount(), R.string._items);
		}
	}
	
	/**
	 * Replaces the equipment list contents. A null or empty list leaves it empty, with no
	 * selection and no new inspection name.
	 */
	private void populateEquipmentToListView(ArrayList<EquipmentItem> items) {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
            adapter.refreshSelectionBinding();
			adapter.clear();
			if (items != null && items.size() > 0) {
				adapter.addAll(items);
			}
		}
		// The first row is chosen after sorting, so the initial selection follows the stored
		// equipment order.
		sortEquipments();
		if (lvEquipments != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
			if (adapter.getCount() > 0) {
				adapter.setSelectedItem(adapter.getItem(0));
				// The inspection name field gets the default description for the first equipment
				// and the next inspection number.
				UIHelper.setTextForTextView(this, R.id.txtInspectionName, mBusiness.getDefaultInspectionDescriptionByEquipment(adapter.getItem(0), Enums.JobForm.JOB_FROM_SAMLELISTE, GlobalSettings.getInstance().getInspectionNumber() + 1));
				
			}
		}
		updateCheckedEquipmentItems();
        refreshGridEquipmentButtons();
	}

	private void populateEquipmentCategoyToListView(ArrayList<EquipmentCategory> items) {
		ListView lvCategories = (ListView) findViewById(R.id.lvCategories);
		if (lvCategories != null) {
			EquipmentCategoryAdapter adapter = (EquipmentCategoryAdapter) lvCategories.getAdapter();
            adapter.refreshSelectionBinding();
			adapter.clear();
			if (items != null && items.size() > 0) {
				adapter.addAll(items);
			}
		}

		// A null list is reported as 0 items.
		UIHelper.displayCountOfItems(this, R.id.tvCategroiesTotal, R.string._items, (items == null) ? 0 : items.size());
	}

	private void sortEquipments() {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
			SortEquipmentComparator sorter = new SortEquipmentComparator();
			GlobalSettings settings = GlobalSettings.getInstance();
			sorter.sortField = settings.getManageEquipmentSortingField();
			sorter.sortDesc = settings.getManageEquipmentSortingDesc();
			adapter.sort(sorter);
			
			// After sorting, the list scrolls to the selected equipment's new row.
			if (adapter.getSelectedItem() != null) {
				EquipmentItem equipItem = adapter.getSelectedItem();
				lvEquipments.setSelection(adapter.getPosition(equipItem));
			}
		}
	}

	/**
	 * Writes the total number of rows in the equipment list to the found-equipment label; no check
	 * state is read.
	 */
	private void updateCheckedEquipmentItems() {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
		
		int count = adapter.getCount();

		UIHelper.displayCountOfItems(this, R.id.tvEquipmentTotal,  R.string.search_equipments_found_equipments, count, R.string._items);
	}
   
    /**
     * Returns null when the inspection list view is absent, otherwise the adapter's selected job,
     * which is null if none is selected.
     */
    private JobItem getSelectedJob() {
    	ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
    	if (lvInspections != null) {
            InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
            return adapter.getSelectedItem();
        }
        return null;
    }

    /**
     * Same rule as getSelectedJob, applied to the equipment list.
     */
    private EquipmentItem getSelectedEquipment() {        
    	ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
    	if (lvEquipments != null) {
            EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();               
            return adapter.getSelectedItem();        
        }
        return null;
    }

	private void showResultList(boolean showCategoryList) {
        // The choice is stored so that leaving advanced mode shows the same list again.
        mIsShowSearchCategoryList = showCategoryList;
		UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, showCategoryList ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.lvCategories, showCategoryList ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, showCategoryList ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.lvEquipments, showCategoryList ? View.GONE : View.VISIBLE);
	}

    /**
     * Moves focus to the add-inspection button so the name field gives up focus, then hides the
     * soft keyboard from the name field's window and from whatever view holds focus.
     */
    private void hideKeyboard() {
        Button btCreate = (Button)findViewById(R.id.btnAddInspection);
        btCreate.requestFocus();
        EditText myEditText = (EditText) findViewById(R.id.txtInspectionName);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    
    /**
     * The equipment is checked alone, first against the company control category for the logged-on
     * company, then against the contact control category. The second check runs only when the
     * first passes.
     */
    private void checkEquipmentPermission(final EquipmentItem item,final JobItem job,final int status) {

    	final int logonCompany = mApplication.getUserCredentials().getCompany();
    	ArrayList<EquipmentItem> verifiedEquipments = new ArrayList<EquipmentItem>();
    	verifiedEquipments.add(item);
    		// Failing either check asks the user. "Yes" adds the equipment with the flag set to
    		// true; "No" closes the dialog and adds nothing.
    		if(!mBusiness.checkEquipmentPermissionInCCControlCategory(verifiedEquipments, logonCompany)) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.add_equipment_of_invalid_companycompanyControlcategory);							
				builder.setNeutralButton(R.string._no, null);
				builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					addEquipmentToInpection(item,job,status,true);
		            return;
					}
            });		
            AlertDialog dialog = builder.create();
            dialog.show();

		} else if (!mBusiness.checkEquipmentPermissionInContactControlCategory(verifiedEquipments) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.add_equipment_of_invalid_contactControlcategory);
						
			builder.setNeutralButton(R.string._no, null);
			builder.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						addEquipmentToInpection(item,job,status,true);
					    return;
					}
            });
            AlertDialog dialog = builder.create();
            dialog.show();
		}else {
			// When both checks pass, the equipment is added at once with the flag false.
			addEquipmentToInpection(item,job,status,false);
		}
    }
    
    /**
     * Passes the job, equipment, status value and flag to the business layer; the list and the
     * count are updated in onPostAddEquipmentToJob.
     */
    private void addEquipmentToInpection(final EquipmentItem item,final JobItem job,final int status,final boolean isTurnOfAutoArchived) {     
    	mBusiness.addEquipmentToJob(job, item, status, isTurnOfAutoArchived);
	}
}
