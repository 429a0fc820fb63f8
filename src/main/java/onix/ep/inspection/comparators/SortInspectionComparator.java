/*
 * Orders job items. sortDesc flips the direction and where null items land. sortField picks
 * InspectionType, InspectionDate or Description; any other value falls back to the item key,
 * comparing positive ids as numbers and otherwise the local id strings. Both public fields should
 * be set before sorting.
 */
package onix.ep.inspection.comparators;

import java.util.Comparator;

import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.utils.StringHelper;

public class SortInspectionComparator implements Comparator<JobItem> {

    public boolean sortDesc;

    public String sortField;

    @Override
    public int compare(JobItem item1, JobItem item2) {

        // Starts at 1, but every branch below either overwrites it or returns early.
        int result = 1;
        if (item1 == null && item2 == null) {
            result = 0;
        } else if (item1 == null) {
            result = !this.sortDesc ? -1 : 1;
        } else {
            if (item2 == null) {
                result = !this.sortDesc ? 1 : -1;
            } else {
                // A matched field returns directly and skips the key comparison below.
                if (!StringHelper.isNullOrEmpty(this.sortField)) {
                    if (this.sortField.equals("InspectionType")) {
                        return this.sortByType(item1, item2);
                    }
                    if (this.sortField.equals("InspectionDate")) {
                        return this.sortByDate(item1, item2);
                    }
                    if (this.sortField.equals("Description")) {
                        return this.sortByDescription(item1, item2);
                    }
                }

                // Compare by id when both items have one, otherwise by local id
                result = item1.getKey().id > 0 && item2.getKey().id > 0 ? this.sortDesc
                        ? item2.getKey().id - item1.getKey().id
                        : item1.getKey().id - item2.getKey().id
                        : this.sortDesc
                        ? StringHelper.compare(item2.getKey().localId, item1.getKey().localId, true)
                        : StringHelper.compare(item1.getKey().localId, item2.getKey().localId, true);
            }
        }

        return result;
    }

    /**
     * Descriptions are escaped before they are compared, and descending order swaps the operands.
     */
    private int sortByDescription(JobItem item1, JobItem item2) {

        String desc1 = StringHelper.getEscapeNullValue(item1.getDescription());
        String desc2 = StringHelper.getEscapeNullValue(item2.getDescription());
        return this.sortDesc ? StringHelper.compare(desc2, desc1, true) : StringHelper.compare(desc1, desc2, true);
    }

    /**
     * Orders by the natural ordering of the job dates.
     */
    private int sortByDate(JobItem item1, JobItem item2) {

        return this.sortDesc ? item2.getJobDate().compareTo(item1.getJobDate())
                : item1.getJobDate().compareTo(item2.getJobDate());
    }

    /**
     * Job forms are compared by numeric difference; for example, forms 2 and 5 in ascending order
     * give -3, so item1 sorts first.
     */
    private int sortByType(JobItem item1, JobItem item2) {

        return this.sortDesc ? item2.getJobForm() - item1.getJobForm() : item1.getJobForm() - item2.getJobForm();
    }
}
