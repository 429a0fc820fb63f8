package onix.ep.inspection.gst10;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.inspection.charts.SummaryEquipmentStatusChart;
import onix.ep.inspection.classes.CheckPointFieldItem;
import onix.ep.inspection.datasources.DbManager;
import onix.ep.inspection.datasources.EquipmentDb;
import onix.ep.inspection.datasources.ImageDb;
import onix.ep.inspection.datasources.JobDb;
import onix.ep.inspection.datasources.JobReportDb;
import onix.ep.inspection.gst10.activities.CheckPointImagesActivity;
import onix.ep.inspection.gst10.activities.FullInspectionActivity;
import onix.ep.inspection.gst10.activities.MainActivity;
import onix.ep.inspection.gst10.activities.ManageEquipmentActivity;
import onix.ep.inspection.gst10.activities.MixedInspectionActivity;
import onix.ep.inspection.gst10.activities.QuickInspectionActivity;
import onix.ep.inspection.gst10.activities.ReviewInspectionsActivity;
import onix.ep.inspection.gst10.activities.SelectStatusValueActivity;
import onix.ep.inspection.gst10.activities.SortingActitvity;
import onix.ep.inspection.rfid.RfidHandler;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.JobItem;
import onix.ep.orderimportservice.entities.JobReportItem;
import onix.ep.orderimportservice.entities.JobReportSheetItem;
import onix.ep.orderimportservice.entities.JobReportValueItem;
import onix.ep.utils.StringHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The inspection jobs and their status pies, from the main menu of a logged-on app with customer
 * Harbour: quick inspection, discarded equipment, full inspection with a checklist and photos,
 * mixed inspection, review; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionJobsTest {

	private static final int OK = Enums.StatusValue.STATUS_VALUE_OK.getValue();
	private static final int NC = Enums.StatusValue.STATUS_VALUE_NC.getValue();
	private static final int M = Enums.StatusValue.STATUS_VALUE_M.getValue();
	private static final String TAG_1001 = "E20034120000000000001001";
	private static final String TAG_1002 = "E20034120000000000001002";

	@Rule
	public final Session session = new Session();
	private AppHost host;

	// ---------------------------------------------------------------- the jobs

	/** Quick inspection: equipment from the search pane, a status and comment per row, a description, Save. */
	@Test
	public void quickInspectionIsSavedAsACollectionJobWithAStatusPerEquipment() {
		menu();
		press(R.id.btnQuickInspection);
		QuickInspectionActivity quick = host.top();
		press(R.id.btnFindEquipment);
		press(R.id.btnSearchEquipment);
		assertEquals(2, list(R.id.lvSearchEquipments).getCount());
		press(R.id.btnSearchSelectAll);
		assertEquals(0, list(R.id.lvSearchEquipments).getCount());
		assertEquals(2, list(R.id.lvEquipments).getCount());

		press(R.id.btnSwitch);
		host.clickRow(R.id.lvEquipments, position(R.id.lvEquipments, "SN-1002"));
		press(R.id.btnStatusNC);
		host.type(R.id.txtJobComment, "bent pin");
		host.type(R.id.txtDescription, "Harbour round");
		press(R.id.btnSave);

		assertTrue(quick.isFinishing());
		assertTrue(host.top() instanceof MainActivity);
		JobItem job = onlyJob();
		assertEquals("Harbour round", job.getDescription());
		assertEquals(Enums.JobForm.JOB_FROM_SAMLELISTE.getValue(), job.getJobForm());
		Map<String, String> expected = new HashMap<>();
		expected.put("SN-1001", OK + " ");
		expected.put("SN-1002", NC + " bent pin");
		assertEquals(expected, inspected(job));
	}

	/** Discarding: Manage equipment, rows checked, Discard: a quick inspection with every status M. */
	@Test
	public void discardingCheckedEquipmentSavesAQuickInspectionWithStatusM() {
		menu();
		press(R.id.btnManageEquipment);
		press(R.id.btnSearchEquipment);
		assertEquals(2, list(R.id.lvEquipments).getCount());
		clickIn(row(R.id.lvEquipments, 0), R.id.cellCheck);
		clickIn(row(R.id.lvEquipments, 1), R.id.cellCheck);
		press(R.id.btnDiscardEquipment);

		QuickInspectionActivity quick = host.top();
		assertEquals(quick.getString(R.string._discarded_equipment) + " - " + GlobalSettings.getInstance().getInspectionNumber(),
				host.text(R.id.txtDescription));
		press(R.id.btnSave);

		assertTrue(host.top() instanceof ManageEquipmentActivity);
		Map<String, String> expected = new HashMap<>();
		expected.put("SN-1001", M + " ");
		expected.put("SN-1002", M + " ");
		assertEquals(expected, inspected(onlyJob()));
	}

	/**
	 * Full inspection: one equipment, its checklist (the sample sheet applies to control category 12), a status
	 * per group and per checkpoint through SelectStatusValueActivity, the pie, Save.
	 */
	@Test
	public void fullInspectionWithAChecklistIsSavedWithItsValues() {
		menu();
		press(R.id.btnFullInspection);
		FullInspectionActivity full = host.top();
		choose("SN-1001");
		assertEquals("Shackle checklist", ((JobReportSheetItem) ((Spinner) view(R.id.spnCheckList)).getSelectedItem()).getFieldText());

		press(R.id.btnFillCheckList);
		assertEquals(View.VISIBLE, view(R.id.layoutCheckList).getVisibility());
		assertEquals(2, checkPoints().getGroupCount());
		assertEquals(3, checkPoints().getChildrenCount(0) + checkPoints().getChildrenCount(1));
		groupStatus(0, R.id.btnStatusOK);
		checkPointStatus(1, 0, R.id.btnStatusNC);
		host.back();

		press(R.id.btnChart);
		assertEquals(counts(OK, 2, NC, 1), pie(full));
		press(R.id.btnSearchClose);
		press(R.id.btnSave);

		assertTrue(full.isFinishing());
		JobItem job = onlyJob();
		assertEquals(Enums.JobForm.JOB_FROM_BRUKSATTEST.getValue(), job.getJobForm());
		assertEquals(NC, job.getJobStatus());
		assertEquals(counts(1, OK, 2, OK, 3, NC), storedValues(job));
	}

	/**
	 * Checkpoint photos: a photo from the camera, rotated, one from the gallery, removed again; stored on Save,
	 * also when the screen opened and left before is finalized in between.
	 */
	@Test
	public void photosOfACheckpointAreStoredWithTheFullInspection() throws Exception {
		menu();
		press(R.id.btnFullInspection);
		host.back();
		press(R.id.btnFullInspection);
		choose("SN-1001");
		press(R.id.btnFillCheckList);
		clickIn(checkPoints().getChildView(0, 0, false, null, null), R.id.cellImage);
		assertTrue(host.top() instanceof CheckPointImagesActivity);

		press(R.id.btnAddImage2);
		camera(40, 20);
		assertEquals("1 / 1", host.text(R.id.tvImageNumber));
		File picked = new File(BaseApplication.getInstance().getFilesDir(), "picked.png");
		MediaStoreProvider.png(picked, 30, 30);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		press(R.id.btnAddImage);
		host.answer(Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.uri(picked)));
		assertEquals("2 / 2", host.text(R.id.tvImageNumber));
		press(R.id.btnRemoveImage);
		assertEquals("1 / 1", host.text(R.id.tvImageNumber));
		press(R.id.btnChangeImage2);
		camera(60, 10);
		press(R.id.btnImageRotation);
		assertEquals("1 / 1", host.text(R.id.tvImageNumber));

		host.back();
		host.back();
		host.clickDialog();
		File images = new File(BaseApplication.getInstance().getCurrentCredentialsPath(), "images");
		assertFalse(images.exists() && images.list().length > 0);
		System.gc();
		System.runFinalization();
		press(R.id.btnSave);

		JobReportDb reports = new JobReportDb();
		JobReportItem report = reports.getJobReportByJobId(onlyJob().getKey());
		ArrayList<ImageInfoItem> stored = new ArrayList<>();
		for (JobReportValueItem value : reports.getJobReportValuesByJobReportId(report.getKey()))
			if (value.getJobReportFieldGroup() == 1)
				stored.addAll(new ImageDb().getImagesByJobReportValueId(value.getKey()));
		DbManager.getInstance().closeCurrentDatabase();
		assertEquals(1, stored.size());
		assertEquals("image/png", stored.get(0).getContentType());
		Bitmap photo = BitmapFactory.decodeFile(new File(images, stored.get(0).getKey().localId + ".png").getPath());
		assertEquals(10, photo.getWidth());
		assertEquals(60, photo.getHeight());
	}

	/**
	 * Mixed inspection: a new collection job by name; equipment added to it with OK (row cell) and NC (button);
	 * its pie; its saved search comes back when the job is selected; Open shows it as a quick inspection.
	 */
	@Test
	public void mixedInspectionAddsEquipmentWithItsStatusToTheSelectedJob() {
		menu();
		press(R.id.btnMixedInspection);
		MixedInspectionActivity mixed = host.top();
		assertEquals(0, list(R.id.lvInspections).getCount());
		host.type(R.id.txtInspectionName, "Quay 4 round");
		press(R.id.btnAddInspection);
		assertEquals(1, list(R.id.lvInspections).getCount());

		press(R.id.btnSearchEquipment);
		assertEquals(2, list(R.id.lvEquipments).getCount());
		clickIn(row(R.id.lvEquipments, position(R.id.lvEquipments, "SN-1001")), R.id.cellStatusOK);
		assertEquals(1, list(R.id.lvEquipments).getCount());
		press(R.id.btnStatusNC);
		assertEquals(0, list(R.id.lvEquipments).getCount());

		host.type(R.id.txtSearchType, "sling");
		press(R.id.btnSaveSearch);
		press(R.id.btnSwitch);
		assertEquals(counts(OK, 1, NC, 1), pie(mixed));
		press(R.id.btnFindEquipment);
		press(R.id.btnClearSearch);
		host.clickRow(R.id.lvInspections, 0);
		assertEquals("sling", host.text(R.id.txtSearchType));

		press(R.id.btnOpen);
		assertTrue(host.top() instanceof QuickInspectionActivity);
		assertEquals("Quay 4 round", host.text(R.id.txtDescription));
		assertEquals(2, list(R.id.lvEquipments).getCount());
		host.back();
		assertTrue(host.top() instanceof MixedInspectionActivity);
		Map<String, String> expected = new HashMap<>();
		expected.put("SN-1001", OK + " ");
		expected.put("SN-1002", NC + " ");
		assertEquals(expected, inspected(onlyJob()));
	}

	/**
	 * Review: the saved jobs with their summary; Open and back; Find equipment by search and by
	 * a scanned tag, with the message for equipment never inspected; back to all jobs; Delete.
	 */
	@Test
	public void reviewListsFindsOpensAndDeletesInspections() {
		menu();
		press(R.id.btnQuickInspection);
		press(R.id.btnFindEquipment);
		press(R.id.btnSearchEquipment);
		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, "SN-1001"));
		press(R.id.btnSearchSelect);
		press(R.id.btnSave);

		press(R.id.btnReviewInspections);
		ReviewInspectionsActivity review = host.top();
		assertEquals(1, list(R.id.lvInspections).getCount());
		assertEquals("1", host.text(R.id.tvQuickInspectionCount));
		assertEquals("1", host.text(R.id.tvInspectedEquipmentCount));
		press(R.id.btnOpen);
		assertEquals(1, list(R.id.lvEquipments).getCount());
		host.back();
		assertTrue(host.top() instanceof ReviewInspectionsActivity);

		press(R.id.btnFindEquipment);
		CheckBox includeInspected = view(R.id.chkIncludeInspected);
		press(R.id.chkOnlyMissingUserManual);
		press(R.id.chkOnlyMissingCertificate);
		assertTrue(includeInspected.isChecked());
		press(R.id.btnClearSearch);
		assertFalse(includeInspected.isChecked());
		assertTrue(includeInspected.isEnabled());
		press(R.id.btnSearchEquipment);
		assertEquals(1, list(R.id.lvEquipments).getCount());
		assertEquals(1, list(R.id.lvInspections).getCount());
		scanTag(TAG_1002);
		assertEquals(review.getString(R.string.review_inspections_fequipment_could_not_located), AppHost.dialogMessage());
		host.clickDialog();
		press(R.id.btnSwitch);
		assertEquals(1, list(R.id.lvInspections).getCount());

		press(R.id.btnDelete);
		assertEquals(review.getString(R.string.confirm_delete), AppHost.dialogMessage());
		host.clickDialog();
		assertEquals(0, list(R.id.lvInspections).getCount());
		assertEquals("0", host.text(R.id.tvQuickInspectionCount));
		assertEquals(0, new JobDb().getInspectedJobs(null, null).size());
		DbManager.getInstance().closeCurrentDatabase();
	}

	/** The pie of the quick inspection follows its rows; Review's pie counts the inspected equipment. */
	@Test
	public void statusPiesHoldTheCountsOfTheStatusesOnScreen() {
		menu();
		press(R.id.btnQuickInspection);
		QuickInspectionActivity quick = host.top();
		press(R.id.btnFindEquipment);
		press(R.id.btnSearchEquipment);
		press(R.id.btnSearchSelectAll);
		press(R.id.btnSwitch);
		press(R.id.btnStatusNC);
		press(R.id.btnChart);
		assertEquals(counts(OK, 1, NC, 1), pie(quick));
		press(R.id.btnSwitch);
		press(R.id.radApplyStatusAll);
		press(R.id.btnStatusM);
		press(R.id.btnChart);
		assertEquals(counts(M, 2), pie(quick));
		press(R.id.btnSwitch);
		press(R.id.btnSave);

		press(R.id.btnReviewInspections);
		assertEquals(counts(M, 2), pie(host.top()));
	}

	// ---------------------------------------------------------------- the rules they rest on

	/** Quick inspection checks: a blank description, no equipment, and leaving with unsaved changes. */
	@Test
	public void quickInspectionNeedsADescriptionAndEquipmentAndAsksBeforeDroppingChanges() {
		menu();
		press(R.id.btnQuickInspection);
		QuickInspectionActivity quick = host.top();
		host.type(R.id.txtDescription, " ");
		press(R.id.btnSave);
		assertEquals(quick.getString(R.string._must_input_description), AppHost.dialogMessage());
		host.clickDialog();
		host.type(R.id.txtDescription, "Round");
		press(R.id.btnSave);
		assertEquals(quick.getString(R.string._must_select_equipment), AppHost.dialogMessage());
		host.clickDialog();

		host.back();
		assertEquals(quick.getString(R.string.dialog_confirm_save_messsage), AppHost.dialogMessage());
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof QuickInspectionActivity);
		host.back();
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(host.top() instanceof MainActivity);
		assertNull(BaseApplication.getInstance().getQuickInspection());
		assertEquals(0, new JobDb().getInspectedJobs(null, null).size());
		DbManager.getInstance().closeCurrentDatabase();
	}

	/**
	 * Equipment outside the company's control categories (supplied by another company, category
	 * 14) and outside the contact's (category 13 taken from the user's list) is added only after
	 * Yes, which turns off the automatic document; the check also runs when a quick inspection
	 * opens with such equipment, and there No drops it.
	 */
	@Test
	public void equipmentOutsideTheControlCategoriesIsAddedOnlyWithConsent() throws Exception {
		session.write("Equipments.xml", "<Equipments>"
				+ "<Equipment><EquipmentId>1001</EquipmentId><SerialNumber>SN-1001</SerialNumber><CompanyOwner>23</CompanyOwner><LocationId>301</LocationId><CompanySupplier>17</CompanySupplier><Inactive>0</Inactive><StatusValue>5</StatusValue><IsDiscarded>0</IsDiscarded><GlobalID>" + TAG_1001 + "</GlobalID><ControlCategory>12</ControlCategory><IsTemporaryCreated>0</IsTemporaryCreated></Equipment>"
				+ "<Equipment><EquipmentId>1002</EquipmentId><SerialNumber>SN-1002</SerialNumber><CompanyOwner>23</CompanyOwner><LocationId>302</LocationId><CompanySupplier>17</CompanySupplier><Inactive>0</Inactive><StatusValue>5</StatusValue><IsDiscarded>0</IsDiscarded><GlobalID>" + TAG_1002 + "</GlobalID><ControlCategory>13</ControlCategory><IsTemporaryCreated>0</IsTemporaryCreated></Equipment>"
				+ "<Equipment><EquipmentId>1004</EquipmentId><SerialNumber>SN-1004</SerialNumber><CompanyOwner>23</CompanyOwner><LocationId>301</LocationId><CompanySupplier>99</CompanySupplier><Inactive>0</Inactive><StatusValue>5</StatusValue><IsDiscarded>0</IsDiscarded><GlobalID>E20034120000000000001004</GlobalID><ControlCategory>14</ControlCategory><IsTemporaryCreated>0</IsTemporaryCreated></Equipment>"
				+ "</Equipments>");
		session.write("ContactControlCategories.xml", "<ContactControlCategories>"
				+ "<ContactControlCategory><ContactControlCategoryId>8</ContactControlCategoryId><ControlCategoryId>12</ControlCategoryId><ContactId>42</ContactId></ContactControlCategory>"
				+ "<ContactControlCategory><ContactControlCategoryId>10</ContactControlCategoryId><ControlCategoryId>14</ControlCategoryId><ContactId>42</ContactId></ContactControlCategory>"
				+ "</ContactControlCategories>");
		menu();
		press(R.id.btnQuickInspection);
		QuickInspectionActivity quick = host.top();
		CheckBox autoDocument = view(R.id.chkAutoCreateDocument);
		assertTrue(autoDocument.isChecked());
		press(R.id.btnFindEquipment);
		press(R.id.btnSearchEquipment);
		assertEquals(3, list(R.id.lvSearchEquipments).getCount());

		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, "SN-1001"));
		press(R.id.btnSearchSelect);
		assertNull(AppHost.dialog());
		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, "SN-1004"));
		press(R.id.btnSearchSelect);
		assertEquals(quick.getString(R.string.add_equipment_of_invalid_companycompanyControlcategory), AppHost.dialogMessage());
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, list(R.id.lvEquipments).getCount());
		assertTrue(autoDocument.isChecked());
		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, "SN-1002"));
		press(R.id.btnSearchSelect);
		assertEquals(quick.getString(R.string.add_equipment_of_invalid_contactControlcategory), AppHost.dialogMessage());
		host.clickDialog();
		assertEquals(2, list(R.id.lvEquipments).getCount());
		assertFalse(autoDocument.isChecked());
		assertFalse(BaseApplication.getInstance().getQuickInspection().getJob().getFiled());
		host.back();
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL);

		press(R.id.btnManageEquipment);
		press(R.id.btnSearchEquipment);
		clickIn(row(R.id.lvEquipments, position(R.id.lvEquipments, "SN-1004")), R.id.cellCheck);
		press(R.id.btnQuickInspection);
		assertEquals(quick.getString(R.string.add_equipment_of_invalid_companycompanyControlcategory), AppHost.dialogMessage());
		host.clickDialog(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(host.top() instanceof ManageEquipmentActivity);
		assertNull(BaseApplication.getInstance().getQuickInspection());
	}

	/** Full inspection checks: no equipment, a sheet chosen but not filled, a blank description. */
	@Test
	public void fullInspectionNeedsEquipmentAFilledSheetAndADescription() {
		menu();
		press(R.id.btnFullInspection);
		FullInspectionActivity full = host.top();
		press(R.id.btnSave);
		assertEquals(full.getString(R.string._must_select_equipment), AppHost.dialogMessage());
		host.clickDialog();

		choose("SN-1001");
		press(R.id.btnSave);
		assertEquals(full.getString(R.string.full_inspection_fill_checklist), AppHost.dialogMessage());
		host.clickDialog();
		((Spinner) view(R.id.spnCheckList)).setSelection(0);
		host.settle();
		assertFalse(view(R.id.btnFillCheckList).isEnabled());
		host.type(R.id.txtDescription, "");
		press(R.id.btnSave);
		assertEquals(full.getString(R.string._must_input_description), AppHost.dialogMessage());
		host.clickDialog();
		assertEquals(0, new JobDb().getInspectedJobs(null, null).size());
		DbManager.getInstance().closeCurrentDatabase();
	}

	/**
	 * The overall status of a full inspection can never be better than its worst checkpoint: a
	 * worse checkpoint lowers it, a better one does not raise it, and better choices are ignored.
	 */
	@Test
	public void theOverallStatusIsBoundedByTheWorstCheckpoint() {
		menu();
		press(R.id.btnFullInspection);
		FullInspectionActivity full = host.top();
		choose("SN-1001");
		press(R.id.btnFillCheckList);
		checkPointStatus(1, 0, R.id.btnStatusNC);
		host.back();
		host.clickDialog();
		assertEquals(full.getString(R.string.enum_status_value_nc), host.text(R.id.tvInspectionStatus));

		press(R.id.btnStatusOK);
		press(R.id.btnStatusC);
		assertEquals(full.getString(R.string.enum_status_value_nc), host.text(R.id.tvInspectionStatus));
		press(R.id.btnStatusU);
		assertEquals(full.getString(R.string.enum_status_value_u), host.text(R.id.tvInspectionStatus));
		press(R.id.btnStatusNC);
		assertEquals(full.getString(R.string.enum_status_value_nc), host.text(R.id.tvInspectionStatus));

		press(R.id.btnFillCheckList);
		checkPointStatus(1, 0, R.id.btnStatusOK);
		host.back();
		host.clickDialog();
		assertEquals(full.getString(R.string.enum_status_value_nc), host.text(R.id.tvInspectionStatus));
		press(R.id.btnStatusOK);
		assertEquals(full.getString(R.string.enum_status_value_ok), host.text(R.id.tvInspectionStatus));
	}

	/**
	 * A checkpoint the saved inspection holds no value for (the sheet got a field after the save;
	 * a refresh brings it in): reopening from Review shows the stored statuses and leaves the new
	 * checkpoint without one, as a checkpoint left without a status is.
	 */
	@Test
	public void aFullInspectionReopensWithACheckpointThatHasNoStoredValue() throws Exception {
		menu();
		press(R.id.btnFullInspection);
		FullInspectionActivity full = host.top();
		choose("SN-1001");
		press(R.id.btnFillCheckList);
		groupStatus(0, R.id.btnStatusOK);
		host.back();
		assertEquals(full.getString(R.string.full_inspection_confirm_save_missing_status), AppHost.dialogMessage());
		host.clickDialog();
		press(R.id.btnSave);
		assertTrue(full.isFinishing());

		session.write("JobReportFields.xml", "<JobReportFields>" + field(1, "Deformation") + field(2, "Wear")
				+ field(3, "Pin thread") + field(4, "Pin lock") + "</JobReportFields>");
		session.write("JobReportFieldGroups.xml", "<JobReportFieldGroups>" + fieldGroup(1, 1, 2, "010")
				+ fieldGroup(2, 2, 2, "020") + fieldGroup(3, 3, 3, "010") + fieldGroup(4, 4, 3, "020") + "</JobReportFieldGroups>");
		session.restartServer();
		press(R.id.btnSelectCustomer);
		press(R.id.btnDownloadMetaFiles);
		host.back();

		press(R.id.btnReviewInspections);
		press(R.id.btnOpen);
		assertTrue(host.top() instanceof FullInspectionActivity);
		assertEquals(2, checkPoints().getChildrenCount(1));
		assertEquals(OK, checkPoint(0, 0).statusValue);
		assertEquals(OK, checkPoint(0, 1).statusValue);
		assertEquals(Enums.StatusValue.STATUS_VALUE_UNKOWN, Enums.StatusValue.getEnum(checkPoint(1, 0).statusValue));
		assertEquals(Enums.StatusValue.STATUS_VALUE_UNKOWN, Enums.StatusValue.getEnum(checkPoint(1, 1).statusValue));
	}

	/** Mixed inspection checks: a status needs a selected job, and equipment already in the job is refused. */
	@Test
	public void mixedInspectionNeedsAJobAndRefusesEquipmentAlreadyInIt() {
		menu();
		press(R.id.btnMixedInspection);
		MixedInspectionActivity mixed = host.top();
		press(R.id.btnSearchEquipment);
		press(R.id.btnStatusOK);
		assertEquals(mixed.getString(R.string.mixed_inspection_no_select_job), AppHost.dialogMessage());
		host.clickDialog();

		host.type(R.id.txtInspectionName, "Round");
		press(R.id.btnAddInspection);
		clickIn(row(R.id.lvEquipments, position(R.id.lvEquipments, "SN-1001")), R.id.cellStatusOK);
		scanTag(TAG_1001);
		assertEquals("SN-1001", ((EquipmentItem) list(R.id.lvEquipments).getItemAtPosition(0)).getSerialNumber());
		press(R.id.btnStatusNC);
		assertEquals(mixed.getString(R.string._cannot_add_equipment_toJob_double), AppHost.dialogMessage());
		host.clickDialog();
		Map<String, String> expected = new HashMap<>();
		expected.put("SN-1001", OK + " ");
		assertEquals(expected, inspected(onlyJob()));
	}

	/** The sort choices of the full inspection search and of Review's equipment list are read again at the next start. */
	@Test
	public void sortChoicesOfFullInspectionAndReviewAreKeptForTheNextStart() throws Exception {
		menu();
		press(R.id.btnFullInspection);
		press(R.id.btnSearchEquipment);
		press(R.id.btnGridSearchEquipmentSort);
		assertTrue(host.top() instanceof SortingActitvity);
		press(R.id.btnSortType);
		press(R.id.btnSortDesc);
		assertTrue(host.top() instanceof FullInspectionActivity);
		host.back();

		press(R.id.btnQuickInspection);
		press(R.id.btnFindEquipment);
		press(R.id.btnSearchEquipment);
		press(R.id.btnSearchSelectAll);
		press(R.id.btnSave);
		press(R.id.btnReviewInspections);
		press(R.id.btnFindEquipment);
		press(R.id.btnSearchEquipment);
		press(R.id.btnGridEquipmentSort);
		press(R.id.btnSortWll);
		press(R.id.btnSortDesc);
		assertTrue(host.top() instanceof ReviewInspectionsActivity);

		GlobalSettings settings = nextStartSettings();
		assertEquals("EquipmentType", settings.getFullInspectionEquipmentSortingField());
		assertTrue(settings.getFullInspectionEquipmentSortingDesc());
		assertEquals("WLL", settings.getReviewInspectionSortingEquipmentField());
		assertTrue(settings.getReviewInspectionSortingEquipmentDesc());
	}

	// ---------------------------------------------------------------- helpers

	/** Logon and customer Harbour with its data downloaded, then back to the main menu. */
	private void menu() {
		host = session.withCustomer("Harbour");
		host.back();
		assertTrue(host.top() instanceof MainActivity);
	}

	/** Presses a button the user can press: it must be shown and enabled. */
	private void press(int id) {
		View button = view(id);
		if (button == null)
			throw new AssertionError("no view " + id + " on " + host.top().getClass().getSimpleName());
		assertTrue(button.getClass().getSimpleName() + " " + id + " shown", button.isShown());
		assertTrue(button.getClass().getSimpleName() + " " + id + " enabled", button.isEnabled());
		host.click(id);
	}

	private <T extends View> T view(int id) {
		return ((Activity) host.top()).findViewById(id);
	}

	private ListView list(int id) {
		return view(id);
	}

	/** A row of a list as its adapter makes it. */
	private View row(int listId, int position) {
		ListView list = list(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks a control inside a list row. */
	private void clickIn(View row, int id) {
		View control = row.findViewById(id);
		assertTrue(control.isEnabled());
		control.performClick();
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

	/** Full inspection: search, pick the equipment with this serial number, Select. */
	private void choose(String serial) {
		press(R.id.btnSearchEquipment);
		host.clickRow(R.id.lvSearchEquipments, position(R.id.lvSearchEquipments, serial));
		press(R.id.btnSearchSelect);
	}

	private ExpandableListAdapter checkPoints() {
		return ((ExpandableListView) view(R.id.lvCheckPoints)).getExpandableListAdapter();
	}

	private CheckPointFieldItem checkPoint(int group, int child) {
		return (CheckPointFieldItem) checkPoints().getChild(group, child);
	}

	/** A status for every checkpoint of a group: the group's status cell, the status, Apply all. */
	private void groupStatus(int group, int statusButton) {
		clickIn(checkPoints().getGroupView(group, true, null, null), R.id.cellChangeStatus);
		assertTrue(host.top() instanceof SelectStatusValueActivity);
		press(statusButton);
		press(R.id.btnApplyAll);
	}

	/** A status for one checkpoint: its status cell, the status, Apply. */
	private void checkPointStatus(int group, int child, int statusButton) {
		clickIn(checkPoints().getChildView(group, child, false, null, null), R.id.cellStatus);
		assertTrue(host.top() instanceof SelectStatusValueActivity);
		press(statusButton);
		press(R.id.btnApply);
	}

	/** What a Bluetooth reader does with a tag it reads: hands it to the current screen's handler. */
	private void scanTag(String globalId) {
		BaseApplication.getInstance().getCurrentRfidHandler()
				.obtainMessage(RfidHandler.BLUETOOTH_DATA_RECEIVED, globalId).sendToTarget();
		host.settle();
	}

	/** The settings as the next start of the app reads them: a new GlobalSettings from the stored preferences. */
	private static GlobalSettings nextStartSettings() throws Exception {
		Constructor<GlobalSettings> create = GlobalSettings.class.getDeclaredConstructor();
		create.setAccessible(true);
		return create.newInstance();
	}

	private static JobItem onlyJob() {
		ArrayList<JobItem> jobs = new JobDb().getInspectedJobs(null, null);
		DbManager.getInstance().closeCurrentDatabase();
		assertEquals(1, jobs.size());
		return jobs.get(0);
	}

	/** Serial number to "status comment" of the equipment of a saved job. */
	private static Map<String, String> inspected(JobItem job) {
		Map<String, String> rows = new HashMap<>();
		for (EquipmentItem e : new EquipmentDb().getEquipmentsByJobId(job.getKey()))
			rows.put(e.getSerialNumber(), e.getInspectionStatus() + " " + StringHelper.getEscapeNullValue(e.getInspectionComment()));
		DbManager.getInstance().closeCurrentDatabase();
		return rows;
	}

	/** Field group to status of the checklist values saved with a full inspection. */
	private static Map<Integer, Integer> storedValues(JobItem job) {
		JobReportDb reports = new JobReportDb();
		JobReportItem report = reports.getJobReportByJobId(job.getKey());
		Map<Integer, Integer> values = new HashMap<>();
		for (JobReportValueItem value : reports.getJobReportValuesByJobReportId(report.getKey()))
			values.put(value.getJobReportFieldGroup(), value.getStatusValue());
		DbManager.getInstance().closeCurrentDatabase();
		return values;
	}

	private static Map<Integer, Integer> counts(int... keyValue) {
		Map<Integer, Integer> counts = new HashMap<>();
		for (int i = 0; i < keyValue.length; i += 2)
			counts.put(keyValue[i], keyValue[i + 1]);
		return counts;
	}

	/** The slices of a screen's status pie: the counts its SummaryEquipmentStatusChart holds, by status. */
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

	private static String field(int id, String description) {
		return "<JobReportField><JobReportFieldId>" + id + "</JobReportFieldId><Description>" + description
				+ "</Description></JobReportField>";
	}

	private static String fieldGroup(int id, int field, int sheetGroup, String sort) {
		return "<JobReportFieldGroup><JobReportFieldGroupId>" + id + "</JobReportFieldGroupId><JobReportField>" + field
				+ "</JobReportField><JobReportSheetGroup>" + sheetGroup + "</JobReportSheetGroup><Sort>" + sort
				+ "</Sort><StandardComponent>0</StandardComponent></JobReportFieldGroup>";
	}

	/** The camera app: takes a picture of this size into the file the app named, and returns. */
	private void camera(int width, int height) throws Exception {
		IntentForResult camera = host.external.get(host.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		MediaStoreProvider.png(MediaStoreProvider.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), width, height);
		host.answer(Activity.RESULT_OK, null);
	}
}
