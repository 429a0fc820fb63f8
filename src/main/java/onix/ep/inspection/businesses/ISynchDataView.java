/*
 * Callbacks for the stages of a sync: start, end, and before and after each download and save,
 * with label text and results.
 */
package onix.ep.inspection.businesses;

import onix.ep.utils.MethodResult;

public interface ISynchDataView {
	public void onPreSynchronize();
	public void onSynchronized();
	public void onPreDonwload(String text);
	public void onDonwloaded(String text, MethodResult result);
	public void onPreSave(String text);
	public void onSaved(String text, MethodResult result);
}
