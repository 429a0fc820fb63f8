/*
 * Robolectric tests that check how equipment reaches Quick inspection, both from a paired
 * Bluetooth RFID reader and from a QR code decoded off camera preview frames. The BlueBerryReader
 * shadow stands for the reader, and the tests drive the app's screens through the AppHost that the
 * session rule returns. In the reader tests, pairReader first sets up the bonded device and the
 * settings it reports, and connectInSettings then chooses it on the Settings screen. Lines pushed
 * with reader.read or reader.send arrive on the reader's thread, and await polls until they have
 * been handled. The QR test feeds frames built by frame straight into the camera shadow's preview
 * callback.
 */
package onix.ep.inspection.gst10;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import blueberry.standin.BlueBerryReader;
import onix.ep.inspection.CameraPreview;
import onix.ep.inspection.gst10.activities.QuickInspectionActivity;
import onix.ep.inspection.gst10.activities.SelectQrCodeActivity;
import onix.ep.inspection.gst10.activities.SettingsActivity;
import onix.ep.orderimportservice.entities.EquipmentItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Bluetooth RFID reader (the BlueBerry stand-in) and its tags; QR codes through the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlueBerryReader.class)
public class DeviceJobsTest {

	/**
	 * Global ids of equipment that the session's data already holds, so a read of either adds a
	 * row; the third EPC used below is one that no equipment has.
	 */
	private static final String SHACKLE = "E20034120000000000001001";
	private static final String SLING = "E20034120000000000001002";

	@Rule
	public final Session session = new Session();
	/**
	 * Shadow of the paired device, set by pairReader and left null by the QR test, which is why
	 * tearDown checks it before switching it off.
	 */
	private BlueBerryReader reader;

	@After
	public void tearDown() throws Exception {
		if (reader != null)
			reader.switchOff();
	}

	@Test
	public void readerConnectedInSettingsAddsTheReadTagsEquipmentToQuickInspection() throws Exception {
		// The settings string and auto-off are what the reader reports before the app connects;
		// the asserts after connecting show which of these the app rewrites.
		pairReader("000000010a00", 60); // PDS_EPC tag lines, max number 1, auto-off 60 s
		AppHost host = session.withCustomer("Harbour");
		host.back();
		QuickInspectionActivity quick = host.click(R.id.btnQuickInspection).top();

		host.click(R.id.btnStartScan); // no reader yet: Settings opens
		connectInSettings(host);
		// The scanner line shows the connected text, a dash, the word BlueBerry and the device
		// name set in pairReader.
		assertEquals(quick.getString(R.string._connected) + " - BlueBerry RFID-1", ((TextView) host.top().findViewById(R.id.tvScanner)).getText().toString());
		assertEquals("000000000a00", reader.settings); // max number reset to 0
		// Auto-off is raised from the 60 s given in pairReader to 1200.
		assertEquals(1200, reader.autoOff);

		// Back on Quick inspection, where the read is expected to land.
		host.back();
		reader.read(SHACKLE);
		// The exact list is checked after the wait, so the single read must have added exactly one
		// row.
		await(host, () -> shownEquipments(quick).contains(SHACKLE));
		assertEquals(Arrays.asList(SHACKLE), shownEquipments(quick));
	}

	/** A reader set up already (bare EPC lines, auto-off 3600 s = "0E10") keeps its settings; what its lines lead to. */
	@Test
	public void readerAlreadySetUpIsLeftSoAndItsLinesUnknownTagsAndErrorsAreHandled() throws Exception {
		pairReader("000001000a00", 3600);
		AppHost host = session.withCustomer("Harbour");
		host.back();
		host.click(R.id.btnSettings);
		connectInSettings(host);
		// Unlike the first test, the app leaves both values as the reader reported them.
		assertEquals("000001000a00", reader.settings);
		assertEquals(3600, reader.autoOff);

		host.back();
		QuickInspectionActivity quick = host.click(R.id.btnQuickInspection).top();
		reader.read(SLING);
		await(host, () -> shownEquipments(quick).contains(SLING));

		// An EPC that no equipment has makes the app ask whether to create one; BUTTON_NEGATIVE
		// declines.
		reader.read("E2003412000000000000FFFF");
		await(host, () -> AppHost.dialog() != null);
		assertEquals(quick.getString(R.string.dialog_ask_create_equipment_messsage, "E2003412000000000000FFFF"),
				AppHost.dialogMessage());
		host.clickDialog(android.content.DialogInterface.BUTTON_NEGATIVE);

		// A line of ERR from the reader leads to the disconnect dialog, and the list still holds
		// only the one row read earlier.
		reader.send("ERR");
		await(host, () -> AppHost.dialog() != null);
		assertEquals(quick.getString(R.string._rfid_disconnected_message), AppHost.dialogMessage());
		assertEquals(Arrays.asList(SLING), shownEquipments(quick));
	}

