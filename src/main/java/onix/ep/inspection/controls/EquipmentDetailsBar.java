/*
 * An Android compound view that shows one equipment item's details and links to its latest user
 * manual, certificate and control document. The constructor reads XML attributes to pick one of
 * two layouts and inflates it. It then applies caption width, value width, text colour and text
 * size to every caption and value TextView, and attaches click listeners to the three document
 * views. initialize must supply the Activity and EquipmentBusiness before displayInfo is called
 * with a non-null item. displayInfo stores the three latest documents in fields, and the click
 * listeners later open the stored document, by URL or as a local file.
 */
package onix.ep.inspection.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.inspection.businesses.EquipmentBusiness;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.IOHelper;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

/**
 * Child views are found once by id after inflation. The value views are cached in fields, while
 * the styling helpers look each caption and value id up again on every call.
 */
public class EquipmentDetailsBar extends FrameLayout {

	/**
	 * Value views filled by displayInfo. Each may be null if the inflated layout lacks its id;
	 * displayText and displayDocumentOnTextView skip a null view.
	 */
	private TextView mTextViewSerialNumber;
	private TextView mTextViewBatchNumber;
	private TextView mTextViewOwnerId;
	private TextView mTextViewType;
	private TextView mTextViewModel;
	private TextView mTextViewMaker;
	private TextView mTextViewWll;
	private TextView mTextViewState;

	/**
	 * Document rows. The certificate, control document and user manual views also get click
	 * listeners in the constructor.
	 */
	private TextView mTextViewCertificateDate;
	private TextView mTextViewCertificate;
	private TextView mTextViewControlDocumentDate;
	private TextView mTextViewControlDocument;
	private TextView mTextViewUserManual;

	/**
	 * Set only by initialize and null before it. displayInfo with a non-null item,
	 * displayDocumentOnTextView and openDocumentItem all dereference mBusiness.
	 */
	private EquipmentBusiness mBusiness;
	private Activity mActivity;

	/**
	 * Latest documents from the most recent displayInfo call. A null item resets them to null, so
	 * a later click on a document view then does nothing.
	 */
	private DocumentItem mLastestCertificate = null;
	private DocumentItem mLastestUserManual = null;
	private DocumentItem mLastestContorlDocument = null;

