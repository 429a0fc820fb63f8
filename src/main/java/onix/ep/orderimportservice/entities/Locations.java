/*
 * XML list under a Locations element that creates a new LocationItem for each Location child.
 */
package onix.ep.orderimportservice.entities;

public class Locations extends XmlArrayListBase<LocationItem> {
	@Override
	protected String getTagName() {
		return "Locations";
	}
	
	@Override
	protected String getItemTagName() {
		return "Location";
	}
	
	@Override
	protected LocationItem createItem() {
		return new LocationItem();
	}
}
