/*
 * Plain holder for an equipment category and how many equipment items it has, with the count
 * starting at zero and the id at the ignore marker.
 */
package onix.ep.inspection.classes;

import onix.ep.utils.Constants;

public class EquipmentCategory {
	public int equipmentCount;
	public int id;
	public String description;
	public String categroyName;
	
	public EquipmentCategory() {
		equipmentCount = 0;
		id = Constants.IGNORE_VALUE_INT;
		description = "";
		categroyName = "";	
	}
}
