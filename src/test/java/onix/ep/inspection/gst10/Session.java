package onix.ep.inspection.gst10;

import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

import orderimport.standin.OrderImportServer;
import onix.ep.orderimportservice.entities.ServiceAddress;

/**
 * A test's server and app: the stand-in OrderImport server on a free loopback port, with a data
 * folder the test fills (the sample in stubs/server-data, plus what the test writes), and the app
 * pointed at it through the JVM's proxy settings, since its server list names other hosts. A test
 * holds it as a JUnit rule, which starts the server before each test and stops it after.
 */
public class Session extends ExternalResource {

	public static final String EMAIL = "inspector@example.com";
	public static final String PASSWORD = "secret";
	/** The plain-http entry of the app's server list. */
	public static final String SERVER = "Vietnam";

	public File data;
	public OrderImportServer server;
	public AppHost host;

	@Override
	protected void before() throws IOException {
		data = Files.createTempDirectory("server-data").toFile();
		try (Stream<Path> files = Files.list(Paths.get("stubs/server-data"))) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, data.toPath().resolve(file.getFileName()));
		}
		server = OrderImportServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Writes (or replaces) one of the server's data files; see {@link #restartServer()}. */
	public void write(String file, String xml) throws IOException {
		Files.write(new File(data, file).toPath(), xml.getBytes("UTF-8"));
	}

	/** The stand-in reads its data files once: after they change, a new server on the same port and folder. */
	public void restartServer() throws IOException {
		server.stop();
		server = OrderImportServer.start(server.getPort(), data);
	}

	public AppHost start() {
		host = AppHost.start();
		return host;
	}

	/** Logon from the main menu: choose the server, type e-mail and password, Apply. */
	public AppHost logon(String email, String password) {
		if (host.top() instanceof onix.ep.inspection.gst10.activities.MainActivity)
			host.click(R.id.btnLogon);
		Spinner servers = (Spinner) ((android.app.Activity) host.top()).findViewById(R.id.spnServer);
		for (int i = 0; i < servers.getCount(); i++)
			if (((ServiceAddress) servers.getItemAtPosition(i)).getName().equals(SERVER))
				servers.setSelection(i);
		((EditText) ((android.app.Activity) host.top()).findViewById(R.id.txtEmail)).setText(email);
		((EditText) ((android.app.Activity) host.top()).findViewById(R.id.txtPassword)).setText(password);
		return host.click(R.id.btnApply);
	}

	/** A started app logged on as the sample user, with the restart the logon asks for done. */
	public AppHost loggedOn() {
		start();
		logon(EMAIL, PASSWORD);
		if (AppHost.dialog() != null)
			host.clickDialog();
		return host;
	}

	/**
	 * Choosing the customer after a logon: back to the main menu, Select customer, search by {@code search}, pick the
	 * first hit, Apply, then Download equipment.
	 */
	public AppHost withCustomer(String search) {
		loggedOn();
		host.back();
		// With no customer set, the main menu opens Select customer, which opens the search.
		if (host.top() instanceof onix.ep.inspection.gst10.activities.MainActivity)
			host.click(R.id.btnSelectCustomer);
		if (host.top() instanceof onix.ep.inspection.gst10.activities.SelectCustomerActivity)
			host.click(R.id.btnSelectCustomer);
		((EditText) ((android.app.Activity) host.top()).findViewById(R.id.txtSearchText)).setText(search);
		host.click(R.id.btnSearchCompany);
		host.clickRow(R.id.lvResults, 0);
		host.click(R.id.btnApply);
		host.click(R.id.btnDownloadEquipment);
		return host;
	}

	@Override
	protected void after() {
		server.stop();
	}
}
