/*
 * Shows LocationItem entries as rows with a name, a one- or two-line address and an image, and
 * tracks the selected row. In populateData each row's ViewHolder keeps the item as the image
 * view's tag. The click handler reads that tag to select the item and notify the row-selection
 * listener. updateView picks selected or normal colours for the background, the image and both
 * texts by comparing the row position with the selected item's position.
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
import onix.ep.orderimportservice.entities.LocationItem;
import onix.ep.utils.StringHelper;

public class LocationAdapter extends BaseListViewAdapter<LocationItem>{

    public LocationAdapter(Context context, int resource, List<LocationItem> objects) {
        super(context, resource, objects);
    }

    @Override protected IViewHolder<LocationItem> createViewHolder() {
        return new ViewHolder();
    }

    private class ViewHolder implements IViewHolder<LocationItem> {

        TextView cellName;
        TextView cellAddress;
        ImageView cellImage;

        @Override public void initControls(View convertView) {
            cellName = convertView.findViewById(R.id.cellName);
            cellAddress = convertView.findViewById(R.id.cellAddress);
            cellImage = convertView.findViewById(R.id.cellImage);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Reads the tag twice, once for the selection and once for the listener; both
                    // reads give the same item because nothing changes the tag between them.
                    setSelectedItem((LocationItem) cellImage.getTag());
                    if(mRowSelectionChangeListener != null) mRowSelectionChangeListener.onSelectionChanged(
                            (LocationItem) cellImage.getTag());
                }
            });
        }
        @Override public void updateView(View convertView, int position, ViewGroup parent) {
            final GridItemColors selColors;

            if(LocationAdapter.this.getPosition(mSelectedItem) == position){
                selColors = mSelectedItemColors;
            }
            else{
                selColors = mItemColors;
            }

            convertView.setBackgroundColor(selColors.backColor);
            if(cellImage != null){
                cellImage.setBackgroundColor(selColors.imageBackColor);
            }
            if(cellName != null) {
                cellName.setTextColor(selColors.textColor);
            }
            if(cellAddress != null) {
                cellAddress.setTextColor(selColors.textColor);
            }
        }
        @Override public void populateData(LocationItem item) {
            if(cellName != null) {
                cellName.setText(item.getFieldText());
            }

            if(cellAddress != null) {
                // The escaped values are tested for emptiness to choose the layout. "Main St 1"
                // and "Floor 2" give "Main St 1\nFloor 2", an empty first line with "Floor 2"
                // gives just "Floor 2", and otherwise address1 is shown alone, even when it is
                // empty.
                String address1 = StringHelper.getEscapeNullValue(item.getAddress1());
                String address2 = StringHelper.getEscapeNullValue(item.getAddress2());

                if(!StringHelper.isNullOrEmpty(address1) && !StringHelper.isNullOrEmpty(address2)){
                    cellAddress.setText(String.format("%s\n%s", address1, address2));
                }
                else if(!StringHelper.isNullOrEmpty(address2)){
                    cellAddress.setText(address2);
                }
                else {
                    cellAddress.setText(address1);
                }
            }

            if(cellImage != null) {
                // The click handler depends on this tag to know which item the row holds.
                cellImage.setTag(item);
            }
        }
    }

}
