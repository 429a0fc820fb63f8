/*
 * Runs an IBusinessTask through Android's AsyncTask: onTaskBefore on the UI thread, run on a
 * background thread, then onTaskFinish on the UI thread with run's MethodResult.
 */
package onix.ep.inspection.businesses;

import android.os.AsyncTask;

import onix.ep.utils.MethodResult;

/**
 * Before use this task set the implementable interface.
 */
public class BusinessTask extends AsyncTask<Object, Void, MethodResult>
{
    protected IBusinessTask mBusinessTask;

    public void executeTask(IBusinessTask businessTask)
    {
        // Stored before execute() because all three AsyncTask callbacks read it.
        mBusinessTask = businessTask;

        execute();
    }

    @Override
    protected MethodResult doInBackground(Object... params)
    {
        return mBusinessTask.run();
    }

    @Override
    protected void onPreExecute()
    {
        if (mBusinessTask != null)
            mBusinessTask.onTaskBefore();
    }

    @Override
    protected void onPostExecute(MethodResult result)
    {
        if (mBusinessTask != null)
            mBusinessTask.onTaskFinish(result);
    }
}
