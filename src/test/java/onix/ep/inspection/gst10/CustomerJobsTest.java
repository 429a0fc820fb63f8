/*
 * Drives the app through AppHost from logon to Select customer: picking a company, then a location
 * or all of them, downloading, and checking screen texts, GlobalSettings and the local database
 * counts. setUp writes the server's data files through the Session rule before each test, and one
 * test rewrites them and restarts the server before refreshing. The bar chart is checked from the
 * dataset itself: BarChartRecorder, a Robolectric shadow of ChartFactory, keeps the dataset handed
 * to getBarChartView and the view made from it, and chart() reads them back.
 */
package onix.ep.inspection.gst10;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.gst10.activities.MainActivity;
import onix.ep.inspection.gst10.activities.SearchCompanyActivity;
import onix.ep.inspection.gst10.activities.SelectCustomerActivity;
import onix.ep.inspection.gst10.activities.SelectLocationActivity;
import onix.ep.inspection.gst10.activities.UploadInspectionsActivity;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.LocationItem;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Choosing the customer and location and downloading its data, refreshing the reference data and
 * the job-status bar chart on Select customer, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomerJobsTest.BarChartRecorder.class, instrumentedPackages = "org.achartengine")
public class CustomerJobsTest {

	/** The statuses the chart asks for, in its series order (SelectCustomerBusiness). */
	private static final String[] CHART_STATUSES = { "M", "NC", "RC", "MO", "C", "OK" };
	/**
	 * Read once per run; job dates and expected chart years are all relative to it, so the data
	 * never age out of the four-year window.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	@Rule
	public final Session session = new Session();
	/**
	 * Set by loggedOnAtMainMenu, which each test calls before using it.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Cleared so a test whose screen draws no chart fails in chart() instead of reading a
		// dataset left from an earlier test.
		BarChartRecorder.last = null;
		// A third equipment of Harbour Crane, in the Workshop.
		session.write("Equipments.xml", sample("Equipments.xml").replace("</Equipments>",
				"<Equipment><EquipmentId>1004</EquipmentId><SerialNumber>SN-1004</SerialNumber><CompanyOwner>23</CompanyOwner>"
				+ "<LocationId>302</LocationId><CompanySupplier>17</CompanySupplier><Maker>Crosby</Maker><WLL>10 t</WLL>"
				+ "<TypeInfo>Bow shackle</TypeInfo><Inactive>0</Inactive><StatusValue>5</StatusValue><IsDiscarded>0</IsDiscarded>"
				+ "<GlobalID>E20034120000000000001004</GlobalID><ControlCategory>12</ControlCategory><Article>5001</Article>"
				+ "<ArticleNo>SH-10</ArticleNo><IsTemporaryCreated>0</IsTemporaryCreated></Equipment>\n</Equipments>"));
		// A certificate for each equipment; the one of North Sea Offshore's hoist must not arrive.
		session.write("Documents.xml", "<Documents>\n"
				+ document(7001, "Certificate SN-1001") + document(7002, "Certificate SN-1002")
				+ document(7004, "Certificate SN-1004") + document(7003, "Certificate SN-1003") + "</Documents>");
		// Each link ties one document to one equipment. The tests expect 2 documents for the
		// location 302 download and 3 for all locations, the same as the equipment counts, so
		// documents arrive only with their linked equipment.
		session.write("DocumentEquipments.xml", "<DocumentEquipments>\n"
				+ documentLink(1, 7001, 1001) + documentLink(2, 7002, 1002) + documentLink(4, 7004, 1004)
				+ documentLink(3, 7003, 1003) + "</DocumentEquipments>");
		// Jobs for the chart: counted are forms 1 and 6, statuses M, NC, RC, MO, C and OK, this year and
		// the three before it, of supplier 17 and customer 23.
		session.write("Jobs.xml", "<Jobs>\n"
				+ job(1, YEAR, 1, 5, 23, 301) + job(2, YEAR, 6, 5, 23, 302) + job(3, YEAR, 1, 1, 23, 302)
				+ job(4, YEAR - 1, 6, 7, 23, 301) + job(5, YEAR - 1, 1, 3, 23, 302) + job(6, YEAR - 1, 1, 3, 23, 302)
				+ job(7, YEAR - 3, 1, 2, 23, 301)
				// not counted: too old, another form, a status not asked for, another customer
				+ job(8, YEAR - 4, 1, 5, 23, 301) + job(9, YEAR, 2, 5, 23, 301) + job(10, YEAR, 1, 6, 23, 301)
				+ job(11, YEAR, 1, 5, 24, 401) + "</Jobs>");
	}

	/**
	 * The first-time path: no customer yet, company search, location choice, download, then the
	 * main menu.
	 */
	@Test
	public void chooseCustomerAndLocationThenDownloadItsData() {
		loggedOnAtMainMenu();
		host.click(R.id.btnSelectCustomer);
		// No customer yet: Select customer opens the company search by itself.
		assertTrue(host.top() instanceof SearchCompanyActivity);
		search("harbour");
		assertEquals(Arrays.asList("HarbourCrane"), companies());
		// clickRow clicks the view the adapter builds for the row, so the row's own click handling
		// is what selects the company.
		host.clickRow(R.id.lvResults, 0);
		host.click(R.id.btnApply);
		assertTrue(host.top() instanceof SelectCustomerActivity);
		assertEquals("HarbourCrane", host.text(R.id.tvCompanyDescription));

		host.click(R.id.btnSelectLocation);
		assertTrue(host.top() instanceof SelectLocationActivity);
		// Only the active locations of company 23 are listed.
		assertEquals("the active locations", Arrays.asList("Quay 4", "Workshop"), locations());
		// Found by name so the test does not rely on the list's order.
		host.clickRow(R.id.lvLocations, locations().indexOf("Workshop"));
		host.click(R.id.btnApply);
		assertEquals("Workshop", host.text(R.id.tvLocationDescription));

		// The download runs as a background task; the settle inside click waits until it and its
		// posted messages are done, so the checks below see its result.
		host.click(R.id.btnDownloadEquipment);
		// No dialog: there are no local changes yet, so the app does not ask to upload first (see
		// localChangesAskToUploadFirst).
		assertNull(AppHost.dialog());
		assertEquals(23, GlobalSettings.getInstance().getCurrentCompany());
		assertEquals(302, GlobalSettings.getInstance().getCurrentLocation());
		assertEquals("HarbourCrane", host.text(R.id.tvCurrentCompany));
		assertEquals("Workshop", host.text(R.id.tvCurrentLocation));
		// Only the equipments at location 302 count: 1004 from setUp and one from the sample file.
		assertEquals("2", host.text(R.id.tvEquipmentTotal));
		// The three articles of the sample file; downloadMetaFilesRefreshesReferenceDataAndChart
		// raises this to 4.
		assertEquals("3", host.text(R.id.tvArticleTotal));
		assertEquals("1", host.text(R.id.tvCheckListTotal));
		assertFalse(host.text(R.id.tvLastestDownloadDate).isEmpty());
		assertEquals(2, new EquipmentDb().countEquipments());
		// Only documents linked to the downloaded equipment arrive. In the chart check that
		// follows, NC at this year is 2 because job 3's own NC is stacked with job 2's OK, while M
		// and RC get no point at all: a series has a year only where its own status has jobs
		// there.
		assertEquals(2, new DocumentDb().getDocuments(0, 100).size());
		// The Workshop's jobs, stacked from OK down (each series holds its own count plus those
		// after it): this year 1 OK and 1 NC, last year 2 MO.
		assertEquals(Arrays.asList("M", "NC " + YEAR + "=2", "RC", "MO " + (YEAR - 1) + "=2", "C", "OK " + YEAR + "=1"), chart());

		host.back();
		MainActivity main = host.top();
		// Back on the main menu the header joins company and location, and the equipment buttons
		// are enabled now that a customer is chosen.
		assertEquals("HarbourCrane / Workshop", host.text(R.id.tvCustomer));
		assertTrue(main.findViewById(R.id.btnManageEquipment).isEnabled());
		assertTrue(main.findViewById(R.id.btnQuickInspection).isEnabled());
	}

