/*
 * Group-row counterpart of the child holder, where updateView also receives whether the group is
 * expanded.
 */
package onix.ep.inspection.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface IGroupViewHolder<T> {
	
	void initControls(View view, int groupPosition);
	
	void populateData(T data);
	
	void updateView(View view, int groupPosition, boolean isExpanded, ViewGroup parent);

}