	@Test
	public void qrCodeThroughTheCameraAddsItsEquipmentToQuickInspection() throws Exception {
		AppHost host = session.withCustomer("Harbour");
		host.back();
		QuickInspectionActivity quick = host.click(R.id.btnQuickInspection).top();
		SelectQrCodeActivity scan = host.click(R.id.btnQrCode).top();
		Camera camera = startPreview(scan);
		// Frames are built at the camera's own preview size, so that their byte length matches
		// what the preview callback receives.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A blank frame decodes to nothing: the scan screen stays on top and the preview keeps
		// running.
		shadowOf(camera).invokePreviewCallback(frame(null, size));
		host.settle();
		assertTrue(host.top() == scan && shadowOf(camera).isPreviewing());

		shadowOf(camera).invokePreviewCallback(frame("EQ:" + SLING, size)); // the last 24 characters count
		host.settle();
		// A decoded code closes the scan screen and returns to Quick inspection with the sling's
		// row added.
		assertTrue(host.top() == quick);
		assertEquals(Arrays.asList(SLING), shownEquipments(quick));
	}

	/** A BlueBerry reader paired with the device, with these scanning settings and auto-off. */
	private void pairReader(String settings, int autoOff) {
		// Shadow.extract yields the BlueBerryReader that the class @Config installs as this
		// device's shadow.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:07:80:12:34:56");
		reader = Shadow.extract(device);
		reader.setName("RFID-1");
		reader.settings = settings;
		reader.autoOff = autoOff;
		// This is the only bonded device, so it is item 0 in the scanner list on Settings.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
	}

	/** On Settings: Scanner, then the paired reader in the list. */
	private static void connectInSettings(AppHost host) {
		assertTrue(host.top() instanceof SettingsActivity);
		host.click(R.id.btnScanner);
		// Item 0 is the single reader paired by pairReader.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.settle();
		// Connecting shows a confirmation dialog, which must be dismissed before the caller goes
		// on.
		assertEquals(((Activity) host.top()).getString(R.string._rfid_connected_message), AppHost.dialogMessage());
		host.clickDialog();
	}

	/** Tag lines arrive on the reader's own thread: let them through until done (at most 5 s). */
	private static void await(AppHost host, BooleanSupplier done) {
		// 250 rounds of a 20 ms sleep followed by settle give the 5 s bound; the condition is
		// tested before each sleep, so one that is already true costs no wait.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			AppHost.sleep(20);
			host.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static List<String> shownEquipments(Activity screen) {
		// Reads the adapter, not the visible rows, so items scrolled off screen still count; each
		// item's global id is what the tests compare with the EPCs.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvEquipments)).getAdapter();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			ids.add(((EquipmentItem) adapter.getItem(i)).getGlobalId());
		return ids;
	}

	/** The device's part: the preview's surface is created, which starts the camera's preview. */
	private static Camera startPreview(SelectQrCodeActivity scan) {
		CameraPreview preview = (CameraPreview) ((FrameLayout) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
		// The callbacks are copied before the loop, so a callback that registers or removes
		// callbacks cannot disturb the iteration.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		// The activity's mCamera field is read by reflection to reach the camera its surface
		// callback opened.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/** A Y800 preview frame: white, with the QR code of {@code text} in the middle (none if null). */
	private static byte[] frame(String text, Camera.Size size) throws Exception {
		// Y800 holds one luminance byte per pixel, width times height bytes, filled here with
		// white.
		byte[] y = new byte[size.width * size.height];
		Arrays.fill(y, (byte) 0xff);
		if (text != null) {
			// A square code with a 20-pixel margin on each side of the short edge; for a 640x480
			// preview, side is 440, left is 100 and top is 20.
			int side = Math.min(size.width, size.height) - 40;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int r = 0; r < side; r++)
				for (int c = 0; c < side; c++)
					if (code.get(c, r))
						y[(top + r) * size.width + left + c] = 0;
		}
		return y;
	}
}
