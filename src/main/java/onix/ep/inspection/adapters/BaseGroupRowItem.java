/*
 * Holds a group's child items in a list created empty at construction; subclasses supply the group
 * id and per-child ids that the expandable adapter reports.
 */
package onix.ep.inspection.adapters;

import java.util.ArrayList;

public abstract class BaseGroupRowItem<TChild> {

	protected ArrayList<TChild> mItems;

	public ArrayList<TChild> getItems() {
		return this.mItems;
	}
	
	public BaseGroupRowItem() {
		this.mItems = new ArrayList<TChild>();
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.mItems.clear();
    }
	
	public abstract long getGroupId();
	public abstract long getChildId(int childPosition);
	
}
