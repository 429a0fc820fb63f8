/*
 * Holds the plain search values as public fields. Strings default to empty, and the category and
 * location ids default to -1.
 */
package onix.ep.inspection.classes;

public class EquipmentSearchParameters {
	public EquipmentSearchParameters() {
		super();
	}
	
	public String serialNumber = "";
	public String batchNo = "";
	public String ownerEquipmentID = "";
	public String type = "";
	public String typeInfo = "";
	public String placement = "";
	public String searchOnId = "";
	public String searchOnType  = "";
	/**
	 * A value of -1 matches the "all" entry that EquipmentSearchForm inserts into its spinners.
	 */
	public int category = -1;
	public int locationId = -1;
	public boolean includeInspected = false;
	public boolean onlyMissingCertificate = false;
	public boolean onlyMissingUserManual = false;
}
