/*
 * Drives the logon form through the Session rule and checks what a good logon leaves behind. It
 * checks that the application is flagged authorized, that the global settings hold the credentials
 * and server name, that the credentials folder holds the user's database and Setting.xml, and that
 * the article table is filled. A refused logon is checked by the text of its dialog and by the
 * authorized flag staying false.
 */
package onix.ep.inspection.gst10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.datasources.ArticleDb;
import onix.ep.inspection.gst10.activities.LogonActivity;
import onix.ep.inspection.gst10.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log on to the stand-in server from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {

	/**
	 * The rule copies the sample data into a new server folder before each test and stops that
	 * server afterwards, so the two tests never share server state.
	 */
	@Rule
	public final Session session = new Session();

	@Test
	public void logonStoresCredentialsFillsTheDatabaseAndOpensTheMenu() {
		AppHost host = session.loggedOn();

		BaseApplication app = BaseApplication.getInstance();
		assertTrue(app.isAuthorized());
		assertTrue(GlobalSettings.getInstance().getXmlUserCredentials().contains(Session.EMAIL));
		assertEquals(Session.SERVER, GlobalSettings.getInstance().getServerName());
		assertTrue(new File(app.getCurrentCredentialsPath(), "onix_inspection.db").exists());
		assertTrue(new File(app.getCurrentCredentialsPath(), "Setting.xml").exists());
		// Three is the article count that the copied sample data yields after the logon's
		// download.
		assertEquals(3, new ArticleDb().CountArticles());

		// The settle lets the screen that opens after Back reach the top, so the two Backs below
		// unwind the right screens to the main menu.
		host.top().findViewById(R.id.btnBack).performClick();
		host.settle();
		host.back(); // the customer search that opens by itself when no customer is set
		host.back();
		MainActivity main = host.top();
		assertTrue(main.findViewById(R.id.btnSelectCustomer).isEnabled());
		assertTrue(main.findViewById(R.id.btnSettings).isEnabled());
		// Equipment management stays disabled while no customer is chosen; Session.withCustomer is
		// the path that enables it.
		assertFalse(main.findViewById(R.id.btnManageEquipment).isEnabled());
	}

	@Test
	public void emptyOrWrongPasswordIsRefused() {
		AppHost host = session.start();
		session.logon(Session.EMAIL, "");
		// An empty password gets the app's own resource text, while a wrong one gets the server's
		// literal text, so the dialog text tells the two refusals apart.
		assertEquals(((LogonActivity) host.top()).getString(R.string.logon_message_unauthentication), AppHost.dialogMessage());
		// Dismissing the dialog returns to the logon form for the second attempt.
		host.clickDialog();

		session.logon(Session.EMAIL, "wrong");
		assertEquals("Invalid user name or password.", AppHost.dialogMessage());
		assertFalse(BaseApplication.getInstance().isAuthorized());
	}
}
