/*
 * Stores and reads inspection data sheets in SQLite: data sets, the data values that belong to
 * them, and the data sheet items that give each value its caption and type. Each row carries a
 * pair of keys, a numeric id and a text local id. The queries treat a positive id as the identity
 * and fall back to the local id only when the id is negative, so an id of zero matches neither
 * branch. Writes go through IQueryUpdate objects: createStatement compiles an INSERT OR REPLACE
 * and bindingStatement fills it by position. Reads go through IQueryData objects whose cursor rows
 * are turned into items by the two static create methods. The synchronize methods delete the row
 * matching the incoming key before inserting, and the changed-row queries page through rows whose
 * ObjectState differs from NONE.
 */
package onix.ep.inspection.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.entities.DataSetItem;
import onix.ep.orderimportservice.entities.DataSheetItemItem;
import onix.ep.orderimportservice.entities.DataValueItem;
import onix.ep.orderimportservice.entities.DoubleKey;

/**
 * All database work is handed to BaseDb helpers such as executeSql, getItem, getList and
 * addOrUpdateItems, each given a callback that runs against the SQLiteDatabase they supply.
 */
public class DataSheetDb extends BaseDb {
    public DataSheetDb() {
        super();
    }

    public boolean addOrUpdateDataSets(ArrayList<DataSetItem> lstObjects) {
        // Uses the shared statement from getQueryUpdateDataSet. synchronizeDataSet carries its own
        // copy of the same nine columns in the same order.
        return addOrUpdateItems(lstObjects, true, getQueryUpdateDataSet());
    }

    public boolean addOrUpdateDataValues(ArrayList<DataValueItem> lstObjects) {
        // Uses the shared twelve-column statement from getQueryUpdateDataValue, the same layout
        // synchronizeDataValues writes.
        return addOrUpdateItems(lstObjects, true, getQueryUpdateDataValue());
    }


