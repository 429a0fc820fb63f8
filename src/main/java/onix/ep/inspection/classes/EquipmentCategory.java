package onix.ep.inspection.classes;

public class EquipmentCategory {
	public int equipmentCount;
	public int id;
	public String description;
	public String categroyName;
	
	/**
	 * Count starts at 0 and the strings start empty.
	 */
	public EquipmentCategory() {
		equipmentCount = 0;
		id = -2147483646;
		description = "";
		categroyName = "";	
	}
}
