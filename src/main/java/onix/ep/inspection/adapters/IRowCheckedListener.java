/*
 * Callback with a row item and its new checked state.
 */
package onix.ep.inspection.adapters;

public interface IRowCheckedListener<T>  {
    void onChecked(T sender, boolean isChecked);
}
