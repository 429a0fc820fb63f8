/*
 * Drives the app end to end under Robolectric against the local OrderImport server that the
 * Session rule starts for each test, then checks both the app's own database and the server's XML
 * data files. Each test begins from a Session helper (loggedOn, or withCustomer("Harbour") for a
 * logged-on app with that customer's equipment downloaded) and then moves through screens with
 * AppHost clicks. The licence stays refused, so the upload buttons stay disabled; at that point
 * the tests call the business class that the button's listener would call, with the screen as the
 * view, and settle before checking. The private helpers read local tables through the Db classes
 * and close the current database after each read.
 */
package onix.ep.inspection.gst10;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.businesses.EquipmentEditBusiness;
import onix.ep.inspection.businesses.LogonBusiness;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EpcSerialDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobStatusResponseDb;
import onix.ep.inspection.gst10.activities.EquipmentActivity;
import onix.ep.inspection.gst10.activities.FileDialogActivity;
import onix.ep.inspection.gst10.activities.MainActivity;
import onix.ep.inspection.gst10.activities.ManageEquipmentActivity;
import onix.ep.inspection.gst10.activities.ScanEpcActivity;
import onix.ep.inspection.gst10.activities.UploadInspectionsActivity;
import onix.ep.orderimportservice.Enums.StatusValue;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.JobEquipmentItem;
import onix.ep.orderimportservice.entities.JobStatusResponseItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload one equipment, upload inspections, the EPC tag buffer, the PDF report. */
@RunWith(RobolectricTestRunner.class)
public class UploadAndReportJobsTest {

	/**
	 * Before each test the rule copies stubs/server-data into a new temporary folder, so a server
	 * file written in one test never reaches the next.
	 */
	@Rule
	public final Session session = new Session();
	/**
	 * Set at the start of each test from a Session helper and used by the helpers below.
	 */
	private AppHost host;

	@Test
	public void epcBufferDownloadsARangeRefusesMoreThanTheServerHasUnlocksAndSaves() throws Exception {
		host = session.loggedOn();
		host.toMainMenu();
		host.click(R.id.btnSettings);
		host.click(R.id.btnEpc);
		ScanEpcActivity epc = host.top();
		// The sample server data offers three EPC serials, and the freshly logged-on app holds
		// none.
		assertEquals("0", host.text(R.id.txtAvailableEpcClient));
		assertEquals("3", host.text(R.id.txtAvailableEpcServer));

		// Asking for five, more than the three the server offers, brings up the download error
		// dialog, which must be dismissed before going on.
		host.type(R.id.txtDownload, "5");
		host.click(R.id.btnDownload);
		assertEquals(epc.getString(R.string._msg_error_epcs_download), AppHost.dialogMessage());
		host.clickDialog();

		// Taking two of the three gives client 2 and server 3 - 2 = 1, and the server marks each
		// taken serial Locked 1; splitting with limit -1 keeps the trailing piece, so the piece
		// count minus one is the tag count.
		host.type(R.id.txtDownload, "2");
		host.click(R.id.btnDownload);
		assertEquals("2", host.text(R.id.txtAvailableEpcClient));
		assertEquals("1", host.text(R.id.txtAvailableEpcServer));
		assertEquals(2, countEpcSerials());
		assertEquals(2, serverData("EPCSerials.xml").split("<Locked>1</Locked>", -1).length - 1);

		// Unlock hands both serials back: the client shows 0, the server shows 3 again, and the
		// local table is empty.
		host.click(R.id.btnUnlock);
		assertEquals("0", host.text(R.id.txtAvailableEpcClient));
		assertEquals("3", host.text(R.id.txtAvailableEpcServer));
		assertEquals(0, countEpcSerials());

		// Offline (the system's connectivity broadcast), a download does nothing.
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network and sending the connectivity broadcast tells the screen it
		// is offline; settle lets the broadcast be handled before the button is checked.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
		assertFalse(epc.findViewById(R.id.btnDownload).isEnabled());
		host.type(R.id.txtDownload, "2");
		host.click(R.id.btnDownload);
		// The offline click shows no dialog, stores no serial locally and locks none on the
		// server.
		assertNull(AppHost.dialogMessage());
		assertEquals("0", host.text(R.id.txtAvailableEpcClient));
		assertEquals(0, countEpcSerials());
		assertFalse(serverData("EPCSerials.xml").contains("<Locked>1</Locked>"));

		// Save stores the buffer size and the warning threshold in GlobalSettings and closes the
		// EPC screen.
		host.type(R.id.txtBuffer, "40");
		host.type(R.id.txtWarning, "5");
		host.click(R.id.btnSave);
		assertFalse(host.top() instanceof ScanEpcActivity);
		assertEquals(40, GlobalSettings.getInstance().getDefaultBufferSize());
		assertEquals(5, GlobalSettings.getInstance().getWarnIfLowerThan());
	}

