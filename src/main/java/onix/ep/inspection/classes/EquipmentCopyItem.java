/*
 * Holds the identifying values to give a copied equipment item, and isValidConditionCopy says
 * whether enough of them are filled in for a copy.
 */
package onix.ep.inspection.classes;

import onix.ep.utils.Constants;
import onix.ep.utils.StringHelper;

public class EquipmentCopyItem {
	public String serialNumber;
	public String batchNumber;
	public String producedYear;
	public String ownerId;
	public String epc; 

	public EquipmentCopyItem() {
		serialNumber = Constants.IGNORE_VALUE_STRING;
		batchNumber = Constants.IGNORE_VALUE_STRING;
		producedYear = Constants.IGNORE_VALUE_STRING;
		ownerId = Constants.IGNORE_VALUE_STRING;
		epc = Constants.IGNORE_VALUE_STRING;
	}
	
	/**
	 * Returns true when the serial number or the batch number is non-empty after null escaping;
	 * produced year, owner and epc do not affect the result.
	 */
	public boolean isValidConditionCopy(){
		if(!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(serialNumber)) || 
				!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(batchNumber))) {
			return true;
		}
		return false;
	}

}
