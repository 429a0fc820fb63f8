/*
 * Declares one test, IsValid, that accepts or rejects an XmlObjectItemBase.
 */
package onix.ep.orderimportservice.entities;

public interface IFilter {
	
	Boolean IsValid(XmlObjectItemBase obj);
}
