/*
 * Callback for a click on a row control, identified by senderID.
 */
package onix.ep.inspection.adapters;

public interface IRowControlsClickListener<T>  {
    void onRowClick(T sender, int senderID);
}
