/*
 * Shows one piece of equipment for viewing and editing, backed by an edit state that the
 * application holds and shares beyond this screen. onInitControls reads the intent extras to
 * decide which record to load, wires every control, and then passes the record to
 * EquipmentEditBusiness. The overridden view callbacks, such as onChangeEquipment,
 * onPostSaveEquipment and onPostUploadEquipment, then fill the form or close the screen. User
 * edits go from text watchers, spinner listeners and list listeners straight into the
 * EquipmentItem and set the changed flag, and the back button prompts on that flag. A permission
 * check on the logged-in company disables controls, while the license result and the network state
 * decide whether upload is enabled. Three tabs (picture, documents, properties) and a write-tag
 * panel share one screen and are switched through mTabIndex.
 */
package onix.ep.inspection.gst10.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IRowSelectionChangeListener;
import onix.ep.inspection.adapters.IRowTextChangedListener;
import onix.ep.inspection.adapters.ValueTextAdapter;
import onix.ep.inspection.businesses.BaseBusiness;
import onix.ep.inspection.businesses.EquipmentEditBusiness;
import onix.ep.inspection.businesses.ICheckLicenseView;
import onix.ep.inspection.classes.BaseImageSelector;
import onix.ep.inspection.classes.EquipmentEditItem;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.GlobalConstants;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.DataValueAdapter;
import onix.ep.inspection.gst10.adapters.DocumentAdapter;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.orderimportservice.entities.ArticleItem;
import onix.ep.orderimportservice.entities.ControlCategoryItem;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.utils.Constants;
import onix.ep.utils.IOHelper;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

/**
 * Implements both view interfaces so the business object can report edit, save, upload and license
 * results back to this screen.
 */
