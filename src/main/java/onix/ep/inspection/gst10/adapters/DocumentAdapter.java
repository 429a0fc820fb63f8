/*
 * Shows a list of document entries, each row with a type icon, a type name and an editable
 * description that is written back into the entry as the user types. Each row's holder finds its
 * views once in initControls, fills them from one entry in populateData and repaints selection
 * colors in updateView. The entry is kept as the tag of the image view, and every listener reads
 * it from there, so populateData must have run on a row before its listeners can find an entry.
 * Row clicks, text touches and focus changes all update the selected entry shared through the base
 * adapter.
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class DocumentAdapter extends BaseListViewAdapter<DocumentItem> {

    public DocumentAdapter(Context context, int textViewResourceId,
                           List<DocumentItem> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected IViewHolder<DocumentItem> createViewHolder() {
        return new ViewHolder();
    }

    class ViewHolder implements IViewHolder<DocumentItem> {

        ImageView cellImage;
        TextView cellName;
        EditText cellText;

        @Override
        public void initControls(final View convertView) {
            cellImage = (ImageView) convertView.findViewById(R.id.cellImage);
            cellName = (TextView) convertView.findViewById(R.id.cellName);
            cellText = (EditText) convertView.findViewById(R.id.cellText);

            // A row click marks the tagged entry as selected in the base adapter and then tells
            // the selection listener, if one is set.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DocumentItem item = (DocumentItem) cellImage.getTag();
                    setSelectedItem(item);
                    if (mRowSelectionChangeListener != null) {
                        mRowSelectionChangeListener.onSelectionChanged((DocumentItem) cellImage.getTag());
                    }
                }
            });
            if (cellText != null) {
                UIHelper.setMaxLengthForTextControl(cellText, 100);
                // Touching the description makes its row the selected one straight away by
                // painting selected colors and storing the entry; returning false lets the text
                // box still handle the touch, so it gets focus and the cursor.
                cellText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mRowSelectionChangeListener != null) {
                            mRowSelectionChangeListener.onSelectionChanged((DocumentItem) cellImage.getTag());
                        }
                        DocumentItem item = (DocumentItem) cellImage.getTag();
                        GridItemColors colors = mSelectedItemColors;
                        convertView.setBackgroundColor(colors.backColor);
                        if (cellImage != null) {
                            cellImage.setBackgroundColor(colors.imageBackColor);
                        }
                        mSelectedItem = item;
                        return false;
                    }
                });
                cellText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    // Every edit is copied into the entry's description at once, so the entries
                    // hold what is on screen; setText in populateData also lands here.
                    @Override
                    public void afterTextChanged(Editable s) {
                        DocumentItem item = (DocumentItem) cellImage.getTag();
                        item.setDescription(s.toString());
                    }
                });
            }
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            boolean isSelected = false;
            isSelected = (getPosition(mSelectedItem) == position);
            GridItemColors colors = (isSelected) ? mSelectedItemColors : mItemColors;

            convertView.setBackgroundColor(colors.backColor);
            // The selected row's description takes focus and other rows give focus to the name, so
            // focus follows the selection when rows are redrawn.
            if (isSelected) {
                cellText.requestFocus();
            } else {
                cellName.requestFocus();
            }
            if (cellImage != null) {
                cellImage.setBackgroundColor(colors.imageBackColor);
            }
            // A new listener is set on each redraw and replaces the last one; losing focus puts
            // back normal colors, gaining it paints selected colors and makes this row's entry the
            // selected one.
            cellText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    DocumentItem item = (DocumentItem) cellImage.getTag();
                    if (!hasFocus) {
                        GridItemColors colors = mItemColors;
                        convertView.setBackgroundColor(colors.backColor);
                        if (cellImage != null) {
                            cellImage.setBackgroundColor(colors.imageBackColor);
                        }
                    } else {
                        GridItemColors colors = mSelectedItemColors;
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
        public void populateData(DocumentItem item) {
            Enums.DocumentType docType = Enums.DocumentType.getEnum(item.getDocumentType());
            if (cellImage != null) {
                // The tag must be set before setText below, because setText fires the text
                // watcher, which writes into whatever entry the tag holds; in the other order the
                // text would land in the entry this row showed before.
                cellImage.setTag(item);
                // Certificates and instructions have their own icons; any other type falls back to
                // the generic document icon.
                switch (docType) {
                    case DOCUMENT_TYPE_CERTIFICATE:
                        cellImage.setImageResource(R.drawable.certificate);
                        break;
                    case DOCUMENT_TYPE_INSTRUCTIONS:
                        cellImage.setImageResource(R.drawable.usermanual);
                        break;
                    default:
                        cellImage.setImageResource(R.drawable.document);
                }
            }
            if (cellName != null) {
                cellName.setText(UIHelper.getResourceString(getContext(), docType.getResourceId()));
            }
            if (cellText != null) {
                // Only entries with a negative key id can be edited, and they get the normal text
                // color; for example id -1 is editable, while id 42 is locked and shown in the
                // disabled color.
                cellText.setEnabled(item.getKey().id < 0);
                cellText.setTextColor(UIHelper.getResourceInteger(getContext(), (item.getKey().id < 0) ?
                        R.color.DefaultTextColor : R.color.DefaultDisabledTextColor));
                // Because setText runs the watcher, the value shown for a null description is then
                // stored back as the description.
                cellText.setText(StringHelper.getEscapeNullValue(item.getDescription()));
            }
        }


    }
}
