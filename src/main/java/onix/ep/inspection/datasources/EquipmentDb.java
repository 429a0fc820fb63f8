/*
 * Stores equipment rows in a local SQLite database and keeps their data sets, data values,
 * document links, image links and job links in step with them. Read methods pass an IQueryData
 * callback to the BaseDb helpers getList or getItem, which run its execute and map each cursor row
 * through createItem. Writes that span several tables run inside an executeSql callback, using the
 * NonSafe upsert helpers with the database handle that callback receives. Equipments, jobs and
 * documents carry a two-part key: a positive id is matched directly, and a negative id means the
 * row is matched by its local id instead. The key-matching queries here repeat that split.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import onix.ep.inspection.classes.EquipmentCategory;
import onix.ep.inspection.classes.EquipmentEditItem;
import onix.ep.inspection.classes.EquipmentSearchParameters;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DataSetItem;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DocumentEquipmentItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageEquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.JobEquipmentItem;
import onix.ep.utils.Constants;

/**
 * Builds SQL text, bound arguments and row mappers, and leaves cursor walking, counting and
 * statement execution to the BaseDb helpers it calls. Edit, delete and copy flows also create
 * DataSheetDb, DocumentDb, ImageDb, JobDb and EpcSerialDb objects for the related tables.
 */
public class EquipmentDb extends BaseDb
{

	/**
	 * Sends the whole list through addOrUpdateItems with the INSERT OR REPLACE statement from
	 * getQueryUpdateEquipment. In SQLite that statement replaces a row that conflicts on a unique
	 * constraint instead of failing. Batch callers and single edits therefore share one column
	 * list and one binding order.
	 */
	public boolean addOrUpdateEquipments(ArrayList<EquipmentItem> lstObjects)
	{
		return addOrUpdateItems(lstObjects, true, getQueryUpdateEquipment());
	}
	
	/**
	 * Looks up the equipment's data set before deleting anything, so its key is still known when
	 * the values are removed by data set id. When no data set exists, the value delete and the
	 * read-back are skipped, but the data-set delete still runs. The read-back at the end only
	 * logs how many values remain under the old set key.
	 */
	public void deleteDatavalueByEquipment(EquipmentEditItem  equipmentEdit){
	
		DataSheetDb dataSheetDB = new DataSheetDb();
		DataSetItem item = dataSheetDB.getDataSetByEquipmentId(equipmentEdit.getEquipment().getKey());
		if (item != null) {
			dataSheetDB.deleteAllDataValuesByDatasetId(item.getKey());
		}
		dataSheetDB.deleteAllDataSetsByEquipment(equipmentEdit.getEquipment()
				.getKey());
		if (item != null) {
			ArrayList<DataValueItem> listdatavaule = dataSheetDB
					.getDataValuesByDataSetId(item.getKey());
			if (listdatavaule != null) {
				Log.i("listdatavalue lenght ", listdatavaule.size() + "");
			}
		}
	}
	
	/**
	 * Saves a whole edit in one executeSql callback. The equipment, its data set and its data
	 * values are upserted first. Then the stored document and image links are reconciled against
	 * the lists carried by the edit: missing links are added, and dropped links are removed under
	 * the rules below. Finally orphan sweeps run for documents and for images. The equipment key
	 * is read once and is used for every link row and lookup.
	 */
	public boolean addOrUpdateEquipmentEdit(final EquipmentEditItem equipmentEdit)
	{
		return executeSql(true, new IExecuteQuery() {

			@Override
			public boolean execute(SQLiteDatabase db)
			{
				EquipmentItem equipment = equipmentEdit.getEquipment();
				// Add or update equipment
				addOrUpdateItemNonSafe(db, equipment, getQueryUpdateEquipment());
				// Add or update data set
				addOrUpdateItemNonSafe(db, equipmentEdit.getDataSet(), DataSheetDb.getQueryUpdateDataSet());
				
				// Add or update data values
				addOrUpdateItemsNonSafe(db, equipmentEdit.getDataValues(), DataSheetDb.getQueryUpdateDataValue());
				
				// Update Document's information
				DocumentDb dbDocument = new DocumentDb();
				
				// Get all documents
				ArrayList<DocumentItem> oldDocuments = dbDocument.getDocumentsByEquipmentId(equipment.getKey());
				// Get new documents
				ArrayList<DocumentItem> newDocuments = equipmentEdit.getDocuments();
				
				// Add or update documents
				for(DocumentItem newItem : newDocuments)
				{
					// A new document counts as existing when its key matches, by
					// DoubleKey.isEqual, a document already linked to this equipment. The scan
					// does not stop at the first match, but duplicates in the old list do not
					// change the result.
					boolean isExisting = false;
					for(DocumentItem oldItem : oldDocuments)
					{
						if(oldItem.getKey().isEqual(newItem.getKey()))
						{
							isExisting = true;
						}
					}
					
					// Add or update document if has not been added before.
					if(newItem.getKey().id == Constants.IGNORE_VALUE_INT){
						// A document row is written only while its key id still equals
						// Constants.IGNORE_VALUE_INT, so a document that already holds another id
						// keeps its stored row. This check does not depend on isExisting, so it
						// also rewrites documents that are already linked.
						addOrUpdateItemNonSafe(db, newItem, DocumentDb.getQueryUpdateDocument());
					}

					// A DocumentEquipments link is written only for a document that was not linked
					// before, so an existing pair does not receive a second link row.
					if(!isExisting)
					{
						DocumentEquipmentItem documentEquipment = new DocumentEquipmentItem();
						// copyValues fills the link's own key objects in place from the document
						// key and the equipment key. The link then refers to the same id and local
						// id pair as the document row.
						documentEquipment.getDocumentKey().copyValues(newItem.getKey());
						documentEquipment.getEquipmentKey().copyValues(equipment.getKey());
						
						// Create document equipment that has not added before.
						addOrUpdateItemNonSafe(db, documentEquipment, DocumentDb.getQueryUpdateDocumentEquipment());
					}
				}
				
				// Delete non existing documents
				ArrayList<DocumentEquipmentItem> oldDocumentEquipments = dbDocument.getDocumentEquipmentsByEquipmentId(equipment.getKey());
				// Each stored link whose document no longer appears in the edited list counts as
				// an orphan. Matching is by isEqual on the link's document key against each new
				// document key.
				for(DocumentEquipmentItem oldItem : oldDocumentEquipments)
				{
					boolean isOrphan = true;
					
					for(DocumentItem newItem : newDocuments)
					{
						if(oldItem.getDocumentKey().isEqual(newItem.getKey()))
						{
							isOrphan = false;
						}
					}
					
					// An orphaned link is deleted only when its DocumentEquipmentId equals
					// Constants.IGNORE_VALUE_INT; orphaned links holding any other id stay in the
					// table. deleteOrphanDocuments then runs after the link deletes, so documents
					// left without any equipment or job reference are swept in the same callback.
					if(isOrphan)
					{
						// Delete document equipment 
						if (oldItem.getDocumentEquipmentId() == Constants.IGNORE_VALUE_INT)
							dbDocument.deleteDocumentEquipment(oldItem.getEquipmentKey(), oldItem.getDocumentKey());
					}
				}
				
				// Delete all orphan document that is not referenced by any equipment or job
				dbDocument.deleteOrphanDocuments();
				
				//
				// Update images information
				//
				ImageDb dbImage = new ImageDb();
				
				// Get all images
				ArrayList<ImageInfoItem> oldImages = dbImage.getImagesByEquipmentId(equipment.getKey());
				// Get images
				ArrayList<ImageInfoItem> newImages = equipmentEdit.getImages();
				
				// Add or update images
				for(ImageInfoItem newItem : newImages)
				{
					// Images follow the same add-then-prune pattern as documents, with
					// getImagesByEquipmentId supplying the current links and isEqual on
					// ImageInfoItem keys deciding whether a new image is already linked.
					boolean isExisting = false;
					for(ImageInfoItem oldItem : oldImages)
					{
						if(oldItem.getKey().isEqual(newItem.getKey()))
						{
							isExisting = true;
						}
					}
					
					// Only images that are not yet linked to the equipment
					if(!isExisting)
					{
						// In this method an image row is written only when the image is both
						// unlinked and still has Constants.IGNORE_VALUE_INT as its key id. An
						// image that is already linked is not rewritten, which differs from the
						// document branch above.
						if(newItem.getKey().id == Constants.IGNORE_VALUE_INT)
							// Query to update image into database
							addOrUpdateItemNonSafe(db, newItem, ImageDb.getQueryUpdateImageInfo());
						
						// Add image equipment if the image has not been added before.
						ImageEquipmentItem imageEquipment = new ImageEquipmentItem();
						// Every image that was not linked before gets an ImageEquipments row,
						// including images whose key id is not Constants.IGNORE_VALUE_INT and
						// whose own row was therefore not written here.
						imageEquipment.getImageInfoKey().copyValues(newItem.getKey());
						imageEquipment.getEquipmentKey().copyValues(equipment.getKey());
						
						addOrUpdateItemNonSafe(db, imageEquipment, ImageDb.getQueryUpdateImageEquipment());
					}
				}
				
				// Delete non existing images and relationship
				ArrayList<ImageEquipmentItem> oldImageEquipments = dbImage.getImageEquipmentsByEquipmentId(equipment.getKey());
				// Stored image links are pruned the same way as document links: a link is an
				// orphan when no image in the edited list has a key equal to its image key.
				for(ImageEquipmentItem oldItem : oldImageEquipments)
				{
					boolean isOrphan = true;
					
					for(ImageInfoItem newItem : newImages)
					{
						if(oldItem.getImageInfoKey().isEqual(newItem.getKey()))
						{
							isOrphan = false;
						}
					}
					
					// Only orphaned links whose ImageEquipmentId equals Constants.IGNORE_VALUE_INT
					// are deleted. deleteOrphanImages follows, so images that lost their last link
					// here are removed in the same callback.
					if(isOrphan)
					{
						// Delete Image Equipment that not added before
						if (oldItem.getImageEquipmentId() == Constants.IGNORE_VALUE_INT)
							dbImage.deleteImageEquipment(oldItem.getImageInfoKey(), oldItem.getEquipmentKey());
					}
				}
				
				// Delete all orphan images
				dbImage.deleteOrphanImages();
				
				// The callback returns true whenever it reaches this point. Any other outcome of
				// executeSql depends on how that helper treats an exception thrown by one of the
				// steps above.
				return true;
			}
			
		});
	}
	
