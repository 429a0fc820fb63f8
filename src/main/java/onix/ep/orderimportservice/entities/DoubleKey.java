/*
 * Identifies a record by a server id and a local id string; both are set to the ignore values from
 * Constants when unset. isEqual and isReference compare keys under different precedence rules.
 */
package onix.ep.orderimportservice.entities;

import android.text.TextUtils;

import java.util.UUID;

import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;

public class DoubleKey {
    public int id;
    public String localId;

    public DoubleKey() {
        reset();
    }

    public void reset() {
        id = Constants.IGNORE_VALUE_INT;
        localId = Constants.IGNORE_VALUE_STRING;
    }

    /**
     * If both keys have real local ids, those decide. Otherwise the ids decide when either one is
     * positive. Otherwise the result is true only when both keys lack a local id. Null or empty
     * local ids count as unset. For example, {5,""} vs {5,"a"} is equal by id, and {5,"a"} vs
     * {7,"a"} is equal by local id. item must not be null.
     */
    public boolean isEqual(DoubleKey item) {
        String _localId = localId;
        String _itemLocalId = item.localId;

        if (TextUtils.isEmpty(_localId)) {
            _localId = Constants.IGNORE_VALUE_STRING;
        }
        if (TextUtils.isEmpty(_itemLocalId)) {
            _itemLocalId = Constants.IGNORE_VALUE_STRING;
        }

        if (!_localId.equals(Constants.IGNORE_VALUE_STRING)
                && !_itemLocalId.equals(Constants.IGNORE_VALUE_STRING)) {
            return _localId.equals(_itemLocalId);
        } else if ((id > 0 || item.id > 0)) {
            return (id == item.id);
        } else {
            return _localId.equals(_itemLocalId);
        }
    }

    /**
     * Unlike isEqual, ids are compared only when both are positive. A local id that is null,
     * empty, the ignore value or NULL_STRING counts as missing, and a missing local id gives
     * false. For example, two freshly reset keys give false here but true from isEqual.
     */
    public boolean isReference(DoubleKey item) {
        if (id > 0 && item.id > 0) {
            return (id == item.id);
        } else if (localId == null || localId.length() == 0
                || localId.equals(Constants.IGNORE_VALUE_STRING)
                || localId.equals(Constants.NULL_STRING)) {
            return false;
        } else if (item.localId == null || item.localId.length() == 0
                || item.localId.equals(Constants.IGNORE_VALUE_STRING)
                || item.localId.equals(Constants.NULL_STRING)) {
            return false;
        } else {
            return (StringHelper.compare(localId, item.localId, true) == 0);
        }
    }

    public void copyValues(DoubleKey item) {
        if (item != null) {
            id = item.id;
            localId = item.localId;
        }
    }

    /**
     * Replaces only the local id; id is left as it was.
     */
    public void randomLocalId() {
        localId = UUID.randomUUID().toString();
    }
}
