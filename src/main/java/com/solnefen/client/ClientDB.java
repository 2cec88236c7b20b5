/*
 * Stores clients in one SQLite table, clienthistory, through SQLiteOpenHelper, and converts rows
 * to and from Client objects. Rows are added one at a time with addClient or replaced wholesale
 * with updateClients. They are read back all together sorted by name or singly by _id, and edited
 * in two groups of fields. Reads take the key, creation time and the four city and state columns
 * by fixed cursor index, so they depend on the column order of CREATE_TABLE_CLIENT_HISTORY
 * together with select *. Every method that opens the database, except clearClientList, closes it
 * before returning, so no connection is held between calls.
 */
package com.solnefen.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.solnefen.modal.client.response.Client;

import java.io.IOException;
import java.util.ArrayList;

public class ClientDB extends SQLiteOpenHelper {

	private long numOfRowsUpdated;
	String PRIMARY_KEY = "_id";
	String TABLE_CLIENT_HISTORY = "clienthistory";
	String CLIENT_HISTORY_NAME = "name";
	String CLIENT_HISTORY_EMAIL = "email";
	String CLIENT_HISTORY_PHONE = "phone";
	String CLIENT_HISTORY_BILLING_ADDRESS = "billing_address";
	String CLIENT_HISTORY_BILLING_ZIPCODE = "billing_zip";
	String CLIENT_HISTORY_SHIPPING_ADDRESS = "shipping_address";
	String CLIENT_HISTORY_SHIPPING_ZIPCODE = "shipping_zip";
	String CLIENT_HISTORY_NOTES = "notes";
	String CLIENT_HISTORY_KEY = "key";
	String CLIENT_HISTORY_CREATION_TIME = "creation_time";

	/**
	 * Column order fixes cursor indexes: _id 0, name 1, email 2, phone 3, billing_address 4,
	 * billing_zip 5, shipping_address 6, shipping_zip 7, notes 8, key 9, creation_time 10,
	 * billing_state 11, billing_city 12, shipping_state 13, shipping_city 14; a column added
	 * before key would shift every fixed index used by the reads.
	 */
	String CREATE_TABLE_CLIENT_HISTORY = "create table " + TABLE_CLIENT_HISTORY + " (" + PRIMARY_KEY
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + CLIENT_HISTORY_NAME + " VARCHAR, "
			+ CLIENT_HISTORY_EMAIL + " VARCHAR, " + CLIENT_HISTORY_PHONE + " VARCHAR, " + CLIENT_HISTORY_BILLING_ADDRESS
			+ " VARCHAR, " + CLIENT_HISTORY_BILLING_ZIPCODE + "  VARCHAR, " + CLIENT_HISTORY_SHIPPING_ADDRESS
			+ " VARCHAR, " + CLIENT_HISTORY_SHIPPING_ZIPCODE + ", " + CLIENT_HISTORY_NOTES + " VARCHAR," + CLIENT_HISTORY_KEY + "  VARCHAR,"
			+ CLIENT_HISTORY_CREATION_TIME + "  VARCHAR,billing_state  VARCHAR,billing_city  VARCHAR,shipping_state  VARCHAR,shipping_city  VARCHAR)";

	/**
	 * Sorting by name keeps clients with the same first letter together, which first-letter
	 * headers such as ClientAdapter's rely on when given this list.
	 */
	String CLIENT_HISTORY_GET_QUERY = "select * from " + TABLE_CLIENT_HISTORY + " order by " + CLIENT_HISTORY_NAME;
	/**
	 * getClientById appends the id directly to this text, so the query is complete only after
	 * concatenation.
	 */
	String CLIENT_HISTORY_GET_QUERY_BY_ID = "select * from " + TABLE_CLIENT_HISTORY + " where " + PRIMARY_KEY + "=";
	/**
	 * isEmailExist completes this with a ? placeholder bound to the email.
	 */
	String CLIENT_HISTORY_GET_QUERY_BY_EMAIL = "select * from " + TABLE_CLIENT_HISTORY + " where "
			+ CLIENT_HISTORY_EMAIL + "=";
	String CLIENT_HISTORY_UPDATE_QUERY = "update " + TABLE_CLIENT_HISTORY + " set " + CLIENT_HISTORY_NAME + " =? , "
			+ CLIENT_HISTORY_EMAIL + " = ?, " + CLIENT_HISTORY_PHONE + " =?, " + CLIENT_HISTORY_BILLING_ADDRESS + " =?, "
			+ CLIENT_HISTORY_BILLING_ZIPCODE + "  =?, " + CLIENT_HISTORY_SHIPPING_ADDRESS + " =?, "
			+ CLIENT_HISTORY_SHIPPING_ZIPCODE + "=?, " + CLIENT_HISTORY_NOTES + " =?  where " + PRIMARY_KEY + "=?";

	public ClientDB(Context context) {
		// Version 4; raising it makes existing databases run onUpgrade when next opened.
		super(context, "client_database", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CLIENT_HISTORY);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates the table, so any version change discards every stored client rather
		// than migrating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT_HISTORY);
		db.execSQL(CREATE_TABLE_CLIENT_HISTORY);

	}

