package onix.ep.inspection.gst10;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import onix.ep.inspection.charts.SummaryEquipmentStatusChart;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.inspection.gst10.activities.FullInspectionActivity;
import onix.ep.inspection.gst10.activities.MainActivity;
import onix.ep.inspection.gst10.activities.QuickInspectionActivity;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportSheetItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J10–J15 and the status pies (J22): quick, discarded, full with checklist and photos, mixed, review. */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {

	private static final int OK = Enums.StatusValue.STATUS_VALUE_OK.getValue();
	private static final int NC = Enums.StatusValue.STATUS_VALUE_NC.getValue();
	private static final int M = Enums.StatusValue.STATUS_VALUE_M.getValue();

	private Session session;
	private Session later;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		warmUp();
		ShadowPausedAsyncTask.overrideExecutor(new SettledExecutor());
		session = new Session();
	}

	@After
	public void tearDown() {
		session.stop();
		if (later != null)
			later.stop();
	}

	@Test
	public void quickInspectionIsSavedAsACollectionJobWithAStatusPerEquipment() {
		menu();
		host.click(R.id.btnQuickInspection);
		QuickInspectionActivity quick = host.top();
		host.click(R.id.btnFindEquipment);
		host.click(R.id.btnSearchEquipment);
		assertEquals(2, list(R.id.lvSearchEquipments).getCount());
		host.click(R.id.btnSearchSelectAll);
		assertEquals(0, list(R.id.lvSearchEquipments).getCount());
		assertEquals(2, list(R.id.lvEquipments).getCount());

		host.click(R.id.btnSwitch);
		host.clickRow(R.id.lvEquipments, 1);
		EquipmentItem second = (EquipmentItem) list(R.id.lvEquipments).getItemAtPosition(1);
		host.click(R.id.btnStatusNC);
		type(R.id.txtJobComment, "bent pin");
		type(R.id.txtDescription, "Harbour round");
		host.click(R.id.btnSave);

		assertTrue(quick.isFinishing());
		assertTrue(host.top() instanceof MainActivity);
		ArrayList<JobItem> jobs = new JobDb().getInspectedJobs(null, null);
		assertEquals(1, jobs.size());
		JobItem job = jobs.get(0);
		assertEquals("Harbour round", job.getDescription());
		assertEquals(Enums.JobForm.JOB_FROM_SAMLELISTE.getValue(), job.getJobForm());
		assertEquals(2, job.getEquipmentCount());
		Map<String, String> rows = new HashMap<>();
		for (EquipmentItem e : new EquipmentDb().getEquipmentsByJobId(job.getKey()))
			rows.put(e.getSerialNumber(), e.getInspectionStatus() + " " + e.getInspectionComment());
		DbManager.getInstance().closeCurrentDatabase();
		Map<String, String> expected = new HashMap<>();
		expected.put("SN-1001", OK + " ");
		expected.put("SN-1002", OK + " ");
		expected.put(second.getSerialNumber(), NC + " bent pin");
		assertEquals(expected, rows);
	}

	@Test
	public void fullInspectionWithAChecklistIsSavedWithItsValuesAndBoundedStatus() {
		menu();
		host.click(R.id.btnFullInspection);
		FullInspectionActivity full = host.top();
		host.click(R.id.btnSearchEquipment);
		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, "SN-1001"));
		host.click(R.id.btnSearchSelect);
		assertEquals("Shackle checklist", ((JobReportSheetItem) ((Spinner) view(R.id.spnCheckList)).getSelectedItem()).getFieldText());

		host.click(R.id.btnFillCheckList);
		assertEquals(View.VISIBLE, view(R.id.layoutCheckList).getVisibility());
		assertEquals(2, checkPoints().getGroupCount());
		assertEquals(3, checkPoints().getChildrenCount(0) + checkPoints().getChildrenCount(1));

		clickIn(checkPoints().getGroupView(0, true, null, null), R.id.cellChangeStatus);
		host.click(R.id.btnStatusOK);
		host.click(R.id.btnApplyAll);
		clickIn(checkPoints().getChildView(1, 0, true, null, null), R.id.cellStatus);
		host.click(R.id.btnStatusNC);
		host.click(R.id.btnApply);
		assertEquals(full.getString(R.string.enum_status_value_nc), text(R.id.tvInspectionStatus));

		host.back();
		host.click(R.id.btnChart);
		assertEquals(counts(OK, 2, NC, 1), pie(full));
		host.click(R.id.btnSearchClose);
		host.click(R.id.btnSave);

		assertTrue(full.isFinishing());
		ArrayList<JobItem> jobs = new JobDb().getInspectedJobs(null, null);
		assertEquals(1, jobs.size());
		assertEquals(Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue(), jobs.get(0).getJobForm());
		assertEquals(NC, jobs.get(0).getJobStatus());
		JobReportDb reports = new JobReportDb();
		JobReportItem report = reports.getJobReportByJobId(jobs.get(0).getKey());
		assertEquals(4, report.getJobReportSheet());
		Map<Integer, Integer> values = new HashMap<>();
		for (JobReportValueItem value : reports.getJobReportValuesByJobReportId(report.getKey()))
			values.put(value.getJobReportFieldGroup(), value.getStatusValue());
		DbManager.getInstance().closeCurrentDatabase();
		assertEquals(counts(1, OK, 2, OK, 3, NC), values);
	}

	/**
	 * A checkpoint the saved inspection holds no value for: the sheet got a field after the
	 * inspection was saved (J3 brings it in). Reopening it from Review must show the stored
	 * statuses and leave the new checkpoint without one, as leaving the checklist with a missing
	 * status does.
	 */
	@Test
	public void aFullInspectionReopensWithACheckpointThatHasNoStoredValue() throws Exception {
		menu();
		host.click(R.id.btnFullInspection);
		FullInspectionActivity full = host.top();
		host.click(R.id.btnSearchEquipment);
		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, "SN-1001"));
		host.click(R.id.btnSearchSelect);
		host.click(R.id.btnFillCheckList);
		clickIn(checkPoints().getGroupView(0, true, null, null), R.id.cellChangeStatus);
		host.click(R.id.btnStatusOK);
		host.click(R.id.btnApplyAll);
		host.back();
		assertEquals(full.getString(R.string.full_inspection_confirm_save_missing_status), AppHost.dialogMessage());
		host.clickDialog();
		host.click(R.id.btnSave);
		assertTrue(full.isFinishing());

		// The stand-in reads a data file once; a second server, on which the sheet has the new
		// field, takes over (Session points the app's proxy at it).
		Session changed = laterServer();
		changed.write("JobReportFields.xml", "<JobReportFields>"
				+ "<JobReportField><JobReportFieldId>1</JobReportFieldId><Description>Deformation</Description></JobReportField>"
				+ "<JobReportField><JobReportFieldId>2</JobReportFieldId><Description>Wear</Description></JobReportField>"
				+ "<JobReportField><JobReportFieldId>3</JobReportFieldId><Description>Pin thread</Description></JobReportField>"
				+ "<JobReportField><JobReportFieldId>4</JobReportFieldId><Description>Pin lock</Description></JobReportField>"
				+ "</JobReportFields>");
		changed.write("JobReportFieldGroups.xml", "<JobReportFieldGroups>"
				+ fieldGroup(1, 1, 2, "010") + fieldGroup(2, 2, 2, "020") + fieldGroup(3, 3, 3, "010") + fieldGroup(4, 4, 3, "020")
				+ "</JobReportFieldGroups>");
		host.click(R.id.btnSelectCustomer);
		host.click(R.id.btnDownloadMetaFiles);
		host.back();

		host.click(R.id.btnReviewInspections);
		host.click(R.id.btnOpen);
		assertTrue(host.top() instanceof FullInspectionActivity);
		assertEquals(2, checkPoints().getChildrenCount(1));
		int[] statuses = new int[4];
		for (int i = 0; i < 4; i++)
			statuses[i] = ((CheckPointFieldItem) checkPoints().getChild(i / 2, i % 2)).statusValue;
		assertEquals(OK, statuses[0]);
		assertEquals(OK, statuses[1]);
		assertEquals(Enums.StatusValue.STATUS_VALUE_UNKOWN, Enums.StatusValue.getEnum(statuses[2]));
		assertEquals(Enums.StatusValue.STATUS_VALUE_UNKOWN, Enums.StatusValue.getEnum(statuses[3]));
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The start opens the splash and gives it two seconds (GlobalApplication.reloadData) to be on
	 * top; on a loaded machine the first inflation of the main menu in a fresh sandbox takes longer,
	 * and the splash then stays up. Drawing the two layouts once beforehand takes that cost out of
	 * the start; the app's own start runs unchanged afterwards.
	 */
	private static void warmUp() {
		ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).setup();
		plain.get().setContentView(R.layout.activity_main);
		plain.visible();
		plain.get().setContentView(R.layout.activity_splash_screen);
		plain.pause().stop().destroy();
	}

	/** J1 + J2 (customer Harbour, its data downloaded), then back to the main menu. */
	private AppHost menu() {
		host = session.withCustomer("Harbour");
		host.back();
		assertTrue(host.top() instanceof MainActivity);
		return host;
	}

	/**
	 * AsyncTask's own serial order, on AppHost's pool, with no moment at which a task is pending
	 * but not counted as active by the pool: execute() returns once the worker runs the task, and
	 * a task stays active until the main thread has handled what it posted (its onPostExecute).
	 * Without this, AppHost.settle can stop while a task is being handed to a worker, and the task's
	 * callback then reaches an activity the test has already left.
	 */
	private static final class SettledExecutor implements Executor {
		private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
		private boolean mActive;

		@Override
		public synchronized void execute(final Runnable task) {
			mTasks.offer(task);
			if (!mActive)
				next();
		}

		private synchronized void next() {
			final Runnable task = mTasks.poll();
			mActive = task != null;
			if (task == null)
				return;
			final CountDownLatch started = new CountDownLatch(1);
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				started.countDown();
				try {
					task.run();
					CountDownLatch handled = new CountDownLatch(1);
					new Handler(Looper.getMainLooper()).post(handled::countDown);
					handled.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					next();
				}
			});
			try {
				started.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private <T extends View> T view(int id) {
		return ((Activity) host.top()).findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Clicks a control inside a list row as the user would. */
	private void clickIn(View row, int id) {
		row.findViewById(id).performClick();
		host.settle();
	}

	/** The row of a list of equipment showing the given serial number. */
	private int position(int listId, String serial) {
		ListView list = list(listId);
		for (int i = 0; i < list.getCount(); i++)
			if (serial.equals(((EquipmentItem) list.getItemAtPosition(i)).getSerialNumber()))
				return i;
		throw new AssertionError(serial + " not listed");
	}

	private ExpandableListAdapter checkPoints() {
		return ((ExpandableListView) view(R.id.lvCheckPoints)).getExpandableListAdapter();
	}

	private static String fieldGroup(int id, int field, int sheetGroup, String sort) {
		return "<JobReportFieldGroup><JobReportFieldGroupId>" + id + "</JobReportFieldGroupId><JobReportField>" + field
				+ "</JobReportField><JobReportSheetGroup>" + sheetGroup + "</JobReportSheetGroup><Sort>" + sort
				+ "</Sort><StandardComponent>0</StandardComponent></JobReportFieldGroup>";
	}

	private static Map<Integer, Integer> counts(int... statusCount) {
		Map<Integer, Integer> counts = new HashMap<>();
		for (int i = 0; i < statusCount.length; i += 2)
			counts.put(statusCount[i], statusCount[i + 1]);
		return counts;
	}

	/** The slices of the screen's status pie: the counts its SummaryEquipmentStatusChart holds, by status. */
	private static Map<Integer, Integer> pie(Activity screen) {
		try {
			Field chartField = screen.getClass().getDeclaredField("mChart");
			chartField.setAccessible(true);
			SummaryEquipmentStatusChart chart = (SummaryEquipmentStatusChart) chartField.get(screen);
			Field valuesField = SummaryEquipmentStatusChart.class.getDeclaredField("mValues");
			Field statusesField = SummaryEquipmentStatusChart.class.getDeclaredField("msStatuses");
			valuesField.setAccessible(true);
			statusesField.setAccessible(true);
			int[] values = (int[]) valuesField.get(chart);
			int[] statuses = (int[]) statusesField.get(null);
			Map<Integer, Integer> slices = new HashMap<>();
			for (int i = 0; i < values.length; i++)
				if (values[i] > 0)
					slices.put(statuses[i], values[i]);
			return slices;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The server with changed data from here on: a fresh stand-in, to which the app is now pointed. */
	private Session laterServer() throws Exception {
		later = new Session();
		return later;
	}

	private ListView list(int id) {
		return (ListView) ((Activity) host.top()).findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) ((Activity) host.top()).findViewById(id)).setText(text);
		host.settle();
	}

}
