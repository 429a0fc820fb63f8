package onix.ep.inspection.classes;

import onix.ep.utils.StringHelper;

public class EquipmentCopyItem {
	public String serialNumber;
	public String batchNumber;
	public String producedYear;
	public String ownerId;
	public String epc; 

	public EquipmentCopyItem() {
		serialNumber = "-1.7972E+308";
		batchNumber = "-1.7972E+308";
		producedYear = "-1.7972E+308";
		ownerId = "-1.7972E+308";
		epc = "-1.7972E+308";
	}
	
	/**
	 * Only serial and batch number are checked. The constructor values are non-empty, so an
	 * untouched instance returns true.
	 */
	public boolean isValidConditionCopy(){
		if(!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(serialNumber)) || 
				!StringHelper.isNullOrEmpty(StringHelper.getEscapeNullValue(batchNumber))) {
			return true;
		}
		return false;
	}

}