public class EquipmentActivity extends BaseAppActivity implements
		EquipmentEditBusiness.IEquipmentEditView, ICheckLicenseView {

	/**
	 * Starts the gallery or camera and turns the returned intent into a bitmap in
	 * onActivityResult.
	 */
	private BaseImageSelector mImageSelector;
	/**
	 * Set to null in onDestroy, and canEditEquipment creates it again if a call arrives after
	 * that.
	 */
	private EquipmentEditBusiness mBusiness;
	/**
	 * Taken from the application, so it outlives this activity. Every path that closes after a
	 * save, upload or "No" calls resetData so the next screen starts clean.
	 */
	private EquipmentEditItem mEquipmentEdit;

	/**
	 * 1 is the picture tab, 2 the document tab and 3 the property tab. Both showEquipmentTab and
	 * showLayoutWriteTag read it to decide which tab layout is visible.
	 */
	private int mTabIndex;
	/**
	 * The open user-manual dialog. onActivityResult reaches back into it through
	 * updateDialogAddUserManual, and hideKeyboard uses it too.
	 */
	private AlertDialog mAddFileDialog;
	/**
	 * The last path returned by the file dialog, shared by the certificate and user-manual flows.
	 * It is cleared to "" each time the user-manual dialog opens.
	 */
	private String mSelectedFilePath;
	/**
	 * Written only by onPostCheckLicense. It stays false until a license check succeeds, so before
	 * that, or when offline, onChangeNetworkState keeps upload disabled.
	 */
	private boolean mHasLicense;

	/**
	 * One instance is attached per text field and keyed by that field's view id. After every edit
	 * it copies the whole text into the matching EquipmentItem field.
	 */
	private class GenericTextWatcher implements TextWatcher {

		/**
		 * View id that picks which equipment setter afterTextChanged calls.
		 */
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

		/**
		 * Text set by code fires this as well as typing does, so filling the form marks the edit
		 * as changed. That is why onChangeEquipment and onInitControls clear the flag as their
		 * last step.
		 */
		@Override
		public void afterTextChanged(Editable editable) {
			// Fetched on each call rather than cached, so writes follow whatever equipment the
			// edit state holds right now, including one swapped in by processScanGlobalId.
			EquipmentItem equipment = mEquipmentEdit.getEquipment();
			String text = editable.toString();
			switch (this.mId) {
			case R.id.txtSerialNumber:
				equipment.setSerialNumber(text);
				break;
			case R.id.txtBatchNumber:
				equipment.setBatchNo(text);
				break;
			case R.id.txtOwnersId:
				equipment.setOwnerEquipmentID(text);
				break;
			case R.id.txtGlobalId:
				equipment.setGlobalId(text);
				break;
			case R.id.txtType:
				equipment.setType(text);
				break;
			// The model field is stored as the equipment's type info, not as a separate model
			// property.
			case R.id.txtModel:
				equipment.setTypeInfo(text);
				break;
			case R.id.txtWll:
				equipment.setWll(text);
				break;
			case R.id.txtSwl:
				equipment.setSwl(text);
				break;
			case R.id.txtCertificate:
				equipment.setCertificate(text);
				break;
			case R.id.txtProductYear:
				equipment.setProducedYear(text);
				break;
			case R.id.txtPlacement:
				equipment.setPlacement(text);
				break;
			case R.id.txtMaker:
				equipment.setMaker(text);
				break;
			case R.id.txtComment:
				equipment.setComment(text);
				break;
			}
			// Runs even if the new text equals the old or the id matched no case, so any text
			// event counts as a change.
			mEquipmentEdit.setIsChanged(true);
		}

	}

	/**
	 * True only when the intent carried no positive id, no local id and no global id. The article
	 * spinner listener reads it to decide whether picking an article counts as a change.
	 */
	boolean isNewEquipment = false;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_equipment;
	}

	/**
	 * Order matters here. The business object and edit state are created first because the init
	 * methods and canEditEquipment use them. The list adapters that onChangeEquipment casts are
	 * created in initLayoutTabs, so all three init calls run before the equipment data is bound.
	 */
	@Override
	protected void onInitControls() {
		mBusiness = new EquipmentEditBusiness(this);
		mEquipmentEdit = mApplication.getEquipmentEdit();
		mImageSelector = new BaseImageSelector(this);
		mTabIndex = 1;
		mHasLicense = false;
		// The edit state is shared, so a delete flag left over from earlier use is cleared.
		// onPostSaveEquipment later returns this flag to the caller as action_delete_equipment.
		mEquipmentEdit.setIsDelete(false);
		// Scanned RFID data takes the same path as a QR code result, through processScanGlobalId.
		mRfidHandler = new RfidHandler(this,
				new RfidHandler.IProcessData() {
					@Override
					public void onProcessData(String data) {
							processScanGlobalId(data);
					}
				});
		Intent intent = getIntent();
		DoubleKey key = new DoubleKey();
		key.id = UIHelper.getIntentExtraInt(intent, "EquipmentId");
		key.localId = UIHelper.getIntentExtraString(intent, "EquipmentLocalId");
		String globalId = UIHelper.getIntentExtraString(intent,
				"EquipmentGlobalId");
		EquipmentItem equipment = null;
		// Chooses how to load the record. With a positive id or a local id, the record is looked
		// up by key. With neither but a global id such as a scanned tag, it is looked up by global
		// id and stays null if no match is found. With none of the three, the screen creates a new
		// equipment and sets isNewEquipment.
		if (key.id <= 0 && StringHelper.isNullOrEmpty(key.localId)) {
			if (!StringHelper.isNullOrEmpty(globalId)) {
				equipment = mBusiness.getEquipmentByGlobalId(globalId);
			} else {
				if (StringHelper.isNullOrEmpty(globalId)) {
					isNewEquipment = true;
				}
			}
		} else {
			equipment = mBusiness.getEquipmentById(key);
		}
		// Starts with the write-tag panel hidden and the picture tab shown, because mTabIndex was
		// set to 1 above.
		initLayoutWriteTag();
		initLayoutDetails();
		initLayoutTabs();
		showLayoutWriteTag(false);
		showEquipmentTab();
		// Receives null both for a new equipment and for a global id that matched nothing.
		mBusiness.setEquipmentData(equipment);
		// When the edit state is not in edit mode, a global id from the intent is copied onto the
		// fresh record. This way a tag that matched no stored equipment becomes the new
		// equipment's id.
		if (!mEquipmentEdit.isEdit() && !StringHelper.isNullOrEmpty(globalId)) {
			mEquipmentEdit.getEquipment().setGlobalId(globalId);
		}
		// Delete is first enabled only for a negative key id. The next check then turns it off
		// again when the intent had no local id or the user lacks permission. Example: id -3 with
		// local id "a1" and permission leaves it enabled, while id 12 never enables it.
		if (mEquipmentEdit.getEquipment().getKey().id < 0) {
			UIHelper.setEnableControl(this, R.id.btnDeleteEquipment, true);
			this.setEnableImageButton(R.id.btnDeleteEquipment, true);
		} else {
			UIHelper.setEnableControl(this, R.id.btnDeleteEquipment, false);
			this.setEnableImageButton(R.id.btnDeleteEquipment, false);
		}
		boolean canEditEquipment = this.canEditEquipment();
		if (StringHelper.isNullOrEmpty(key.localId) || !canEditEquipment) {
			UIHelper.setEnableControl(this, R.id.btnDeleteEquipment, false);
			this.setEnableImageButton(R.id.btnDeleteEquipment, false);
		}
		// Offline there is no license check, so mHasLicense stays false and upload stays disabled.
		if (mApplication.isNetworkOnline()) {
			mBusiness.checkLicense(this);
		}
		// Cleared last, so the save prompt in isEditChanged only reacts to edits made after
		// loading.
		mEquipmentEdit.setIsChanged(false);
	}

	/**
	 * Returns true when it has shown the save prompt, which tells the caller not to close. The
	 * dialog then decides: Cancel keeps the screen, No discards the shared edit state and
	 * finishes, and Yes starts a save whose successful result closes the screen in
	 * onPostSaveEquipment. Returns false when there is no edit state or nothing changed.
	 */
	@Override
	protected boolean isEditChanged() {
		if (mEquipmentEdit != null) {
			boolean isChanged = mEquipmentEdit.getIsChanged();
			if (isChanged) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_confirm_save_messsage);

				builder.setNegativeButton(R.string._cancel, null);
				builder.setNeutralButton(R.string._no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								mEquipmentEdit.resetData();
								finish();
							}
						});

				/* Save & Close */
				builder.setPositiveButton(R.string._yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								mBusiness.saveEquipmentEdit(mEquipmentEdit); // then
																			// close
																			// activiy
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the upload button, because the network may have changed while the screen was
		// paused.
		this.onChangeNetworkState(mApplication.isNetworkOnline());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBusiness = null;
		mImageSelector = null;
	}

	@Override
	public void onChangeNetworkState(boolean isNetworkOnline) {
		// Upload needs both a license and a connection. For example, licensed but offline leaves
		// it disabled. onPostCheckLicense writes the same button, so the later of the two calls
		// wins.
		this.setEnableImageButton(R.id.btnUpload,
				(mHasLicense && isNetworkOnline));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BaseImageSelector.PICK_IMAGE_FROM_FILE_RESULT_CODE:
			case BaseImageSelector.PICK_IMAGE_FROM_CAMERA_RESULT_CODE:
				Bitmap bmp = mImageSelector.getBitmapFromIntent(data,
						requestCode);
				// The selector's error is shown as a toast, but changeLastestPicture is still
				// called with whatever bitmap came back.
				if (!StringHelper
						.isNullOrEmpty(mImageSelector.getErrorMessage())) {
					UIHelper.showToast(this, mImageSelector.getErrorMessage());
				}
				mBusiness.changeLastestPicture(bmp,
						mImageSelector.getDescription());
				break;
			case GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE:
				String value = UIHelper.getIntentExtraString(data,
						"SelectQrCodeText");
				processScanGlobalId(value);
				break;
			// The file dialog serves both document flows. FileDialogObjectId echoes back the
			// button id put into the launch intent, which tells the two flows apart.
			case GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE:
				int controlId = UIHelper.getIntentExtraInt(data,
						"FileDialogObjectId");
				mSelectedFilePath = UIHelper.getIntentExtraString(data,
						"FileDialogResultPath");
				if (controlId == R.id.btnAddCertificate) {
					// The certificate number is copied into the equipment and the details field
					// before the file is checked, so a rejected file still leaves the number set.
					mEquipmentEdit
							.getEquipment()
							.setCertificate(
									UIHelper.getTextOfControl(this,
											R.id.txtAddCertificate));
					UIHelper.setTextForTextView(this, R.id.txtCertificate,
							mEquipmentEdit.getEquipment().getCertificate());
					File file = new File(mSelectedFilePath);
					if (!file.exists()) {
						UIHelper.showToast(this, this.getResources().getString(
								R.string._must_input_description));
					} else {
						// Files larger than BaseBusiness.MAX_DOCUMENT_SIZE are refused. An
						// accepted file is stored with the description "<certificate label>:
						// <number>", built by the "%s: %s" format.
						if (file.length() > BaseBusiness.MAX_DOCUMENT_SIZE) {
							UIHelper.showToast(this, this.getResources()
									.getString(R.string._maximum_document_size_error));
						} else {
							mBusiness.addCertificateToEquipment(
									mSelectedFilePath,
									String.format("%s: %s",
											this.getString(R.string._certificate),
											mEquipmentEdit.getEquipment().getCertificate()));
						}
					}
				} else if (controlId == R.id.btnAddUserManual) {
					// For a user manual, the file checks and enabling of OK happen inside the
					// dialog that is still open.
					updateDialogAddUserManual();
				}
				break;
			}
		}
	}

	@Override
	public void onPostCheckLicense(boolean hasLicense, String message) {
		// The upload button needs both the license and edit permission here. The network state is
		// only taken into account later, by onChangeNetworkState.
		boolean canEditEquipment = this.canEditEquipment();
		mHasLicense = hasLicense;
		this.setEnableImageButton(R.id.btnUpload, hasLicense
				&& canEditEquipment);
	}

	@Override
	public void onChangeEquipment(final EquipmentEditItem equipmentEdit) {
		// Posts to the UI thread so that all view updates run there, whichever thread calls this.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EquipmentItem equipment = equipmentEdit.getEquipment();
				Spinner spnLocation = (Spinner) findViewById(R.id.spnLocation);
				if (spnLocation != null) {
					// Builds the same location list as initLayoutDetails, but from the business
					// object's locations for this equipment. If GlobalSettings has a current
					// location, only that entry is kept, and none if it is missing. Otherwise a
					// blank entry with IGNORE_VALUE_INT comes first, followed by every entry with
					// a positive id. Example: current 7 with ids {3,7,9} gives [7], while current
					// 0 gives [blank,3,7,9].
					ArrayList<LocationItem> items = mBusiness
							.getLocations(equipment.getLocationId());
					ArrayList<LocationItem> bindItems = new ArrayList<LocationItem>();
					if (items != null && items.size() > 0) {
						if (GlobalSettings.getInstance().getCurrentLocation() > 0) {
							for (int i = 0; i < items.size(); i++) {
								if (items.get(i).getLocationId() == GlobalSettings
										.getInstance().getCurrentLocation()) {
									bindItems.add(items.get(i));
									break;
								}
							}
						} else {
							LocationItem item = new LocationItem();
							item.setLocationId(Constants.IGNORE_VALUE_INT);// All
							item.setDescription("");
							bindItems.add(item);
							for (int i = 0; i < items.size(); i++) {
								if (items.get(i).getLocationId() > 0) {
									bindItems.add(items.get(i));
								}
							}
						}
					}
					UIHelper.bindDataToSpinner(EquipmentActivity.this,
							R.id.spnLocation, bindItems);
				}
				Spinner spnControlCategory = (Spinner) findViewById(R.id.spnControlCategory);
				if (spnControlCategory != null) {
					EquipmentItem equipmentItem = mEquipmentEdit
							.getEquipment();
					int logonCompany = mApplication.getUserCredentials()
							.getCompany();
					// When the logged-in company is neither owner nor supplier, the list offers
					// only the categories the cache marks as editable from the equipment's current
					// category. Otherwise it offers the full list. This branch reads the shared
					// edit state, not the equipmentEdit parameter.
					if (equipmentItem != null
							&& equipmentItem.getCompanyOwner() != logonCompany
							&& equipmentItem.getCompanySupplier() != logonCompany) {
						UIHelper.bindDataToSpinner(
								EquipmentActivity.this,
								R.id.spnControlCategory,
								mApplication
										.getCacheData()
										.getEditableControlCategoryList(
												equipmentItem
														.getControlCategory()));
					} else {
						UIHelper.bindDataToSpinner(EquipmentActivity.this,
								R.id.spnControlCategory, mApplication
										.getCacheData().getControlCategoryList());
					}
					// A blank first entry with IGNORE_VALUE_INT is inserted after binding, so the
					// category can be left unset. It must exist before the value is selected
					// further down.
					ValueTextAdapter<ControlCategoryItem> adapter = (ValueTextAdapter<ControlCategoryItem>) spnControlCategory
							.getAdapter();
					adapter.setPadding(10, 12);
					ControlCategoryItem item = new ControlCategoryItem();
					item.setControlCategoryId(Constants.IGNORE_VALUE_INT);
					item.setDescription("");
					item.setComment("");
					adapter.insert(item, 0);
				}
				Spinner spnArticle = (Spinner) findViewById(R.id.spnArticle);
				// For an existing record in edit mode, the article is locked and styled as
				// disabled. showLayoutWriteTag also skips it for that reason.
				if (equipmentEdit.isEdit()) {
					spnArticle.setClickable(false);
					spnArticle.setEnabled(false);
					spnArticle.setBackgroundResource(R.drawable.textbox_border_disabled_equipment);
				}
				// Selection runs after both lists are rebuilt, so the ids are matched against the
				// new entries.
				UIHelper.setSelectionValueOfSpinner(EquipmentActivity.this,
						R.id.spnLocation, equipment.getLocationId());
				UIHelper.setSelectionValueOfSpinner(EquipmentActivity.this,
						R.id.spnControlCategory, equipment.getControlCategory());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtSerialNumber, equipment.getSerialNumber());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtBatchNumber, equipment.getBatchNo());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtOwnersId, equipment.getOwnerEquipmentID());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtGlobalId, equipment.getGlobalId());
				// The global id is shown both in the details field and in the write-tag panel's
				// new EPC field.
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtNewEPC, equipment.getGlobalId());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtType, equipment.getType());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtModel, equipment.getTypeInfo());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtWll, equipment.getWll());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtSwl, equipment.getSwl());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtMaker, equipment.getMaker());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtProductYear, equipment.getProducedYear());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtCertificate, equipment.getCertificate());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtComment, equipment.getComment());
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtPlacement, equipment.getPlacement());
				UIHelper.setCheckedOnCompoundButton(EquipmentActivity.this,
						R.id.chkInactive, equipment.getInactive());
				UIHelper.setCheckedOnCompoundButton(EquipmentActivity.this,
						R.id.chkDiscarded, equipment.getIsDiscarded());
				// Binds the properties, passes the current edit permission to the adapter, and
				// selects the first row when there is one.
				UIHelper.bindDataToListView(EquipmentActivity.this,
						R.id.lvEquipmentProperties,
						equipmentEdit.getDataValues());
				ListView lvEquipmentProperties = (ListView) findViewById(R.id.lvEquipmentProperties);
				if (lvEquipmentProperties != null) {
					DataValueAdapter adapter = (DataValueAdapter) lvEquipmentProperties
							.getAdapter();
					adapter.setCanEdit(canEditEquipment());
					if (adapter.getCount() > 0) {
						adapter.setSelectedItem(adapter.getItem(0));
					}
				}
				UIHelper.displayCountOfItems(EquipmentActivity.this,
						R.id.tvPropertyCount, R.string._items, equipmentEdit
								.getDataValues().size());
				UIHelper.bindDataToListView(EquipmentActivity.this,
						R.id.lvEquipmentDocuments,
						equipmentEdit.getDocuments());
				// Selecting the first document also decides whether delete is enabled.
				setSelectedDocument();
				UIHelper.displayCountOfItems(EquipmentActivity.this,
						R.id.tvDocumentCount, R.string._items, equipmentEdit
								.getDocuments().size());
				// Permissions are applied after all data is bound, so the disabled styling lands
				// on the filled controls. The changed flag is then cleared, because binding set it
				// through the text watchers.
				showLastestPicture();
				checkEditableEquipment();
				mEquipmentEdit.setIsChanged(false);
			}
		});
	}

	/**
	 * The permission check takes a list, so the single equipment is wrapped in one. The result
	 * depends on the logged-in company, and the business object is recreated if onDestroy has
	 * already cleared it.
	 */
	private boolean canEditEquipment() {
		int logonCompany = mApplication.getUserCredentials().getCompany();
		ArrayList<EquipmentItem> verifiedEquipmentList = new ArrayList<EquipmentItem>();
		verifiedEquipmentList.add(mEquipmentEdit.getEquipment());
		if (mBusiness == null) {
			mBusiness = new EquipmentEditBusiness(this);
		}
		return mBusiness
				.checkEquipmentPermissionInCCControlCategory(
						verifiedEquipmentList, logonCompany);
	}

	/**
	 * Only disables controls. With permission it leaves every control as it is. Each control is
	 * turned off through UIHelper and also restyled, using the image or text button helpers or the
	 * disabled border drawable.
	 */
	private void checkEditableEquipment() {
		boolean canEditEquipment = canEditEquipment();
		if (!canEditEquipment) {
			UIHelper.setEnableControl(mActivity, R.id.btnChangeImage, false);
			this.setEnableImageButton(R.id.btnChangeImage, false);
			UIHelper.setEnableControl(mActivity, R.id.btnChangeImage2, false);
			this.setEnableImageButton(R.id.btnChangeImage2, false);
			UIHelper.setEnableControl(mActivity, R.id.btnRemoveImage, false);
			this.setEnableImageButton(R.id.btnRemoveImage, false);
			UIHelper.setEnableControl(mActivity, R.id.btnDeleteEquipment, false);
			this.setEnableImageButton(R.id.btnDeleteEquipment, false);
			// document tab
			UIHelper.setEnableControl(mActivity, R.id.btnAddCertificate, false);
			this.setEnableTextButton(R.id.btnAddCertificate, false);
			UIHelper.setEnableControl(mActivity, R.id.btnAddUserManual, false);
			this.setEnableTextButton(R.id.btnAddUserManual, false);
			UIHelper.setEnableControl(mActivity, R.id.btnDeleteDoccument, false);
			this.setEnableTextButton(R.id.btnDeleteDoccument, false);
			// write tag tab
			UIHelper.setEnableControl(mActivity, R.id.btnSwitch, false);
			this.setEnableImageButton(R.id.btnSwitch, false);
			UIHelper.setEnableControl(mActivity, R.id.btnWriteTag, false);
			this.setEnableImageButton(R.id.btnWriteTag, false);
			UIHelper.setEnableControl(mActivity, R.id.btnUpload, false);
			this.setEnableImageButton(R.id.btnUpload, false);
			UIHelper.setEnableControl(mActivity, R.id.btnSave, false);
			this.setEnableImageButton(R.id.btnSave, false);
			UIHelper.setEnableControl(mActivity, R.id.btnStartScan, false);
			this.setEnableImageButton(R.id.btnStartScan, false);
			UIHelper.setEnableControl(mActivity, R.id.btnQrCode, false);
			this.setEnableImageButton(R.id.btnQrCode, false);
			// details tab
			UIHelper.setEnableControl(mActivity, R.id.spnArticle, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.spnArticle,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.spnLocation, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.spnLocation,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtSerialNumber, false);
			UIHelper.setBackgroundResourceForControl(this,
					R.id.txtSerialNumber,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtBatchNumber, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtBatchNumber,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtOwnersId, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtOwnersId,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtGlobalId, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtGlobalId,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtType, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtType,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtModel, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtModel,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.spnControlCategory, false);
			UIHelper.setBackgroundResourceForControl(this,
					R.id.spnControlCategory,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtWll, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtWll,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtSwl, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtSwl,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtCertificate, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtCertificate,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtProductYear, false);
			UIHelper.setBackgroundResourceForControl(this,
					R.id.txtProductYear,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtPlacement, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtPlacement,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtMaker, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtMaker,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.txtComment, false);
			UIHelper.setBackgroundResourceForControl(this, R.id.txtComment,
					R.drawable.textbox_border_disabled_equipment);
			UIHelper.setEnableControl(mActivity, R.id.chkInactive, false);
			UIHelper.setEnableControl(mActivity, R.id.chkDiscarded, false);
			ListView lvEquipmentProperties = (ListView) findViewById(R.id.lvEquipmentProperties);
			if (lvEquipmentProperties != null) {
				DataValueAdapter adapter = (DataValueAdapter) lvEquipmentProperties
						.getAdapter();
				// Passes false here, so property rows become read-only too.
				adapter.setCanEdit(canEditEquipment);
			}
		}
	}

	/**
	 * Always selects the first document. Delete is allowed only when that document's key id is
	 * zero or negative. Example: a first document with id 15 disables delete, while id -2 enables
	 * it. An empty list disables it as well.
	 */
	private void setSelectedDocument() {
		ListView lvEquipmentDocuments = (ListView) findViewById(R.id.lvEquipmentDocuments);
		if (lvEquipmentDocuments != null) {
			DocumentAdapter adapter = (DocumentAdapter) lvEquipmentDocuments
					.getAdapter();
			if (adapter.getCount() > 0) {
				adapter.setSelectedItem(adapter.getItem(0));
				DocumentItem document = adapter.getSelectedItem();
				if (document != null) {
					if (document.getKey().id > 0) {
						this.setEnableTextButton(R.id.btnDeleteDoccument, false);
					} else {
						this.setEnableTextButton(R.id.btnDeleteDoccument, true);
					}
				} else {
					this.setEnableTextButton(R.id.btnDeleteDoccument, false);
				}
			} else {
				this.setEnableTextButton(R.id.btnDeleteDoccument, false);
			}
		}
	}

	@Override
	public void onAddedCertificate(MethodResult result) {
		// On success with a document, it is appended to the list and the count refreshed. The
		// certificate input is then cleared and swapped back for the list, and the first row is
		// reselected. A success with a null document changes nothing, and a failure shows its
		// message.
		if (result.success) {
			DocumentItem doc = (DocumentItem) result.returnValue;
			if (doc != null) {
				ListView lvEquipmentDocuments = (ListView) findViewById(R.id.lvEquipmentDocuments);
				if (lvEquipmentDocuments != null) {
					DocumentAdapter adapter = (DocumentAdapter) lvEquipmentDocuments
							.getAdapter();
					adapter.add(doc);
					UIHelper.displayCountOfItems(this, R.id.tvDocumentCount,
							R.string._items, adapter.getCount());
				}
				UIHelper.setTextForTextView(this, R.id.txtAddCertificate, "");
				UIHelper.setVisibleControl(this, R.id.lvEquipmentDocuments,
						View.VISIBLE);
				UIHelper.setVisibleControl(this, R.id.layoutAddCertificate,
						View.GONE);
				this.setSelectedDocument();
			}
		} else {
			UIHelper.showToast(this, result.message);
		}
	}

	@Override
	public void onAddedUserManual(MethodResult result) {
		// Works like onAddedCertificate but leaves txtAddCertificate alone. The visibility swap
		// and reselection happen only when the document list view is found.
		if (result.success) {
			DocumentItem doc = (DocumentItem) result.returnValue;
			if (doc != null) {
				ListView lvEquipmentDocuments = (ListView) findViewById(R.id.lvEquipmentDocuments);
				if (lvEquipmentDocuments != null) {
					DocumentAdapter adapter = (DocumentAdapter) lvEquipmentDocuments
							.getAdapter();
					adapter.add(doc);
					UIHelper.displayCountOfItems(this, R.id.tvDocumentCount,
							R.string._items, adapter.getCount());
					UIHelper.setVisibleControl(this, R.id.lvEquipmentDocuments,
							View.VISIBLE);
					UIHelper.setVisibleControl(this, R.id.layoutAddCertificate,
							View.GONE);
					this.setSelectedDocument();
				}
			}
		} else {
			UIHelper.showToast(this, result.message);
		}
	}

	@Override
	public void onChangePicture(MethodResult result) {
		// On success the picture tab is redrawn from the edit state's latest picture, not from the
		// result.
		if (!result.success) {
			UIHelper.showToast(this, result.message);
		} else {
			this.showLastestPicture();
		}
	}

	@Override
	public void onPreDeleteEquipment(EquipmentEditItem equipmentEdit) {
		// The progress dialog opened here is not closed by onPostDeleteEquipment below.
		showDialogProgress(R.string.delete_equipment_progress_title,
				R.string.delete_equipment_progress_message, true);
	}

	@Override
	public void onPostDeleteEquipment(MethodResult result) {
	}
	
	@Override
	public void onPreSaveEquipment(EquipmentEditItem equipmentEdit) {
		showDialogProgress(R.string.save_equipment_progress_title,
				R.string.save_equipment_progress_message, true);
	}

	@Override
	public void onPostSaveEquipment(final MethodResult result) {
		// The progress dialog is hidden before the result is shown. On success the id, local id
		// and delete flag go back to the caller, then the shared edit state is reset and the
		// screen closes. On failure the screen stays with a toast.
		hideDialogProgress(true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!result.success) {
					UIHelper.showToast(EquipmentActivity.this,
							result.message);
				} else {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("EquipmentId",
							mEquipmentEdit.getEquipment().getKey().id);
					returnIntent.putExtra("EquipmentLocalId",
							mEquipmentEdit.getEquipment().getKey().localId);
					returnIntent.putExtra("action_delete_equipment",mEquipmentEdit.getIsDelete());
					EquipmentActivity.this.setResult(RESULT_OK,
							returnIntent);
					mEquipmentEdit.resetData();
					finish();
				}
			}
		});
	}

	@Override
	public void onPreUploadEquipment() {
		// Upload is disabled while it runs. onPostUploadEquipment and onPostInvalidEPC turn it
		// back on.
		this.setEnableImageButton(R.id.btnUpload, false);
		showDialogProgress(R.string.upload_progress_title,
				R.string.equipment_upload_message, true);
	}

	@Override
	public void onPostUploadEquipment(final MethodResult result) {
		// Like a save, except the result intent carries no delete flag. The upload button is
		// re-enabled on both success and failure.
		hideDialogProgress(true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!result.success) {
					UIHelper.showToast(EquipmentActivity.this,
							result.message);
				} else {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("EquipmentId",
							mEquipmentEdit.getEquipment().getKey().id);
					returnIntent.putExtra("EquipmentLocalId",
							mEquipmentEdit.getEquipment().getKey().localId);
					EquipmentActivity.this.setResult(RESULT_OK,
							returnIntent);
					mEquipmentEdit.resetData();
					finish();
				}
				EquipmentActivity.this.setEnableImageButton(R.id.btnUpload,
						true);
			}
		});
	}

	@Override
	public void onPostInvalidEPC() {
		// Called when the EPC is rejected. "Yes" clears the global id to IGNORE_VALUE_STRING and
		// uploads again, and "No" leaves the record unchanged and not uploaded.
		hideDialogProgress(true);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EquipmentActivity.this.setEnableImageButton(R.id.btnUpload,
						true);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EquipmentActivity.this);
				builder.setMessage(R.string._invalid_epc_warning);
				builder.setNegativeButton(R.string._no, null);
				builder.setPositiveButton(R.string._yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								mEquipmentEdit.getEquipment().setGlobalId(
										Constants.IGNORE_VALUE_STRING);
								mBusiness.uploadEquipment(mEquipmentEdit);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	@Override
	public void onShowMessageUploadData(String message) {
		updateDialogProgressMessage(message, true);
	}

	/**
	 * The two EPC fields are display-only. The write-tag button shows the panel and the switch
	 * button hides it. Read and write EPC only report that they are not implemented.
	 */
	private void initLayoutWriteTag() {
		UIHelper.setEnableControl(this, R.id.txtCurrentEPC, false);
		UIHelper.setEnableControl(this, R.id.txtNewEPC, false);
		UIHelper.setBackgroundResourceForControl(this, R.id.txtCurrentEPC,
				R.drawable.textbox_border_disabled_equipment);
		UIHelper.setBackgroundResourceForControl(this, R.id.txtNewEPC,
				R.drawable.textbox_border_disabled_equipment);
		UIHelper.createEventClick(this, R.id.btnWriteTag,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLayoutWriteTag(true);
					}
				});
		UIHelper.createEventClick(this, R.id.btnSwitch,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLayoutWriteTag(false);
					}
				});
		UIHelper.createEventClick(this, R.id.btnReadEPC,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.showMessageNotImplement(EquipmentActivity.this);
					}
				});
		UIHelper.createEventClick(this, R.id.btnWriteEPC,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtils.showMessageNotImplement(EquipmentActivity.this);
					}
				});
		UIHelper.createEventClick(this, R.id.btnGetEPC,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A found EPC is written into both the panel and the details field. The
						// equipment picks it up through the GenericTextWatcher attached to
						// txtGlobalId.
						String globalId = mBusiness.getFirstAvailbleEPC();
						if (!StringHelper.isNullOrEmpty(globalId)) {
							UIHelper.setTextForTextView(EquipmentActivity.this,
									R.id.txtNewEPC, globalId);
							UIHelper.setTextForTextView(EquipmentActivity.this,
									R.id.txtGlobalId, globalId);
						} else {
							UIHelper.showToast(
									EquipmentActivity.this,
									R.string.manage_equipment_no_available_epc);
						}
					}
				});

	}

	/**
	 * Prepares the three spinners and their listeners, the checkboxes, the text watchers and
	 * length limits, and the upload, scan, QR, save and delete buttons.
	 */
	private void initLayoutDetails() {
		Spinner spnArticle = (Spinner) findViewById(R.id.spnArticle);
		if (spnArticle != null) {
			UIHelper.initAdapterToSpinner(EquipmentActivity.this,
					R.id.spnArticle,
					R.layout.spinner_simple_item, ValueTextAdapter.class);
			UIHelper.bindDataToSpinner(EquipmentActivity.this, R.id.spnArticle,
					mApplication.getCacheData().getArticleList());
			ValueTextAdapter<ArticleItem> adapter = (ValueTextAdapter<ArticleItem>) spnArticle
					.getAdapter();
			adapter.setPadding(10, 12);
			// A blank first entry with IGNORE_VALUE_INT lets the article stay unchosen.
			ArticleItem item = new ArticleItem();
			item.setArticleId(Constants.IGNORE_VALUE_INT);
			adapter.insert(item, 0);
			spnArticle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

				// Every selection, including the blank one, is passed to the business object. Only
				// a real article touches the flag, setting it for new equipment and clearing it
				// for existing equipment. Android also reports a spinner's first selection after
				// layout, so this runs without user input too.
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View view, int position, long id) {
					ValueTextAdapter<ArticleItem> adapter = (ValueTextAdapter<ArticleItem>) parentView
							.getAdapter();
					ArticleItem item = adapter.getItem(position);
					mBusiness
							.setArticleToEquipment(adapter.getItem(position));
					if (item.getArticleId() != Constants.IGNORE_VALUE_INT) {
						if (isNewEquipment) {
							mEquipmentEdit.setIsChanged(true);
						} else {
							mEquipmentEdit.setIsChanged(false);
						}
					}
				}

			});
		}
		// Uses the same filtering as onChangeEquipment, but starts from the full cached location
		// list.
		Spinner spnLocation = (Spinner) findViewById(R.id.spnLocation);
		if (spnLocation != null) {
			ArrayList<LocationItem> items = mApplication.getCacheData()
					.getLocationList();
			ArrayList<LocationItem> bindItems = new ArrayList<LocationItem>();
			if (items != null && items.size() > 0) {
				if (GlobalSettings.getInstance().getCurrentLocation() > 0) {
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getLocationId() == GlobalSettings
								.getInstance().getCurrentLocation()) {
							bindItems.add(items.get(i));
							break;
						}
					}
				} else {
					LocationItem item = new LocationItem();
					item.setLocationId(Constants.IGNORE_VALUE_INT);// All
					item.setDescription("");
					bindItems.add(item);
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getLocationId() > 0) {
							bindItems.add(items.get(i));
						}
					}
				}
			}
			UIHelper.initAdapterToSpinner(EquipmentActivity.this,
					R.id.spnLocation, R.layout.spinner_simple_item, ValueTextAdapter.class);
			UIHelper.bindDataToSpinner(EquipmentActivity.this,
					R.id.spnLocation, bindItems);
			((ValueTextAdapter<LocationItem>) spnLocation.getAdapter())
					.setPadding(10, 12);
			spnLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

				// Copies the chosen id into the equipment but marks a change only when it differs.
				// Example: equipment at location 5, choosing 5 again does nothing, while choosing
				// 8 sets the flag. Choosing the blank entry stores IGNORE_VALUE_INT.
				@Override
				public void onItemSelected(AdapterView<?> parentView,
						View view, int position, long id) {
					ValueTextAdapter<LocationItem> adapter = (ValueTextAdapter<LocationItem>) parentView
							.getAdapter();
					LocationItem item = adapter.getItem(position);
					int locationId = mEquipmentEdit.getEquipment()
							.getLocationId();
					if (item != null) {
						mEquipmentEdit.getEquipment().setLocationId(
								item.getLocationId());
						if (item.getLocationId() != locationId) {
							mEquipmentEdit.setIsChanged(true);
						}
					}
				}
			});
		}
		Spinner spnControlCategory = (Spinner) findViewById(R.id.spnControlCategory);
		if (spnControlCategory != null) {
			UIHelper.initAdapterToSpinner(EquipmentActivity.this,
					R.id.spnControlCategory, R.layout.spinner_simple_item, ValueTextAdapter.class);
			spnControlCategory
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

						// Follows the same rule as the location listener: the id is always stored,
						// but the flag is set only when the id changes.
						@Override
						public void onItemSelected(AdapterView<?> parentView,
								View view, int position, long id) {
							ValueTextAdapter<ControlCategoryItem> adapter = (ValueTextAdapter<ControlCategoryItem>) parentView
									.getAdapter();
							ControlCategoryItem item = adapter
									.getItem(position);
							int controlCategoryId = mEquipmentEdit
									.getEquipment().getControlCategory();
							if (item != null) {
								mEquipmentEdit.getEquipment().setControlCategory(item.getControlCategoryId());
								if (item.getControlCategoryId() != controlCategoryId) {
									mEquipmentEdit.setIsChanged(true);
								}
							}
						}
					});
		}

		// Discarded is always read-only on this screen, while toggling Inactive updates the
		// equipment and marks a change.
		UIHelper.setEnableControl(this, R.id.chkDiscarded, false);
		UIHelper.setTextColorForTextView(this, R.id.chkDiscarded,
				R.color.DefaultTextColor);
		UIHelper.createCheckedChangeListener(this, R.id.chkInactive,
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mEquipmentEdit.getEquipment().setInactive(isChecked);
						mEquipmentEdit.setIsChanged(true);
					}
				});

		// The global id cannot be typed. It changes only through RFID, QR code or Get EPC.
		UIHelper.setEnableControl(this, R.id.txtGlobalId, false);
		UIHelper.setBackgroundResourceForControl(this, R.id.txtGlobalId,
				R.drawable.textbox_border_disabled_equipment);

		// Each watcher's id must match the field it is attached to, because afterTextChanged uses
		// that id to pick the setter.
		UIHelper.createTextWatcher(this, R.id.txtSerialNumber,
				new GenericTextWatcher(R.id.txtSerialNumber));
		UIHelper.createTextWatcher(this, R.id.txtBatchNumber,
				new GenericTextWatcher(R.id.txtBatchNumber));
		UIHelper.createTextWatcher(this, R.id.txtOwnersId,
				new GenericTextWatcher(R.id.txtOwnersId));
		UIHelper.createTextWatcher(this, R.id.txtGlobalId,
				new GenericTextWatcher(R.id.txtGlobalId));
		UIHelper.createTextWatcher(this, R.id.txtType,
				new GenericTextWatcher(R.id.txtType));
		UIHelper.createTextWatcher(this, R.id.txtModel,
				new GenericTextWatcher(R.id.txtModel));
		UIHelper.createTextWatcher(this, R.id.txtWll,
				new GenericTextWatcher(R.id.txtWll));
		UIHelper.createTextWatcher(this, R.id.txtSwl,
				new GenericTextWatcher(R.id.txtSwl));
		UIHelper.createTextWatcher(this, R.id.txtMaker,
				new GenericTextWatcher(R.id.txtMaker));
		UIHelper.createTextWatcher(this, R.id.txtProductYear,
				new GenericTextWatcher(R.id.txtProductYear));
		UIHelper.createTextWatcher(this, R.id.txtCertificate,
				new GenericTextWatcher(R.id.txtCertificate));
		UIHelper.createTextWatcher(this, R.id.txtComment,
				new GenericTextWatcher(R.id.txtComment));
		UIHelper.createTextWatcher(this, R.id.txtPlacement,
				new GenericTextWatcher(R.id.txtPlacement));

		// Input caps per field. Most fields take 50 characters, model and maker 100, batch 30,
		// year 10 and comment 4000.
		UIHelper.setMaxLengthForTextControl(this, R.id.txtSerialNumber, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtBatchNumber, 30);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtOwnersId, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtGlobalId, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtType, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtModel, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtWll, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtSwl, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtMaker, 100);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtProductYear, 10);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtCertificate, 50);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtComment, 4000);
		UIHelper.setMaxLengthForTextControl(this, R.id.txtPlacement, 50);

		UIHelper.createEventClick(this, R.id.btnUpload,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any EPC rejection comes back through onPostInvalidEPC, and the final
						// result through onPostUploadEquipment.
						mBusiness.uploadEquipment(mEquipmentEdit);
					}
				});

		UIHelper.createEventClick(this, R.id.btnStartScan,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Connects the RFID reader. Its data arrives through the handler callback
						// set in onInitControls.
						connectRfidDevice();
					}
				});

		UIHelper.createEventClick(this, R.id.btnQrCode,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EquipmentActivity.this,
								SelectQrCodeActivity.class);
						startActivityForResult(intent,
								GlobalConstants.SELECT_QR_CODE_ACTIVITY_RESULT_CODE);
					}
				});

		UIHelper.createEventClick(this, R.id.btnSave,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Progress and closing are handled by onPreSaveEquipment and
						// onPostSaveEquipment.
						mBusiness.saveEquipmentEdit(mEquipmentEdit);
					}
				});
		UIHelper.createEventClick(this, R.id.btnDeleteEquipment,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								EquipmentActivity.this);
						builder.setMessage(R.string.confirm_delete);
						builder.setNegativeButton(R.string._no, null);
						builder.setPositiveButton(R.string._yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Runs only after the user confirms. Progress is shown by
										// onPreDeleteEquipment.
										mBusiness.deleteEquipmentEdit(mEquipmentEdit);
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});
		
	}

	/**
	 * Creates the property and document list adapters with their colours and listeners, then wires
	 * the tab buttons, the picture buttons, the document buttons and back.
	 */
	private void initLayoutTabs() {
		UIHelper.setVisibleControl(this, R.id.lvEquipmentDocuments, View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.layoutAddCertificate, View.GONE);
		ListView lvEquipmentProperties = (ListView) findViewById(R.id.lvEquipmentProperties);
		if (lvEquipmentProperties != null) {
			// Single choice mode lets each list keep one selected row. The adapters are created
			// here, and onChangeEquipment later fills them.
			lvEquipmentProperties.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			UIHelper.initAdapterToListView(this,
					R.id.lvEquipmentProperties,
					R.layout.listview_row_equipment_property,
					DataValueAdapter.class);
			DataValueAdapter adapter = (DataValueAdapter) lvEquipmentProperties
					.getAdapter();
			adapter.setCanEdit(canEditEquipment());
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentTextColor);
			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentTextColor);
			adapter.setRowTextChangedListener(new IRowTextChangedListener<DataValueItem>() {
				@Override
				public void onTextChanged(DataValueItem item, int controlId,
						String text) {
					// The value is replaced only when StringHelper.compare reports a difference.
					// This listener does not set the changed flag.
					if (StringHelper.compare(item.getValue().toString(), text,
							false) != 0) {
						item.setValue(text);
					}
				}
			});
		}
		ListView lvEquipmentDocuments = (ListView) findViewById(R.id.lvEquipmentDocuments);
		if (lvEquipmentDocuments != null) {
			lvEquipmentDocuments.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			UIHelper.initAdapterToListView(this,
					R.id.lvEquipmentDocuments,
					R.layout.listview_row_equipment_document,
					DocumentAdapter.class);
			DocumentAdapter adapter = (DocumentAdapter) lvEquipmentDocuments
					.getAdapter();
			GridItemColors colors = adapter.getItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentTextColor);
			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridSelectedItemBackColor);
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentGridSelectedImageBackColor);
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivityEquipmentTextColor);
			this.setEnableTextButton(R.id.btnDeleteDoccument, false);
			// Selecting a document with a zero or negative id marks the edit as changed and
			// enables delete. Documents with a positive id cannot be deleted here.
			adapter.setRowSelectionChangeListener(new IRowSelectionChangeListener<DocumentItem>() {
				@Override
				public void onSelectionChanged(DocumentItem document) {
					if (document != null) {
						if (document.getKey().id > 0) {
							EquipmentActivity.this.setEnableTextButton(
									R.id.btnDeleteDoccument, false);
						} else {
							mEquipmentEdit.setIsChanged(true);
							EquipmentActivity.this.setEnableTextButton(
									R.id.btnDeleteDoccument, true);
						}
					} else {
						EquipmentActivity.this.setEnableTextButton(
								R.id.btnDeleteDoccument, false);
					}
				}
			});
		}

		// Each tab button records its index and redraws the tabs. The index is also kept for when
		// the write-tag panel closes.
		UIHelper.createEventClick(this, R.id.btnTabPicture,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTabIndex = 1;
						showEquipmentTab();
					}
				});

		UIHelper.createEventClick(this, R.id.btnTabDocument,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTabIndex = 2;
						showEquipmentTab();
					}
				});

		UIHelper.createEventClick(this, R.id.btnTabProperty,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTabIndex = 3;
						showEquipmentTab();
					}
				});
		// tab Picture
		this.setEnableImageButton(R.id.btnRemoveImage, false);
		UIHelper.createEventClick(this, R.id.btnChangeImage,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mImageSelector.startActivityGallery();
					}
				});

		UIHelper.createEventClick(this, R.id.btnChangeImage2,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mImageSelector.startActivityCamera();
					}
				});

		UIHelper.createEventClick(this, R.id.btnRemoveImage,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mBusiness.removePicture();
					}
				});

		// tab document
		UIHelper.setMaxLengthForTextControl(this, R.id.txtAddCertificate, 100);
		// Only a document with a negative key id is removed, from both the adapter and the edit
		// state. For any other document the dialog closes with the list unchanged apart from the
		// count refresh.
		UIHelper.setEnableControl(mActivity, R.id.btnDeleteDoccument, false);
		UIHelper.createEventClick(this, R.id.btnDeleteDoccument,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ListView lvEquipmentDocuments = (ListView) findViewById(R.id.lvEquipmentDocuments);
						if (lvEquipmentDocuments != null) {
							final DocumentAdapter adapter = (DocumentAdapter) lvEquipmentDocuments
									.getAdapter();
							final DocumentItem item = adapter.getSelectedItem();
							if (item != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										EquipmentActivity.this);
								builder.setMessage(R.string.confirm_delete);
								builder.setTitle(R.string.dialog_confirm_delete_inspection_title);
								builder.setNegativeButton(R.string._no, null);
								builder.setPositiveButton(R.string._yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												if (item.getKey().id < 0) {
													adapter.remove(item);
													mEquipmentEdit
															.getDocuments()
															.remove(item);
													mEquipmentEdit
															.setIsChanged(true);
													adapter.notifyDataSetChanged();
													setSelectedDocument();
												}
												UIHelper.displayCountOfItems(
														EquipmentActivity.this,
														R.id.tvDocumentCount,
														R.string._items,
														adapter.getCount());
											}
										});

								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnAddUserManual,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAddUserManualDialog();
					}
				});

		// Swaps the document list for the certificate number panel, which starts empty.
		UIHelper.createEventClick(this, R.id.btnAddCertificate,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// clear textbox
						UIHelper.setTextForTextView(EquipmentActivity.this,
								R.id.txtAddCertificate, "");
						UIHelper.setVisibleControl(EquipmentActivity.this,
								R.id.lvEquipmentDocuments, View.GONE);
						UIHelper.setVisibleControl(EquipmentActivity.this,
								R.id.layoutAddCertificate, View.VISIBLE);
					}
				});
		UIHelper.createEventClick(this, R.id.btnCancelCertificate,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.setVisibleControl(EquipmentActivity.this,
								R.id.lvEquipmentDocuments, View.VISIBLE);
						UIHelper.setVisibleControl(EquipmentActivity.this,
								R.id.layoutAddCertificate, View.GONE);
					}
				});
		// Requires a certificate number first. It then opens the file dialog at external storage,
		// limited to pdf and image files, and tags it with btnAddCertificate so onActivityResult
		// picks the certificate flow.
		UIHelper.createEventClick(this, R.id.btnSelectCertificate,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Check certificate number text box
						if (StringHelper.isNullOrEmpty(UIHelper
								.getTextOfControl(EquipmentActivity.this,
										R.id.txtAddCertificate))) {
							UIHelper.showToast(
									EquipmentActivity.this,
									EquipmentActivity.this.getString(R.string._certificate_number_empty_error));
						} else {
							Intent intent = new Intent(EquipmentActivity.this,
									FileDialogActivity.class);
							intent.putExtra("FileDialogSelectionMode",
									FileDialogActivity.MODE_SELECT_FILE);
							intent.putExtra("FileDialogFormatFilter",
									new String[] { "pdf", "png", "jpg", "jpeg" });
							intent.putExtra("FileDialogStartPath",
									Environment.getExternalStorageDirectory()
											.getPath());
							intent.putExtra(
									"FileDialogTitle",
									EquipmentActivity.this
											.getString(R.string.manage_equipment_add_certificate));
							intent.putExtra("FileDialogObjectId",
									R.id.btnAddCertificate);
							EquipmentActivity.this.startActivityForResult(
									intent,
									GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
						}
					}
				});

		UIHelper.createEventClick(this, R.id.btnBack,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes at once when the user may not edit or nothing changed. Otherwise
						// isEditChanged shows the save prompt and returns true, so the screen
						// stays open.
						if (!canEditEquipment() || !isEditChanged()) {
							EquipmentActivity.this.finish();
						}
					}
				});
	}

	/**
	 * With show true, the write-tag panel replaces the tab area, upload and the button row. With
	 * show false, the tab layout matching mTabIndex comes back, so show false with mTabIndex 2
	 * brings back the documents. Write EPC is disabled in both cases.
	 */
	private void showLayoutWriteTag(boolean show) {
		UIHelper.setEnableControl(this, R.id.btnWriteEPC, false);
		UIHelper.setVisibleControl(this, R.id.btnDeleteEquipment, show ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.writeTagTitle, show ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.writeTagView, show ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.btnSwitch, show ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.tabEquipmentTitle, show ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.layoutEquipmentPicture, (!show && mTabIndex == 1) ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutEquipmentDocument, (!show && mTabIndex == 2) ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.layoutEquipmentProperty, (!show && mTabIndex == 3) ? View.VISIBLE : View.GONE);
		UIHelper.setVisibleControl(this, R.id.btnUpload, show ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.btnWriteTag, show ? View.GONE : View.VISIBLE);
		UIHelper.setVisibleControl(this, R.id.layoutEquipmentButtons, show ? View.GONE : View.VISIBLE);
		ScrollView detailsView = (ScrollView) findViewById(R.id.detailsView);
		if (detailsView != null) {
			// Only the direct children of the scroll view's first child are toggled, and nested
			// views keep their state. txtGlobalId is never touched, so it stays disabled from
			// init. In edit mode the article spinner is skipped so it stays locked.
			final ViewGroup viewGroup = (ViewGroup) detailsView.getChildAt(0);
			viewGroup.setBackgroundResource(show ? R.color.ActivityEquipmentDisabledLayoutcolor
					: R.color.DefaultActivityBackColor);
			viewGroup.setClickable(show ? false : true);
			viewGroup.setEnabled(show ? false : true);
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				int id = viewGroup.getChildAt(i).getId();
				if (id != R.id.txtGlobalId) {
					if (!mEquipmentEdit.isEdit() || id != R.id.spnArticle) {
						viewGroup.getChildAt(i).setEnabled(show ? false : true);
					}
				}
			}
		}
	}

	/**
	 * Highlights the active tab button and shows only its layout, based on mTabIndex.
	 */
	private void showEquipmentTab() {
		UIHelper.setBackgroundResourceForControl(
				EquipmentActivity.this,
				R.id.btnTabPicture,
				mTabIndex == 1 ? R.color.ActivityEquipmentButtonBackColor
						: R.color.ActivityEquipmentLineColor);
		UIHelper.setBackgroundResourceForControl(
				EquipmentActivity.this,
				R.id.btnTabDocument,
				mTabIndex == 2 ? R.color.ActivityEquipmentButtonBackColor
						: R.color.ActivityEquipmentLineColor);
		UIHelper.setBackgroundResourceForControl(
				EquipmentActivity.this,
				R.id.btnTabProperty,
				mTabIndex == 3 ? R.color.ActivityEquipmentButtonBackColor
						: R.color.ActivityEquipmentLineColor);
		UIHelper.setVisibleControl(EquipmentActivity.this,
				R.id.layoutEquipmentPicture, mTabIndex == 1 ? View.VISIBLE
						: View.GONE);
		UIHelper.setVisibleControl(EquipmentActivity.this,
				R.id.layoutEquipmentDocument, mTabIndex == 2 ? View.VISIBLE
						: View.GONE);
		UIHelper.setVisibleControl(EquipmentActivity.this,
				R.id.layoutEquipmentProperty, mTabIndex == 3 ? View.VISIBLE
						: View.GONE);
	}
	
	/**
	 * An empty value is ignored. If another stored equipment already has this global id,
	 * confirming loads that equipment in place of the current one. Otherwise the id goes into both
	 * EPC fields, and the txtGlobalId watcher stores it.
	 */
	private void processScanGlobalId(final String globalId) {
		if (!StringHelper.isNullOrEmpty(globalId)) {
			final EquipmentItem equipment = mBusiness
					.getEquipmentByGlobalId(globalId);
			if (equipment != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EquipmentActivity.this);
				builder.setMessage(R.string.equipment_global_id_exist_messsage);
				builder.setNegativeButton(R.string._cancel, null);
				/* Continue */
				builder.setPositiveButton(R.string._ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mBusiness.setEquipmentData(equipment);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtNewEPC, globalId);
				UIHelper.setTextForTextView(EquipmentActivity.this,
						R.id.txtGlobalId, globalId);
			}
		}
	}

	/**
	 * Handles three cases. With no picture, a placeholder is shown. A picture with a positive key
	 * id is downloaded when online, and an offline message is shown otherwise. Any other picture
	 * is read from its local path, and only then is remove enabled. The error text is hidden first
	 * and the image shown, so each case starts from the same state.
	 */
	private void showLastestPicture() {
		this.setEnableImageButton(R.id.btnRemoveImage, false);
		final ImageView imgPicture = (ImageView) findViewById(R.id.imgPicture);
		if (imgPicture != null) {
			ImageInfoItem pic = mEquipmentEdit.getLastestPicture();
			UIHelper.setVisibleControl(this, R.id.tvPictureError, View.GONE);
			imgPicture.setVisibility(View.VISIBLE);
			if (pic != null) { // there is a picture
				UIHelper.setTextForTextView(this, R.id.tvPictureName,
						pic.getDescription());
				if (pic.getKey().id > 0) {
					final String uri = mBusiness.getPictureOnlinePath(pic);
					if (mApplication.isNetworkOnline()) {
						// Downloads and decodes the image off the UI thread at full size
						// (inSampleSize 1). Any Throwable becomes an error result, which hides the
						// image and shows the offline message.
						new AsyncTask<Void, Void, MethodResult>() {

							@Override
							protected MethodResult doInBackground(Void... params) {
								MethodResult result = new MethodResult();
								try {
									URL url = new URL(uri);
									BitmapFactory.Options bmOptions = new BitmapFactory.Options();
									bmOptions.inSampleSize = 1;
									InputStream stream = url.openConnection()
											.getInputStream();
									try {
										Bitmap bmp = BitmapFactory.decodeStream(
												stream, null, bmOptions);
										result.setValue(bmp);
									} finally {
										stream.close();
									}
								} catch (Throwable ex) {
									result.setError(ex.getMessage());
								}
								return result;
							}

							@Override
							protected void onPostExecute(
									final MethodResult result) {
								// onPostExecute already runs on the UI thread, so runOnUiThread
								// executes this block immediately.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (result.success) {
											imgPicture
													.setImageBitmap((Bitmap) result.returnValue);
										} else {
											imgPicture
													.setVisibility(View.GONE);
											UIHelper.setVisibleControl(
													EquipmentActivity.this,
													R.id.tvPictureError,
													View.VISIBLE);
											UIHelper.setTextForTextView(
													EquipmentActivity.this,
													R.id.tvPictureError,
													EquipmentActivity.this
															.getString(R.string._image_network_offline));
										}
									}
								});
							}
						}.execute();
					} else { // Offline
						imgPicture.setVisibility(View.GONE);
						UIHelper.setVisibleControl(this, R.id.tvPictureError,
								View.VISIBLE);
						UIHelper.setTextForTextView(this, R.id.tvPictureError,
								this.getString(R.string._image_network_offline));
					}
				} else { // Offline
					this.setEnableImageButton(R.id.btnRemoveImage, true);
					// An empty path means no local file location, shown with the no-directory
					// message in place of the image.
					String path = mBusiness.getOfflinePathOfImage(pic);
					if (StringHelper.isNullOrEmpty(path)) {
						UIHelper.setVisibleControl(this, R.id.tvPictureError,
								View.VISIBLE);
						UIHelper.setTextForTextView(this, R.id.tvPictureError,
								R.string._no_directory);
						imgPicture.setVisibility(View.GONE);
					} else {
						imgPicture.setImageBitmap(BitmapFactory
								.decodeFile(path));
					}
				}
			} else { // there is no picture
				UIHelper.setTextForTextView(this, R.id.tvPictureName, "");
				imgPicture.setImageResource(R.drawable.photo_not_available);
			}
		}
	}
	
	/**
	 * OK starts disabled and grey. Only updateDialogAddUserManual enables it, after a valid file
	 * is chosen. Choose File opens the file dialog limited to pdf and tagged with
	 * btnAddUserManual, so onActivityResult routes the chosen path back here. OK then requires a
	 * non-empty description before adding the manual.
	 */
	private void showAddUserManualDialog() {
		mSelectedFilePath = "";
		mAddFileDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View v = inflater.inflate(
				R.layout.dialog_equipment_edit_add_user_manual, null);
		builder.setView(v);
		mAddFileDialog = builder.create();
		mAddFileDialog.show();
		// Looked up after show(), once the dialog's content exists.
		TextView textView = (TextView) mAddFileDialog.findViewById(R.id.tvError);
		if (textView != null) {
			textView.setText("");
		}
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideKeyboard();
					mAddFileDialog.cancel();
				}
			});
		}
		Button btnChoseFile = (Button) v.findViewById(R.id.btnChoseFile);
		if (btnChoseFile != null) {
			btnChoseFile
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(EquipmentActivity.this,
									FileDialogActivity.class);
							intent.putExtra("FileDialogSelectionMode",
									FileDialogActivity.MODE_SELECT_FILE);
							intent.putExtra("FileDialogFormatFilter",
									new String[] { "pdf" });
							intent.putExtra("FileDialogStartPath",
									Environment.getExternalStorageDirectory()
											.getPath());
							intent.putExtra("FileDialogTitle",
									EquipmentActivity.this
											.getString(R.string.manage_equipment_add_user_manual));
							intent.putExtra("FileDialogObjectId",
									R.id.btnAddUserManual);
							EquipmentActivity.this.startActivityForResult(
									intent,
									GlobalConstants.FILE_DIALOG_ACTIVITY_RESULT_CODE);
						}
					});
		}
		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		if (btnOK != null) {
			btnOK.setEnabled(false);
			btnOK.setClickable(false);
			btnOK.setTextColor(Color.GRAY);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideKeyboard();
					EditText texbox = (EditText) mAddFileDialog
							.findViewById(R.id.txtDescription);
					TextView textView = (TextView) mAddFileDialog
							.findViewById(R.id.tvError);
					if (texbox == null
							|| StringHelper.isNullOrEmpty(texbox.getText()
									.toString())) {
						if (textView != null) {
							textView.setText(EquipmentActivity.this.getResources()
									.getString(R.string._must_input_description));
						}
					} else {
						mBusiness.addUserManualToEquipment(mSelectedFilePath,
								texbox.getText().toString());
						mAddFileDialog.cancel();
					}
				}
			});
		}
	}
	
	/**
	 * Needs mAddFileDialog to be open and to contain txtDescription, whose window token is used to
	 * close the keyboard. "input_method" is the value of Context.INPUT_METHOD_SERVICE.
	 */
	private void hideKeyboard() {
		EditText myEditText = (EditText) mAddFileDialog
				.findViewById(R.id.txtDescription);
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
	}
	
	/**
	 * Disables OK first, so any failed check leaves it off. The file must exist and be at most
	 * MAX_DOCUMENT_SIZE. On success the description is prefilled and OK enabled. Example:
	 * "/sdcard/docs/hoist.pdf" gives "<user manual label>: hoist". Nothing happens if no dialog is
	 * open.
	 */
	private void updateDialogAddUserManual() {
		if (mAddFileDialog != null) {
			Button okButton = (Button) mAddFileDialog.findViewById(R.id.btnOK);
			if (okButton != null) {
				okButton.setEnabled(false);
				okButton.setClickable(false);
				okButton.setTextColor(Color.GRAY);
			}
			TextView textView = (TextView) mAddFileDialog.findViewById(R.id.tvError);
			File file = new File(mSelectedFilePath);
			if (!file.exists()) {
				if (textView != null) {
					textView.setText(this.getResources().getString(R.string._must_input_description));
				}
			} else {
				if (textView != null) {
					textView.setText("");
				}
				if (file.length() > BaseBusiness.MAX_DOCUMENT_SIZE) {
					if (textView != null) {
						textView.setText(this.getResources().getString(R.string._maximum_document_size_error));
					}
				} else {
					EditText texbox = (EditText) mAddFileDialog.findViewById(R.id.txtDescription);
					if (texbox != null) {
						String name = String.format("%s: %s", this.getString(R.string._user_manual), 
								IOHelper.getFileNameWithoutExtension(mSelectedFilePath));
						texbox.setText(name);
					}
					Button btnOK = (Button) mAddFileDialog.findViewById(R.id.btnOK);
					if (btnOK != null) {
						btnOK.setEnabled(true);
						btnOK.setClickable(true);
						btnOK.setTextColor(Color.WHITE);
					}
				}
			}
		}
	}
}
