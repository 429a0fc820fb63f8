/*
 * Shows companies as selectable list rows with name, address and organisation number, tinting the
 * selected row. Tapping a row selects the company held in the image view's tag, and updateView
 * chooses the selected or normal color set by comparing the row position with the selected item's
 * position.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import onix.ep.inspection.adapters.BaseListViewAdapter;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IViewHolder;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.utils.StringHelper;

public class CompanyAdapter extends BaseListViewAdapter<CompanyItem> {

	public CompanyAdapter(Context context, int resource, List<CompanyItem> objects) {
		super(context, resource, objects);
	}

	@Override
	protected IViewHolder<CompanyItem> createViewHolder() {
		return new ViewHolder();
	}
	
	private class ViewHolder implements IViewHolder<CompanyItem>  {
		ImageView cellImage;
		TextView cellName;
		TextView cellAddress;
		TextView cellOrgNo;
		
		@Override
		public void initControls(View convertView) {
			cellImage = (ImageView)convertView.findViewById(R.id.cellImage);
			cellName = (TextView)convertView.findViewById(R.id.cellName);
			cellAddress = (TextView)convertView.findViewById(R.id.cellAddress);
			cellOrgNo = (TextView)convertView.findViewById(R.id.cellOrgNo);
			// The whole row is the tap target; the company comes from the image tag set in
			// populateData, so a recycled row selects the company it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					CompanyItem item = (CompanyItem)cellImage.getTag();
					setSelectedItem(item);
					
				}
			});
		}

		@Override
		public void updateView(View convertView, int position, ViewGroup parent) {
			GridItemColors colors;
			// The selected item's position is looked up on every redraw, so only the row at that
			// position gets the selected colors and any other row reverts to the normal ones.
			boolean isSelected = (getPosition(mSelectedItem) == position);
			if (isSelected) {
				colors = mSelectedItemColors;
			} else {
				colors = mItemColors; 
			}
			convertView.setBackgroundColor(colors.backColor);
			if (cellImage != null) {
				cellImage.setBackgroundColor(colors.imageBackColor);
			}
			if (cellName != null) {
				cellName.setTextColor(colors.textColor);
			}

			if (cellAddress != null) {
				cellAddress.setTextColor(colors.textColor);
			}
			if (cellOrgNo !=null) {
				cellOrgNo.setTextColor(colors.textColor);
			}
		}

		@Override
		public void populateData(CompanyItem item) {
			if (cellName !=null) {
				cellName.setText(item.getFieldText());
			}
			
			if (cellAddress !=null) {
				String a1 = StringHelper.getEscapeNullValue(item.getAddress1());
				String a2 = StringHelper.getEscapeNullValue(item.getAddress2());
				
				// With both address lines set, they are shown on two lines; with only the second,
				// it is shown alone; otherwise the first is shown, which may be empty. For example
				// "Main St 1" with an empty second line shows just "Main St 1".
				if (!StringHelper.isNullOrEmpty(a1) && ! StringHelper.isNullOrEmpty(a2)) {
					cellAddress.setText(String.format("%s\n%s", a1, a2)); 
				} else if (!StringHelper.isNullOrEmpty(a2)) {
					cellAddress.setText(a2);
				} else {
					cellAddress.setText(a1);
				}
			}
			
			if (cellOrgNo !=null) {
				cellOrgNo.setText(item.getOrgNumber());
			}
			
			if (cellImage!=null) {
				cellImage.setTag(item);	
			}
		}		
	}
}