	/**
	 * Order matters here: the layout is chosen and inflated first, because the width, colour and
	 * size setters called afterwards look up views by id inside the inflated hierarchy.
	 */
	public EquipmentDetailsBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// get layoutType
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.EquipmentDetailsBar);
		// Defaults to the single-column layout when the attribute is absent or the attribute set
		// is empty.
		boolean isTwoColumnLayout = false;
		if (a != null && a.getIndexCount() > 0) {
			int countAttr = a.getIndexCount();
			for (int i = 0; i < countAttr; i++) {
				int index = a.getIndex(i);
				// getIndex returns the styleable index of each attribute actually set in XML.
				// Index 0 of EquipmentDetailsBar is the layout flag, and the loop stops once it is
				// found.
				if (index == 0) {
					isTwoColumnLayout = a.getBoolean(index, false);
					break;
				}
			}
		}
		// Recycled here because the same styleable is obtained a second time after inflation.
		if (a != null) a.recycle();

		// inflate view
		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutConfig = isTwoColumnLayout ? R.layout.equipment_details_bar_2
				: R.layout.equipment_details_bar;
		// Passing this as root attaches the layout's children directly to this FrameLayout.
		infalInflater.inflate(layoutConfig, this);
		// get textView elements
		mTextViewSerialNumber = (TextView) this
				.findViewById(R.id.tvEquipmentSerialNumber);
		mTextViewBatchNumber = (TextView) this
				.findViewById(R.id.tvEquipmentBatchNumber);
		mTextViewOwnerId = (TextView) this
				.findViewById(R.id.tvEquipmentOwnerId);
		mTextViewType = (TextView) this.findViewById(R.id.tvEquipmentType);
		mTextViewModel = (TextView) this.findViewById(R.id.tvEquipmentModel);
		mTextViewMaker = (TextView) this.findViewById(R.id.tvEquipmentMaker);
		mTextViewWll = (TextView) this.findViewById(R.id.tvEquipmentWll);
		mTextViewState = (TextView) this.findViewById(R.id.tvEquipmentState);
		mTextViewCertificateDate = (TextView) this
				.findViewById(R.id.tvEquipmentCertificateDate);
		mTextViewCertificate = (TextView) this
				.findViewById(R.id.tvEquipmentCertificate);
		mTextViewControlDocumentDate = (TextView) this
				.findViewById(R.id.tvEquipmentControlDocumentDate);
		mTextViewControlDocument = (TextView) this
				.findViewById(R.id.tvEquipmentControlDocument);

		mTextViewUserManual = (TextView) this
				.findViewById(R.id.tvEquipmentUserManual);

		// get attributes
		a = context.obtainStyledAttributes(attrs,
				R.styleable.EquipmentDetailsBar);
		if (a != null && a.getIndexCount() > 0) {
			int countAttr = a.getIndexCount();
			for (int i = 0; i < countAttr; i++) {
				int index = a.getIndex(i);
				if (index == 1) {
					this.setCaptionWidth(a.getDimensionPixelSize(index, 0));
				}
				if (index == 2) {
					this.setTextWidth(a.getDimensionPixelSize(index, 0));
				}
			}
		}
		if (a != null) a.recycle();
		// TextAttributes index 0 is the colour and index 1 the size. getDimensionPixelOffset turns
		// the dimension into whole pixels, for example 14sp at a scaled density of 2.0 becomes 28.
		// setTextSize then applies that value as pixels, so it is not scaled a second time.
		a = context.obtainStyledAttributes(attrs, R.styleable.TextAttributes);
		if (a != null && a.getIndexCount() > 0) {
			int countAttr = a.getIndexCount();
			for (int i = 0; i < countAttr; i++) {
				int index = a.getIndex(i);
				if (index == 0) {
					this.setTextColor(a.getColor(index, 0));
				}
				if (index == 1) {
					this.setTextSize(a.getDimensionPixelOffset(index, 0));
				}
			}
		}
		if (a != null) a.recycle();

		// add events
		if (mTextViewControlDocument != null) {
			mTextViewControlDocument.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openDocumentItem(mLastestContorlDocument);
				}
			});
		}
		
		if (mTextViewCertificate != null) {
			mTextViewCertificate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openDocumentItem(mLastestCertificate);
				}
			});
		}
		
		if (mTextViewUserManual != null) {
			mTextViewUserManual.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openDocumentItem(mLastestUserManual);
				}
			});
		}
	}
	/**
	 * Only drops the three document references after the superclass finalizer runs; the views and
	 * business object are left as they are.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		mLastestCertificate = null;
		mLastestUserManual = null;
		mLastestContorlDocument = null;
	}
	/**
	 * Sets one colour on all 13 caption and value pairs. Each id is used without a null check, so
	 * every id must be present in whichever layout was inflated.
	 */
	private void setTextColorEveryTextView(int color) {
		TextView textView = null;
		textView = (TextView) findViewById(R.id.tvEquipmentSerialNumberTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentSerialNumber);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentCertificateTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentCertificate);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentBatchNumberTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentBatchNumber);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentCertificateDateTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentCertificateDate);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentOwnerIdTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentOwnerId);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentControlDocument);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentTypeTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentType);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentDateTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentDate);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentModelTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentModel);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentUserManualTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentUserManual);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentWllTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentWll);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentStateTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentState);
		textView.setTextColor(color);

		textView = (TextView) findViewById(R.id.tvEquipmentMakerTitle);
		textView.setTextColor(color);
		textView = (TextView) findViewById(R.id.tvEquipmentMaker);
		textView.setTextColor(color);

	}

	/**
	 * Changes each caption (title) view's existing LayoutParams in place. The new width is used at
	 * the next layout pass.
	 */
	private void setCaptionWidthEveryTextView(int width) {
		TextView textView = null;
		ViewGroup.LayoutParams params = null;
		textView = (TextView) findViewById(R.id.tvEquipmentSerialNumberTitle);
		// getLayoutParams returns the view's own params object, so assigning width changes it
		// directly without calling setLayoutParams.
		params = textView.getLayoutParams();
		params.width = width;
		
		textView = (TextView) findViewById(R.id.tvEquipmentCertificateTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentBatchNumberTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentCertificateDateTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentOwnerIdTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentTypeTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentDateTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentModelTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentUserManualTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentWllTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentStateTitle);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentMakerTitle);
		params = textView.getLayoutParams();
		params.width = width;

	}

	/**
	 * The same for the value view beside each caption, with the text width.
	 */
	private void setTextWidthEveryTextView(int width) {
		// Same ids as the value views cached in fields, so every one must exist in both layouts,
		// since each result is dereferenced at once.
		TextView textView = null;
		ViewGroup.LayoutParams params = null;
		textView = (TextView) findViewById(R.id.tvEquipmentSerialNumber);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentCertificate);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentBatchNumber);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentCertificateDate);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentOwnerId);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocument);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentType);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentDate);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentModel);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentUserManual);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentWll);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentState);
		params = textView.getLayoutParams();
		params.width = width;

		textView = (TextView) findViewById(R.id.tvEquipmentMaker);
		params = textView.getLayoutParams();
		params.width = width;

	}

	/**
	 * The size is applied in raw pixels to all 26 views. For example, 28 gives 28px text
	 * regardless of density, unlike TextView.setTextSize(float), which treats its argument as sp.
	 */
	private void setTextSizeEveryTextView(float size) {
		TextView textView = null;
		textView = (TextView) findViewById(R.id.tvEquipmentSerialNumberTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentSerialNumber);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentCertificateTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentCertificate);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentBatchNumberTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentBatchNumber);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentCertificateDateTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentCertificateDate);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentOwnerIdTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentOwnerId);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentControlDocument);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentTypeTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentType);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentDateTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentControlDocumentDate);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentModelTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentModel);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentUserManualTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentUserManual);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentWllTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentWll);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentStateTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentState);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		textView = (TextView) findViewById(R.id.tvEquipmentMakerTitle);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		textView = (TextView) findViewById(R.id.tvEquipmentMaker);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

	}

	/**
	 * Takes pixels, not sp; the value goes straight to setTextSizeEveryTextView.
	 */
	public void setTextSize(float size) {
		this.setTextSizeEveryTextView(size);
	}

	public void setTextColor(int color) {
		this.setTextColorEveryTextView(color);
	}

	/**
	 * Width in pixels for all 13 caption views. The ViewGroup.LayoutParams constants MATCH_PARENT
	 * (-1) and WRAP_CONTENT (-2) are also accepted, since the value is stored as is.
	 */
	public void setCaptionWidth(int width) {
		this.setCaptionWidthEveryTextView(width);
	}

	/**
	 * Width in pixels for all 13 value views, applied the same way as the caption width.
	 */
	public void setTextWidth(int width) {
		this.setTextWidthEveryTextView(width);
	}

	/**
	 * Must be called before displayInfo with a non-null item. mActivity supplies the state strings
	 * and is the context used to open documents.
	 */
	public void initialize(Activity activity, EquipmentBusiness businsess) {
		this.mBusiness = businsess;
		this.mActivity = activity;
	}

	/**
	 * With null, every view is blanked and the stored documents are forgotten. Otherwise, fields
	 * are shown and the three latest documents are looked up and stored, each replacing the
	 * previous item's document.
	 */
	public void displayInfo(EquipmentItem equipmentItem) {
		if (equipmentItem == null) {
			// reset data
			displayText(mTextViewSerialNumber, "");
			displayText(mTextViewBatchNumber, "");
			displayText(mTextViewOwnerId, "");
			displayText(mTextViewType, "");
			displayText(mTextViewModel, "");
			displayText(mTextViewMaker, "");
			displayText(mTextViewWll, "");
			displayText(mTextViewState, "");
			displayText(mTextViewCertificateDate, "");
			displayText(mTextViewCertificate, "");
			displayText(mTextViewControlDocumentDate, "");
			displayText(mTextViewControlDocument, "");
			displayText(mTextViewUserManual, "");

			// reset save variable
			mLastestUserManual = null;
			mLastestCertificate = null;
			mLastestContorlDocument = null;
		} else {
			// display data
			displayText(mTextViewSerialNumber, equipmentItem.getSerialNumber());
			displayText(mTextViewBatchNumber, equipmentItem.getBatchNo());
			displayText(mTextViewOwnerId, equipmentItem.getOwnerEquipmentID());
			displayText(mTextViewType, equipmentItem.getType());
			displayText(mTextViewModel, equipmentItem.getTypeInfo());
			displayText(mTextViewMaker, equipmentItem.getMaker());
			displayText(mTextViewWll, equipmentItem.getWll());
			// display state
			if (equipmentItem.getIsDiscarded()) {
				displayText(
						mTextViewState,
						UIHelper.getResourceString(mActivity,
								R.string._discarded));
			} else {
				displayText(
						mTextViewState,
						UIHelper.getResourceString(
								mActivity,
								equipmentItem.getInactive() ? R.string._inactive
										: R.string._active));
			}

			// get documents info
			// lastest user manual
			mLastestUserManual = mBusiness
					.getLastestDocument(
							equipmentItem,
							Enums.DocumentType.DOCUMENT_TYPE_INSTRUCTIONS);
			displayDocumentOnTextView(mLastestUserManual, mTextViewUserManual);
			// lastest certificate
			mLastestCertificate = mBusiness
					.getLastestDocument(
							equipmentItem,
							Enums.DocumentType.DOCUMENT_TYPE_CERTIFICATE);
			displayDocumentOnTextView(mLastestCertificate,
					mTextViewCertificate);
			// The date views stay empty when no document of that type exists. The user manual has
			// no date view.
			displayText(mTextViewCertificateDate, mLastestCertificate == null ? ""
					: StringHelper.displayDateString(
							mLastestCertificate.getDate(), null));
			// lastest controllDocument
			mLastestContorlDocument = mBusiness
					.getLastestDocument(
							equipmentItem,
							Enums.DocumentType.DOCUMENT_TYPE_CONTROL_DOCUMENTATION);
			displayDocumentOnTextView(mLastestContorlDocument,
					mTextViewControlDocument);
			displayText(mTextViewControlDocumentDate, mLastestContorlDocument == null ? ""
					: StringHelper.displayDateString(
							mLastestContorlDocument.getDate(), null));
		}
	}

	/**
	 * display string in textview, not need care about null
	 * 
	 * @param textView
	 * @param value
	 */
	private void displayText(TextView textView, String value) {
		if (textView != null) {
			textView.setText(StringHelper.getEscapeNullValue(value));
		}
	}

	/**
	 * A document with a key id above 0 is held on the server. It appears as an underlined link
	 * only while the network is online, and otherwise as its plain description. A document with id
	 * 0 or below is local and is underlined only if its offline file exists. A null document
	 * blanks the view.
	 */
	private void displayDocumentOnTextView(DocumentItem document,
			TextView textView) {
		if (textView != null) {
			if (document == null) {
				textView.setText("");
			}else if (document.getKey().id > 0) {
				// this document save in server host
				if (BaseApplication.getInstance().isNetworkOnline()) {
					textView.setClickable(true);
					String documentName = document.getDescription();
					// The description is dereferenced without a null check. When it is empty, the
					// label falls back to the document resource string plus the id, for example id
					// 42 gives that string followed by " #42".
					if (documentName.isEmpty()){
						documentName = UIHelper.getResourceString(BaseApplication.getInstance(), R.string._doccument) + " #" + document.getKey().id;
					}
					// display text with underline in textView
					textView.setText(Html.fromHtml(String.format(
							"<u>%s</u>", documentName )));
				}else{
					textView.setText(document.getDescription());
				}
			} else {
				// check document exists on offline path
				String lastestCertificateOfflinePath = mBusiness
						.getDocumentOfflinePath(document);
				// The same existence check is repeated in openDocumentItem, so a file removed
				// after display is simply not opened on click.
				if (IOHelper.checkPathExist(lastestCertificateOfflinePath)) {
					textView.setClickable(true);
					String documentName = document.getDescription();
					if (documentName.isEmpty()){
						documentName = UIHelper.getResourceString(BaseApplication.getInstance(), R.string._doccument) + " #";
					}
					// display text with underline in textView
					textView.setText(Html.fromHtml(String.format(
							"<u>%s</u>", documentName)));
				}else{
					textView.setText(document.getDescription());
				}
			}
		}
	}

	/**
	 * open document online or from offline path
	 * @param documentItem
	 */
	private void openDocumentItem(DocumentItem documentItem){
		if (documentItem != null){
			if (documentItem.getKey().id > 0) {
				// this document save online, get it
				String lastestCertificateOnlinePath = mBusiness
						.getDocumentOnlinePath(documentItem);
				if (BaseApplication.getInstance().isNetworkOnline()) {
					UIHelper.openUrl(mActivity, lastestCertificateOnlinePath);
				}
			} else {
				// check document exists on offline path
				String lastestCertificateOfflinePath = mBusiness
						.getDocumentOfflinePath(documentItem);
				if (IOHelper.checkPathExist(lastestCertificateOfflinePath)) {
					// The file is opened with the Activity given to initialize, so that call must
					// come first.
					UIHelper.openFile(mActivity, new File(lastestCertificateOfflinePath));
				}
			}
		}
	}
}
