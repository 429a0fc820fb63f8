/*
 * Shows equipment grouped by control category, each row with the category name, a description and
 * how many items it holds, plus an expand button. The category is kept as the tag of the expand
 * button, which both the row click and the expand click read. A row click only changes the
 * selection and calls no listener, while the expand click is passed on with the button's id for
 * the caller to act on.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import onix.ep.inspection.adapters.BaseListViewAdapter;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IViewHolder;
import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.gst10.R;
import onix.ep.utils.Constants;
import onix.ep.utils.UIHelper;

public class EquipmentCategoryAdapter extends BaseListViewAdapter<EquipmentCategory> {

    public EquipmentCategoryAdapter(Context context, int textViewResourceId,
                                    List<EquipmentCategory> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected IViewHolder<EquipmentCategory> createViewHolder() {
        return new ViewHolder();
    }

    private class ViewHolder implements IViewHolder<EquipmentCategory> {
        TextView cellName;
        TextView cellDescription;
        TextView cellCount;
        ImageButton cellExpand;


        @Override
        public void initControls(View convertView) {
            cellName = (TextView) convertView.findViewById(R.id.cellName);
            cellDescription = (TextView) convertView.findViewById(R.id.cellDescription);
            cellCount = (TextView) convertView.findViewById(R.id.cellCount);
            cellExpand = (ImageButton) convertView.findViewById(R.id.cellExpand);

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The row view's tag is expected to hold this holder; rows not yet filled, or
                    // without an expand button, ignore clicks.
                    ViewHolder h = (ViewHolder) v.getTag();
                    if (h != null && h.cellExpand != null && h.cellExpand.getTag() != null) {
                        EquipmentCategory item = (EquipmentCategory) h.cellExpand.getTag();
                        setSelectedItem(item);
                    }
                }
            });

            if (cellExpand != null) {
                cellExpand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EquipmentCategory item = (EquipmentCategory) cellExpand.getTag();
                        // Nothing happens before the row has a category or when no listener is
                        // set.
                        if (mRowControlsClickListener != null && item != null) {
                            mRowControlsClickListener.onRowClick(item, R.id.cellExpand);
                        }
                    }
                });
            }
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            // Selected when the row's position matches the position of the selected category.
            boolean isSelected = (getPosition(mSelectedItem) == position);
            GridItemColors colors = (isSelected) ? mSelectedItemColors : mItemColors;

            convertView.setBackgroundColor(colors.backColor);
            if (cellName != null) {
                // The name cell takes the image background color, so it shows as a colored block
                // beside the rest of the row.
                cellName.setBackgroundColor(colors.imageBackColor);
            }
            if (cellCount != null) {
                cellCount.setTextColor(colors.textColor);
            }
            if (cellDescription != null) {
                cellDescription.setTextColor(colors.textColor);
            }
            if (cellCount != null) {
                cellCount.setTextColor(colors.textColor);
            }
        }

        @Override
        public void populateData(EquipmentCategory item) {
            // "-1.7972E+308" marks equipment without a control category
            if (cellName != null) {
                // A category carrying the ignore marker shows '-' as its name and a
                // missing-category message in place of its description.
                cellName.setText(Constants.IGNORE_VALUE_STRING.equals(item.categroyName) ?
                        "-" : item.categroyName);
            }
            if (cellDescription != null) {
                cellDescription.setText(Constants.IGNORE_VALUE_STRING.equals(item.categroyName) ?
                        UIHelper.getResourceString(getContext(), R.string._missing_control_category) : item.description);
            }
            if (cellCount != null) {
                // Shows the count label, a space and the number, such as '<label> 12'.
                cellCount.setText(String.format("%s %d", UIHelper.getResourceString(getContext(), R.string.search_equipment_equipment_count), item.equipmentCount));
            }
            if (cellExpand != null) {
                // Tagging the button lets both click handlers find the category this row now
                // shows.
                cellExpand.setTag(item);
            }
        }

    }
}
