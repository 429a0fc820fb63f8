/*
 * Runs the settings screen's jobs end to end under Robolectric. It covers the language switch and
 * its survival across a new process, backup to a zip on external storage, restore from such a zip
 * with each failure message, the bundled manual, the metadata file browser and quitting. Tests
 * drive the screens through AppHost and the Session rule, then inspect files, preferences and
 * databases directly. The private helpers at the end build and read zips, wipe the app's data,
 * write rows into the worker database and catch System.exit.
 */
package onix.ep.inspection.gst10;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.NetworkConnectReceiver;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.gst10.activities.FileDialogActivity;
import onix.ep.inspection.gst10.activities.MainActivity;
import onix.ep.inspection.gst10.activities.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language, backup, restore, data files, help manual and quit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Each test gets its own server and data folder from the rule, even the help test, which never
	 * logs on.
	 */
	@Rule
	public final Session session = new Session();

	@Test
	public void chosenLanguageShowsOnEveryScreenAndIsKeptAfterARestart() {
		AppHost host = session.loggedOn();
		host.toMainMenu();
		host.click(R.id.btnSettings).click(R.id.btnLanguage);
		host.clickRow(R.id.lvLanguages, 2); // Svenska: Settings restarts, and so does the main menu under it
		// assertTexts finishes on the main menu after a Back, so the next Settings click starts
		// from there.
		assertTexts(host, "sv");
		assertEquals("sv", GlobalSettings.getInstance().getCurrentLang());

		host.click(R.id.btnSettings).click(R.id.btnLanguage);
		host.clickRow(R.id.lvLanguages, 0); // English
		assertTexts(host, "en");

		// newProcess followed by start relaunches the app, so the language can only come from what
		// was saved.
		AppHost.newProcess();
		host = AppHost.start();
		MainActivity main = host.top();
		assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
		assertEquals(main.getString(R.string._lang_en), host.text(R.id.tvLanguage));
	}

	/** Settings, then the main menu after Back, show a layout label and a text the code sets in {@code lang}. */
	private static void assertTexts(AppHost host, String lang) {
		// The language change restarted Settings, so Settings is still on top once the row click
		// returns.
		assertTrue(host.top() instanceof SettingsActivity);
		assertEquals(string(lang, R.string.title_activity_scan_epc), host.text(R.id.btnEpc));
		assertEquals(string(lang, R.string._none), host.text(R.id.tvScanner));
		host.back();
		// After Back, only the main menu is left on the stack.
		assertEquals(1, host.depth());
		Activity main = host.top();
		assertEquals(string(lang, R.string.main_button_settings),
				((TextView) main.findViewById(R.id.btnSettings).findViewById(R.id.tvButtonText)).getText().toString());
		assertTrue(host.text(R.id.tvConnectStatus).endsWith("(" + string(lang, R.string._online) + ")"));
		// This guards the comparisons above: for any language but English, each checked string
		// must differ from its English text, or matching labels would not prove a switch.
		for (int id : new int[] { R.string.title_activity_scan_epc, R.string._none, R.string.main_button_settings })
			assertTrue("translated", lang.equals("en") || !string(lang, id).equals(string("en", id)));
	}

	private static String string(String lang, int id) {
		Context app = RuntimeEnvironment.getApplication();
		// The copied configuration changes only the locale, so string resolves a resource in lang
		// without touching the running app's locale.
		android.content.res.Configuration config = new android.content.res.Configuration(app.getResources().getConfiguration());
		config.setLocale(new java.util.Locale(lang));
		return app.createConfigurationContext(config).getString(id);
	}

	@Test
	public void backupZipsTheUsersDatabaseAndSettings() throws Exception {
		AppHost host = session.loggedOn();
		host.toMainMenu();
		insertEpc("E2000000000000000000BACK"); // in the worker copy only, until it is copied back
		// The worker bytes are read after the insert, so the zip must carry the new row to match
		// them.
		byte[] worker = Files.readAllBytes(workerDb().toPath());

		File zip = backUp(host);

		// compressView is the result panel; its file line must end with a failure count of zero.
		assertEquals(android.view.View.VISIBLE, ((Activity) host.top()).findViewById(R.id.compressView).getVisibility());
		assertTrue(host.text(R.id.tvCompressFile), host.text(R.id.tvCompressFile).endsWith("Failed: 0"));
		// The expected top folder joins the server name, company 17 and the e-mail, with the
		// e-mail's dot turned into an underscore.
		String root = "Vietnam_17_inspector@example_com/";
		HashMap<String, byte[]> entries = unzip(zip);
		assertTrue(entries.keySet().toString(), entries.containsKey(root));
		assertArrayEquals(worker, entries.get(root + "onix_inspection.db"));
		String setting = new String(entries.get(root + "Setting.xml"), "UTF-8");
		assertTrue(setting, setting.contains("<UserName>" + Session.EMAIL + "</UserName>"));

		// A second backup under a typed name checks that .zip is appended to "mine".
		host.click(R.id.btnBackup);
		((TextView) ((Activity) host.top()).findViewById(R.id.txtFileName)).setText("mine");
		host.click(R.id.btnSaveFile);
		assertTrue("the .zip ending is added", new File(Environment.getExternalStorageDirectory(), "mine.zip").isFile());
	}

	@Test
	public void restoringABackupIntoAFreshInstallMakesItsUserAndCustomerCurrent() throws Exception {
		// A second user in company 17 lets the restore run under someone other than the backed-up
		// user.
		session.write("Users.xml", "<Users>"
				+ "<UserCredentials><Company>17</Company><Username>" + Session.EMAIL + "</Username><Password>" + Session.PASSWORD
				+ "</Password><UserID>42</UserID><UserCategory>0</UserCategory><UserPrivilege>1,2,4,128</UserPrivilege></UserCredentials>"
				+ "<UserCredentials><Company>17</Company><Username>" + AUDITOR + "</Username><Password>audit</Password>"
				+ "<UserID>43</UserID><UserCategory>0</UserCategory><UserPrivilege>1,2,4,128</UserPrivilege></UserCredentials>"
				+ "</Users>");
		// The first hit of the Harbour search becomes the customer, whose name later shows on the
		// main menu.
		AppHost host = session.withCustomer("Harbour");
		host.toMainMenu();
		File zip = backUp(host);

		// freshInstall wipes the app's storage folder and preferences and starts a new process, so
		// the restore has nothing of the first user left to lean on.
		freshInstall();
		host = session.start();
		session.logon(AUDITOR, "audit");
		// This dismisses the prompt that follows a logon, as Session.loggedOn does.
		host.clickDialog();
		host.toMainMenu();
		// A company of zero or below means no customer is chosen yet.
		assertTrue(GlobalSettings.getInstance().getCurrentCompany() <= 0);
		host.click(R.id.btnSettings);
		host.click(R.id.btnRestore);
		// The backup row is found by the position of its name in the adapter.
		host.clickRow(R.id.lvFiles, names(host).indexOf(zip.getName()));
		host.click(R.id.btnOpenFile);

		SettingsActivity settings = host.top();
		// If the restore fails, the message line is shown as the assertion text.
		assertEquals(host.text(R.id.tvCompressMessage), settings.getString(R.string._succsess), host.text(R.id.tvCompressFile));
		// The restore makes the backed-up user current even though the auditor is the one logged
		// on.
		assertEquals(Session.EMAIL, BaseApplication.getInstance().getUserCredentials().getUsername());
		assertEquals(23, GlobalSettings.getInstance().getCurrentCompany());
		assertEquals("the customer's equipment", 2, new EquipmentDb().countEquipments());
		// The restore must leave no Inspection_ files in the temp folder.
		assertEquals(0, new File(BaseApplication.getTempDir("")).list((dir, name) -> name.startsWith("Inspection_")).length);
		host.back();
		MainActivity main = host.top();
		assertTrue(host.text(R.id.tvCustomer), host.text(R.id.tvCustomer).startsWith("HarbourCrane"));
		assertTrue(main.findViewById(R.id.btnManageEquipment).isEnabled());
	}

	@Test
	public void restoreStopsAtEachCheckWithItsMessage() throws Exception {
		AppHost host = session.loggedOn();
		host.toMainMenu();
		host.click(R.id.btnSettings);
		// Setting.xml for a user with no folder yet, on the Vietnam server in company 17; the
		// cases below block that user's restore in different ways.
		String setting = "<Setting><DefaultServer>Vietnam</DefaultServer><Company>17</Company>"
				+ "<UserName>ghost@example.com</UserName><IsAuthorized>true</IsAuthorized></Setting>";
		File valid = zip("valid.zip", "b/Setting.xml", setting);
		File ghost = new File(BaseApplication.getCredentialsFolderPath(Session.SERVER, 17, "ghost@example.com"));

		// The cases, in order, are: no Setting.xml, an empty Setting.xml, a plain file where the
		// user folder goes, a folder where Setting.xml goes, and a plain file in place of the temp
		// folder. Each case must fail with its own message.
		restoreFails(host, zip("nosetting.zip", "b/readme.txt", "x"), R.string._missing_setting_file);
		restoreFails(host, zip("emptysetting.zip", "b/Setting.xml", ""), R.string._invalid_object);
		Files.write(ghost.toPath(), new byte[0]); // a file where the user's folder goes
		restoreFails(host, valid, R.string._no_directory);
		// The no-directory message names the path it could not create.
		assertTrue(host.text(R.id.tvCompressMessage).contains(ghost.getPath()));
		ghost.delete();
		assertTrue(new File(ghost, "Setting.xml").mkdirs()); // a folder where Setting.xml goes
		restoreFails(host, valid, R.string._copy_folder_failed);
		File temp = new File(BaseApplication.getTempDir(""));
		delete(temp);
		// The temp folder is deleted recursively and a plain file takes its place, so nothing can
		// be created beneath it.
		Files.write(temp.toPath(), new byte[0]); // no temp folder can be made below it
		restoreFails(host, valid, R.string._cant_read_folder);

		// After all five failures, the logged-on user is unchanged.
		assertEquals(Session.EMAIL, BaseApplication.getInstance().getUserCredentials().getUsername());
	}

	@Test
	public void helpOpensTheManualOfTheCurrentLanguage() throws Exception {
		// Help sits on the main menu, so no logon is needed.
		AppHost host = AppHost.start();
		host.click(R.id.btnHelp);

		// The last external launch is the viewer intent sent by the help button.
		Intent view = host.external.get(host.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File manual = new File(view.getData().getPath());
		assertEquals(BaseApplication.getTempDirAssets("assets") + "/Inspection_Manual_no.pdf", manual.getPath());
		byte[] shipped = readAll(RuntimeEnvironment.getApplication().getAssets().open("onix_ep_inspection/Inspection_Manual_no.pdf"));
		assertArrayEquals(shipped, Files.readAllBytes(manual.toPath()));
		// The copy must match the shipped asset byte for byte, and the asset must start with the
		// PDF header.
		assertTrue(new String(shipped, "ISO-8859-1").startsWith("%PDF-"));
	}

	@Test
	public void metaDataBrowsesTheCredentialsFolderAndOpensAFile() {
		AppHost host = session.loggedOn();
		host.toMainMenu();
		host.click(R.id.btnSettings);
		// Metadata opens the file dialog on the current user's credentials folder.
		host.click(R.id.btnMetaData);
		assertTrue(host.top() instanceof FileDialogActivity);
		String folder = BaseApplication.getInstance().getCurrentCredentialsPath();
		assertTrue(host.text(R.id.tvPath).endsWith(folder));
		assertTrue(names(host).containsAll(Arrays.asList("onix_inspection.db", "Setting.xml")));

		host.clickRow(R.id.lvFiles, names(host).indexOf("Setting.xml"));
		host.click(R.id.btnOpenFile);
		// Opening a file hands it to an external viewer and leaves the dialog on top.
		Intent view = host.external.get(host.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(folder + "/Setting.xml", view.getData().getPath());
		assertTrue(host.top() instanceof FileDialogActivity);

		host.click(R.id.btnSDCard);
		// The SD card button shows a chooser; its first item moves the dialog to the external
		// storage root, which holds an Android folder.
		shadowOf(AppHost.dialog()).clickOnItem(0);
		host.settle();
		assertTrue(host.text(R.id.tvPath).endsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(names(host).contains("Android"));
	}

	@Test
	public void quitSavesTheSettingsAndCopiesTheDatabaseBackBeforeTheProcessEnds() throws Exception {
		AppHost host = session.loggedOn();
		host.toMainMenu();
		BaseApplication app = BaseApplication.getInstance();
		File userDb = new File(app.getCurrentCredentialsPath(), "onix_inspection.db");
		File workerDb = workerDb();
		// The new row makes the worker and user databases differ, so copying back at quit can be
		// seen.
		insertEpc("E2000000000000000000QUIT");
		assertFalse(Arrays.equals(Files.readAllBytes(workerDb.toPath()), Files.readAllBytes(userDb.toPath())));
		// 77 must reach the preferences through the quit, as the last check reads.
		GlobalSettings.getInstance().setInspectionNumber(77, false);

		host.back();
		// Back on the main menu asks before exiting.
		assertEquals(((Activity) host.top()).getString(R.string.dialog_exit_messsage), AppHost.dialogMessage());
		// Cancel keeps the main menu, and System.exit is never reached.
		assertNull("Cancel goes on", exitStatus(() -> host.clickDialog(DialogInterface.BUTTON_NEGATIVE)));
		assertTrue(host.top() instanceof MainActivity);
		host.back();
		// The positive button ends in System.exit(0), which exitStatus catches; the checks below
		// see what ran before it.
		assertEquals(Integer.valueOf(0), exitStatus(() -> host.clickDialog()));

		assertArrayEquals(Files.readAllBytes(workerDb.toPath()), Files.readAllBytes(userDb.toPath()));
		assertEquals(77, app.getSharedPreferences("onix.ep.inspection", Context.MODE_PRIVATE).getInt("InspectionNumber", 0));
		// Quitting also disables the network receiver.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, NetworkConnectReceiver.class)));
	}

	// ------------------------------------------------------------------------------------------

	private static final String AUDITOR = "auditor@example.com";

	/** Settings, Backup, then Save with the proposed name in the proposed folder. */
	private static File backUp(AppHost host) {
		// Starts from the main menu, where Settings is found.
		host.click(R.id.btnSettings);
		host.click(R.id.btnBackup);
		assertTrue(host.top() instanceof FileDialogActivity);
		String name = host.text(R.id.txtFileName);
		// The proposed name is Inspection_ followed by digit groups of four, two, two, two and
		// two, then .zip.
		assertTrue(name, name.matches("Inspection_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.zip"));
		host.click(R.id.btnSaveFile);
		assertTrue(host.top() instanceof SettingsActivity);
		// With no folder chosen, the zip lands in the external storage root.
		File zip = new File(Environment.getExternalStorageDirectory(), name);
		assertTrue(zip.isFile());
		return zip;
	}

	/** Settings, Restore, then the zip chosen and opened; the restore must fail with {@code message}. */
	private static void restoreFails(AppHost host, File zip, int message) {
		host.click(R.id.btnRestore);
		host.clickRow(R.id.lvFiles, names(host).indexOf(zip.getName()));
		host.click(R.id.btnOpenFile);
		SettingsActivity settings = host.top();
		// A failure shows the failed text on the file line and the reason on the message line.
		assertEquals(settings.getString(R.string._failed), host.text(R.id.tvCompressFile));
		assertTrue(host.text(R.id.tvCompressMessage), host.text(R.id.tvCompressMessage).contains(settings.getString(message)));
	}

	/** A zip in the storage root holding a folder entry and one file, as the app's backups are laid out. */
	private static File zip(String name, String file, String content) throws java.io.IOException {
		File zip = new File(Environment.getExternalStorageDirectory(), name);
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			// The folder entry is the path up to and including the first slash: "b/Setting.xml"
			// gives "b/". A path with no slash would give an empty name.
			out.putNextEntry(new java.util.zip.ZipEntry(file.substring(0, file.indexOf('/') + 1)));
			out.closeEntry();
			out.putNextEntry(new java.util.zip.ZipEntry(file));
			out.write(content.getBytes("UTF-8"));
			out.closeEntry();
		}
		return zip;
	}

	/** Nothing of the app left on the storage or in its preferences, then a new process. */
	private static void freshInstall() {
		// Android/data/inspection is the app's storage folder, which also holds the temp worker
		// database.
		delete(new File(Environment.getExternalStorageDirectory(), "Android/data/inspection"));
		// commit, not apply, so the preferences are empty before the new process reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("onix.ep.inspection", Context.MODE_PRIVATE)
				.edit().clear().commit();
		AppHost.newProcess();
	}

	private static void delete(File file) {
		// listFiles is null for plain files and missing paths, so the recursion stops there and
		// delete removes the leaf.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	private static File workerDb() {
		// The worker copy lives under the app's temp folder on external storage.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/inspection/temp/onix_inspection.db");
	}

	/** Test data written straight into the worker copy of the database, which the app uses. */
	private static void insertEpc(String epc) {
		// Values are bound as parameters; the database is closed right after, so the row is in the
		// file when the file is read as bytes.
		DbManager.getInstance().openCurrentDatabase().execSQL(
				"INSERT INTO EpcSerials (SerialId, StoreId, Epc, Locked) VALUES (?, ?, ?, ?)",
				new Object[] { 1, 1, epc, 0 });
		DbManager.getInstance().closeCurrentDatabase();
	}

	private static HashMap<String, byte[]> unzip(File zip) throws java.io.IOException {
		HashMap<String, byte[]> entries = new HashMap<>();
		try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
			java.util.zip.ZipEntry entry;
			// Folder entries read as empty arrays, so the root folder appears as a key with no
			// content.
			while ((entry = in.getNextEntry()) != null)
				entries.put(entry.getName(), in.readAllBytes());
		}
		return entries;
	}

	/** Thrown in place of ending the JVM when the code calls System.exit. */
	private static class ExitCalled extends SecurityException {
		/**
		 * The status passed to checkExit.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/**
	 * Runs {@code job}; if it calls System.exit, the job stops there and the status is returned,
	 * otherwise null. A security manager (still allowed on JDK 17) turns the exit into an
	 * exception and allows everything else.
	 */
	@SuppressWarnings("removal")
	private static Integer exitStatus(Runnable job) {
		SecurityManager previous = System.getSecurityManager();
		// Both checkPermission overloads allow everything, so checkExit is the only check that
		// throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops System.exit before the JVM ends and unwinds the job to the
				// catch below.
				throw new ExitCalled(status);
			}
		});
		try {
			job.run();
			return null;
		} catch (ExitCalled e) {
			return e.status;
		} finally {
			// The previous manager is put back even when the job fails with another exception.
			System.setSecurityManager(previous);
		}
	}

	/** The names of the rows of the file dialog's list, as its adapter holds them. */
	private static java.util.List<String> names(AppHost host) {
		ListView list = (ListView) ((Activity) host.top()).findViewById(R.id.lvFiles);
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((File) list.getAdapter().getItem(i)).getName());
		return names;
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		try (java.io.InputStream stream = in) {
			// try-with-resources closes the asset stream once it has been read.
			return stream.readAllBytes();
		}
	}
}
