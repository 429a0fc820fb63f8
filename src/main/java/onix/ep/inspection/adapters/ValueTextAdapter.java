/*
 * Fills each spinner row, closed and drop-down alike, with the item's getFieldText passed through
 * StringHelper.getEscapeNullValue, showing a null result as empty text. getView and
 * getDropDownView both let ArrayAdapter inflate or reuse the row, then updateRow overwrites its
 * text and, once setPadding has set a non-negative value, its padding.
 */
package onix.ep.inspection.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import onix.ep.utils.IValueText;
import onix.ep.utils.StringHelper;

/**
 * Spinner adapter showing each item's getFieldText(). The row layout's root must be a TextView.
 */
public class ValueTextAdapter<T extends IValueText> extends ArrayAdapter<T> {

	// -1 keeps the padding of the row layout until setPadding is called.
	private int mPaddingLeftRight = -1;
	private int mPaddingTopBottom = -1;

	public ValueTextAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public void setPadding(int leftRight, int topBottom) {
		mPaddingLeftRight = leftRight;
		mPaddingTopBottom = topBottom;
		// Redraws the rows already on screen so the new padding reaches them too.
		notifyDataSetChanged();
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
		// A row whose root is not a TextView is returned as ArrayAdapter made it, with neither
		// text nor padding set.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String text = StringHelper.getEscapeNullValue(getItem(position).getFieldText());
			textView.setText(text == null ? "" : text);
			// Any negative value, the initial -1 included, leaves the row layout's padding; 0 from
			// setPadding is applied and clears it.
			if (mPaddingLeftRight >= 0) {
				textView.setPadding(mPaddingLeftRight, mPaddingTopBottom, mPaddingLeftRight, mPaddingTopBottom);
			}
		}
		return view;
	}
}
