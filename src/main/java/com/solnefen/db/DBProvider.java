/*
 * Routes content URIs to DBHelper's tables and runs the matching SQLiteDatabase call on the shared
 * helper's database. Every operation first resolves its URI through getTableName, so an unmatched
 * URI throws IllegalArgumentException before any SQL runs. query registers its cursor on the table
 * URI, and writes call notifyChange so those cursors learn of changes. insert notifies on the new
 * row's URI, while update, delete and bulkInsert notify on the table URI.
 */
package com.solnefen.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Exposes DBHelper's tables under the authority "com.solnefen.views.provider", one path per table.
 * getTableName is the single map from match codes to table names.
 */
public class DBProvider extends ContentProvider implements DBConstant {
    /**
     * Codes 100 to 116 link this matcher, the switch in insert and getTableName, so a new table
     * needs the same code in all three. Paths have no wildcard, so a URI with a row id appended,
     * such as .../merchant_info/5, matches nothing and is rejected.
     */
    static private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.solnefen.views.provider", "payment_history",
                100);
        uriMatcher.addURI("com.solnefen.views.provider", "merchent_profile",
                101);
        uriMatcher.addURI("com.solnefen.views.provider", "merchent_account",
                102);
        uriMatcher.addURI("com.solnefen.views.provider", "transaction_history",
                103);
        uriMatcher.addURI("com.solnefen.views.provider", "preset_items",
                104);
        uriMatcher.addURI("com.solnefen.views.provider", "credit_card_image",
                105);
        uriMatcher.addURI("com.solnefen.views.provider", "invoice_history",
                106);
        uriMatcher.addURI("com.solnefen.views.provider", "invoice_history_items",
                107);
        uriMatcher.addURI("com.solnefen.views.provider", "transaction_history_items",
                108);
        uriMatcher.addURI("com.solnefen.views.provider", "merchant_info",
                109);
        uriMatcher.addURI("com.solnefen.views.provider", "force_app_update",
                110);
        uriMatcher.addURI("com.solnefen.views.provider", "online_orders",
                111);
        uriMatcher.addURI("com.solnefen.views.provider", "online_orders_items",
                112);

        uriMatcher.addURI("com.solnefen.views.provider", "partner_deatils",
                113);

        uriMatcher.addURI("com.solnefen.views.provider", "charge_transaction",
                114);
        uriMatcher.addURI("com.solnefen.views.provider", "invoice_transaction",
                115);
        uriMatcher.addURI("com.solnefen.views.provider", "transaction_preset_items",
                116);
    }

    /**
     * Both accessors go through getInstance, so reads and writes share one helper. The first call
     * may create or upgrade the database file.
     */
    private SQLiteDatabase getWritableDb() {
        return DBHelper.getInstance(getContext()).getWritableDatabase();
    }

    private SQLiteDatabase getReadableDb() {
        return DBHelper.getInstance(getContext()).getReadableDatabase();
    }

    /**
     * The row for this table is removed from SQLITE_SEQUENCE first, so new AUTOINCREMENT ids
     * restart from the largest remaining id plus one. For example, with ids 1 to 5 and every row
     * deleted, the next insert gets 1 rather than 6. This happens even when the selection removes
     * only some rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDb();
        String tableName = getTableName(uri);
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + tableName + "'");
        int numberofRwEfferected = db.delete(tableName, selection, selectionArgs);
        // Observers of transaction_history and preset_items get no notification from deletes, and
        // neither does any table when zero rows were removed.
        if (!tableName.equals("transaction_history") && !tableName.equals("preset_items") && numberofRwEfferected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return numberofRwEfferected;
    }

    /**
     * Returns null for every URI, so no MIME type is ever reported.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getWritableDb();
        Uri contentUri;
        // An unmatched URI already throws inside getTableName on the next line, before the switch.
        // The switch picks the DBConstant base URI that the returned row URI is built from; code
        // 100 keeps the name getTableName gave.
        int uriCode = uriMatcher.match(uri);
        String tableName = getTableName(uri);
        long rowId;
        switch (uriCode) {
            case 100:
                contentUri = PAYMENT_HISTORY_URI;
                break;
            case 101:
                tableName = "merchent_profile";
                contentUri = MERCHANT_PROFILE_URI;
                break;
            case 102:
                tableName = "merchent_account";
                contentUri = MERCHANT_ACCOUNT_URI;
                break;
            case 103:
                tableName = "transaction_history";
                contentUri = TRANSACTION_HISTORY_URI;
                break;
            case 104:
                tableName = "preset_items";
                contentUri = PRESET_ITEM_URI;
                break;
            case 105:
                tableName = "credit_card_image";
                contentUri = CREDIT_CARD_IMAGE_URI;
                break;
            case 106:
                tableName = "invoice_history";
                contentUri = INVOICE_HISTORY_URI;
                break;
            case 107:
                tableName = "invoice_history_items";
                contentUri = INVOICE_HISTORY_ITEM_URI;
                break;
            case 108:
                tableName = "transaction_history_items";
                contentUri = TRANSACTION_HISTORY_ITEM_URI;
                break;
            case 109:
                tableName = "merchant_info";
                contentUri = MERCHANT_INFO_URI;
                break;
            case 110:
                tableName = "force_app_update";
                contentUri = FORCE_APPUPDATE_URI;
                break;
            case 111:
                tableName = "online_orders";
                contentUri = ONLINE_ORDERS_URI;
                break;
            case 112:
                tableName = "online_orders_items";
                contentUri = ONLINE_ORDERS_ITEMS_URI;
                break;
            case 114:
                tableName = "charge_transaction";
                contentUri = CHARGE_TRANSACTION_URI;
                break;
            case 113:

                tableName = "partner_deatils";
                contentUri = PARTNER_DETAILS_URI;
                break;
            case 115:
                tableName = "invoice_transaction";
                contentUri = INVOICE_TRANSACTION_URI;
                break;
            case 116:
                tableName = "transaction_preset_items";
                contentUri = TRANSACTION_PRESET_ITEM_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown Table");
        }
        rowId = db.insert(tableName, null, values);
        // db.insert reports failure by returning -1 instead of throwing, and this check turns that
        // into an exception.
        if (rowId <= 0) {
            throw new IllegalArgumentException("Database insertion failed.");
        }
        // For rowId 7 the result is the table's base URI with "/7" appended. That row URI is also
        // what observers are notified with.
        Uri rowUri = ContentUris.withAppendedId(contentUri, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    /**
     * Only constructs the helper, which does not open the file. Creation or upgrade waits until
     * the first getWritableDb or getReadableDb call.
     */
    @Override
    public boolean onCreate() {
        DBHelper.getInstance(getContext());

        return true;
    }

    /**
     * A null projection returns all columns, and grouping and having are always null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName(uri));
        Cursor c = queryBuilder.query(getReadableDb(), projection, selection,
                selectionArgs, null, null, sortOrder);
        // setNotificationUri registers for descendant URIs as well, so inserts notifying a row URI
        // under this table also refresh the cursor.
        if (!c.isClosed()) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Notifies the table URI even when zero rows changed. It returns the number of rows updated,
     * not inserted.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String table = getTableName(uri);
        int numInserted = 0;
        SQLiteDatabase sqlDB = getWritableDb();
        sqlDB.beginTransaction();
        try {
            numInserted = sqlDB.update(table, values, selection, selectionArgs);

            sqlDB.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            sqlDB.endTransaction();
        }

        return numInserted;
    }

    /**
     * All rows go in one transaction. Any failure ends it without setTransactionSuccessful, which
     * rolls back rows already inserted from the batch. An empty array commits nothing, still
     * notifies, and returns 0. The count returned is the array length.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTableName(uri);
        int numInserted = 0;
        SQLiteDatabase sqlDB = getWritableDb();
        sqlDB.beginTransaction();
        try {

            for (ContentValues cv : values) {
                // insertOrThrow throws on errors such as constraint violations, and the id check
                // covers any non-positive id. Both paths end in the catch below.
                long newID = sqlDB.insertOrThrow(table, null, cv);
                if (newID <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            sqlDB.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            numInserted = values.length;
        } catch (Exception e) {
            throw new SQLException("Database operation failed");
        } finally {
            sqlDB.endTransaction();
        }
        return numInserted;
    }

    /**
     * Maps each match code to its table name. NO_MATCH (-1) and any other unknown code throw
     * IllegalArgumentException.
     */
    private String getTableName(Uri uri) {
        int uriCode = uriMatcher.match(uri);
        String tableName;
        switch (uriCode) {
            case 100:
                tableName = "payment_history";
                break;
            case 101:
                tableName = "merchent_profile";
                break;
            case 102:
                tableName = "merchent_account";
                break;
            case 103:
                tableName = "transaction_history";
                break;
            case 104:
                tableName = "preset_items";
                break;
            case 105:
                tableName = "credit_card_image";
                break;
            case 106:
                tableName = "invoice_history";
                break;
            case 107:
                tableName = "invoice_history_items";
                break;
            case 108:
                tableName = "transaction_history_items";
                break;
            case 109:
                tableName = "merchant_info";
                break;
            case 110:
                tableName = "force_app_update";
                break;
            case 111:
                tableName = "online_orders";
                break;
            case 112:
                tableName = "online_orders_items";
                break;
            case 113:
                tableName = "partner_deatils";
                break;
            case 114:
                tableName = "charge_transaction";
                break;
            case 115:
                tableName = "invoice_transaction";
                break;
            case 116:
                tableName = "transaction_preset_items";
                break;
            default:
                throw new IllegalArgumentException("Unknown Table");
        }
        return tableName;
    }
}