	/**
	 * A location's order number wins over the company's; a location without one falls back to the
	 * company's, and the customer order number comes from the company in both cases here.
	 */
	@Test
	public void orderNumbersComeFromTheLocationOrElseFromTheCompany() throws Exception {
		// Adds both order numbers to the company entry that closes just before company 24's, the
		// one the "harbour" search then picks.
		session.write("Companies.xml", sample("Companies.xml").replace("<WebAccess>0</WebAccess></Company>\n<Company><CompanyId>24",
				"<WebAccess>0</WebAccess><OrderNo>YARD-ORD-71</OrderNo><CustomerOrderNo>YARD-CUS-71</CustomerOrderNo></Company>\n<Company><CompanyId>24"));
		// Two more locations of company 23: 304 has no order numbers, 305 has only its own
		// OrderNo.
		session.write("Locations.xml", sample("Locations.xml").replace("</Locations>",
				"<Location><LocationId>304</LocationId><Company>23</Company><Description>Dock 1</Description><Inactive>0</Inactive></Location>\n"
				+ "<Location><LocationId>305</LocationId><Company>23</Company><Description>Paint hall</Description><Inactive>0</Inactive>"
				+ "<OrderNo>PH-ORD-802</OrderNo></Location>\n</Locations>"));
		loggedOnAtMainMenu();
		host.click(R.id.btnSelectCustomer);
		search("harbour");
		host.clickRow(R.id.lvResults, 0);
		host.click(R.id.btnApply);

		host.click(R.id.btnSelectLocation);
		host.clickRow(R.id.lvLocations, locations().indexOf("Dock 1"));
		host.click(R.id.btnApply);
		host.click(R.id.btnDownloadEquipment);
		// Location 304 has none, so both numbers come from the company.
		assertEquals("YARD-ORD-71", host.text(R.id.txtOrderNumber));
		assertEquals("YARD-CUS-71", host.text(R.id.txtCustomerOrderNumber));

		host.click(R.id.btnSelectLocation);
		host.clickRow(R.id.lvLocations, locations().indexOf("Paint hall"));
		host.click(R.id.btnApply);
		host.click(R.id.btnDownloadEquipment);
		// 305's OrderNo replaces the company's, while the customer order number still comes from
		// the company because 305 has none.
		assertEquals("PH-ORD-802", host.text(R.id.txtOrderNumber));
		assertEquals("YARD-CUS-71", host.text(R.id.txtCustomerOrderNumber));
		assertEquals("PH-ORD-802", GlobalSettings.getInstance().getCurrentOrderNumber());
	}

