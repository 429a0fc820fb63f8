/*
 * Runs an editable list of copy rows for one base equipment item. Each row holds a serial number,
 * batch number, owner id and produced year. New rows copy their produced year from the equipment
 * given to setBaseEquipment, so that setter must run before newItem or resetData. Each ViewHolder
 * stores its bound item in the remove image's tag. The focus, text and editor-action listeners
 * read the item from that tag at event time, so typed text goes straight into whichever item the
 * row shows. Row count, scroll requests and Enter validation results go out through
 * IListUpdateListener, and the base adapter's mSelectedItem drives row colors and focus.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import onix.ep.inspection.adapters.BaseListViewAdapter;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IViewHolder;
import onix.ep.inspection.classes.EquipmentCopyItem;
import onix.ep.inspection.gst10.R;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class EquipmentCopyAdapter extends BaseListViewAdapter<EquipmentCopyItem> {
    /**
     * Callback for the host screen. updateCount receives the row count after rows are added or
     * removed, scrollTo receives a row index to show, and checkValidData receives whether Enter on
     * a row passed the item's copy check.
     */
    public interface IListUpdateListener {
        void updateCount(int count);
        void scrollTo(int position);
        void checkValidData(boolean isContinue);
    }

    private EquipmentItem mBaseEquipment;
    private IListUpdateListener mListUpdateListener;
    /**
     * Holder most recently read from a row view's tag in updateView. It is only used there,
     * straight after it is set, to attach listeners once per holder.
     */
    private ViewHolder mHolder;

    public EquipmentCopyAdapter(Context context, int resource, List<EquipmentCopyItem> objects) {
        super(context, resource, objects);
    }

    @Override
    protected IViewHolder<EquipmentCopyItem> createViewHolder() {
        return new ViewHolder();
    }

    public void setBaseEquipment(EquipmentItem mBaseEquipment) {
        this.mBaseEquipment = mBaseEquipment;
    }

    public void setListUpdateListener(IListUpdateListener mListUpdateListener) {
        this.mListUpdateListener = mListUpdateListener;
    }

    /**
     * Appends a blank row whose produced year comes from mBaseEquipment, then selects it.
     * mBaseEquipment must already be set, because it is dereferenced with no null check.
     */
    public void newItem() {
        EquipmentCopyItem item = new EquipmentCopyItem();
        item.producedYear = mBaseEquipment.getProducedYear();
        add(item);
        setSelectedItem(item);
        if (mListUpdateListener != null) {
            mListUpdateListener.updateCount(getCount());
            // Scrolls only when more than one row exists. For example, after the third row is
            // added the count is 3 and the list scrolls to index 2.
            if (getCount() > 1) {
                mListUpdateListener.scrollTo(getCount() - 1);
            }
        }
    }

    /**
     * Empties the list and leaves one fresh, selected row. The remove button relies on this so the
     * list never ends up empty.
     */
    public void resetData() {
        clear();
        newItem();
        setSelectedItem(getItem(0));
    }

    /**
     * Builds one editor-action listener and shares it across the four editable cells of a holder.
     * On Enter it validates the row's item and tells the listener the result. If the row is valid
     * and is the last one, it first appends a new row.
     */
    private void handleActionDone(final ViewHolder holder) {
        TextView.OnEditorActionListener onEdit = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean handled = true;
            // Because && binds tighter than ||, this reads as (a non-null Enter key event) or
            // (actionId is IME_ACTION_NONE).
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || actionId == EditorInfo.IME_ACTION_NONE) {
                Log.i("action ", "Enter pressed");
                EquipmentCopyItem item = (EquipmentCopyItem)holder.cellRemove.getTag();
                // Records the cell that sent the action, so updateView keeps that cell in the
                // plain item color inside the highlighted row.
                holder.mCurrentEditId = view.getId();
                if (!item.isValidConditionCopy()) {
                    // Tell the listener the entered data is not valid.
                    mListUpdateListener.checkValidData(false);
                    // Returning true consumes the action for an invalid row. The valid path falls
                    // through to return false.
                    return handled;
                }
                // The item's index in the adapter. It decides whether Enter was pressed on the
                // last row.
                int step = getPosition(item);

                // Add a new item if this is the last one.
                if (step == getCount() - 1) {
                    if (item.isValidConditionCopy()) {
                        newItem();
                    } else {
                        // Tell the listener the entered data is not valid.
                        mListUpdateListener.checkValidData(false);
                        return handled;
                    }
                }
                mListUpdateListener.checkValidData(true);
            }
            return false; // pass on to other listeners.
            }
        };
        holder.cellSerialNumber.setOnEditorActionListener(onEdit);
        holder.cellBatchNumber.setOnEditorActionListener(onEdit);
        holder.cellOwnerId.setOnEditorActionListener(onEdit);
        holder.cellProducedYear.setOnEditorActionListener(onEdit);
    }

    /**
     * Wires each editable cell that the layout provides with a shared focus listener, a shared
     * touch listener and its own text watcher. updateView calls this only once per holder, so no
     * listener holds on to an item. Each one looks up the current item from cellRemove's tag
     * whenever it fires.
     */
    private void changeFocus(final ViewHolder holder) {
        View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                GridItemColors themeColors = mItemColors;
                EquipmentCopyItem item = (EquipmentCopyItem)holder.cellRemove.getTag();
                // On losing focus the cell goes back to the row's color: the selected color if its
                // row holds the selected item, otherwise the plain color. It also clears
                // mCurrentEditId.
                if (!hasFocus)
                {
                    holder.mCurrentEditId = 0;
                    if (item != null && item.equals(mSelectedItem))
                        themeColors = mSelectedItemColors;
                    v.setBackgroundColor(themeColors.backColor);
                }
                else
                {
                    // On gaining focus the cell's row becomes the selection if it is not already.
                    // The focused cell takes the plain item color, which marks the cell being
                    // edited inside the highlighted row.
                    holder.mCurrentEditId = v.getId();
                    if (item != null && !item.equals(mSelectedItem))
                        setSelectedItem(item);
                    v.setBackgroundColor(mItemColors.backColor);
                }
            }
        };

        View.OnTouchListener onTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching a cell requests focus first, so the focus listener selects its row.
                // Returning false leaves the touch to the EditText for cursor placement and the
                // keyboard.
                v.requestFocus();
                return false;
            }
        };

        // Copies edited serial-number text into the bound item after every change. The item is
        // null until populateData has set the tag.
        TextWatcher twCellSerialNumber = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                EquipmentCopyItem item = (EquipmentCopyItem)holder.cellRemove.getTag();
                if (item != null) {
                    String value = s.toString();
                    // set text value for datasouce item when editing occurred.
                    item.serialNumber = value;
                }
            }
        };

        // Same pattern as the serial-number watcher, writing into batchNumber.
        TextWatcher twCellBatchNumber = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                EquipmentCopyItem item = (EquipmentCopyItem)holder.cellRemove.getTag();
                if (item != null) {
                    String value = s.toString();
                    // set text value for datasouce item when editing occurred.
                    item.batchNumber = value;
                }
            }
        };

        // Same pattern, writing into ownerId.
        TextWatcher twCellOwnerId = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                EquipmentCopyItem item = (EquipmentCopyItem)holder.cellRemove.getTag();
                if (item != null) {
                    String value = s.toString();
                    // set text value for datasouce item when editing occurred.
                    item.ownerId = value;
                }
            }
        };

        // Stores the produced year as the typed string, with no parsing. newItem seeds this field
        // from the base equipment.
        TextWatcher twCellProducedYear = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                EquipmentCopyItem item = (EquipmentCopyItem)holder.cellRemove.getTag();
                if (item != null) {
                    String value = s.toString();
                    // set text value for datasouce item when editing occurred.
                    item.producedYear = value;
                }
            }
        };

        // Each cell is wired only if the row layout contains it.
        if (holder.cellSerialNumber != null)
        {
            holder.cellSerialNumber.setOnFocusChangeListener(onFocus);
            holder.cellSerialNumber.setOnTouchListener(onTouch);
            holder.cellSerialNumber.addTextChangedListener(twCellSerialNumber);
        }
        if (holder.cellBatchNumber != null)
        {
            holder.cellBatchNumber.setOnFocusChangeListener(onFocus);
            holder.cellBatchNumber.setOnTouchListener(onTouch);
            holder.cellBatchNumber.addTextChangedListener(twCellBatchNumber);
        }
        if (holder.cellOwnerId != null)
        {
            holder.cellOwnerId.setOnFocusChangeListener(onFocus);
            holder.cellOwnerId.setOnTouchListener(onTouch);
            holder.cellOwnerId.addTextChangedListener(twCellOwnerId);
        }
        if (holder.cellProducedYear != null)
        {
            holder.cellProducedYear.setOnFocusChangeListener(onFocus);
            holder.cellProducedYear.setOnTouchListener(onTouch);
            holder.cellProducedYear.addTextChangedListener(twCellProducedYear);
        }
    }

    /**
     * Caches one row's views. mCurrentEditId is the view id of the cell being edited, or 0 when
     * none is. mListenersAttached makes sure updateView wires the focus, text and editor listeners
     * only once.
     */
    class ViewHolder implements IViewHolder<EquipmentCopyItem> {
        private TextView cellEPC;
        private EditText cellSerialNumber;
        private EditText cellBatchNumber;
        private EditText cellOwnerId;
        private EditText cellProducedYear;
        private ImageView cellRemove;
        private ImageView cellImage;
        private int mCurrentEditId;
        private boolean mListenersAttached;

        @Override
        public void initControls(View v) {
            mCurrentEditId = 0;
            cellEPC = (TextView)v.findViewById(R.id.cellEPC);
            cellSerialNumber = (EditText)v.findViewById(R.id.cellSerialNumber);
            cellBatchNumber = (EditText)v.findViewById(R.id.cellBatchNumber);
            cellOwnerId = (EditText)v.findViewById(R.id.cellOwnerId);
            cellProducedYear = (EditText)v.findViewById(R.id.cellProducedYear);
            cellRemove = (ImageView)v.findViewById(R.id.cellRemove);
            cellImage = (ImageView)v.findViewById(R.id.cellImage);

            // A click on the row outside its cells selects the item the row currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EquipmentCopyItem item = (EquipmentCopyItem)cellRemove.getTag();
                    setSelectedItem(item);
                }
            });

            if (cellRemove != null) {
                // Removes this row's item. With a single row, the row is replaced by a fresh blank
                // row instead. The count is then 1, so the branch below is skipped.
                cellRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EquipmentCopyItem item = (EquipmentCopyItem)cellRemove.getTag();
                        if (getCount() == 1) {
                            resetData();
                        }

                        if (getCount() > 1) {
                            int position = -1;
                            // Selection moves only when the removed item was the selected one.
                            // Removing any other row keeps the current selection.
                            if (item.equals(mSelectedItem))
                                position = getPosition(item);
                            remove(item);
                            if (position > -1 && getCount() > 0) {
                                // if position greater then last index
                                position = position > getCount() - 1 ? getCount() - 1 : position;
                                setSelectedItem(getItem(position));
                            }
                            if (mListUpdateListener != null)
                                mListUpdateListener.updateCount(getCount());
                        }
                    }
                });
            }

            // The EPC cell is not editable. Clicking it selects the row and shows the EPC in a
            // toast when it is non-empty.
            if (cellEPC != null) {
                cellEPC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EquipmentCopyItem item = (EquipmentCopyItem) cellRemove.getTag();
                        if (item != null) {
                            if (!item.equals(mSelectedItem))
                                setSelectedItem(item);

                            String epc = StringHelper.getEscapeNullValue(item.epc);
                            if (!StringHelper.isNullOrEmpty(epc))
                                UIHelper.showToast(getContext(), "EPC: " + item.epc);
                        }
                    }
                });
            }
        }

        /**
         * Colors the row by selection. The selected row's serial number cell takes focus and shows
         * its cursor, while other rows move focus to the image. The listeners are attached once,
         * on the first update, through the holder stored in the view's tag.
         */
        @Override
        public void updateView(View v, int position, ViewGroup parent) {
            GridItemColors themeColors = null;

            // Compares the selected item's adapter index with this row's index. Only one row
            // matches at a time.
            boolean isSelection = getPosition(mSelectedItem) == position;
            if (isSelection)
                themeColors = mSelectedItemColors;
            else
                themeColors = mItemColors;

            v.setBackgroundColor(themeColors.backColor);
            if (isSelection) {
                // The selected row's serial-number cell takes focus and shows a cursor. Other rows
                // hand focus to the image and hide the serial cursor.
                cellSerialNumber.requestFocus();
                cellSerialNumber.setCursorVisible(true);
            } else {
                cellImage.requestFocus();
                cellSerialNumber.setCursorVisible(false);
            }

            if (cellImage != null)
                cellImage.setBackgroundColor(themeColors.imageBackColor);
            if (cellSerialNumber != null) {
                cellSerialNumber.setBackgroundColor(themeColors.backColor);
                // In the selected row, the cell recorded in mCurrentEditId uses the plain item
                // color instead of the selected color.
                if (isSelection && mCurrentEditId == R.id.cellSerialNumber)
                    cellSerialNumber.setBackgroundColor(mItemColors.backColor);
            }
            if (cellBatchNumber != null) {
                cellBatchNumber.setBackgroundColor(themeColors.backColor);
                if (isSelection && mCurrentEditId == R.id.cellBatchNumber)
                    cellBatchNumber.setBackgroundColor(mItemColors.backColor);
            }
            if (cellOwnerId != null) {
                cellOwnerId.setBackgroundColor(themeColors.backColor);
                if (isSelection && mCurrentEditId == R.id.cellOwnerId)
                    cellOwnerId.setBackgroundColor(mItemColors.backColor);
            }
            if (cellProducedYear != null) {
                cellProducedYear.setBackgroundColor(themeColors.backColor);
                if (isSelection && mCurrentEditId == R.id.cellProducedYear)
                    cellProducedYear.setBackgroundColor(mItemColors.backColor);
            }

            if (cellEPC != null)
                cellEPC.setBackgroundColor(themeColors.backColor);
            if (cellRemove != null)
                cellRemove.setBackgroundColor(themeColors.backColor);
            // The listeners are attached to the holder stored in the view's tag, and the flag
            // stops them being added a second time when the view is reused.
            mHolder = (ViewHolder)v.getTag();
            if (!mHolder.mListenersAttached) {
                mHolder.mListenersAttached = true;
                changeFocus(mHolder);
                handleActionDone(mHolder);
            }
        }

        @Override
        public void populateData(EquipmentCopyItem item) {
            if (cellRemove != null) {
                // The tag is set before any setText. setText fires the text watchers, which write
                // into whatever item the tag holds, so setting the tag later would copy this row's
                // text into the item the view showed before.
                cellRemove.setTag(item);
            }
            if (cellEPC != null)
                cellEPC.setText(StringHelper.getEscapeNullValue(item.epc));

            if (cellSerialNumber != null) {
                cellSerialNumber.setText(StringHelper.getEscapeNullValue(item.serialNumber));
            }

            if (cellBatchNumber != null) {
                cellBatchNumber.setText(StringHelper.getEscapeNullValue(item.batchNumber));
            }

            if (cellOwnerId != null) {
                cellOwnerId.setText(StringHelper.getEscapeNullValue(item.ownerId));
            }

            if (cellProducedYear != null) {
                cellProducedYear.setText(StringHelper.getEscapeNullValue(item.producedYear));
            }
        }
    }
}
