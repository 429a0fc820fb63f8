/*
 * List of EquipmentItem entries exchanged under an Equipments element, each entry tagged Equipment
 * and built fresh by createItem.
 */
package onix.ep.orderimportservice.entities;

public class Equipments extends XmlArrayListBase<EquipmentItem> {

	/**
	 * Конструктор по умолчанию.
	 */
	public Equipments() {
	}

	@Override
	protected String getTagName() {
		return "Equipments";
	}
	
	@Override
	protected String getItemTagName() {
		return "Equipment";
	}

	@Override
	protected EquipmentItem createItem() {
		return new EquipmentItem();
	}
}
