/*
 * Extends ArrayAdapter to render rows through view holders and tracks one selected item plus a
 * list of checked items alongside the adapter's data. Holders come from createViewHolder, are
 * bound once per inflated view and are stored as its tag. The flag setters, the item-form
 * setSelectedItem, the int-form setSelectedItem when its guard passes, and setCheckedAllItem call
 * notifyDataSetChanged. setCheckedItem, clearCheckedItems and refreshSelectionBinding do not, so
 * the caller must redraw after them.
 */
package onix.ep.inspection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewAdapter<T> extends ArrayAdapter<T> {

	protected Context mContext;
	protected int mResId;
	protected boolean mIsCopy = false;
	protected boolean mCanEdit = true;
	
	protected T mSelectedItem;
	/**
	 * setCheckedItem keeps this list free of duplicates according to equals().
	 */
	protected ArrayList<T> mCheckedItems;
	
	protected IRowSelectionChangeListener<T> mRowSelectionChangeListener;
	protected IRowControlsClickListener<T> mRowControlsClickListener;
	protected IRowCheckedListener<T> mRowCheckedListener;
	protected IRowTextChangedListener<T> mRowTextChangedListener;

	protected GridItemColors mItemColors;
	protected GridItemColors mSelectedItemColors;

	public BaseListViewAdapter(Context context, int resId, List<T> objects) {
		super(context, resId, objects);
		
		this.mContext = context;
		this.mResId = resId;

		this.mSelectedItem = null;
		this.mCheckedItems = new ArrayList<T>();
		
		this.mRowSelectionChangeListener = null;
		this.mRowControlsClickListener = null;
		this.mRowCheckedListener = null;
		this.mRowTextChangedListener = null;
		
		this.mItemColors = new GridItemColors();
		this.mSelectedItemColors = new GridItemColors();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.mCheckedItems.clear();
	}
	
	public void setIsCopy(boolean isCopy){
		this.mIsCopy = isCopy;
		notifyDataSetChanged();
	}
	
	public void setCanEdit(boolean canEdit){
		this.mCanEdit = canEdit;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IViewHolder<T> holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.mResId, null);

			holder = this.createViewHolder();
			holder.initControls(convertView);

			convertView.setTag(holder);
		}
		else {
			// The cast assumes the tag was set by this adapter's own inflation path above.
			holder = (IViewHolder<T>)convertView.getTag();
		}

		holder.populateData(getItem(position));
		holder.updateView(convertView, position, parent);

		return convertView;
	}
	
	public T getSelectedItem(){
		return this.mSelectedItem;
	}

	public ArrayList<T> getCheckedItems(){
		return this.mCheckedItems;
	}

	public GridItemColors getItemColors() {
		return this.mItemColors;
	}
	public GridItemColors getSelectedItemColors() {
		return this.mSelectedItemColors;
	}

	public void setRowSelectionChangeListener(IRowSelectionChangeListener<T> rowSelectionChangeListener) {
		this.mRowSelectionChangeListener = rowSelectionChangeListener;
	}
	public void setRowControlsClickListener(IRowControlsClickListener<T> rowControlsClickListener) {
		this.mRowControlsClickListener = rowControlsClickListener;
	}
	public void setRowCheckedClickListener(IRowCheckedListener<T> rowCheckedListener) {
		this.mRowCheckedListener = rowCheckedListener;
	}
	public void setRowTextChangedListener(IRowTextChangedListener<T> rowTextChangedListener) {
		this.mRowTextChangedListener = rowTextChangedListener;
	}

	/**
	 * Null is ignored, so this cannot clear the selection; refreshSelectionBinding does that.
	 */
	public void setSelectedItem(T item) {
		if (item != null){
			this.mSelectedItem = item;
			notifyDataSetChanged();
		}
	}
	/**
	 * pos indexes the checked-item list, not the adapter data; for example, with two checked
	 * items, pos 1 selects the second one checked. pos must be below the checked count.
	 */
	public void setSelectedItem(int pos) {
		if (pos >= 0 && this.mCheckedItems.size() > 0){
			this.mSelectedItem = this.mCheckedItems.get(pos);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Membership uses equals(). Unchecking an absent item or checking a present one changes
	 * nothing, and no redraw follows.
	 */
	public void setCheckedItem(T item, boolean isChecked) {
		
		if (isChecked) {
			if (!this.mCheckedItems.contains(item)) {
				this.mCheckedItems.add(item);
			}
		}
		else {
			if (this.mCheckedItems.contains(item)) {
				this.mCheckedItems.remove(item);
			}
		}
	}

	/**
	 * Removes each checked item from the adapter's data; ArrayAdapter.remove notifies by default.
	 * It then clears both the selection and the checks. The loop is safe because it iterates
	 * mCheckedItems while removing only from the data.
	 */
	public void removeCheckedItems() {
		
		for(T item : this.mCheckedItems) {
			this.remove(item);
		}
		
		this.refreshSelectionBinding();
	}
	public void clearCheckedItems() {
		this.mCheckedItems.clear();
	}
	
	/**
	 * Rebuilds the checks from scratch: with three rows, true leaves those three items in position
	 * order, and false leaves none.
	 */
	public void setCheckedAllItem(boolean isChecked) {
		
		this.mCheckedItems.clear();
		
		if (isChecked) {
			
			int count = this.getCount();
			if (count > 0) {
				
				for(int i = 0; i < count; i++) {
					this.mCheckedItems.add(this.getItem(i));
				}
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Resets selection and checks without notifying, so rows keep their old look until the next
	 * redraw.
	 */
	public void refreshSelectionBinding() {
		this.mSelectedItem = null;
		this.mCheckedItems.clear();
	}
	
	protected abstract IViewHolder<T> createViewHolder();

}
