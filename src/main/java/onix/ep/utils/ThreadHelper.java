package onix.ep.utils;

import android.os.AsyncTask;

public class ThreadHelper {

	/**
	 * Blocks the calling thread; an interruption ends the wait early and is not passed on.
	 */
	public static void sleepTime(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Cancels the task unless it is null or already finished.
	 */
	public static void stopAsynchronousTask(AsyncTask<?, ?, ?> task) {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
}
