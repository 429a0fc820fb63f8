/*
 * Runs the quick-inspection screen: a job header form, the list of equipment in the inspection, an
 * equipment search pane and a status pie chart, with showHideLayouts switching among the three
 * panes. Equipment reaches the inspection from search selection, QR code results, RFID scans and
 * equipment editor results. Each of these goes through checkEquipmentPermission, which may ask the
 * user before handing the items to QuickInspectionBusiness. Results come back through the
 * IQuickInspectionView and ISearchEquipmentsView callbacks, which update both list adapters, the
 * counters, the button states and the chart. The QuickInspection held by the application is shared
 * state whose changed flag is set by edits and read by isEditChanged to prompt for saving on exit.
 */
package onix.ep.inspection.gst10.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowControlsClickListener;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.inspection.businesses.QuickInspectionBusiness;
import onix.ep.inspection.charts.SummaryEquipmentStatusChart;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentSearchForm;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.inspection.classes.QuickInspection;
import onix.ep.inspection.classes.SearchCriteriaItem;
import onix.ep.inspection.comparators.SortEquipmentComparator;
import onix.ep.inspection.controls.EquipmentDetailsBar;
import onix.ep.inspection.controls.StatusValueLegends;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.EquipmentCategoryAdapter;
import onix.ep.inspection.gst10.adapters.SearchEquipmentAdapter;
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