	@Test
	public void locationNeedsACompanyAndApplyAllTakesEveryLocation() {
		loggedOnAtMainMenu();
		host.click(R.id.btnSelectCustomer);
		// Leaves the search without choosing, so Select customer is shown with no company.
		host.back(); // leave the search without a company
		SelectCustomerActivity select = host.top();
		assertFalse(select.findViewById(R.id.btnSelectLocation).isEnabled());
		assertFalse(select.findViewById(R.id.btnDownloadEquipment).isEnabled());
		// performClick calls the click listener even on a disabled view, so this checks that the
		// handler itself refuses without a company.
		host.click(R.id.btnSelectLocation);
		assertTrue("no location list before a company", host.top() == select);
		// Kept to show below that the refused download did not run.
		String lastDownload = GlobalSettings.getInstance().getLastDownloadDate();
		host.click(R.id.btnDownloadEquipment);
		assertEquals("no download without a company", lastDownload, GlobalSettings.getInstance().getLastDownloadDate());

		host.click(R.id.btnSelectCustomer);
		// An empty search text lists all three companies.
		search("");
		assertEquals(Arrays.asList("HarbourCrane", "LiftRig", "NSO"), companies());
		host.clickRow(R.id.lvResults, 0);
		host.click(R.id.btnApply);
		assertTrue(select.findViewById(R.id.btnSelectLocation).isEnabled());
		assertTrue(select.findViewById(R.id.btnDownloadEquipment).isEnabled());
		// Going offline disables all four server buttons; coming back enables them again.
		network(false);
		for (int id : new int[] { R.id.btnSelectCustomer, R.id.btnSelectLocation, R.id.btnDownloadEquipment, R.id.btnDownloadMetaFiles })
			assertFalse("offline", select.findViewById(id).isEnabled());
		network(true);
		assertTrue(select.findViewById(R.id.btnDownloadEquipment).isEnabled());

		host.click(R.id.btnSelectLocation);
		// Apply all chooses no single location and goes straight back to Select customer.
		host.click(R.id.btnApplyAll);
		assertTrue(host.top() == select);
		assertEquals("", host.text(R.id.tvLocationDescription));

		host.click(R.id.btnDownloadEquipment);
		assertEquals(23, GlobalSettings.getInstance().getCurrentCompany());
		// Location 0 is what Apply all leaves, and the download then covers every location of the
		// company.
		assertEquals(0, GlobalSettings.getInstance().getCurrentLocation());
		assertEquals("", host.text(R.id.tvCurrentLocation));
		// All three equipments of company 23, 1004 included.
		assertEquals("3", host.text(R.id.tvEquipmentTotal));
		// One document per downloaded equipment; in the chart below, M at last year is 3 because
		// job 4's M is stacked with the 2 MO of jobs 5 and 6, and RC has only the year of job 7.
		assertEquals(3, new DocumentDb().getDocuments(0, 100).size());
		// Every location: this year 2 OK and 1 NC, last year 2 MO and 1 M, three years ago 1 RC.
		assertEquals(Arrays.asList("M " + (YEAR - 1) + "=3", "NC " + YEAR + "=3", "RC " + (YEAR - 3) + "=1",
				"MO " + (YEAR - 1) + "=2", "C", "OK " + YEAR + "=2"), chart());
	}