	/**
	 * Removes an equipment edit in a fixed order: data sets and values, document links, job links,
	 * then image links. Each kind of link is followed by its orphan sweep, and the equipment
	 * itself goes last. Link rows are cleared before each sweep so that documents, jobs and images
	 * referenced only by this equipment count as unreferenced when the sweep runs.
	 */
	public boolean deleteEquipmentEdit(final EquipmentEditItem equipmentEdit)
	{
		return executeSql(true, new IExecuteQuery() {

			@Override
			public boolean execute(SQLiteDatabase db)
			{
				// The key of this equipment drives every lookup below. Only the equipment comes
				// from the edit; its document and image lists are not read here.
				EquipmentItem equipment = equipmentEdit.getEquipment();

				// Delete data set and data values
				deleteDatavalueByEquipment(equipmentEdit);

				//
				// Update documents
				//
				DocumentDb dbDocument = new DocumentDb();
				
				// Delete Document - Equipments
				ArrayList<DocumentEquipmentItem> oldDocumentEquipments = dbDocument.getDocumentEquipmentsByEquipmentId(equipment.getKey());		
				// Every DocumentEquipments row for this equipment is deleted, whatever its
				// DocumentEquipmentId. This differs from the edit path, which deletes only rows
				// still holding Constants.IGNORE_VALUE_INT.
				for(DocumentEquipmentItem oldItem : oldDocumentEquipments)
				{
					dbDocument.deleteDocumentEquipment(oldItem.getEquipmentKey(), oldItem.getDocumentKey());
				}
				dbDocument.deleteOrphanDocuments();
		
				//
				// Delete Jobs - Equipments
				//
				JobDb dbJob = new JobDb();
				
				// Job links are found by the equipment key and deleted one by one.
				// deleteOrphanJobs then removes jobs left without equipment, as far as that helper
				// defines it.
				ArrayList<JobEquipmentItem> oldJobEquipments = dbJob.getJobEquipmentsByEquipment(equipment.getKey());
				for(JobEquipmentItem oldItem : oldJobEquipments)
				{
					dbJob.deleteJobEquipment(oldItem.getEquipmentKey(), oldItem.getJobKey());
				}
				dbJob.deleteOrphanJobs();
				
				//
				// Delete images
				//
				ImageDb dbImage = new ImageDb();
				
				// Delete Image - Equipments
				ArrayList<ImageEquipmentItem> oldImageEquipments = dbImage.getImageEquipmentsByEquipmentId(equipment.getKey());		
				// Image links are removed with deleteAllImageEquipment rather than
				// deleteImageEquipment, which the edit path uses. The arguments are given as image
				// key first, then equipment key.
				for(ImageEquipmentItem oldItem : oldImageEquipments)
				{
					dbImage.deleteAllImageEquipment(oldItem.getImageInfoKey(), oldItem.getEquipmentKey());
				}
				dbImage.deleteOrphanImages();
				
				// Runs only after every link and orphan sweep above, so the equipment row is
				// deleted last.
				deleteEquipmentEditById(equipmentEdit);
				
				return true;
			}
			
		});
	}

	/**
	 * Clears the Equipments table through deleteAllItems. Only that table name is passed, so data
	 * sets, values and link rows are not touched by this call.
	 */
	public void deleteAllEquipments()
	{
		deleteAllItems("Equipments");
	}
	
