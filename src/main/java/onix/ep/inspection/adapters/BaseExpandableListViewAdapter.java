/*
 * Backs an Android ExpandableListView from a list of groups, each owning its own child list.
 * Counts, ids and items are read straight from mGroups and each group's getItems(). Row views are
 * inflated from the two layout ids only when no recycled view is passed in. In that case a holder
 * from the subclass factory is bound by initControls and stored as the view's tag, and later calls
 * reuse that tag. Each call then gives the current item to populateData before updateView.
 * setGroups replaces the content and redraws, and the listeners and color sets are kept for
 * subclasses and their holders.
 */
package onix.ep.inspection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

public abstract class BaseExpandableListViewAdapter<TGroup extends BaseGroupRowItem<TChild>, TChild> extends BaseExpandableListAdapter {

	protected Context mContext;
	/**
	 * Owned by the adapter: setGroups copies references into it, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	protected ArrayList<TGroup> mGroups;

	protected int mGroupResId;
	protected int mChildResId;

	protected GridItemColors mItemColors;
	protected GridItemColors mSelectedItemColors;
	protected GridItemColors mGroupColors;
	protected GridItemColors mSelectedGroupColors;

	protected IRowControlsClickListener<TGroup> mGroupRowControlsClickListener;
	protected IRowControlsClickListener<TChild> mChildRowControlsClickListener;
	protected IRowTextChangedListener<TChild> mChildRowTextChangedListener;
	
	/**
	 * Listeners stay null until their setters are called, so code that invokes them has to cope
	 * with null.
	 */
	public BaseExpandableListViewAdapter(Context context, int groupViewResourceId, int childViewResourceId) {
		this.mContext = context;
		this.mGroups = new ArrayList<TGroup>();
		this.mGroupResId = groupViewResourceId;
		this.mChildResId = childViewResourceId;

		this.mItemColors = new GridItemColors();
		this.mSelectedItemColors = new GridItemColors();

		this.mGroupColors = new GridItemColors();
		this.mSelectedGroupColors = new GridItemColors();

		this.mGroupRowControlsClickListener = null;
		this.mChildRowControlsClickListener = null;
		this.mChildRowTextChangedListener = null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.mGroups.clear();
	}

	/**
	 * Null or empty input leaves zero groups; for example, setGroups(null) clears the list and it
	 * redraws empty.
	 */
	public void setGroups(ArrayList<TGroup> items) {
		this.mGroups.clear();
		if (items != null && items.size() > 0) {
			this.mGroups.addAll(items);
		}
		this.notifyDataSetChanged();
	}
	
	public void setGroupRowControlsClickListener(IRowControlsClickListener<TGroup> groupRowControlsClickListener) {
		mGroupRowControlsClickListener = groupRowControlsClickListener;
	}
	public void setChildRowControlsClickListener(IRowControlsClickListener<TChild> childRowControlsClickListener) {
		mChildRowControlsClickListener = childRowControlsClickListener;
	}
	public void setChildRowTextChangedListener(IRowTextChangedListener<TChild> childRowTextChangedListener) {
		mChildRowTextChangedListener = childRowTextChangedListener;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return this.mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.mGroups.size();
	}

	/**
	 * A null group entry is reported with id 0 and zero children instead of failing.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		TGroup item = this.mGroups.get(groupPosition);
		return item == null ? 0 : item.getGroupId();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.mGroups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		TGroup groupItem = this.mGroups.get(groupPosition);
		return groupItem == null ? 0 : groupItem.getChildId(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		TGroup groupItem = this.mGroups.get(groupPosition);
		return groupItem == null ? 0 : groupItem.getItems().size();
	}

	/**
	 * Returning false means the list does not rely on these ids to match rows across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Child rows are never selectable, so row actions have to go through the child listeners
	 * rather than list selection.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		IGroupViewHolder<TGroup> holder = null;
		// A recycled view must carry a holder of this type as its tag, because the else branch
		// casts it without checking.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.mGroupResId, null);

			holder = this.createGroupViewHolder();
			// The position passed here applies only when the view is created; when the view is
			// reused for other rows, the current position arrives through updateView.
			holder.initControls(convertView, groupPosition);

			convertView.setTag(holder);
		}
		else {
			holder = (IGroupViewHolder<TGroup>) convertView.getTag();
		}

		// Data is pushed before updateView, so the holder renders from the item at this position
		// rather than from whatever the view showed before.
		holder.populateData(this.mGroups.get(groupPosition));
		holder.updateView(convertView, groupPosition, isExpanded, parent);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		IChildViewHolder<TChild> holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.mChildResId, null);

			holder = this.createChildViewHolder();
			holder.initControls(convertView, groupPosition, childPosition);

			convertView.setTag(holder);
		}
		else {
			holder = (IChildViewHolder<TChild>) convertView.getTag();
		}

		// Fails on positions outside the group or child lists, since no bounds check is made.
		holder.populateData(this.mGroups.get(groupPosition).getItems().get(childPosition));
		holder.updateView(convertView, groupPosition, childPosition, isLastChild, parent);

		return convertView;
	}

	/**
	 * Subclasses supply the holders, and each call must return a fresh instance because each one
	 * is tied to a single inflated view.
	 */
	protected abstract IChildViewHolder<TChild> createChildViewHolder();
	protected abstract IGroupViewHolder<TGroup> createGroupViewHolder();

}