	@Test
	public void uploadOneEquipmentBehindTheLicenceGivesItTheServersIdAndADownloadReturnsIt() throws Exception {
		host = session.withCustomer("Harbour");
		host.toMainMenu();
		host.click(R.id.btnManageEquipment);
		host.click(R.id.btnAddEquipment);
		EquipmentActivity screen = host.top();
		host.type(R.id.txtSerialNumber, "SN-7007");
		host.type(R.id.txtType, "Master link");
		Spinner categories = (Spinner) screen.findViewById(R.id.spnControlCategory);
		// Picks the second control category; settle lets the selection be handled before the
		// upload button is checked.
		categories.setSelection(1);
		host.settle();
		assertFalse("upload stays disabled while the licence is refused", screen.findViewById(R.id.btnUpload).isEnabled());

		// What btnUpload's listener does: the screen's edit item, the screen as the view.
		new EquipmentEditBusiness(screen).uploadEquipment(BaseApplication.getInstance().getEquipmentEdit());
		// Settle runs the upload started above; it must end without a dialog and return to Manage
		// equipment.
		host.settle();
		assertNull(AppHost.dialogMessage());
		assertTrue(host.top() instanceof ManageEquipmentActivity);
		EquipmentItem uploaded = localEquipment("SN-7007");
		// A positive id is the one the server gave, and the server's Equipments.xml holds that
		// same id next to the serial.
		assertTrue(uploaded.getKey().id > 0);
		assertTrue(serverData("Equipments.xml").contains("<EquipmentId>" + uploaded.getKey().id
				+ "</EquipmentId><SerialNumber>SN-7007</SerialNumber>"));
		// No equipment is left marked as changed after the upload.
		assertEquals(0, countChangedEquipments());

		host.toMainMenu();
		host.click(R.id.btnSelectCustomer);
		host.click(R.id.btnDownloadEquipment);
		// A fresh download keeps the server's id and adds no second row (localEquipment fails on
		// duplicates): the customer's two equipments plus the uploaded one give 3.
		assertEquals(uploaded.getKey().id, localEquipment("SN-7007").getKey().id);
		assertEquals(3, localEquipments().size());
	}

	@Test
	public void uploadInspectionsBehindTheLicenceGivesTheServersIdsAndTheStatusSummaryCountsThem() throws Exception {
		host = session.withCustomer("Harbour");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Taken from the summary that withCustomer downloaded, before anything is uploaded.
		int before = summaryCount(year, StatusValue.STATUS_VALUE_OK);
		quickInspection();
		host.click(R.id.btnReviewInspections);
		host.click(R.id.btnUpload);
		UploadInspectionsActivity screen = host.top();
		assertFalse("upload stays disabled while the licence is refused", screen.findViewById(R.id.btnUpload).isEnabled());
		assertTrue(screen.findViewById(R.id.tvLicenseMessage).isShown());
		// The summary line starting "1 " means one inspection is waiting for upload.
		assertTrue(host.text(R.id.tvSummaryAddedInspection).startsWith("1 "));

		// What btnUpload's listener does: logonNoSave with the stored credentials, the screen as
		// the view; the screen's onLogonNoSaveSuccess goes on to UploadInspectionsBusiness.uploadInspections.
		BaseApplication app = BaseApplication.getInstance();
		// Success goes on to the inspection upload, and settle lets it finish before the result
		// line is read.
		new LogonBusiness(screen).logonNoSave(app.getServiceAddress(), app.getUserCredentials());
		host.settle();
		assertNull(AppHost.dialogMessage());
		assertTrue(host.text(R.id.tvResultAddedInspection).startsWith("1 "));
		// quickInspection set SN-1001 to NC; after upload its job-equipment row and its job carry
		// server ids that also appear in the server's files.
		JobEquipmentItem nc = jobEquipmentOf("SN-1001");
		assertEquals(StatusValue.STATUS_VALUE_NC.getValue(), nc.getStatusValue());
		assertTrue(nc.getJobEquipmentId() > 0);
		assertTrue(nc.getJobKey().id > 0);
		assertTrue(serverData("Jobs.xml").contains("<JobId>" + nc.getJobKey().id + "</JobId>"));
		assertTrue(serverData("JobEquipments.xml").contains("<JobEquipmentId>" + nc.getJobEquipmentId() + "</JobEquipmentId>"));
		// Nothing is left marked as changed once the upload is done.
		assertEquals(0, countChangedJobs());

		host.toMainMenu();
		host.click(R.id.btnSelectCustomer);
		host.click(R.id.btnDownloadEquipment);
		// A new download brings a summary with one more OK job for the current year than the count
		// taken before the upload.
		assertEquals(before + 1, summaryCount(year, StatusValue.STATUS_VALUE_OK));
	}

