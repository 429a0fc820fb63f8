/*
 * Shows a list of equipment, each row with a title, a multi-line description, a status marker, a
 * next-due button and OK/NC buttons shown only on the selected row. The row holder finds its views
 * in initControls, fills them from one item in populateData and applies selection colors and
 * button visibility in updateView. The item is kept as the tag of the title view, from which the
 * click listeners read it. Clicks on the OK and NC buttons are passed on with the button's id, so
 * the listener can tell which one was pressed.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class EquipmentAdapter extends BaseListViewAdapter<EquipmentItem> {

    /**
     * When true, the OK and NC buttons stay hidden on every row, selected or not.
     */
    boolean mIsReview = false;

    public EquipmentAdapter(Context context, int textViewResourceId,
                            List<EquipmentItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected IViewHolder<EquipmentItem> createViewHolder() {
        return new ViewHolder();
    }

    /**
     * Takes effect the next time rows are redrawn, since only updateView reads the flag.
     */
    public void setIsReview(boolean isReview) {
        mIsReview = isReview;
    }

    class ViewHolder implements IViewHolder<EquipmentItem> {
        TextView cellTextTitle;
        TextView cellTextDesc;
        Button cellDateState;
        StatusValueButton cellStatus;
        StatusValueButton cellStatusOK;
        StatusValueButton cellStatusNC;

        @Override
        public void initControls(View convertView) {
            cellTextTitle = (TextView) convertView.findViewById(R.id.cellTextTitle);
            cellTextDesc = (TextView) convertView.findViewById(R.id.cellTextDesc);
            cellDateState = (Button) convertView.findViewById(R.id.cellDateState);
            cellStatus = (StatusValueButton) convertView.findViewById(R.id.cellStatus);
            cellStatusOK = (StatusValueButton) convertView.findViewById(R.id.cellStatusOK);
            cellStatusNC = (StatusValueButton) convertView.findViewById(R.id.cellStatusNC);

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The row view's tag is expected to hold this holder, and the title must
                    // already carry an item, so clicks on rows not yet filled are ignored.
                    ViewHolder h = (ViewHolder) v.getTag();
                    if (h != null && h.cellTextTitle != null && h.cellTextTitle.getTag() != null) {
                        EquipmentItem item = (EquipmentItem) cellTextTitle.getTag();
                        setSelectedItem(item);
                        if (mRowSelectionChangeListener != null) {
                            mRowSelectionChangeListener.onSelectionChanged(item);
                        }
                    }
                }
            });
            if (cellStatusOK != null) {
                cellStatusOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EquipmentItem item = (EquipmentItem) cellTextTitle.getTag();
                        // Clicks before the row has an item, or with no listener set, do nothing.
                        if (mRowControlsClickListener != null && item != null) {
                            mRowControlsClickListener.onRowClick(item, R.id.cellStatusOK);
                        }
                    }
                });
            }
            if (cellStatusNC != null) {
                cellStatusNC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EquipmentItem item = (EquipmentItem) cellTextTitle.getTag();
                        if (mRowControlsClickListener != null && item != null) {
                            mRowControlsClickListener.onRowClick(item, R.id.cellStatusNC);
                        }
                    }
                });
            }
        }

        @Override
        public void populateData(EquipmentItem item) {
            if (cellTextTitle != null) {
                // The title uses the owner's equipment ID, falling back to the serial number and
                // then the batch number whenever the earlier one is null or empty.
                String title = StringHelper.getEscapeNullValue(item.getOwnerEquipmentID());
                if (title.equals("")) {
                    title = StringHelper.getEscapeNullValue(item.getSerialNumber());
                }
                if (title.equals("")) {
                    title = StringHelper.getEscapeNullValue(item.getBatchNo());
                }
                cellTextTitle.setText(title);
                // Stored here so the click listeners can find the item this row now shows.
                cellTextTitle.setTag(item);
            }
            if (cellTextDesc != null) {
                StringBuilder sb = new StringBuilder();
                // Type and type info each get their own line and are left out when empty.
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

                // The load line depends on which values are present: WLL 2t with no SWL gives
                // 'WLL: 2t', SWL 1t with no WLL gives 'SWL: 1t', both give 'WLL/SWL: 2t/1t'; with
                // both empty it reads 'WLL: ' with nothing after it.
                if (swl.equals("")) {
                    sb.append(String.format("WLL: %s", wll));
                } else if (wll.equals("")) {
                    sb.append(String.format("SWL: %s", swl));
                } else {
                    sb.append(String.format("WLL/SWL: %s/%s", wll, swl));
                }
                cellTextDesc.setText(sb.toString());
            }
            if (cellStatus != null) {
                Enums.StatusValue status = Enums.StatusValue.getEnum(item.getStatusValue());
                cellStatus.setStatus(status);
                // Inactive and discarded items are both shown as inactive, here and on the
                // next-due button.
                cellStatus.setInactive(item.getInactive() || item.getIsDiscarded());
            }
            if (cellDateState != null) {
                Date nextDue = item.getNextControlDue();
                boolean isInactive = item.getInactive() || item.getIsDiscarded();
                AppUtils.setNextDueStateButton(cellDateState, nextDue, isInactive);
            }
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            // A row counts as selected when its position equals the position of the selected item.
            boolean isSelected = (getPosition(mSelectedItem) == position);
            GridItemColors colors = (isSelected) ? mSelectedItemColors : mItemColors;

            convertView.setBackgroundColor(colors.backColor);

            // The image group is looked up on every redraw rather than kept in the holder.
            View imageView = convertView.findViewById(R.id.cellGroupImages);
            if (imageView != null) {
                imageView.setBackgroundColor(colors.imageBackColor);
            }
            if (cellTextDesc != null) {
                cellTextDesc.setTextColor(colors.textColor);
            }
            if (cellTextTitle != null) {
                cellTextTitle.setTextColor(colors.textColor);
            }

            // OK and NC are shown only on the selected row and removed from the layout on the
            // others.
            if (cellStatusOK != null) {
                cellStatusOK.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }
            if (cellStatusNC != null) {
                cellStatusNC.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            }

            // Review mode overrides the visibility chosen just above.
            if (mIsReview) {
                cellStatusOK.setVisibility(View.GONE);
                cellStatusNC.setVisibility(View.GONE);
            }

        }
    }
}
