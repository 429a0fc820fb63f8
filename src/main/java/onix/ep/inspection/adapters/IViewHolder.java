/*
 * Flat-list holder contract: bind once to a new view, then populate and update on each redraw.
 */
package onix.ep.inspection.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface IViewHolder<T> {
	
	void initControls(View view);
	
	void populateData(T data);
	
	void updateView(View view, int position, ViewGroup parent);
	
}
