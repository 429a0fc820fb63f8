/*
 * Callback with the row item, the edited control's id and the new text.
 */
package onix.ep.inspection.adapters;

public interface IRowTextChangedListener<T> {
	void onTextChanged(T sender, int senderID, String text);
}