	/**
	 * Returns the new row's _id, or 0 when client is null. bindString does not take null, so every
	 * getter used here must return a non-null string; updateClients substitutes empty strings
	 * instead.
	 */
	public int addClient(Client client) throws IOException {
		int id = 0;
		if (client != null) {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
			SQLiteStatement stmt = sqLiteDatabase
					.compileStatement("insert into clienthistory (name, email, phone,billing_address,billing_zip,shipping_address,shipping_zip,notes,key ,creation_time,"
							+ "billing_state"
							+ ","
							+ "billing_city"
							+ ","
							+ "shipping_state"
							+ "," + "shipping_city" + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			stmt.bindString(1, client.getName());
			stmt.bindString(2, client.getEmail());
			stmt.bindString(3, client.getPhone());
			stmt.bindString(4, client.getBillingAddress());
			stmt.bindString(5, client.getBillingPostalCode());
			stmt.bindString(6, client.getShippingAddress());
			stmt.bindString(7, client.getShippingPostalCode());
			stmt.bindString(8, client.getNotes());
			stmt.bindString(9, client.getKey());
			stmt.bindString(10, client.getCreationTimestamp());
			stmt.bindString(11, client.getBillingState());
			stmt.bindString(12, client.getBillingCity());
			stmt.bindString(13, client.getShippingState());
			stmt.bindString(14, client.getShippingCity());

			stmt.execute();
			// Reads the id back as the largest _id; with AUTOINCREMENT a fresh insert gets an id
			// above all earlier ones, so right after the insert this is the new row.
			String selectId = "select max(_id) from " + TABLE_CLIENT_HISTORY;
			Cursor cursor = sqLiteDatabase.rawQuery(selectId, null);
			// With no row the id stays 0.
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();

			sqLiteDatabase.close();

		}
		return id;
	}

	// Getting all clients ordered by name

	public ArrayList<Client> getClients() throws IOException {
		// Builds one Client per row in name order; an exception while reading ends the loop and
		// returns the clients gathered so far, and an empty table gives an empty list.
		ArrayList<Client> clients = new ArrayList<Client>();
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(CLIENT_HISTORY_GET_QUERY, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						Client client = new Client();
						// Index 0 is _id; the next columns are looked up by name, while key and
						// the later columns use their fixed positions.
						client.setId(cursor.getInt(0));
						client.setName(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_NAME)));
						client.setEmail(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_EMAIL)));
						client.setPhone(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_PHONE)));
						client.setBillingAddress(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_BILLING_ADDRESS)));
						client.setBillingPostalCode(cursor.getString(cursor
								.getColumnIndex(CLIENT_HISTORY_BILLING_ZIPCODE)));
						client.setShippingAddress(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_SHIPPING_ADDRESS)));
						client.setShippingPostalCode(cursor.getString(cursor
								.getColumnIndex(CLIENT_HISTORY_SHIPPING_ZIPCODE)));
						client.setNotes(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_NOTES)));
						client.setKey(cursor.getString(9));
						client.setCreationTimestamp(cursor.getString(10));
						client.setBillingState(cursor.getString(11));
						client.setBillingCity(cursor.getString(12));
						client.setShippingState(cursor.getString(13));
						client.setShippingCity(cursor.getString(14));
						clients.add(client);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			}
			cursor.close();
		}
		sqLiteDatabase.close();

		return clients;
	}

	/**
	 * Returns a new empty Client when no row has this id; _id is the primary key, so at most one
	 * row matches and the loop fills the object once.
	 */
	public Client getClientById(int id) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Client client = new Client();
		String query = CLIENT_HISTORY_GET_QUERY_BY_ID + id;
		Cursor cursor = sqLiteDatabase.rawQuery(query, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						client.setId(cursor.getInt(0));
						client.setName(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_NAME)));
						client.setEmail(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_EMAIL)));
						client.setPhone(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_PHONE)));
						client.setBillingAddress(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_BILLING_ADDRESS)));
						client.setBillingPostalCode(cursor.getString(cursor
								.getColumnIndex(CLIENT_HISTORY_BILLING_ZIPCODE)));
						client.setShippingAddress(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_SHIPPING_ADDRESS)));
						client.setShippingPostalCode(cursor.getString(cursor
								.getColumnIndex(CLIENT_HISTORY_SHIPPING_ZIPCODE)));
						client.setNotes(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_NOTES)));
						client.setKey(cursor.getString(cursor.getColumnIndex(CLIENT_HISTORY_KEY)));
						client.setKey(cursor.getString(9));
						client.setCreationTimestamp(cursor.getString(10));
						client.setBillingState(cursor.getString(11));
						client.setBillingCity(cursor.getString(12));
						client.setShippingState(cursor.getString(13));
						client.setShippingCity(cursor.getString(14));
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			}
			cursor.close();
		}
		sqLiteDatabase.close();
		return client;
	}

	/**
	 * Writes every editable field except key and creation_time, which updateClientKey sets; the
	 * row is chosen by client.getId() passed as a string argument, and an id with no row changes
	 * nothing.
	 */
	public void updateClientById(Client client) {
		if (client != null) {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(CLIENT_HISTORY_NAME, client.getName());
			contentValues.put(CLIENT_HISTORY_EMAIL, client.getEmail());
			contentValues.put(CLIENT_HISTORY_PHONE, client.getPhone());
			contentValues.put(CLIENT_HISTORY_BILLING_ADDRESS, client.getBillingAddress());
			contentValues.put(CLIENT_HISTORY_BILLING_ZIPCODE, client.getBillingPostalCode());
			contentValues.put(CLIENT_HISTORY_SHIPPING_ADDRESS, client.getShippingAddress());
			contentValues.put(CLIENT_HISTORY_SHIPPING_ZIPCODE, client.getShippingPostalCode());
			contentValues.put(CLIENT_HISTORY_NOTES, client.getNotes());
			contentValues.put("billing_state", client.getBillingState());
			contentValues.put("billing_city", client.getBillingCity());
			contentValues.put("shipping_state", client.getShippingState());
			contentValues.put("shipping_city", client.getShippingCity());
			sqLiteDatabase.update(TABLE_CLIENT_HISTORY, contentValues, PRIMARY_KEY + "=?",
					new String[] { client.getId() + "" });
			sqLiteDatabase.close();
		}

	}

	/**
	 * Sets only the key, creation time and city and state columns of the row whose _id equals
	 * client.getId(); no other field of client is read.
	 */
	public void updateClientKey(Client client, String key, String creationTime, String billingCity,
			String billingState, String shippingCity, String shippingState) {
		if (client != null) {
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(CLIENT_HISTORY_KEY, key);
			contentValues.put(CLIENT_HISTORY_CREATION_TIME, creationTime);
			contentValues.put("billing_state", billingState);
			contentValues.put("billing_city", billingCity);
			contentValues.put("shipping_state", shippingState);
			contentValues.put("shipping_city", shippingCity);
			sqLiteDatabase.update(TABLE_CLIENT_HISTORY, contentValues, PRIMARY_KEY + "=?",
					new String[] { client.getId() + "" });
			sqLiteDatabase.close();
		}

	}

	/**
	 * Replaces the whole table with allClients in list order: the table is dropped and recreated,
	 * then each client is inserted. The ids held by the Client objects are not written, so SQLite
	 * assigns fresh _id values.
	 */
	public void updateClients(ArrayList<Client> allClients) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT_HISTORY);
		sqLiteDatabase.execSQL(CREATE_TABLE_CLIENT_HISTORY);

		for (Client client : allClients) {
			SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into clienthistory (name, email, phone,"
					+ "billing_address,billing_zip,shipping_address,shipping_zip,notes,key ,creation_time,"
					+ "billing_state," + "billing_city," + "shipping_state," + "shipping_city"
					+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// A null value is stored as an empty string because bindString rejects null.
			stmt.bindString(1, client.getName() == null ? "" : client.getName());
			stmt.bindString(2, client.getEmail() == null ? "" : client.getEmail());
			stmt.bindString(3, client.getPhone() == null ? "" : client.getPhone());
			stmt.bindString(4, client.getBillingAddress() == null ? "" : client.getBillingAddress());
			stmt.bindString(5, client.getBillingPostalCode() == null ? "" : client.getBillingPostalCode());
			stmt.bindString(6, client.getShippingAddress() == null ? "" : client.getShippingAddress());
			stmt.bindString(7, client.getShippingPostalCode() == null ? "" : client.getShippingPostalCode());
			stmt.bindString(8, client.getNotes() == null ? "" : client.getNotes());
			stmt.bindString(9, client.getKey() == null ? "" : client.getKey());
			stmt.bindString(10, client.getCreationTimestamp() == null ? "" : client.getCreationTimestamp());
			stmt.bindString(11, client.getBillingState() == null ? "" : client.getBillingState());
			stmt.bindString(12, client.getBillingCity() == null ? "" : client.getBillingCity());
			stmt.bindString(13, client.getShippingState() == null ? "" : client.getShippingState());
			stmt.bindString(14, client.getShippingCity() == null ? "" : client.getShippingCity());

			stmt.execute();
		}
		sqLiteDatabase.close();

	}

	/**
	 * Drops the table without recreating it; updateClients recreates it before inserting.
	 */
	public void clearClientList() {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT_HISTORY);
	}

	/**
	 * True when at least one row has exactly this email; SQL equality on text compares case as
	 * well, so "A@x" and "a@x" differ.
	 */
	public boolean isEmailExist(String email) {
		boolean isExist = false;
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		Client client = new Client();
		String query = CLIENT_HISTORY_GET_QUERY_BY_EMAIL + "?";
		// a null email can never match a row
		Cursor cursor = email == null ? null : sqLiteDatabase.rawQuery(query, new String[] { email });
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					isExist = true;
				}
			} catch (Exception e) {
			}
			cursor.close();
		}
		sqLiteDatabase.close();

		return isExist;
	}
}
