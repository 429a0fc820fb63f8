/*
 * Drives a tablet screen where the user searches equipment, picks rows from the results and acts
 * on them: edit, inspect, discard, attach manuals, certificates and pictures, or copy one item
 * into several new ones. Searches, copies and file attachments run through a shared
 * ManageEquipmentBusiness, which calls back into the view methods here before and after each job.
 * Results then land in list adapters that the UI reads back on every click. Child screens
 * (sorting, QR scan, file picker, equipment editor, inspection review) are started for a result
 * and handled in onActivityResult. The screen flips between a find mode and a copy mode, and the
 * mIsCopy flag decides which buttons and list actions are live.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.BaseActivity;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowCheckedListener;
import onix.ep.inspection.adapters.IRowControlsClickListener;
import onix.ep.inspection.businesses.BaseBusiness;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.inspection.businesses.ManageEquipmentBusiness;
import onix.ep.inspection.classes.BaseImageSelector;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentCopyItem;
import onix.ep.inspection.classes.EquipmentSearchForm;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.inspection.comparators.SortEquipmentComparator;
import onix.ep.inspection.controls.EquipmentDetailsBar;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.GlobalApplication;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.EquipmentCategoryAdapter;
import onix.ep.inspection.gst10.adapters.EquipmentCopyAdapter;
import onix.ep.inspection.gst10.adapters.SearchEquipmentAdapter;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

/**
 * Implements three view callbacks: search, copy and manage. The same ManageEquipmentBusiness
 * instance is handed to the search form and the details bar, so every search and copy job reports
 * back to this activity.
 */
