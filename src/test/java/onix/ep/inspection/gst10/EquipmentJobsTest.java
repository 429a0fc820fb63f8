/*
 * Robolectric tests of Manage equipment and the screens it opens. Each test starts from
 * session.withCustomer and works the views through AppHost much as a user would. It then checks
 * the results both in the screen's list adapter and directly in the app's database through the Db
 * classes. Customer data comes from XML files that a test writes with session.write before opening
 * the host; with the default data the customer has two equipments, SN-1001 and SN-1002. Files for
 * the file picker are zero-filled files on external storage, and pictures go through the
 * MediaStoreProvider that setUp registers. The helpers at the end click rows, check boxes,
 * spinners and dialogs, and every database read goes through db so the database is closed
 * afterwards.
 */
package onix.ep.inspection.gst10;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.classes.EquipmentEditItem;
import onix.ep.inspection.controls.EquipmentDetailsBar;
import onix.ep.inspection.datasources.DataSheetDb;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.DocumentDb;
import onix.ep.inspection.datasources.EpcSerialDb;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.gst10.activities.EquipmentActivity;
import onix.ep.inspection.gst10.activities.FileDialogActivity;
import onix.ep.inspection.gst10.activities.MainActivity;
import onix.ep.inspection.gst10.activities.ManageEquipmentActivity;
import onix.ep.inspection.gst10.activities.SelectQrCodeActivity;
import onix.ep.inspection.gst10.adapters.SearchEquipmentAdapter;
import onix.ep.inspection.importexport.Exporter;
import onix.ep.orderimportservice.entities.DataSetItem;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The equipment jobs from Manage equipment: find and look at documents, create or edit one
 * record, delete a local record, attach files to several, copy with EPC tags, export;
 * then the checks these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentJobsTest {

	/**
	 * Tests write their XML data through this rule and get their host from it.
	 */
	@Rule
	public final Session session = new Session();
	/**
	 * Set by openManageEquipment, or by a test's own withCustomer call; all the helpers below work
	 * on its top activity.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// Objects left by earlier tests are finalized now, not during this one:
		// EquipmentEditBusiness.finalize empties the EditEquipment staging folders of whatever
		// edit is under way.
		System.gc();
		System.runFinalization();
		// The provider's static FILES collection is emptied before the provider is registered
		// under MediaStore's authority, so no test sees picture entries left by an earlier one.
		MediaStoreProvider.FILES.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void findEquipmentAndOpenItsDocumentOnline() throws Exception {
		// Document 9001 has type 3 and 9002 has type 1, and both are linked to equipment 1001; the
		// details bar later shows 9001 as the user manual and 9002 as the certificate.
		session.write("Documents.xml", "<Documents>" + document(9001, 3, "Shackle manual") + document(9002, 1, "Certificate 1001")
				+ "</Documents>");
		session.write("DocumentEquipments.xml", "<DocumentEquipments>" + link(1, 9001, 1001) + link(2, 9002, 1001)
				+ "</DocumentEquipments>");
		openManageEquipment();
		ManageEquipmentActivity manage = host.top();
		// Both equipments are listed, and the total label contains their count.
		assertEquals(2, equipments().size());
		assertTrue(host.text(R.id.tvEquipmentTotal).contains("2"));

		// A search by id 1002 narrows the list to SN-1002, and Clear then leaves it empty rather
		// than restoring the full list.
		host.type(R.id.txtSearchId, "1002");
		host.click(R.id.btnSearchEquipment);
		assertEquals(1, equipments().size());
		assertEquals("SN-1002", equipments().get(0).getSerialNumber());
		host.click(R.id.btnClearSearch);
		assertEquals(0, equipments().size());
		// A category search for Shackles finds SN-1001 only.
		select(R.id.spnSearchControlCategory, "Shackles");
		host.click(R.id.btnSearchEquipment);
		assertEquals(1, equipments().size());
		assertEquals("SN-1001", equipments().get(0).getSerialNumber());

		// "Only missing user manual" needs inspected equipment: include-inspected is forced on.
		host.click(R.id.chkOnlyMissingUserManual);
		CheckBox includeInspected = (CheckBox) manage.findViewById(R.id.chkIncludeInspected);
		assertTrue(includeInspected.isChecked());
		assertFalse(includeInspected.isEnabled());
		// Unticking the box enables the include-inspected check box again.
		host.click(R.id.chkOnlyMissingUserManual);
		assertTrue(includeInspected.isEnabled());

		// Sort all by id, descending.
		select(R.id.spnSearchControlCategory, string(R.string._all_control_category));
		host.click(R.id.btnSearchEquipment);
		host.click(R.id.btnGridEquipmentSort);
		host.click(R.id.btnSortId);
		host.click(R.id.btnSortDesc);
		// Choosing a sort order leaves Manage equipment on top, with SN-1002 now ahead of SN-1001.
		assertEquals(manage, host.top());
		assertEquals("SN-1002", equipments().get(0).getSerialNumber());
		assertEquals("SN-1001", equipments().get(1).getSerialNumber());

		// The details bar of the checked equipment (the copy screen's "equipment to copy").
		check(1);
		host.click(R.id.btnCopyEquipment);
		assertEquals("SN-1001", host.text(R.id.tvEquipmentSerialNumber));
		assertEquals("Shackle manual", host.text(R.id.tvEquipmentUserManual));
		assertEquals("Certificate 1001", host.text(R.id.tvEquipmentCertificate));
		// Tapping a manual that lives on the server opens the service's document URI with
		// Document=9001 as its query.
		host.click(R.id.tvEquipmentUserManual);
		Intent view = last();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(BaseApplication.getInstance().getServiceAddress().getDocumentUri() + "?Document=9001",
				view.getData().toString());
	}

	@Test
	public void createAnEquipmentWithPropertyPictureCertificateAndManualThenEditIt() throws Exception {
		// One data sheet item, Length, with a value of 1 m; once SH-10 is chosen, the Property tab
		// lists one row, and the saved value is the 2 m typed over it.
		session.write("DataSheetItems.xml", "<DataSheetItems><DataSheetItem><DataSheetItemId>801</DataSheetItemId>"
				+ "<Description>Length</Description><Caption>Length</Caption><DataType>1</DataType></DataSheetItem></DataSheetItems>");
		session.write("DataSets.xml", "<DataSets><DataSet><DataSetId>7001</DataSetId><ArticleId>5001</ArticleId></DataSet></DataSets>");
		session.write("DataValues.xml", "<DataValues><DataValue><DataValueId>9901</DataValueId><DataSetId>7001</DataSetId>"
				+ "<DataSheetItemId>801</DataSheetItemId><DataStringShort>1 m</DataStringShort></DataValue></DataValues>");
		// Both files are well under the 4 MiB document limit that the document test checks.
		File certificate = file("cert-77.pdf", 1000);
		File manual = file("manual-sh10.pdf", 2000);
		openManageEquipment();

		host.click(R.id.btnAddEquipment);
		EquipmentActivity screen = host.top();
		EquipmentEditItem edit = BaseApplication.getInstance().getEquipmentEdit();
		// Choosing the article fills in the model and sets control category 12 on the edit item.
		select(R.id.spnArticle, "SH-10");
		assertEquals("Bow shackle", host.text(R.id.txtModel));
		assertEquals(12, edit.getEquipment().getControlCategory());
		host.type(R.id.txtSerialNumber, "NEW-1");
		select(R.id.spnLocation, "Workshop");

		host.click(R.id.btnTabProperty);
		ListView properties = (ListView) screen.findViewById(R.id.lvEquipmentProperties);
		assertEquals(1, properties.getCount());
		((EditText) row(properties, 0).findViewById(R.id.cellText)).setText("2 m");

		host.click(R.id.btnTabPicture);
		host.click(R.id.btnChangeImage2); // camera
		// The camera intent carries an EXTRA_OUTPUT URI; a PNG is written to the file behind it
		// before the result is returned, just as a camera app would.
		Uri output = last().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		MediaStoreProvider.png(MediaStoreProvider.file(output), 1200, 900);
		host.answer(Activity.RESULT_OK, null);
		// No error dialog follows the 1200x900 picture.
		assertNull(AppHost.dialogMessage());
		host.click(R.id.btnChangeImage); // gallery replaces the new picture
		File galleryPicture = new File(Environment.getExternalStorageDirectory(), "DCIM/hook.png");
		MediaStoreProvider.png(galleryPicture, 30, 20);
		host.answer(Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.uri(galleryPicture)));
		// There is still only one image, because the gallery pick replaced the camera one; its
		// name is the file name without its extension.
		assertEquals(1, edit.getImages().size());
		assertEquals("hook", host.text(R.id.tvPictureName));

		host.click(R.id.btnTabDocument);
		// A certificate needs its number typed before a file can be chosen; the document limits
		// test shows the error otherwise.
		host.click(R.id.btnAddCertificate);
		host.type(R.id.txtAddCertificate, "C-77");
		host.click(R.id.btnSelectCertificate);
		pick(certificate);
		host.click(R.id.btnAddUserManual);
		clickInDialog(R.id.btnChoseFile);
		pick(manual);
		// An empty error line means the manual passed the dialog's checks.
		assertEquals("", dialogText(R.id.tvError));
		clickInDialog(R.id.btnOK);
		// Two documents are now listed, and the certificate number is copied onto the record.
		assertEquals(2, ((ListView) screen.findViewById(R.id.lvEquipmentDocuments)).getCount());
		assertEquals("C-77", host.text(R.id.txtCertificate));

		host.click(R.id.btnSave);
		ManageEquipmentActivity manage = host.top();
		EquipmentItem created = equipments().get(0);
		assertEquals("NEW-1", created.getSerialNumber());
		// Records created on the device are given a negative id.
		assertTrue(created.getKey().id < 0);
		// Reading back from the database, not the adapter, shows that Save wrote everything
		// through.
		EquipmentItem saved = db(() -> new EquipmentDb().getEquipmentById(created.getKey()));
		assertEquals("C-77", saved.getCertificate());
		// Location 302 and category 12 are the values that the Workshop and SH-10 choices set.
		assertEquals(302, saved.getLocationId());
		assertEquals(12, saved.getControlCategory());
		DataSetItem dataSet = db(() -> new DataSheetDb().getDataSetByEquipmentId(created.getKey()));
		ArrayList<DataValueItem> values = db(() -> new DataSheetDb().getDataValuesByDataSetId(dataSet.getKey()));
		assertEquals("2 m", values.get(0).getValue().toString());
		ArrayList<DocumentItem> documents = db(() -> new DocumentDb().getDocumentsByEquipmentId(created.getKey()));
		assertEquals(2, documents.size());
		for (DocumentItem document : documents)
			assertTrue(new File(credentials("documents"), document.getKey().localId + ".pdf").exists());
		ArrayList<ImageInfoItem> images = db(() -> new ImageDb().getImagesByEquipmentId(created.getKey()));
		assertEquals(1, images.size());
		assertTrue(new File(credentials("images"), images.get(0).getKey().localId + ".png").exists());

		// Edit: exactly one row checked.
		check(0);
		host.click(R.id.btnEditEquipment);
		assertEquals("NEW-1", host.text(R.id.txtSerialNumber));
		host.type(R.id.txtMaker, "Crosby Europe");
		host.click(R.id.btnSave);
		assertEquals(manage, host.top());
		assertEquals("Crosby Europe", equipments().get(0).getMaker());
		// Editing kept the count at three, so no duplicate record was created.
		assertEquals(3, equipments().size());
	}

	@Test
	public void deleteALocallyCreatedEquipment() throws Exception {
		openManageEquipment();
		check(serialPosition("SN-1001")); // a record from the server cannot be deleted here
		host.click(R.id.btnEditEquipment);
		// A record that came from the server opens with Delete disabled.
		assertFalse(((Activity) host.top()).findViewById(R.id.btnDeleteEquipment).isEnabled());
		host.click(R.id.btnBack);
		// The second tick clears the first, so only the new record is checked when Edit is
		// pressed.
		check(serialPosition("SN-1001"));
		addEquipment("NEW-DEL");
		// New records are listed first.
		EquipmentItem created = equipments().get(0);
		check(0);
		host.click(R.id.btnEditEquipment);
		assertTrue(((Activity) host.top()).findViewById(R.id.btnDeleteEquipment).isEnabled());

		host.click(R.id.btnDeleteEquipment);
		// BUTTON_POSITIVE confirms the delete.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);

		assertTrue(host.top() instanceof ManageEquipmentActivity);
		assertEquals(2, equipments().size());
		// Both the record and its data set are removed from the database.
		assertNull(db(() -> new EquipmentDb().getEquipmentById(created.getKey())));
		assertNull(db(() -> new DataSheetDb().getDataSetByEquipmentId(created.getKey())));
	}

	@Test
	public void attachAUserManualACertificateAndAPictureToSeveralEquipments() throws Exception {
		File manual = file("rig-manual.pdf", 3000);
		File certificate = file("proof-load.pdf", 3000);
		File picture = new File(Environment.getExternalStorageDirectory(), "yard.png");
		MediaStoreProvider.png(picture, 64, 48);
		openManageEquipment();
		// Check all ticks both equipments, so each of the following attachments goes to both.
		host.click(R.id.chkGridCheckAll);
		List<EquipmentItem> both = equipments();

		host.click(R.id.btnAddUserManual);
		clickInDialog(R.id.btnChoseFile);
		pick(manual);
		assertEquals("", dialogText(R.id.tvError));
		clickInDialog(R.id.btnOK);
		host.click(R.id.btnAddCertificate);
		clickInDialog(R.id.btnChoseFile);
		pick(certificate);
		clickInDialog(R.id.btnOK);
		host.click(R.id.btnAddPicture);
		pick(picture);
		assertNull(AppHost.dialogMessage());

		for (EquipmentItem equipment : both) {
			ArrayList<DocumentItem> documents = db(() -> new DocumentDb().getDocumentsByEquipmentId(equipment.getKey()));
			// Each equipment gets both documents and one image, and the image description is the
			// picture's file name without its extension.
			assertEquals(2, documents.size());
			for (DocumentItem document : documents)
				assertTrue(new File(credentials("documents"), document.getKey().localId + ".pdf").exists());
			ArrayList<ImageInfoItem> images = db(() -> new ImageDb().getImagesByEquipmentId(equipment.getKey()));
			assertEquals(1, images.size());
			assertEquals("yard", images.get(0).getDescription());
			assertTrue(new File(credentials("images"), images.get(0).getKey().localId + ".png").exists());
		}

		// The local manual is a link in the details bar that opens the stored file.
		host.click(R.id.chkGridCheckAll);
		check(0);
		host.click(R.id.btnCopyEquipment);
		// A locally stored manual is shown as its caption followed by the file name without its
		// extension.
		assertEquals(((Activity) host.top()).getString(R.string._user_manual) + ": rig-manual", host.text(R.id.tvEquipmentUserManual));
		host.click(R.id.tvEquipmentUserManual);
		assertEquals(Intent.ACTION_VIEW, last().getAction());
		assertEquals("file", last().getData().getScheme());
		// The view intent is a file URI that points into the credentials documents folder.
		assertTrue(last().getData().getPath().startsWith(credentials("documents").getPath()));
	}

	@Test
	public void copyOneEquipmentIntoTwoWithEpcsFromTheBuffer() throws Exception {
		session.write("Documents.xml", "<Documents>" + document(9001, 3, "Shackle manual") + "</Documents>");
		session.write("DocumentEquipments.xml", "<DocumentEquipments>" + link(1, 9001, 1001) + "</DocumentEquipments>");
		host = session.withCustomer("Harbour");
		host.back();
		// Two EPCs into the buffer.
		host.click(R.id.btnSettings);
		host.click(R.id.btnEpc);
		// Downloads two EPCs into the buffer; countEpcSerials(false) counts those not yet taken,
		// as the end of the test shows.
		host.type(R.id.txtDownload, "2");
		host.click(R.id.btnDownload);
		assertEquals(2, (int) db(() -> new EpcSerialDb().countEpcSerials(false)));
		// Two backs lead from the EPC screen through Settings to the main menu.
		host.back();
		host.back();
		host.click(R.id.btnManageEquipment);
		host.click(R.id.btnSearchEquipment);
		int source = serialPosition("SN-1001");
		check(source);
		EquipmentItem original = equipments().get(source);

		host.click(R.id.btnCopyEquipment);
		ListView copies = (ListView) ((Activity) host.top()).findViewById(R.id.lvCopyEquipments);
		EditText serial = (EditText) row(copies, 0).findViewById(R.id.cellSerialNumber);
		serial.setText("CP-1");
		// Get EPC puts the next EPC from the buffer on the row being edited.
		host.click(R.id.btnGetEPC);
		serial.onEditorAction(EditorInfo.IME_ACTION_NONE); // Enter: a new row
		host.settle();
		assertEquals(2, copies.getCount());
		((EditText) row(copies, 1).findViewById(R.id.cellSerialNumber)).setText("CP-2");
		host.click(R.id.btnGetEPC);
		// Save creates one equipment for each copy row.
		host.click(R.id.btnSave);

		// There are now the two originals plus the two copies, which are listed first.
		assertEquals(4, equipments().size());
		List<String> epcs = new ArrayList<>();
		for (EquipmentItem copy : equipments().subList(0, 2)) {
			assertTrue(copy.getSerialNumber().startsWith("CP-"));
			assertEquals(original.getArticle(), copy.getArticle());
			epcs.add(copy.getGlobalId());
			EquipmentItem stored = db(() -> new EquipmentDb().getEquipmentById(copy.getKey()));
			assertEquals(copy.getGlobalId(), stored.getGlobalId());
			// The copy keeps the original's next control due date and its link to the manual.
			assertEquals(original.getNextControlDue(), stored.getNextControlDue());
			assertEquals(1, db(() -> new DocumentDb().getDocumentsByEquipmentId(copy.getKey())).size());
		}
		// These are the two EPCs from the download, one on each copy.
		assertTrue(epcs.contains("E2801160600002040000A001"));
		assertTrue(epcs.contains("E2801160600002040000A002"));
		// Both EPCs have moved from the free count to the used count.
		assertEquals(0, (int) db(() -> new EpcSerialDb().countEpcSerials(false)));
		assertEquals(2, (int) db(() -> new EpcSerialDb().countEpcSerials(true)));
	}

	@Test
	public void exportTheEquipmentTableToXml() throws Exception {
		openManageEquipment();
		addEquipment("NEW-X");
		File folder = new File(Environment.getExternalStorageDirectory(), "export");
		folder.mkdirs();

		// The exporter writes the tables as XML files into the folder and reports success.
		assertTrue(new Exporter().exportFromSqliteToXml(folder.getPath()));

		org.w3c.dom.Document xml = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(folder, "Equipments.xml"));
		org.w3c.dom.NodeList serials = xml.getElementsByTagName("SerialNumber");
		List<String> found = new ArrayList<>();
		for (int i = 0; i < serials.getLength(); i++)
			found.add(serials.item(i).getTextContent());
		// Three Equipment elements: the two from the server and NEW-X.
		assertEquals(3, xml.getElementsByTagName("Equipment").getLength());
		assertTrue(found.containsAll(java.util.Arrays.asList("SN-1001", "SN-1002", "NEW-X")));
	}

	@Test
	public void saveNeedsSerialOrBatchAndAControlCategoryAndBackAsksBeforeDroppingChanges() {
		openManageEquipment();
		host.click(R.id.btnAddEquipment);
		// Saving an empty record fails with the required-fields message.
		host.click(R.id.btnSave);
		assertEquals(string(R.string._equipment_require_fields), AppHost.dialogMessage());
		host.clickDialog();
		host.type(R.id.txtBatchNumber, "B-7"); // a batch number alone will do
		host.click(R.id.btnSave);
		assertEquals(string(R.string._missing_control_category), AppHost.dialogMessage());
		host.clickDialog();
		// With a control category chosen, the record can now be saved.
		select(R.id.spnControlCategory, "Shackles");

		host.click(R.id.btnBack);
		assertEquals(string(R.string.dialog_confirm_save_messsage), AppHost.dialogMessage());
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE); // Cancel: stay
		assertTrue(host.top() instanceof EquipmentActivity);
		host.click(R.id.btnBack);
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL); // No: drop
		// Dropping the changes left the list at two.
		assertEquals(2, equipments().size());

		host.click(R.id.btnAddEquipment);
		host.type(R.id.txtBatchNumber, "B-8");
		select(R.id.spnControlCategory, "Shackles");
		host.click(R.id.btnBack);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE); // Yes: save and close
		assertEquals(3, equipments().size());
		// The saved record is listed first, with its batch number.
		assertEquals("B-8", equipments().get(0).getBatchNo());
	}

	@Test
	public void documentsNeedANumberOrDescriptionAndAtMostFourMebibytes() throws Exception {
		// The limit is 4 MiB, 4,194,304 bytes: largest is exactly that size and passes, and tooBig
		// is one byte more and fails.
		File tooBig = file("too-big.pdf", 4 * 1024 * 1024 + 1);
		File largest = file("largest.pdf", 4 * 1024 * 1024);
		openManageEquipment();
		host.click(R.id.btnAddEquipment);
		EquipmentEditItem edit = BaseApplication.getInstance().getEquipmentEdit();
		host.click(R.id.btnTabDocument);

		host.click(R.id.btnAddCertificate);
		// With no certificate number typed, choosing a file is refused.
		host.click(R.id.btnSelectCertificate);
		assertEquals(string(R.string._certificate_number_empty_error), AppHost.dialogMessage());
		host.clickDialog();
		host.type(R.id.txtAddCertificate, "C-1");
		host.click(R.id.btnSelectCertificate);
		pick(tooBig);
		assertEquals(string(R.string._maximum_document_size_error), AppHost.dialogMessage());
		host.clickDialog();
		// The oversized file added no document; the file of exactly 4 MiB below adds one.
		assertEquals(0, edit.getDocuments().size());
		host.click(R.id.btnSelectCertificate);
		pick(largest);
		assertEquals(1, edit.getDocuments().size());

		host.click(R.id.btnAddUserManual);
		clickInDialog(R.id.btnChoseFile);
		pick(tooBig);
		// The manual dialog shows its errors inline and keeps OK disabled while the chosen file is
		// too big.
		assertEquals(string(R.string._maximum_document_size_error), dialogText(R.id.tvError));
		assertFalse(AppHost.dialog().findViewById(R.id.btnOK).isEnabled());
		clickInDialog(R.id.btnChoseFile);
		pick(largest);
		((EditText) AppHost.dialog().findViewById(R.id.txtDescription)).setText("");
		clickInDialog(R.id.btnOK);
		assertEquals(string(R.string._must_input_description), dialogText(R.id.tvError));
		assertEquals(1, edit.getDocuments().size());
		clickInDialog(R.id.btnChoseFile);
		pick(tooBig); // after a file that fits, OK is off again
		assertFalse(AppHost.dialog().findViewById(R.id.btnOK).isEnabled());
		clickInDialog(R.id.btnCancel);

		// The same limit in Manage equipment's dialogs.
		host.click(R.id.btnBack);
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		host.click(R.id.chkGridCheckAll);
		host.click(R.id.btnAddCertificate);
		clickInDialog(R.id.btnChoseFile);
		pick(tooBig);
		assertEquals(string(R.string._maximum_document_size_error), dialogText(R.id.tvError));
		assertFalse(AppHost.dialog().findViewById(R.id.btnOK).isEnabled());
		clickInDialog(R.id.btnChoseFile);
		pick(largest);
		assertTrue(AppHost.dialog().findViewById(R.id.btnOK).isEnabled());
		clickInDialog(R.id.btnChoseFile);
		pick(tooBig);
		assertFalse(AppHost.dialog().findViewById(R.id.btnOK).isEnabled());
	}

	@Test
	public void aNewPictureLeavesThePictureFromTheServerAlone() throws Exception {
		// A server picture with local id server-6001 linked to equipment 1001, which the editor
		// loads as its one image.
		session.write("ImageInfos.xml", "<ImageInfos><ImageInfo><ImageInfoId>6001</ImageInfoId>"
				+ "<ImageInfoLocalID>server-6001</ImageInfoLocalID><ContentType>image/png</ContentType>"
				+ "<Description>Yard</Description></ImageInfo></ImageInfos>");
		session.write("ImageEquipments.xml", "<ImageEquipments><ImageEquipment><ImageEquipmentId>1</ImageEquipmentId>"
				+ "<ImageInfoId>6001</ImageInfoId><EquipmentId>1001</EquipmentId></ImageEquipment></ImageEquipments>");
		openManageEquipment();
		check(serialPosition("SN-1001"));
		host.click(R.id.btnEditEquipment);
		EquipmentEditItem edit = BaseApplication.getInstance().getEquipmentEdit();
		assertEquals(1, edit.getImages().size());

		host.click(R.id.btnTabPicture);
		host.click(R.id.btnChangeImage2); // camera
		Uri output = last().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		MediaStoreProvider.png(MediaStoreProvider.file(output), 40, 30);
		host.answer(Activity.RESULT_OK, null);
		// The camera picture is added after the server one, with a local id of its own, and the
		// server picture stays in place.
		assertEquals(2, edit.getImages().size());
		assertEquals("server-6001", edit.getImages().get(0).getKey().localId);
		assertFalse("server-6001".equals(edit.getImages().get(1).getKey().localId));
	}

	@Test
	public void aGlobalIdInUseIsRefusedAndCopyRowsNeedSerialOrBatchAndAFreeEpc() {
		openManageEquipment();
		// Global id of SN-1001.
		String taken = "E20034120000000000001001";

		// Scanned on a new record: the record that has it is offered instead.
		host.click(R.id.btnAddEquipment);
		scan(taken);
		assertEquals(string(R.string.equipment_global_id_exist_messsage), AppHost.dialogMessage());
		host.clickDialog();
		// Accepting the dialog opens SN-1001 in the editor instead of the new record.
		assertEquals("SN-1001", host.text(R.id.txtSerialNumber));
		host.click(R.id.btnBack);

		// Copy rows: an id of an equipment, or of another row, is refused.
		check(serialPosition("SN-1002"));
		host.click(R.id.btnCopyEquipment);
		ListView copies = (ListView) ((Activity) host.top()).findViewById(R.id.lvCopyEquipments);
		scan(taken);
		assertEquals(string(R.string.manage_equipment_global_id_exist_messsage), AppHost.dialogMessage());
		host.clickDialog();
		// A free EPC is given to the first copy row.
		scan("E2801160600002040000B001");
		EditText serial = (EditText) row(copies, 0).findViewById(R.id.cellSerialNumber);
		serial.setText("CP-1");
		serial.onEditorAction(EditorInfo.IME_ACTION_NONE);
		host.settle();
		// The same EPC scanned for the new row is refused, because the first row already holds it.
		scan("E2801160600002040000B001");
		assertEquals(string(R.string.manage_equipment_global_id_exist_messsage), AppHost.dialogMessage());
		host.clickDialog();
		host.click(R.id.btnGetEPC); // the buffer is empty
		assertEquals(string(R.string.manage_equipment_no_available_epc), AppHost.dialogMessage());
		host.clickDialog();
		host.click(R.id.btnSave); // the second row has neither serial nor batch number
		assertEquals(string(R.string._equipment_require_fields), AppHost.dialogMessage());
		host.clickDialog();
		// Nothing was saved, and the list still has the two equipments.
		assertEquals(2, equipments().size());
		host.click(R.id.btnBack); // unsaved copy rows
		assertEquals(string(R.string.dialog_confirm_save_messsage), AppHost.dialogMessage());
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		// Leaving with No is expected to bring the main menu to the top.
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void moreThan200HitsInSeveralCategoriesListTheCategoriesFirst() throws Exception {
		StringBuilder xml = new StringBuilder("<Equipments>");
		// 201 equipments alternating between categories: even i gives category 12 (101 records)
		// and odd i gives 13 (100 records).
		for (int i = 0; i < 201; i++)
			xml.append("<Equipment><EquipmentId>").append(5000 + i).append("</EquipmentId><SerialNumber>BULK-").append(i)
					.append("</SerialNumber><CompanyOwner>23</CompanyOwner><LocationId>301</LocationId>")
					.append("<CompanySupplier>17</CompanySupplier><Inactive>0</Inactive><IsDiscarded>0</IsDiscarded><ControlCategory>")
					.append(i % 2 == 0 ? 12 : 13).append("</ControlCategory></Equipment>");
		session.write("Equipments.xml", xml.append("</Equipments>").toString());
		openManageEquipment();
		Activity manage = host.top();
		ListView categories = (ListView) manage.findViewById(R.id.lvCategories);
		// More than 200 hits across two categories show the category list in place of rows.
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals(2, categories.getCount());

		row(categories, 0).findViewById(R.id.cellExpand).performClick(); // Shackles
		host.settle();
		assertEquals(View.GONE, categories.getVisibility());
		// Expanding category 12 lists its 101 records and hides the category list until Back.
		assertEquals(101, equipments().size());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.btnGridEquipmentBack).getVisibility());
		host.click(R.id.btnGridEquipmentBack);
		assertEquals(View.VISIBLE, categories.getVisibility());
	}

	@Test
	public void theDetailsBarTakesCaptionAndTextWidthsFromItsAttributes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each attribute alone, then both together; the px values arrive unchanged as layout
		// widths.
		EquipmentDetailsBar caption = new EquipmentDetailsBar(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.captionWidth, "77px").build());
		assertEquals(77, caption.findViewById(R.id.tvEquipmentSerialNumberTitle).getLayoutParams().width);
		EquipmentDetailsBar text = new EquipmentDetailsBar(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.textWidth, "91px").build());
		assertEquals(91, text.findViewById(R.id.tvEquipmentMaker).getLayoutParams().width);
		EquipmentDetailsBar both = new EquipmentDetailsBar(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.captionWidth, "77px").addAttribute(R.attr.textWidth, "91px").build());
		assertEquals(77, both.findViewById(R.id.tvEquipmentMakerTitle).getLayoutParams().width);
		assertEquals(91, both.findViewById(R.id.tvEquipmentMaker).getLayoutParams().width);
	}

	// ---------------------------------------------------------------------------------------

	/** Logon and customer, back to the main menu, Manage equipment, Search (the customer's two equipments). */
	private void openManageEquipment() {
		host = session.withCustomer("Harbour");
		host.back();
		host.click(R.id.btnManageEquipment);
		host.click(R.id.btnSearchEquipment);
	}

	/** Creating an equipment at its shortest: Add, an article, a serial number, Save. */
	private void addEquipment(String serial) {
		host.click(R.id.btnAddEquipment);
		select(R.id.spnArticle, "SH-10");
		host.type(R.id.txtSerialNumber, serial);
		// With no location or other fields set, an article and a serial number are enough for
		// Save.
		host.click(R.id.btnSave);
	}

	/**
	 * QR scan (btnQrCode): SelectQrCodeActivity opens; its camera decoding is DeviceJobsTest's, so it hands
	 * back a code here as it does after a decode.
	 */
	private void scan(String code) {
		host.click(R.id.btnQrCode);
		Activity qr = host.top();
		assertTrue(qr instanceof SelectQrCodeActivity);
		// The caller reads the code from the SelectQrCodeText extra.
		qr.setResult(Activity.RESULT_OK, new Intent().putExtra("SelectQrCodeText", code));
		// finish delivers the result, and settle lets the caller's result handling run before the
		// test goes on.
		qr.finish();
		host.settle();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String document(int id, int type, String description) {
		// Only the id, type and description vary; the date and PDF content type are fixed.
		return "<Document><DocumentId>" + id + "</DocumentId><DocumentType>" + type + "</DocumentType>"
				+ "<Date>2026-05-02T00:00:00</Date><ContentType>application/pdf</ContentType><Description>" + description
				+ "</Description></Document>";
	}

	private static String link(int id, int document, int equipment) {
		// One link row between a document and an equipment id, always with Inactive 0.
		return "<DocumentEquipment><DocumentEquipmentId>" + id + "</DocumentEquipmentId><DocumentId>" + document
				+ "</DocumentId><EquipmentId>" + equipment + "</EquipmentId><Inactive>0</Inactive></DocumentEquipment>";
	}

	private int serialPosition(String serial) {
		List<EquipmentItem> list = equipments();
		for (int i = 0; i < list.size(); i++)
			if (serial.equals(list.get(i).getSerialNumber()))
				return i;
		// Fails the test when the serial is not in the current list.
		throw new AssertionError("no " + serial);
	}

	private List<EquipmentItem> equipments() {
		ManageEquipmentActivity manage = host.top();
		SearchEquipmentAdapter adapter = (SearchEquipmentAdapter) ((ListView) manage.findViewById(R.id.lvEquipments)).getAdapter();
		// Copies the adapter's items, so later changes to the list do not alter what the caller
		// holds.
		List<EquipmentItem> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(adapter.getItem(i));
		return list;
	}

	/** Ticks the check box of an equipment row as the user does. */
	private void check(int position) {
		ListView list = (ListView) ((Activity) host.top()).findViewById(R.id.lvEquipments);
		// The row is built by getView, and its check box is clicked so the adapter handles it as a
		// user's tap.
		row(list, position).findViewById(R.id.cellCheck).performClick();
		host.settle();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row for the position.
		return list.getAdapter().getView(position, null, list);
	}

	/** In FileDialogActivity: tap the file's row, then Open. */
	private void pick(File file) {
		FileDialogActivity dialog = host.top();
		ListView files = (ListView) dialog.findViewById(R.id.lvFiles);
		for (int i = 0; i < files.getCount(); i++)
			if (file.getPath().equals(((File) files.getItemAtPosition(i)).getPath())) {
				host.clickRow(R.id.lvFiles, i);
				host.click(R.id.btnOpenFile);
				return;
			}
		throw new AssertionError("not listed: " + file);
	}

	/** Chooses the spinner entry whose text contains {@code text}. */
	private void select(int spinnerId, String text) {
		Spinner spinner = (Spinner) ((Activity) host.top()).findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++)
			if (String.valueOf(((onix.ep.utils.IValueText) spinner.getItemAtPosition(i)).getFieldText()).contains(text)) {
				spinner.setSelection(i);
				host.settle();
				return;
			}
		throw new AssertionError("no " + text);
	}

	private void clickInDialog(int id) {
		AppHost.dialog().findViewById(id).performClick();
		host.settle();
	}

	private static String dialogText(int id) {
		return ((TextView) AppHost.dialog().findViewById(id)).getText().toString();
	}

	private Intent last() {
		// The most recent intent that the host recorded as leaving the app.
		return host.external.get(host.external.size() - 1).intent;
	}

	private static File file(String name, int size) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// A zero-filled file of exactly the given size in bytes.
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	private static File credentials(String folder) {
		// A folder under the current credentials path, where the app stores documents and images.
		return new File(BaseApplication.getInstance().getCurrentCredentialsPath(), folder);
	}

	/** A read of the app's database from the test thread, which must let go of the lock after. */
	private static <T> T db(Callable<T> read) throws Exception {
		try {
			return read.call();
		} finally {
			// The database is closed even when the read throws.
			DbManager.getInstance().closeCurrentDatabase();
		}
	}
}
