/*
 * Orders company items by a display name: the short description, or the full description when that
 * is empty. Null items come first in ascending order and last when sortDesc is set.
 */
package onix.ep.inspection.comparators;

import java.util.Comparator;

import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.utils.StringHelper;

public class SortCompanyComparator implements Comparator<CompanyItem> {

    /**
     * When true, this reverses both the name order and where null items land.
     */
    public boolean sortDesc;

    @Override
    public int compare(CompanyItem item1, CompanyItem item2) {

        int result = 1;
        if (item1 == null && item2 == null) {
            result = 0;
        } else if (item1 == null) {
            result = !this.sortDesc ? -1 : 1;
        } else {
            if (item2 == null) {
                result = !this.sortDesc ? 1 : -1;
            } else {
                result = this.sortByShortDescription(item1, item2);
            }
        }

        return result;
    }

    /**
     * Descending order swaps the two names passed to the comparison instead of negating its
     * result.
     */
    private int sortByShortDescription(CompanyItem item1, CompanyItem item2) {

        String name1 = StringHelper.getEscapeNullValue(item1.getShortDescription());
        if (name1.equals("")) {
            name1 = StringHelper.getEscapeNullValue(item1.getDescription());
        }

        String name2 = StringHelper.getEscapeNullValue(item2.getShortDescription());
        if (name2.equals("")) {
            name2 = StringHelper.getEscapeNullValue(item2.getDescription());
        }

        return this.sortDesc ? StringHelper.compare(name2, name1, true) : StringHelper.compare(name1, name2, true);
    }
}
