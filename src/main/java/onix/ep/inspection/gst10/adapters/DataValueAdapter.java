/*
 * Lists named data values with an editable text field per row and tracks which row is selected. A
 * row tap or focus on its text field marks that row selected and tints it. Each edit is forwarded,
 * with the row's item read from the text field's tag, to the inherited row text listener. Editing
 * is turned off when the inherited edit flag is false.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import onix.ep.inspection.adapters.BaseListViewAdapter;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IViewHolder;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class DataValueAdapter extends BaseListViewAdapter<DataValueItem> {
	
	private boolean mIsProperty = false;
	
	public DataValueAdapter(Context context, int resource, List<DataValueItem> objects) {
		super(context, resource, objects);
	}
	
	public void setProperty(boolean _isProperty) { 
		mIsProperty = _isProperty;
	}

	@Override
	protected IViewHolder<DataValueItem> createViewHolder() {
		return new ViewHolder();
	}
	
	class ViewHolder implements IViewHolder<DataValueItem>  {
		
		TextView cellName;
		EditText cellText;
		ImageView cellImage;		
		
		
		@Override
		public void initControls(final View convertView) {
			cellName = (TextView)convertView.findViewById(R.id.cellName);
			cellText =  (EditText)convertView.findViewById(R.id.cellText);
			cellImage =  (ImageView)convertView.findViewById(R.id.cellImage);		
			
			// The edit flag is read only here, when the holder's controls are set up; updateView
			// and populateData leave the enabled state as it is.
			if (!mCanEdit) {
				cellText.setEnabled(false);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					DataValueItem item = (DataValueItem)cellText.getTag();
					setSelectedItem(item);				
				}
			});
			
			if (cellText !=null)  {
				// Values are capped at 50 characters. The listener gets the item from the tag,
				// which populateData sets before setText, so the change fired by that setText
				// carries the new item with its own value.
				UIHelper.setMaxLengthForTextControl(cellText, 50);
				cellText.addTextChangedListener(new TextWatcher() {
					
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						//не используется
					}
					
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
						//не используется
					}
					
					public void afterTextChanged(Editable editable) {
						DataValueItem item = (DataValueItem)cellText.getTag();
						String text = editable.toString();
						if (mRowTextChangedListener != null) {
							mRowTextChangedListener.onTextChanged(item, R.id.cellText, text);
						}						
					}
				});			
				
			}
		}

		@Override
		public void updateView(final View convertView, int position, ViewGroup parent) {
			
			// A row is selected when its position equals the selected item's position; that row
			// also asks for focus on its text field.
			boolean isSelected = (getPosition(mSelectedItem) == position);
			GridItemColors colors;
			if (isSelected) {
				colors = mSelectedItemColors;
			} else {
				colors = mItemColors; 
			}
			
			if (isSelected) {
				cellText.requestFocus();
			}
			
			convertView.setBackgroundColor(colors.backColor);
			if (cellImage != null) {
				cellImage.setBackgroundColor(colors.imageBackColor);
			}
			
			// Set on every redraw, replacing the previous focus listener. Gaining focus tints the
			// row with the selected colors and makes its item the selected one; losing focus
			// restores the normal colors but leaves the selected item as it was.
			cellText.setOnFocusChangeListener(new View.OnFocusChangeListener() {				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					GridItemColors colors;
					DataValueItem item = (DataValueItem)cellText.getTag();
					if (!hasFocus) {
						colors = mItemColors;
						
						convertView.setBackgroundColor(colors.backColor);
						if (cellImage != null) {
							cellImage.setBackgroundColor(colors.imageBackColor);
						}
					} else {
						colors = mSelectedItemColors;
						convertView.setBackgroundColor(colors.backColor);
						if (cellImage != null) {
							cellImage.setBackgroundColor(colors.imageBackColor);
						}					
						mSelectedItem = item;
					}
				}
			});
		}
		
		@Override
		public void populateData(DataValueItem item) {
			if (cellName != null) {
				cellName.setText(item.getName());
			}
			if (cellText != null) {
				cellText.setTag(item);
				// The value object is turned into its string form before the null escape is
				// applied.
				cellText.setText(StringHelper.getEscapeNullValue(item.getValue().toString()));		
			}
		}
	}
}
