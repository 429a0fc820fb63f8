/*
 * Callback passed the row item whose selection changed.
 */
package onix.ep.inspection.adapters;

public interface IRowSelectionChangeListener<T>  {
    void onSelectionChanged(T sender);
}
