/*
 * Stand-in for a BlueBerry Bluetooth RFID reader, which cannot be had here: a paired Bluetooth device
 * for Robolectric runs (a shadow of BluetoothDevice, given to a test with
 * @Config(shadows = BlueBerryReader.class); every other member is Robolectric's own). Its RFCOMM
 * socket, made by createRfcommSocket(channel) as the app calls it by reflection, answers the
 * commands as the app's BlueBerryDevice reads them, one "$:" + command + CRLF a line:
 *   06000E              -> "$:120000" + the 12 hex settings (mode, scanSignal, idFormat, maxNum,
 *                          scanTimeout, scanInterval, one byte each)
 *   12000E + 12 hex     -> keeps the settings, answers "$:060000"
 *   06000D              -> "$:0A0000" + auto-off (seconds) as 4 hex
 *   0A000D + 4 hex      -> keeps the auto-off, answers "$:060000"
 *   anything else       -> "ERR"
 * read(epc) sends a tag line in the reader's idFormat: 0 (PDS_EPC) "$:20" + 6 header hex characters
 * + the 24-hex EPC, 1 (EPC) the bare EPC. switchOff() ends the link.
 */
package blueberry.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(BluetoothDevice.class)
public class BlueBerryReader extends ShadowBluetoothDevice {

	public volatile String settings = "000000010a00";
	public volatile int autoOff = 60;
	private BluetoothSocket mSocket;
	private OutputStream mToApp;

	@Implementation
	protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
		mSocket = Shadow.newInstanceOf(BluetoothSocket.class);
		ShadowBluetoothSocket socket = Shadow.extract(mSocket);
		mToApp = socket.getInputStreamFeeder();
		final InputStream fromApp = socket.getOutputStreamSink();
		Thread serve = new Thread("BlueBerryReader") {
			@Override
			public void run() {
				StringBuilder line = new StringBuilder();
				try {
					for (int c; (c = fromApp.read()) != -1;) {
						if (c == '\n') {
							answer(line.toString().trim());
							line.setLength(0);
						} else {
							line.append((char) c);
						}
					}
				} catch (IOException e) {
					// switched off
				}
			}
		};
		serve.setDaemon(true);
		serve.start();
		return mSocket;
	}

	private void answer(String command) throws IOException {
		String body = command.startsWith("$:") ? command.substring(2) : command;
		if (body.equals("06000E")) {
			send("$:120000" + settings);
		} else if (body.startsWith("12000E") && body.length() == 18) {
			settings = body.substring(6);
			send("$:060000");
		} else if (body.equals("06000D")) {
			send(String.format("$:0A0000%04X", autoOff));
		} else if (body.startsWith("0A000D") && body.length() == 10) {
			autoOff = Integer.parseInt(body.substring(6), 16);
			send("$:060000");
		} else {
			send("ERR");
		}
	}

	/** The reader reads a tag: one line in its idFormat. */
	public void read(String epc) throws IOException {
		send(settings.substring(4, 6).equals("01") ? epc : "$:20" + "300000" + epc);
	}

	public synchronized void send(String line) throws IOException {
		mToApp.write((line + "\r\n").getBytes("US-ASCII"));
		mToApp.flush();
	}

	public void switchOff() throws IOException {
		if (mSocket != null) {
			mSocket.close();
			mToApp.close();
			((ShadowBluetoothSocket) Shadow.extract(mSocket)).getOutputStreamSink().close();
		}
	}
}