public class QuickInspectionActivity extends BaseAppActivity implements
		QuickInspectionBusiness.IQuickInspectionView, 
		EquipmentBusiness.ISearchEquipmentsView, 
		SummaryEquipmentStatusChart.ISummaryEquipmentStatusChartView {

	/**
	 * Loads, saves and validates the inspection; it is built with this activity as its view, so
	 * its results arrive in the onPre/onPost callbacks below.
	 */
	private QuickInspectionBusiness mBusiness;
	/**
	 * Inspection being edited, taken from the application object; initLayoutGeneral and
	 * initLayoutEquipments dereference it without a null check, so it must be set before this
	 * screen opens.
	 */
	private QuickInspection mInspection;
	private EquipmentSearchForm mEquipmentSearchForm;
	private EquipmentBusiness mEquipmentsBusiness;
	private EquipmentDetailsBar mEquipmentDetailsBar;
	private SummaryEquipmentStatusChart mChart;

	/**
	 * Id of the visible pane as last passed to showHideLayouts; drawChart does nothing unless this
	 * equals layoutChart.
	 */
	private int mCurrentLayoutId;
	/**
	 * True while the search form shows its advanced fields; in that state the result lists are
	 * hidden and the select buttons stay disabled.
	 */
	private boolean mIsShowAdvanceSearch;
	/**
	 * Whether search results are shown as the category list (true) or the equipment list (false);
	 * showAdvanceModeInSearchEquipmentForm(false) uses it to restore the right list after
	 * collapsing the form.
	 */
	private boolean mIsShowSearchCategoryList;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_quick_inspection;
	}

	@Override
	protected void onInitControls() {
		// The business objects and the search form must exist before the init methods run, because
		// initLayoutSearch may start a search at once.
		this.mBusiness = new QuickInspectionBusiness(this);
		this.mEquipmentsBusiness = new EquipmentBusiness();
		this.mInspection = this.mApplication.getQuickInspection();
		this.mEquipmentSearchForm = new EquipmentSearchForm(this, this,
				this.mEquipmentsBusiness);
		this.mEquipmentDetailsBar = (EquipmentDetailsBar) this
				.findViewById(R.id.equipmentDetailsInfoBar);
		if (this.mEquipmentDetailsBar != null)
			this.mEquipmentDetailsBar.initialize(this, this.mEquipmentsBusiness);

		// A scanned RFID code is treated as an equipment global id: a known item goes through the
		// same permission check as a manual selection, an unknown code offers to create new
		// equipment.
		this.mRfidHandler = new RfidHandler(this, new RfidHandler.IProcessData() {

			@Override
			public void onProcessData(String code) {
				EquipmentItem oEquip = mEquipmentsBusiness.getEquipmentByGlobalId(code);
				if(oEquip != null){
					//added to inspection
					ArrayList<EquipmentItem> arrayEquipment = new ArrayList<EquipmentItem>();
					arrayEquipment.add(oEquip);
					checkEquipmentPermission(arrayEquipment);
				}else{
					//find equipment not found then..
					AppUtils.askForNewEquipment(QuickInspectionActivity.this, code);
				}
				
			}
		});
		
		mIsShowAdvanceSearch = false;
		mIsShowSearchCategoryList = false;
		// Order matters: the general and equipment panes bind their adapters before
		// initLayoutSearch, whose automatic search callbacks touch both lists through
		// refreshGridEquipmentButtons.
		initLayoutGeneral();
		initLayoutEquipments();
		initLayoutSearch();

		showHideLayouts(R.id.layoutEquipmentDetails);
		// The init methods set field text after attaching the text watchers, and each watcher
		// marks the inspection as changed, so the flag is cleared here to make a freshly opened
		// inspection count as unedited.
		if (this.mInspection != null)
			this.mInspection.setIsChanged(false);
		this.checkInvalidEquipmentWhenLoading();
	}

	@Override
	protected boolean isEditChanged() {
		if (this.mInspection != null) {
			if (this.mInspection.getIsChanged()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// set dialog message
				builder.setMessage(R.string.dialog_confirm_save_messsage);

		
				builder.setNegativeButton(R.string._cancel, null);
				
				builder.setNeutralButton(R.string._no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								QuickInspectionActivity.this.mApplication.setQuickInspection(null);
								QuickInspectionActivity.this.mInspection = null;
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
				
				builder.setPositiveButton(R.string._yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								QuickInspectionActivity.this.mBusiness.saveQuickInpection(QuickInspectionActivity.this.mInspection);
							}
						});

				// create alert dialog
				AlertDialog alertDialog = builder.create();
				// show it
				alertDialog.show();
				return true;
			} else {
				this.mApplication.setQuickInspection(null);
				this.mInspection = null;
			}
		}

		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Results from other screens arrive in onActivityResult before onResume, so the chart is
		// flagged for redraw and the button states are recomputed from the current list contents.
		if (this.mChart != null)
			this.mChart.setRedraw(true);
		this.refreshGridEquipmentButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.mEquipmentSearchForm = null;
		this.mEquipmentsBusiness = null;
		this.mBusiness = null;
		this.mChart = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, and every branch below reads from data as if it were
		// present.
		if (resultCode == Activity.RESULT_OK) {
			String action = "";
			switch (requestCode) {
				// Result of the sort button over the search results. Both sort request codes write
				// the same two global settings, so the search list and the inspection list share
				// one sort field and direction; this branch re-sorts only the search list.
				case GlobalConstants.SORTING_ACTIVITY_RESULT_CODE:
					action = UIHelper.getIntentExtraString(data, "SortingField");
					boolean sortingDesc = UIHelper.getIntentExtraBoolean(data,
							"SortingDesc");
					if (!StringHelper.isNullOrEmpty(action)) {
						GlobalSettings settings = GlobalSettings.getInstance();
						settings.setQuickInspectionEquipmentSortingField(action, true);
						settings.setQuickInspectionEquipmentSortingDesc(sortingDesc, true);
	
						this.sortEquipments( R.id.lvSearchEquipments);
						this.showHideLayouts(R.id.layoutFindEquipment);
					}
					break;
				case GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE:{
					// The QR text is looked up as an equipment global id, the same way as an RFID
					// code.
					if (data.hasExtra("SelectQrCodeText")) {
						String sQRCode = data.getStringExtra("SelectQrCodeText");
						EquipmentItem oEquipment = this.mEquipmentsBusiness.getEquipmentByGlobalId(sQRCode);
						if (oEquipment != null) {
							//added to inspection
							ArrayList<EquipmentItem> arrayEquipment = new ArrayList<EquipmentItem>();
							arrayEquipment.add(oEquipment);
							checkEquipmentPermission(arrayEquipment);
						}else{
							//find equipment not found then..
							AppUtils.askForNewEquipment(QuickInspectionActivity.this, sQRCode);
						}
					}
					break;
				}
				case GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE: {
					// The equipment editor either reports a deletion, which removes the currently
					// selected inspection row, or returns an edited or new item that is re-added
					// through the permission check.
					EquipmentItem oEquipment = AppUtils.getReturnedEquipmentFromIntent(data, mEquipmentsBusiness);
					boolean deleteEquipment = data.getExtras().getBoolean("action_delete_equipment");
					if(deleteEquipment){
						this.removeSelectedEquipmentAndSelecteNext();
					}else{
						if (oEquipment != null) {
							ArrayList<EquipmentItem> arrayEquipment = new ArrayList<EquipmentItem>();
							arrayEquipment.add(oEquipment);
							checkEquipmentPermission(arrayEquipment);
						}
					}
					break;
				}
				// Result of the sort button over the inspection list; sortingDesc was declared in
				// the first case and is reused here, which Java allows because switch cases share
				// one scope.
				case GlobalConstants.SORTING_ACTIVITY_RESULT_CODE_EQUIPMENT:
					action = UIHelper.getIntentExtraString(data, "SortingField");
					sortingDesc = UIHelper.getIntentExtraBoolean(data,
							"SortingDesc");
					if (!StringHelper.isNullOrEmpty(action)) {
						GlobalSettings settings = GlobalSettings.getInstance();
						settings.setQuickInspectionEquipmentSortingField(action, true);
						settings.setQuickInspectionEquipmentSortingDesc(sortingDesc, true);
	
						this.sortEquipments( R.id.lvEquipments);
						this.showHideLayouts(R.id.layoutEquipmentDetails);
					}
					break;

			}
		}
	}
	
	/**
	 * Removes the selected row from both the inspection's equipment list and the adapter, marks
	 * the inspection changed, then updates the counter, the details bar, the buttons and the
	 * chart. The position is read before removal so the row that moves into it can be selected
	 * next.
	 */
	private void removeSelectedEquipmentAndSelecteNext(){
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			if (adapter.getSelectedItem() != null) {
				EquipmentItem itemSelected = adapter.getSelectedItem();
				int pos = adapter.getPosition(itemSelected);
				this.mInspection.getEquipments().remove(itemSelected);
				this.mInspection.setIsChanged(true);
				adapter.remove(adapter.getSelectedItem());
				adapter.refreshSelectionBinding();
				this.countInspectedEquipmentItems();
				// Details are cleared first; selectNextRowInspection shows them again if it finds
				// a row to select.
				this.showEquipmentDetails(null);
				this.refreshGridEquipmentButtons();
				this.drawChart();
				selectNextRowInspection(pos);
			}
		}
	}

	/**
	 * The chart shows only colored slices: labels, legend, values, zoom and pan are all off, and
	 * drawChart fills the separate StatusValueLegends control with the counts.
	 */
	@Override
	public void initRenderer(DefaultRenderer renderer) {

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setLabelsColor(UIHelper.getResourceInteger(this,
				R.color.ActivityQuickInspectionTextColor));
		renderer.setLabelsTextSize(28);

		renderer.setShowLegend(false);
		renderer.setShowLabels(false);
		renderer.setDisplayValues(false);

		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false);
	}

	@Override
	public void initStatusRenderer(SimpleSeriesRenderer renderer,
			Enums.StatusValue status) {
		// Each listed status gets its own color resource; a status not matched here keeps whatever
		// color the renderer already had.
		switch (status) {
			case STATUS_VALUE_UNKOWN:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatus0));
				break;
			case STATUS_VALUE_NC:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusNC));
				break;
			case STATUS_VALUE_RC:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusRC));
				break;
			case STATUS_VALUE_MO:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusMO));
				break;
			case STATUS_VALUE_C:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusC));
				break;
			case STATUS_VALUE_OK:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusOK));
				break;
			case STATUS_VALUE_U:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusU));
				break;
			case STATUS_VALUE_M:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusM));
				break;
			case STATUS_VALUE_NA:
				renderer.setColor(UIHelper.getResourceInteger(this,
						R.color.InspectionStatusNA));
				break;

		}
	}
	/**
	 * Picks a new selection in the search list after the row at pos was removed. With 3 rows and
	 * pos 1, 2 rows remain and index 1 (the old third row) is selected; with pos 2, count equals
	 * pos, so index 1 (the new last row) is selected; when the list is empty and pos is 0, nothing
	 * is selected.
	 */
	private void selectNextRow(int pos){
		ListView lvSearchEquipments = (ListView) findViewById(R.id.lvSearchEquipments);
		if (lvSearchEquipments != null) {
			SearchEquipmentAdapter searchAdapter = (SearchEquipmentAdapter) lvSearchEquipments
					.getAdapter();
			if (searchAdapter.getCount() > pos) {
				EquipmentItem item = searchAdapter.getItem(pos);
				searchAdapter.setSelectedItem(item);
			}else{
				if(searchAdapter.getCount() == pos){
					//move to last before one
					if(pos > 0){
						 pos--;
						EquipmentItem item = searchAdapter.getItem(pos);
						searchAdapter.setSelectedItem(item);
					}
				}
			}
			this.refreshGridEquipmentButtons();
		}	
	}
	/**
	 * Same neighbor rule as selectNextRow, applied to the inspection list, with the details bar
	 * filled for the newly selected row.
	 */
	private void selectNextRowInspection(int pos){
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			EquipmentItem item = null;
			if (adapter.getCount() > pos) {
				 item = adapter.getItem(pos);
				adapter.setSelectedItem(item);
			}else{
				if(adapter.getCount() == pos){
					//move to last before one
					if(pos > 0){
						 pos--;
						 item = adapter.getItem(pos);
						adapter.setSelectedItem(item);
					}
				}
			}
			if (item != null)
				this.showEquipmentDetails(item);
			this.refreshGridEquipmentButtons();
		}

	}

	@Override
	public void onPostInspectionUpdateListEquipment(boolean isEdit) {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			this.countInspectedEquipmentItems();
			if (adapter.getCount() > 0 && isEdit == false) {
				adapter.setSelectedItem(adapter.getItem(0));
				this.showEquipmentDetails(adapter.getItem(0));

				lvEquipments.setSelection(0);
			}
			this.refreshGridEquipmentButtons();
		}
	}

	/**
	 * Applies one added or updated equipment to both lists. An update copies the new values into
	 * the matching existing row object, keeping the adapter's instance, and refreshes the details
	 * bar when that row is selected. An add inserts the item at the top of the inspection list.
	 */
	@Override
	public void onPostInspectionUpdateEquipment(EquipmentItem equipment,
			boolean isAdd) {
		ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();

			if (!isAdd) {
				for (int i = 0; i < adapter.getCount(); i++) {
					// Rows are matched by key reference rather than object identity, since the
					// incoming item may be a different instance.
					if (equipment.getKey().isReference(
							adapter.getItem(i).getKey())) {
						adapter.getItem(i).copyValues(equipment);
						adapter.notifyDataSetChanged();
						if (adapter.getSelectedItem() != null) {
							if (adapter.getSelectedItem().equals(adapter.getItem(i))) {
								showEquipmentDetails(adapter.getItem(i));
							}
						}
						break;
					}
				}
			} else {
				adapter.insert(equipment, 0);
				this.mInspection.setIsChanged(true);
			}
		}

		ListView lvSearchEquipments = (ListView) findViewById(R.id.lvSearchEquipments);
		if (lvSearchEquipments != null) {
			SearchEquipmentAdapter searchAdapter = (SearchEquipmentAdapter) lvSearchEquipments
					.getAdapter();
			// The matching item leaves the search results so it cannot be picked again, and its
			// neighbor is selected by the same index rule as in selectNextRow.
			for (int i = 0; i < searchAdapter.getCount(); i++) {
				if (equipment.getKey().isReference(
						searchAdapter.getItem(i).getKey())) {
					searchAdapter.remove(searchAdapter.getItem(i));
					searchAdapter.refreshSelectionBinding();
					this.selectNextRow(i);
					break;
				}
			}
		}

		this.refreshGridEquipmentButtons();
		this.drawChart();
	}

	@Override
	public void onPreSaveInspection(QuickInspection inspection) {
		this.showDialogProgress(
				R.string.save_inspection_progress_title,
				R.string.save_inspection_progress_message, true);
	}

	@Override
	public void onPostSaveInspection(final MethodResult result) {
		// The result may arrive off the main thread, so the dialog and finish() calls run through
		// runOnUiThread; success clears the application's inspection exactly as the No button in
		// isEditChanged does.
		this.hideDialogProgress(true);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!result.success) {
					UIHelper.showDialogMessage(QuickInspectionActivity.this,
							result.message,
							getResources().getString(R.string._ok));
				} else {
					QuickInspectionActivity.this.mApplication.setQuickInspection(null);
					QuickInspectionActivity.this.mInspection = null;
					setResult(Activity.RESULT_OK);
					finish();
				}

			}
		});
	}

	@Override
	public void onPreSearchEquipments(EquipmentSearchParameters params) {
		this.showDialogProgress(R.string.search_equipments_find_equipment,
				R.string.search_equipment_progress_find_message, true);
		this.mEquipmentSearchForm.prepareSearch(params);
		UIHelper.bindDataToListView(this, R.id.lvSearchCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvSearchEquipments, null);
		this.countSearchEquipmentItems();
		this.showAdvanceModeInSearchEquipmentForm(false);
		this.showResultList(false);
		this.hideKeyboard();
	}

	@Override
	public void onPostSearchEquipments(MethodResult result) {
		// The result map holds either "EquipmentCategories", shown in the category list, or
		// "Equipments" together with "CanBackPreviousSearch", which shows or hides the back
		// button. The progress dialog is hidden whether or not the search succeeded.
		if (result.success) {
			HashMap<String, Object> values = (HashMap<String, Object>) result.returnValue;
			if (values != null) {
				if (values.containsKey("EquipmentCategories")) {
					ArrayList<EquipmentCategory> categories = (ArrayList<EquipmentCategory>) values
							.get("EquipmentCategories");
					populateEquipmentCategoyToListView(categories);
					this.showResultList(true);
					this.refreshGridEquipmentButtons();
				} else if (values.containsKey("Equipments")) {
					boolean canBackPreviousSearch = (Boolean) values
							.get("CanBackPreviousSearch");
					UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack,
							canBackPreviousSearch ? View.VISIBLE : View.GONE);

					ListView lv = (ListView) this
							.findViewById(R.id.lvSearchEquipments);
					SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lv
							.getAdapter();

					ArrayList<EquipmentItem> equipments = (ArrayList<EquipmentItem>) values
							.get("Equipments");
					// Binding also applies the saved sort order; the first row after sorting
					// becomes the selection when any equipment was found.
					populateEquipmentToListView(equipments);
					this.showResultList(false);

					if (equipments != null && equipments.size() > 0)
						adapter.setSelectedItem(adapter
								.getItem(0));
					this.refreshGridEquipmentButtons();
				}
			}
		}
		this.hideDialogProgress(true);
	}

	@Override
	public void onClearSearch() {
		UIHelper.bindDataToListView(this, R.id.lvSearchCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvSearchEquipments, null);
		this.countSearchEquipmentItems();
		// Switches back to the equipment list so the next collapse of the form does not show an
		// empty category list.
		mIsShowSearchCategoryList = false;
		this.showAdvanceModeInSearchEquipmentForm(false);
		this.refreshGridEquipmentButtons();
	}

	private void populateEquipmentToListView(
			ArrayList<EquipmentItem> equipments) {
		UIHelper.bindDataToListView(this, R.id.lvSearchEquipments, equipments);
		this.sortEquipments(R.id.lvSearchEquipments);
		this.countSearchEquipmentItems();
	}


	/**
	 * A null list shows a count of 0.
	 */
	private void populateEquipmentCategoyToListView(
			ArrayList<EquipmentCategory> equipmentCategories) {
		UIHelper.bindDataToListView(this, R.id.lvSearchCategories,
				equipmentCategories);
		UIHelper.displayCountOfItems(this, R.id.tvCategroiesTotal, R.string._items,
				equipmentCategories == null ? 0 : equipmentCategories
						.size());
	}

	@Override
	public void onFillSearchEquipmentsForm(EquipmentSearchParameters params) {

		this.mEquipmentSearchForm.fillData(params);
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		// Hiding the keyboard needs a window token, which is only available from a focused view.
		if (focusedView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusedView
					.getWindowToken(), 0);
		}
	}

	private void initLayoutGeneral() {
		JobItem job = this.mInspection.getJob();
		UIHelper.setTextForTextView(
				this,
				R.id.tvInspectionDate,
				job.getJobDate() == null ? "" : Constants.DATE_FORMAT_DOT
						.format(job.getJobDate()));

		if (this.mBusiness.isCanAutoGenerateDocument()) {
			UIHelper.createCheckedChangeListener(this,
					R.id.chkAutoCreateDocument,
					new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							QuickInspectionActivity.this.mInspection.getJob().setFiled(isChecked);
							QuickInspectionActivity.this.mInspection.setIsChanged(true);
						}
					});
		} else {
			UIHelper.setEnableControl(this, R.id.chkAutoCreateDocument, false);
		}
		UIHelper.setCheckedOnCompoundButton(this, R.id.chkAutoCreateDocument,
				job.getFiled());
		// Watchers are attached before the initial text is set below, so those sets already write
		// back into the job; onInitControls clears the resulting changed flag afterwards.
		UIHelper.createTextWatcher(this, R.id.txtOrderNo,
				new GenericTextWatcher(R.id.txtOrderNo));

		UIHelper.createTextWatcher(this, R.id.txtCustomerOrderNo,
				new GenericTextWatcher(R.id.txtCustomerOrderNo));

		UIHelper.createTextWatcher(this, R.id.txtComment,
				new GenericTextWatcher(R.id.txtComment));

		UIHelper.createTextWatcher(this, R.id.txtDescription,
				new GenericTextWatcher(R.id.txtDescription));

		UIHelper.createTextWatcher(this, R.id.txtJobComment,
				new GenericTextWatcher(R.id.txtJobComment));

		UIHelper.setTextForTextView(this, R.id.txtDescription, job.getDescription());
		UIHelper.setTextForTextView(this, R.id.txtComment, job.getComment());
		UIHelper.setTextForTextView(this, R.id.txtOrderNo, job.getOrderNo());
		UIHelper.setTextForTextView(this, R.id.txtCustomerOrderNo, job.getCustomerOrderNo());

		// The inspection comment field stays disabled until a row is selected;
		// showEquipmentDetails enables it and switches its border drawable.
		UIHelper.setEnableControl(this, R.id.txtJobComment, false);
		UIHelper.setBackgroundResourceForControl(this, R.id.txtJobComment,
				R.drawable.textbox_border_quick_inspection_disable);

		// maxlength inputs
		UIHelper.setMaxLengthForTextControl(this, R.id.txtDescription, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtOrderNo, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtCustomerOrderNo, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtComment, 4000);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtJobComment, 250);

		// create events click
		UIHelper.createEventClick(this, R.id.btnFindEquipment,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickInspectionActivity.this.refreshGridEquipmentButtons();
						// The pane is shown first and the advanced-mode state is reapplied so the
						// search form looks the way it was left.
						QuickInspectionActivity.this.showHideLayouts(R.id.layoutFindEquipment);
						QuickInspectionActivity.this.showAdvanceModeInSearchEquipmentForm(QuickInspectionActivity.this.mIsShowAdvanceSearch);
					}
				});

		UIHelper.createEventClick(this, R.id.btnChart,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The pane must be switched before drawChart runs, because drawChart
						// checks mCurrentLayoutId and draws nothing for any other pane.
						QuickInspectionActivity.this.showHideLayouts(R.id.layoutChart);
						QuickInspectionActivity.this.drawChart();
					}
				});

		UIHelper.createEventClick(this, R.id.btnSwitch,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickInspectionActivity.this.showHideLayouts(R.id.layoutEquipmentDetails);

					}
				});

		UIHelper.createEventClick(this, R.id.btnSave,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// save
						QuickInspectionActivity.this.mBusiness.saveQuickInpection(QuickInspectionActivity.this.mInspection);

					}
				});

		// create equipment
		UIHelper.createEventClick(this, R.id.btnAddEquipment,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty code opens the editor for a brand-new equipment item.
						AppUtils.openNewEquipmentActivity("");// new equipment
					}
				});

		// edit equipment
		UIHelper.createEventClick(this, R.id.btnEditEquipment,//equipment already added to inspection
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a selected inspection row can be edited; the button is disabled
						// otherwise by refreshGridEquipmentButtons.
						ListView lvEquipments = (ListView) findViewById(R.id.lvEquipments);
						if (lvEquipments != null) {
							SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
									.getAdapter();
							if (adapter.getSelectedItem() != null) {
								AppUtils.openEditEquipmentActivity(adapter.getSelectedItem());
							}
						}
					}
				});
		
		

		UIHelper.createEventClick(this, R.id.btnQrCode,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								QuickInspectionActivity.this,
								SelectQrCodeActivity.class);
						startActivityForResult(intent, GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE);

					}
				});
		
		UIHelper.createEventClick(this, R.id.btnStartScan,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickInspectionActivity.this.connectRfidDevice();
					}
				});

	}

	private void initLayoutEquipments() {
		// Sets the same date view as initLayoutGeneral, using the same formatting.
		JobItem job = this.mInspection.getJob();
		UIHelper.setTextForTextView(
				this,
				R.id.tvInspectionDate,
				job.getJobDate() == null ? "" : Constants.DATE_FORMAT_DOT
						.format(job.getJobDate()));

		RadioGroup radApplyStatusGroup = (RadioGroup) this
				.findViewById(R.id.radApplyStatusGroup);
		// The status buttons apply to the selected row by default; changeJobStatus reads this
		// radio group to decide between one row and all rows.
		if (radApplyStatusGroup != null)
			radApplyStatusGroup.check(R.id.radApplyStatusSelected);

		ListView lvEquipments = (ListView) this.findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			lvEquipments.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			UIHelper.initAdapterToListView(this, R.id.lvEquipments,
					R.layout.listview_row_inspection_equipments,
					SearchEquipmentAdapter.class);
			// The list is bound to the inspection's own equipment list, then sorted with the saved
			// settings and counted before the first row is selected.
			UIHelper.bindDataToListView(this, R.id.lvEquipments, this.mInspection.getEquipments());
			this.sortEquipments( R.id.lvEquipments);
			this.countInspectedEquipmentItems();

			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			this.refreshGridEquipmentButtons();

			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper
					.getResourceInteger(this,
							R.color.ActivityQuickInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionTextColor);

			if (adapter.getCount() > 0) {
				adapter.setSelectedItem(adapter.getItem(0));
				this.showEquipmentDetails(adapter.getItem(0));
				this.refreshGridEquipmentButtons();
			}

			// Changing the selected inspection row fills the details bar and comment field and
			// recomputes which buttons are enabled.
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<EquipmentItem>() {

				@Override
				public void onSelectionChanged(EquipmentItem item) {
					QuickInspectionActivity.this.showEquipmentDetails(item);
					QuickInspectionActivity.this.refreshGridEquipmentButtons();

				}
			});

		}

		// btnStatusOK
		UIHelper.createEventClick(this, R.id.btnStatusOK,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeJobStatus(Enums.StatusValue.STATUS_VALUE_OK);// OK

					}
				});
		// btnStatusNC(), change StatusNC status
		UIHelper.createEventClick(this, R.id.btnStatusNC,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeJobStatus(Enums.StatusValue.STATUS_VALUE_NC);// NC

					}
				});

		// btnStatusM(), change Status M status
		UIHelper.createEventClick(this, R.id.btnStatusM,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeJobStatus(Enums.StatusValue.STATUS_VALUE_M);// M

					}
				});

		// Both sort buttons open the same sorting screen with the same settings; only the request
		// code differs, and onActivityResult uses it to decide which list to re-sort and which
		// pane to show.
		UIHelper.createEventClick(this, R.id.btnGridSearchEquipmentSort,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GlobalSettings settings = GlobalSettings.getInstance();

						Intent intent = new Intent(
								QuickInspectionActivity.this,
								SortingActitvity.class);
						intent.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT);
						intent.putExtra("SortingField",
								settings.getQuickInspectionEquipmentSortingField());
						intent.putExtra("SortingDesc",
								settings.getQuickInspectionEquipmentSortingDesc());
						startActivityForResult(intent, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);

					}
				});

		UIHelper.createEventClick(this, R.id.btnGridEquipmentSort,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GlobalSettings settings = GlobalSettings.getInstance();

						Intent intent = new Intent(
								QuickInspectionActivity.this,
								SortingActitvity.class);
						intent.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT);
						intent.putExtra("SortingField",
								settings.getQuickInspectionEquipmentSortingField());
						intent.putExtra("SortingDesc",
								settings.getQuickInspectionEquipmentSortingDesc());

						startActivityForResult(intent, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE_EQUIPMENT);

					}
				});
		
		UIHelper.createEventClick(this, R.id.btnGridEquipmentRemove,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickInspectionActivity.this.removeSelectedEquipmentAndSelecteNext();

					}
				});	

	}

	private void initLayoutSearch() {
		// Starts with the equipment list visible and the category list hidden;
		// onPostSearchEquipments switches between them according to what the search returned.
		AppUtils.initEquipmentSearchForm(this.mEquipmentSearchForm);

		UIHelper.setVisibleControl(this, R.id.lvSearchCategories,View.GONE);
		UIHelper.setVisibleControl(this, R.id.categroyListLabelBar,View.GONE);
		UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar,View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.lvSearchEquipments,View.VISIBLE);

		UIHelper.initAdapterToListView(this, R.id.lvSearchCategories,
				R.layout.listview_group_row_equipment_category,
				EquipmentCategoryAdapter.class);
		UIHelper.initAdapterToListView(this, R.id.lvSearchEquipments,
				R.layout.listview_row_find_one_equipment,
				SearchEquipmentAdapter.class);


		UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle,
				R.string.search_equipments_found_equipments, 0,
				R.string._items);
		
		ListView lvSearchCategories = (ListView) this
				.findViewById(R.id.lvSearchCategories);
		if (lvSearchCategories != null) {
			lvSearchCategories.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			EquipmentCategoryAdapter adapter = (EquipmentCategoryAdapter) lvSearchCategories
					.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper
					.getResourceInteger(this,
							R.color.ActivityQuickInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionTextColor);

			// Tapping a category's expand cell runs a search narrowed to that category, and its
			// results arrive again in onPostSearchEquipments.
			adapter.setRowControlsClickListener(new IRowControlsClickListener<EquipmentCategory>() {
				@Override
				public void onRowClick(EquipmentCategory item, int controlId) {
					if (controlId == R.id.cellExpand) {
						QuickInspectionActivity.this.mEquipmentsBusiness
								.nextPreviousSearchOnCategory(item.id,
										QuickInspectionActivity.this);
					}
				}
			});
		}

		ListView lvSearchEquipments = (ListView) this
				.findViewById(R.id.lvSearchEquipments);
		if (lvSearchEquipments != null) {
			lvSearchEquipments.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments
					.getAdapter();
			// A search row has no details pane, so a selection change only recomputes which
			// buttons are enabled.
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<EquipmentItem>() {

				@Override
				public void onSelectionChanged(EquipmentItem item) {
					QuickInspectionActivity.this.refreshGridEquipmentButtons();

				}
			});

			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionTextColor);

			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper
					.getResourceInteger(this,
							R.color.ActivityQuickInspectionGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityQuickInspectionTextColor);

		}

		// create events click
		UIHelper.createEventClick(this, R.id.btnSearchSelect,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ListView lvSearchEquipments = (ListView) QuickInspectionActivity.this
								.findViewById(R.id.lvSearchEquipments);
						if (lvSearchEquipments != null) {
							SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments
									.getAdapter();
							// Sends just the selected search row through the permission check.
							if (adapter.getSelectedItem() != null) {
								ArrayList<EquipmentItem> arrayEquipment = new ArrayList<EquipmentItem>();
								arrayEquipment.add(adapter.getSelectedItem());
								checkEquipmentPermission(arrayEquipment);
							}
						}

					}
				});

		UIHelper.createEventClick(this, R.id.btnSearchSelectAll,
				new View.OnClickListener() {//added many equipment to inspection

					@Override
					public void onClick(View v) {
						ListView lvSearchEquipments = (ListView) QuickInspectionActivity.this
								.findViewById(R.id.lvSearchEquipments);
						if (lvSearchEquipments != null) {
							SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments
									.getAdapter();
							ArrayList<EquipmentItem> arrayEquipment = new ArrayList<EquipmentItem>();
							// Each row is inserted at index 0, so the list ends up in reverse
							// display order: rows A, B, C are sent as C, B, A.
							for (int i = 0; i < lvSearchEquipments.getCount(); i++) {
								arrayEquipment.add(0, adapter
										.getItem(i));
							}
							checkEquipmentPermission(arrayEquipment);
						}

					}
				});

		UIHelper.createEventClick(this, R.id.btnAdvanceSearch,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickInspectionActivity.this.showAdvanceModeInSearchEquipmentForm(!QuickInspectionActivity.this.mIsShowAdvanceSearch);

					}
				});

		// Hidden until a search result reports that a previous search can be restored.
		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack, View.GONE);
		UIHelper.createEventClick(this, R.id.btnGridEquipmentBack,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						QuickInspectionActivity.this.mEquipmentsBusiness.backPreviousSearch(QuickInspectionActivity.this);
					}
				});

		// get job data
		SearchCriteriaItem searchData = this.mBusiness.getJobSearchData(this.mInspection.getJob());
		// When the business holds saved search criteria for this job, the form is filled with them
		// and the search starts immediately while the screen is loading.
		if (searchData != null) {
			this.mEquipmentSearchForm.fillData(searchData);
			this.mEquipmentSearchForm.search();
		}

	}

	/**
	 * Sorts the given list with a comparator configured from the shared global sort settings, then
	 * scrolls back to the selected row, whose position may have moved.
	 */
	private void sortEquipments(int listViewId) {
		ListView lvEquipments = (ListView) this.findViewById(listViewId);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			SortEquipmentComparator sorter = new SortEquipmentComparator();
			GlobalSettings settings = GlobalSettings.getInstance();
			sorter.sortField = settings.getQuickInspectionEquipmentSortingField();
			sorter.sortDesc = settings.getQuickInspectionEquipmentSortingDesc();
			adapter.sort(sorter);
			if (adapter.getSelectedItem() != null) {
				EquipmentItem equipItem = adapter.getSelectedItem();
				lvEquipments.setSelection(adapter.getPosition(equipItem));
			}

		}
	}

	/**
	 * Displays the equipment in the details bar (null clears it) and enables the comment field
	 * only when an equipment is given.
	 */
	private void showEquipmentDetails(EquipmentItem equipment) {
		if (this.mEquipmentDetailsBar != null)
			this.mEquipmentDetailsBar.displayInfo(equipment);
		UIHelper.setEnableControl(this, R.id.txtJobComment, equipment != null);
		if (equipment != null) {
			UIHelper.setBackgroundResourceForControl(this, R.id.txtJobComment,
					R.drawable.textbox_border_quick_inspection);
		} else {
			UIHelper.setBackgroundResourceForControl(this, R.id.txtJobComment,
					R.drawable.textbox_border_quick_inspection_disable);
		}
		// Setting this text fires the txtJobComment watcher. It writes the same text back into the
		// selected inspection row and sets the changed flag, so the previous flag is restored
		// afterwards and selecting a row alone does not mark the inspection as changed.
		boolean wasChanged = this.mInspection != null && this.mInspection.getIsChanged();
		UIHelper.setTextForTextView(
				this,
				R.id.txtJobComment,
				equipment != null ? StringHelper.getEscapeNullValue(equipment
						.getInspectionComment()) : "");
		if (this.mInspection != null)
			this.mInspection.setIsChanged(wasChanged);
	}

	private void changeJobStatus(Enums.StatusValue status) {
		ListView lvEquipments = (ListView) this.findViewById(R.id.lvEquipments);
		// Nothing happens for an empty inspection list.
		if (lvEquipments == null || lvEquipments.getCount() == 0)
			return;
		
		SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
				.getAdapter();
		if (adapter != null) {
			RadioGroup radApplyStatusGroup = (RadioGroup) this
					.findViewById(R.id.radApplyStatusGroup);
			// The radio group picks the scope: the selected row only, or every row in the list.
			// The status is stored as its numeric value, and the changed flag is set only when
			// some row was updated; the chart redraw follows in both cases.
			switch (radApplyStatusGroup.getCheckedRadioButtonId()) {
				case R.id.radApplyStatusSelected:
					if (adapter.getSelectedItem() != null) {
						adapter.getSelectedItem().setInspectionStatus(status.getValue());
						adapter.notifyDataSetChanged();
						this.mInspection.setIsChanged(true);
					}
					break;
				case R.id.radApplyStatusAll: {
					if (adapter.getCount() > 0) {
						for (int i = 0; i < adapter.getCount(); i++) {
							adapter.getItem(i).setInspectionStatus(status.getValue());
						}
						adapter.notifyDataSetChanged();
						this.mInspection.setIsChanged(true);
					}
					break;
				}
			}
			this.drawChart();
		}
	}

	/**
	 * Hides all panes and button bars, then shows the ones for the requested pane; any id other
	 * than layoutChart or layoutFindEquipment falls through to the equipment details pane.
	 */
	private void showHideLayouts(int layoutId) {
		this.mCurrentLayoutId = layoutId;

		UIHelper.setVisibleControl(this, R.id.layoutEquipmentDetails, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutChart, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutGeneralButtons, View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipmentButtons, View.GONE);

		// only displayed when the chart or the equipment search is active
		UIHelper.setVisibleControl(this, R.id.btnSwitch, View.GONE);

		switch (this.mCurrentLayoutId) {
			case R.id.layoutChart:
				UIHelper.setVisibleControl(this, R.id.layoutChart, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.btnSwitch, View.VISIBLE);
				break;
			case R.id.layoutFindEquipment:
				UIHelper.setVisibleControl(this, R.id.layoutFindEquipment, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.layoutFindEquipmentButtons, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.btnSwitch, View.VISIBLE);
				break;
			default:
				UIHelper.setVisibleControl(this, R.id.layoutEquipmentDetails, View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.layoutGeneralButtons, View.VISIBLE);
				break;
		}
	}

	/**
	 * Collapsing (false) sets the form to wrap its content, hides the location and placement
	 * fields, shows the result list chosen by mIsShowSearchCategoryList and enables the select
	 * buttons from that list's state. Expanding (true) lets the form fill the pane, shows the
	 * extra fields, hides both result lists and disables the add and select buttons.
	 */
	private void showAdvanceModeInSearchEquipmentForm(boolean show) {

		this.mIsShowAdvanceSearch = show;

		LinearLayout layoutSearchForm = (LinearLayout) this
				.findViewById(R.id.layoutSearchForm);
		if (!show) {
			UIHelper.setBackgroundResourceForControl(this,
					R.id.btnAdvanceSearch,
					R.drawable.button_quick_inspection);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter,
					View.VISIBLE);
			// Updates the label that summarizes the advanced filters while their fields are
			// hidden.
			this.mEquipmentSearchForm.refreshAdvanceFilterLabel();
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.GONE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.GONE);

			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar,
					mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvSearchCategories,
					mIsShowSearchCategoryList ? View.VISIBLE : View.GONE);

			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar,
					mIsShowSearchCategoryList ? View.GONE : View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lvSearchEquipments,
					mIsShowSearchCategoryList ? View.GONE : View.VISIBLE);
			
			ListView lvEquipments = (ListView) this
					.findViewById(R.id.lvSearchEquipments);
			boolean itemSelected = false;
			boolean hasEquipments = false;
			if (lvEquipments != null) {
				SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
						.getAdapter();
				if (adapter != null && adapter.getCount() > 0) {
					hasEquipments = true;
					if (adapter.getSelectedItem() != null) {
						itemSelected = true;
					}
				}
			}
			this.setEnableImageButton(R.id.btnAddEquipment, true);
			this.setEnableImageButton(R.id.btnSearchSelect,
					itemSelected);
			this.setEnableImageButton(R.id.btnSearchSelectAll,
					hasEquipments);

		} else {
			UIHelper.setBackgroundResourceForControl(this,
					R.id.btnAdvanceSearch,
					R.drawable.button_quick_inspection_toogle);
			UIHelper.setVisibleControl(this, R.id.lblSearchAdvanceFilter,
					View.GONE);
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement, View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement, View.VISIBLE);

			UIHelper.setVisibleControl(this, R.id.categroyListLabelBar, View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvSearchCategories,View.GONE);

			UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar,View.GONE);
			UIHelper.setVisibleControl(this, R.id.lvSearchEquipments,View.GONE);
			
			setEnableImageButton(R.id.btnAddEquipment,false);
			setEnableImageButton(R.id.btnSearchSelect,false);
			setEnableImageButton(R.id.btnSearchSelectAll,false);

		}

	}

	/**
	 * Recomputes button states from both adapters. The search half enables sorting when there are
	 * results, and enables select and select-all only while the advanced form is collapsed. The
	 * inspection half enables sorting when there are rows, and enables the status, remove and edit
	 * controls only when a row is selected.
	 */
	private void refreshGridEquipmentButtons() {

		boolean itemSelected = false;
		boolean itemInspectedSelected = false;
		boolean hasEquipments = false;
		boolean inspectionHasEquipments = false;

		ListView lvEquipments = (ListView) this
				.findViewById(R.id.lvSearchEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			if (adapter != null && adapter.getCount() > 0)
				hasEquipments = true;
			if (hasEquipments && adapter.getSelectedItem() != null) {
				itemSelected = true;
			}
		}

		this.setEnableImageButton(R.id.btnGridSearchEquipmentSort,
				hasEquipments);
		this.setEnableImageButton(R.id.btnSearchSelect,
				!this.mIsShowAdvanceSearch && itemSelected);
		this.setEnableImageButton(R.id.btnSearchSelectAll,
				!this.mIsShowAdvanceSearch && hasEquipments);

		lvEquipments = (ListView) this.findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
					.getAdapter();
			if (adapter != null && adapter.getCount() > 0)
				inspectionHasEquipments = true;
			if (inspectionHasEquipments && adapter.getSelectedItem() != null) {
				itemInspectedSelected = true;
			}
		}

		this.setEnableImageButton(R.id.btnGridEquipmentSort,
				inspectionHasEquipments);
		UIHelper.setEnableControl(this, R.id.radApplyStatusGroup,
				itemInspectedSelected);
		this.setEnableImageButton(R.id.btnGridEquipmentRemove, itemInspectedSelected);
		UIHelper.setEnableControl(this, R.id.btnStatusOK, itemInspectedSelected);
		UIHelper.setEnableControl(this, R.id.btnStatusNC, itemInspectedSelected);
		UIHelper.setEnableControl(this, R.id.btnStatusM, itemInspectedSelected);

		UIHelper.setEnableControl(this, R.id.radApplyStatusSelected,
				itemInspectedSelected);
		UIHelper.setEnableControl(this, R.id.radApplyStatusAll,
				itemInspectedSelected);
		this.setEnableImageButton(R.id.btnEditEquipment, itemInspectedSelected);
	}

	/**
	 * Runs only while the chart pane is visible; the chart object is created on first use. One set
	 * of per-status counts from the business feeds both the pie and the legend control, and the
	 * title shows the job description.
	 */
	private void drawChart() {
		if (this.mCurrentLayoutId == R.id.layoutChart) {
			if (this.mChart == null)
				this.mChart = new SummaryEquipmentStatusChart(this, this);

			HashMap<Integer, Integer> jobStatusCounts = this.mBusiness.getEquipmentStatusSummary(this.mInspection);
			this.mChart.setSummaryStatusCounts(jobStatusCounts);

			this.mChart.drawChart((ViewGroup) this.findViewById(R.id.layoutPieChart));

			StatusValueLegends ctrlLegends = (StatusValueLegends) this.findViewById(R.id.ucStatusValueLegends);
			ctrlLegends.refreshStatusValueCounts(jobStatusCounts);

			UIHelper.setTextForTextView(this, R.id.tvChartTitle, this.mInspection.getJob().getDescription());
		}
	}

	/**
	 * Shows the number of rows currently bound to the search list in the result title.
	 */
	private void countSearchEquipmentItems() {
		ListView lvEquipments = (ListView) this
				.findViewById(R.id.lvSearchEquipments);
		SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
				.getAdapter();
		int count = adapter.getCount();
		UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle,
				R.string.search_equipments_found_equipments, count,
				R.string._items);

	}

	/**
	 * Shows the number of rows currently in the inspection list in its header.
	 */
	private void countInspectedEquipmentItems() {
		ListView lvEquipments = (ListView) this.findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
				.getAdapter();
		int count = adapter.getCount();
		UIHelper.displayCountOfItems(this, R.id.tvInspectionEquipmentsTotal,
				R.string._equipment_list, count, R.string._items);
	}

	/**
	 * One watcher class serves every text field; the view id given at construction decides which
	 * job field, or the selected row's inspection comment, receives the text.
	 */
	private class GenericTextWatcher implements TextWatcher {

		private int mId;

		private GenericTextWatcher(int id) {
			this.mId = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Each write marks the inspection changed. For txtJobComment the text goes to the
			// selected inspection row and is dropped when no row is selected; an id not listed
			// here is ignored.
			JobItem job = QuickInspectionActivity.this.mInspection.getJob();
			String text = editable.toString();
			switch (this.mId) {
				case R.id.txtDescription:
					job.setDescription(text);
					QuickInspectionActivity.this.mInspection.setIsChanged(true);
					break;
				case R.id.txtOrderNo:
					job.setOrderNo(text);
					QuickInspectionActivity.this.mInspection.setIsChanged(true);
					break;
				case R.id.txtCustomerOrderNo:
					job.setCustomerOrderNo(text);
					QuickInspectionActivity.this.mInspection.setIsChanged(true);
					break;

				case R.id.txtComment:
					job.setComment(text);
					QuickInspectionActivity.this.mInspection.setIsChanged(true);
					break;

				case R.id.txtJobComment:
					ListView lvEquipments = (ListView) QuickInspectionActivity.this
							.findViewById(R.id.lvEquipments);
					if (lvEquipments != null) {
						SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvEquipments
								.getAdapter();
						if (adapter.getSelectedItem() != null) {
							adapter.getSelectedItem().setInspectionComment(text);
							QuickInspectionActivity.this.mInspection.setIsChanged(true);
						}
					}
					break;

			}
		}
	}
	
	/**
	 * Runs the permission checks on the inspection's equipment when the screen opens, but only
	 * when the job reports an equipment count of zero or no job is set. A missing inspection or an
	 * empty equipment list skips the checks.
	 */
	private void checkInvalidEquipmentWhenLoading(){
		ArrayList<EquipmentItem> itemsToCheck =  new ArrayList<EquipmentItem>();
		if(mInspection != null){
			if (this.mInspection.getJob() != null && this.mInspection.getJob().getEquipmentCount() > 0) {
				return;
			} else {
				itemsToCheck = this.mInspection.getEquipments();	
			}
			
		}
		
		if(itemsToCheck.size() == 0) return;
		
		int logonCompany = QuickInspectionActivity.this.mApplication.getUserCredentials().getCompany();
		// The company control category check is run with the logged-in user's company and is tried
		// first; the contact check runs only when it passes, so at most one dialog appears. In
		// either dialog, No drops the inspection and closes the screen, and Yes keeps it but
		// unchecks the auto-create document box.
		if (!this.mBusiness.checkEquipmentPermissionInCCControlCategory(itemsToCheck,logonCompany)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setMessage(R.string.add_equipment_of_invalid_companycompanyControlcategory);

			builder.setNeutralButton(R.string._no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							QuickInspectionActivity.this.mApplication.setQuickInspection(null);
							QuickInspectionActivity.this.finish();
						}
					});
			
			builder.setPositiveButton(R.string._yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							QuickInspectionActivity.this.turnOffAutoArchived();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = builder.create();
			// show it
			alertDialog.show();
		}else if (!this.mBusiness.checkEquipmentPermissionInContactControlCategory(itemsToCheck)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setMessage(R.string.add_equipment_of_invalid_contactControlcategory);

	
			builder.setNeutralButton(R.string._no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							QuickInspectionActivity.this.mApplication.setQuickInspection(null);
							QuickInspectionActivity.this.finish();
						}
					});
			
			builder.setPositiveButton(R.string._yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							QuickInspectionActivity.this.turnOffAutoArchived();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = builder.create();
			// show it
			alertDialog.show();
		}
	}
	
	/**
	 * Dialogs do not block, so each failing check returns right after showing its dialog and the
	 * items are added later from its Yes button. Yes adds them with the auto-create document box
	 * unchecked, No adds nothing, and items that pass both checks are added directly.
	 */
	private void checkEquipmentPermission(
			final ArrayList<EquipmentItem> arrayEquipment) {
		int logonCompany = QuickInspectionActivity.this.mApplication.getUserCredentials().getCompany();
		if (!this.mBusiness.checkEquipmentPermissionInCCControlCategory(arrayEquipment,logonCompany)) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setMessage(R.string.add_equipment_of_invalid_companycompanyControlcategory);

	
			builder.setNeutralButton(R.string._no, null);

			builder.setPositiveButton(R.string._yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							QuickInspectionActivity.this.addEquipmentToInpection(arrayEquipment,true);

						}
					});

			// create alert dialog
			AlertDialog alertDialog = builder.create();
			// show it
			alertDialog.show();
			return;
		}
		if (!this.mBusiness.checkEquipmentPermissionInContactControlCategory(arrayEquipment)) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setMessage(R.string.add_equipment_of_invalid_contactControlcategory);

	
			builder.setNeutralButton(R.string._no, null);

			builder.setPositiveButton(R.string._yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							QuickInspectionActivity.this.addEquipmentToInpection(arrayEquipment,true);

						}
					});

			// create alert dialog
			AlertDialog alertDialog = builder.create();
			// show it
			alertDialog.show();
			return;
		}
	
		//can add equipment to inspection
		this.addEquipmentToInpection(arrayEquipment,false);
		
	}

	private void addEquipmentToInpection(
			ArrayList<EquipmentItem> arrayEquipment,
			boolean turnOffAutoArchived) {
		// Unchecking the box fires its listener when one was attached in initLayoutGeneral, which
		// also clears the job's filed flag and marks the inspection changed.
		if (turnOffAutoArchived)
			UIHelper.setCheckedOnCompoundButton(QuickInspectionActivity.this,R.id.chkAutoCreateDocument, false);

		ListView lvSearchEquipments = (ListView) QuickInspectionActivity.this
				.findViewById(R.id.lvSearchEquipments);

		SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) lvSearchEquipments
				.getAdapter();
		// The business performs the add and reports back through onPostInspectionUpdateEquipment
		// or onPostInspectionUpdateListEquipment; the search counter and the first inspection
		// row's selection are then refreshed here.
		this.mBusiness.addOrUpdateListEquipmentToInspection(arrayEquipment);
		UIHelper.displayCountOfItems(this, R.id.tvSearchResultTitle,
				R.string.search_equipments_found_equipments, adapter.getCount(),
				R.string._items);

		ListView lvInspectedEquipments = (ListView) this
				.findViewById(R.id.lvEquipments);
		if (lvInspectedEquipments != null) {
			SearchEquipmentAdapter inspectedAdapter = (SearchEquipmentAdapter) lvInspectedEquipments
					.getAdapter();
			if (inspectedAdapter != null && inspectedAdapter.getCount() > 0)
				inspectedAdapter.setSelectedItem(inspectedAdapter
						.getItem(0));
		}
	}

	/**
	 * Used when the user keeps an inspection that failed a permission check at load; through the
	 * checkbox listener this also clears the job's filed flag.
	 */
	private void turnOffAutoArchived() {
		UIHelper.setCheckedOnCompoundButton(QuickInspectionActivity.this,R.id.chkAutoCreateDocument, false);
	}

	/**
	 * Records which result list is active so showAdvanceModeInSearchEquipmentForm can restore it,
	 * then shows that list with its label bar and hides the other.
	 */
	private void showResultList(boolean categoryList) {
		mIsShowSearchCategoryList = categoryList;
		UIHelper.setVisibleControl(this, R.id.categroyListLabelBar,
				categoryList ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.lvSearchCategories,
				categoryList ? View.VISIBLE : View.GONE);

		UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar,
				categoryList ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.lvSearchEquipments,
				categoryList ? View.GONE : View.VISIBLE);

	}

}
