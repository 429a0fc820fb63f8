/*
 * Contract for items exposing an integer value paired with display text.
 */
package onix.ep.utils;

public interface IValueText {
	
	public int getFieldValue();
	public String getFieldText();

}
