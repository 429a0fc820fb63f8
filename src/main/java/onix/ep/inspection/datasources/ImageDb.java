/*
 * Stores and reads image metadata in local SQLite tables: ImageInfos holds one row per image,
 * while ImageEquipments and ImageJobReportValues link images to equipment and to job report
 * values. Each entity is addressed by a DoubleKey, where a positive id is a server id and a
 * negative id marks a row that exists only on the device and is matched by its local id instead.
 * Writers go through BaseDb helpers, and most of them use the insert-or-replace statements built
 * at the bottom of the class. The getChanged and count methods page out the negative-id rows, and
 * the synchronize methods overwrite those local rows with server values.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DoubleKey;
import onix.ep.orderimportservice.entities.EquipmentItem;
import onix.ep.orderimportservice.entities.ImageEquipmentItem;
import onix.ep.orderimportservice.entities.ImageInfoItem;
import onix.ep.orderimportservice.entities.ImageJobReportValueItem;

/**
 * Key filters below follow the pattern (Id = ? AND Id > 0) OR (LocalId = ? AND Id < 0). For a key
 * with id 15 and local id "a1", only rows with server id 15 match; for id -1 and local id "a1",
 * only local rows with local id "a1" match. A stored row whose id is 0 matches neither branch.
 */
public class ImageDb extends BaseDb {
	/**
	 * Writes each list item with the shared ImageInfos insert-or-replace statement; the boolean
	 * result comes from BaseDb.addOrUpdateItems.
	 */
	public boolean addOrUpdateImageInfos(ArrayList<ImageInfoItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, getQueryUpdateImageInfo());
	}
	
	public boolean addOrUpdateImageEquipments(ArrayList<ImageEquipmentItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, getQueryUpdateImageEquipment());
	}
	
	public boolean addOrUpdateImageJobReportValues(ArrayList<ImageJobReportValueItem> lstObjects) {
		return addOrUpdateItems(lstObjects, true, getQueryUpdateImageJobReportValue());
	}

	/**
	 * Stores one image and links it to each given equipment inside a single executeSql callback,
	 * so all steps share the db handle. For each equipment, its unsynced links to unsynced images
	 * are removed first and then a link to this image is written; deleting before inserting keeps
	 * the new link from being swept away by the delete. An empty equipment list writes only the
	 * image before the orphan sweep.
	 */
	public boolean addOrUpdateImageForEquipments(final ImageInfoItem pic, final ArrayList<EquipmentItem> equipments) {
		return this.executeSql(true, new IExecuteQuery() {
			@Override
			public boolean execute(SQLiteDatabase db) {
				addOrUpdateItemNonSafe(db, pic, getQueryUpdateImageInfo());
				// Left null, so each deleteOfflineImagesByEquipment call compiles and closes its
				// own statement.
				SQLiteStatement deleteOfflineImages = null;
				for (EquipmentItem item : equipments) {
					deleteOfflineImagesByEquipment(db, deleteOfflineImages, item);
					ImageEquipmentItem imageEquipment = new ImageEquipmentItem();
					// The new link takes the key values of both the image and the equipment, so
					// later queries can match it by server id or by local id.
					imageEquipment.getImageInfoKey().copyValues(pic.getKey());
					imageEquipment.getEquipmentKey().copyValues(item.getKey());
					addOrUpdateItemNonSafe( db, imageEquipment, getQueryUpdateImageEquipment());
				}
				// Runs after all links are rewritten, so images whose last unsynced link was
				// deleted above are removed in the same pass.
				deleteOrphanImages();
				return true;
			}
		});
	}
	
	public void deleteAllImageInfos() {
		this.deleteAllItems("ImageInfos");
	}
	
	public void deleteAllImageEquipments() {
		this.deleteAllItems("ImageEquipments");
	}
	
	public void deleteAllImageJobReportValues() {
		this.deleteAllItems("ImageJobReportValues");
	}
	
	/**
	 * Removes ImageInfos rows whose local id is linked, through ImageJobReportValues, to any job
	 * report value of the given job report. Job report values are joined to link rows by server id
	 * when positive and by local id when negative. The link rows are not touched here;
	 * deleteImageJobReportValuesByJobReportId removes those.
	 */
	public void deleteImagesByJobReportId( DoubleKey jobReportkey){
		
		String cleanJobEquipment = "DELETE FROM ImageInfos " 
				+" WHERE ImageInfoLocalId IN ( "
				+" 	SELECT IJRV.ImageInfoLocalId FROM JobReportValues JRV " 
				+" 	INNER JOIN ImageJobReportValues IJRV ON ((JRV.JobReportValueId=IJRV.JobReportValueId AND JRV.JobReportValueId > 0) OR (JRV.JobReportValueLocalId=IJRV.JobReportValueLocalId AND JRV.JobReportValueId < 0))" 
				+" 	AND ((JRV.JobReportId = ? AND JRV.JobReportId > 0) OR (JRV.JobReportLocalId = ? AND JRV.JobReportId < 0)))";

		getDatabase().execSQL(cleanJobEquipment, new String[] {jobReportkey.id+"",jobReportkey.localId} );
	}
	
	/**
	 * Deletes link rows whose JobReportValueLocalId belongs to a job report value of the given job
	 * report. The link side is matched by the value's local id only, whether or not the link row
	 * has a server id.
	 */
	public void deleteImageJobReportValuesByJobReportId( DoubleKey jobReportkey){
		
		String cleanJobEquipment = "DELETE FROM ImageJobReportValues " 
				+" WHERE JobReportValueLocalId IN ( "
				+" 	SELECT JobReportValueLocalId FROM JobReportValues " 
				+" 	WHERE (JobReportId = ? AND JobReportId > 0) OR (JobReportLocalId = ? AND JobReportId < 0))";

		getDatabase() .execSQL(cleanJobEquipment, new String[] {jobReportkey.id+"",jobReportkey.localId} );
	}

	/**
	 * Removes unsynced links (negative ImageEquipmentId) between the given equipment and unsynced
	 * images (negative ImageInfoId). A caller may pass a compiled statement to reuse across many
	 * items; that statement stays open and belongs to the caller. When null is passed, a statement
	 * is compiled here and closed in finally, even if execute throws.
	 */
	public void deleteOfflineImagesByEquipment(SQLiteDatabase db, SQLiteStatement delete, EquipmentItem item){
		boolean created = false;
		if(delete == null) {
			String cleanJobEquipment = "DELETE FROM ImageEquipments " 
					+ " WHERE ImageEquipmentId < 0 "
					+ "  AND ((EquipmentId=? AND EquipmentId > 0) OR (EquipmentLocalId=? AND EquipmentId < 0)) "
					+ "  AND ImageInfoLocalId IN (SELECT ImageInfoLocalId FROM ImageInfos WHERE ImageInfoId < 0)";
			delete = db.compileStatement(cleanJobEquipment);
			created = true;
		}
		try {
			// Index 1 takes the server id and index 2 the local id, in the order of the two
			// placeholders in the equipment filter.
			delete .bindLong(1, item.getKey().id);
			delete.bindString(2, item.getKey().localId);
			delete .execute();
		} finally {
			if (created) delete.close();
		}
	}

	/**
	 * Deletes link rows joining the given image and equipment, each side matched by server id when
	 * positive or by local id when negative.
	 */
	public void deleteImageEquipment(DoubleKey imageInfoKey, DoubleKey equipmetKey){
		getDatabase().execSQL("DELETE FROM ImageEquipments WHERE "
				+" ((ImageInfoId = ? AND ImageInfoId > 0) OR (ImageInfoLocalId = ? AND ImageInfoId < 0)) "
				+" AND ((EquipmentId = ? AND EquipmentId > 0) OR (EquipmentLocalId = ? AND EquipmentId < 0))", new String[] { imageInfoKey.id + "",imageInfoKey.localId, equipmetKey.id + "" , equipmetKey.localId } );
	}
	
	/**
	 * Deletes unsynced links of a local-only equipment, matched by its local id.
	 */
	public void deleteAllImageEquipment(DoubleKey imageInfoKey, DoubleKey equipmetKey){
		getDatabase().execSQL("DELETE FROM ImageEquipments WHERE "
				+" (ImageEquipmentId < 0) "
				+" AND (EquipmentLocalId = ? AND EquipmentId < 0)", new String[] { equipmetKey.localId + "" } );
	}
	
	/**
	 * Deletes local-only images that no unsynced link row still references. An image with
	 * ImageInfoId -2 and local id "x" survives while ImageEquipments or ImageJobReportValues holds
	 * a row with local image id "x", a negative link id and a negative ImageInfoId. Once neither
	 * table has such a row, the image is removed. Images with a positive server id are left in
	 * place.
	 */
	public void deleteOrphanImages() {
			String
			cleanImageOrphan = "DELETE FROM ImageInfos " 
				+" WHERE ImageInfoId < 0 "
				+"    AND ImageInfoLocalId NOT IN ( "             
				+"       SELECT ImageInfoLocalId FROM ImageEquipments "
				+"       WHERE ImageEquipmentId < 0 AND ImageInfoId < 0 "
				+"    ) AND ImageInfoLocalId NOT IN ( "        
				+"       SELECT ImageInfoLocalId FROM ImageJobReportValues "
				+"       WHERE ImageJobReportValueId < 0 AND ImageInfoId < 0 "
				+"    )";
			
			getDatabase().execSQL(cleanImageOrphan);
	}

	/**
	 * Returns the images linked to one equipment. The join matches the image side by server id or
	 * by local id, depending on the sign of the image's id. The equipment filter sits in the ON
	 * clause, which for an inner join filters rows the same way a WHERE would.
	 */
	public ArrayList<ImageInfoItem> getImagesByEquipmentId(final DoubleKey key) {
		return this.getList(new IQueryData<ImageInfoItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  I.ImageInfoId , I.ImageInfoLocalId , I.ContentType , I.Description , I.ObjectState " +
						 " FROM ImageInfos I " +
						 " INNER JOIN ImageEquipments IE ON ((IE.ImageInfoId = I.ImageInfoId AND I.ImageInfoId > 0) OR (IE.ImageInfoLocalId = I.ImageInfoLocalId AND I.ImageInfoId < 0)) " +
						 " 	AND ((IE.EquipmentId = ? AND IE.EquipmentId > 0) OR (IE.EquipmentLocalId = ? AND IE.EquipmentId < 0))";
				// Sorting by ImageInfoId lists local-only images first, for example ids -3, -1, 4,
				// 9.
				sql += " Order by I.ImageInfoId ";

				return db.rawQuery(sql, new String[] {key.id+"", key.localId });
			}

			@Override
			public ImageInfoItem createItem(Cursor cur) {
				return createImageInfoItem(cur);
			}
		});
	}
	
	/**
	 * Performs the same lookup as getImagesByEquipmentId but through ImageJobReportValues. There
	 * is no ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public ArrayList<ImageInfoItem> getImagesByJobReportValueId(final DoubleKey jobReportValuekey) {
		return this.getList(new IQueryData<ImageInfoItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  I.ImageInfoId , I.ImageInfoLocalId , I.ContentType , I.Description , I.ObjectState " +
						 " FROM ImageInfos I " +
						 " INNER JOIN ImageJobReportValues IJRV ON ((IJRV.ImageInfoId = I.ImageInfoId AND I.ImageInfoId > 0) OR (IJRV.ImageInfoLocalId = I.ImageInfoLocalId AND I.ImageInfoId < 0)) " +
						 " 	AND ((IJRV.JobReportValueId = ? AND IJRV.JobReportValueId > 0) OR (IJRV.JobReportValueLocalId = ? AND IJRV.JobReportValueId < 0))";

				return db.rawQuery(sql, new String[] {jobReportValuekey.id+"", jobReportValuekey.localId });
			}

			@Override
			public ImageInfoItem createItem(Cursor cur) {
				return createImageInfoItem(cur);
			}
		});
	}

	/**
	 * Counts local-only images. The COUNT column is aliased Total so that countObjects can read it
	 * by that name.
	 */
	public int countChangedImageInfos(){
		return countObjects("Total",new IQueryCount(){
			@Override
			public Cursor execute(SQLiteDatabase db) {
				final String sql = "SELECT COUNT(*) Total FROM ImageInfos" + " WHERE ImageInfoId < 0";
				return db.rawQuery(sql, new String[]{});
			}
		});
	}
	
	/**
	 * Pages through local-only images. iFrom is the offset and iTo - iFrom the row count, so iFrom
	 * 20 and iTo 50 gives LIMIT 20,30, the 21st through 50th rows. No ORDER BY is given, so pages
	 * follow the order SQLite returns rows in.
	 */
	public ArrayList<ImageInfoItem> getChangedImageInfos(final int iFrom, final int iTo){
		return this.getList(new IQueryData<ImageInfoItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  ImageInfoId , ImageInfoLocalId , ContentType , Description , ObjectState " +
						 " FROM ImageInfos " +
						 " WHERE ImageInfoId < 0 LIMIT ?,?;";
				return db.rawQuery(sql, new String[] {iFrom+"", (iTo-iFrom)+"" });
			}

			@Override
			public ImageInfoItem createItem(Cursor cur) {
				return createImageInfoItem(cur);
			}
		});
	}

	/**
	 * Pages unsynced ImageEquipments rows using the same offset and count arithmetic as
	 * getChangedImageInfos.
	 */
	public<T> ArrayList<ImageEquipmentItem> getChangedImageEquipments(final int iFrom, final int iTo) {
		return this.getList(new IQueryData<ImageEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  ImageEquipmentId , ImageInfoId , EquipmentId , ImageInfoLocalId , EquipmentLocalId , ObjectState " +
						 " FROM ImageEquipments " +
						 " WHERE ImageEquipmentId < 0 LIMIT ?,?;";
				return db.rawQuery(sql, new String[] {iFrom+"", (iTo-iFrom)+"" });
			}

			@Override
			public ImageEquipmentItem createItem(Cursor cur) {
				return createImageEquipmentItem(cur);
			}
		});
	}
	/**
	 * Returns every link row of one equipment, both synced and unsynced.
	 */
	public<T> ArrayList<ImageEquipmentItem> getImageEquipmentsByEquipmentId(final DoubleKey key) {
		return this.getList(new IQueryData<ImageEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
				String sql = "SELECT  ImageEquipmentId , ImageInfoId , EquipmentId , ImageInfoLocalId , EquipmentLocalId , ObjectState " +
						" FROM ImageEquipments " +
						" WHERE (EquipmentId = ? AND EquipmentId > 0) OR (EquipmentLocalId = ? AND EquipmentId < 0) ";
				return db.rawQuery(sql, new String[] {key.id+"", key.localId });
			}

			@Override
			public ImageEquipmentItem createItem(Cursor cur) {
				return createImageEquipmentItem(cur);
			}
		});
	}
	
	/**
	 * Pages unsynced ImageJobReportValues rows using the same offset and count arithmetic as
	 * getChangedImageInfos.
	 */
	public ArrayList<ImageJobReportValueItem> getChangedImageJobReportValues(final int iFrom, final int iTo) {
		return this.getList(new IQueryData<ImageJobReportValueItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  ImageJobReportValueId , ImageInfoId , JobReportValueId , ImageInfoLocalId , JobReportValueLocalId , ObjectState " +
						 " FROM ImageJobReportValues " +
						 " WHERE ImageJobReportValueId < 0 LIMIT ?,?;";
				return db.rawQuery(sql, new String[] {iFrom+"", (iTo-iFrom)+"" });
			}

			@Override
			public ImageJobReportValueItem createItem(Cursor cur) {
				return createImageJobReportValueItem(cur);
			}
		});
	}
	
	/**
	 * Pages all images regardless of sync state. If iTo is less than iFrom, the count is negative,
	 * which SQLite treats as no upper limit.
	 */
	public ArrayList<ImageInfoItem> getImageInfos(final int iFrom, final int iTo) {
		return this.getList(new IQueryData<ImageInfoItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  ImageInfoId , ImageInfoLocalId , ContentType , Description , ObjectState " +
					" FROM ImageInfos " +
					" LIMIT ?,?;";
				return db.rawQuery(sql, new String[] {iFrom+"", (iTo-iFrom)+"" });
			}

			@Override
			public ImageInfoItem createItem(Cursor cur) {
				return createImageInfoItem(cur);
			}
		});
	}

	public ArrayList<ImageEquipmentItem> getImageEquipments(final int iFrom, final int iTo) {
		return this.getList(new IQueryData<ImageEquipmentItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  ImageEquipmentId , ImageInfoId , EquipmentId , ImageInfoLocalId , EquipmentLocalId , ObjectState " +
					" FROM ImageEquipments " +
					" LIMIT ?,?;";
				return db.rawQuery(sql, new String[] {iFrom+"", (iTo-iFrom)+"" });
			}

			@Override
			public ImageEquipmentItem createItem(Cursor cur) {
				return createImageEquipmentItem(cur);
			}
		});
	}

	public ArrayList<ImageJobReportValueItem> getImageJobReportValues(final int iFrom, final int iTo) {
		return this.getList(new IQueryData<ImageJobReportValueItem>() {
			@Override
			public Cursor execute(SQLiteDatabase db) {
			String sql = "SELECT  ImageJobReportValueId , ImageInfoId , JobReportValueId , ImageInfoLocalId , JobReportValueLocalId , ObjectState " +
					" FROM ImageJobReportValues " +
					" LIMIT ?,?;";
				return db.rawQuery(sql, new String[] {iFrom+"", (iTo-iFrom)+"" });
			}

			@Override
			public ImageJobReportValueItem createItem(Cursor cur) {
				return createImageJobReportValueItem(cur);
			}
		});
	}
	
	/**
	 * Applies the server's copy of an image in three separate calls. First it deletes the existing
	 * row matched by the image's key, then it writes the image with its current values. Only if
	 * that write succeeds does it set ImageInfoId on ImageEquipments rows that still point at the
	 * image's local id.
	 */
	public boolean synchronizeImageInfo(final ImageInfoItem image) {
	executeSql(true, new IExecuteQuery() {
		@Override
		public boolean execute(SQLiteDatabase db) {
			// The server id is concatenated into the SQL text; only the local id is bound as a
			// parameter.
			db.execSQL("DELETE FROM ImageInfos WHERE ((ImageInfoId= " + image.getKey().id + " AND ImageInfoId>0)"
					+ " OR (ImageInfoLocalId= ? AND ImageInfoId<0)); ", new Object[] { image.getKey().localId + "" });

			return true;
		}
	});
	// A failed write here skips the link update below and becomes the method's result.
	boolean ret = addOrUpdateItem(image, true ,new IQueryUpdate<ImageInfoItem>() {
		@Override
		public SQLiteStatement createStatement(SQLiteDatabase db) {
			String sql = " Insert or Replace into ImageInfos( ImageInfoId , ImageInfoLocalId , ContentType , Description , ObjectState )  values(?,?,?,?,?)";
			return db.compileStatement(sql);
		}

		@Override
		public void bindingStatement(SQLiteStatement statement, ImageInfoItem item) {
			statement.bindLong(1, item.getKey().id);
			statement.bindString(2, item.getKey().localId);
			statement.bindString(3, item.getContentType());
			statement.bindString(4, item.getDescription());
			statement.bindLong(5, item.getObjectState());
		}
	});

	if (ret) {
		ret = addOrUpdateItem(image, true, new IQueryUpdate<ImageInfoItem>() {

			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				// Links written while the image was local receive its server id. Only rows whose
				// ImageInfoId is still negative change, and their ImageEquipmentId is left as it
				// is.
				String sql = "UPDATE ImageEquipments SET ImageInfoId = ? WHERE ImageInfoLocalId = ? AND ImageInfoId < 0";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, ImageInfoItem item) {
				statement.bindLong(1, item.getKey().id);
				statement.bindString(2, item.getKey().localId);
			}
		});
	}

	return ret;
	}

	/**
	 * Replaces a link with the server's version. It first deletes rows matching both the image key
	 * and the equipment key, then inserts the item's ids and local ids exactly as they are held.
	 */
	public boolean synchronizeImageEquipment(final ImageEquipmentItem image) {
		executeSql(true, new IExecuteQuery() {
			@Override
			public boolean execute(SQLiteDatabase db) {
				db.execSQL("DELETE FROM ImageEquipments WHERE ((ImageInfoId= " + image.getImageInfoKey().id + " AND ImageInfoId>0)"
						+ " OR (ImageInfoLocalId=? AND ImageInfoId<0))" +
							" AND ((EquipmentId=" + image.getEquipmentKey().id + " AND EquipmentId>0)"+
									" OR (EquipmentLocalId=? AND EquipmentId<0)); ",
						new Object[] { image.getImageInfoKey().localId + "", image.getEquipmentKey().localId + "" });
				return true;
			}
		});
		return addOrUpdateItem(image, false ,new IQueryUpdate<ImageEquipmentItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "Insert or Replace into ImageEquipments( ImageEquipmentId , ImageInfoId , EquipmentId , ImageInfoLocalId , EquipmentLocalId , ObjectState )  values(?,?,?,?,?,?)";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, ImageEquipmentItem item) {
				statement.bindLong(1, item.getImageEquipmentId());
				statement.bindLong(2, item.getImageInfoKey().id);
				statement.bindLong(3, item.getEquipmentKey().id);
				statement.bindString(4, item.getImageInfoKey().localId);
				statement.bindString(5, item.getEquipmentKey().localId);
				statement.bindLong(6, item.getObjectState());
			}
		});
	}

	/**
	 * Promotes an unsynced image-to-job-report-value link in place instead of replacing it. The
	 * row is found by the image and job report value keys and must still have a negative
	 * ImageJobReportValueId. It then receives the server ids and ObjectState NONE. If no such row
	 * exists, the UPDATE changes nothing.
	 */
	public boolean synchronizeImageJobReportValue(final ImageJobReportValueItem image) {
		return addOrUpdateItem(image, false ,new IQueryUpdate<ImageJobReportValueItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
				String sql = "UPDATE ImageJobReportValues SET ImageJobReportValueId = ?, ImageInfoId =?, JobReportValueId=?, ObjectState = ?" +
						" WHERE ((ImageInfoId = ? AND ImageInfoId > 0) OR (ImageInfoLocalId = ? AND ImageInfoId < 0)) " +
						"  AND ((JobReportValueId = ? AND JobReportValueId > 0) OR (JobReportValueLocalId = ? AND JobReportValueId < 0))"+
						"	AND ImageJobReportValueId < 0";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, ImageJobReportValueItem item) {
				// Indices 1 to 4 fill the SET list and indices 5 to 8 fill the WHERE key filters,
				// in the order the placeholders appear in the SQL.
				statement.bindLong(1, item.getImageJobReportValueId());
				statement.bindLong(2, item.getImageInfoKey().id);
				statement.bindLong(3, item.getJobReportValueKey().id);
				statement.bindLong(4, Enums.ObjectState.NONE.getValue());
				statement.bindLong(5, item.getImageInfoKey().id);
				statement.bindString(6, item.getImageInfoKey().localId);
				statement.bindLong(7, item.getJobReportValueKey().id);
				statement.bindString(8, item.getJobReportValueKey().localId);
			}
		});
	}
	

	

	/**
	 * Builds an ImageInfoItem from the current cursor row. Every query feeding it must select the
	 * five columns read here by name.
	 */
	private static ImageInfoItem createImageInfoItem(Cursor cur) {
		ImageInfoItem item = new ImageInfoItem();
		setValueForDoubleKey(cur, item.getKey(),"ImageInfoId","ImageInfoLocalId");
		item.setContentType( getFieldString(cur, "ContentType") );
		item.setDescription( getFieldString(cur, "Description") );
		item.setObjectState( getFieldInteger(cur, "ObjectState") );
		return item;
	}
	
	/**
	 * Builds a link item from the current row; the cursor must carry the link id, both server ids,
	 * both local ids and ObjectState.
	 */
	private static ImageEquipmentItem createImageEquipmentItem(Cursor cur) {
		ImageEquipmentItem item = new ImageEquipmentItem();
		item.setImageEquipmentId( getFieldInteger(cur, "ImageEquipmentId") );
		setValueForDoubleKey(cur, item.getImageInfoKey(),"ImageInfoId","ImageInfoLocalId");
		setValueForDoubleKey(cur, item.getEquipmentKey(),"EquipmentId","EquipmentLocalId");
		item.setObjectState( getFieldInteger(cur, "ObjectState") );
		return item;
	}
	
	/**
	 * Builds a link item from the current row in the same way for ImageJobReportValues columns.
	 */
	private static ImageJobReportValueItem createImageJobReportValueItem(Cursor cur) {
		ImageJobReportValueItem item = new ImageJobReportValueItem();
		item.setImageJobReportValueId( getFieldInteger(cur, "ImageJobReportValueId") );
		setValueForDoubleKey(cur, item.getImageInfoKey(),"ImageInfoId","ImageInfoLocalId");
		setValueForDoubleKey(cur, item.getJobReportValueKey(),"JobReportValueId","JobReportValueLocalId");
		item.setObjectState( getFieldInteger(cur, "ObjectState") );
		return item;
	}
	
	/**
	 * Statement used by addOrUpdateImageInfos and addOrUpdateImageForEquipments. INSERT OR REPLACE
	 * replaces any existing row that collides on a unique or primary-key constraint of ImageInfos,
	 * so the same path both adds and updates.
	 */
	protected static IQueryUpdate<ImageInfoItem> getQueryUpdateImageInfo() {
		return new IQueryUpdate<ImageInfoItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
			String sql = "Insert or Replace into ImageInfos( ImageInfoId , ImageInfoLocalId , ContentType , Description , ObjectState )  " +
			"values(" + GenerateQuestionMarkParameter(5) + ")";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, ImageInfoItem item) {
				statement.bindLong(1, item.getKey().id);
				statement.bindString(2, item.getKey().localId);
				statement.bindString(3, item.getContentType());
				statement.bindString(4, item.getDescription());
				statement.bindLong(5, item.getObjectState());
			}
		};
	}
	
	/**
	 * Used by addOrUpdateImageJobReportValues. It binds the link id, both server ids, both local
	 * ids and the object state, in the order of the column list.
	 */
	protected static IQueryUpdate<ImageJobReportValueItem> getQueryUpdateImageJobReportValue() {
		return new IQueryUpdate<ImageJobReportValueItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
			String sql = "Insert or Replace into ImageJobReportValues( ImageJobReportValueId , ImageInfoId , JobReportValueId , ImageInfoLocalId , JobReportValueLocalId , ObjectState ) " +
			 " values(?,?,?,?,?,?)";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, ImageJobReportValueItem item) {
				statement.bindLong(1, item.getImageJobReportValueId());
				statement.bindLong(2, item.getImageInfoKey().id);
				statement.bindLong(3, item.getJobReportValueKey().id);
				statement.bindString(4, item.getImageInfoKey().localId);
				statement.bindString(5, item.getJobReportValueKey().localId);
				statement.bindLong(6, item.getObjectState());
			}
		};
	}
	
	/**
	 * Used by addOrUpdateImageEquipments and addOrUpdateImageForEquipments. The column list order
	 * must match bind indices 1 to 6 below.
	 */
	protected static IQueryUpdate<ImageEquipmentItem> getQueryUpdateImageEquipment() {
		return new IQueryUpdate<ImageEquipmentItem>() {
			@Override
			public SQLiteStatement createStatement(SQLiteDatabase db) {
			String sql = "Insert or Replace into ImageEquipments( ImageEquipmentId , ImageInfoId , EquipmentId , ImageInfoLocalId , EquipmentLocalId , ObjectState ) " +
			 " values(?,?,?,?,?,?)";
				return db.compileStatement(sql);
			}

			@Override
			public void bindingStatement(SQLiteStatement statement, ImageEquipmentItem item) {
				statement.bindLong(1, item.getImageEquipmentId());
				statement.bindLong(2, item.getImageInfoKey().id);
				statement.bindLong(3, item.getEquipmentKey().id);
				statement.bindString(4, item.getImageInfoKey().localId);
				statement.bindString(5, item.getEquipmentKey().localId);
				statement.bindLong(6, item.getObjectState());
			}
		};
	}

}
