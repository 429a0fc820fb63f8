/*
 * Contract for mapping a cursor row to an XmlObjectBase subtype.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;

import onix.ep.orderimportservice.entities.XmlObjectBase;

public interface IMap {
	public <TObject extends XmlObjectBase> TObject Map(Cursor cursor);
}
