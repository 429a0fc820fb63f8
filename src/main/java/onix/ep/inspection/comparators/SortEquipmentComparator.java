/*
 * Orders equipment items. The public sortField picks the sort key and sortDesc picks the
 * direction, so both should be set before the comparator is used. Null items go first in ascending
 * order and last in descending order. A recognized sortField sends the pair to one helper, which
 * returns directly; an empty or unrecognized field falls through to comparing item keys. Each
 * helper reverses the order by swapping its operands.
 */
package onix.ep.inspection.comparators;

import java.util.Comparator;

import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.StringHelper;

public class SortEquipmentComparator implements Comparator<EquipmentItem> {

    public boolean sortDesc;

    /**
     * The recognized values are EquipmentIds, EquipmentType, WLL, DueStatus and Status, matched
     * case-sensitively with equals.
     */
    public String sortField;

    @Override
    public int compare(EquipmentItem item1, EquipmentItem item2) {

        int result = 1;
        if (item1 == null && item2 == null) {
            result = 0;
        } else if (item1 == null) {
            result = !this.sortDesc ? -1 : 1;
        } else {
            if (item2 == null) {
                result = !this.sortDesc ? 1 : -1;
            } else {
                // Each match returns at once, so the key comparison below runs only when no field
                // matched. For example, ids 5 and 3 in ascending order give 2, so item1 sorts
                // after; if either id is 0 or less, the localId strings are compared instead.
                if (!StringHelper.isNullOrEmpty(this.sortField)) {
                    if (this.sortField.equals("EquipmentIds")) {
                        return this.sortByIds(item1, item2);
                    }
                    if (this.sortField.equals("EquipmentType")) {
                        return this.sortByType(item1, item2);
                    }
                    if (this.sortField.equals("WLL")) {
                        return this.sortByWll(item1, item2);
                    }
                    if (this.sortField.equals("DueStatus")) {
                        return this.sortByDueStatus(item1, item2);
                    }
                    if (this.sortField.equals("Status")) {
                        return this.sortByStatus(item1, item2);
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
     * Each side uses the first non-empty value of owner equipment id, serial number and batch
     * number, so an item with only a batch number is compared by that value against another item's
     * owner id.
     */
    private int sortByIds(EquipmentItem item1, EquipmentItem item2) {

        String id1 = StringHelper.getEscapeNullValue(item1.getOwnerEquipmentID());
        if (id1.equals("")) {
            id1 = StringHelper.getEscapeNullValue(item1.getSerialNumber());
        }
        if (id1.equals("")) {
            id1 = StringHelper.getEscapeNullValue(item1.getBatchNo());
        }

        String id2 = StringHelper.getEscapeNullValue(item2.getOwnerEquipmentID());
        if (id2.equals("")) {
            id2 = StringHelper.getEscapeNullValue(item2.getSerialNumber());
        }
        if (id2.equals("")) {
            id2 = StringHelper.getEscapeNullValue(item2.getBatchNo());
        }

        return this.sortDesc ? StringHelper.compare(id2, id1, true) : StringHelper.compare(id1, id2, true);
    }

    /**
     * Uses the type, or the type info when the type is empty.
     */
    private int sortByType(EquipmentItem item1, EquipmentItem item2) {

        String type1 = StringHelper.getEscapeNullValue(item1.getType());
        if (type1.equals("")) {
            type1 = StringHelper.getEscapeNullValue(item1.getTypeInfo());
        }

        String type2 = StringHelper.getEscapeNullValue(item2.getType());
        if (type2.equals("")) {
            type2 = StringHelper.getEscapeNullValue(item2.getTypeInfo());
        }

        return this.sortDesc ? StringHelper.compare(type2, type1, true) : StringHelper.compare(type1, type2, true);
    }

    /**
     * WLL values are compared as strings, not as numbers.
     */
    private int sortByWll(EquipmentItem item1, EquipmentItem item2) {

        String wll1 = StringHelper.getEscapeNullValue(item1.getWll());
        String wll2 = StringHelper.getEscapeNullValue(item2.getWll());
        return this.sortDesc ? StringHelper.compare(wll2, wll1, true) : StringHelper.compare(wll1, wll2, true);
    }

    /**
     * Orders by the natural ordering of the next-control-due values.
     */
    private int sortByDueStatus(EquipmentItem item1, EquipmentItem item2) {

        return this.sortDesc ? item2.getNextControlDue().compareTo(item1.getNextControlDue())
                : item1.getNextControlDue().compareTo(item2.getNextControlDue());
    }

    /**
     * Example: statuses -1 and 3 in ascending order become 0 and 3, giving -3, so item1 sorts
     * first; statuses -1 and 0 compare as equal.
     */
    private int sortByStatus(EquipmentItem item1, EquipmentItem item2) {

        // Negative status values are treated as 0 when comparing
        int status1 = item1.getStatusValue() <= 0 ? 0 : item1.getStatusValue();
        int status2 = item2.getStatusValue() <= 0 ? 0 : item2.getStatusValue();

        return this.sortDesc ? status2 - status1
                : status1 - status2;
    }
}
