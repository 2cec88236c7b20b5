/*
 * Defines the app's SQLite schema of seventeen tables in a database file named "FlintDb", and
 * hands out one shared helper for it. SQLiteOpenHelper calls onCreate the first time the file is
 * opened, and every CREATE TABLE statement runs there. When the stored schema version is below 27
 * it calls onUpgrade instead, which drops those same tables and rebuilds them through onCreate.
 * DBProvider reaches the database only through getInstance. Its URI matcher maps to these table
 * names, so a new or renamed table must change in onCreate, onUpgrade and DBProvider together.
 */
package com.solnefen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper implements DBConstant {
	/**
	 * Holds the first helper built by getInstance. Later calls reuse it and ignore the Context
	 * they pass.
	 */
	private static DBHelper helper;

	/**
	 * Version 27 is compared with the version stored in the file. Raising it makes the next open
	 * run onUpgrade, which discards every stored row. A null cursor factory means the default
	 * cursors are used.
	 */
	public DBHelper(Context context) {
		super(context, "FlintDb", null, 27);
	}

	/**
	 * Builds the helper lazily on the first call and returns that same object afterwards. Every
	 * caller therefore shares one SQLiteOpenHelper and the database it caches.
	 */
	public static DBHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBHelper(context);
		}

		return helper;
	}

	/**
	 * Each table gets an autoincrementing _ID key. Most other columns are declared varchar, which
	 * gives them TEXT affinity in SQLite, so amounts, timestamps and flags are stored and read
	 * back as strings. The statements run in order; if one throws, the exception leaves creation
	 * incomplete and the error reaches the caller that opened the database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// This table holds only the row id column.
		db.execSQL(
				"create table payment_history"
						+ " ( "
						+ BaseColumns._ID
						+ "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
						+ " ) ");
		// Each profile is kept whole in a single blob column. The next table stores accounts the
		// same way.
		db.execSQL(
				"create table merchent_profile"
						+ " ( "
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "profile blob )");

		db.execSQL(
				"create table merchent_account"
						+ " ( "
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "account blob )");
		// The key column here is the value that transaction_history_items rows point to.
		db.execSQL(
				"create table transaction_history"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "amount varchar ,creationTimestamp"
						+ " varchar ,key varchar ,taxAmount"
						+ " varchar ,tipAmount varchar ,itemName"
						+ " varchar ,chargeId varchar ,cardType"
						+ " varchar ,cardLast4Digits varchar ,"
						+ "consumerContact varchar ,memo varchar ,"
						+ "state varchar ,providerAuthCode"
						+ " varchar ,paymentGatewayResponse varchar,"
						+ " timeStamp varchar, feeApplied varchar, "
						+ "netPayment varchar, "
						+ "firstName varchar, lastName varchar,consumerContactSms varchar)");

		// The column list is identical to transaction_preset_items below, so a change here belongs
		// there too. displayOrder compares as text while displayOrderInt has INTEGER affinity and
		// compares as a number. For example, "10" sorts before "9" in the first but after 9 in the
		// second.
		db.execSQL(
				"create table preset_items"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "key varchar ,"
						+ "amount varchar ,"
						+ "itemName varchar ,"
						+ "displayOrder varchar ,"
						+ "quantity varchar,"
						+ "isTaxable varchar,"
						+ "total varchar,"
						+ "subTotal varchar,"
						+ "itemType varchar,"
						+ "taxAmount varchar,"
						+ "currencyAmount varchar ,"
						+ "totalCurrencyAmount varchar,"
						+ "displayOrderInt int,"
						+ "presetItemSelectedForDeletion int,"
						+ "presetItemCustom int)");
		// Each image is one row with the picture bytes in a BLOB column.
		db.execSQL("create table credit_card_image"
				+ "(" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,image"
				+ " BLOB )");

		db.execSQL(
				"create table invoice_history"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "amount varchar ,"
						+ "creationTimestamp varchar ,"
						+ "key varchar ,"
						+ "name varchar ,"
						+ "email varchar ,"
						+ "notes varchar , "
						+ "phone varchar ,"
						+ "timeStamp varchar ,"
						+ "dueDate varchar ,"
						+ "status varchar ,"
						+ "invoiceNo varchar ,"
						+ "purchaseOrderNo varchar ,"
						+ "copyMerchant varchar ,"
						+ "sendDate varchar ,"
						+ "paidDate varchar, "
						+ "firstName varchar, "
						+ "lastName varchar)");

		// Item rows attach to an invoice by carrying the same key value. SQLite checks a FOREIGN
		// KEY clause only when foreign-key enforcement is switched on for the connection, and
		// nothing in this class switches it on.
		db.execSQL(
				"create table invoice_history_items"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "itemType varchar ,"
						+ "itemName varchar ,"
						+ "price varchar ,"
						+ "quantity varchar ,"
						+ "subTotal varchar ,"
						+ "taxAmount varchar ,"
						+ "total varchar ,"
						+ "key varchar , FOREIGN KEY ( "
						+ "key"
						+ " ) REFERENCES "
						+ "invoice_history"
						+ " ( "
						+ "key"
						+ " ) )");

		// Same shape as invoice_history_items, but linked to transaction_history by key.
		db.execSQL(
				"create table transaction_history_items"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "itemType varchar ,"
						+ "itemName varchar ,"
						+ "price varchar ,"
						+ "quantity varchar ,"
						+ "subTotal varchar ,"
						+ "taxAmount varchar ,"
						+ "total varchar ,"
						+ "key varchar , FOREIGN KEY ( "
						+ "key"
						+ " ) REFERENCES "
						+ "transaction_history"
						+ " ( "
						+ "key"
						+ " ) )");
		// The trailing numbers are each column's position in a full-row cursor. Adding a column
		// anywhere but the end would shift every later position.
		db.execSQL(
				"create table merchant_info"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," // 0

						+ "creationTimestamp varchar ," // 1
						+ "key varchar ," // 2
						+ "businessType varchar ,"// 3
						+ "businessName varchar ,"// 4
						+ "businessDescription varchar ,"// 5
						+ "defaultMemo varchar ,"// 6
						+ "addressStreet1 varchar ,"// 7
						+ "addressStreet2 varchar ,"// 8
						+ "addressCity varchar ," // 9
						+ "addressState varchar ," // 10
						+ "addressPostalCode varchar ,"// 11
						+ "addressCountry varchar ,"// 12
						+ "firstName varchar ,"// 13
						+ "lastName varchar ,"// 14
						+ "birthdayday varchar ,"// 15
						+ "birthdaymonth varchar ,"// 16
						+ "birthdayyear varchar ,"// 17
						+ "emailAddress varchar ," // 18

						+ "phoneNumber varchar ,"// 19

						+ "isActivated varchar ,"// 20

						+ "isTaxActivated varchar ,"// 21

						+ "isTipActivated varchar ,"// 22

						+ "isBCCActivated varchar ,"// 23

						+ "url varchar ,"// 24

						+ "profileName varchar ,"// 25

						+ "externalID varchar ,"// 26
						+ "partnerUserId varchar ,"// 27
						+ "partnerUserReferrerId varchar ,"// 28
						+ "partner varchar ,"// 29
						+ "partnerReseller varchar ,"// 30
						+ "pymtSvcMerchantId varchar ,"// 31
						+ "taxPercent varchar ,"// 32
						+ "taxId varchar ,"// 33
						+ "isTaxInfoSubmitted varchar ,"// 34
						+ "accountNumber varchar ,"// 35
						+ "routingNumber varchar ,"// 36
						+ "userAgent varchar ,"// 37
						+ "campaignId varchar,"// 38
						+ "parentAccountLogin varchar,"// 39
						+ "userkey varchar," // 40
						+ "ownerkey varchar," // 41
						+ "ddaStatus varchar," // 42
						+ "hasInvoice varchar ," // 43
						+ "hasTransaction varchar ," // 44
						+ "hasOnlineOrder varchar ," // 45
						+ "isZipEnabled varchar" // 46
						+ " )");
		// Every field, including mandatoryUpdate and version, is stored as text.
		db.execSQL(
				"create table force_app_update"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "responseCode varchar ,"
						+ "responseText varchar ,"
						+ "appId varchar ,"
						+ "osUpdateInstructionsLink varchar ,"
						+ "mandatoryUpdate varchar ,"
						+ "version varchar ,"
						+ "text varchar ,"
						+ "appStoreLink varchar ,"
						+ "minOsVersion varchar ,"
						+ "updateTypeId varchar )");
		// SQLite has no boolean type, so the checked column gets NUMERIC affinity and holds
		// whatever number or text is written to it.
		db.execSQL(
				"create table online_orders"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "creationTimestamp varchar ,"
						+ "key varchar ,"
						+ "orderNumber varchar ,"
						+ "orderType varchar ,"
						+ "orderStatus varchar ,"
						+ "userName varchar ,"
						+ "userEmail varchar ,"
						+ "userPhone varchar ,"
						+ "cardType varchar ,"
						+ "cardLast4Digits varchar ,"
						+ "authCode varchar ,"
						+ "taxAmount varchar ,"
						+ "transactionFee varchar ,"
						+ "total varchar ,checked boolean ,itemName varchar )");

		// Order items attach to online_orders through a matching key value.
		db.execSQL(
				"create table online_orders_items"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "itemType varchar ,"
						+ "itemName varchar ,"
						+ "price varchar ,"
						+ "quantity varchar ,"
						+ "subTotal varchar ,"
						+ "taxAmount varchar ,"
						+ "total varchar ,"
						+ "key varchar , FOREIGN KEY ( "
						+ "key"
						+ " ) REFERENCES "
						+ "online_orders"
						+ " ( "
						+ "key"
						+ " ) )");

		// The table name must be spelled exactly this way in onUpgrade and in DBProvider's
		// matcher, or those paths will miss this table.
		db.execSQL(
				"create table partner_deatils" + "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "enteredAmount varchar ,"
						+ "customerName varchar ,"
						+ "emailId varchar ,"
						+ "mobileNumber varchar ,"
						+ "productName varchar ,"
						+ "enteredtax varchar ,"
						+ "resellerId varchar )");

		// One flat row holds the card, charge and item fields together. No foreign key ties it to
		// other tables.
		db.execSQL(
				"create table charge_transaction" + "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"

						+ "chargeId varchar ,"
						+ "amount varchar ,"
						+ "jobKey varchar ,"
						+ "jobItemKey varchar ,"
						+ "originalFilename varchar ,"
						+ "cardScannedPath varchar,"
						+ "signature varchar,"
						+ "cardNumberScanConfidence varchar,"
						+ "cardNumber varchar,"
						+ "cardType varchar,"
						+ "cardExpiryMonth varchar,"
						+ "cardExpiryYear varchar,"
						+ "cardVerifyCode varchar,"
						+ "numDigitsChanged varchar,"
						+ "tipAmount varchar ,"
						+ "associatedScanKey varchar,"
						+ "receiptDestination varchar,"
						+ "memo varchar,"
						+ "fakeCharge varchar,"
						+ "failRate varchar,"
						+ "zipCode varchar,"
						+ "paymentType varchar,"
						+ "invoiceNumber varchar,"
						+ "offerSerialNumber varchar,"
						+ "templateId varchar,"
						+ "itemType varchar,"
						+ "itemName varchar,"
						+ "price varchar,"
						+ "quantity varchar,"
						+ "subtotal varchar,"
						+ "taxAmount varchar,"
						+ "total varchar,"
						+ "amountDoubleValue varchar,"
						+ "totalTaxAmount varchar,"
						+ "templateRecipient varchar,"
						+ "softwareVersion varchar,"
						+ "device varchar,"
						+ "resellerID varchar,"
						+ "discountAmount varchar,"

						+ "transactionKey varchar)"
		);

		// copyMerchant is declared int here, giving INTEGER affinity, unlike the varchar column of
		// the same name in invoice_history.
		db.execSQL(
				"create table invoice_transaction" + "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "copyMerchant int," + "creationTimeStamp varchar," + "discountAmount varchar,"
						+ "dueDate varchar,"
						+ "email varchar,"
						+ "firstName varchar,"
						+ "invoiceNumber varchar,"
						+ "key varchar,"
						+ "lastName varchar,"
						+ "name varchar,"
						+ "notes varchar,"
						+ "paidDate varchar,"
						+ "phone varchar,"
						+ "purchaseNumber varchar," + "sendDate varchar,"
						+ "subTotal varchar,"
						+ "taxAmount varchar,"
						+ "total varchar)");

		// Mirrors preset_items column for column.
		db.execSQL(
				"create table transaction_preset_items"
						+ "("
						+ BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
						+ "key varchar ,"
						+ "amount varchar ,"
						+ "itemName varchar ,"
						+ "displayOrder varchar ,"
						+ "quantity varchar,"
						+ "isTaxable varchar,"
						+ "total varchar,"
						+ "subTotal varchar,"
						+ "itemType varchar,"
						+ "taxAmount varchar,"
						+ "currencyAmount varchar ,"
						+ "totalCurrencyAmount varchar,"
						+ "displayOrderInt int,"
						+ "presetItemSelectedForDeletion int,"
						+ "presetItemCustom int)");
	}

	/**
	 * oldVersion and newVersion are not consulted, so any version increase wipes all data. IF
	 * EXISTS lets a drop succeed even when an older schema never had that table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String DROP_TABLE = "DROP TABLE IF EXISTS ";
		db.execSQL(DROP_TABLE + "payment_history");
		db.execSQL(DROP_TABLE + "merchent_profile");
		db.execSQL(DROP_TABLE + "merchent_account");
		db.execSQL(DROP_TABLE + "transaction_history");
		db.execSQL(DROP_TABLE + "preset_items");
		db.execSQL(DROP_TABLE + "credit_card_image");
		db.execSQL(DROP_TABLE + "invoice_history");
		db.execSQL(DROP_TABLE + "invoice_history_items");
		db.execSQL(DROP_TABLE + "transaction_history_items");
		db.execSQL(DROP_TABLE + "merchant_info");
		db.execSQL(DROP_TABLE + "force_app_update");
		db.execSQL(DROP_TABLE + "online_orders");
		db.execSQL(DROP_TABLE + "online_orders_items");
		db.execSQL(DROP_TABLE + "partner_deatils");
		db.execSQL(DROP_TABLE + "charge_transaction");
		db.execSQL(DROP_TABLE + "invoice_transaction");
		db.execSQL(DROP_TABLE + "transaction_preset_items");
		// Recreation must come after the drops, because CREATE TABLE without IF NOT EXISTS fails
		// on a table that still exists.
		onCreate(db);
	}

}
