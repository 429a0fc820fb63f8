/*
 * Callbacks for a business task: prepare, run returning a result, then finish with it.
 */
package onix.ep.inspection.businesses;

import onix.ep.utils.MethodResult;

public interface IBusinessTask {
	public void onTaskBefore();
	public MethodResult run();
	public void onTaskFinish(MethodResult result);
}
