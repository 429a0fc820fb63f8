/*
 * Stores and reads documents and their links to equipments, articles and jobs in the local SQLite
 * tables Documents, DocumentEquipments, DocumentArticles and DocumentJobs, using helpers inherited
 * from BaseDb. Every row carries a server id and a local id. Throughout the SQL, a positive id is
 * matched by the server id, and a negative id marks a row created offline that is matched by its
 * local id instead. Writers pass an IQueryUpdate, which compiles one INSERT OR REPLACE and binds
 * each item's fields in column order, to addOrUpdateItems. Readers pass an IQueryData to getList
 * or getItem and map rows with createDocumentItem or createDocumentEquipmentItem. Synchronization
 * first deletes the matching rows, then reinserts the server copies and moves offline link rows
 * onto the server document ids.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DocumentArticleItem;
import onix.ep.orderimportservice.entities.DocumentEquipmentItem;
import onix.ep.orderimportservice.entities.DocumentItem;
import onix.ep.orderimportservice.entities.DocumentJobItem;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.utils.Constants;

/**
 * getQueryUpdateDocument and getQueryUpdateDocumentEquipment are reused both by the list writers
 * and by the single-item writes inside the executeSql callbacks, so one column layout serves both
 * paths.
 */
public class DocumentDb extends BaseDb {
	public boolean addOrUpdateDocuments(final ArrayList<DocumentItem> lstObjects){
		return addOrUpdateItems(lstObjects, true, getQueryUpdateDocument());
	}

	public boolean addOrUpdateDocumentArticles(final ArrayList<DocumentArticleItem> lstObjects){
		return addOrUpdateItems(lstObjects, true, getQueryUpdateDocumentArticle());
	}

	public boolean addOrUpdateDocumentEquipments(final ArrayList<DocumentEquipmentItem> lstObjects){
		return addOrUpdateItems(lstObjects, true, getQueryUpdateDocumentEquipment());
	}

