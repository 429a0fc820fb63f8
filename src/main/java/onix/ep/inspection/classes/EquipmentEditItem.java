/*
 * Holds one equipment record being created or edited, together with its data set, data values,
 * documents and images. A new instance starts in the ADDED object state. isEdit becomes true only
 * after something else sets the equipment to UPDATED. resetData returns the instance to that
 * new-item state. It clears the lists in place, so lists already obtained from the getters stay
 * valid and become empty.
 */
package onix.ep.inspection.classes;

import java.util.ArrayList;

import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DataSetItem;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.utils.StringHelper;

public class EquipmentEditItem {
	private boolean mIsDelete = false; 
	private EquipmentItem mEquipment = new EquipmentItem();
	private DataSetItem mDataSet;
	private ArrayList<DataValueItem> mDataValues;
	private ArrayList<DocumentItem> mDocuments;
	private ArrayList<ImageInfoItem> mImages;
	private boolean mIsChanged;
	
	/**
	 * The equipment is marked ADDED, and each collection starts empty, not null.
	 */
	public EquipmentEditItem() {
		super();
		mEquipment.setObjectState(Enums.ObjectState.ADDED.getValue());
		mIsChanged = false;
		
		mDataSet = new DataSetItem();
		mDataValues = new ArrayList<DataValueItem>();
		mDocuments = new ArrayList<DocumentItem>();
		mImages = new ArrayList<ImageInfoItem>();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mEquipment != null) { mEquipment = null;}
		if (mDataSet != null) { mDataSet = null;}
		if (mDataValues != null) { mDataValues.clear(); mDataValues = null;}
		if (mDocuments != null) { mDocuments.clear(); mDocuments = null;}
		if (mImages != null) { mImages.clear(); mImages = null;}
	}

	public EquipmentItem getEquipment() {
		return mEquipment;
	}

	public DataSetItem getDataSet() {
		return mDataSet;
	}

	public ArrayList<DataValueItem> getDataValues() {
		return mDataValues;
	}

	public ArrayList<DocumentItem> getDocuments() {
		return mDocuments;
	}

	public ArrayList<ImageInfoItem> getImages() {
		return mImages;
	}
	
	/**
	 * A new or reset item is ADDED, so this returns false until another caller stores the UPDATED
	 * state on the equipment.
	 */
	public boolean isEdit() {
		return mEquipment.getObjectState() == Enums.ObjectState.UPDATED.getValue();
	}

	public boolean getIsChanged() {
		return mIsChanged;
	}

	public void setIsChanged(boolean value) {
		mIsChanged = value;
	}

	public boolean getIsDelete() {
		return mIsDelete;
	}

	public void setIsDelete(boolean value) {
		mIsDelete = value;
	}
	
	/**
	 * Only mIsDelete is left unchanged. The data set and lists are reset or cleared instead of
	 * being replaced.
	 */
	public void resetData() {
		mEquipment.reset();
		mEquipment.setObjectState(Enums.ObjectState.ADDED.getValue());
		mIsChanged = false;
		
		mDataSet.reset();
		mDataValues.clear();
		mDocuments.clear();
		mImages.clear();
	}
	
	/**
	 * A picture with a key id above 0 counts as online. Any other picture with a non-empty local
	 * id counts as offline. Later matches overwrite earlier ones, and offline wins. For [online A,
	 * offline B, online C] the result is B; for [online A, online C] it is C. An empty list gives
	 * null.
	 */
	public ImageInfoItem getLastestPicture() {
		ImageInfoItem picOnline = null;
		ImageInfoItem picOffline = null;
		
		if (mImages != null && mImages.size() > 0) {
			for(ImageInfoItem pic: mImages) {
				if (pic.getKey().id > 0) {
					picOnline = pic;
				} else if (!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(pic.getKey().localId))) {
					picOffline = pic;
				}
			}
			
			if (picOffline != null) { return picOffline; }
			if (picOnline != null) { return picOffline = picOnline; }
		}
		
		return null;
	}
}
