/*
 * Orders control categories by description and puts null items after all non-null ones; there is
 * no descending option.
 */
package onix.ep.inspection.comparators;

import java.util.Comparator;

import onix.ep.orderimportservice.entities.ControlCategoryItem;
import onix.ep.utils.StringHelper;

public class SortControlCategoryComparator implements Comparator<ControlCategoryItem> {

    @Override
    public int compare(ControlCategoryItem item1, ControlCategoryItem item2) {

        int result = 1;
        if (item1 == null && item2 == null) {
            result = 0;
        } else if (item1 != null) {
            result = item2 == null ? -1 : StringHelper.compare(item1.getDescription(), item2.getDescription(), true);
        }

        return result;
    }
}
