/*
 * Checks what the app shows straight after a fresh Robolectric start, with no logon: the main menu
 * is alone on the stack, only Logon and Help are enabled, and the current language code is "no".
 */
package onix.ep.inspection.gst10;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.gst10.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallOpensTheMainMenuWithOnlyLogonAndHelp() {
		AppHost host = AppHost.start();

		assertEquals(MainActivity.class, host.top().getClass());
		// A depth of 1 means the splash screen has already closed, leaving the main menu as the
		// only activity.
		assertEquals("splash closed", 1, host.depth());
		MainActivity main = host.top();
		int[] enabled = { R.id.btnLogon, R.id.btnHelp };
		int[] disabled = { R.id.btnSelectCustomer, R.id.btnSettings, R.id.btnManageEquipment,
				R.id.btnReviewInspections, R.id.btnQuickInspection, R.id.btnFullInspection, R.id.btnMixedInspection };
		for (int id : enabled)
			assertTrue(main.findViewById(id).isEnabled());
		for (int id : disabled)
			assertTrue(!main.findViewById(id).isEnabled());
		// The label must show the string resource for the language that GlobalSettings reports, so
		// setting and screen agree.
		assertEquals("no", GlobalSettings.getInstance().getCurrentLang());
		assertEquals(main.getString(R.string._lang_no), ((android.widget.TextView) main.findViewById(R.id.tvLanguage)).getText().toString());
	}
}
