/*
 * Lists JobItem jobs with an icon chosen by job form, the description, the equipment count and a
 * labelled job date. Two warning icons appear only for certain job states, and tapping either
 * shows a toast explaining it. A row click reads the JobItem from the main image's tag, selects
 * it, and notifies the base adapter's row selection listener. updateView only recolors the row
 * from the selection, while populateData fills in content.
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
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class InspectionAdapter extends BaseListViewAdapter<JobItem> {
    public InspectionAdapter(Context context, int resource, List<JobItem> objects) {
        super(context, resource, objects);
    }

    @Override
    protected IViewHolder<JobItem> createViewHolder() {
        return new ViewHolder();
    }

    /**
     * Caches one job row's views. The main image's tag carries the bound JobItem for the click
     * handler.
     */
    class ViewHolder implements IViewHolder<JobItem> {
        ImageView cellImage;
        ImageView cellImageInspectionIncomplete;
        ImageView cellImageCheckListIncomplete;
        TextView cellDescrption;
        TextView cellCount;
        TextView cellDate;

        @Override
        public void initControls(View v) {
            cellImage = (ImageView)v.findViewById(R.id.cellImage);
            cellImageInspectionIncomplete = (ImageView)v.findViewById(R.id.cellImageInspectionIncomplete);
            cellImageCheckListIncomplete = (ImageView)v.findViewById(R.id.cellImageCheckListIncomplete);
            cellDescrption = (TextView)v.findViewById(R.id.cellDescription);
            cellCount = (TextView)v.findViewById(R.id.cellCount);
            cellDate = (TextView)v.findViewById(R.id.cellDate);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is ignored until populateData has tagged the image with a job.
                    ViewHolder holder = (ViewHolder)view.getTag();
                    if (holder != null && holder.cellImage != null && holder.cellImage.getTag() != null) {
                        JobItem job = (JobItem)holder.cellImage.getTag();
                        setSelectedItem(job);
                        if (mRowSelectionChangeListener != null)
                            mRowSelectionChangeListener.onSelectionChanged(job);
                    }
                }
            });
            // This toast is reached only when the icon is visible. populateData shows the icon
            // only for an incomplete JOB_FROM_BRUKSATTEST job.
            cellImageInspectionIncomplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showToast(getContext(), R.string.full_inspection_incomplete_job);
                }
            });

            cellImageCheckListIncomplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showToast(getContext(), R.string.full_inspection_incomplete_checklist);
                }
            });


        }

        @Override
        public void populateData(JobItem item) {
            if (cellImage != null) {
                // The icon is chosen by comparing the job form with the two enum values. Any other
                // form clears the image, so a reused row does not show the previous job's icon.
                if (item.getJobForm() == Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue())
                    cellImage.setImageResource(R.drawable.btn_full_inspection);
                else if (item.getJobForm() == Enums.JobForm.JOB_FROM_SAMLELISTE.getValue())
                    cellImage.setImageResource(R.drawable.btn_quick_inspection);
                else
                    cellImage.setImageDrawable(null);

                cellImage.setTag(item);
            }
            if (cellDescrption != null) {
                String description = StringHelper.getEscapeNullValue(item.getDescription());
                cellDescrption.setText(description);
            }
            if (cellCount != null)
                cellCount.setText("" + item.getEquipmentCount());
            if (cellDate != null) {
                // The date line reads as the localized date label, a colon, then the job date
                // formatted with DATE_TIME_FORMAT_DOT. A null date clears the text.
                if (item.getJobDate() != null) {
                    String date = String.format("%s: %s",
                            getContext().getResources().getString(R.string._date),
                            Constants.DATE_TIME_FORMAT_DOT.format(item.getJobDate()));
                    cellDate.setText(date);
                } else
                    cellDate.setText("");
            }

            if (cellImageInspectionIncomplete != null) {
                // Visible only when the form is JOB_FROM_BRUKSATTEST and the status equals
                // STATUS_VALUE_U. Otherwise the icon is GONE and takes no space.
                if (item.getJobForm() == Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue() &&
                        item.getJobStatus() == Enums.StatusValue.STATUS_VALUE_U.getValue())
                    cellImageInspectionIncomplete.setVisibility(View.VISIBLE);
                else
                    cellImageInspectionIncomplete.setVisibility(View.GONE);
            }

            if (cellImageCheckListIncomplete != null) {
                // Visible only for JOB_FROM_BRUKSATTEST jobs whose getIncompleteChecklist is true.
                if (item.getJobForm() == Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue() &&
                        item.getIncompleteChecklist())
                    cellImageCheckListIncomplete.setVisibility(View.VISIBLE);
                else
                    cellImageCheckListIncomplete.setVisibility(View.GONE);
            }

        }

        @Override
        public void updateView(View v, int position, ViewGroup parent) {
            // Uses the selected palette when this row's index matches the selected job's index,
            // and the plain palette otherwise. It sets the row background, the image background
            // and all three text colors.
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
            if (cellCount != null)
                cellCount.setTextColor(themeColors.textColor);
            if (cellDate != null)
                cellDate.setTextColor(themeColors.textColor);
        }
    }
}