	/**
	 * A download would overwrite jobs changed on the device, so the app asks first and offers
	 * Cancel, upload first, or download anyway.
	 */
	@Test
	public void localChangesAskToUploadFirst() {
		loggedOnAtMainMenu();
		host.click(R.id.btnSelectCustomer);
		search("harbour");
		host.clickRow(R.id.lvResults, 0);
		host.click(R.id.btnApply);
		host.click(R.id.btnDownloadEquipment);
		assertNull("nothing to upload yet", AppHost.dialog());

		// An inspection made on the device and not uploaded.
		assertTrue(new JobDb().addOrUpdateJob(new JobItem()));
		// Kept to check by identity that Cancel leaves this very screen on top.
		SelectCustomerActivity select = host.top();
		host.click(R.id.btnDownloadEquipment);
		assertEquals(select.getString(R.string.select_customer_confirm_download), AppHost.dialogMessage());
		host.clickDialog(BUTTON_NEGATIVE); // Cancel
		assertTrue(host.top() == select);
		// The changed job is still there, so no download ran; the download-anyway path below
		// removes it.
		assertEquals("not downloaded", 1, new JobDb().countChangedJobs());

		host.click(R.id.btnDownloadEquipment);
		host.clickDialog(BUTTON_POSITIVE); // Yes: upload first
		assertTrue(host.top() instanceof UploadInspectionsActivity);
		// Leaving the upload screen without uploading keeps the job.
		host.back();
		assertEquals("not downloaded", 1, new JobDb().countChangedJobs());

		host.click(R.id.btnDownloadEquipment);
		host.clickDialog(BUTTON_NEUTRAL); // No: download anyway, the local jobs go
		assertEquals(0, new JobDb().countChangedJobs());
		// No location was chosen in this test, so all three equipments of the company arrive.
		assertEquals("3", host.text(R.id.tvEquipmentTotal));
		host.click(R.id.btnDownloadEquipment);
		// With no local changes left, the next download asks nothing.
		assertNull(AppHost.dialog());
	}

