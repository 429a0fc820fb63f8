/*
 * Shows EquipmentItem search results as rows with a title, a multi-line description, status
 * buttons, a next-due date button and a checkbox, tracking one selected item and a set of checked
 * items. Each row's ViewHolder stores the bound item as the title's tag in populateData. The row
 * click and checkbox handlers read it back, skip the event while it is null, and pass the item to
 * setSelectedItem or setCheckedItem and then to the matching listener. updateView sets colours and
 * the checkbox state from the selected item, mCheckedItems and mIsCopy.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import onix.ep.inspection.adapters.BaseListViewAdapter;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IViewHolder;
import onix.ep.inspection.controls.StatusValueButton;
import onix.ep.inspection.gst10.AppUtils;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.StringHelper;

public class SearchEquipmentAdapter extends BaseListViewAdapter<EquipmentItem> {
    /**
     * Read on every populateData call, so a change shows only on rows bound afterwards. When true,
     * the title is the global id and the owner/serial/batch identifier moves into the description;
     * when false, that identifier is the title and the description ends with load limits.
     */
    public boolean IsShowDetailsWithGlobalId=false;

    public SearchEquipmentAdapter(Context context,int resource, List<EquipmentItem> objects) {
        super(context, resource, objects);
    }

    @Override
    protected IViewHolder<EquipmentItem> createViewHolder() {
        return new ViewHolder();
    }

    class ViewHolder implements IViewHolder<EquipmentItem> {
        TextView cellTextTitle;
        TextView cellTextDesc;
        Button cellDateState;
        StatusValueButton cellStatus;
        StatusValueButton cellInspectionStatus;
        CheckBox cellCheck;

        @Override
        public void initControls(View convertView) {

            cellTextTitle = convertView.findViewById(R.id.cellTextTitle);
            cellTextDesc = convertView.findViewById(R.id.cellTextDesc);
            cellCheck = convertView.findViewById(R.id.cellCheck);
            cellDateState = convertView.findViewById(R.id.cellDateState);
            cellStatus = convertView.findViewById(R.id.cellStatus);
            cellInspectionStatus = convertView.findViewById(R.id.cellInspectionStatus);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null until populateData has tagged this row, in which case the click is
                    // ignored.
                    EquipmentItem item = (EquipmentItem) cellTextTitle.getTag();
                    if(item!=null){
                        setSelectedItem(item);
                        if (mRowSelectionChangeListener != null)
                            mRowSelectionChangeListener.onSelectionChanged(
                                    item);
                    }
                }
            });

            if (cellCheck != null) {
                cellCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        EquipmentItem item = (EquipmentItem) cellTextTitle.getTag();
                        if (item!=null) {
                            setCheckedItem(item, isChecked);
                            if (mRowCheckedListener != null)
                                mRowCheckedListener.onChecked(item, isChecked);
                        }
                    }
                });
            }
        }

        @Override
        public void populateData(EquipmentItem item) {
            if (cellTextTitle != null) {
                String s="";
                if(IsShowDetailsWithGlobalId) s=StringHelper.getEscapeNullValue(item.getGlobalId());
                else {
                    // Falls back from owner equipment id to serial number to batch number and
                    // takes the first non-empty one; if all are empty the title is empty.
                    s = StringHelper.getEscapeNullValue(item.getOwnerEquipmentID());
                    if (s.equals("")) s = StringHelper.getEscapeNullValue(item.getSerialNumber());
                    if (s.equals("")) s = StringHelper.getEscapeNullValue(item.getBatchNo());
                }
                cellTextTitle.setText(s);
                cellTextTitle.setTag(item);
            }
            if (cellTextDesc != null) {
                StringBuilder sb = new StringBuilder();
                if(IsShowDetailsWithGlobalId)
                {
                    String s = StringHelper.getEscapeNullValue(item.getOwnerEquipmentID());
                    if (s.equals("")) s = StringHelper.getEscapeNullValue(item.getSerialNumber());
                    if (s.equals("")) s = StringHelper.getEscapeNullValue(item.getBatchNo());

                    // Each non-empty part is followed by a newline, so in this branch the
                    // description can end with a trailing line break.
                    if (!StringHelper.getEscapeNullValue(s).equals("")) {
                        sb.append(s);
                        sb.append('\n');
                    }
                    if (!StringHelper.getEscapeNullValue(item.getType()).equals("")) {
                        sb.append(item.getType());
                        sb.append('\n');
                    }
                    if (!StringHelper.getEscapeNullValue(item.getTypeInfo()).equals("")) {
                        sb.append(item.getTypeInfo());
                        sb.append('\n');
                    }
                }
                else {
                    if (!StringHelper.getEscapeNullValue(item.getType()).equals("")) {
                        sb.append(item.getType());
                        sb.append('\n');
                    }
                    if (!StringHelper.getEscapeNullValue(item.getTypeInfo()).equals("")) {
                        sb.append(item.getTypeInfo());
                        sb.append('\n');
                    }
                    String wll = StringHelper.getEscapeNullValue(item.getWll());
                    String swl = StringHelper.getEscapeNullValue(item.getSwl());
                    // With WLL "10" and SWL "12" this gives "WLL/SWL: 10/12", and with only SWL it
                    // gives "SWL: 12". An empty SWL gives "WLL: " plus the WLL, even when the WLL
                    // is empty too.
                    if (swl.equals("")) sb.append(String.format("WLL: %s", wll));
                    else if (wll.equals("")) sb.append(String.format("SWL: %s", swl));
                    else sb.append(String.format("WLL/SWL: %s/%s", wll, swl));
                }
                cellTextDesc.setText(sb.toString());
            }
            if (cellStatus != null) {
                Enums.StatusValue status = Enums.StatusValue.getEnum(item.getStatusValue());
                // An item that is inactive or discarded is drawn as inactive on the status button,
                // and its next-due button gets the same flag.
                cellStatus.setInactive(item.getInactive() || item.getIsDiscarded());
                cellStatus.setStatus(status);
            }
            if (cellInspectionStatus != null) {
                Enums.StatusValue status = Enums.StatusValue.getEnum(item.getInspectionStatus());
                cellInspectionStatus.setStatus(status);
            }
            if (cellDateState != null) {
                Date controlDue = item.getNextControlDue();
                AppUtils.setNextDueStateButton(cellDateState,controlDue,item.getInactive() || item.getIsDiscarded());
            }
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            // The null check keeps getPosition from being asked for a missing selection, so with
            // nothing selected every row uses the normal colours.
            boolean isSelected = mSelectedItem != null && position == getPosition(mSelectedItem);
            final GridItemColors selColors;

            if (isSelected) {
                selColors = mSelectedItemColors;
            } else {
                selColors = mItemColors;
            }

            if (cellCheck != null) {
                // The checkbox state comes from whether the item at this position is in
                // mCheckedItems. CompoundButton reports programmatic changes to its listener, so a
                // change here calls setCheckedItem and mRowCheckedListener for the item tagged on
                // the title. In copy mode (mIsCopy) the box is shown but cannot be toggled.
                cellCheck.setChecked(mCheckedItems.contains(getItem(position)));
                if(SearchEquipmentAdapter.this.mIsCopy)
                    cellCheck.setEnabled(false);
                else
                    cellCheck.setEnabled(true);
            }

            convertView.setBackgroundColor(selColors.backColor);

            // The image group is looked up on each call rather than held in the ViewHolder; when
            // the layout lacks it, only the other views are coloured.
            View cellGroupImages = convertView.findViewById(R.id.cellGroupImages);
            if (cellGroupImages != null) {
                cellGroupImages.setBackgroundColor(selColors.imageBackColor);
            }

            if (cellTextDesc != null) {
                cellTextDesc.setTextColor(selColors.textColor);
            }

            if (cellTextTitle != null) {
                cellTextTitle.setTextColor(selColors.textColor);
            }
        }
    }

}