	/**
	 * countObjects runs the query and reads the count from the column alias given as its first
	 * argument, so the alias Total in the SQL must keep that exact name.
	 */
	public int countEquipments()
	{
		return countObjects("Total", new IQueryCount(){

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT COUNT(*) Total FROM Equipments";
				return db.rawQuery(sql, null);
			}
			
		});
	}
	
	/**
	 * Counts rows with a positive ObjectState. Rows at zero, and any with a negative state, are
	 * left out.
	 */
	public int countChangedEquipments()
	{
		return countObjects("Total", new IQueryCount(){

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT COUNT(*) Total FROM Equipments WHERE ObjectState > 0";
				return db.rawQuery(sql, null);
			}
			
		});
	}
	
	/**
	 * Counts equipments that have at least one JobEquipments row with JobId less than or equal to
	 * 0. When status is STATUS_VALUE_UNKOWN the status filter is dropped. For a status whose
	 * getValue() is 2, for example, each subquery gets the clause WHERE JobId <= 0 AND
	 * StatusValue=2. The status value is concatenated into the SQL rather than bound.
	 */
	public int countInspectedEquipments(final Enums.StatusValue status)
	{
		return countObjects("Total", new IQueryCount(){

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sqlWhereStatus = " WHERE JobId <= 0 ";
				if(status != Enums.StatusValue.STATUS_VALUE_UNKOWN)
					sqlWhereStatus += " AND StatusValue=" + status.getValue();
				
				// The two OR branches follow the key split: equipments with a positive EquipmentId
				// are matched by that id, and those with a negative id by EquipmentLocalId. An
				// equipment with EquipmentId 0 matches neither branch and is never counted.
				String sql = "SELECT COUNT(*) Total FROM Equipments E ";
				sql += " WHERE (";
				sql += "\tE.EquipmentId IN ";
				sql += "\t(";
				sql += "\t\tSELECT EquipmentId FROM JobEquipments" + sqlWhereStatus;
				sql += "\t) ";
				sql += "\tAND E.EquipmentId > 0";
				sql += ")";
				sql += "OR ( ";
				sql += "\tE.EquipmentLocalId IN ";
				sql += "\t(";
				sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments" + sqlWhereStatus;
				sql += "\t) AND E.EquipmentId < 0";
				sql += ") ";
				
				return db.rawQuery(sql, null);
			}
			
		});
	}
	
	/**
	 * Groups matching equipments by control category and counts them, using the same filters as
	 * getEquipments, so the category list and its counts line up with the equipment search. Text
	 * filters are bound as arguments. The category and location ids are concatenated as integers,
	 * and -1 disables each of them.
	 */
	public ArrayList<EquipmentCategory> getEquipmentCategories(final EquipmentSearchParameters params)
	{
		return getList(new IQueryData<EquipmentCategory>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				// Search texts are passed as bound arguments
				ArrayList<String> args = new ArrayList<String>();
				
				String sql = "SELECT ";
				sql +=	" C.ControlCategoryId , ";
				sql +=	" C.Description , ";
				sql +=	" C.Comment, ";
				 
				// Count(*) counts joined rows per group. Because the join is LEFT, equipments
				// whose ControlCategory has no matching ControlCategories row still count, grouped
				// under a null category id.
				sql += " Count(*) EquipmentCount";
				sql += " FROM Equipments E ";
				sql += "\tLEFT JOIN ControlCategories C ON E.ControlCategory=C.ControlCategoryId";
				// The constant true condition lets every optional filter below start with AND,
				// whichever of them are active.
				sql += " WHERE  1=1 ";
				
				// The '%' || ? || '%' pattern turns the bound text into a contains-match. For
				// example, "12" matches serial "A123" or batch "X12". Percent and underscore in
				// the input still act as LIKE wildcards.
				if(params.searchOnId != "")
				{
					String searchOnId = String.valueOf(params.searchOnId);
					sql += "\tAND (";
					sql += "E.SerialNumber LIKE ('%' || ? || '%') COLLATE NOCASE";
					sql += " OR E.BatchNo LIKE ('%' || ? || '%') COLLATE NOCASE " ;
					sql += " OR E.OwnerEquipmentID LIKE ('%' || ? || '%')  COLLATE NOCASE ";
					sql += ") ";
					// The three identical arguments fill the three placeholders in the id clause.
					// Entries in args must stay in the same order as the placeholders appear in
					// the SQL: id three times, then type twice, then placement once.
					args.add(searchOnId);
					args.add(searchOnId);
					args.add(searchOnId);
				}
				
				if(params.searchOnType != "")
				{
					String searchOnType = String.valueOf(params.searchOnType);
					sql += "\tAND (";
					sql += "E.Type LIKE ('%' || ? || '%') COLLATE NOCASE " ;
					sql += " OR E.TypeInfo LIKE ('%' || ? || '%') COLLATE NOCASE ";
					sql += ") ";
					args.add(searchOnType);
					args.add(searchOnType);
				}
				
				if(params.placement != "")
				{
					sql += "\tAND (";
					sql += "E.Placement LIKE ('%' || ? || '%') COLLATE NOCASE" ;
					sql += ") ";
					args.add(String.valueOf(params.placement));
				}
				
				// Category and location are integers appended directly to the SQL, so they add
				// nothing to args and do not shift the placeholder order.
				if(params.category != -1)
				{
					sql += "\tAND E.ControlCategory=" + params.category;
				}
				
				if(params.locationId != -1)
				{
					sql += "\tAND E.LocationId=" + params.locationId;
				}
				
				// Only include missing certificate or manuals or inspected items
				String documentWhereClause = "";
				// When either missing-document flag is set, the search is restricted to equipments
				// that have a JobEquipments row with the fixed JobId -2147483646, and then
				// narrowed to those without a matching document. In this case the includeInspected
				// flag is not consulted.
				if(params.onlyMissingCertificate || params.onlyMissingUserManual)
				{
					sql += " AND (";
					sql += "\tE.EquipmentId IN ";
					sql += "\t(";
					sql += "\t\tSELECT EquipmentId FROM JobEquipments";
					sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId > 0 ";
					sql += "\t) ";
					sql += "\tOR E.EquipmentLocalId IN ";
					sql += "\t(";
					sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments";
					sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId < 0 ";
					sql += "\t)";
					sql += ") ";

					// If only for missing certificate
					if(params.onlyMissingCertificate)
					{
						// The separator is added only when the clause already has text. With both
						// flags set the clause becomes " DocumentType=<certificate> OR
						// DocumentType=<instructions>", using the values returned by the two enum
						// entries.
						documentWhereClause += (documentWhereClause == "" ? "" : " OR ");
						documentWhereClause += (" DocumentType=" + Enums.DocumentType.DOCUMENT_TYPE_CERTIFICATE.getValue() );				
					}
					
					// If only for missing manual
					if(params.onlyMissingUserManual)
					{
						documentWhereClause += (documentWhereClause == "" ? "" : " OR ");
						documentWhereClause += (" DocumentType=" + Enums.DocumentType.DOCUMENT_TYPE_INSTRUCTIONS.getValue() );				
					}
					
					// An equipment survives only if none of three routes finds a matching
					// document: a direct link on the server id, a direct link on the local id, or
					// a document attached to any job that the equipment belongs to. Each route
					// repeats the positive id versus local id split for both equipment and
					// document keys.
					sql += " AND (";
					sql += "\tE.EquipmentId NOT IN ";
					sql += "\t(";
					sql += "\t\tSELECT DE1.EquipmentId FROM DocumentEquipments DE1 ";
					sql += "\t\tINNER JOIN Documents D1 ON DE1.EquipmentId > 0";
					sql += " AND ((DE1.DocumentId=D1.DocumentId AND D1.DocumentId > 0)";
					sql += " OR (DE1.DocumentLocalId=D1.DocumentLocalId AND D1.DocumentId<0))";
					sql += " \tAND (" + documentWhereClause + ")";
					sql += "\t)";
					sql += " \tAND ";
					sql += "\tE.EquipmentLocalId NOT IN ";
					sql += "\t(";
					sql += "\t\tSELECT DE1.EquipmentLocalId FROM DocumentEquipments DE1  ";
					sql += "\t\tINNER JOIN Documents D1 ON DE1.EquipmentId < 0";
					sql += " AND ((DE1.DocumentId=D1.DocumentId AND D1.DocumentId > 0)";
					sql += " OR (DE1.DocumentLocalId=D1.DocumentLocalId AND D1.DocumentId<0))";
					sql += " \tAND (" + documentWhereClause + ")";
					sql += "\t)";
					sql += " \tAND ";
					sql += "\t(";
					sql += "\t\tE.EquipmentId NOT IN ";
					sql += "\t\t(";
					sql += "\t\t\tSELECT JE2.EquipmentId FROM DocumentJobs DJ2 ";
					// The document type clause is also placed in the JobEquipments join condition.
					// Its DocumentType columns are resolved by SQLite against whichever joined
					// table carries that column.
					sql += "\t\t\tINNER JOIN JobEquipments JE2 ON (JE2.JobId=DJ2.JobId) AND (" + documentWhereClause + ")";
					sql += "\t\t\tINNER JOIN Documents D2";
					sql += " ON ((D2.DocumentId > 0 AND DJ2.DocumentId=D2.DocumentId)";
					sql += " OR (DJ2.DocumentLocalId=D2.DocumentLocalId AND D2.DocumentId < 0)) AND (" + documentWhereClause + ")";
					sql += "\t\t)";
					sql += "\t)";
					sql += ")";
				}
				else
				{
					// Without the missing-document flags, includeInspected false removes
					// equipments that have a JobEquipments row with the fixed JobId -2147483646.
					// When it is true, no such filter is added.
					if(!params.includeInspected)
					{
						sql += " AND (";
						sql += "\tE.EquipmentId NOT IN ";
						sql += "\t(";
						sql += "\t\tSELECT EquipmentId FROM JobEquipments";
						sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId > 0 ";
						sql += "\t) ";
						sql += "\tAND E.EquipmentLocalId NOT IN ";
						sql += "\t(";
						sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments";
						sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId < 0 ";
						sql += "\t)";
						sql += ") ";
					}
				}
				
				// Grouping is on the category columns, so all equipments with a null
				// ControlCategoryId fall into one group. Ordering uses C.Sort, which is not
				// selected but is still valid in SQLite.
				sql += " GROUP BY C.ControlCategoryId,C.Description,C.Comment ";
				
				sql += " ORDER BY C.Sort, C.Description ";
				
				// Converts args into the String array expected by rawQuery. When no text filter is
				// set it is empty and nothing is bound.
				return db.rawQuery(sql, args.toArray(new String[0]));
			}
			
			@Override
			public EquipmentCategory createItem(Cursor cur)
			{
				// createEquipmentCategoryItem maps the four selected columns, so any change to the
				// select list must keep the names it reads.
				return createEquipmentCategoryItem(cur);
			}
			
		});
	}
	/**
	 * Same category grouping and text, category and location filters as getEquipmentCategories.
	 * Here the fixed JobId -2147483646 restriction is always applied, and the missing-document and
	 * includeInspected options are ignored.
	 */
	public ArrayList<EquipmentCategory> getEquipmentCategoriesForReview(final EquipmentSearchParameters params){
		return getList(new IQueryData<EquipmentCategory>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				// Search texts are passed as bound arguments
				ArrayList<String> args = new ArrayList<String>();
				
				String sql = "SELECT ";
				sql +=	" C.ControlCategoryId , ";
				sql +=	" C.Description , ";
				sql +=	" C.Comment, ";
				 
				sql += " Count(*) EquipmentCount";
				sql += " FROM Equipments E ";
				sql += "\tLEFT JOIN ControlCategories C ON E.ControlCategory=C.ControlCategoryId";
				sql += " WHERE  1=1 ";
				
				if(params.searchOnId != "")
				{
					String searchOnId = String.valueOf(params.searchOnId);
					sql += "\tAND (";
					sql += "E.SerialNumber LIKE ('%' || ? || '%') " ;
					sql += " COLLATE NOCASE ";
					sql += " OR E.BatchNo LIKE ('%' || ? || '%') " ;
					sql += " COLLATE NOCASE ";
					sql += " OR E.OwnerEquipmentID LIKE ('%' || ? || '%') " ;
					sql += " COLLATE NOCASE ";
					sql += ") ";
					args.add(searchOnId);
					args.add(searchOnId);
					args.add(searchOnId);
				}
				
				if(params.searchOnType != "")
				{
					String searchOnType = String.valueOf(params.searchOnType);
					sql += "\tAND (";
					sql += "E.Type LIKE ('%' || ? || '%') " ;
					sql += " COLLATE NOCASE ";
					sql += " OR E.TypeInfo LIKE ('%' || ? || '%') " ;
					sql += " COLLATE NOCASE ";
					sql += ") ";
					args.add(searchOnType);
					args.add(searchOnType);
				}
				
				if(params.placement != "")
				{
					sql += "\tAND (";
					sql += "E.Placement LIKE ('%' || ? || '%') " ;			
					sql += " COLLATE NOCASE ";
					sql += ") ";
					args.add(String.valueOf(params.placement));
				}
				
				if(params.category != -1)
				{
					sql += "\tAND E.ControlCategory=" + params.category;
				}
				
				if(params.locationId != -1)
				{
					sql += "\tAND E.LocationId=" + params.locationId;
				}
								
				// Keeps only equipments that have a JobEquipments row for the fixed JobId, matched
				// by server id for positive ids and by local id for negative ones.
				sql += " AND (";
				sql += "\tE.EquipmentId IN ";
				sql += "\t(";
				sql += "\t\tSELECT EquipmentId FROM JobEquipments";
				sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId > 0 ";
				sql += "\t) ";
				sql += "\tOR E.EquipmentLocalId IN ";
				sql += "\t(";
				sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments";
				sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId < 0 ";
				sql += "\t)";
				sql += ") ";
				sql += " GROUP BY C.ControlCategoryId,C.Description,C.Comment ";
				
				sql += " ORDER BY C.Sort, C.Description ";
				
				return db.rawQuery(sql, args.toArray(new String[0]));
			}
			
			@Override
			public EquipmentCategory createItem(Cursor cur)
			{
				return createEquipmentCategoryItem(cur);
			}
			
		});
	}
	/**
	 * Returns equipments matching the search parameters, using the same filter building as
	 * getEquipmentCategories but selecting every equipment column instead of grouping. Results are
	 * capped at 1000 rows.
	 */
	public ArrayList<EquipmentItem> getEquipments(final EquipmentSearchParameters params)
	{
		return getList(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				// Search texts are passed as bound arguments
				ArrayList<String> args = new ArrayList<String>();
				
				// The selected columns must include every name createEquipmentItem reads, except
				// the two inspection aliases, which only getEquipmentsByJobId supplies.
				String sql = "SELECT ";
				sql +=	" E.EquipmentId , ";
				sql +=	" E.EquipmentLocalId , ";
				sql +=	" E.SerialNumber , ";
				sql +=	" E.EquipmentOwner , ";
				sql +=	" E.CompanyOwner , ";
				sql +=	" E.OwnerEquipmentID , ";
				sql +=	" E.LocationId , ";
				sql +=	" E.ContactOwner , ";
				sql +=	" E.CompanySupplier , ";
				sql +=	" E.Maker , ";
				sql +=	" E.Distributor , ";
				sql +=	" E.Certificate , ";
				sql +=	" E.ProducedYear , ";
				sql +=	" E.CertificateDate , ";
				sql +=	" E.CertificateExpiry , ";	
				sql +=	" E.CertifiedBy , ";
				sql +=	" E.NextControlDue , ";
				sql +=	" E.Placement , ";
				sql +=	" E.Wll , ";
				sql +=	" E.Swl , ";
				sql +=	" E.TypeInfo , ";
				sql +=	" E.Inactive , ";
				sql +=	" E.NotificationSent , ";
				sql +=	" E.Comment , ";
				sql +=	" E.StatusValue , ";
				sql +=	" E.BatchNo , ";
				sql +=	" E.CompanyOld , ";
				sql +=	" E.EquipmentGroup , ";
				sql +=	" E.IsDiscarded , ";
				sql +=	" E.ImportId , ";
				sql +=	" E.GlobalId , ";
				sql +=	" E.ControlCategory , ";
				sql +=	" E.Type , ";
				sql +=	" E.ProducedAccTo , ";
				sql +=	" E.Article , ";
				sql +=	" E.StoreLocation , ";
				sql +=	" E.ArticleNo , ";
				sql +=	" E.ArticleTypeInfo , ";
				sql +=	" E.IsTemporaryCreated , ";
				sql +=	" E.ObjectState ";		
				sql += " FROM Equipments E ";
				sql += " WHERE  1=1 ";		
				
				// Unlike the category queries, the text filters here carry no COLLATE NOCASE.
				// Matching therefore relies on the default SQLite LIKE behaviour, which ignores
				// case only for ASCII letters.
				if(params.searchOnId != "")
				{
					String searchOnId = String.valueOf(params.searchOnId);
					sql += "\tAND (";
					sql += "E.SerialNumber LIKE ('%' || ? || '%')" ;
					sql += " OR E.BatchNo LIKE ('%' || ? || '%')" ;
					sql += " OR E.OwnerEquipmentID LIKE ('%' || ? || '%')" ;
					sql += ") ";
					args.add(searchOnId);
					args.add(searchOnId);
					args.add(searchOnId);
				}
				
				if(params.searchOnType != "")
				{
					String searchOnType = String.valueOf(params.searchOnType);
					sql += "\tAND (";
					sql += "E.Type LIKE ('%' || ? || '%')" ;
					sql += " OR E.TypeInfo LIKE ('%' || ? || '%')" ;
					sql += ") ";
					args.add(searchOnType);
					args.add(searchOnType);
				}
				
				if(params.placement != "")
				{
					sql += "\tAND (";
					sql += "E.Placement LIKE ('%' || ? || '%')"  ;			
					sql += ") ";
					args.add(String.valueOf(params.placement));
				}
				
				if(params.category != -1)
				{
					sql += "\tAND E.ControlCategory=" + params.category;
				}
				
				if(params.locationId != -1)
				{
					sql += "\tAND E.LocationId=" + params.locationId;
				}
				
				// Only include missing certificate or manuals or inspected items
				String documentWhereClause = "";
				// Restricts to equipments with a JobEquipments row for the fixed JobId
				// -2147483646, then removes those with a document of the requested types, directly
				// or through one of their jobs, exactly as in getEquipmentCategories.
				if(params.onlyMissingCertificate || params.onlyMissingUserManual)
				{
					sql += " AND (";
					sql += "\tE.EquipmentId IN ";
					sql += "\t(";
					sql += "\t\tSELECT EquipmentId FROM JobEquipments";
					sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId > 0 ";
					sql += "\t) ";
					sql += "\tOR E.EquipmentLocalId IN ";
					sql += "\t(";
					sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments";
					sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId < 0 ";
					sql += "\t)";
					sql += ") ";
					// If only for missing certificate
					if(params.onlyMissingCertificate)
					{
						// Builds the same OR list of DocumentType conditions. With only
						// onlyMissingUserManual set, it holds just the instructions condition.
						documentWhereClause += (documentWhereClause == "" ? "" : " OR ");
						documentWhereClause += (" DocumentType=" + Enums.DocumentType.DOCUMENT_TYPE_CERTIFICATE.getValue() );				
					}
					
					// If only for missing manual
					if(params.onlyMissingUserManual)
					{
						documentWhereClause += (documentWhereClause == "" ? "" : " OR ");
						documentWhereClause += (" DocumentType=" + Enums.DocumentType.DOCUMENT_TYPE_INSTRUCTIONS.getValue() );				
					}
					
					sql += " AND (";
					sql += "\tE.EquipmentId NOT IN ";
					sql += "\t(";
					sql += "\t\tSELECT DE1.EquipmentId FROM DocumentEquipments DE1 ";
					sql += "\t\tINNER JOIN Documents D1 ON DE1.EquipmentId > 0";
					sql += " AND ((DE1.DocumentId=D1.DocumentId AND D1.DocumentId > 0)";
					sql += " OR (DE1.DocumentLocalId=D1.DocumentLocalId AND D1.DocumentId < 0)) AND (" + documentWhereClause + ")";
					sql += "\t)";
					sql += " \tAND ";
					sql += "\tE.EquipmentLocalId NOT IN ";
					sql += "\t(";
					sql += "\t\tSELECT DE1.EquipmentLocalId FROM DocumentEquipments DE1  ";
					sql += "\t\tINNER JOIN Documents D1 ON DE1.EquipmentId < 0";
					sql += " AND ((DE1.DocumentId=D1.DocumentId AND D1.DocumentId > 0)";
					sql += " OR (DE1.DocumentLocalId=D1.DocumentLocalId AND D1.DocumentId < 0)) AND (" + documentWhereClause + ")";
					sql += "\t)";
					sql += " \tAND ";
					sql += "\t(";
					sql += "\t\tE.EquipmentId NOT IN ";
					sql += "\t\t(";
					sql += "\t\t\tSELECT JE2.EquipmentId FROM DocumentJobs DJ2 ";
					sql += "\t\t\tINNER JOIN JobEquipments JE2 ON (JE2.JobId=DJ2.JobId) AND (" + documentWhereClause + ")";
					sql += "\t\t\tINNER JOIN Documents D2";
					sql += " ON ((D2.DocumentId > 0 AND DJ2.DocumentId=D2.DocumentId)";
					sql += " OR (DJ2.DocumentLocalId=D2.DocumentLocalId AND D2.DocumentId < 0)) AND (" + documentWhereClause + ")";
					sql += "\t\t)";
					sql += "\t)";
					sql += ")";
				}
				else
				{
					// With both missing-document flags off and includeInspected false, equipments
					// tied to the fixed JobId are excluded. With includeInspected true, no job
					// condition is added at all.
					if(!params.includeInspected)
					{
						sql += " AND (";
						sql += "\tE.EquipmentId NOT IN ";
						sql += "\t(";
						sql += "\t\tSELECT EquipmentId FROM JobEquipments";
						sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId > 0 ";
						sql += "\t) ";
						sql += "\tAND E.EquipmentLocalId NOT IN ";
						sql += "\t(";
						sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments";
						sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId < 0 ";
						sql += "\t)";
						sql += ") ";
					}					
				}
				
			    // Apply limit
				sql += " LIMIT 1000 ";
				
				// A LIMIT 1000 is appended before this call without any ORDER BY, so when more
				// rows match, SQLite decides which 1000 are returned.
				return db.rawQuery(sql, args.toArray(new String[0]));
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}

/**
 * Review variant of getEquipments with the same text, category and location filters. It always
 * limits the result to equipments that have a JobEquipments row for the fixed JobId -2147483646,
 * and returns at most 1000 rows.
 */
public ArrayList<EquipmentItem> getEquipmentsForReview(final EquipmentSearchParameters params){
	return getList(new IQueryData<EquipmentItem>() {

		@Override
		public Cursor execute(SQLiteDatabase db)
		{
			// Search texts are passed as bound arguments
			ArrayList<String> args = new ArrayList<String>();
			
			String sql = "SELECT ";
			sql +=	" E.EquipmentId , ";
			sql +=	" E.EquipmentLocalId , ";
			sql +=	" E.SerialNumber , ";
			sql +=	" E.EquipmentOwner , ";
			sql +=	" E.CompanyOwner , ";
			sql +=	" E.OwnerEquipmentID , ";
			sql +=	" E.LocationId , ";
			sql +=	" E.ContactOwner , ";
			sql +=	" E.CompanySupplier , ";
			sql +=	" E.Maker , ";
			sql +=	" E.Distributor , ";
			sql +=	" E.Certificate , ";
			sql +=	" E.ProducedYear , ";
			sql +=	" E.CertificateDate , ";
			sql +=	" E.CertificateExpiry , ";	
			sql +=	" E.CertifiedBy , ";
			sql +=	" E.NextControlDue , ";
			sql +=	" E.Placement , ";
			sql +=	" E.Wll , ";
			sql +=	" E.Swl , ";
			sql +=	" E.TypeInfo , ";
			sql +=	" E.Inactive , ";
			sql +=	" E.NotificationSent , ";
			sql +=	" E.Comment , ";
			sql +=	" E.StatusValue , ";
			sql +=	" E.BatchNo , ";
			sql +=	" E.CompanyOld , ";
			sql +=	" E.EquipmentGroup , ";
			sql +=	" E.IsDiscarded , ";
			sql +=	" E.ImportId , ";
			sql +=	" E.GlobalId , ";
			sql +=	" E.ControlCategory , ";
			sql +=	" E.Type , ";
			sql +=	" E.ProducedAccTo , ";
			sql +=	" E.Article , ";
			sql +=	" E.StoreLocation , ";
			sql +=	" E.ArticleNo , ";
			sql +=	" E.ArticleTypeInfo , ";
			sql +=	" E.IsTemporaryCreated , ";
			sql +=	" E.ObjectState ";		
			sql += " FROM Equipments E ";
			sql += " WHERE  1=1 ";		
			// Search on serial number, batch number or owner equipment id
			if(params.searchOnId != "")
			{
				String searchOnId = String.valueOf(params.searchOnId);
				sql += "\tAND (";
				sql += "E.SerialNumber LIKE ('%' || ? || '%')" ;
				sql += " OR E.BatchNo LIKE ('%' || ? || '%')" ;
				sql += " OR E.OwnerEquipmentID LIKE ('%' || ? || '%')" ;
				sql += ") ";
				args.add(searchOnId);
				args.add(searchOnId);
				args.add(searchOnId);
			}
			
			if(params.searchOnType != "")
			{
				String searchOnType = String.valueOf(params.searchOnType);
				sql += "\tAND (";
				sql += "E.Type LIKE ('%' || ? || '%')" ;
				sql += " OR E.TypeInfo LIKE ('%' || ? || '%')" ;
				sql += ") ";
				args.add(searchOnType);
				args.add(searchOnType);
			}
			
			if(params.placement != "")
			{
				sql += "\tAND (";
				sql += "E.Placement LIKE ('%' || ? || '%')"  ;			
				sql += ") ";
				args.add(String.valueOf(params.placement));
			}
			
			if(params.category != -1)
			{
				sql += "\tAND E.ControlCategory=" + params.category;
			}
			
			if(params.locationId != -1)
			{
				sql += "\tAND E.LocationId=" + params.locationId;
			}
			
				// The fixed JobId restriction is added unconditionally here; no search parameter
				// switches it off.
				sql += " AND (";
				sql += "\tE.EquipmentId IN ";
				sql += "\t(";
				sql += "\t\tSELECT EquipmentId FROM JobEquipments";
				sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId > 0 ";
				sql += "\t) ";
				sql += "\tOR E.EquipmentLocalId IN ";
				sql += "\t(";
				sql += "\t\tSELECT EquipmentLocalId FROM JobEquipments";
				sql += "\t\tWHERE JobId=-2147483646 AND EquipmentId < 0 ";
				sql += "\t)";
				sql += ") ";
			
		    // Apply limit
			sql += " LIMIT 1000 ";
			
			// Only the text filters add bound arguments, in id, type, placement order, matching
			// their placeholders.
			return db.rawQuery(sql, args.toArray(new String[0]));
		}
		
		@Override
		public EquipmentItem createItem(Cursor cur)
		{
			return createEquipmentItem(cur);
		}
		
	});
}
	/**
	 * Loads one equipment by its two-part key. When key.id is positive, the first branch matches
	 * EquipmentId. When the stored EquipmentId is negative, the row is found through key.localId.
	 * Both parts are always bound, so key.localId must be a usable string for the second
	 * placeholder.
	 */
	public EquipmentItem getEquipmentById(final DoubleKey key)
	{
		return getItem(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT ";
				sql +=	" EquipmentId , ";
				sql +=	"EquipmentLocalId , ";
				sql +=	"SerialNumber , ";
				sql +=	"EquipmentOwner , ";
				sql +=	"CompanyOwner , ";
				sql +=	"OwnerEquipmentID , ";
				sql +=	"LocationId , ";
				sql +=	"ContactOwner , ";
				sql +=	"CompanySupplier , ";
				sql +=	"Maker , ";
				sql +=	"Distributor , ";
				sql +=	"Certificate , ";
				sql +=	"ProducedYear , ";
				sql +=	"CertificateDate , ";
				sql +=	"CertificateExpiry , ";	
				sql +=	"CertifiedBy , ";
				sql +=	"NextControlDue , ";
				sql +=	"Placement , ";
				sql +=	"Wll , ";
				sql +=	"Swl , ";
				sql +=	"TypeInfo , ";
				sql +=	"Inactive , ";
				sql +=	"NotificationSent , ";
				sql +=	"Comment , ";
				sql +=	"StatusValue , ";
				sql +=	"BatchNo , ";
				sql +=	"CompanyOld , ";
				sql +=	"EquipmentGroup , ";
				sql +=	"IsDiscarded , ";
				sql +=	"ImportId , ";
				sql +=	"GlobalId , ";
				sql +=	"ControlCategory , ";
				sql +=	"Type , ";
				sql +=	"ProducedAccTo , ";
				sql +=	"Article , ";
				sql +=	"StoreLocation , ";
				sql +=	"ArticleNo , ";
				sql +=	"ArticleTypeInfo , ";
				sql +=	"IsTemporaryCreated , ";
				sql +=	"ObjectState ";
		
				sql += " FROM Equipments";
				sql +=" WHERE (";
			    sql +=  "EquipmentId = ? AND ";
			    sql +=  "EquipmentId > 0";
				sql += ") OR (";
				sql +=  "EquipmentLocalId = ?";
				sql += " AND ";
				sql +=  "EquipmentId < 0";
				sql += ")";
				
				// key.id is turned into text by string concatenation so that both values fit the
				// String array expected by rawQuery.
				return db.rawQuery(sql, new String[] { key.id + "", key.localId });
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}
	
	/**
	 * Looks up an equipment by an exact GlobalId match. What happens when several rows share the
	 * id, or none do, is decided by getItem.
	 */
	public EquipmentItem getEquipmentByGlobalId(final String globalId)
	{
		return getItem(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT ";
				sql +=	" EquipmentId , ";
				sql +=	"EquipmentLocalId , ";
				sql +=	"SerialNumber , ";
				sql +=	"EquipmentOwner , ";
				sql +=	"CompanyOwner , ";
				sql +=	"OwnerEquipmentID , ";
				sql +=	"LocationId , ";
				sql +=	"ContactOwner , ";
				sql +=	"CompanySupplier , ";
				sql +=	"Maker , ";
				sql +=	"Distributor , ";
				sql +=	"Certificate , ";
				sql +=	"ProducedYear , ";
				sql +=	"CertificateDate , ";
				sql +=	"CertificateExpiry , ";	
				sql +=	"CertifiedBy , ";
				sql +=	"NextControlDue , ";
				sql +=	"Placement , ";
				sql +=	"Wll , ";
				sql +=	"Swl , ";
				sql +=	"TypeInfo , ";
				sql +=	"Inactive , ";
				sql +=	"NotificationSent , ";
				sql +=	"Comment , ";
				sql +=	"StatusValue , ";
				sql +=	"BatchNo , ";
				sql +=	"CompanyOld , ";
				sql +=	"EquipmentGroup , ";
				sql +=	"IsDiscarded , ";
				sql +=	"ImportId , ";
				sql +=	"GlobalId , ";
				sql +=	"ControlCategory , ";
				sql +=	"Type , ";
				sql +=	"ProducedAccTo , ";
				sql +=	"Article , ";
				sql +=	"StoreLocation , ";
				sql +=	"ArticleNo , ";
				sql +=	"ArticleTypeInfo , ";
				sql +=	"IsTemporaryCreated , ";
				sql +=	"ObjectState ";
		
				sql += " FROM Equipments";
				sql +=" WHERE ";
				sql +=  "GlobalId = ?";
				
				return db.rawQuery(sql, new String[] { globalId });
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}
	/**
	 * Same exact GlobalId lookup, but the row must also have a JobEquipments row with the fixed
	 * JobId -2147483646. That row is matched on EquipmentId when the job row's EquipmentId is
	 * positive, or on EquipmentLocalId when it is negative.
	 */
	public EquipmentItem getInspectedEquipmentByGlobalId(final String globalId)
	{
		return getItem(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT ";
				sql +=	" EquipmentId , ";
				sql +=	"EquipmentLocalId , ";
				sql +=	"SerialNumber , ";
				sql +=	"EquipmentOwner , ";
				sql +=	"CompanyOwner , ";
				sql +=	"OwnerEquipmentID , ";
				sql +=	"LocationId , ";
				sql +=	"ContactOwner , ";
				sql +=	"CompanySupplier , ";
				sql +=	"Maker , ";
				sql +=	"Distributor , ";
				sql +=	"Certificate , ";
				sql +=	"ProducedYear , ";
				sql +=	"CertificateDate , ";
				sql +=	"CertificateExpiry , ";	
				sql +=	"CertifiedBy , ";
				sql +=	"NextControlDue , ";
				sql +=	"Placement , ";
				sql +=	"Wll , ";
				sql +=	"Swl , ";
				sql +=	"TypeInfo , ";
				sql +=	"Inactive , ";
				sql +=	"NotificationSent , ";
				sql +=	"Comment , ";
				sql +=	"StatusValue , ";
				sql +=	"BatchNo , ";
				sql +=	"CompanyOld , ";
				sql +=	"EquipmentGroup , ";
				sql +=	"IsDiscarded , ";
				sql +=	"ImportId , ";
				sql +=	"GlobalId , ";
				sql +=	"ControlCategory , ";
				sql +=	"Type , ";
				sql +=	"ProducedAccTo , ";
				sql +=	"Article , ";
				sql +=	"StoreLocation , ";
				sql +=	"ArticleNo , ";
				sql +=	"ArticleTypeInfo , ";
				sql +=	"IsTemporaryCreated , ";
				sql +=	"ObjectState ";
		
				sql += " FROM Equipments";
				sql +=" WHERE ";
				sql +=  "GlobalId = ?";
				sql += " AND (";
				sql += " EquipmentId";
				sql += " IN ";
				sql += " (";
				sql += "  SELECT EquipmentId FROM JobEquipments";
				sql += "   WHERE JobId=-2147483646 AND EquipmentId > 0 ";
				sql += " ) ";					
				sql += " OR ";					
				sql += "EquipmentLocalId";
				sql += " IN ";
				sql += " (";
				sql += "  SELECT EquipmentLocalId FROM JobEquipments";
				sql += "   WHERE JobId=-2147483646 AND EquipmentId < 0 ";
				sql += " )";
				sql += ") ";		
				return db.rawQuery(sql, new String[] { globalId });
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}
	
	/**
	 * Returns the equipments linked to one job through JobEquipments. Each row also carries the
	 * link's Comment and StatusValue under the aliases InspectionComment and InspectionStatus,
	 * which createEquipmentItem reads into the item.
	 */
	public ArrayList<EquipmentItem> getEquipmentsByJobId(final DoubleKey key)
	{
		return getList(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT ";
				sql +=	" E.EquipmentId , ";
				sql +=	" E.EquipmentLocalId , ";
				sql +=	" E.SerialNumber , ";
				sql +=	" E.EquipmentOwner , ";
				sql +=	" E.CompanyOwner , ";
				sql +=	" E.OwnerEquipmentID , ";
				sql +=	" E.LocationId , ";
				sql +=	" E.ContactOwner , ";
				sql +=	" E.CompanySupplier , ";
				sql +=	" E.Maker , ";
				sql +=	" E.Distributor , ";
				sql +=	" E.Certificate , ";
				sql +=	" E.ProducedYear , ";
				sql +=	" E.CertificateDate , ";
				sql +=	" E.CertificateExpiry , ";	
				sql +=	" E.CertifiedBy , ";
				sql +=	" E.NextControlDue , ";
				sql +=	" E.Placement , ";
				sql +=	" E.Wll , ";
				sql +=	" E.Swl , ";
				sql +=	" E.TypeInfo , ";
				sql +=	" E.Inactive , ";
				sql +=	" E.NotificationSent , ";
				sql +=	" E.Comment , ";
				sql +=	" E.StatusValue , ";
				sql +=	" E.BatchNo , ";
				sql +=	" E.CompanyOld , ";
				sql +=	" E.EquipmentGroup , ";
				sql +=	" E.IsDiscarded , ";
				sql +=	" E.ImportId , ";
				sql +=	" E.GlobalId , ";
				sql +=	" E.ControlCategory , ";
				sql +=	" E.Type , ";
				sql +=	" E.ProducedAccTo , ";
				sql +=	" E.Article , ";
				sql +=	" E.StoreLocation , ";
				sql +=	" E.ArticleNo , ";
				sql +=	" E.ArticleTypeInfo , ";
				sql +=	" E.IsTemporaryCreated , ";
				sql +=	" E.ObjectState , ";
				// These aliases exist only in this query. They avoid a clash with the Equipments
				// Comment and StatusValue columns, which createEquipmentItem also reads.
				sql +=	" JE.Comment InspectionComment , ";
				sql +=	" JE.StatusValue InspectionStatus ";
						
				sql += " FROM Equipments E ";
				// The join first pairs link and equipment by server id or by local id, following
				// the sign of E.EquipmentId. The job side is then matched by JobId when it is
				// positive, or by JobLocalId when the stored JobId is negative.
				sql += "\tINNER JOIN JobEquipments JE ON ";
				sql += "((JE.EquipmentId=E.EquipmentId AND E.EquipmentId > 0)";
				sql += " OR (JE.EquipmentLocalId=E.EquipmentLocalId AND E.EquipmentId < 0))";
				sql += " AND ";
				sql += "((JE.JobId = ? AND JE.JobId > 0)";
				sql += " OR (JE.JobLocalId = ? AND JE.JobId < 0)";
				sql += ")" ;
							
				// Binds the job key in the same order as its placeholders: numeric id first, then
				// local id.
				return db.rawQuery(sql, new String[] { key.id + "", key.localId});
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}

	/**
	 * Pages through all equipments with iFrom as the offset and iTo as the exclusive end. For
	 * iFrom 100 and iTo 150 it binds offset 100 and row count 50, giving rows 100 to 149 of an
	 * unordered scan.
	 */
	public ArrayList<EquipmentItem> getEquipments(final int iFrom, final int iTo)
	{
		return getList(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
			    String sql = "";
			    sql += " SELECT ";
				sql +=	" EquipmentId , ";
				sql +=	"EquipmentLocalId , ";
				sql +=	"SerialNumber , ";
				sql +=	"EquipmentOwner , ";
				sql +=	"CompanyOwner , ";
				sql +=	"OwnerEquipmentID , ";
				sql +=	"LocationId , ";
				sql +=	"ContactOwner , ";
				sql +=	"CompanySupplier , ";
				sql +=	"Maker , ";
				sql +=	"Distributor , ";
				sql +=	"Certificate , ";
				sql +=	"ProducedYear , ";
				sql +=	"CertificateDate , ";
				sql +=	"CertificateExpiry , ";	
				sql +=	"CertifiedBy , ";
				sql +=	"NextControlDue , ";
				sql +=	"Placement , ";
				sql +=	"Wll , ";
				sql +=	"Swl , ";
				sql +=	"TypeInfo , ";
				sql +=	"Inactive , ";
				sql +=	"NotificationSent , ";
				sql +=	"Comment , ";
				sql +=	"StatusValue , ";
				sql +=	"BatchNo , ";
				sql +=	"CompanyOld , ";
				sql +=	"EquipmentGroup , ";
				sql +=	"IsDiscarded , ";
				sql +=	"ImportId , ";
				sql +=	"GlobalId , ";
				sql +=	"ControlCategory , ";
				sql +=	"Type , ";
				sql +=	"ProducedAccTo , ";
				sql +=	"Article , ";
				sql +=	"StoreLocation , ";
				sql +=	"ArticleNo , ";
				sql +=	"ArticleTypeInfo , ";
				sql +=	"IsTemporaryCreated , ";		
				sql +=	"ObjectState ";
				
				sql += " FROM Equipments";
	
				// Offset and row count are bound below
				sql += " LIMIT ?,?;";
				
				// The page size is computed as iTo minus iFrom. If iTo is below iFrom the count is
				// negative, which SQLite treats as no limit on rows.
				return db.rawQuery(sql, new String[] { iFrom + "", (iTo - iFrom) + "" });
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}
	
	/**
	 * Pages through equipments whose ObjectState differs from the NONE value, with the same offset
	 * and exclusive end as getEquipments(int, int). Unlike countChangedEquipments, this includes
	 * negative states.
	 */
	public ArrayList<EquipmentItem> getChangedEquipments(final int iFrom, final int iTo)
	{
		return getList(new IQueryData<EquipmentItem>() {

			@Override
			public Cursor execute(SQLiteDatabase db)
			{
				String sql = "SELECT ";
				sql +=	" EquipmentId , ";
				sql +=	"EquipmentLocalId , ";
				sql +=	"SerialNumber , ";
				sql +=	"EquipmentOwner , ";
				sql +=	"CompanyOwner , ";
				sql +=	"OwnerEquipmentID , ";
				sql +=	"LocationId , ";
				sql +=	"ContactOwner , ";
				sql +=	"CompanySupplier , ";
				sql +=	"Maker , ";
				sql +=	"Distributor , ";
				sql +=	"Certificate , ";
				sql +=	"ProducedYear , ";
				sql +=	"CertificateDate , ";
				sql +=	"CertificateExpiry , ";	
				sql +=	"CertifiedBy , ";
				sql +=	"NextControlDue , ";
				sql +=	"Placement , ";
				sql +=	"Wll , ";
				sql +=	"Swl , ";
				sql +=	"TypeInfo , ";
				sql +=	"Inactive , ";
				sql +=	"NotificationSent , ";
				sql +=	"Comment , ";
				sql +=	"StatusValue , ";
				sql +=	"BatchNo , ";
				sql +=	"CompanyOld , ";
				sql +=	"EquipmentGroup , ";
				sql +=	"IsDiscarded , ";
				sql +=	"ImportId , ";
				sql +=	"GlobalId , ";
				sql +=	"ControlCategory , ";
				sql +=	"Type , ";
				sql +=	"ProducedAccTo , ";
				sql +=	"Article , ";
				sql +=	"StoreLocation , ";
				sql +=	"ArticleNo , ";
				sql +=	"ArticleTypeInfo , ";
				sql +=	"IsTemporaryCreated , ";		
				sql +=	"ObjectState ";
		
				sql += " FROM Equipments";
				sql += " WHERE ObjectState <> ?";
				
				sql += " LIMIT ?,?;";
				
				// The three bound values are the NONE state, the offset and the row count, in that
				// order. For iFrom 0 and iTo 20 it binds offset 0 and count 20.
				return db.rawQuery(sql, new String[] { Enums.ObjectState.NONE.getValue() + "", iFrom + "", (iTo - iFrom) + "" });
			}
			
			@Override
			public EquipmentItem createItem(Cursor cur)
			{
				return createEquipmentItem(cur);
			}
			
		});
	}
	
	/**
	 * Inserts the copied equipments, then gives each one what the template has. That means its own
	 * copy of the template's data set and values, links to the template's instruction and picture
	 * documents, and links to all of the template's images. Documents and images are shared by
	 * link, not duplicated. Every step runs inside a single executeSql callback.
	 */
	public boolean copyEquipment(final EquipmentItem templateEquipment, final ArrayList<EquipmentItem> copiedEquipments)
	{
		return executeSql(true, new IExecuteQuery() {

			@Override
			public boolean execute(SQLiteDatabase db)
			{
				// Create all required objects
				DataSheetDb dbDataSheet = new DataSheetDb();
				EpcSerialDb dbEPC = new EpcSerialDb();

				// Add the all equipments
				addOrUpdateItemsNonSafe(db, copiedEquipments, getQueryUpdateEquipment());
				
				// Lock the EPC serials used by the copied equipments
				for(int i = 0 ; i < copiedEquipments.size(); i++)
				{
					// EPC serials are locked only for copies whose GlobalId differs from
					// Constants.IGNORE_VALUE_STRING. A copy without a real global id does not
					// touch the serial table.
					if (!Constants.IGNORE_VALUE_STRING.equals(copiedEquipments.get(i).getGlobalId()))
						dbEPC.lockEpcSerial(copiedEquipments.get(i).getGlobalId());
				}
				
				// Copy data set and data values.
				DataSetItem dataset = dbDataSheet.getDataSetByEquipmentId(templateEquipment.getKey());
				// Without a template data set, no data sets or values are created for the copies.
				// The document and image steps below still run.
				if(dataset != null)
				{
					// Copy data values 
					ArrayList<DataValueItem> datavalues = dbDataSheet.getDataValuesByDataSetId(dataset.getKey());
					
					// Each copy gets its own data set. For three copies and a template set with
					// five values, this writes three data sets and fifteen data values.
					for(int i = 0 ; i < copiedEquipments.size(); i++)
					{
						DataSetItem newDataSet = new DataSetItem(); 
						// A fresh random local id separates each new data set. The data values
						// below point at this key, so it must be set before they copy it.
						newDataSet.getKey().randomLocalId();
						newDataSet.getEquipmentKey().copyValues(copiedEquipments.get(i).getKey());
						
						// Update state to added
						newDataSet.setObjectState(Enums.ObjectState.ADDED.getValue());
						
						// Create data set
						addOrUpdateItemNonSafe(db, newDataSet, DataSheetDb.getQueryUpdateDataSet());
						
						// Create data values
						if (datavalues != null && datavalues.size() > 0) {
							// Each value copies every field of the template value, then has its
							// key id reset to Constants.IGNORE_VALUE_INT and a new local id. This
							// keeps the copy from replacing the template row through INSERT OR
							// REPLACE. It then points at the new data set and is marked ADDED.
							for (int j = 0; datavalues != null && j < datavalues.size(); j++) {
								DataValueItem newDataValue = new DataValueItem();
								newDataValue.copyValues(datavalues.get(j));
								newDataValue.getKey().id = Constants.IGNORE_VALUE_INT;
								newDataValue.getKey().randomLocalId();
								newDataValue.getDataSetKey().copyValues(newDataSet.getKey());
								
								// Update state to added
								newDataValue.setObjectState(Enums.ObjectState.ADDED.getValue());
								
								addOrUpdateItemNonSafe(db, newDataValue,
										DataSheetDb.getQueryUpdateDataValue());
							}
						}
					}
				}
				
				// Copy manuals & pictures between template equipment and all copied equipments
				DocumentDb dbDocument = new DocumentDb();
				
				// Get all documents
				ArrayList<DocumentItem> oldDocuments = dbDocument.getDocumentsByEquipmentId(templateEquipment.getKey());
				
				// Only documents of the instruction or picture types are linked to the copies;
				// certificates and other types stay with the template alone.
				if(oldDocuments != null && oldDocuments.size() > 0)
				{
					for(EquipmentItem equipment : copiedEquipments)
					{
						for(DocumentItem document : oldDocuments)
						{
							if(document.getDocumentType() == Enums.DocumentType.DOCUMENT_TYPE_INSTRUCTIONS.getValue()
											|| document.getDocumentType() == Enums.DocumentType.DOCUMENT_TYPE_PICTURE.getValue())
							{
								// Link the document to the copied equipment
								DocumentEquipmentItem documentEquipment = new DocumentEquipmentItem();
								documentEquipment.getDocumentKey().copyValues(document.getKey());
								documentEquipment.getEquipmentKey().copyValues(equipment.getKey());
								
								addOrUpdateItemNonSafe(db, documentEquipment, DocumentDb.getQueryUpdateDocumentEquipment());
							}
						}
					}
				}
				
				// Update images information
				ImageDb dbImage = new ImageDb();
				
				// Get all images
				ArrayList<ImageInfoItem> oldImages = dbImage.getImagesByEquipmentId(templateEquipment.getKey());
				
				// All template images are linked to every copy, with no filter by type.
				if(oldImages != null && oldImages.size() > 0)
				{
					// Add relationship between images and equipments
					for(EquipmentItem equipment : copiedEquipments)
					{
						for(ImageInfoItem image : oldImages)
						{
							// Add image equipment 
							ImageEquipmentItem imageEquipment = new ImageEquipmentItem();
							imageEquipment.getImageInfoKey().copyValues(image.getKey());
							imageEquipment.getEquipmentKey().copyValues(equipment.getKey());
							
							addOrUpdateItemNonSafe(db, imageEquipment, ImageDb.getQueryUpdateImageEquipment());
						}
					}
				}
				
				// Returns true once every step has run; the outcome of a failing step is left to
				// executeSql.
				return true;
			}
			
		});
	}
	
	/**
	 * Synchronize the specified equipment.
	 */
	public boolean synchronizeEquipment(final EquipmentItem equipment)
	{
		// Writes the server state back into a local equipment row, sets its ObjectState to NONE,
		// and copies the new EquipmentId into job links that still hold a negative id.
		// NotificationSent, CompanyOld, ImportId and ProducedAccTo are not in the SET list and
		// keep their stored values.
		return executeSql(true, new IExecuteQuery() {

			@Override
			public boolean execute(SQLiteDatabase db)
			{
				String sql = "";

				// Update equipment almost all fields 
				sql = "UPDATE Equipments SET ";
				// EquipmentId is overwritten with the key's id. That way a row created locally
				// with a negative id takes on the id held by the passed key.
				sql += "EquipmentId = ?, ";
				sql += "GlobalId = ?, ";
				sql += "ObjectState = ?, ";
				
				sql += "SerialNumber = ?, ";
				sql += "  EquipmentOwner = ?, ";
				sql += "CompanyOwner = ?, ";
				sql += "OwnerEquipmentID = ?, ";
				sql += "LocationId = ?, ";
				sql += "ContactOwner = ?, ";
				sql += "CompanySupplier = ?, ";
				sql += "Maker = ?, ";
				sql += "Distributor = ?, ";
				sql += "Certificate = ?, ";
				sql += "ProducedYear =?, ";
				sql += "CertificateDate= ?, ";
				sql += "CertificateExpiry = ?, ";	
				sql += "CertifiedBy=?, ";
				sql += "NextControlDue =?, ";
				sql += "Placement= ?, ";
				sql += "Wll = ?, ";
				sql += "Swl=?, ";
				sql += "TypeInfo = ?, ";
				sql += "Inactive = ?, ";
				sql += "Comment =?, ";
				sql += "StatusValue =?, ";
				sql += "BatchNo =?, ";
				sql += "EquipmentGroup = ?, ";
				sql += "IsDiscarded = ?, ";
				sql += "ControlCategory =?, ";
				sql += "Type = ?, ";
				sql += "Article =?, ";
				sql += "ArticleNo = ?, ";
				sql += "ArticleTypeInfo = ?, ";	
				sql += "IsTemporaryCreated = ?, ";
				sql += "StoreLocation = ?";
			
				// With a new positive id, the first branch finds no row yet, because the stored id
				// is still negative. The second branch matches on EquipmentLocalId instead, so the
				// key passed in must carry both the new id and the original local id.
				sql += " WHERE (EquipmentId = ? AND EquipmentId > 0)";
				sql += " OR (EquipmentLocalId = ? AND EquipmentId < 0)" ;
				
				// Placeholders are numbered from 1 in the order they appear. Indexes 1 to 35
				// follow the SET list and 36 to 37 the WHERE clause, so a new column must be
				// inserted at the same index in both places.
				SQLiteStatement updateStm = db.compileStatement(sql);
				updateStm.bindLong(1, equipment.getKey().id);
				updateStm.bindString(2, equipment.getGlobalId());
				updateStm.bindLong(3, Enums.ObjectState.NONE.getValue());
				
				updateStm.bindString(4, equipment.getSerialNumber());
				updateStm.bindLong(5, equipment.getEquipmentOwner());
				updateStm.bindLong(6, equipment.getCompanyOwner());
				updateStm.bindString(7, equipment.getOwnerEquipmentID());
				updateStm.bindLong(8, equipment.getLocationId());
				updateStm.bindLong(9, equipment.getContactOwner());
				updateStm.bindLong(10, equipment.getCompanySupplier());
				updateStm.bindString(11, equipment.getMaker());
				updateStm.bindString(12, equipment.getDistributor());
				updateStm.bindString(13, equipment.getCertificate());
				updateStm.bindString(14, equipment.getProducedYear());
				// A null date is replaced with Constants.IGNORE_VALUE_DATE before formatting, so
				// the column always receives a formatted string.
				updateStm.bindString(15, Constants.DATE_TIME_FORMAT.format(equipment.getCertificateDate() == null ? Constants.IGNORE_VALUE_DATE : equipment.getCertificateDate()));
				updateStm.bindString(16, Constants.DATE_TIME_FORMAT.format(equipment.getCertificateExpiry() == null ? Constants.IGNORE_VALUE_DATE : equipment.getCertificateExpiry()));
				updateStm.bindString(17, equipment.getCertifiedBy());
				updateStm.bindString(18, Constants.DATE_TIME_FORMAT.format(equipment.getNextControlDue() == null ? Constants.IGNORE_VALUE_DATE : equipment.getNextControlDue()));
				updateStm.bindString(19, equipment.getPlacement());
				updateStm.bindString(20, equipment.getWll());
				updateStm.bindString(21, equipment.getSwl());
				updateStm.bindString(22, equipment.getTypeInfo());
				updateStm.bindLong(23, equipment.getInactive() ? 1 : 0);
				updateStm.bindString(24, equipment.getComment());
				updateStm.bindLong(25, equipment.getStatusValue());
				updateStm.bindString(26, equipment.getBatchNo());
				updateStm.bindString(27, equipment.getEquipmentGroup());
				updateStm.bindLong(28, equipment.getIsDiscarded() ? 1 : 0);
				updateStm.bindLong(29, equipment.getControlCategory());
				updateStm.bindString(30, equipment.getType());
				updateStm.bindLong(31, equipment.getArticle());
				updateStm.bindString(32, equipment.getArticleNo());
				updateStm.bindString(33, equipment.getArticleTypeInfo());
				updateStm.bindLong(34, equipment.getIsTemporaryCreated() ? 1 : 0);
				updateStm.bindString(35, equipment.getStoreLocation());
				
				updateStm.bindLong(36, equipment.getKey().id);
				updateStm.bindString(37, equipment.getKey().localId);
				updateStm.execute();
				updateStm.close();
				
				// Update the new equipement Id for job-equipment table
				sql = "UPDATE JobEquipments SET ";
				// Must run after the Equipments update in the same callback, so the job links pick
				// up the same id. Only link rows still holding a negative EquipmentId for this
				// local id change; links already carrying a positive id are left alone.
				sql += "EquipmentId = ? ";
				sql += "WHERE EquipmentLocalId = ? AND EquipmentId < 0";
				updateStm = db.compileStatement(sql);
				updateStm.bindLong(1, equipment.getKey().id);
				updateStm.bindString(2, equipment.getKey().localId);
				updateStm.execute();
				updateStm.close();
				
				return true;
			}
			
		});
	}
	
	/**
	 * Reset the Global Id of the specified equipment.
	 */
	public boolean resetGlobalIdOfEquipments(final ArrayList<String> globalIds)
	{
		// A null or empty list returns true without opening a callback, so no database work is
		// done for it.
		int count = 0;
		if(globalIds != null)
		{
			count = globalIds.size(); 
		}
		
		if(count == 0)
		{
			return true;
		}
		
		// The count is copied into a final local so the anonymous callback can read it.
		final int globalIdCount = count;
		return executeSql(true, new IExecuteQuery() {

			@Override
			public boolean execute(SQLiteDatabase db)
			{
				// Update equipment 
				String sql = "UPDATE Equipments SET ";
				sql += "GlobalId = ?";
				sql += " WHERE GlobalId = ?";
				
				// Each global id is cleared in its own UPDATE, and the statement is compiled and
				// closed on each pass. Every row holding that GlobalId gets
				// Constants.IGNORE_VALUE_STRING, and ids with no matching row change nothing.
				for(int n = 0; n < globalIdCount; n++)
				{
					// Update equipment global id
					SQLiteStatement updateStm = db.compileStatement(sql);
					updateStm.bindString(1, Constants.IGNORE_VALUE_STRING);
					updateStm.bindString(2, globalIds.get(n));
					updateStm.execute();
					updateStm.close();
				}
				
				return true;
			}
			
		});
	}

	/**
	 * Maps one cursor row to an EquipmentItem through BaseDb's typed field readers. The key is
	 * filled from EquipmentId and EquipmentLocalId by setValueForDoubleKey. Any query that feeds
	 * this mapper must select the column names read here.
	 */
	private static EquipmentItem createEquipmentItem(Cursor cur)
	{
		EquipmentItem item = new EquipmentItem();
		// The key object of the new item is filled in place rather than replaced.
		setValueForDoubleKey(cur, item.getKey(), "EquipmentId", "EquipmentLocalId");
		item.setSerialNumber(getFieldString(cur, "SerialNumber"));
		item.setEquipmentOwner(getFieldInteger(cur, "EquipmentOwner"));
		item.setCompanyOwner(getFieldInteger(cur, "CompanyOwner"));
		item.setOwnerEquipmentID(getFieldString(cur, "OwnerEquipmentID"));
		item.setLocationId(getFieldInteger(cur, "LocationId"));
		item.setContactOwner(getFieldInteger(cur, "ContactOwner"));
		item.setCompanySupplier(getFieldInteger(cur, "CompanySupplier"));
		item.setMaker(getFieldString(cur, "Maker"));
		item.setDistributor(getFieldString(cur, "Distributor"));
		item.setCertificate(getFieldString(cur, "Certificate"));
		item.setProducedYear(getFieldString(cur, "ProducedYear"));
		item.setCertificateDate(getFieldDate(cur, "CertificateDate"));
		item.setCertificateExpiry(getFieldDate(cur, "CertificateExpiry"));
		item.setCertifiedBy(getFieldString(cur, "CertifiedBy"));
		item.setNextControlDue(getFieldDate(cur, "NextControlDue"));
		item.setPlacement(getFieldString(cur, "Placement"));
		item.setWll(getFieldString(cur, "Wll"));
		item.setSwl(getFieldString(cur, "Swl"));
		item.setTypeInfo(getFieldString(cur, "TypeInfo"));
		item.setInactive(getFieldBoolean(cur, "Inactive"));
		item.setNotificationSent(getFieldDate(cur, "NotificationSent"));
		item.setComment(getFieldString(cur, "Comment"));
		item.setStatusValue(getFieldInteger(cur, "StatusValue"));
		item.setBatchNo(getFieldString(cur, "BatchNo"));
		item.setCompanyOld(getFieldInteger(cur, "CompanyOld"));
		item.setEquipmentGroup(getFieldString(cur, "EquipmentGroup"));
		item.setIsDiscarded(getFieldBoolean(cur, "IsDiscarded"));
		item.setImportId(getFieldString(cur, "ImportId"));
		item.setGlobalId(getFieldString(cur, "GlobalId"));
		item.setControlCategory(getFieldInteger(cur, "ControlCategory"));
		item.setType(getFieldString(cur, "Type"));
		item.setProducedAccTo(getFieldString(cur, "ProducedAccTo"));
		item.setArticle(getFieldInteger(cur, "Article"));
		item.setStoreLocation(getFieldString(cur, "StoreLocation"));
		item.setArticleNo(getFieldString(cur, "ArticleNo"));
		item.setArticleTypeInfo(getFieldString(cur, "ArticleTypeInfo"));
		item.setIsTemporaryCreated(getFieldBoolean(cur, "IsTemporaryCreated"));
		item.setObjectState(getFieldInteger(cur, "ObjectState"));
		// Only getEquipmentsByJobId selects InspectionComment and InspectionStatus; for every
		// other query, the values read here depend on how getFieldString and getFieldInteger
		// handle a column absent from the cursor.
		item.setInspectionComment(getFieldString(cur, "InspectionComment"));
		item.setInspectionStatus(getFieldInteger(cur, "InspectionStatus"));
		return item;
	}
	
	/**
	 * Maps a grouped category row, reading the id, name and comment of the category and the
	 * per-group count produced by Count(*) EquipmentCount.
	 */
	private static EquipmentCategory createEquipmentCategoryItem(Cursor cur)
	{
		EquipmentCategory item = new EquipmentCategory();
		
		// For the group of equipments without a matching category, the LEFT JOIN yields nulls
		// here. The values stored then come from getFieldInteger and getFieldString.
		item.id = getFieldInteger(cur, "ControlCategoryId");
		item.categroyName = getFieldString(cur, "Description");
		item.description = getFieldString(cur, "Comment");
		item.equipmentCount = getFieldInteger(cur, "EquipmentCount");
		
		return item;
	}
	
	/**
	 * Supplies the INSERT OR REPLACE statement and its binder to the upsert helpers. Both must
	 * list the same 40 columns in the same order.
	 */
	private static IQueryUpdate<EquipmentItem> getQueryUpdateEquipment()
	{
		return new IQueryUpdate<EquipmentItem>() {
			
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db)
			{
				String sql = "Insert or Replace into Equipments( ";
				sql += "EquipmentId , ";
				sql += "EquipmentLocalId , ";
				sql += "SerialNumber , ";
				sql += "EquipmentOwner , ";
				sql += "CompanyOwner , ";
				sql += "OwnerEquipmentID , ";
				sql += "LocationId , ";
				sql += "ContactOwner , ";
				sql += "CompanySupplier , ";
				sql += "Maker , ";
				sql += "Distributor , ";
				sql += "Certificate , ";
				sql += "ProducedYear , ";
				sql += "CertificateDate , ";
				sql += "CertificateExpiry , ";	
				sql += "CertifiedBy , ";
				sql += "NextControlDue , ";
				sql += "Placement , ";
				sql += "Wll , ";
				sql += "Swl , ";
				sql += "TypeInfo , ";
				sql += "Inactive , ";
				sql += "NotificationSent , ";
				sql += "Comment , ";
				sql += "StatusValue , ";
				sql += "BatchNo , ";
				sql += "CompanyOld , ";
				sql += "EquipmentGroup , ";
				sql += "IsDiscarded , ";
				sql += "ImportId , ";
				sql += "GlobalId , ";
				sql += "ControlCategory , ";
				sql += "Type , ";
				sql += "ProducedAccTo , ";
				sql += "Article , ";
				sql += "StoreLocation , ";
				sql += "ArticleNo , ";
				sql += "ArticleTypeInfo , ";
				sql += "IsTemporaryCreated , ";		
				sql += "ObjectState )";
				// GenerateQuestionMarkParameter(40) supplies one placeholder per column. Adding a
				// column means raising this count and adding a bind call at the matching index.
				sql += "  values(" + GenerateQuestionMarkParameter(40) + ")";
						
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, EquipmentItem item)
			{
				// Bind indexes follow the column list: key id and local id first, ObjectState last
				// at index 40.
				statement.bindLong(1, item.getKey().id);
				statement.bindString(2, item.getKey().localId);
				statement.bindString(3, item.getSerialNumber());
				statement.bindLong(4, item.getEquipmentOwner());
				statement.bindLong(5, item.getCompanyOwner());
				statement.bindString(6, item.getOwnerEquipmentID());
				statement.bindLong(7, item.getLocationId());
				statement.bindLong(8, item.getContactOwner());
				statement.bindLong(9, item.getCompanySupplier());
				statement.bindString(10, item.getMaker());
				statement.bindString(11, item.getDistributor());
				statement.bindString(12, item.getCertificate());
				statement.bindString(13, item.getProducedYear());
				// Null dates are stored as the formatted Constants.IGNORE_VALUE_DATE rather than
				// as SQL NULL.
				statement.bindString(14, Constants.DATE_TIME_FORMAT.format(item.getCertificateDate() == null ? Constants.IGNORE_VALUE_DATE : item.getCertificateDate()));
				statement.bindString(15, Constants.DATE_TIME_FORMAT.format(item.getCertificateExpiry() == null ? Constants.IGNORE_VALUE_DATE : item.getCertificateExpiry()));
				statement.bindString(16, item.getCertifiedBy());
				statement.bindString(17, Constants.DATE_TIME_FORMAT.format(item.getNextControlDue() == null ? Constants.IGNORE_VALUE_DATE : item.getNextControlDue()));
				statement.bindString(18, item.getPlacement());
				statement.bindString(19, item.getWll());
				statement.bindString(20, item.getSwl());
				statement.bindString(21, item.getTypeInfo());
				statement.bindLong(22, (item.getInactive() ? 1 : 0));
				// NotificationSent follows the same null-date rule here, although
				// synchronizeEquipment never writes this column.
				statement.bindString(23, Constants.DATE_TIME_FORMAT.format(item.getNotificationSent() == null ? Constants.IGNORE_VALUE_DATE : item.getNotificationSent()));
				statement.bindString(24, item.getComment());
				statement.bindLong(25, item.getStatusValue());
				statement.bindString(26, item.getBatchNo());
				statement.bindLong(27, item.getCompanyOld());
				statement.bindString(28, item.getEquipmentGroup());
				statement.bindLong(29, item.getIsDiscarded() ? 1 : 0);
				statement.bindString(30, item.getImportId());
				statement.bindString(31, item.getGlobalId());
				statement.bindLong(32, item.getControlCategory());
				statement.bindString(33, item.getType());
				statement.bindString(34, item.getProducedAccTo());
				statement.bindLong(35, item.getArticle());
				statement.bindString(36, item.getStoreLocation());
				statement.bindString(37, item.getArticleNo());
				statement.bindString(38, item.getArticleTypeInfo());
				statement.bindLong(39, item.getIsTemporaryCreated() ? 1 : 0);
				// ObjectState is written as the item holds it. The upsert does not reset it,
				// unlike synchronizeEquipment, which sets NONE.
				statement.bindLong(40, item.getObjectState());	
			}
		};
	}
}
