/*
 * Runs a two-mode screen for reviewing stored inspections. In list mode it shows the inspections
 * (jobs), the details of the selected one and a pie-chart summary, and it can delete, open, upload
 * or print a report of them. In search mode, entered with btnFindEquipment and left with
 * btnSwitch, equipment is found by the search form, a QR code or an RFID scan, and selecting an
 * equipment row narrows the inspection list to that equipment. mBusiness and mEquipmentBusiness do
 * the work and report back through the view callbacks this activity implements (updateSummary,
 * onPre/onPost... methods). The flags mIsShowSearchLayout, mIsShowAdvanceSearch and
 * mIsShowSearchCategoryList record which panels are visible, and several handlers read them to
 * decide what to show or whether to react.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowControlsClickListener;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.inspection.businesses.ReviewInspectionsBusiness;
import onix.ep.inspection.charts.SummaryEquipmentStatusChart;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentSearchForm;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.inspection.comparators.SortEquipmentComparator;
import onix.ep.inspection.comparators.SortInspectionComparator;
import onix.ep.inspection.controls.StatusValueLegends;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.EquipmentAdapter;
import onix.ep.inspection.gst10.adapters.EquipmentCategoryAdapter;
import onix.ep.inspection.gst10.adapters.InspectionAdapter;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.orderimportservice.Enums.JobForm;
import onix.ep.orderimportservice.Enums.StatusValue;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.Constants;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Acts as the view for the review business, the equipment search and the summary chart, and as the
 * row-selection listener for equipment rows once a search result has been loaded.
 */