	public boolean addOrUpdateDocumentJobs(final ArrayList<DocumentJobItem> lstObjects){
		// Job links have no shared builder, so the statement is built inline; the six placeholders
		// match the six listed columns.
		return addOrUpdateItems(lstObjects, true, new IQueryUpdate<DocumentJobItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "Insert or Replace into DocumentJobs("
						+ " DocumentJobId "
						+ ", DocumentId "
						+ ", JobId "
						+ ", DocumentLocalId "
						+ ", JobLocalId "
						+ ", ObjectState "
						+ ")  values(" + GenerateQuestionMarkParameter(6) + ")";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					DocumentJobItem item) {
				statement.bindLong(1, item.getDocumentJobId());
				// Server ids go into columns 2 and 3 and local ids into 4 and 5, so both halves of
				// each DoubleKey are stored.
				statement.bindLong(2, item.getDocumentKey().id);
				statement.bindLong(3, item.getJobKey().id);
				statement.bindString(4, item.getDocumentKey().localId);
				statement.bindString(5, item.getJobKey().localId);
				statement.bindLong(6, item.getObjectState());
			}
		});
	}

	public boolean addOrUpdateDocumentForEquipments(final DocumentItem document, final ArrayList<EquipmentItem> equipments) {
        // Returns false without touching the database when there is nothing to link; an empty
        // equipment list counts as failure just like a null one.
        if (document == null || equipments == null || equipments.size() == 0)
            return false;

		// The document row and all its link rows are written from one callback passed to
		// executeSql with true, and the callback itself always reports success.
		return executeSql(true, new IExecuteQuery() {			
			@Override
			public boolean execute(SQLiteDatabase db) {
                // The document is written before its links, using the callback's db handle rather
                // than opening another one.
                addOrUpdateItemNonSafe(db, document, getQueryUpdateDocument());

                for (EquipmentItem item : equipments) {
                    DocumentEquipmentItem newLink = new DocumentEquipmentItem();
                    // Each new link copies both key halves from the document and from the
                    // equipment, so offline rows with negative ids stay linked through their local
                    // ids.
                    newLink.getDocumentKey().copyValues(document.getKey());
                    newLink.getEquipmentKey().copyValues(item.getKey());
                    addOrUpdateItemNonSafe(db, newLink, getQueryUpdateDocumentEquipment());
                }
				return true;
            }
        });
	}

	/**
	 * Updates document for images for equipments.
	 * It also removes the offline picture links of the equipments and the offline documents left without links.
	 */
	public boolean addOrUpdateImageForEquipments(final DocumentItem document, final ArrayList<EquipmentItem> equipments) {
		// There is no null or empty check here, so equipments must not be null because the loop
		// calls size() on it.
		return executeSql(true, new IExecuteQuery() {			
			@Override
			public boolean execute(SQLiteDatabase db) {
                addOrUpdateItemNonSafe(db, document, getQueryUpdateDocument());
                
                // oStatement is never assigned, and Java passes the reference by value, so every
                // call below receives null and compiles and closes its own DELETE statement.
                SQLiteStatement oStatement = null;
                for (int i = 0; i < equipments.size(); i++) {
                	EquipmentItem item = equipments.get(i);
                	// Old offline picture links of the equipment are removed before the new link
                	// is inserted, so the link added in this iteration is not deleted by this
                	// step.
                	deleteOfflineImagesByEquipment(db, oStatement, item);
                    DocumentEquipmentItem newLink = new DocumentEquipmentItem();
                    newLink.getDocumentKey().copyValues(document.getKey());
                    newLink.getEquipmentKey().copyValues(item.getKey());
                    addOrUpdateItemNonSafe(db, newLink, getQueryUpdateDocumentEquipment());
                }

                // Runs after all links are written, so it removes offline documents that no
                // offline link references any more, such as earlier offline pictures whose only
                // links were just deleted.
                deleteOrphanDocuments();
				return true;
            }
        });
	}

	/**
	 * Removes the offline links between the equipment and offline picture documents.
	 */
	public void deleteOfflineImagesByEquipment(SQLiteDatabase db, SQLiteStatement oStatement, EquipmentItem equipment) {
		// Records whether this method compiled the statement, so that it closes only its own and
		// leaves a caller-supplied statement open for reuse.
		boolean bOwnStatement = false;
		if (oStatement == null) {
			// Deletes only offline link rows (DocumentEquipmentId < 0) of this equipment whose
			// document is an offline picture; server equipments match by id, offline ones by local
			// id. A statement passed in by a caller must take the same two parameters in the same
			// order.
			String sql = 
					"DELETE FROM DocumentEquipments"
				+  "  WHERE DocumentEquipmentId < 0 "
				+  "  AND ((EquipmentId=? AND EquipmentId > 0) "
				+  "OR (EquipmentLocalId=? AND EquipmentId < 0)) "
				+  "  AND DocumentLocalId IN "
				+  "  ( "
				+  "   SELECT DocumentLocalId FROM Documents " 
				+  "   WHERE DocumentType = " + Enums.DocumentType.DOCUMENT_TYPE_PICTURE.getValue()
				+  "    AND DocumentId < 0)";

			oStatement = db.compileStatement(sql);
			bOwnStatement = true;
		}

		try {
			// Both halves of the key are always bound; the SQL picks the one that applies from the
			// sign of the stored EquipmentId.
			oStatement.bindLong(1, equipment.getKey().id);
			oStatement.bindString(2, equipment.getKey().localId);
			oStatement.execute();
		} finally {
			if (bOwnStatement) {
				oStatement.close();
			}
		}
	}

	public void deleteAllDocuments(){
		// Each deleteAll method empties exactly one named table through the inherited
		// deleteAllItems.
		deleteAllItems("Documents");
	}

	public void deleteAllDocumentArticles(){
		deleteAllItems("DocumentArticles");
	}

    public void deleteAllDocumentEquipments() {
        deleteAllItems("DocumentEquipments");
    }

	public void deleteAllDocumentJobs(){
		deleteAllItems("DocumentJobs");
	}

    public DocumentItem getDocumentById(final DoubleKey key) {
        return getItem(new IQueryData<DocumentItem>() {

            @Override
            public Cursor execute(SQLiteDatabase db) {
                // Both key halves are always bound, so one query serves both cases. Example: key
                // id 42 matches the row with DocumentId 42; key id -1 with local id L fails the
                // first branch and matches the offline row whose DocumentLocalId is L.
                String sql = "SELECT  DocumentId , DocumentLocalId , DocumentType , Date , ContentType , Description , ObjectState  FROM Documents"
                        + " WHERE (DocumentId = ? AND DocumentId > 0) OR (DocumentLocalId = ? AND DocumentId < 0) ";
                
                return db.rawQuery(sql, new String[]{key.id + "", key.localId});
            }

            @Override
            public DocumentItem createItem(Cursor cur) {
                return createDocumentItem(cur);
            }
        });
    }

    /**
     * Returns the active equipment-document relations of the equipment.
     */
	public ArrayList<DocumentEquipmentItem> getDocumentEquipmentsByEquipmentId(final DoubleKey key) {
		return getList(new IQueryData<DocumentEquipmentItem>() {			
			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Only links with InActive = 0 are returned; SQLite column names are
				// case-insensitive, so InActive here and Inactive elsewhere name the same column.
				String sql = "SELECT  DocumentEquipmentId , DocumentId , EquipmentId , DocumentLocalId , EquipmentLocalId , ObjectState " 
						+ " FROM DocumentEquipments" 
						+ " WHERE ((EquipmentId = ? AND EquipmentId > 0) "
						    + "OR (EquipmentLocalId = ? AND EquipmentId < 0)) "
						    + "AND InActive = 0 ";
				return db.rawQuery(sql, new String[]{key.id + "", key.localId});
			}

			@Override
			public DocumentEquipmentItem createItem(Cursor cur) {
				return createDocumentEquipmentItem(cur);
			}
		});
	}

	/**
	 * Returns list of linked documents by equipment.
	 */
	public ArrayList<DocumentItem> getDocumentsByEquipmentId(final DoubleKey key) {
		return getList(new IQueryData<DocumentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Two branches keep server and offline documents apart. A server document
				// qualifies through active links with a positive DocumentId, and an offline one
				// through active links with a negative DocumentId matched on DocumentLocalId. The
				// aliases give the result the plain column names that createDocumentItem reads.
				String sql = "";
				
				sql += " SELECT ";
				sql += " D1.DocumentId DocumentId,";
				sql += " D1.DocumentLocalId DocumentLocalId,";
				sql += " D1.DocumentType DocumentType,";
				sql += " D1.Date Date,";
				sql += " D1.ContentType ContentType,";
				sql += " D1.Description Description,";
				sql += " D1.ObjectState ObjectState";
				sql += " FROM Documents D1";
				sql += " WHERE ";
				sql += " ( "; 
				sql += "     D1.DocumentId > 0 AND D1.DocumentId IN ";
				sql += "     ( ";
				sql += "         SELECT DE1.DocumentId FROM DocumentEquipments DE1 WHERE ";
				// key.id is concatenated into the SQL as a number, while the equipment local id
				// stays a bound parameter.
				sql += "         DE1.Inactive = 0 AND ((DE1.EquipmentId=" + key.id + " AND DE1.EquipmentId > 0) ";
				sql += "         OR (DE1.EquipmentLocalId=? AND DE1.EquipmentId < 0)) AND DE1.DocumentId > 0";
				sql += "     ) ";
				sql += " ) ";
				sql += " OR ";
				sql += " ( ";
				sql += "     D1.DocumentId < 0 AND D1.DocumentLocalId IN ";
				sql += "     ( ";
				sql += "         SELECT DE2.DocumentLocalId FROM DocumentEquipments DE2 WHERE ";
				sql += "      	DE2.Inactive = 0 AND  ((DE2.EquipmentId=" + key.id + " AND DE2.EquipmentId > 0) ";
				sql += "         OR (DE2.EquipmentLocalId=? AND DE2.EquipmentId < 0)) AND DE2.DocumentId < 0";
				sql += "     ) ";
				sql += " ) ";

				// Sorted by Date, with DocumentId breaking ties between documents of the same
				// date.
				sql += " ORDER BY";
				sql += " D1.Date,";
				sql += " D1.DocumentId ASC ";
                
				// The same local id fills both placeholders, one per branch; String.valueOf turns
				// a null local id into the text "null" instead of failing.
				return db.rawQuery(sql, new String[]{String.valueOf(key.localId), String.valueOf(key.localId)});
			}

			@Override
			public DocumentItem createItem(Cursor cur) {
				return createDocumentItem(cur);
			}
		});
	}
	
	/**
	 * Returns documents by specified article id.
	 */
	public ArrayList<DocumentItem> getDocumentsByArticleId(final int iArticleId) {
		return getList(new IQueryData<DocumentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				
				// Returns only server documents (DocumentId > 0), joined on DocumentId to the
				// article's link rows; the query sets no order.
				sql += "SELECT ";
				sql += " D1.DocumentId DocumentId,";
				sql += " D1.DocumentLocalId DocumentLocalId,";
				sql += " D1.DocumentType DocumentType,";
				sql += " D1.Date Date,";
				sql += " D1.ContentType ContentType,";
				sql += " D1.Description Description,";
				sql += " D1.ObjectState ObjectState";
				sql += " FROM Documents D1";
				sql += " INNER JOIN DocumentArticles DA1 ON"; 
				sql += " \tDA1.DocumentId=D1.DocumentId AND D1.DocumentId > 0";
				sql += " \tAND DA1.ArticleId=? ";
               
				return db.rawQuery(sql, new String[]{iArticleId + ""});
			}

			@Override
			public DocumentItem createItem(Cursor cur) {
				return createDocumentItem(cur);
			}
		});
	}	
	
	/**
	 * Counts offline created documents, limited to the given type unless it is DOCUMENT_TYPE_FROM_UNKOWN.
	 * @return count of offline documents.
	 */
	public int countChangedEquipments(final Enums.DocumentType enumType) {
		return countObjects("Total", new IQueryCount() {			
			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Offline documents are those with a negative DocumentId; the count is aliased
				// Total so countObjects can read it by that column name.
				String sql = "SELECT COUNT(*) Total FROM Documents WHERE DocumentId < 0";
				Cursor cur;
				// Any type other than DOCUMENT_TYPE_FROM_UNKOWN adds a bound filter on the type's
				// numeric value.
				if (enumType != Enums.DocumentType.DOCUMENT_TYPE_FROM_UNKOWN) {
					sql += " AND DocumentType = ?";
					cur = db.rawQuery(sql, new String[] {enumType.getValue() + ""});
				} else {
					cur = db.rawQuery(sql, new String[] {});
				}
				
				return cur;
			}
		});
	}

    public ArrayList<DocumentItem> getChangedDocuments(final int iFrom, final int iTo) {
        return getList(new IQueryData<DocumentItem>() {

            @Override
            public Cursor execute(SQLiteDatabase db) {
                // LIMIT takes the offset, then the count: iFrom rows are skipped and iTo - iFrom
                // are returned, so iTo is exclusive. Example: iFrom 100 and iTo 150 give rows 100
                // through 149, and iTo equal to iFrom gives an empty list. With no ORDER BY, the
                // row order across pages is not fixed by the query.
                String sql = "SELECT  DocumentId , DocumentLocalId , DocumentType , Date , ContentType , Description , ObjectState  FROM Documents"
                        + " WHERE DocumentId < 0 LIMIT ?,?;";
                return db.rawQuery(sql, new String[]{iFrom + "", (iTo - iFrom) + ""});
            }

            @Override
            public DocumentItem createItem(Cursor cur) {
                return createDocumentItem(cur);
            }
        });
    }

	public ArrayList<DocumentEquipmentItem> getChangedDocumentEquipments(final int iFrom, final int iTo) {
		return getList(new IQueryData<DocumentEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
                String sql = "";
				// Offline links are those with a negative DocumentEquipmentId; Inactive is
				// selected so createDocumentEquipmentItem can fill it. Paging works as in
				// getChangedDocuments.
				sql += " SELECT  DocumentEquipmentId , DocumentId , EquipmentId , DocumentLocalId , EquipmentLocalId , ObjectState,  Inactive  FROM DocumentEquipments WHERE DocumentEquipmentId < 0 LIMIT ?,?;";
				return db.rawQuery(sql, new String[]{iFrom + "", (iTo - iFrom) + ""});
			}

			@Override
			public DocumentEquipmentItem createItem(Cursor cur) {
				return createDocumentEquipmentItem(cur);
			}
		});
	}
	
	public ArrayList<DocumentItem> getDocuments(final int iFrom, final int iTo) {
		return getList(new IQueryData<DocumentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				// Pages over all documents, server and offline alike, with the same offset and
				// count rule as getChangedDocuments.
				String sql = "SELECT  DocumentId , DocumentLocalId , DocumentType , Date , ContentType , Description , ObjectState  FROM Documents"
						+ " LIMIT ?,?;";
				return db.rawQuery(sql, new String[]{iFrom + "", (iTo - iFrom) + ""});
			}

			@Override
			public DocumentItem createItem(Cursor cur) {
				return createDocumentItem(cur);
			}
		});
	}
	
	public ArrayList<DocumentEquipmentItem> getDocumentEquipments(final int iFrom, final int iTo) {
		return getList(new IQueryData<DocumentEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "";
				// Pages over all link rows, active and inactive, with the same offset and count
				// rule.
				sql += " SELECT  DocumentEquipmentId , DocumentId , EquipmentId , DocumentLocalId , EquipmentLocalId , ObjectState,  Inactive  FROM DocumentEquipments LIMIT ?,?;";
				return db.rawQuery(sql, new String[]{iFrom + "", (iTo - iFrom) + ""});
			}

			@Override
			public DocumentEquipmentItem createItem(Cursor cur) {
				return createDocumentEquipmentItem(cur);
			}
		});
	}

	public boolean synchronizeDocuments(final ArrayList<DocumentItem> documents) {
		// Each document gets its own executeSql call, so old rows are removed one document at a
		// time before any insert. The server copy is matched by id, and an offline row with the
		// same local id is removed too, so the offline copy does not remain beside the server one.
		for (final DocumentItem documentItem : documents) {
			executeSql(true, new IExecuteQuery() {
				@Override
				public boolean execute(SQLiteDatabase db) {
					// The id is concatenated into the SQL, while the local id is bound as a
					// parameter.
					db.execSQL("DELETE FROM Documents WHERE ("
							+ "(DocumentId=" + documentItem.getKey().id + " AND DocumentId>0) OR "
							+ "(DocumentLocalId=? AND DocumentId<0)); ",
							new Object[]{String.valueOf(documentItem.getKey().localId)});
					return true;
				}
			});
		}

		// Reinserts the server copies with the same columns and binding as getQueryUpdateDocument.
		boolean ret = addOrUpdateItems(documents, false, new IQueryUpdate<DocumentItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = " Insert or Replace into Documents("
						+ " DocumentId"
						+ " , DocumentLocalId"
						+ " , DocumentType" 
						+ " , Date" 
						+ " , ContentType"
						+ " , Description"
						+ " , ObjectState"
						+ " ) "
						+ " values(" + GenerateQuestionMarkParameter(7) + ")";

				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					DocumentItem item) {

				statement.bindLong(1, item.getKey().id);
				statement.bindString(2, item.getKey().localId);
				statement.bindLong(3, item.getDocumentType());
				// A null date is stored as the formatted Constants.IGNORE_VALUE_DATE, so the Date
				// column always receives a formatted string.
				statement.bindString(4, Constants.DATE_TIME_FORMAT.format(((item.getDate() == null) ? Constants.IGNORE_VALUE_DATE : item.getDate())));
				statement.bindString(5, item.getContentType());
				statement.bindString(6, item.getDescription());
				statement.bindLong(7, item.getObjectState());

			}
		});

		// Link rows are rewritten only when the inserts succeeded.
		if (ret) {
			// Replace the local document ids of the offline DocumentEquipment records with the server ids
			ret = addOrUpdateItems(documents, false, new IQueryUpdate<DocumentItem>() {
				@Override
				public SQLiteStatement createStatement(SQLiteDatabase db) {
					// Example: an offline link row with DocumentId -5 and DocumentLocalId L gets
					// DocumentId 42 once the server returns that document with id 42 and local id
					// L. Rows that already hold a positive DocumentId are left alone, and
					// afterwards the lookups match the link by server id.
					String sql = " UPDATE DocumentEquipments SET DocumentId"
							+ " = ?"
							+ " WHERE DocumentLocalId = ?"
							+ " AND DocumentId < 0";

					return db.compileStatement(sql);
				}

				@Override
				public void bindingStatement(SQLiteStatement statement,
						DocumentItem item) {
					statement.bindLong(1, item.getKey().id);
					statement.bindString(2, item.getKey().localId);
				}
			});
		}
		// The result reflects only the insert and link-update steps.
		return ret;
	}
	
	public boolean synchronizeDocumentEquipments(final ArrayList<DocumentEquipmentItem> documentEquipemnts) {
		for (final DocumentEquipmentItem documentEquipmentItem : documentEquipemnts) {
			executeSql(true, new IExecuteQuery() {
				@Override
				public boolean execute(SQLiteDatabase db) {
					// Deletes the existing row for each pair; the document side and the equipment
					// side each match by server id when positive, or by local id when negative.
					db.execSQL("DELETE FROM DocumentEquipments WHERE ("
							+ "(DocumentId= " + documentEquipmentItem.getDocumentKey().id + " AND DocumentId>0) OR "
							+ "(DocumentLocalId=? AND DocumentId<0)) " 
							+ " AND ("
							+ "(EquipmentId=" + documentEquipmentItem.getEquipmentKey().id + " AND EquipmentId>0) OR "
							+ "(EquipmentLocalId=? AND EquipmentId<0)); ",
							new Object[]{String.valueOf(documentEquipmentItem.getDocumentKey().localId),
									String.valueOf(documentEquipmentItem.getEquipmentKey().localId)});
					return true;
				}
			});
		}
		
		// Links are reinserted after all the deletes have run.
		return addOrUpdateItems(documentEquipemnts, true, new IQueryUpdate<DocumentEquipmentItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = " Insert or Replace into DocumentEquipments("
						+ " DocumentEquipmentId"
						+ " , DocumentId" 
						+ " , EquipmentId" 
						+ " , DocumentLocalId"
						+ " , EquipmentLocalId"
						+ " , ObjectState"
						+ " ,Inactive"
						+ ") "
						+ " values ("+ GenerateQuestionMarkParameter(7) + ")";

				return  db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					DocumentEquipmentItem item) {
				statement.bindLong(1, item.getDocumentEquipmentId());
				statement.bindLong(2, item.getDocumentKey().id);
				statement.bindLong(3, item.getEquipmentKey().id);
				statement.bindString(4, item.getDocumentKey().localId);
				statement.bindString(5, item.getEquipmentKey().localId);
                // Every synchronized link is stored with ObjectState NONE, whatever state the item
                // carries; Inactive is stored as 1 or 0.
                statement.bindLong(6, Enums.ObjectState.NONE.getValue());
				statement.bindLong(7, item.getInactive() ? 1 : 0);
			}
		});
	}

	public void deleteDocumentEquipment(DoubleKey equipmentKey, DoubleKey documentKey) {
		// Removes one document–equipment link directly on getDatabase(), outside executeSql; the
		// parameters are bound in placeholder order: document id, document local id, equipment id,
		// equipment local id.
		getDatabase().execSQL("DELETE FROM DocumentEquipments WHERE "
				+ " ((DocumentId = ? AND DocumentId > 0) OR (DocumentLocalId = ? AND DocumentId < 0)) "
				+ "  AND ((EquipmentId = ? AND EquipmentId > 0) OR (EquipmentLocalId = ? AND EquipmentId < 0))",
                new String[]{documentKey.id + "", documentKey.localId, equipmentKey.id + "", equipmentKey.localId});
    }

    /**
     * Permanently deletes all offline relations for equipment.
     */
    public void deleteAllDocumentEquipment(DoubleKey equipmentKey, DoubleKey documentKey) {
        // Matches only rows whose EquipmentId equals equipmentKey.id and is negative, so a
        // positive equipment id deletes nothing; only links with a negative DocumentId are
        // removed.
        getDatabase().execSQL("DELETE FROM DocumentEquipments WHERE "
                + " (DocumentId < 0)"
                + "   AND (EquipmentId = ? AND EquipmentId < 0)",
                new String[]{equipmentKey.id + ""});
	}

	
	protected void deleteOrphanDocuments(){
		// An offline document is kept only while its local id appears in a link row with a
		// negative DocumentEquipmentId and DocumentId; server documents (DocumentId > 0) are never
		// deleted here.
		getDatabase().execSQL("DELETE FROM Documents WHERE DocumentId < 0 "
            + "   AND DocumentLocalId NOT IN "
            + "   ( "
            + "      SELECT DocumentLocalId FROM DocumentEquipments"
            + "      WHERE DocumentEquipmentId < 0 AND DocumentId < 0 "
            + "   )");
	}

	/**
	 * Reads columns by name, so every query feeding it must return exactly these column names,
	 * which the join queries ensure by aliasing the D1 columns.
	 */
	private static DocumentItem createDocumentItem(Cursor cur) {
		DocumentItem item = new DocumentItem();

		// setValueForDoubleKey fills both halves of the key from the two named columns.
		setValueForDoubleKey(cur, item.getKey(), "DocumentId", "DocumentLocalId");
		item.setDocumentType(getFieldInteger(cur, "DocumentType"));
        item.setDate(getFieldDate(cur, "Date"));
		item.setContentType(getFieldString(cur, "ContentType"));
		item.setDescription(getFieldString(cur, "Description"));
		item.setObjectState(getFieldInteger(cur, "ObjectState"));

		return item;
	}

	/**
	 * Fills the document key and the equipment key from their paired id and local-id columns, and
	 * reads Inactive as a boolean.
	 */
	private static DocumentEquipmentItem createDocumentEquipmentItem(Cursor cur) {
		DocumentEquipmentItem item = new DocumentEquipmentItem();

		item.setDocumentEquipmentId(getFieldInteger(cur, "DocumentEquipmentId"));
		setValueForDoubleKey(cur, item.getDocumentKey(), "DocumentId", "DocumentLocalId");
		setValueForDoubleKey(cur, item.getEquipmentKey(), "EquipmentId", "EquipmentLocalId");
		item.setObjectState(getFieldInteger(cur, "ObjectState"));
		item.setInactive(getFieldBoolean(cur, "Inactive"));

		return (item);
	}

	/**
	 * Builds a new builder on each call; the bind indexes 1 to 7 must follow the column order in
	 * the SQL.
	 */
	protected static IQueryUpdate<DocumentItem> getQueryUpdateDocument(){
		return new IQueryUpdate<DocumentItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "Insert or Replace into Documents("
						+ " DocumentId"
						+ " , DocumentLocalId" 
						+ " , DocumentType" 
						+ " , Date" 
						+ " , ContentType"
						+ " , Description"
						+ " , ObjectState"
						+ " ) "
						+ " values(" + GenerateQuestionMarkParameter(7) + ")";

				return (db.compileStatement(sql));
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					DocumentItem item) {

				statement.bindLong(1, item.getKey().id);
				statement.bindString(2, item.getKey().localId);
				statement.bindLong(3, item.getDocumentType());
				statement.bindString(4, Constants.DATE_TIME_FORMAT.format(((item.getDate() == null) ? Constants.IGNORE_VALUE_DATE : item.getDate())));
				statement.bindString(5, item.getContentType());
				statement.bindString(6, item.getDescription());
				statement.bindLong(7, item.getObjectState());

			}
		};

	}

	/**
	 * Article links bind plain id and local-id fields of the item instead of DoubleKeys.
	 */
	protected static IQueryUpdate<DocumentArticleItem> getQueryUpdateDocumentArticle(){
		return new IQueryUpdate<DocumentArticleItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "Insert or Replace into DocumentArticles("
						+ " DocumentArticleId" 
						+ " , DocumentId" 
						+ " , ArticleId" 
						+ " , DocumentLocalId" 
						+ " , ArticleLocalId" 
						+ " , ObjectState" 
						+ ") values("+ GenerateQuestionMarkParameter(6) + ")";

				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					DocumentArticleItem item) {

				statement.bindLong(1, item.getDocumentArticleId());
				statement.bindLong(2, item.getDocumentId());
				statement.bindLong(3, item.getArticleId());
				statement.bindString(4, item.getDocumentLocalId());
				statement.bindString(5, item.getArticleLocalId());
				statement.bindLong(6, item.getObjectState());

			}
		};

	}

	/**
	 * Unlike synchronizeDocumentEquipments, this builder stores the item's own ObjectState; it is
	 * used both by addOrUpdateDocumentEquipments and by the single-link writes in the executeSql
	 * callbacks.
	 */
	protected static IQueryUpdate<DocumentEquipmentItem> getQueryUpdateDocumentEquipment(){
		return new IQueryUpdate<DocumentEquipmentItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "Insert or Replace into DocumentEquipments("
						+ " DocumentEquipmentId"
						+ " , DocumentId" 
						+ " , EquipmentId" 
						+ " , DocumentLocalId"
						+ " , EquipmentLocalId"
						+ " , ObjectState"
						+ " ,Inactive"
						+ ")  values("+ GenerateQuestionMarkParameter(7) + ")";

				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement,
					DocumentEquipmentItem item) {
				statement.bindLong(1, item.getDocumentEquipmentId());
				statement.bindLong(2, item.getDocumentKey().id);
				statement.bindLong(3, item.getEquipmentKey().id);
				statement.bindString(4, item.getDocumentKey().localId);
				statement.bindString(5, item.getEquipmentKey().localId);
				statement.bindLong(6, item.getObjectState());
				statement.bindLong(7, item.getInactive() ? 1 : 0);
			}
		};

	}

}
