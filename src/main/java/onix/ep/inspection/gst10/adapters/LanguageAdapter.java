/*
 * Binds a list of SelectionLanguage entries to rows that show a name and an icon, and tracks which
 * entry is selected. The base adapter creates one ViewHolder per row. initControls finds the views
 * and wires the click, populateData fills them and stores the item as the image's tag, and
 * updateView colours the row by comparing its position with the selected item's position. A click
 * reads the item back from that tag, so the row reports whatever item it was last populated with.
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
import onix.ep.inspection.classes.SelectionLanguage;
import onix.ep.inspection.gst10.R;
import onix.ep.utils.StringHelper;

public class LanguageAdapter extends BaseListViewAdapter<SelectionLanguage> {


    public LanguageAdapter(Context context,
                           int resource, List<SelectionLanguage> objects) {
        super(context, resource, objects);
    }

    @Override protected IViewHolder<SelectionLanguage> createViewHolder() {
        return new ViewHolder();
    }

    /**
     * Selects the first item whose getLanguage equals the code, e.g. "de" over items for "en" and
     * "de" picks the second. Null, empty or unmatched input leaves the current selection as it is.
     */
    public void setSelectedLanguage(String language){
        if(!StringHelper.isNullOrEmpty(language)){
            for(int i=0;i<getCount();i++){
                if(language.equals(getItem(i).getLanguage())){
                    setSelectedItem(getItem(i));
                    break;
                }
            }
        }
    }

    private class ViewHolder implements IViewHolder<SelectionLanguage>{

        TextView cellDescription;
        ImageView cellImage;

        @Override public void initControls(View convertView) {

            cellImage = convertView.findViewById(R.id.cellImage);
            cellDescription = convertView.findViewById(R.id.cellDescription);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The tag is set in populateData and is the item this possibly recycled row
                    // now shows.
                    SelectionLanguage item = (SelectionLanguage) cellImage.getTag();
                    setSelectedItem(item);
                    if(mRowSelectionChangeListener != null)
                        mRowSelectionChangeListener.onSelectionChanged(item);

                }
            });
        }
        @Override public void updateView(View convertView, int position, ViewGroup parent) {
            final GridItemColors selColors;

            // Only the description text and the row background change with selection; the icon
            // keeps its colours.
            if(LanguageAdapter.this.getPosition(mSelectedItem) == position){
                selColors = mSelectedItemColors;
            }
            else{
                selColors = mItemColors;
            }

            convertView.setBackgroundColor(selColors.backColor);
            if(cellDescription != null){
                cellDescription.setTextColor(selColors.textColor);
            }

        }
        @Override public void populateData(SelectionLanguage item) {

            if(cellDescription != null){
                cellDescription.setText(item.getName());
            }

            if(cellImage != null){
                cellImage.setImageResource(item.getIconResourceId());
                cellImage.setTag(item);
            }
        }
    }
}