	/**
	 * Refreshing the reference files updates the article count and the chart but not the
	 * equipment.
	 */
	@Test
	public void downloadMetaFilesRefreshesReferenceDataAndChart() throws Exception {
		loggedOnAtMainMenu();
		host.click(R.id.btnSelectCustomer);
		search("harbour");
		host.clickRow(R.id.lvResults, 0);
		host.click(R.id.btnApply);
		host.click(R.id.btnDownloadEquipment);
		assertEquals("3", host.text(R.id.tvArticleTotal));

		// Meanwhile the server gets a new article and a new job.
		session.write("Articles.xml", sample("Articles.xml").replace("</Articles>",
				"<Article><ArticleId>5004</ArticleId><ArticleNo>HK-5</ArticleNo><CompanyId>17</CompanyId><ControlCategory>12</ControlCategory>"
				+ "<WLL>5 t</WLL><Maker>Crosby</Maker><TypeInfo>Hook</TypeInfo><Inactive>0</Inactive><IsArticleGlobalVisible>0</IsArticleGlobalVisible>"
				+ "<IsVisibleInDropDowns>1</IsVisibleInDropDowns><IsPortable>1</IsPortable><ArticleStatusId>3</ArticleStatusId></Article>\n</Articles>"));
		// Appends job 12 to the Jobs.xml that setUp wrote, read back from the session's data
		// folder.
		session.write("Jobs.xml", new String(Files.readAllBytes(new File(session.data, "Jobs.xml").toPath()), "UTF-8")
				.replace("</Jobs>", job(12, YEAR - 2, 1, 4, 23, 302) + "</Jobs>"));
		session.restartServer();

		// Only the reference data and the chart are refreshed; the equipment total stays at 3.
		host.click(R.id.btnDownloadMetaFiles);
		assertEquals("4", host.text(R.id.tvArticleTotal));
		assertEquals("3", host.text(R.id.tvEquipmentTotal));
		// Only C gains a point: job 12 gives C 1 in the year before last, with no OK that year to
		// stack on it, while every other series keeps its values from the all-locations download.
		assertEquals(Arrays.asList("M " + (YEAR - 1) + "=3", "NC " + YEAR + "=3", "RC " + (YEAR - 3) + "=1",
				"MO " + (YEAR - 1) + "=2", "C " + (YEAR - 2) + "=1", "OK " + YEAR + "=2"), chart());
	}

	/*--------------------------------------------------------------------------------------------*/

	/** Logon, then back to the main menu past the screens a logon opens. */
	private void loggedOnAtMainMenu() {
		host = session.loggedOn();
		// Three backs close the logon screen, the search and Select customer, which a logon opens
		// on its own.
		host.back(); // the logon screen; Select customer and its search open by themselves
		host.back();
		host.back();
		assertTrue(host.top() instanceof MainActivity);
	}

