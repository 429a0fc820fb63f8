/*
 * Child-row holder contract: the adapter calls initControls once per inflated view, then
 * populateData and updateView on each redraw.
 */
package onix.ep.inspection.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface IChildViewHolder<T> {
	
	void initControls(View view, int groupPosition, int childPosition);
	
	void populateData(T data);
	
	void updateView(View view, int groupPosition, int childPosition, boolean isLastChild, ViewGroup parent);
	
}
