/*
 * Lists File entries, each with a folder or file icon, its name, and a readable size for files,
 * and highlights the selected entry. A row click reads the File stored in the image's tag, selects
 * it, and forwards it to the base adapter's row selection listener. When the first entry's path is
 * "/", updateView labels rows 0 and 1 as "/" and "../".
 */
package onix.ep.inspection.gst10.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import onix.ep.inspection.adapters.BaseListViewAdapter;
import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.adapters.IViewHolder;
import onix.ep.inspection.gst10.R;
import onix.ep.utils.StringHelper;

public class FileAdapter extends BaseListViewAdapter<File> {
    /**
     * Set while row 0 or row 1 is drawn: true when the first entry's path is "/". Each of those
     * rows works it out again from the current list before reading it.
     */
    private boolean mHasParent;

    public FileAdapter(Context context, int resource, List<File> objects) {
        super(context, resource, objects);
    }

    @Override
    protected IViewHolder<File> createViewHolder() {
        return new ViewHolder();
    }

    class ViewHolder implements IViewHolder<File> {
        ImageView cellImage;
        TextView cellDescrption;
        TextView cellSize;

        @Override
        public void initControls(View v) {
            cellImage = (ImageView)v.findViewById(R.id.cellImage);
            cellDescrption = (TextView)v.findViewById(R.id.cellDescription);
            cellSize = (TextView)v.findViewById(R.id.cellSize);
            // The holder comes from the row view's tag. The click is ignored until populateData
            // has stored a File in the image's tag.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder holder = (ViewHolder)view.getTag();
                    if (holder != null && holder.cellImage != null && holder.cellImage.getTag() != null) {
                        File file = (File)holder.cellImage.getTag();
                        setSelectedItem(file);
                        if (mRowSelectionChangeListener != null)
                            mRowSelectionChangeListener.onSelectionChanged(file);
                    }
                }
            });
        }

        @Override
        public void updateView(View v, int position, ViewGroup parent) {
            GridItemColors themeColors = null;

            if (getPosition(mSelectedItem) == position)
                themeColors = mSelectedItemColors;
            else
                themeColors = mItemColors;

            v.setBackgroundColor(themeColors.backColor);
            if (cellImage != null)
                cellImage.setBackgroundColor(themeColors.imageBackColor);
            if (cellDescrption != null)
                cellDescrption.setTextColor(themeColors.textColor);

            // For example, for the list ["/", "/sdcard", …], row 0 shows "/" and row 1 shows "../"
            // in place of its file name.
            if (position == 0) {
                mHasParent = getItem(0).getPath().equals("/");
                if (mHasParent) {
                    cellDescrption.setText("/");
                }
            }

            if (position == 1) {
                mHasParent = getItem(0).getPath().equals("/");
                if (mHasParent) {
                    cellDescrption.setText("../");
                }
            }
        }

        @Override
        public void populateData(File item) {
            if (cellImage != null) {
                // Directories get the folder icon and everything else gets the file icon. The File
                // is also kept in the tag for the click handler.
                cellImage.setImageResource(item.isDirectory() ? R.drawable.folder_120x120 : R.drawable.file_60x60);
                cellImage.setTag(item);
            }
            if (cellDescrption != null)
                cellDescrption.setText(item.getName());
            if (cellSize != null) {
                // Only regular files show a size. Other entries get empty text, so a reused row
                // does not keep an old size.
                if (item.isFile())
                    cellSize.setText(StringHelper.readableFileSize(item.length()));
                else
                    cellSize.setText("");
            }
        }
    }
}