	/** The device's network goes down or comes back, and Android says so to the app. */
	private void network(boolean online) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports being offline; online is a connected
		// Wi-Fi network.
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		// The broadcast makes the app's receivers react; settle then lets them update the buttons.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
	}

	private void search(String text) {
		// type and click each settle, so the results list is filled when this returns.
		host.type(R.id.txtSearchText, text).click(R.id.btnSearchCompany);
	}

	private List<String> companies() {
		ListView list = ((Activity) host.top()).findViewById(R.id.lvResults);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((CompanyItem) list.getAdapter().getItem(i)).getFieldText());
		return names;
	}

	private List<String> locations() {
		ListView list = ((Activity) host.top()).findViewById(R.id.lvLocations);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((LocationItem) list.getAdapter().getItem(i)).getDescription());
		return names;
	}

	/**
	 * The bar chart on Select customer, as the chart class handed it to ChartFactory: per series
	 * (status) its points as "year=value". The view shown must be the one made from it.
	 */
	private List<String> chart() {
		ViewGroup region = ((Activity) host.top()).findViewById(R.id.regionChart);
		// Exactly one child, and it must be the view the recorder returned, so a chart left from
		// an earlier draw would fail here.
		assertEquals(1, region.getChildCount());
		assertTrue(region.getChildAt(0) == BarChartRecorder.lastView);
		XYMultipleSeriesDataset dataset = BarChartRecorder.last;
		// One series per status in CHART_STATUSES; series s is labelled CHART_STATUSES[s] by
		// position, since the labels are not read from the dataset.
		assertEquals(CHART_STATUSES.length, dataset.getSeriesCount());
		List<String> result = new ArrayList<>();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			StringBuilder b = new StringBuilder(CHART_STATUSES[s]);
			// X is the year and Y the stacked count, both cast to int for the text; a series
			// without points gives only its label, as "C".
			for (int i = 0; i < series.getItemCount(); i++)
				b.append(' ').append((int) series.getX(i)).append('=').append((int) series.getY(i));
			result.add(b.toString());
		}
		return result;
	}

	private static String sample(String file) throws Exception {
		// The relative path is resolved against the directory the tests run in.
		return new String(Files.readAllBytes(new File("stubs/server-data", file).toPath()), "UTF-8");
	}

	private static String document(int id, String description) {
		// Every document is a PDF dated May of last year; only id and description differ.
		return "<Document><DocumentId>" + id + "</DocumentId><DocumentType>1</DocumentType><Date>" + (YEAR - 1)
				+ "-05-02T10:00:00</Date><ContentType>application/pdf</ContentType><Description>" + description
				+ "</Description></Document>\n";
	}

	private static String documentLink(int id, int document, int equipment) {
		return "<DocumentEquipment><DocumentEquipmentId>" + id + "</DocumentEquipmentId><DocumentId>" + document
				+ "</DocumentId><EquipmentId>" + equipment + "</EquipmentId><Inactive>0</Inactive></DocumentEquipment>\n";
	}

	private static String job(int id, int year, int form, int status, int customer, int location) {
		// The day is 1 + id % 9, always one digit, so "-03-0" plus it is a valid date: job 12 gets
		// March 4. Every job has supplier 17 and is filed.
		return "<Job><JobId>" + id + "</JobId><Description>Inspection " + id + "</Description><JobDate>" + year
				+ "-03-0" + (1 + id % 9) + "T00:00:00</JobDate><JobForm>" + form + "</JobForm><CompanyId>17</CompanyId><CompanyCustomer>"
				+ customer + "</CompanyCustomer><JobStatus>" + status + "</JobStatus><Filed>1</Filed><LocationId>" + location
				+ "</LocationId></Job>\n";
	}

	/** Records the bar chart the app hands to ChartFactory, and makes it as the stand-in does. */
	@Implements(ChartFactory.class)
	public static class BarChartRecorder {
		/**
		 * Static, because the shadowed method is static; set when the app draws the chart and read
		 * by chart().
		 */
		static XYMultipleSeriesDataset last;
		static GraphicalView lastView;

		@Implementation
		protected static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
				XYMultipleSeriesRenderer renderer, BarChart.Type type) {
			last = dataset;
			// Calls the real ChartFactory method past this shadow, so the screen still gets a
			// working chart view.
			lastView = reflector(Factory.class).getBarChartView(context, dataset, renderer, type);
			return lastView;
		}

		/**
		 * The reflector interface for ChartFactory, with the same signature as the shadowed
		 * method.
		 */
		@ForType(ChartFactory.class)
		interface Factory {
			@Static
			@Direct
			GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
					XYMultipleSeriesRenderer renderer, BarChart.Type type);
		}
	}
}
