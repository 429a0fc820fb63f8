package onix.ep.inspection.gst10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.datasources.DbManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the tests: launches the launcher activity, keeps the activity stack,
 * creates the activities the app starts, finishes them and hands their results back, and lets the
 * app's background tasks and main-thread messages run. Intents for other apps are kept in
 * {@link #external} so that a test can look at them or answer them.
 */
public class AppHost {

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
	private final List<Integer> mRequestCodes = new ArrayList<>();
	public final List<IntentForResult> external = new ArrayList<>();
	private Activity mExternalCaller;

	/**
	 * The app's AsyncTasks run one at a time, as on a device, and are counted until done. They are
	 * held until the host has created the activities started before them, as a device, whose
	 * screens come up in milliseconds, would have: a slow first layout here must not let a task
	 * finish before the screen it reports to is up.
	 */
	private static final AtomicInteger sTasks = new AtomicInteger();
	private static final List<Runnable> sHeld = new ArrayList<>();
	private static final ExecutorService sSerial = Executors.newSingleThreadExecutor();
	private static final Executor TASKS = command -> {
		sTasks.incrementAndGet();
		synchronized (sHeld) {
			sHeld.add(command);
		}
	};

	private static void releaseTasks() {
		synchronized (sHeld) {
			for (Runnable command : sHeld) {
				sSerial.execute(() -> {
					try {
						command.run();
					} finally {
						sTasks.decrementAndGet();
					}
				});
			}
			sHeld.clear();
		}
	}

	/**
	 * A device starts the app in a new process, while Robolectric keeps the app's static fields
	 * from one test to the next: this clears the app's singletons and runs the application's
	 * start again, as a new process would.
	 */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(GlobalSettings.class, "msInstance", null);
		ReflectionHelpers.setStaticField(DbManager.class, "msInstance", null);
		((HashMap<?, ?>) ReflectionHelpers.getStaticField(BaseApplication.class, "_data")).clear();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.clearCredentialsData();
		app.setCurrentActivity(null);
		app.onCreate();
	}

	/** The program's start: the launcher activity, then whatever it opens, until all is quiet. */
	public static AppHost start() {
		ShadowPausedAsyncTask.overrideExecutor(TASKS);
		newProcess();
		AppHost host = new AppHost();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		host.push(launch, -1);
		host.settle();
		return host;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return (T) mStack.get(mStack.size() - 1).get();
	}

	public int depth() {
		return mStack.size();
	}

	public AppHost click(int id) {
		View view = ((Activity) top()).findViewById(id);
		if (view == null)
			throw new AssertionError("no view " + id + " on " + ((Activity) top()).getClass().getSimpleName());
		view.performClick();
		return settle();
	}

	/** Clicks row {@code position} of a list as the user would: the row view the adapter makes. */
	public AppHost clickRow(int listId, int position) {
		android.widget.ListView list = (android.widget.ListView) ((Activity) top()).findViewById(listId);
		list.getAdapter().getView(position, null, list).performClick();
		return settle();
	}

	/** The text of a TextView of the top activity, without surrounding blanks. */
	public String text(int id) {
		return ((android.widget.TextView) ((Activity) top()).findViewById(id)).getText().toString().trim();
	}

	/** Types into an EditText of the top activity. */
	public AppHost type(int id, String text) {
		((android.widget.EditText) ((Activity) top()).findViewById(id)).setText(text);
		return settle();
	}

	/** Back until the main menu is on top. */
	public AppHost toMainMenu() {
		while (!(top() instanceof onix.ep.inspection.gst10.activities.MainActivity))
			back();
		return this;
	}

	public AppHost back() {
		((Activity) top()).onBackPressed();
		return settle();
	}

	/** The dialog on top (the app's toasts are modal dialogs too), or null. */
	public static AlertDialog dialog() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	public static String dialogMessage() {
		AlertDialog d = dialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	public AppHost clickDialog(int which) {
		AlertDialog d = dialog();
		if (d == null)
			throw new AssertionError("no dialog");
		d.getButton(which).performClick();
		return settle();
	}

	public AppHost clickDialog() {
		return clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** Answers the last intent sent to another app (gallery, camera, viewer) with a result. */
	public AppHost answer(int resultCode, Intent data) {
		IntentForResult request = external.remove(external.size() - 1);
		shadowOf(mExternalCaller).callOnActivityResult(request.requestCode, resultCode, data);
		return settle();
	}

	/** Runs main-thread messages and background tasks and follows activity starts and finishes. */
	public AppHost settle() {
		long end = System.currentTimeMillis() + 60000;
		boolean busy = true;
		while (busy && !mStack.isEmpty() && System.currentTimeMillis() < end) {
			// A task that ends after this check has posted its result before the next pass idles.
			boolean running = sTasks.get() > 0;
			shadowOf(Looper.getMainLooper()).idle();
			busy = running || sTasks.get() > 0;
			busy |= follow(top());
			for (int i = mStack.size() - 1; i >= 0; i--) {
				if (mStack.get(i).get().isFinishing()) {
					pop(i);
					busy = true;
				}
			}
			releaseTasks();
			if (running)
				sleep(20);
		}
		return this;
	}

	/** Follows the activities that {@code from} started: the app's own are pushed, others kept. */
	private boolean follow(Activity from) {
		boolean any = false;
		IntentForResult started;
		while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
			if (started.intent.getComponent() != null
					&& started.intent.getComponent().getPackageName().equals(from.getPackageName())) {
				push(started.intent, started.requestCode);
			} else {
				external.add(started);
				mExternalCaller = from;
			}
			any = true;
		}
		return any;
	}

	private void push(Intent intent, int requestCode) {
		try {
			if (!mStack.isEmpty())
				mStack.get(mStack.size() - 1).pause();
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			mStack.add(Robolectric.buildActivity(type, intent).setup());
			mRequestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void pop(int index) {
		ActivityController<? extends Activity> gone = mStack.remove(index);
		int requestCode = mRequestCodes.remove(index);
		boolean wasTop = index == mStack.size();
		if (wasTop)
			gone.pause();
		if (requestCode >= 0 && index > 0) {
			shadowOf(mStack.get(index - 1).get()).callOnActivityResult(requestCode,
					shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
		}
		if (wasTop && !mStack.isEmpty() && !((Activity) top()).isFinishing())
			mStack.get(mStack.size() - 1).resume();
		// What a finishing activity started as it went (a screen restarting itself) still comes up.
		follow(gone.get());
		gone.stop().destroy();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