public class ManageEquipmentActivity extends BaseAppActivity
		implements
			EquipmentBusiness.ISearchEquipmentsView,
			EquipmentBusiness.ICopyEquipmentView,
			ManageEquipmentBusiness.IManageEquipmentView {
	/**
	 * Created in onInitControls before anything else that needs it, and nulled in onDestroy, so
	 * callbacks arriving after destroy would see null.
	 */
	private ManageEquipmentBusiness mBusiness;
	private EquipmentSearchForm mEquipmentSearchForm;
	private EquipmentDetailsBar mEquipmentDetailsBar;
	private BaseImageSelector mImageSelector;
	/**
	 * True while the copy panel is showing; set only by showHideLayoutCopyEquipment. It gates
	 * RFID/QR scan handling and row-check refreshes.
	 */
	private boolean mIsCopy = false;
	/**
	 * Tracks whether the location and placement search fields are expanded; the advance-search
	 * button toggles it.
	 */
	private boolean mIsShowAdvanceSearch = false;
	/**
	 * Path returned by the file picker for whichever add-file flow is active; each dialog resets
	 * it to empty when opened.
	 */
	private String mSelectedFilePath;
	/**
	 * The open add-user-manual or add-certificate dialog. Both flows share this field, so the
	 * picker result updates whichever dialog was opened last.
	 */
	private AlertDialog mAddFileDialog;
	/**
	 * First child of the content frame; its height is compared with the root view height to detect
	 * the soft keyboard.
	 */
	private View mActivityRootView;
	ArrayList<Integer> mSelectedIndices = new ArrayList<Integer>();
	/**
	 * Mirrors "CanBackPreviousSearch" from the last equipment search result, so copy mode can
	 * restore the back button's enabled state afterwards.
	 */
	boolean mCanBack = false;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_manage_equipment;
	}

	@Override
	protected void onInitControls() {
		// Order matters: the business object must exist before the search form, details bar and
		// click handlers that capture it.
		mBusiness = new ManageEquipmentBusiness(this);
		mEquipmentSearchForm = new EquipmentSearchForm(this, this, mBusiness);
		mImageSelector = new BaseImageSelector(this);

		mEquipmentDetailsBar =
				(EquipmentDetailsBar) findViewById(R.id.equipmentDetailsInfoBar);
		if (mEquipmentDetailsBar != null) {
			mEquipmentDetailsBar.initialize(this, mBusiness);
		}

		// Tag reads from the RFID reader take the same path as a QR scan, through
		// processScanGlobalId, so both only act while in copy mode.
		mRfidHandler = new RfidHandler(this, new RfidHandler.IProcessData() {
			@Override
			public void onProcessData(String data) {
				ManageEquipmentActivity.this.processScanGlobalId(data);
			}
		});

		initLayoutEquipments();
		initLayoutSearch();
		initLayoutCopyEquipment();
		// Starts collapsed. The panel has no height yet at this point, so the advance-mode sizing
		// would fall back to MATCH_PARENT anyway.
		showAdvanceModeInSearchEquipmentForm(false);
		// Sets the initial button enablement from an empty adapter: every selection-dependent
		// button starts disabled.
		updateCheckedItems();

		mActivityRootView = ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);

		mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Height the window has that the content lacks. For example, root 1200 px
						// and content 700 px gives 500, which is above 1200/3 = 400, so the bars
						// hide.
						int viewHeight = mActivityRootView.getRootView()
								.getHeight()
								- mActivityRootView.getHeight();

						// hide the details bars while the soft keyboard takes up the screen
						if (viewHeight > (mActivityRootView.getRootView()
								.getHeight() / 3))
						{
							UIHelper.setVisibleControl(
									ManageEquipmentActivity.this,
									R.id.equipmentDetailsTitleBar,
									View.GONE);
							UIHelper.setVisibleControl(
									ManageEquipmentActivity.this,
									R.id.equipmentDetailsInfoBar,
									View.GONE);
						} else {
							UIHelper.setVisibleControl(
									ManageEquipmentActivity.this,
									R.id.equipmentDetailsTitleBar,
									View.VISIBLE);
							UIHelper.setVisibleControl(
									ManageEquipmentActivity.this,
									R.id.equipmentDetailsInfoBar,
									View.VISIBLE);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before resultCode, so returning from the review screen always clears the search,
		// whether or not it reported RESULT_OK.
		if (requestCode == GlobalConstants.REVIEW_INSPECTION_RESULT_CODE) {
			mEquipmentSearchForm.clearSearch();
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			// The sorting screen returns its choice. An empty field leaves the settings and list
			// order unchanged.
			case GlobalConstants.SORTING_ACTIVITY_RESULT_CODE: {
				String sortingField =
						UIHelper.getIntentExtraString(data, "SortingField");
				boolean sortingDesc =
						UIHelper.getIntentExtraBoolean(data, "SortingDesc");
				if (!StringHelper.isNullOrEmpty(sortingField)) {
					GlobalSettings settings = GlobalSettings.getInstance();
					settings.setManageEquipmentSortingField(sortingField, true);
					settings.setManageEquipmentSortingDesc(sortingDesc, true);
					sortEquipments();
				}
				break;
			}
			case GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE: {
				String value =
						UIHelper.getIntentExtraString(data,
								"SelectQrCodeText");
				processScanGlobalId(value);
				break;
			}
			case GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE: {
				// All three file pickers share one request code, so the id of the button that
				// launched the picker tells them apart.
				int controlId =
						UIHelper.getIntentExtraInt(data,
								"FileDialogObjectId");
				mSelectedFilePath =
						UIHelper.getIntentExtraString(data,
								"FileDialogResultPath");
				ListView listView =
						(ListView) findViewById(R.id.lvEquipments);
				SearchEquipmentAdapter adapter =
						(SearchEquipmentAdapter) listView.getAdapter();

				// For manuals and certificates, the picker only fills the open dialog; nothing is
				// saved until the user presses OK there.
				if (controlId == R.id.btnAddUserManual) {
					updateDialogAddUserManual();
				} else if (controlId == R.id.btnAddCertificate) {
					updateDialogAddCertificate();
				} else if (controlId == R.id.btnAddPicture) {
					// A picture is attached straight away to every checked row. An image-selector
					// error is shown as a toast, but the add call still goes ahead with whatever
					// bitmap came back.
					Bitmap bmp =
							mImageSelector.getBitmapFromUrlChooseFile(mSelectedFilePath,
									requestCode);
					if (!StringHelper.isNullOrEmpty(mImageSelector.getErrorMessage())) {
						UIHelper.showToast(this, mImageSelector.getErrorMessage());
					}
					mBusiness.addPictureUrlToEquipments(
							adapter.getCheckedItems(),
							mSelectedFilePath, bmp,
							mImageSelector.getDescription());
				}
				break;
			}
			case GlobalConstants.EQUIPMENT_ACTIVITY_RESULT_CODE: {
				// A non-null equipment means the editor saved an item. It is merged into the list
				// unless the intent also marks it deleted.
				EquipmentItem equipment =
						AppUtils.getReturnedEquipmentFromIntent(data, mBusiness);
				if (equipment != null) {
					if (!AppUtils.checkDeleteEquipment(data)) {
						addCreateEquipmenttoList(equipment);
					}

				} else {
					// With no equipment returned, the extras either carry a deletion (removed
					// locally by its local and server ids) or nothing. In that case the whole
					// search is re-run to refresh the list.
					boolean isDelete =
							data.getExtras()
									.getBoolean(
											"action_delete_equipment");
					if (isDelete) {
						DoubleKey key = new DoubleKey();
						key.localId =
								data.getExtras().getString(
										"EquipmentLocalId");
						key.id =
								data.getExtras().getInt(
										"EquipmentId");
						removeEquipmentDeleted(key);
					} else {
						mEquipmentSearchForm.search();
					}
				}
				break;
			}
			default :
				break;
		}
	}

	/**
	 * Removes one row matched by its DoubleKey and moves the selection to a neighbour. A null key
	 * falls back to re-running the search, and if no row matches, the list is left as it is.
	 */
	private void removeEquipmentDeleted(DoubleKey key) {

		if (key == null) {
			mEquipmentSearchForm.search();
		} else {
			ListView lvEquipment =
					(ListView) findViewById(R.id.lvEquipments);
			if (lvEquipment != null) {
				SearchEquipmentAdapter adapter =
						(SearchEquipmentAdapter) lvEquipment.getAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					if (key.isEqual(adapter.getItem(i).getKey())) {
						// The selected row's position is taken before the removal, so
						// selectNextRowEquipment can pick the row that slides into that slot.
						EquipmentItem itemSelected =
								adapter.getSelectedItem();
						int pos = adapter.getPosition(itemSelected);
						adapter.remove(adapter.getItem(i));
						// Checked rows are also passed to removeCheckedItems here, after which the
						// counts and button states are recomputed.
						adapter.removeCheckedItems();
						adapter.notifyDataSetChanged();
						updateCheckedItems();
						selectNextRowEquipment(pos);
						return;
					}
				}
			}
		}
	}

	/**
	 * Selects the row now at pos, or the new last row when pos fell off the end. For example, with
	 * 5 rows and index 4 selected, deleting it leaves a count of 4, which equals pos, so row 3 is
	 * selected. An empty list selects nothing.
	 */
	private void selectNextRowEquipment(int pos) {
		ListView listView = (ListView) findViewById(R.id.lvEquipments);
		if (listView != null) {
			SearchEquipmentAdapter adapter =
					(SearchEquipmentAdapter) listView.getAdapter();
			EquipmentItem item;
			if (adapter.getCount() > pos) {
				item = adapter.getItem(pos);
				adapter.setSelectedItem(item);
			} else {
				if (adapter.getCount() == pos && pos > 0) {
					item = adapter.getItem(pos - 1);
					adapter.setSelectedItem(item);
				}
			}
		}
	}

	/**
	 * Merges an item returned from the editor. If the category list is showing, the screen
	 * switches to the equipment list holding only that item. Otherwise a row with the same key is
	 * replaced in place and kept checked, or the item is inserted at the top.
	 */
	private void addCreateEquipmenttoList(EquipmentItem equipment) {
		boolean isVisibleCategory;

		isVisibleCategory =
				((ListView) findViewById(R.id.lvCategories)).getVisibility() == View.VISIBLE;

		ListView lvEquipment =
				(ListView) findViewById(R.id.lvEquipments);

		if (lvEquipment != null) {
			SearchEquipmentAdapter adapter =
					(SearchEquipmentAdapter) lvEquipment.getAdapter();
			if (!isVisibleCategory) {
				boolean isEdit = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					// The loop does not stop on a match; every row with an equal key is swapped
					// for the new item at the same index.
					if (equipment.getKey().isEqual(
							adapter.getItem(i).getKey())) {
						adapter.setCheckedItem(adapter.getItem(i),
								false);
						adapter.remove(adapter.getItem(i));
						adapter.insert(equipment, i);
						adapter.setCheckedItem(equipment, true);
						isEdit = true;
					}
				}
				if (!isEdit) {
					adapter.insert(equipment, 0);
				}

			} else {
				// Leaving category view hides the back button, because the single-item list does
				// not come from a search that can be stepped back.
				showResultList(false);
				UIHelper.setVisibleControl(this,
						R.id.btnGridEquipmentBack, View.GONE);
				adapter.clear();
				adapter.add(equipment);
			}
			// The new or edited item becomes the selected row in both branches, before the counts
			// refresh.
			adapter.setSelectedItem(equipment);
			adapter.notifyDataSetChanged();
			updateCheckedItems();
		}
	}

	@Override
	protected boolean isEditChanged() {
		boolean result = false;
		ListView listView = (ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapterEquip =
				(SearchEquipmentAdapter) listView.getAdapter();
		if (adapterEquip.getCheckedItems().size() == 1) {

			ListView lvCopyEquipments =
					(ListView) findViewById(R.id.lvCopyEquipments);
			EquipmentCopyAdapter adapter =
					(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
			if (adapter.getCount() != 0) {
				AlertDialog.Builder builder =
						new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_confirm_save_messsage);
				builder.setNegativeButton(R.string._cancel, null);
				builder.setNeutralButton(R.string._no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int id) {
								ManageEquipmentActivity.this.finish();
							}
						});

				builder.setPositiveButton(R.string._yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int id) {
								saveCopyEquipment();

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				result = true;
			}

		}
		return result;
	}

	/**
	 * Returns from copy mode to find mode: it empties the copy list, restores the buttons,
	 * collapses advanced search and hides the missing serial/batch warning.
	 */
	private void switchScreen() {
		UIHelper.bindDataToListView(this, R.id.lvCopyEquipments, null);
		showHideLayoutCopyEquipment(false);
		enableButtonWhenCopy(true);
		showAdvanceModeInSearchEquipmentForm(false);
		TextView tv =
				(TextView) findViewById(R.id.tvNullSerialBatch);
		tv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Behind the Switch button. A prompt appears only when exactly one base row is checked and the
	 * copy list has entries; in any other case the click has no effect. "No" discards the copies
	 * and switches, and "Yes" saves them, after which a successful copy switches via
	 * onPostCopyEquipment.
	 */
	private void confirmSwitch() {
		ListView listView = (ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapterEquip =
				(SearchEquipmentAdapter) listView.getAdapter();
		if (adapterEquip.getCheckedItems().size() == 1) {

			ListView lvCopyEquipments =
					(ListView) findViewById(R.id.lvCopyEquipments);
			EquipmentCopyAdapter adapter =
					(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
			if (adapter.getCount() != 0) {
				AlertDialog.Builder builder =
						new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_confirm_save_messsage);
				builder.setNegativeButton(R.string._cancel, null);
				builder.setNeutralButton(R.string._no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int id) {
								switchScreen();
							}
						});

				builder.setPositiveButton(R.string._yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
													int id) {
								saveCopyEquipment();

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}

		}

	}

	/**
	 * Validates each copy row in order and hands the valid list to the business layer with the
	 * single checked item as the source. The business then calls onPreCopyEquipment and
	 * onPostCopyEquipment.
	 */
	private void saveCopyEquipment() {
		ListView listView = (ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapter =
				(SearchEquipmentAdapter) listView.getAdapter();
		if (adapter.getCheckedItems().size() == 1) {

			ListView lvCopyEquipments =
					(ListView) findViewById(R.id.lvCopyEquipments);
			EquipmentCopyAdapter copyAdapter =
					(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
			if (copyAdapter.getCount() != 0) {
				ArrayList<EquipmentCopyItem> list =
						new ArrayList<EquipmentCopyItem>();
				EquipmentCopyItem item;
				int inValidRow = 0;
				for (int i = 0; i < copyAdapter.getCount(); i++) {
					item = copyAdapter.getItem(i);
					if (!item.isValidConditionCopy()) {
						// Stores the 1-based row number so that a failure on the first row (index
						// 0) still gives 1 and trips the check below. Scanning stops at the first
						// bad row.
						inValidRow = i + 1;
						break;
					} else {
						list.add(item);
					}
				}

				// Any invalid row aborts the whole save with a required-fields toast; none of the
				// rows are copied.
				if (inValidRow > 0) {
					String error =
							String.format("%s",
									getString(R.string._equipment_require_fields));
					UIHelper.showToast(this, error);
					return;
				}
				mBusiness.copyEquipment(
						adapter.getCheckedItems().get(0), list, this);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops references to the form and business so they are not held after the activity is
		// destroyed.
		mEquipmentSearchForm = null;
		mBusiness = null;
	}

	@Override
	public void onPreSearchEquipments(EquipmentSearchParameters params) {
		showDialogProgress(R.string.search_equipments_find_equipment,
				R.string.search_equipment_progress_find_message, true);

		mEquipmentSearchForm.prepareSearch(params);
		UIHelper.bindDataToListView(this, R.id.lvCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvEquipments, null);

		updateCheckedItems();
		showResultList(false);
		showAdvanceModeInSearchEquipmentForm(false);

		hideKeyboard();
	}

	@Override
	public void onPostSearchEquipments(MethodResult result) {
		if (result.success && result.returnValue != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> values =
					(HashMap<String, Object>) result.returnValue;
			if (values != null) {
				if (values.containsKey("EquipmentCategories")) {
					@SuppressWarnings("unchecked")
					ArrayList<EquipmentCategory> categories =
							(ArrayList<EquipmentCategory>) values.get("EquipmentCategories");
					populateEquipmentCategoyToListView(categories);
					showResultList(true);
				} else if (values.containsKey("Equipments")) {
					mCanBack =
							(Boolean) values.get("CanBackPreviousSearch");
					// The back button is both shown and enabled from the flag.
					// enableButtonWhenCopy reuses mCanBack later to restore the button after copy
					// mode.
					UIHelper.setVisibleControl(this,
							R.id.btnGridEquipmentBack,
							(mCanBack) ? View.VISIBLE : View.GONE);
					setEnableImageButton(R.id.btnGridEquipmentBack,
							mCanBack);
					@SuppressWarnings("unchecked")
					ArrayList<EquipmentItem> equipments =
							(ArrayList<EquipmentItem>) values.get("Equipments");
					populateEquipmentToListView(equipments);
				}
			}
		}

		hideDialogProgress(true);
	}

	/**
	 * Sort is disabled during copy. Back is enabled only when copying is over and the last search
	 * allows going back.
	 */
	private void enableButtonWhenCopy(boolean isEnable) {
		setEnableImageButton(R.id.btnGridEquipmentBack,
				isEnable && mCanBack);
		setEnableImageButton(R.id.btnGridEquipmentSort, isEnable);
	}

	@Override
	public void onFillSearchEquipmentsForm(EquipmentSearchParameters params) {
		mEquipmentSearchForm.fillData(params);
	}

	@Override
	public void onOpenQuickInspection() {
		UIHelper.openActivity(this, QuickInspectionActivity.class);
	}

	@Override
	public void onOpenFullInspection() {
		UIHelper.openActivity(this, FullInspectionActivity.class);
	}

	@Override
	public void onPreEquipmentAddFile(String filePath) {
		showDialogProgress(R.string.manage_equipment_add_file,
				R.string.manage_equipment_add_file_message, true);
	}

	@Override
	public void onPostEquipmentAddFile(final MethodResult result) {
		hideDialogProgress(true);
		runOnUiThread(new Runnable() {
			public void run() {
				if (!result.success) {
					UIHelper.showToast(ManageEquipmentActivity.this,
							result.message);
				}
			}
		});
	}

	@Override
	public void onPreCopyEquipment(EquipmentItem equipment) {
		showDialogProgress(R.string.manage_equipment_copy,
				R.string.manage_equipment_copy_message, true);
	}

	@Override
	public void onPostCopyEquipment(final MethodResult result,
			final ArrayList<EquipmentItem> equipmentList) {
		hideDialogProgress(true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.success) {
					showHideLayoutCopyEquipment(false);
					addListEquipmentCopy(equipmentList);
					switchScreen();
				} else {
					UIHelper.showToast(ManageEquipmentActivity.this,
							result.message);
				}
			}
		});
	}

	/**
	 * Each item is inserted at index 0, so the list ends up reversed on top. Copies X, Y, Z show
	 * as Z, Y, X, and Z (the topmost) is selected.
	 */
	private void addListEquipmentCopy(
			ArrayList<EquipmentItem> equipmentList) {
		ListView lvEquipment =
				(ListView) findViewById(R.id.lvEquipments);

		if (lvEquipment != null) {
			SearchEquipmentAdapter adapter =
					(SearchEquipmentAdapter) lvEquipment.getAdapter();
			for (int i = 0; i < equipmentList.size(); i++) {
				adapter.insert(equipmentList.get(i), 0);
			}
			adapter.setSelectedItem(adapter.getItem(0));
		}
	}

	@Override
	public void onClearSearch() {
		ListView lvEquipments =
				(ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapter =
				(SearchEquipmentAdapter) lvEquipments.getAdapter();
		adapter.refreshSelectionBinding();
		UIHelper.bindDataToListView(this, R.id.lvCategories, null);
		UIHelper.bindDataToListView(this, R.id.lvEquipments, null);

		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack,
				View.GONE);
		updateCheckedItems();
		showAdvanceModeInSearchEquipmentForm(false);
		showResultList(false);
	}

	/**
	 * Resets the adapter's selection binding before the business reruns the previous search, which
	 * repopulates this same list.
	 */
	private void clearDataWhenClickBack() {
		ListView lvEquipments =
				(ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapter =
				(SearchEquipmentAdapter) lvEquipments.getAdapter();
		adapter.refreshSelectionBinding();
	}

	private void initLayoutEquipments() {
		// Check-all applies the checkbox's new state to every row, then refreshes the counts and
		// buttons.
		UIHelper.createEventClick(this, R.id.chkGridCheckAll,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CheckBox buttonView = (CheckBox) view;
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						adapter.setCheckedAllItem(buttonView.isChecked());
						updateCheckedItems();
					}
				});

		UIHelper.createEventClick(this, R.id.btnGridEquipmentSort,
				new View.OnClickListener() {
					public void onClick(View v) {

						// sorting is only available while the copy layout is hidden
						if (findViewById(R.id.layoutCopyEquipment) == null || findViewById(
								R.id.layoutCopyEquipment).getVisibility() != View.VISIBLE) {
							GlobalSettings settings =
									GlobalSettings.getInstance();
							Intent intent =
									new Intent(
											ManageEquipmentActivity.this,
											SortingActitvity.class);
							intent.putExtra("SortingObjectType", SortingActitvity.SORT_OBJECT_TYPE_EQUIPMENT);
							intent.putExtra("SortingField",
									settings.getManageEquipmentSortingField());
							intent.putExtra("SortingDesc",
									settings.getManageEquipmentSortingDesc());
							startActivityForResult(intent, GlobalConstants.SORTING_ACTIVITY_RESULT_CODE);
						}

					}
				});

		UIHelper.createEventClick(this, R.id.btnGridEquipmentRemove,
				new View.OnClickListener() {
					public void onClick(View v) {
						// Removing rows is blocked in copy mode. The adapter only drops checked
						// rows while more than one row is present, so a single remaining row is
						// never removed here.
						if (findViewById(R.id.layoutCopyEquipment) == null || findViewById(
								R.id.layoutCopyEquipment).getVisibility() != View.VISIBLE) {
							ListView listView =
									(ListView) findViewById(R.id.lvEquipments);
							if (listView != null) {
								SearchEquipmentAdapter adapter =
										(SearchEquipmentAdapter) listView.getAdapter();
								if (adapter.getCount() > 1) {
									adapter.removeCheckedItems();
								}
								updateCheckedItems();
							}
						}
					}
				});

		UIHelper.setVisibleControl(this, R.id.btnGridEquipmentBack,
				View.GONE);
		// Steps back to the previous search, for example from a category's equipment to the
		// category list. Results arrive through onPostSearchEquipments.
		UIHelper.createEventClick(this, R.id.btnGridEquipmentBack,
				new View.OnClickListener() {
					public void onClick(View v) {
						clearDataWhenClickBack();
						mBusiness.backPreviousSearch(ManageEquipmentActivity.this);
					}
				});

		ListView lvCategories =
				(ListView) findViewById(R.id.lvCategories);
		if (lvCategories != null) {
			// initialize view control
			lvCategories.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// The adapter is created by UIHelper and read back from the ListView, so the color
			// setup below writes into the adapter's own GridItemColors objects.
			UIHelper.initAdapterToListView(this, R.id.lvCategories,
					R.layout.listview_group_row_equipment_category,
					EquipmentCategoryAdapter.class);
			EquipmentCategoryAdapter adapter =
					(EquipmentCategoryAdapter) lvCategories.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridItemBackColor);
			colors.imageBackColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridImageBackColor);
			colors.textColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentTextColor);
			colors = adapter.getSelectedItemColors();
			colors.backColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridSelectedItemBackColor);
			colors.imageBackColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridSelectedImageBackColor);
			colors.textColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentTextColor);

			adapter.setRowControlsClickListener(new IRowControlsClickListener<EquipmentCategory>() {
				@Override
				public void onRowClick(EquipmentCategory category,
						int controlId) {
					// Only the expand cell drills into a category. Its id goes to the business,
					// which runs a new search and records it so the back button can return.
					if (controlId == R.id.cellExpand) {
						mBusiness.nextPreviousSearchOnCategory(
								category.id,
								ManageEquipmentActivity.this);
					}
				}
			});
		}

		ListView lvEquipments =
				(ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			// initialize view control
			lvEquipments.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			UIHelper.initAdapterToListView(this, R.id.lvEquipments,
					R.layout.listview_row_find_equipments,
					SearchEquipmentAdapter.class);
			SearchEquipmentAdapter adapter =
					(SearchEquipmentAdapter) lvEquipments.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridItemBackColor);
			colors.imageBackColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridImageBackColor);
			colors.textColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentTextColor);
			colors = adapter.getSelectedItemColors();
			colors.backColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridSelectedItemBackColor);
			colors.imageBackColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridSelectedImageBackColor);
			colors.textColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentTextColor);

			// While copying, check changes do not refresh the buttons, so copy-mode enablement
			// stays as showHideLayoutCopyEquipment set it.
			adapter.setRowCheckedClickListener(new IRowCheckedListener<EquipmentItem>() {
				@Override
				public void onChecked(EquipmentItem item, boolean isChecked) {
					if (!mIsCopy) {
						updateCheckedItems();
					}
				}
			});
		}

		showResultList(false);
	}

	private void initLayoutSearch() {
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment,
				View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipmentButtons,
				View.VISIBLE);
		AppUtils.initEquipmentSearchForm(mEquipmentSearchForm);

		UIHelper.createEventClick(this, R.id.btnReviewInspections,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current activity from GlobalApplication is the intent's context, and
						// nothing happens if none is registered. Its result comes back under
						// REVIEW_INSPECTION_RESULT_CODE, which clears the search.
						GlobalApplication app =
								(GlobalApplication) GlobalApplication.getInstance();
						BaseActivity activity = app.getCurrentActivity();
						if (activity != null) {
							Intent intent =
									new Intent(
											activity,
											ReviewInspectionsActivity.class);
							ManageEquipmentActivity.this.setResult(
									RESULT_OK, intent);
							startActivityForResult(intent, GlobalConstants.REVIEW_INSPECTION_RESULT_CODE);
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnAdvanceSearch,
				new View.OnClickListener() {
					public void onClick(View v) {
						showAdvanceModeInSearchEquipmentForm(!mIsShowAdvanceSearch);
					}
				});

		UIHelper.createEventClick(this, R.id.btnAddEquipment,
				new View.OnClickListener() {
					public void onClick(View v) {
						// An empty string is passed to the helper that opens the new-equipment
						// screen. The saved item returns through EQUIPMENT_ACTIVITY_RESULT_CODE.
						AppUtils.openNewEquipmentActivity("");
					}
				});

		UIHelper.createEventClick(this, R.id.btnEditEquipment,
				new View.OnClickListener() {
					public void onClick(View v) {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						// Edit and full inspection act only on exactly one checked row. The
						// enablement in updateCheckedItems matches this rule.
						if (adapter.getCheckedItems().size() == 1) {
							AppUtils.openEditEquipmentActivity(adapter
									.getCheckedItems().get(0));
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnDiscardEquipment,
				new View.OnClickListener() {
					public void onClick(View v) {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						// Starts a quick inspection for all checked rows with the STATUS_VALUE_M
						// status preset.
						mBusiness.newQuickInspectionWithStatus(
								adapter.getCheckedItems(),
								Enums.StatusValue.STATUS_VALUE_M);
					}
				});

		UIHelper.createEventClick(this, R.id.btnQuickInspection,
				new View.OnClickListener() {
					public void onClick(View v) {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						mBusiness.newQuickInspection(adapter
								.getCheckedItems());
					}
				});

		UIHelper.createEventClick(this, R.id.btnFullInspection,
				new View.OnClickListener() {
					public void onClick(View v) {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						if (adapter.getCheckedItems().size() == 1) {
							mBusiness.newFullInspection(adapter
									.getCheckedItems().get(0));
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnAddUserManual,
				new View.OnClickListener() {
					public void onClick(View v) {
						showAddUserManualDialog();
					}
				});

		UIHelper.createEventClick(this, R.id.btnAddCertificate,
				new View.OnClickListener() {
					public void onClick(View v) {
						showAddCertificateDialog();
					}
				});

		UIHelper.createEventClick(this, R.id.btnAddPicture,
				new View.OnClickListener() {
					public void onClick(View v) {
						// The picture picker opens directly, with no dialog; its result is
						// attached in onActivityResult under the btnAddPicture object id.
						Intent intent =
								new Intent(ManageEquipmentActivity.this,
										FileDialogActivity.class);
						intent.putExtra(
								"FileDialogSelectionMode",
								FileDialogActivity.MODE_SELECT_FILE);
						intent.putExtra(
								"FileDialogFormatFilter",
								new String[]{"png", "jpg", "jpeg"});
						intent.putExtra(
								"FileDialogStartPath",
								Environment.getExternalStorageDirectory().getPath());
						intent.putExtra(
								"FileDialogTitle",
								getString(R.string.manage_equipment_add_picture));
						intent.putExtra(
								"FileDialogObjectId",
								R.id.btnAddPicture);
						startActivityForResult(intent, GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
					}
				});
	}

	/**
	 * Swaps the find and copy panels and sets mIsCopy. Row checkboxes are disabled only on the row
	 * views currently attached to the ListView, so the adapter also gets the flag and applies it
	 * to rows it binds later while scrolling.
	 */
	private void showHideLayoutCopyEquipment(boolean isShow) {
		UIHelper.setVisibleControl(this, R.id.layoutCopyEquipment,
				(isShow ? View.VISIBLE : View.GONE));
		UIHelper.setVisibleControl(this,
				R.id.layoutCopyEquipmentButtons,
				(isShow ? View.VISIBLE : View.GONE));
		UIHelper.setVisibleControl(this, R.id.layoutFindEquipment,
				(isShow ? View.GONE : View.VISIBLE));
		UIHelper.setVisibleControl(this,
				R.id.layoutFindEquipmentButtons,
				(!isShow ? View.VISIBLE : View.GONE));
		UIHelper.setEnableControl(this, R.id.chkGridCheckAll, !isShow);
		mIsCopy = isShow;
		ListView listView =
				(ListView) findViewById(R.id.lvEquipments);
		for (int i = 0; i < listView.getChildCount(); i++) {

			ViewGroup itemLayout =
					(ViewGroup) listView.getChildAt(i);
			itemLayout.setEnabled(!isShow);
			CheckBox cb =
					(CheckBox) itemLayout.findViewById(R.id.cellCheck);
			if (cb != null) {
				cb.setEnabled(!isShow);
			}

		}
		SearchEquipmentAdapter adapter =
				(SearchEquipmentAdapter) listView.getAdapter();
		adapter.setIsCopy(mIsCopy);

	}

	/**
	 * Builds the copy panel hidden. Its list uses single choice, because the selected copy row is
	 * the target for EPC assignment and scans.
	 */
	private void initLayoutCopyEquipment() {
		UIHelper.setVisibleControl(this, R.id.layoutCopyEquipment,
				View.GONE);
		UIHelper.setVisibleControl(this,
				R.id.layoutCopyEquipmentButtons, View.GONE);

		final ListView lvCopyEquipments =
				(ListView) findViewById(R.id.lvCopyEquipments);
		if (lvCopyEquipments != null) {
			// initialize view control
			lvCopyEquipments.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			UIHelper.initAdapterToListView(this, R.id.lvCopyEquipments,
					R.layout.listview_row_copy_equipment,
					EquipmentCopyAdapter.class);
			EquipmentCopyAdapter adapter =
					(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridItemBackColor);
			colors.imageBackColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridImageBackColor);
			colors.textColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentTextColor);
			colors = adapter.getSelectedItemColors();
			colors.backColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridSelectedItemBackColor);
			colors.imageBackColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentGridSelectedImageBackColor);
			colors.textColor =
					UIHelper.getResourceInteger(this, R.color.ActivityManageEquipmentTextColor);

			// The copy adapter reports its row count, asks for a row to be scrolled into view, and
			// signals whether every row is valid, which shows or hides the missing serial/batch
			// warning.
			adapter.setListUpdateListener(new EquipmentCopyAdapter.IListUpdateListener() {
				@Override
				public void updateCount(int count) {
					UIHelper.displayCountOfItems(
							ManageEquipmentActivity.this,
							R.id.tvCopyEquipmentTotal, R.string._items,
							count);
				}

				@Override
				public void scrollTo(int pos) {
					lvCopyEquipments.setSelection(pos);
				}

				@Override
				public void checkValidData(boolean isValid) {
					TextView tv =
							(TextView) findViewById(R.id.tvNullSerialBatch);
					tv.setVisibility(isValid ? View.INVISIBLE : View.VISIBLE);
				}
			});
		}

		UIHelper.createEventClick(this, R.id.btnCopyEquipment,
				new View.OnClickListener() {
					public void onClick(View v) {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						// Enters copy mode only with exactly one checked row. That row becomes the
						// base item shown in the details bar, and the copy rows are reset from it.
						if (adapter.getCheckedItems().size() == 1) {
							showHideLayoutCopyEquipment(true);
							enableButtonWhenCopy(false);

							if (mEquipmentDetailsBar != null) {
								mEquipmentDetailsBar.displayInfo(adapter.getCheckedItems()
										.get(0));
							}
							ListView lvCopyEquipments =
									(ListView) findViewById(R.id.lvCopyEquipments);
							EquipmentCopyAdapter copyAdapter =
									(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
							copyAdapter.setBaseEquipment(adapter.getCheckedItems()
									.get(0));
							copyAdapter.resetData();
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnSwitch,
				new View.OnClickListener() {
					public void onClick(View v) {
						confirmSwitch();
					}
				});

		UIHelper.createEventClick(this, R.id.btnGetEPC,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Assigns the next free EPC from the business to the selected copy row. A
						// row whose EPC is already in the available list is left alone.
						ListView lvCopyEquipments =
								(ListView) findViewById(R.id.lvCopyEquipments);
						if ((lvCopyEquipments != null) && (lvCopyEquipments.getAdapter() != null)) {
							EquipmentCopyAdapter adapter =
									(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
							EquipmentCopyItem item =
									adapter.getSelectedItem();
							if (item != null) {
								ArrayList<String> epcs = mBusiness.getAvailbleEPCs();
								if (!epcs.contains(item.epc)) {
									// skip EPCs already assigned to other rows
									if (epcs.size() > 0) {
										for (int i = 0; i < adapter.getCount(); i++) {
											if (epcs.contains(adapter.getItem(i).epc)) {
												epcs.remove(adapter.getItem(i).epc);
											}
										}
									}
									// Example: if the available EPCs are [A, B, C] and another row
									// already uses A, A is removed and the selected row gets B. If
									// none remain, a toast says so.
									if (epcs.size() > 0) {
										item.epc = epcs.get(0);
										adapter.notifyDataSetChanged();
									} else {
										UIHelper.showToast(ManageEquipmentActivity.this,
												R.string.manage_equipment_no_available_epc);
									}
								}
							}
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnStartScan,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Connects the RFID reader; tags it reads arrive through the RfidHandler
						// callback set up in onInitControls.
						connectRfidDevice();
					}
				});

		UIHelper.createEventClick(this, R.id.btnQrCode,
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent =
								new Intent(ManageEquipmentActivity.this,
										SelectQrCodeActivity.class);
						startActivityForResult(intent, GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE);
					}
				});

		UIHelper.createEventClick(this, R.id.btnSave,
				new View.OnClickListener() {
					public void onClick(View v) {
						saveCopyEquipment();
					}
				});

	}

	/**
	 * Refills the category list from a search result and shows its count. A null list is treated
	 * as empty, giving a count of 0.
	 */
	private void populateEquipmentCategoyToListView(
			ArrayList<EquipmentCategory> items) {
		ListView lvCategories =
				(ListView) findViewById(R.id.lvCategories);
		if (lvCategories != null) {
			EquipmentCategoryAdapter adapter =
					(EquipmentCategoryAdapter) lvCategories.getAdapter();
			adapter.refreshSelectionBinding();
			adapter.clear();
			if ((items != null) && (items.size() > 0)) {
				adapter.addAll(items);
			}
		}

		UIHelper.displayCountOfItems(this, R.id.tvCategroiesTotal,
				R.string._items, (items == null) ? 0 : items.size());
	}

	/**
	 * Reloads the equipment list, sorts it by the saved settings, then selects the first row.
	 * Sorting comes first, so the selection lands on the top row of the sorted order.
	 */
	private void populateEquipmentToListView(
			ArrayList<EquipmentItem> items) {
		ListView lvEquipments =
				(ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapter = null;
		if (lvEquipments != null) {
			adapter =
					(SearchEquipmentAdapter) lvEquipments.getAdapter();
			adapter.refreshSelectionBinding();
			adapter.clear();
			if ((items != null) && (items.size() > 0)) {
				adapter.addAll(items);
			}
		}

		sortEquipments();
		updateCheckedItems();
		if (adapter.getCount() > 0) {
			adapter.setSelectedItem(adapter.getItem(0));
		}
	}

	/**
	 * Sorts with the field and direction saved in GlobalSettings; the sorting screen result
	 * updates both before calling this.
	 */
	private void sortEquipments() {
		ListView lvEquipments =
				(ListView) findViewById(R.id.lvEquipments);
		if (lvEquipments != null) {
			SearchEquipmentAdapter adapter =
					(SearchEquipmentAdapter) lvEquipments.getAdapter();
			SortEquipmentComparator sorter =
					new SortEquipmentComparator();
			GlobalSettings settings = GlobalSettings.getInstance();
			sorter.sortField = settings.getManageEquipmentSortingField();
			sorter.sortDesc = settings.getManageEquipmentSortingDesc();
			adapter.sort(sorter);
		}
	}

	/**
	 * Recomputes the totals text and every button's enabled state from the check count. Copy,
	 * manual, certificate and picture also need checkEquipmentPermissionInCCControlCategory to
	 * pass for the checked rows and the logged-on user's company.
	 */
	private void updateCheckedItems() {
		ListView lvEquipments =
				(ListView) findViewById(R.id.lvEquipments);
		SearchEquipmentAdapter adapter =
				(SearchEquipmentAdapter) lvEquipments.getAdapter();
		int checkedCount = adapter.getCheckedItems().size();
		int count = adapter.getCount();
		int logonCompany = mApplication.getUserCredentials().getCompany();
		boolean validEquipments = mBusiness.checkEquipmentPermissionInCCControlCategory(adapter.getCheckedItems(),
				logonCompany);
		// The title shows a "selected of total" form when anything is checked, and the plain total
		// otherwise.
		if (checkedCount > 0) {
			UIHelper.displayCountOfItems(this, R.id.tvEquipmentTotal,
					R.string._equipment_list, R.string._select,
					R.string._text_of, count, checkedCount);
		} else {
			UIHelper.displayCountOfItems(this, R.id.tvEquipmentTotal,
					R.string._equipment_list, count, R.string._items);
		}

		setEnableImageButton(R.id.btnCopyEquipment, checkedCount == 1 && validEquipments);
		setEnableImageButton(R.id.btnEditEquipment, checkedCount == 1);
		setEnableImageButton(R.id.btnGridEquipmentSort, count > 0);
		setEnableImageButton(R.id.btnGridEquipmentRemove, checkedCount > 0);

		setEnableHandleButton(R.id.btnDiscardEquipment, checkedCount > 0);
		setEnableHandleButton(R.id.btnQuickInspection, checkedCount > 0);
		setEnableHandleButton(R.id.btnFullInspection, checkedCount == 1);
		setEnableHandleButton(R.id.btnAddUserManual, checkedCount > 0 && validEquipments);
		setEnableHandleButton(R.id.btnAddCertificate, checkedCount > 0 && validEquipments);
		setEnableHandleButton(R.id.btnAddPicture, checkedCount > 0 && validEquipments);
		if (!mIsCopy) {
			UIHelper.setEnableControl(this, R.id.chkGridCheckAll,
					count > 0);
			UIHelper.setEnableControl(this, R.id.chkGridCheckAll,
					count > 0);
		} else {
			// In copy mode, the result list and sort button are disabled on every refresh,
			// overriding the sort enablement set above.
			lvEquipments.setEnabled(false);

			setEnableImageButton(R.id.btnGridEquipmentSort, false);
		}

		// Check-all shows as checked only when every row is checked and at least one row exists.
		// For example, 3 of 3 checked is ticked, while 0 rows gives unticked.
		UIHelper.setCheckedOnCompoundButton(this, R.id.chkGridCheckAll,
				count > 0 && checkedCount == count);
	}

	/**
	 * Enables or disables a text button and gives it the matching label color, so disabled actions
	 * look different.
	 */
	private void setEnableHandleButton(int id, boolean state) {
		UIHelper.setEnableControl(this, id, state);
		UIHelper.setTextColorResourceForTextView(this, id, state
				? R.color.DefaultLabelTextColor
				: R.color.DefaultTextColor);
	}

	private void showAdvanceModeInSearchEquipmentForm(boolean show) {
		mIsShowAdvanceSearch = show;
		LinearLayout layoutSearchForm =
				(LinearLayout) findViewById(R.id.layoutSearchForm);
		LinearLayout layoutLeftPanel =
				(LinearLayout) findViewById(R.id.layoutLeftPanel);
		TextView searchEquipmentLabel =
				(TextView) findViewById(R.id.searchEquipmentLabel);
		// Height for the expanded form: the left panel minus its label, for example 800 - 50 = 750
		// px. Before layout, both heights read 0, so the MATCH_PARENT fallback below is used.
		int fullHeight = 0;
		if (layoutLeftPanel != null && searchEquipmentLabel != null) {
			fullHeight =
					layoutLeftPanel.getHeight() - searchEquipmentLabel.getHeight();
		}
		// Collapsed mode shows the summary filter label and the handle-selection buttons, and
		// hides location and placement. Expanded mode does the reverse and stretches the form over
		// the panel.
		if (!show) {
			UIHelper.setBackgroundResourceForControl(this,
					R.id.btnAdvanceSearch, R.drawable.button_manage_equipment);
			UIHelper.setVisibleControl(this,
					R.id.lblSearchAdvanceFilter, View.VISIBLE);
			mEquipmentSearchForm.refreshAdvanceFilterLabel();
			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams =
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutSearchForm.setLayoutParams(layoutParams);
			}

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation,
					View.GONE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation,
					View.GONE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement,
					View.GONE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement,
					View.GONE);
			UIHelper.setVisibleControl(this, R.id.handleSelectionLabel,
					View.VISIBLE);
			UIHelper.setVisibleControl(this,
					R.id.layoutHandleSelectionButtons, View.VISIBLE);
		} else {
			UIHelper.setBackgroundResourceForControl(this,
					R.id.btnAdvanceSearch,
					R.drawable.button_manage_equipment_toogle);
			UIHelper.setVisibleControl(this,
					R.id.lblSearchAdvanceFilter, View.GONE);

			if (layoutSearchForm != null) {
				LinearLayout.LayoutParams layoutParams;
				if (fullHeight > 0) {
					layoutParams =
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									fullHeight);
				} else {
					layoutParams =
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT);
				}

				layoutSearchForm.setLayoutParams(layoutParams);
			}

			UIHelper.setVisibleControl(this, R.id.lblSearchLocation,
					View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.spnSearchLocation,
					View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.lblSearchPlacement,
					View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.txtSearchPlacement,
					View.VISIBLE);
			UIHelper.setVisibleControl(this, R.id.handleSelectionLabel,
					View.GONE);
			UIHelper.setVisibleControl(this,
					R.id.layoutHandleSelectionButtons, View.GONE);
		}
	}

	/**
	 * Exactly one of the two result lists is visible; the equipment header bars follow the
	 * equipment list.
	 */
	private void showResultList(boolean showCategoryList) {
		UIHelper.setVisibleControl(this, R.id.categroyListLabelBar,
				(showCategoryList ? View.VISIBLE : View.GONE));
		UIHelper.setVisibleControl(this, R.id.lvCategories,
				(showCategoryList ? View.VISIBLE : View.GONE));

		UIHelper.setVisibleControl(this, R.id.equipmentListLabelBar,
				(!showCategoryList ? View.VISIBLE : View.GONE));
		UIHelper.setVisibleControl(this, R.id.equipmentListHeaderBar,
				(!showCategoryList ? View.VISIBLE : View.GONE));
		UIHelper.setVisibleControl(this, R.id.lvEquipments,
				(showCategoryList ? View.GONE : View.VISIBLE));
	}

	/**
	 * Writes a scanned global id into the selected copy row's epc. This only happens in copy mode
	 * and only if no stored equipment already has that id and no other copy row holds it;
	 * otherwise the same "already exists" toast is shown.
	 */
	private void processScanGlobalId(String globalId) {
		if (mIsCopy && !StringHelper.isNullOrEmpty(globalId)) {
			ListView lvCopyEquipments =
					(ListView) findViewById(R.id.lvCopyEquipments);
			if ((lvCopyEquipments != null) && (lvCopyEquipments.getAdapter() != null)) {
				EquipmentCopyAdapter adapter =
						(EquipmentCopyAdapter) lvCopyEquipments.getAdapter();
				EquipmentCopyItem item =
						adapter.getSelectedItem();
				if (item != null) {
					EquipmentItem equipment =
							mBusiness.getEquipmentByGlobalId(globalId);
					if (equipment == null) {
						int pos = adapter.getPosition(item);

						for (int i = 0; i < adapter.getCount(); i++) {
							// The selected row itself is skipped, so rescanning the id it already
							// holds is not reported as a duplicate.
							if (i != pos) {
								if (globalId.equals(adapter.getItem(i).epc)) {
									UIHelper.showToast(
											this,
											R.string.manage_equipment_global_id_exist_messsage);
									return;
								}
							}
						}

						item.epc = globalId;
						adapter.notifyDataSetChanged();
					} else {
						UIHelper.showToast(
								this,
								R.string.manage_equipment_global_id_exist_messsage);
					}
				}
			}
		}
	}

	// #region UI Dialog

	private void showAddUserManualDialog() {
		// Starting with an empty path and no dialog means a late picker result cannot fill a
		// dialog from an earlier flow.
		mSelectedFilePath = "";
		mAddFileDialog = null;

		AlertDialog.Builder builder =
				new AlertDialog.Builder(ManageEquipmentActivity.this);

		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_equipments_add_user_manual, null);

		builder.setView(view);
		mAddFileDialog = builder.create();
		mAddFileDialog.show();

		// Views are looked up on the dialog after show(), because AlertDialog installs its content
		// view on show.
		TextView textView =
				(TextView) mAddFileDialog.findViewById(R.id.tvError);
		if (textView != null) {
			textView.setText("");
		}

		Button btnCancel =
				(Button) view.findViewById(R.id.btnCancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mAddFileDialog.cancel();
				}
			});
		}

		Button btnChoseFile =
				(Button) view.findViewById(R.id.btnChoseFile);
		if (btnChoseFile != null) {
			btnChoseFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent =
							new Intent(ManageEquipmentActivity.this,
									FileDialogActivity.class);
					intent.putExtra(
							"FileDialogSelectionMode",
							FileDialogActivity.MODE_SELECT_FILE);
					intent.putExtra(
							"FileDialogFormatFilter",
							new String[]{"pdf"});
					intent.putExtra(
							"FileDialogStartPath",
							Environment.getExternalStorageDirectory().getPath());
					intent.putExtra(
							"FileDialogTitle",
							getString(R.string.manage_equipment_add_user_manual));
					intent.putExtra(
							"FileDialogObjectId",
							R.id.btnAddUserManual);
					startActivityForResult(intent, GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
				}
			});
		}

		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		if (btnOK != null) {
			// OK stays disabled and grey until updateDialogAddUserManual accepts a picked file.
			btnOK.setEnabled(false);
			btnOK.setClickable(false);
			btnOK.setTextColor(Color.GRAY);

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EditText texbox =
							(EditText) mAddFileDialog.findViewById(R.id.txtDescription);
					TextView textView =
							(TextView) mAddFileDialog.findViewById(R.id.tvError);

					// A description is required. The chosen path and the typed text are then
					// applied to every checked row, and the dialog closes.
					if ((texbox == null) || (StringHelper.isNullOrEmpty(texbox.getText().toString()))) {
						if (textView != null) {
							textView.setText(getResources().getString(
									R.string._must_input_description));
						}
					} else {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						mBusiness.addUserManualToEquipments(
								adapter.getCheckedItems(), mSelectedFilePath,
								texbox.getText().toString());

						mAddFileDialog.cancel();
					}
				}
			});
		}
	}

	private void updateDialogAddUserManual() {
		if (mAddFileDialog != null) {
			Button okButton =
					(Button) mAddFileDialog.findViewById(R.id.btnOK);
			if (okButton != null) {
				okButton.setEnabled(false);
				okButton.setClickable(false);
				okButton.setTextColor(Color.GRAY);
			}
			TextView textView =
					(TextView) mAddFileDialog.findViewById(R.id.tvError);

			// A missing file leaves OK disabled and puts a message in the error text.
			File file = new File(mSelectedFilePath);
			if (!file.exists()) {
				if (textView != null) {
					textView.setText(getResources().getString(
							R.string._must_input_description));
				}
			} else {
				if (textView != null) {
					textView.setText("");
				}

				// documents are limited to 4 MB
				if (file.length() > BaseBusiness.MAX_DOCUMENT_SIZE) {
					if (textView != null) {
						textView.setText(getResources().getString(
								R.string._maximum_document_size_error));
					}
				} else {
					EditText texbox =
							(EditText) mAddFileDialog.findViewById(R.id.txtDescription);
					if (texbox != null) {
						String name =
								String.format(
										"%s: %s",
										getString(R.string._user_manual),
										IOHelper.getFileNameWithoutExtension(mSelectedFilePath));
						texbox.setText(name);
					}

					Button btnOK =
							(Button) mAddFileDialog.findViewById(R.id.btnOK);
					if (btnOK != null) {
						btnOK.setEnabled(true);
						btnOK.setClickable(true);
						btnOK.setTextColor(Color.WHITE);
					}
				}
			}
		}
	}

	/**
	 * Same flow as the user-manual dialog, but the picker also accepts images, and OK sends the
	 * file through addCertificateToEquipments.
	 */
	private void showAddCertificateDialog() {
		mSelectedFilePath = "";
		mAddFileDialog = null;

		AlertDialog.Builder builder =
				new AlertDialog.Builder(ManageEquipmentActivity.this);

		// Get the layout inflater
		LayoutInflater inflater = getLayoutInflater();
		View view =
				inflater.inflate(R.layout.dialog_equipments_add_certificate, null);

		builder.setView(view);
		mAddFileDialog = builder.create();
		mAddFileDialog.show();

		TextView textView =
				(TextView) mAddFileDialog.findViewById(R.id.tvError);
		if (textView != null) {
			textView.setText("");
		}

		Button btnCancel =
				(Button) view.findViewById(R.id.btnCancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mAddFileDialog.cancel();
				}
			});
		}

		Button btnChoseFile =
				(Button) view.findViewById(R.id.btnChoseFile);
		if (btnChoseFile != null) {
			btnChoseFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent =
							new Intent(ManageEquipmentActivity.this,
									FileDialogActivity.class);
					intent.putExtra(
							"FileDialogSelectionMode",
							FileDialogActivity.MODE_SELECT_FILE);
					intent.putExtra(
							"FileDialogFormatFilter",
							new String[]{"pdf", "png", "jpg", "jpeg"});
					intent.putExtra(
							"FileDialogStartPath",
							Environment.getExternalStorageDirectory().getPath());
					intent.putExtra(
							"FileDialogTitle",
							getString(R.string.manage_equipment_add_certificate));
					intent.putExtra(
							"FileDialogObjectId",
							R.id.btnAddCertificate);
					startActivityForResult(intent, GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
				}
			});
		}

		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		if (btnOK != null) {
			btnOK.setEnabled(false);
			btnOK.setClickable(false);
			btnOK.setTextColor(Color.GRAY);

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					EditText texbox =
							(EditText) mAddFileDialog.findViewById(R.id.txtDescription);
					TextView textView =
							(TextView) mAddFileDialog.findViewById(R.id.tvError);

					if ((texbox == null) || (StringHelper.isNullOrEmpty(texbox.getText().toString()))) {
						if (textView != null) {
							textView.setText(getResources().getString(
									R.string._must_input_description));
						}
					} else {
						ListView listView =
								(ListView) findViewById(R.id.lvEquipments);
						SearchEquipmentAdapter adapter =
								(SearchEquipmentAdapter) listView.getAdapter();
						mBusiness.addCertificateToEquipments(
								adapter.getCheckedItems(), mSelectedFilePath,
								texbox.getText().toString());

						mAddFileDialog.cancel();
					}
				}
			});
		}
	}

	/**
	 * Certificate counterpart of updateDialogAddUserManual: it applies the same existence and size
	 * checks, prefills the description with the certificate label, and re-enables OK only when the
	 * file passes.
	 */
	private void updateDialogAddCertificate() {
		if (mAddFileDialog != null) {
			Button okButton =
					(Button) mAddFileDialog.findViewById(R.id.btnOK);
			if (okButton != null) {
				okButton.setEnabled(false);
				okButton.setClickable(false);
				okButton.setTextColor(Color.GRAY);
			}
			TextView textView =
					(TextView) mAddFileDialog.findViewById(R.id.tvError);

			File file = new File(mSelectedFilePath);
			if (!file.exists()) {
				if (textView != null) {
					textView.setText(getResources().getString(
							R.string._must_input_description));
				}
			} else {
				if (textView != null) {
					textView.setText("");
				}

				// documents are limited to 4 MB
				if (file.length() > BaseBusiness.MAX_DOCUMENT_SIZE) {
					if (textView != null) {
						textView.setText(getResources().getString(
								R.string._maximum_document_size_error));
					}
				} else {
					EditText texbox =
							(EditText) mAddFileDialog.findViewById(R.id.txtDescription);
					if (texbox != null) {
						String name =
								String.format(
										"%s: %s",
										getString(R.string._certificate),
										IOHelper.getFileNameWithoutExtension(mSelectedFilePath));
						texbox.setText(name);
					}

					Button btnOK =
							(Button) mAddFileDialog.findViewById(R.id.btnOK);
					if (btnOK != null) {
						btnOK.setEnabled(true);
						btnOK.setClickable(true);
						btnOK.setTextColor(Color.WHITE);
					}
				}
			}
		}
	}

	// #endregion

	private void hideKeyboard() {
		// Hides the soft keyboard using the focused view's window token; if nothing has focus
		// there is no token and the call is skipped.
		InputMethodManager inputMethodManager =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
}