	@Test
	public void uploadAsksBeforeUnfilingWithoutTheFilePrivilegeAndForEquipmentOutsideTheUsersCategories() throws Exception {
		host = session.withCustomer("Harbour");
		quickInspection(); // filed, as the user holds the file privilege (128)
		// The server then withdraws that privilege and shackles (SN-1001) from the user's categories;
		// the app learns the categories with the next meta download.
		session.write("Users.xml", serverData("Users.xml").replace("<UserPrivilege>1,2,4,128</UserPrivilege>", "<UserPrivilege>1,2,4</UserPrivilege>"));
		// The non-greedy pattern removes only the ContactControlCategory element whose id is 8, up
		// to its own closing tag.
		session.write("ContactControlCategories.xml", serverData("ContactControlCategories.xml")
				.replaceAll("<ContactControlCategory><ContactControlCategoryId>8</.*?</ContactControlCategory>", ""));
		// The server reads its files once, so the edits take effect only after this restart.
		session.restartServer();
		host.click(R.id.btnSelectCustomer);
		// The meta download brings the reduced category list into the app.
		host.click(R.id.btnDownloadMetaFiles);
		host.toMainMenu();
		host.click(R.id.btnReviewInspections);
		host.click(R.id.btnUpload);
		UploadInspectionsActivity screen = host.top();
		BaseApplication app = BaseApplication.getInstance();
		// Snapshot used to show that Cancel leaves the server's jobs untouched.
		String jobs = serverData("Jobs.xml");

		new LogonBusiness(screen).logonNoSave(app.getServiceAddress(), app.getUserCredentials());
		host.settle();
		assertEquals(screen.getString(R.string._upload_inspection_warning), AppHost.dialogMessage());
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL); // Cancel
		assertEquals(jobs, serverData("Jobs.xml"));

