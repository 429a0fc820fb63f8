/*
 * Both getView and getDropDownView go through updateRow after ArrayAdapter inflates or reuses the
 * row, so a recycled row always gets the name of its current position. A null name is shown as
 * empty text rather than the text of the row's previous item.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import onix.ep.orderimportservice.entities.ServiceAddress;

/**
 * Spinner adapter for the servers; each row shows the server's name. The row layout's root must
 * be a TextView.
 */
public class ServiceAddressAdapter extends ArrayAdapter<ServiceAddress> {

	public ServiceAddressAdapter(Context context, int resource, List<ServiceAddress> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return updateRow(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return updateRow(position, super.getDropDownView(position, convertView, parent));
	}

	private View updateRow(int position, View view) {
		// Any other row root is returned untouched, keeping whatever text ArrayAdapter put in it.
		if (view instanceof TextView) {
			String name = getItem(position).getName();
			((TextView) view).setText(name == null ? "" : name);
		}
		return view;
	}
}