    public boolean addOrUpdateDataSheetItems(ArrayList<DataSheetItemItem> lstObjects) {
        // The DataSheetItems statement is built inline. Its seven columns, the seven placeholders
        // and bind indices 1 to 7 must stay in step.
        return addOrUpdateItems(lstObjects, true, new IQueryUpdate<DataSheetItemItem>() {
            @Override
            public SQLiteStatement createStatement(final SQLiteDatabase db) {
                // - Create Stament -----------------------------
                final String sql = "Insert or Replace into DataSheetItems( "
                        + " DataSheetItemId , "
                        + " DataSheetItemLocalId , "
                        + " Description , "
                        + " Caption , "
                        + " DataType , "
                        + " DataSheetFieldId , "
                        + " ObjectState "
                        + ")  values("
                        + GenerateQuestionMarkParameter(7) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(final SQLiteStatement statement, final DataSheetItemItem item) {
                // - Bind Statement -----------------------------
                statement.bindLong(1, item.getKey().id);
                // Local id, description and caption go through bindString, and Android's
                // SQLiteStatement.bindString throws IllegalArgumentException on null, so these
                // fields need non-null values.
                statement.bindString(2, item.getKey().localId);
                statement.bindString(3, item.getDescription());
                statement.bindString(4, item.getCaption());
                statement.bindLong(5, item.getDataType());
                statement.bindLong(6, item.getDataSheetFieldId());
                statement.bindLong(7, item.getObjectState());
            }
        });
    }

    /**
     * Removes only data sets still identified by local id (DataSetId below zero), optionally
     * narrowed to one equipment by its local id.
     */
    public boolean deleteAllUnusedDataSetsByEquipmentLocalId(final DoubleKey equipmentKey) {

        return executeSql(false, new IExecuteQuery() {
            @Override
            public boolean execute(SQLiteDatabase db) {
                // A null key or an empty local id leaves this text empty and takes the unfiltered
                // branch, deleting the local-only data sets of every equipment. A null localId
                // becomes the text "null" through the concatenation and so takes the filtered
                // branch instead.
                String equipmentLocalId = "";
                if (equipmentKey != null) {
                    equipmentLocalId = equipmentKey.localId + "";
                }
                if ("".equals(equipmentLocalId)) {
                    db.execSQL("DELETE FROM DataSets where (DataSetId  < 0) ", new String[]{});
                } else {
                    db.execSQL("DELETE FROM DataSets where (DataSetId  < 0 and EquipmentLocalId = ?) ", new String[]{equipmentLocalId});
                }
                return true;
            }
        });
    }

    public boolean deleteAllDataSetsByEquipment(final DoubleKey equipmentKey) {
        return executeSql(false, new IExecuteQuery() {
            @Override
            public boolean execute(SQLiteDatabase db) {
                // Only EquipmentLocalId is compared, and only for equipment without a positive id
                // (EquipmentId below zero). The key's numeric id is not used, so data sets of
                // equipment with a positive EquipmentId are kept even when the local id matches.
                db.execSQL("DELETE FROM DataSets where (EquipmentId < 0 and EquipmentLocalId = ?) ", new String[]{equipmentKey.localId + ""});
                return true;
            }
        });
    }

    public boolean deleteAllDataValuesByDatasetId(final DoubleKey datasetKey) {
        return executeSql(false, new IExecuteQuery() {
            @Override
            public boolean execute(SQLiteDatabase db) {
                // Both parts of the key must match, unlike the reads, which switch on the sign of
                // the id. For example, key (7, "a1") deletes values with DataSetId 7 and
                // DataSetLocalId "a1", but not a row with DataSetId 7 and another local id.
                db.execSQL("DELETE FROM DataValues where (DataSetId = ? and DataSetLocalId = ?)", new String[]{datasetKey.id + "", datasetKey.localId + ""});
                return true;
            }
        });
    }

    public void deleteAllDataSets() {
        deleteAllItems("DataSets");
    }

    /**
     * Removes data sets tied to an article and to nothing else, together with their values.
     */
    public void cleanDataSetsOfArticles() {

        // The boolean from executeSql is dropped, so the caller cannot tell whether the cleanup
        // ran.
        executeSql(false, new IExecuteQuery() {
            @Override
            public boolean execute(SQLiteDatabase db) {

                // Values go first because their subquery reads the same DataSets rows; deleting
                // the sets first would leave the subquery empty and the values behind. ifnull
                // makes NULL links count as 0, and a NULL EquipmentLocalId as empty text of length
                // 0, so unset links pass the tests.
                db.execSQL("DELETE FROM DataValues WHERE DataSetId IN ("
                        + " SELECT DataSetId FROM DataSets "
                        + "  WHERE (ArticleId > 0)"
                        + "		AND (ifnull(ArticleOrderItemId, 0) <= 0) "
                        + "		AND (ifnull(EquipmentId, 0) <= 0) AND (length(ifnull(EquipmentLocalId, '')) <= 12)"
                        + "		AND (ifnull(JobId, 0) <= 0) "
                        + "		AND (ifnull(JobEquipmentId, 0) <= 0) ) ");


                // Carries the same conditions as the subquery above. The two have to be edited
                // together, or values and sets will be removed for different rows.
                db.execSQL("DELETE FROM DataSets WHERE (ArticleId > 0)"
                        + "		AND (ifnull(ArticleOrderItemId, 0) <= 0) "
                        + "		AND (ifnull(EquipmentId, 0) <= 0) AND (length(ifnull(EquipmentLocalId, '')) <= 12)"
                        + "		AND (ifnull(JobId, 0) <= 0) "
                        + "		AND (ifnull(JobEquipmentId, 0) <= 0) ");


                return true;
            }
        });

    }

    public void deleteAllDataValues() {
        deleteAllItems("DataValues");
    }

    public void deleteAllDataSheetItems() {
        deleteAllItems("DataSheetItems");
    }


    /**
     * Finds the data set bound to equipment alone. Job equipment, job, article and article order
     * item ids must all be below zero, and a NULL in any of them fails the comparison and excludes
     * the row.
     */
    public DataSetItem getDataSetByEquipmentId(final DoubleKey key) {
        return getItem(new IQueryData<DataSetItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " EquipmentId , "
                        + " EquipmentLocalId , "
                        + " JobEquipmentId , "
                        + " JobId , "
                        + " ArticleId , "
                        + " ArticleOrderItemId , "
                        + " ObjectState "
                        + " FROM DataSets "
                        + "WHERE "
                        + "JobEquipmentId < 0 AND JobId < 0 AND ArticleId < 0 AND ArticleOrderItemId < 0 AND "
                        + "((EquipmentId = ? AND EquipmentId > 0) OR (EquipmentLocalId = ? AND EquipmentId < 0))";
                // Both key parts are bound every time, and the sign tests in the SQL pick which
                // one counts. For example, key (15, "x") matches EquipmentId 15, while key (-3,
                // "x") matches only rows with EquipmentLocalId "x" and a negative EquipmentId.
                return db.rawQuery(sql, new String[]{key.id + "", key.localId});

            }

            @Override
            public DataSetItem createItem(Cursor cur) {
                return createDataSetItem(cur);
            }
        });
    }

    /**
     * Only ArticleId is filtered, so a data set that also links to equipment, a job or an order
     * item for the same article is a candidate too. Which row comes back when several match
     * depends on getItem and the cursor order.
     */
    public DataSetItem getDataSetByArticleId(final int iArticleId) {
        return getItem(new IQueryData<DataSetItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                String sql = "SELECT "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " EquipmentId , "
                        + " EquipmentLocalId , "
                        + " JobEquipmentId , "
                        + " JobId , "
                        + " ArticleId , "
                        + " ArticleOrderItemId , "
                        + " ObjectState "
                        + " FROM DataSets "
                        + "WHERE "
                        + "ArticleId = ? ";
                return db.rawQuery(sql, new String[]{iArticleId + ""});

            }

            @Override
            public DataSetItem createItem(Cursor cur) {
                return createDataSetItem(cur);
            }
        });
    }


    public ArrayList<DataValueItem> getDataValuesByDataSetId(final DoubleKey key) {
        return getList(new IQueryData<DataValueItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                // The inner join drops any value whose DataSheetItemId has no row in
                // DataSheetItems or is not positive. Caption is aliased to Name, and DataType
                // comes from the sheet item; these are the two columns createDataValueItem reads
                // beyond the DataValues table.
                String sql = "SELECT "
                        + " DV.DataValueId , "
                        + " DV.DataValueLocalId , "
                        + " DV.DataSetId , "
                        + " DV.DataSetLocalId , "
                        + " DV.DataSheetItemId , "
                        + " DV.DataSheetItemLocalId , "
                        + " DV.DataStringShort , "
                        + " DV.DataStringLong , "
                        + " DV.DataInteger , "
                        + " DV.DataFloat , "
                        + " DV.Sort , "
                        + " DSI.Caption Name , "
                        + " DSI.DataType DataType , "
                        + " DV.ObjectState "
                        + " FROM DataValues DV "
                        + " INNER JOIN DataSheetItems DSI "
                        + " ON (DV.DataSheetItemId = DSI.DataSheetItemId AND DSI.DataSheetItemId > 0) "
                        + " where "
                        + "((DV.DataSetId = ? AND DV.DataSetId > 0) OR (DV.DataSetLocalId = ? AND DV.DataSetId < 0)) "
                        + " ORDER BY DV.sort,DSI.DataSheetItemId,DV.DataValueId COLLATE NOCASE";
                // Rows come back ordered by Sort, then sheet item id, then value id. COLLATE
                // NOCASE applies only to that last term. The data set key follows the same sign
                // rule as getDataSetByEquipmentId.
                return db.rawQuery(sql, new String[]{key.id + "", key.localId});
            }

            @Override
            public DataValueItem createItem(Cursor cur) {
                return createDataValueItem(cur);
            }
        });
    }

    /**
     * Pages through data sets whose ObjectState is not NONE. iFrom is the zero-based offset and
     * iTo the exclusive end.
     */
    public ArrayList<DataSetItem> getChangedDataSets(final int iFrom, final int iTo) {
        return getList(new IQueryData<DataSetItem>() {
            @Override
            public Cursor execute(SQLiteDatabase db) {
                final String sql = "SELECT "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " EquipmentId , "
                        + " EquipmentLocalId , "
                        + " JobEquipmentId , "
                        + " JobId , "
                        + " ArticleId , "
                        + " ArticleOrderItemId , "
                        + " ObjectState "
                        + " FROM DataSets "
                        + "WHERE ObjectState <> ? "
                        + "LIMIT ?,?;";
                // LIMIT offset,count takes the count as iTo minus iFrom, so iFrom 100 and iTo 150
                // return at most rows 100 to 149. iTo equal to iFrom gives zero rows, and iTo
                // below iFrom gives a negative count, which SQLite treats as no limit.
                return db.rawQuery(sql, new String[]{Enums.ObjectState.NONE.getValue() + "", iFrom + "", (iTo - iFrom) + ""});
            }

            @Override
            public DataSetItem createItem(final Cursor cur) {
                return createDataSetItem(cur);
            }
        });
    }

    public ArrayList<DataValueItem> getChangedDataValues(final int iFrom, final int iTo) {
        return getList(new IQueryData<DataValueItem>() {
            @Override
            public Cursor execute(final SQLiteDatabase db) {
                // Reads DataValues alone with no join, so the Name and DataType columns that
                // createDataValueItem asks for are absent from this cursor.
                final String sql = "SELECT "
                        + " DataValueId , "
                        + " DataValueLocalId , "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " DataSheetItemId , "
                        + " DataSheetItemLocalId , "
                        + " DataStringShort , "
                        + " DataStringLong , "
                        + " DataInteger , "
                        + " DataFloat , "
                        + " Sort , "
                        + " ObjectState "
                        + " FROM DataValues "
                        + "WHERE ObjectState <> ? "
                        + "LIMIT ?,?;";
                // Same paging rule as getChangedDataSets: offset iFrom, count iTo minus iFrom.
                return db.rawQuery(sql, new String[]{Enums.ObjectState.NONE.getValue() + "", iFrom + "", (iTo - iFrom) + ""});
            }

            @Override
            public DataValueItem createItem(final Cursor cur) {
                return createDataValueItem(cur);
            }
        });
    }

    /**
     * Replaces one stored data set with the given version and returns the insert's result.
     */
    public boolean synchronizeDataSet(final DataSetItem dataSet) {

        // The outcome of the delete is not checked; only the insert below decides the return
        // value.
        executeSql(false, new IExecuteQuery() {
            @Override
            public boolean execute(final SQLiteDatabase db) {
                // The delete catches the row under either key form. For a data set with id 42 and
                // local id "x", it removes the row with DataSetId 42 and any row still stored as
                // local id "x" with a negative id, so a set first saved locally is not kept beside
                // its server copy. The numeric id is written into the SQL text, while the local id
                // is bound.
                db.execSQL("DELETE FROM DataSets "
                        + "WHERE ((DataSetId = " + dataSet.getKey().id + " AND DataSetId > 0) OR (DataSetLocalId=? AND DataSetId<0)); ",
                        new String[]{String.valueOf(dataSet.getKey().localId)});
                return true;
            }
        });

        // The insert has to run after the delete. Reversed, the delete would remove the row just
        // written, since its keys match the delete's condition.
        return addOrUpdateItem(dataSet, false, new IQueryUpdate<DataSetItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                // Keeps the same nine columns and bind order as getQueryUpdateDataSet, so both
                // paths write identical rows.
                String sql = " Insert or Replace into DataSets( "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " EquipmentId , "
                        + " EquipmentLocalId , "
                        + " JobEquipmentId , "
                        + " JobId , "
                        + " ArticleId , "
                        + " ArticleOrderItemId , "
                        + " ObjectState "
                        + ")  values("
                        + GenerateQuestionMarkParameter(9) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(final SQLiteStatement statement, final DataSetItem item) {
                statement.bindLong(1, item.getKey().id);
                statement.bindString(2, item.getKey().localId);
                statement.bindLong(3, item.getEquipmentKey().id);
                statement.bindString(4, item.getEquipmentKey().localId);
                statement.bindLong(5, item.getJobEquipmentId());
                statement.bindLong(6, item.getJobId());
                statement.bindLong(7, item.getArticleId());
                statement.bindLong(8, item.getArticleOrderItemId());
                statement.bindLong(9, item.getObjectState());
            }
        });

    }

    /**
     * Each value gets its own delete through a separate executeSql call, and then all values are
     * inserted in one addOrUpdateItems call. An empty list performs no delete and passes an empty
     * list to the insert.
     */
    public boolean synchronizeDataValues(final ArrayList<DataValueItem> dataValues) {
        for (final DataValueItem dataValueItem : dataValues) {

            executeSql(false, new IExecuteQuery() {
                @Override
                public boolean execute(SQLiteDatabase db) {
                    // Same key rule as synchronizeDataSet: a positive DataValueId, or the local id
                    // for rows whose id is negative.
                    db.execSQL("DELETE FROM DataValues "
                            + "WHERE ((DataValueId= " + dataValueItem.getKey().id + " AND DataValueId>0) OR (DataValueLocalId= ? AND DataValueId<0)); ",
                            new String[]{String.valueOf(dataValueItem.getKey().localId)});
                    return true;
                }
            });

        }

        return addOrUpdateItems(dataValues, true, new IQueryUpdate<DataValueItem>() {
            @Override
            public SQLiteStatement createStatement(final SQLiteDatabase db) {
                // - Create Stament -----------------------------
                final String sql = " Insert or Replace into DataValues( "
                        + " DataValueId , "
                        + " DataValueLocalId , "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " DataSheetItemId , "
                        + " DataSheetItemLocalId , "
                        + " DataStringShort , "
                        + " DataStringLong , "
                        + " DataInteger , "
                        + " DataFloat , "
                        + " Sort , "
                        + " ObjectState "
                        + ")  values("
                        + GenerateQuestionMarkParameter(12) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(final SQLiteStatement statement, final DataValueItem item) {
                // - Bind Statement -----------------------------
                statement.bindLong(1, item.getKey().id);
                statement.bindString(2, item.getKey().localId);
                statement.bindLong(3, item.getDataSetKey().id);
                statement.bindString(4, item.getDataSetKey().localId);
                statement.bindLong(5, item.getDataSheetItemKey().id);
                statement.bindString(6, item.getDataSheetItemKey().localId);
                // DataStringShort and DataStringLong go through bindString, so they need non-null
                // values.
                statement.bindString(7, item.getDataStringShort());
                statement.bindString(8, item.getDataStringLong());
                statement.bindLong(9, item.getDataInteger());
                // DataFloat is bound as the text of the float, so 2.5f is stored from "2.5".
                statement.bindString(10, item.getDataFloat() + "");
                statement.bindLong(11, item.getSort());
                statement.bindLong(12, item.getObjectState());
            }
        });
    }

    // region [ Creata Object ]

    private static DataSetItem createDataSetItem(Cursor cur) {
        // Columns are read by name, so every SELECT that feeds this method must return these exact
        // column names, including both the id and local id of each key.
        DataSetItem item = new DataSetItem();

        setValueForDoubleKey(cur, item.getKey(), "DataSetId", "DataSetLocalId");
        setValueForDoubleKey(cur, item.getEquipmentKey(), "EquipmentId", "EquipmentLocalId");

        item.setJobEquipmentId(getFieldInteger(cur, "JobEquipmentId"));
        item.setJobId(getFieldInteger(cur, "JobId"));
        item.setArticleId(getFieldInteger(cur, "ArticleId"));
        item.setArticleOrderItemId(getFieldInteger(cur, "ArticleOrderItemId"));
        item.setObjectState(getFieldInteger(cur, "ObjectState"));

        return item;
    }

    /**
     * Used by both value queries. Its column names must match the DataValues select lists and the
     * Name and DataType aliases in the join.
     */
    private static DataValueItem createDataValueItem(Cursor cur) {
        DataValueItem item = new DataValueItem();
        setValueForDoubleKey(cur, item.getKey(), "DataValueId", "DataValueLocalId");
        setValueForDoubleKey(cur, item.getDataSetKey(), "DataSetId", "DataSetLocalId");
        setValueForDoubleKey(cur, item.getDataSheetItemKey(), "DataSheetItemId", "DataSheetItemLocalId");

        item.setDataStringShort(getFieldString(cur, "DataStringShort"));
        item.setDataStringLong(getFieldString(cur, "DataStringLong"));
        item.setDataInteger(getFieldInteger(cur, "DataInteger"));
        item.setDataFloat(getFieldFloat(cur, "DataFloat"));
        // DataType and Name are supplied only by the join in getDataValuesByDataSetId. For
        // getChangedDataValues, their values depend on how getFieldInteger and getFieldString
        // handle a column the cursor lacks.
        item.setDataType(getFieldInteger(cur, "DataType"));
        item.setSort(getFieldInteger(cur, "Sort"));
        item.setObjectState(getFieldInteger(cur, "ObjectState"));

        item.setName(getFieldString(cur, "Name"));
        return item;
    }

    // endregion
    // region [ Create SQLiteStatement ]

    protected static IQueryUpdate<DataSetItem> getQueryUpdateDataSet() {
        // Shared DataSets writer for addOrUpdateDataSets. The count passed to
        // GenerateQuestionMarkParameter must equal the nine listed columns and the highest bind
        // index.
        return new IQueryUpdate<DataSetItem>() {
            @Override
            public SQLiteStatement createStatement(SQLiteDatabase db) {
                final String sql = "Insert or Replace into DataSets( "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " EquipmentId , "
                        + " EquipmentLocalId , "
                        + " JobEquipmentId , "
                        + " JobId , "
                        + " ArticleId , "
                        + " ArticleOrderItemId , "
                        + " ObjectState "
                        + ")  values("
                        + GenerateQuestionMarkParameter(9) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(final SQLiteStatement statement, final DataSetItem item) {
                // Bind indices follow the column list order above, so reordering a column means
                // renumbering every bind after it.
                statement.bindLong(1, item.getKey().id);
                statement.bindString(2, item.getKey().localId);
                statement.bindLong(3, item.getEquipmentKey().id);
                statement.bindString(4, item.getEquipmentKey().localId);
                statement.bindLong(5, item.getJobEquipmentId());
                statement.bindLong(6, item.getJobId());
                statement.bindLong(7, item.getArticleId());
                statement.bindLong(8, item.getArticleOrderItemId());
                statement.bindLong(9, item.getObjectState());
            }
        };
    }

    /**
     * Shared DataValues writer with twelve columns, twelve placeholders and bind indices 1 to 12.
     * Name and DataType are not stored here, because reads take them from DataSheetItems.
     */
    protected static IQueryUpdate<DataValueItem> getQueryUpdateDataValue() {
        return new IQueryUpdate<DataValueItem>() {
            @Override
            public SQLiteStatement createStatement(final SQLiteDatabase db) {
                final String sql = "Insert or Replace into DataValues( "
                        + " DataValueId , "
                        + " DataValueLocalId , "
                        + " DataSetId , "
                        + " DataSetLocalId , "
                        + " DataSheetItemId , "
                        + " DataSheetItemLocalId , "
                        + " DataStringShort , "
                        + " DataStringLong , "
                        + " DataInteger , "
                        + " DataFloat , "
                        + " Sort , "
                        + " ObjectState "
                        + ")  values("
                        + GenerateQuestionMarkParameter(12) + ")";
                return db.compileStatement(sql);
            }

            @Override
            public void bindingStatement(final SQLiteStatement statement, final DataValueItem item) {
                statement.bindLong(1, item.getKey().id);
                statement.bindString(2, item.getKey().localId);
                statement.bindLong(3, item.getDataSetKey().id);
                statement.bindString(4, item.getDataSetKey().localId);
                statement.bindLong(5, item.getDataSheetItemKey().id);
                statement.bindString(6, item.getDataSheetItemKey().localId);
                // The two string fields are bound with bindString and need non-null values.
                // DataFloat at index 10 is bound as the float's decimal text.
                statement.bindString(7, item.getDataStringShort());
                statement.bindString(8, item.getDataStringLong());
                statement.bindLong(9, item.getDataInteger());
                statement.bindString(10, item.getDataFloat() + "");
                statement.bindLong(11, item.getSort());
                statement.bindLong(12, item.getObjectState());
            }
        };
    }

    // endregion

}