		new LogonBusiness(screen).logonNoSave(app.getServiceAddress(), app.getUserCredentials());
		host.settle();
		assertEquals(screen.getString(R.string._upload_inspection_warning), AppHost.dialogMessage());
		// Confirming the first warning leads to a second, for equipment outside the user's
		// categories; confirming that one too lets the upload go ahead.
		host.clickDialog();
		assertEquals(screen.getString(R.string._upload_invalid_inspection_warning), AppHost.dialogMessage());
		host.clickDialog();
		assertTrue(host.text(R.id.tvResultAddedInspection).startsWith("1 "));
		int jobId = jobEquipmentOf("SN-1001").getJobKey().id;
		Matcher job = Pattern.compile("<Job><JobId>" + jobId + "</JobId>.*?</Job>").matcher(serverData("Jobs.xml"));
		assertTrue(job.find());
		// On the server the uploaded job is unfiled (Filed 0), because the user no longer holds
		// the file privilege.
		assertTrue(job.group(), job.group().contains("<Filed>0</Filed>"));
		// The logon before the upload stored the server's new privilege list in place of the old
		// one.
		assertFalse("the stored credentials follow the server's", Arrays.asList(app.getUserCredentials().getUserPrivileges()).contains("128"));
	}

	@Test
	public void printTheInspectionsAsAPdfReport() throws Exception {
		host = session.withCustomer("Harbour");
		quickInspection();
		host.click(R.id.btnReviewInspections);
		host.click(R.id.btnReport);
		host.clickDialog(); // the status choice as it opens: all statuses
		assertTrue(host.top() instanceof FileDialogActivity);
		String name = host.text(R.id.txtFileName);
		host.click(R.id.btnSaveFile);
		// host.external records intents sent outside the app; the first is the viewer for the
		// saved PDF, whose file sits in external storage under the name shown in the dialog.
		Intent view = host.external.get(0).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(new File(Environment.getExternalStorageDirectory(), name).getPath(), view.getData().getPath());
		String report = pdfText(view.getData().getPath());
		// Each expected text must appear somewhere in the report; a failure message shows the
		// whole extracted text.
		for (String expected : new String[] {"LIFTRIG", "HARBOURCRANE", "SN-1001", "Shackles", "SN-1002", "Wire rope slings",
				"OK 01", "NC 01", "RC 00"})
			assertTrue(expected + " in\n" + report, report.contains(expected));

		// The other status choice: NC and RC only.
		host.click(R.id.btnReport);
		// Position 1 is the second status choice; settle shows its effect before the dialog is
		// confirmed.
		chooseInDialog(1);
		host.settle();
		host.clickDialog();
		host.click(R.id.btnSaveFile);
		// The second report is the second intent that host.external recorded.
		report = pdfText(host.external.get(1).intent.getData().getPath());
		// With NC and RC only, SN-1001 (NC) appears with an OK count of 00, and SN-1002, left OK,
		// is left out.
		assertTrue(report, report.contains("SN-1001") && report.contains("NC 01") && report.contains("OK 00"));
		assertFalse(report, report.contains("SN-1002"));
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * A quick inspection saved from the main menu (only as setup): both of the customer's
	 * equipments, SN-1001 set to NC, the other left OK. Ends on the main menu.
	 */
	private void quickInspection() {
		// Selects every search hit, opens the first row (SN-1001), sets it to NC and saves; the
		// other hit stays OK.
		host.toMainMenu();
		host.click(R.id.btnQuickInspection);
		host.click(R.id.btnFindEquipment);
		host.click(R.id.btnSearchEquipment);
		host.click(R.id.btnSearchSelectAll);
		host.clickRow(R.id.lvEquipments, 0);
		host.click(R.id.btnStatusNC);
		host.click(R.id.btnSave);
	}

	private String serverData(String file) throws IOException {
		// Reads from the rule's data folder, so it sees what the server stored and what
		// session.write put there.
		return new String(Files.readAllBytes(new File(session.data, file).toPath()), StandardCharsets.UTF_8);
	}

	private static String pdfText(String path) throws IOException {
		PdfReader reader = new PdfReader(path);
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive,
		// putting a newline between pages.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		reader.close();
		return text.toString();
	}

	private static void chooseInDialog(int position) {
		ListView choices = AppHost.dialog().getListView();
		// No item view is passed; the position serves as both position and id.
		choices.performItemClick(null, position, position);
	}

	/** The count of jobs of that year and status that SummaryJobStatusByYears gave at the last download. */
	private static int summaryCount(int year, StatusValue status) {
		int count = 0;
		// The last matching row wins, and the count stays 0 when none matches.
		for (JobStatusResponseItem r : new JobStatusResponseDb().getAllJobStatusResponses())
			if (r.getYear() == year && r.getStatus() == status.getValue())
				count = r.getCount();
		// Each Db helper here closes the current database after its read.
		DbManager.getInstance().closeCurrentDatabase();
		return count;
	}

	private static JobEquipmentItem jobEquipmentOf(String serialNumber) {
		ArrayList<JobEquipmentItem> rows = new JobDb().getJobEquipmentsByEquipment(localEquipment(serialNumber).getKey());
		DbManager.getInstance().closeCurrentDatabase();
		// Exactly one job-equipment row must exist for that serial, or the test fails here.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static int countChangedJobs() {
		int count = new JobDb().countChangedJobs();
		DbManager.getInstance().closeCurrentDatabase();
		return count;
	}

	private static ArrayList<EquipmentItem> localEquipments() {
		// Reads the equipment rows with the arguments 0 and 2000.
		ArrayList<EquipmentItem> equipments = new EquipmentDb().getEquipments(0, 2000);
		DbManager.getInstance().closeCurrentDatabase();
		return equipments;
	}

	private static EquipmentItem localEquipment(String serialNumber) {
		EquipmentItem found = null;
		for (EquipmentItem e : localEquipments())
			if (serialNumber.equals(e.getSerialNumber())) {
				// Fails on a second row with the same serial, and the next check fails when there
				// is none.
				assertNull("one row of " + serialNumber, found);
				found = e;
			}
		assertNotNull(serialNumber, found);
		return found;
	}

	private static int countChangedEquipments() {
		int count = new EquipmentDb().countChangedEquipments();
		DbManager.getInstance().closeCurrentDatabase();
		return count;
	}

	private static int countEpcSerials() {
		// Counts local serials with the flag false, which the EPC test compares with the client
		// count.
		int count = new EpcSerialDb().countEpcSerials(false);
		DbManager.getInstance().closeCurrentDatabase();
		return count;
	}

}