public class ReviewInspectionsActivity extends BaseAppActivity implements ReviewInspectionsBusiness.IReviewInspectionsView, IRowSelectionChangeListener<EquipmentItem>,
		EquipmentBusiness.ISearchEquipmentsView, SummaryEquipmentStatusChart.ISummaryEquipmentStatusChartView {

	/**
	 * Filled by updateSummary with per-status counts and drawn into layoutPieChart; its renderer
	 * settings come back through initRenderer and initStatusRenderer.
	 */
	private SummaryEquipmentStatusChart mChart;
	/**
	 * Loads, deletes and prints inspections; its results come back through the
	 * IReviewInspectionsView callbacks below.
	 */
	private ReviewInspectionsBusiness mBusiness;
	private EquipmentBusiness mEquipmentBusiness;
	/**
	 * Search form that shares mEquipmentBusiness with this activity; the search, clear and advance
	 * buttons delegate to it.
	 */
	private EquipmentSearchForm mEquipmentSearchForm;
	/**
	 * True while the location and placement fields are shown; only
	 * showAdvanceModeInSearchEquipmentForm writes it, and btnAdvanceSearch passes its negation
	 * there to toggle.
	 */
	private boolean mIsShowAdvanceSearch;
	/**
	 * True when the last search result was a category list rather than equipment; basic search
	 * mode reads it to restore the matching list.
	 */
	private boolean mIsShowSearchCategoryList;
	/**
	 * True while the search layout is visible; only changeLayouts sets it, and the RFID callback
	 * ignores scans while it is false.
	 */
	private boolean mIsShowSearchLayout;
	/**
	 * Cached "not located" dialog, created on first use and reused so repeated failed scans do not
	 * stack dialogs.
	 */
	private AlertDialog mAlert;
	/**
	 * Status filter for the next report: empty means all statuses, otherwise the NC and RC values
	 * joined by a comma; set in the report dialog and passed to printReport when the file dialog
	 * returns.
	 */
	private String mPrintStatusValues;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_review_inspections;
	}

	/**
	 * Order matters here: both business objects, the search form and the RFID handler are created
	 * first because the list listeners and button handlers below use them; then the inspection
	 * list is bound, sorted and its first row selected before the screen is put in list mode.
	 */
	@Override
	protected void onInitControls() {

		mBusiness = new ReviewInspectionsBusiness(this);
		mChart = new SummaryEquipmentStatusChart(this, this);
		mEquipmentBusiness = new EquipmentBusiness();
		mEquipmentSearchForm = new EquipmentSearchForm(this, this, mEquipmentBusiness);
		mIsShowAdvanceSearch = false;
		mIsShowSearchCategoryList = false;
		// A scanned code is looked up only in search mode; a match replaces the equipment list
		// with that one item, selects it and loads its inspections, and no match shows the shared
		// not-located dialog.
		mRfidHandler = new RfidHandler(this, new RfidHandler.IProcessData() {

			@Override
			public void onProcessData(String qrCode) {
				if (mIsShowSearchLayout)
				{
					EquipmentItem selectedEquip = mEquipmentBusiness.getInspectedEquipmentByGlobalId(qrCode);
					if (selectedEquip != null)
					{

						addItemtoListEquipment(selectedEquip);

						ListView lvEquipment = (ListView) findViewById(R.id.lvEquipments);
						if (lvEquipment != null) {
							EquipmentAdapter equipAdapter = (EquipmentAdapter) lvEquipment.getAdapter();
							// addItemtoListEquipment leaves exactly one row, so index 0 is the
							// scanned equipment.
							equipAdapter.setSelectedItem(equipAdapter.getItem(0));
							lvEquipment.setSelection(0);
							// Called directly because setting the selection programmatically is
							// followed by an explicit call here; it rebinds lvInspections to this
							// equipment's inspections.
							onSelectionChanged(equipAdapter.getItem(0));
							updateCheckedEquipmentItems();
							refreshButtonGrid();
						}
					}
					else
					{
						showMessageNoinsEquip();
					}
				}

			}
		});

		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			// Single choice; the adapter keeps its own selected item, which getSelectedJob reads.
			lvInspections.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			UIHelper.initAdapterToListView(this, R.id.lvInspections, R.layout.listview_row_review_inspections, InspectionAdapter.class);
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();

			// Normal and selected row colors come from color resources; initLayoutSearch applies
			// the same set to the category and equipment lists.
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor);

			// Sets the initial enabled state of Upload from the current network state; later
			// changes arrive through onChangeNetworkState.
			onChangeNetworkState(mApplication.isNetworkOnline());

			// bind data
			ArrayList<JobItem> arrayJobItem = mBusiness.getInspectionList();
			UIHelper.bindDataToListView(this, R.id.lvInspections, arrayJobItem);
			// Sorts by the saved inspection sort field and direction, and refreshes the count
			// label.
			sortInspections();

			// Selecting the first row fills the details panel; an empty list clears it, which also
			// disables Report, Delete and Open through enableButtonStart.
			if (adapter.getCount() > 0) {
				adapter.setSelectedItem(adapter.getItem(0));
				showInspectionDetails(adapter.getItem(0));
			} else {
				showInspectionDetails(null);
			}

			changeLayouts(false);
			// Clicking an inspection row only updates the details panel.
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<JobItem>() {

				@Override
				public void onSelectionChanged(JobItem selectedItem) {
					showInspectionDetails(selectedItem);
				}
			});
		}

		// Gives the search lists their adapters; refreshButtonGrid then reads both adapters'
		// counts to enable the sort, delete and open buttons.
		initLayoutSearch();
		refreshButtonGrid();

		UIHelper.createEventClick(this, R.id.btnFindEquipment, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering search mode empties the inspection list; inspections appear again only
				// when an equipment is selected or the user switches back.
				changeLayouts(true);

				// Reapplies the stored advanced flag so the form layout matches the state left
				// from the previous visit.
				showAdvanceModeInSearchEquipmentForm(mIsShowAdvanceSearch);

				ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
				InspectionAdapter adapterIns = (InspectionAdapter) lvInspections.getAdapter();
				adapterIns.clear();
				adapterIns.notifyDataSetChanged();
				UIHelper.displayCountOfItems(ReviewInspectionsActivity.this, R.id.tvInspectionCount, R.string._inspection_list, 0,
						R.string._items);
				updateCheckedEquipmentItems();
				refreshButtonGrid();

			}
		});

		UIHelper.createEventClick(this, R.id.btnGridInspectionSort, new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalSettings settings = GlobalSettings.getInstance();
				Intent i = new Intent(ReviewInspectionsActivity.this, SortingActitvity.class);
				i.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_INSPECTION);
				i.putExtra("SortingField", settings.getReviewInspectionSortingField());
				i.putExtra("SortingDesc", settings.getReviewInspectionSortingDesc());
				startActivityForResult(i, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);
			}
		});

		UIHelper.createEventClick(this, R.id.btnDelete, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The job is captured when the button is pressed, so the confirmation deletes that
				// job even if the dialog stays open.
				final JobItem selectedItem = getSelectedJob();
				if (selectedItem != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ReviewInspectionsActivity.this);
					builder.setMessage(R.string.confirm_delete);
					builder.setTitle(R.string.dialog_confirm_delete_inspection_title);
					builder.setNegativeButton(R.string._no, null);
					builder.setPositiveButton(R.string._yes, new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Progress and the outcome are handled in onPreDeleteInspection and
							// onPostDeleteInspection below.
							mBusiness.deleteInspection(selectedItem);
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		UIHelper.createEventClick(this, R.id.btnOpen, new OnClickListener() {

			@Override
			public void onClick(View v) {

				final JobItem selectedItem = getSelectedJob();
				if (selectedItem != null) {
					// The job form chooses the editor: JOB_FROM_SAMLELISTE opens
					// QuickInspectionActivity and JOB_FROM_BRUKSATTEST opens
					// FullInspectionActivity, and any other value does nothing. Both use
					// EDIT_INSPECTION_RESULT_CODE so the list is reloaded on return.
					if (selectedItem.getJobForm() == JobForm.JOB_FROM_SAMLELISTE.getValue()){
						mBusiness.setCurrentQuickInspection(selectedItem);
						Intent quickInspectionIntent = new Intent(ReviewInspectionsActivity.this, QuickInspectionActivity.class);
						startActivityForResult(quickInspectionIntent, GlobalConstants.EDIT_INSPECTION_RESULT_CODE);
					}
					else if (selectedItem.getJobForm() == JobForm.JOB_FROM_BRUKSATTEST.getValue()){
						mBusiness.setCurrentFullInspection(selectedItem);
						Intent fullInspectionIntent = new Intent(ReviewInspectionsActivity.this, FullInspectionActivity.class);
						startActivityForResult(fullInspectionIntent, GlobalConstants.EDIT_INSPECTION_RESULT_CODE);
					}
				}
			}
		});

		UIHelper.createEventClick(this, R.id.btnUpload, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On return, the UPLOAD_ACTIVITY_RESULT_CODE branch reloads the list and the
				// summary.
				UIHelper.openActivityResult(ReviewInspectionsActivity.this, UploadInspectionsActivity.class, GlobalConstants.UPLOAD_ACTIVITY_RESULT_CODE);
			}
		});

		UIHelper.createEventClick(this, R.id.btnReport, new OnClickListener() {

			@Override
			public void onClick(View v) {

				ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
				// No report dialog is shown when there is no inspection to report on.
				if (lvInspections == null || lvInspections.getCount() == 0)
				{
					return;
				}
				// Reset because the dialog below preselects index 0 ("all"); without it a previous
				// NC/RC choice would be used while the dialog shows "all".
				mPrintStatusValues = "";
				// dialog selection status value
				CharSequence[] statusValues = new CharSequence[] { getString(R.string._status_all), getString(R.string._status_nc_rc) };
				AlertDialog.Builder builder = new AlertDialog.Builder(ReviewInspectionsActivity.this);
				builder.setSingleChoiceItems(statusValues, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							mPrintStatusValues = "";
							break;
						case 1:
							mPrintStatusValues = String.format("%s,%s", StatusValue.STATUS_VALUE_NC.getValue(), StatusValue.STATUS_VALUE_RC.getValue());
							break;
						default:
							break;
						}
					}
				});
				builder.setNegativeButton(R.string._cancel, null);
				builder.setPositiveButton(R.string._ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The default name is stamped to the minute and already includes the .pdf
						// extension, for example InspectionReport_..._14_05.pdf for a report
						// started at 14:05.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
						String fileNameWithoutExt = String.format("InspectionReport_%s.pdf", simpleDateFormat.format(new Date()));

						Intent i = new Intent(ReviewInspectionsActivity.this, FileDialogActivity.class);
						// The file dialog may create or pick a file, shows only pdf files and
						// starts at the external storage root; the chosen path comes back as
						// FileDialogResultPath.
						i.putExtra("FileDialogSelectionMode", FileDialogActivity.MODE_CREATE_FILE | FileDialogActivity.MODE_SELECT_FILE);
						i.putExtra("FileDialogFormatFilter", new String[] { "pdf" });
						i.putExtra("FileDialogStartPath", Environment.getExternalStorageDirectory().getPath());
						i.putExtra("FileDialogTitle", UIHelper.getResourceString(ReviewInspectionsActivity.this, R.string.print_report_progress_title));
						i.putExtra("FileDialogObjectId", R.id.btnReport);
						i.putExtra("FileDialogFileName", fileNameWithoutExt);
						startActivityForResult(i, GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

	}

	/**
	 * Prepares search mode: the category and equipment lists with their adapters and colors, the
	 * search form, and the handlers for the search-mode buttons.
	 */
	private void initLayoutSearch() {
		ListView lvCategories = (ListView) findViewById(R.id.lvCategories);
		UIHelper.displayCountOfItems(this, R.id.tvEquipmentTotalFind, R.string.search_equipments_found_equipments, 0, R.string._items);
		if (lvCategories != null) {
			lvCategories.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			UIHelper.initAdapterToListView(this, R.id.lvCategories, R.layout.listview_group_row_equipment_category, EquipmentCategoryAdapter.class);
			EquipmentCategoryAdapter adapterCategories = (EquipmentCategoryAdapter) lvCategories.getAdapter();

			GridItemColors colors = adapterCategories.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor);

			colors = adapterCategories.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor);

			// Only the expand cell reacts; it asks the equipment business to search inside that
			// category, and the result comes back through the search callbacks.
			adapterCategories.setRowControlsClickListener(new IRowControlsClickListener<EquipmentCategory>() {

				@Override
				public void onRowClick(EquipmentCategory selectObj, int controlId) {
					if (controlId == R.id.cellExpand) {
						mEquipmentBusiness.nextPreviousSearchOnCategoryForReview(selectObj.id, ReviewInspectionsActivity.this);
					}
				}
			});
		}

		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			lvEquipments.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			UIHelper.initAdapterToListView(ReviewInspectionsActivity.this, R.id.lvEquipments, R.layout.listview_row_mixed_equipments,
					EquipmentAdapter.class);
			EquipmentAdapter adapterEquipments = (EquipmentAdapter) lvEquipments.getAdapter();
			adapterEquipments.setIsReview(true);

			GridItemColors colors = adapterEquipments.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor);

			colors = adapterEquipments.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor);

			// Initial listener, which only shows the default description for the next quick
			// inspection. populateEquipmentToListView later replaces it with this activity, after
			// which selecting a row loads that equipment's inspections instead.
			adapterEquipments.setRowSelectionChangeListener(new IRowSelectionChangeListener<EquipmentItem>() {

				@Override
				public void onSelectionChanged(EquipmentItem selectionItem) {
					String inspectionName = mBusiness.getDefaultInspectionDescriptionByEquipment(selectionItem, JobForm.JOB_FROM_SAMLELISTE,
							GlobalSettings.getInstance().getInspectionNumber() + 1);
					UIHelper.setTextForTextView(ReviewInspectionsActivity.this, R.id.txtInspectionName, inspectionName);
				}
			});
		}
		
		
		
		AppUtils.initEquipmentSearchForm(mEquipmentSearchForm);

		UIHelper.createEventClick(this, R.id.btnQrCode, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ReviewInspectionsActivity.this, SelectQrCodeActivity.class);
				// The code chosen there is handled in the SELECT_QR_CODE_ACTIVITY_RESULT_CODE
				// branch of onActivityResult.
				startActivityForResult(i, GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE);
			}
		});
		
		
		UIHelper.createEventClick(this, R.id.btnStartScan, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scanned codes then arrive through the RfidHandler callback set up in
				// onInitControls.
				connectRfidDevice();
			}
		});

		UIHelper.createEventClick(this, R.id.btnSwitch, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to list mode: hides search, clears the form, reloads the full inspection
				// list, empties the equipment list and selects the first inspection.
				changeLayouts(false);
				// Cleared first so the panel stays empty and the start buttons stay disabled if
				// the reloaded list is empty.
				showInspectionDetails(null);
				mEquipmentSearchForm.clearSearchForReview();

				ArrayList<JobItem> listJob = mBusiness.getInspectionList();
				UIHelper.bindDataToListView(ReviewInspectionsActivity.this, R.id.lvInspections, listJob);
				UIHelper.displayCountOfItems(ReviewInspectionsActivity.this, R.id.tvInspectionCount, R.string._inspection_list, listJob.size(),
						R.string._items);
				UIHelper.bindDataToListView(ReviewInspectionsActivity.this, R.id.lvEquipments, null);

				ListView lvInspection = (ListView) findViewById(R.id.lvInspections);
				InspectionAdapter adapterIns = (InspectionAdapter) lvInspection.getAdapter();
				if (adapterIns != null) {
					if (adapterIns.getCount() > 0) {
						adapterIns.setSelectedItem(adapterIns.getItem(0));
						showInspectionDetails(adapterIns.getItem(0));
					}
				}
				refreshButtonGrid();
			}
		});

		UIHelper.createEventClick(this, R.id.btnSearchEquipment, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Progress and results come back through onPreSearchEquipments and
				// onPostSearchEquipments.
				mEquipmentSearchForm.searchForReview();
			}
		});

		UIHelper.createEventClick(this, R.id.btnAdvanceSearch, new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isAdvanceMode = !mIsShowAdvanceSearch;
				showAdvanceModeInSearchEquipmentForm(isAdvanceMode);
			}
		});

		UIHelper.createEventClick(this, R.id.btnClearSearch, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEquipmentSearchForm.clearSearchForReview();
			}
		});

		UIHelper.createEventClick(this, R.id.btnGridEquipmentSort, new OnClickListener() {

			@Override
			public void onClick(View v) {
				GlobalSettings settings = GlobalSettings.getInstance();
				Intent i = new Intent(ReviewInspectionsActivity.this, SortingActitvity.class);
				i.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT);
				i.putExtra("SortingField", settings.getReviewInspectionSortingEquipmentField());
				i.putExtra("SortingDesc", settings.getReviewInspectionSortingEquipmentDesc());
				startActivityForResult(i, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);
			}
		});

		UIHelper.createEventClick(this, R.id.btnGridEquipmentRemove, new OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
				if (lvEquipments != null) {
					EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
					if (adapter.getSelectedItem() != null) {
						// Removes only the selected row; the count label is refreshed whether or
						// not anything was removed.
						adapter.remove(adapter.getSelectedItem());
					}

					updateCheckedEquipmentItems();
				}
			}
		});

		// Back stays hidden until a search result reports CanBackPreviousSearch.
		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, View.GONE);
		UIHelper.createEventClick(this, R.id.btnGridEquipmentBack, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEquipmentBusiness.backPreviousSearchForReview(ReviewInspectionsActivity.this);
			}
		});
	}

	/**
	 * Shows the total number of rows in the equipment adapter in tvEquipmentTotalFind.
	 */
	private void updateCheckedEquipmentItems() {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		EquipmentAdapter adapterEquipments = (EquipmentAdapter) lvEquipments.getAdapter();
		int count = adapterEquipments.getCount();
		UIHelper.displayCountOfItems(this, R.id.tvEquipmentTotalFind, R.string.search_equipments_found_equipments, count, R.string._items);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mBusiness = null;
		mChart = null;
	}

	/**
	 * The business recomputes the summary and delivers it through updateSummary, so counts and the
	 * chart reflect changes made on other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshButtonGrid();
		mBusiness.refreshSummary();
	}

	/**
	 * Upload is enabled only while the network is online.
	 */
	@Override
	public void onChangeNetworkState(boolean isNetworkOnline) {
		setEnableImageButton(R.id.btnUpload, isNetworkOnline);
	}

	/**
	 * Acts only on RESULT_OK; a cancelled child activity leaves the screen as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GlobalConstants.SORTING_ACTIVITY_RESULT_CODE: // sort
			{
				String sortField = UIHelper.getIntentExtraString(data, "SortingField");
				boolean sortDesc = UIHelper.getIntentExtraBoolean(data, "SortingDesc");
				// An empty sort field means the sorting screen returned no choice, so settings and
				// order stay unchanged.
				if (!StringHelper.isNullOrEmpty(sortField)) {
					GlobalSettings settings = GlobalSettings.getInstance();
					int objectType = UIHelper.getIntentExtraInt(data, "SortingObjectType");
					// The returned object type decides which saved setting and which list are
					// re-sorted.
					if (objectType == SortingActitvity.SORT_OBJECT_TYPE_INSPECTION) {
						settings.setReviewInspectionSortingField(sortField, true);
						settings.setReviewInspectionSortingDesc(sortDesc, true);

						sortInspections();
						InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
						if (adapter.getCount() > 0) {
							// The selected item moved during the sort, so its new position is
							// looked up, selected and scrolled to.
							int pos = adapter.getPosition(adapter.getSelectedItem());
							adapter.setSelectedItem(pos);
							lvInspections.setSelection(pos);
						}
					} else if (objectType == SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT) {
						settings.setReviewInspectionSortingEquipmentField(sortField, true);
						settings.setReviewInspectionSortingEquipmentDesc(sortDesc, true);

						sortEquipments();
						ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
						EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
						if (adapter.getCount() > 0) {
							int pos = adapter.getPosition(adapter.getSelectedItem());
							adapter.setSelectedItem(pos);
							lvEquipments.setSelection(pos);
						}
					}
				}
				break;
			}
			case GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE: // QRcode
				// Without the extra nothing was chosen, and a toast says no equipment was given.
				if (data.hasExtra("SelectQrCodeText")) {
					String str = data.getStringExtra("SelectQrCodeText");
					EquipmentItem selectedEquip = mEquipmentBusiness.getInspectedEquipmentByGlobalId(str);
					if (selectedEquip != null) {

						// As with an RFID scan, the list is replaced by the single matching
						// equipment, which is then selected and its inspections loaded.
						addItemtoListEquipment(selectedEquip);

						ListView lvEquipment = (ListView) findViewById(R.id.lvEquipments);
						if (lvEquipment != null) {
							EquipmentAdapter equipAdapter = (EquipmentAdapter) lvEquipment.getAdapter();
							equipAdapter.setSelectedItem(0);
							lvEquipment.setSelection(0);
							onSelectionChanged(equipAdapter.getItem(0));
							updateCheckedEquipmentItems();
							refreshButtonGrid();
						}
					} else {
						showMessageNoinsEquip();
					}
				} else {
					UIHelper.showToast(this, R.string.review_inspections_no_equipment);
				}
				break;

			case GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE: // print report to the selected file
			{
				// An empty path prints nothing; otherwise the report uses the status filter chosen
				// in the report dialog.
				String resultFile = UIHelper.getIntentExtraString(data, "FileDialogResultPath");
				if (!StringHelper.isNullOrEmpty(resultFile)) {
					mBusiness.printReport(resultFile, mPrintStatusValues);
				}
				break;
			}
			case GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE: // returned equipment
			{
				// The returned equipment replaces the equipment list contents when it can be
				// resolved.
				EquipmentItem equipment = AppUtils.getReturnedEquipmentFromIntent(data, mEquipmentBusiness);
				if (equipment != null) {

					addItemtoListEquipment(equipment);
				}
				break;
			}
			case GlobalConstants.EDIT_INSPECTION_RESULT_CODE: {
				// Returning from an editor brings the screen back to list mode, reloads and
				// re-sorts the jobs, and reselects the job that was edited.
				changeLayouts(false);

				ListView lvInspec = (ListView) findViewById(R.id.lvInspections);
				InspectionAdapter adapterIns = (InspectionAdapter) lvInspec.getAdapter();
				// Remembered before rebinding, because rebinding replaces the adapter contents.
				JobItem jobitem = null;
				if (adapterIns.getCount() > 0) {
					jobitem = adapterIns.getSelectedItem();
				}

				ArrayList<JobItem> arrayJobItem = mBusiness.getInspectionList();
				UIHelper.bindDataToListView(this, R.id.lvInspections, arrayJobItem);
				sortInspections();
				// With no previous selection, the details panel and equipment list are left as
				// they were.
				if (jobitem != null) {
					adapterIns = (InspectionAdapter) lvInspec.getAdapter();
					int posIns = 0;
					// Matches on local id; if several rows match, the last one wins, and if none
					// match posIns stays 0, so the first row is selected.
					for (int i = 0; i < adapterIns.getCount(); i++) {
						if (jobitem.getKey().localId.equals(adapterIns.getItem(i).getKey().localId)) {
							posIns = i;
						}
					}

					if (adapterIns.getCount() > 0 && jobitem != null) {
						adapterIns.setSelectedItem(adapterIns.getItem(posIns));
						lvInspec.setSelection(posIns);
						showInspectionDetails(adapterIns.getSelectedItem());
					} else {
						showInspectionDetails(null);
					}
					// The equipment list is emptied because the inspection list now shows all jobs
					// again.
					UIHelper.bindDataToListView(this, R.id.lvEquipments, null);
				}
				break;
			}
			case GlobalConstants.UPLOAD_ACTIVITY_RESULT_CODE:
				// An upload changes the stored jobs, so the list is reloaded, the first row is
				// selected and the summary is recomputed.
				UIHelper.bindDataToListView(this, R.id.lvInspections, mBusiness.getInspectionList());
				sortInspections();
				if (lvInspections != null) {
					InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
					if (adapter.getCount() > 0) {
						adapter.setSelectedItem(adapter.getItem(0));
						showInspectionDetails(adapter.getItem(0));
					} else {
						showInspectionDetails(null);
					}
				}

				mBusiness.refreshSummary();
				break;
			}
		}
	}

	/**
	 * Fills the count labels, titles the chart with the current company, and redraws both the pie
	 * chart and the legend from the same status counts.
	 */
	@Override
	public void updateSummary(ReviewInspectionsBusiness.DataSummary summary) {
		UIHelper.setTextForTextView(this, R.id.tvEquipmentTotal, String.valueOf(summary.equipmentCount));
		UIHelper.setTextForTextView(this, R.id.tvInspectedEquipmentCount, String.valueOf(summary.inspectedEquipmentCount));
		UIHelper.setTextForTextView(this, R.id.tvQuickInspectionCount, String.valueOf(summary.quickInspectionCount));
		UIHelper.setTextForTextView(this, R.id.tvFullInspectionCount, String.valueOf(summary.fullInspectionCount));

		CompanyItem company = mApplication.getCacheData().getCompanyItem(GlobalSettings.getInstance().getCurrentCompany());
		// Blank title when the current company is not in the cache.
		UIHelper.setTextForTextView(this, R.id.tvChartTitle, company != null ? company.getFieldText() : "");

		mChart.setSummaryStatusCounts(summary.jobStatusCounts);
		mChart.drawChart((ViewGroup) findViewById(R.id.layoutPieChart));

		StatusValueLegends ctrlLegends = (StatusValueLegends) findViewById(R.id.ucStatusValueLegends);
		ctrlLegends.refreshStatusValueCounts(summary.jobStatusCounts);
	}

	@Override
	public void onPreDeleteInspection(JobItem inspection) {
		showDialogProgress(R.string.delete_inspection_progress_title, R.string.delete_inspection_progress_message, true);
	}

	/**
	 * On success, the deleted job is removed from the adapter directly instead of reloading, the
	 * first remaining job is selected and the summary is recomputed; on failure only the progress
	 * dialog is closed.
	 */
	@Override
	public void onPostDeleteInspection(MethodResult result) {
		hideDialogProgress(true);
		if (result.success) {
			ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
			if (lvInspections != null) {
				InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();

				// Relies on the selection being the same job that was confirmed for deletion.
				JobItem selectedItem = getSelectedJob();
				adapter.remove(selectedItem);
				adapter.notifyDataSetChanged();
				UIHelper.displayCountOfItems(this, R.id.tvInspectionCount, R.string._inspection_list, adapter.getCount(), R.string._items);

				if (adapter.getCount() > 0) {
					adapter.setSelectedItem(adapter.getItem(0));
					showInspectionDetails(adapter.getItem(0));
				} else {
					showInspectionDetails(null);
				}
				refreshButtonGrid();
				mBusiness.refreshSummary();
			}
		}
	}

	/**
	 * Plain pie: white background, and no legend, labels, values, zoom or panning, since the
	 * legend control and count labels show this information; the margin array puts 10 at the top.
	 */
	@Override
	public void initRenderer(DefaultRenderer renderer) {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setLabelsColor(UIHelper.getResourceInteger(this, R.color.ActivityReviewInspectionsTextColor));
		renderer.setShowLegend(false);
		renderer.setLegendHeight(0);
		renderer.setShowLabels(false);
		renderer.setDisplayValues(false);
		renderer.setLabelsTextSize(16);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false);
		renderer.setMargins(new int[] { 10, 0, 0, 0 });
		renderer.setScale(1.1f);
	}

	/**
	 * Gives each status its own color resource; any status not listed falls back to
	 * InspectionStatus0.
	 */
	@Override
	public void initStatusRenderer(SimpleSeriesRenderer seriesRenderer, StatusValue value) {
		switch (value) {
		case STATUS_VALUE_NC:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNC));
			break;
		case STATUS_VALUE_RC:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusRC));
			break;
		case STATUS_VALUE_MO:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusMO));
			break;
		case STATUS_VALUE_C:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusC));
			break;
		case STATUS_VALUE_OK:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusOK));
			break;
		case STATUS_VALUE_U:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusU));
			break;
		case STATUS_VALUE_M:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusM));
			break;
		case STATUS_VALUE_NA:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatusNA));
			break;
		default:
			seriesRenderer.setColor(UIHelper.getResourceInteger(this, R.color.InspectionStatus0));
			break;
		}
		seriesRenderer.setDisplayBoundingPoints(true);
	}

	@Override
	public void onPrePrintReport() {
		showDialogProgress(R.string.print_report_progress_title, R.string.print_report_progress_message, true);
	}

	/**
	 * On success, opens the generated file when a path was returned; on failure, shows the
	 * business message as a toast.
	 */
	@Override
	public void onPostPrintReport(MethodResult result) {
		hideDialogProgress(true);
		if (result.success) {
			String outFile = (String) result.returnValue;
			if (!StringHelper.isNullOrEmpty(outFile)) {
				UIHelper.openFile(this, new File(outFile));
			}
		} else {
			UIHelper.showToast(this, result.message);
		}
	}

	/**
	 * Runs for equipment row clicks after a search and directly after a QR or RFID match. It
	 * rebinds the inspection list to that equipment's jobs and selects the first; the details
	 * panel is not filled because it is hidden in search mode.
	 */
	@Override
	public void onSelectionChanged(EquipmentItem selectedItem) {
		UIHelper.bindDataToListView(this, R.id.lvInspections, mBusiness.getInspectionListByEquipmentID(selectedItem.getKey()));
		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
			adapter.notifyDataSetChanged();
			UIHelper.displayCountOfItems(this, R.id.tvInspectionCount, R.string._inspection_list, lvInspections.getCount(), R.string._items);
			if (adapter.getCount() > 0) {
				adapter.setSelectedItem(adapter.getItem(0));
			}
			refreshButtonGrid();
		}
	}

	/**
	 * Before a search: shows progress, hands the parameters to the form, empties all three lists,
	 * returns to basic mode with the equipment list visible, and hides the keyboard.
	 */
	@Override
	public void onPreSearchEquipments(EquipmentSearchParameters searchParameters) {
		showDialogProgress(R.string.search_equipments_find_equipment, R.string.search_equipment_progress_find_message, true);
		mEquipmentSearchForm.prepareSearch(searchParameters);

		UIHelper.bindDataToListView(this, R.id.lvCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvEquipments, null);
		updateCheckedEquipmentItems();

		showAdvanceModeInSearchEquipmentForm(false);
		showResultList(false);

		UIHelper.bindDataToListView(this, R.id.lvInspections, null);
		hideKeyboard();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onPostSearchEquipments(MethodResult result) {
		if (result.success) {
			HashMap<String, Object> values = (HashMap<String, Object>) result.returnValue;
			if (values != null) {
				if (values.containsKey("EquipmentCategories")) {
					ArrayList<EquipmentCategory> categories = (ArrayList<EquipmentCategory>) values.get("EquipmentCategories");
					populateEquipmentCategoyToListView(categories);
					showResultList(true);
				} else if (values.containsKey("Equipments")) {
					// Back is shown only when the business reports a previous search level.
					UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, ((Boolean) values.get("CanBackPreviousSearch")).booleanValue() ? View.VISIBLE : View.GONE);
					ArrayList<EquipmentItem> equipments = (ArrayList<EquipmentItem>) values.get("Equipments");
					populateEquipmentToListView(equipments);

					ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
					EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
					if (equipments != null && equipments.size() > 0) {
						adapter.setSelectedItem(adapter.getItem(0));
						adapter.notifyDataSetChanged();
						onSelectionChanged(adapter.getItem(0));
					}
				}
			}
		}
		refreshButtonGrid();
		hideDialogProgress(true);
	}

	@Override
	public void onFillSearchEquipmentsForm(EquipmentSearchParameters searchParameters) {
		mEquipmentSearchForm.fillData(searchParameters);
	}

	/**
	 * After a clear, all three lists are empty, basic mode shows the equipment list, and the
	 * inspection count shows 0.
	 */
	@Override
	public void onClearSearch() {
		UIHelper.bindDataToListView(this, R.id.lvCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvEquipments, null);
		UIHelper.bindDataToListView(this, R.id.lvInspections, null);
		updateCheckedEquipmentItems();
		showResultList(false);

		showAdvanceModeInSearchEquipmentForm(false);

		refreshButtonGrid();

		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			UIHelper.displayCountOfItems(this, R.id.tvInspectionCount, R.string._inspection_list, lvInspections.getCount(), R.string._items);
		}
	}

	/**
	 * Shows one information dialog for a code with no inspected equipment.
	 */
	private void showMessageNoinsEquip() {
		String message = String.format(getString(R.string.review_inspections_fequipment_could_not_located));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(R.string._infomation);
		builder.setPositiveButton(R.string._ok, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		// A builder is made on each call, but only the first one is used; isShowing keeps a second
		// show from stacking.
		if (mAlert == null) {
			mAlert = builder.create();
		}
		if (!mAlert.isShowing()) {
			mAlert.show();
		}
	}

	/**
	 * Switches between list mode (details, find, report, upload) and search mode (search layout,
	 * switch, QR, scan); the stored flag also gates RFID handling.
	 */
	private void changeLayouts(boolean showSearchLayout) {
		mIsShowSearchLayout = showSearchLayout;
		UIHelper.setVisibleControl(this, R.id.layoutInspectionDetails, showSearchLayout ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.btnFindEquipment, showSearchLayout ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.btnReport, showSearchLayout ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.btnUpload, showSearchLayout ? View.GONE : View.VISIBLE);

		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, showSearchLayout ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.btnSwitch, showSearchLayout ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.btnQrCode, showSearchLayout ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.btnStartScan, showSearchLayout ? View.VISIBLE : View.GONE);
	}

	/**
	 * Report, Delete and Open are enabled together, depending on whether a job is shown in the
	 * details panel.
	 */
	private void enableButtonStart(boolean isVisible) {
		setEnableImageButton(R.id.btnReport, isVisible);
		setEnableImageButton(R.id.btnDelete, isVisible);
		setEnableImageButton(R.id.btnOpen, isVisible);
	}

	/**
	 * Each sort button follows whether its list has rows, and Delete and Open follow the
	 * inspection count; Report is left to enableButtonStart.
	 */
	@SuppressWarnings("unchecked")
	private void refreshButtonGrid() {
		boolean isShowBtnEquip = false;

		ListView lvEquipment = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipment != null) {
			EquipmentAdapter adapterEquip = (EquipmentAdapter) lvEquipment.getAdapter();
			if (adapterEquip != null && adapterEquip.getCount() > 0) {
				isShowBtnEquip = true;
			}
		}
		setEnableImageButton(R.id.btnGridEquipmentSort, isShowBtnEquip);

		boolean isShowBtnIns = false;

		ListView lvInspection = (ListView) findViewById(R.id.lvInspections);
		if (lvInspection != null) {
			InspectionAdapter adapterIns = (InspectionAdapter) lvInspection.getAdapter();
			if (adapterIns != null && adapterIns.getCount() > 0) {
				isShowBtnIns = true;
			}
		}
		setEnableImageButton(R.id.btnGridInspectionSort, isShowBtnIns);

		setEnableImageButton(R.id.btnDelete, isShowBtnIns);
		setEnableImageButton(R.id.btnOpen, isShowBtnIns);
	}

	/**
	 * Replaces the equipment list with a single item; callers then select index 0.
	 */
	@SuppressWarnings("unchecked")
	private void addItemtoListEquipment(EquipmentItem selectItem) {
		ListView lvEquipment = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipment != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipment.getAdapter();
			adapter.clear();
			adapter.add(selectItem);
			adapter.refreshSelectionBinding();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns null when the list view is missing, otherwise the adapter's selected job, which may
	 * itself be null.
	 */
	@SuppressWarnings("unchecked")
	private JobItem getSelectedJob() {
		JobItem result = null;

		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
			result = adapter.getSelectedItem();
		}

		return result;
	}

	/**
	 * Sorts the adapter in place by the saved inspection field and direction, then refreshes the
	 * count label.
	 */
	@SuppressWarnings("unchecked")
	private void sortInspections() {
		ListView lvInspections = (ListView) findViewById(R.id.lvInspections);
		if (lvInspections != null) {
			InspectionAdapter adapter = (InspectionAdapter) lvInspections.getAdapter();
			GlobalSettings settings = GlobalSettings.getInstance();
			SortInspectionComparator comparator = new SortInspectionComparator();
			comparator.sortField = settings.getReviewInspectionSortingField();
			comparator.sortDesc = settings.getReviewInspectionSortingDesc();
			adapter.sort(comparator);

			UIHelper.displayCountOfItems(this, R.id.tvInspectionCount, R.string._inspection_list, adapter.getCount(), R.string._items);
		}
	}

	/**
	 * The keyboard is hidden through the focused view's window token, so with nothing focused
	 * there is nothing to hide.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View focusedView = this.getCurrentFocus();
		if (focusedView == null) {
			return;
		}
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}

	/**
	 * Fills the details panel from the job, or clears it for null, and enables the start buttons
	 * to match. The type label comes from the job form, and any other form value shows blank.
	 */
	private void showInspectionDetails(JobItem selectedItem) {
		if (selectedItem != null) {
			Resources res = this.getResources();
			UIHelper.setTextForTextView(this, R.id.tvDescription, selectedItem.getDescription());
			if (selectedItem.getJobForm() == JobForm.JOB_FROM_SAMLELISTE.getValue()) {
				UIHelper.setTextForTextView(this, R.id.tvType, res.getString(R.string.manage_equipment_quick_inspection));
			} else if (selectedItem.getJobForm() == JobForm.JOB_FROM_BRUKSATTEST.getValue()) {
				UIHelper.setTextForTextView(this, R.id.tvType, res.getString(R.string.manage_equipment_full_inspection));
			} else {
				UIHelper.setTextForTextView(this, R.id.tvType, "");
			}
			UIHelper.setTextForTextView(this, R.id.tvOrderNumber, selectedItem.getOrderNo());
			UIHelper.setTextForTextView(this, R.id.tvCustomerOrderNumber, selectedItem.getCustomerOrderNo());
			UIHelper.setTextForTextView(this, R.id.tvDate,
					StringHelper.displayDateString(selectedItem.getJobDate(), Constants.DATE_TIME_FORMAT_DOT));
			enableButtonStart(true);
		} else {
			UIHelper.setTextForTextView(this, R.id.tvDescription, "");
			UIHelper.setTextForTextView(this, R.id.tvType, "");
			UIHelper.setTextForTextView(this, R.id.tvOrderNumber, "");
			UIHelper.setTextForTextView(this, R.id.tvCustomerOrderNumber, "");
			UIHelper.setTextForTextView(this, R.id.tvDate, "");
			enableButtonStart(false);
		}
	}

	/**
	 * Makes this activity the row listener so that selecting equipment loads its inspections; a
	 * null or empty list leaves the adapter empty. The rows are then sorted and counted.
	 */
	@SuppressWarnings("unchecked")
	private void populateEquipmentToListView(ArrayList<EquipmentItem> equipmenItems) {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();
			adapter.setRowSelectionChangeListener(this);
			adapter.refreshSelectionBinding();
			adapter.clear();
			if (equipmenItems != null && equipmenItems.size() > 0) {
				adapter.addAll(equipmenItems);
			}
		}
		sortEquipments();
		updateCheckedEquipmentItems();
	}

	@SuppressWarnings("unchecked")
	private void populateEquipmentCategoyToListView(ArrayList<EquipmentCategory> categories) {
		ListView lvCategories = (ListView) findViewById(R.id.lvCategories);
		if (lvCategories != null) {
			EquipmentCategoryAdapter adapter = (EquipmentCategoryAdapter) lvCategories.getAdapter();
			adapter.refreshSelectionBinding();
			adapter.clear();
			if (categories != null && categories.size() > 0) {
				adapter.addAll(categories);
			}
		}
		// A null category list counts as 0.
		UIHelper.displayCountOfItems(this, R.id.tvCategroiesTotal, R.string._items, categories == null ? 0 : categories.size());
	}

	/**
	 * Sorts the equipment rows by the saved field and direction, then scrolls back to the selected
	 * row, whose position changed.
	 */
	@SuppressWarnings("unchecked")
	private void sortEquipments() {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			EquipmentAdapter adapter = (EquipmentAdapter) lvEquipments.getAdapter();

			SortEquipmentComparator comparator = new SortEquipmentComparator();
			GlobalSettings settings = GlobalSettings.getInstance();
			comparator.sortField = settings.getReviewInspectionSortingEquipmentField();
			comparator.sortDesc = settings.getReviewInspectionSortingEquipmentDesc();

			adapter.sort(comparator);
			if (adapter.getSelectedItem() != null) {
				EquipmentItem equipItem = adapter.getSelectedItem();
				lvEquipments.setSelection(adapter.getPosition(equipItem));
			}
		}
	}

	/**
	 * Exactly one of the category and equipment lists is visible, and the choice is remembered for
	 * basic search mode.
	 */
	private void showResultList(boolean showCategoryList) {
		mIsShowSearchCategoryList = showCategoryList;

		UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, showCategoryList ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.lvCategories, showCategoryList ? View.VISIBLE : View.GONE);

		UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, showCategoryList ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.lvEquipments, showCategoryList ? View.GONE : View.VISIBLE);
	}

	/**
	 * Basic mode restores the toggle drawable, refreshes the filter summary label, wraps the form,
	 * hides location and placement, and restores the remembered result list. Advanced mode lets
	 * the form fill the area and hides both result lists.
	 */
	private void showAdvanceModeInSearchEquipmentForm(boolean showAdvance) {

		mIsShowAdvanceSearch = showAdvance;
		LinearLayout layoutSearchForm = (LinearLayout) findViewById(R.id.layoutSearchForm);

		if (!showAdvance) {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnAdvanceSearch, R.drawable.button_review_inspection);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter, View.VISIBLE);
			mEquipmentSearchForm.refreshAdvanceFilterLabel();
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.GONE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.GONE);

			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvCategories, mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);

			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar, mIsShowSearchCategoryList ? View.GONE : View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lvEquipments, mIsShowSearchCategoryList ? View.GONE : View.VISIBLE);
		} else {
			UIHelper.setBackgroundResourceForControl(this, R.id.btnAdvanceSearch, R.drawable.button_review_inspection_toogle);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter, View.GONE);
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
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
		}
	}
}
