/*
 * Holds, as interface constants, everything needed to name and build the app's local SQLite
 * database: the database name and version, a content-provider authority, seventeen table names, a
 * content URI per table, column names grouped by table, and one CREATE TABLE statement per table.
 * Each table name is used twice. It is appended to BASE_URI to form that table's URI, and it is
 * spliced into that table's CREATE TABLE string along with the group's column constants. Seventeen
 * CODE_ integers from 100 to 116 sit alongside, as many as there are tables. None of the
 * statements needs another to have run first.
 */
package com.solnefen.db;

import android.net.Uri;

/**
 * Fields declared in an interface are implicitly public, static and final, so the int and Uri
 * lines without modifiers are constants just like the String ones. The int and String values are
 * compile-time constants that Java copies into every class reading them, so a changed value
 * reaches a caller only after that caller is recompiled. The Uri fields are not compile-time
 * constants and are built once, when the interface is first initialized.
 */
public interface DBConstant {


    /**
     * The codes run from 100 to 116 with no gaps and no repeats, matching the number of table
     * names below. Two codes with the same value could not be told apart by any switch or matcher
     * keyed on them, so a new code needs a fresh value, such as 117.
     */
    int CODE_PAYMENT_HISTORY = 100;
    int CODE_MERCHANT_PROFILE = 101;
    int CODE_MERHCANT_ACCOUNT = 102;
    int CODE_TRANSACTION_HISTORY = 103;
    int CODE_PRESET_ITEMS = 104;
    int CODE_CREDIT_CARD_IMAGE = 105;
    int CODE_INVOICE_HISTORY = 106;
    int CODE_INVOICE_ITEM_HISTORY = 107;

    int CODE_TRANSACTION_HISTORY_ITEM = 108;

    int CODE_MERCHANT_INFO = 109;

    int CODE_FORCE_APP_UPDATE = 110;

    int CODE_ONLINE_ORDERS = 111;

    int CODE_ONLINE_ORDERS_ITEM = 112;

    int CODE_PARTNER_DETAILS = 113;

    int CODE_CHARGE_TRANSACTION_DETAILS = 114;

    int CODE_INVOICE_TRANSACTION_DETAILS = 115;

    int CODE_TRANSACTION_PRESET_ITEMS = 116;
    // DB variables
    public static final String DB_NAME = "FlintDb";

    /**
     * A ContentResolver finds the provider for a content URI by its authority, so this string has
     * to match the authority the provider is registered under. Every URI below inherits it through
     * BASE_URI.
     */
    public static final String AUTHORITY = "com.solnefen.views.provider";
    /**
     * The trailing slash lets a bare table name serve as the path, so BASE_URI plus
     * payment_history gives a URI whose path is /payment_history.
     */
    public static final String BASE_URI = "content://" + AUTHORITY + "/";
    /**
     * This is the schema version number. Editing a CREATE_TABLE string below affects only
     * databases created afterwards, because an existing database keeps the tables it was built
     * with until some upgrade step alters them. When this number is handed to Android's
     * SQLiteOpenHelper, a stored database at a lower version is passed through onUpgrade.
     */
    int DB_VERSION = 27;
    String DB_LOG_TAG = "Flint_DB";

    // Tables
    public static final String TABLE_PAYMENT_HISTORY = "payment_history";
    /**
     * Table name values are the names stored in each device's database, and they are used verbatim
     * both in SQL and in the URI paths. Changing any value here therefore points the constant at a
     * table that databases built earlier do not contain.
     */
    public static final String TABLE_MERCHANT_PROFILE = "merchent_profile";
    public static final String TABLE_MERCHANT_ACCOUNT = "merchent_account";
    public static final String TABLE_MERCHANT_INFO = "merchant_info";
    public static final String TABLE_TRANSACTION_HISTORY = "transaction_history";
    public static final String TABLE_PRESET_ITEMS = "preset_items";
    public static final String TABLE_TRANSACTION_PRESET_ITEMS = "transaction_preset_items";
    public static final String TABLE_TRANSACTION_HISTORY_ITEM = "transaction_history_items";
    public static final String TABLE_INVOICE_HISTORY_ITEM = "invoice_history_items";
    public static final String TABLE_INVOICE_HISTORY = "invoice_history";
    public static final String TABLE_FORCE_APP_UPDATE = "force_app_update";
    public static final String TABLE_CREDIT_CARD_IMAGE = "credit_card_image";
    public static final String TABLE_ONLINE_ORDERS = "online_orders";
    public static final String TABLE_ONLINE_ORDERS_ITEM = "online_orders_items";
    public static final String TABLE_PARTNER_DETAILS = "partner_deatils";
    public static final String TABLE_CHARGE_TRANSACTION = "charge_transaction";
    public static final String TABLE_INVOICE_TRANSACTION = "invoice_transaction";

    /**
     * Every URI is BASE_URI followed by the exact table name, so a URI's last path segment always
     * equals its table's name; for example, CHARGE_TRANSACTION_URI ends in /charge_transaction.
     * Uri.parse runs for all seventeen when the interface is initialized.
     */
    Uri PAYMENT_HISTORY_URI = Uri.parse(BASE_URI + TABLE_PAYMENT_HISTORY);
    Uri MERCHANT_PROFILE_URI = Uri.parse(BASE_URI + TABLE_MERCHANT_PROFILE);
    Uri MERCHANT_ACCOUNT_URI = Uri.parse(BASE_URI + TABLE_MERCHANT_ACCOUNT);
    Uri TRANSACTION_HISTORY_ITEM_URI = Uri.parse(BASE_URI + TABLE_TRANSACTION_HISTORY_ITEM);
    Uri INVOICE_HISTORY_ITEM_URI = Uri.parse(BASE_URI + TABLE_INVOICE_HISTORY_ITEM);
    Uri INVOICE_HISTORY_URI = Uri.parse(BASE_URI + TABLE_INVOICE_HISTORY);
    Uri TRANSACTION_HISTORY_URI = Uri.parse(BASE_URI + TABLE_TRANSACTION_HISTORY);
    Uri PRESET_ITEM_URI = Uri.parse(BASE_URI + TABLE_PRESET_ITEMS);
    Uri MERCHANT_INFO_URI = Uri.parse(BASE_URI + TABLE_MERCHANT_INFO);
    Uri FORCE_APPUPDATE_URI = Uri.parse(BASE_URI + TABLE_FORCE_APP_UPDATE);
    Uri CREDIT_CARD_IMAGE_URI = Uri.parse(BASE_URI + TABLE_CREDIT_CARD_IMAGE);
    Uri ONLINE_ORDERS_URI = Uri.parse(BASE_URI + TABLE_ONLINE_ORDERS);
    Uri ONLINE_ORDERS_ITEMS_URI = Uri.parse(BASE_URI + TABLE_ONLINE_ORDERS_ITEM);
    Uri PARTNER_DETAILS_URI = Uri.parse(BASE_URI + TABLE_PARTNER_DETAILS);
    Uri CHARGE_TRANSACTION_URI = Uri.parse(BASE_URI + TABLE_CHARGE_TRANSACTION);
    Uri INVOICE_TRANSACTION_URI = Uri.parse(BASE_URI + TABLE_INVOICE_TRANSACTION);
    Uri TRANSACTION_PRESET_ITEM_URI = Uri.parse(BASE_URI + TABLE_TRANSACTION_PRESET_ITEMS);

    // keys
    public static final String PRIMARY_KEY = "_id";

    /**
     * This is the single BLOB column of credit_card_image, and apart from _id it is the only
     * column that table has.
     */
    public static final String IMAGE = "image";

    // online orders columns
    public static final String ONLINE_MERCHANT_INFO_KEY = "key";
    /**
     * Several groups below reuse the same strings: "key", "creationTimestamp", "taxAmount",
     * "itemName" and "total" each appear in more than one table. Constants with equal values are
     * interchangeable once the SQL is built. However, two of them in one CREATE TABLE would raise
     * a duplicate column name error, so a new column's value has to differ from every other column
     * in its table.
     */
    public static final String ONLINE_MERCHANT_CREATION_TIME = "creationTimestamp";
    public static final String ONLINE_MERCHAT_ORDER_NUMBER = "orderNumber";
    public static final String ONLINE_MERCHANT_ORDER_TYPE = "orderType";
    public static final String ONLINE_MERCHANT_ORDER_STATUS = "orderStatus";
    public static final String ONLINE_MERCHANT_USERNAME = "userName";
    public static final String ONLINE_MERCHANT_USERMAIL = "userEmail";
    public static final String ONLINE_MERCHANT_USERPHONE = "userPhone";
    public static final String ONLINE_MERCHANT_CARDTYPE = "cardType";
    public static final String ONLINE_MERCHANT_CARDLAST4DIGITS = "cardLast4Digits";
    public static final String ONLINE_MERCHANT_AUTHCODE = "authCode";
    public static final String ONLINE_MERCHANT_TAXAMOUNT = "taxAmount";
    public static final String ONLINE_MERCHANT_TRANSACTION_FEE= "transactionFee";
    public static final String ONLINE_MERCHANT_TOTAL = "total";
    /**
     * This column is created with type boolean, which SQLite gives NUMERIC affinity.
     * Numeric-looking values such as 1 and 0 are stored as numbers, while text such as "true"
     * stays text, unlike the plain-text storage of the varchar columns beside it.
     */
    public static final String ONLINE_MERCHNT_ITEM_CHECKED = "checked";
    public static final String ONLINE_MERCHANT_ITEM_NAME = "itemName";

    //preset items columns

    public static final String PRESET_ITEM_KEY = "key";
    /**
     * Like most columns in these tables, amounts are created as varchar, which SQLite gives TEXT
     * affinity. A number written here is stored as text, and ORDER BY or comparisons in SQL work
     * character by character. So "10.00" sorts before "9.50", because "1" precedes "9", unless the
     * query casts the column.
     */
    public static final String PRESET_ITEM_AMOUNT = "amount";
    public static final String PRESET_ITEM_ITEM_NAME = "itemName";
    public static final String PRESET_ITEM_DISPLAY_ORDER = "displayOrder";
    public static final String PRESET_ITEM_QUANTITY = "quantity";
    public static final String PRESET_ITEM_IS_TAXABLE = "isTaxable";
    public static final String PRESET_ITEM_TOTAL = "total";
    public static final String PRESET_ITEM_SUBTOTAL = "subTotal";
    public static final String PRESET_ITEM_TYPE = "itemType";
    public static final String PRESET_ITEM_TAX_AMOUNT = "taxAmount";
    public static final String PRESET_ITEM_CURRENCY_AMOUNT = "currencyAmount";
    public static final String PRESET_ITEM_TOTAL_CURRENCY_AMOUNT = "totalCurrencyAmount";

    /**
     * The int copy of the display order gets INTEGER affinity and sorts by value, whereas the
     * varchar displayOrder sorts as text. For orders 2 and 10, this column yields 2 then 10, but
     * the varchar column yields "10" then "2".
     */
    public static final String PRESET_ITEM_INT_DISPLAY_ORDER = "displayOrderInt";
    /**
     * presetItemSelectedForDeletion and presetItemCustom are also created as int. Together with
     * displayOrderInt, they are the only preset_items columns besides _id that are not typed
     * varchar.
     */
    public static final String PRESET_ITEM_SELECTED_FOR_DELETE = "presetItemSelectedForDeletion";
    public static final String PRESET_ITEM_CUSTOM = "presetItemCustom";


    // merchant columns
    public static final String TRANSACTION_HISTORY = "history";
    /**
     * These are the names of the single blob column in merchent_profile and merchent_account
     * respectively; each of those tables holds only _id and this one column.
     */
    public static final String MERCHANT_PROFILE = "profile";
    public static final String MERCHANT_ACCOUNT = "account";
    public static final String MERCHANT_CREATION_TIME = "creationTimestamp";
    public static final String MERCHANT_INFO_KEY = "key";
    public static final String MERCHANT_BUSINESS_TYPE = "businessType";
    public static final String MERCHANT_BUSINESS_NAME= "businessName";
    public static final String MERCHANT_BUSINESS_DESC= "businessDescription";

    public static final String MERCHANT_MEMO = "defaultMemo";
    public static final String MERCHANT_ADDRESS_STREET1 = "addressStreet1";
    public static final String MERCHANT_ADDRESS_STREET2 = "addressStreet2";
    public static final String MERCHANT_ADDRESS_CITY = "addressCity";
    public static final String MERCHANT_ADDRESS_STATE = "addressState";
    public static final String MERCHANT_ADDRESS_POST_CODE = "addressPostalCode";
    public static final String MERCHANT_ADDRESS_COUNTRY= "addressCountry";
    public static final String MERCHANT_FIRST_NAME= "firstName";
    public static final String MERCHANT_LAST_NAME = "lastName";
    public static final String MERCHANT_BIRTH_DAY = "birthdayday";
    public static final String MERCHANT_BIRTH_MONTH= "birthdaymonth";
    public static final String MERCHANT_BIRTH_YEAR= "birthdayyear";
    public static final String MERCHANT_EMAIL = "emailAddress";
    public static final String MERCHANT_PHONE= "phoneNumber";
    /**
     * Flag columns such as isActivated, isTaxActivated and hasInvoice are created as varchar, so a
     * SQL filter on them matches only the exact text that was written. A row written with "1" is
     * not found by a filter on 'true', and the reverse also holds.
     */
    public static final String MERCHANT_ACTIVE= "isActivated";
    public static final String MERCHANT_TAXACTIVE= "isTaxActivated";
    public static final String MERCHANT_TIPACTIVE = "isTipActivated";
    public static final String MERCHANT_BCCACTIVE = "isBCCActivated";
    public static final String MERCHANT_URL = "url";
    public static final String MERCHANT_PROFILE_NAME = "profileName";
    public static final String MERCHANT_EXTERNAL_ID = "externalID";
    public static final String MERCHANT_PARTNER_USERID = "partnerUserId";
    public static final String MERCHANT_PARTENER_REFERRER_ID = "partnerUserReferrerId";
    public static final String MERCHANT_PARTNER = "partner";
    public static final String MERCHANT_PARTNER_RESELLER = "partnerReseller";
    public static final String MERCHANT_PYMNT_SVC_ID = "pymtSvcMerchantId";
    public static final String MERCHANT_TAX_PERCENT= "taxPercent";
    public static final String MERCHANT_TAX_ID= "taxId";
    public static final String MERCHANT_TAX_INFO_SUBMITTED = "isTaxInfoSubmitted";
    public static final String MERCHANT_ACC_NO = "accountNumber";
    public static final String MERCHANT_ROUTING_NO = "routingNumber";
    public static final String MERCHANT_USER_AGENT = "userAgent";
    public static final String MERCHANT_CAMPAGIN_ID = "campaignId";
    /**
     * The column is named by the value, parentAccountLogin, not by the constant's name; SQL and
     * cursor lookups see only the value.
     */
    public static final String MERCHANT_INFO_OWNER_EMAIL= "parentAccountLogin";
    public static final String MERCHANT_USER_KEY = "userkey";
    public static final String MERCHANT_USER_OWNER_KEY = "ownerkey";
    public static final String MERCHANT_DDA_STATUS = "ddaStatus";
    public static final String MERCHANT_HAS_INVOICE = "hasInvoice";
    public static final String MERCHANT_HAS_TRANSACTION = "hasTransaction";
    public static final String MERCHANT_HAS_ONLINE_ORDERS = "hasOnlineOrder";
    public static final String MERCHANT_IS_ZIP_ENABLED = "isZipEnabled";




    //Transaction History
    public static final String TRANSACTION_HISTORY_KEY = "key";
    /**
     * creationTimestamp and timeStamp are separate varchar columns of transaction_history, so both
     * are compared and sorted as text in SQL.
     */
    public static final String TRANSACTION_HISTORY_CREATED_TIME = "creationTimestamp";
    public static final String TRANSACTION_HISTORY_TIMESTAMP = "timeStamp";
    public static final String TRANSACTION_HISTORY_CHARGE_ID = "chargeId";
    public static final String TRANSACTION_HISTORY_AMOUNT = "amount";
    public static final String TRANSACTION_HISTORY_FIRSTNAME = "firstName";
    public static final String TRANSACTION_HISTORY_LASTNAME= "lastName";
    public static final String TRANSACTION_HISTORY_TAX_AMOUNT = "taxAmount";
    public static final String TRANSACTION_HISTORY_ITEM_NME = "itemName";
    public static final String TRANSACTION_HISTORY_CARD_LAST_DIGITS = "cardLast4Digits";
    public static final String TRANSACTION_HISTORY_CARD_TYPE = "cardType";
    public static final String TRANSACTION_HISTORY_CONSUMER_CONTACT = "consumerContact";
    public static final String TRANSACTION_HISTORY_CONSUMER_CONTACT_SMS="consumerContactSms";
    public static final String TRANSACTION_HISTORY_MEMO = "memo";
    public static final String TRANSACTION_HISTORY_STATE = "state";
    public static final String TRANSACTION_HISTORY_AUTH_CODE="providerAuthCode";
    public static final String TRANSACTION_HISTORY_PAYMENT_GATEWAY_RESPONSE = "paymentGatewayResponse";

    public static final String TRANSACTION_HISTORY_TIP_AMOUNT = "tipAmount";
    public static final String TRANSACTION_HISTORY_FEE_APPLIED = "feeApplied";
    public static final String TRANSACTION_HISTORY_NET_PAYMENT = "netPayment";


    // Transaction History items
    public static final String TRANSACTION_HISTORY_ITEM_FOREIGNKEY = "key";
    /**
     * transaction_history_items, invoice_history_items and online_orders_items are built from
     * groups with identical values in the same order: itemType, itemName, price, quantity,
     * subTotal, taxAmount, total, then key. Their rows therefore have the same shape, and the
     * final key column carries the key value of the parent row each item belongs to.
     */
    public static final String TRANSACTION_HISTORY_ITEM_NAME = "itemName";
    public static final String TRANSACTION_HISTORY_ITEM_TYPE = "itemType";
    public static final String TRANSACTION_HISTORY_ITEM_QUANTITY = "quantity";
    public static final String TRANSACTION_HISTORY_ITEM_PRICE = "price";
    public static final String TRANSACTION_HISTORY_ITEM_TAXAMOUNT = "taxAmount";
    public static final String TRANSACTION_HISTORY_ITEM_SUBTOTAL = "subTotal";
    public static final String TRANSACTION_HISTORY_ITEM_TOTAL = "total";


    // invoice History
    public static final String INVOICE_HISTORY_KEY = "key";
    public static final String INVOICE_HISTORY_CREATED_TIME = "creationTimestamp";
    public static final String INVOICE_HISTORY_FIRSTNAME = "firstName";
    public static final String INVOICE_HISTORY_AMOUNT = "amount";
    public static final String INVOICE_HISTORY_LASTNAME= "lastName";
    public static final String INVOICE_HISTORY_NAME = "name";
    public static final String INVOICE_HISTORY_NOTES = "notes";
    public static final String INVOICE_HISTORY_PHONE = "phone";
    public static final String INVOICE_HISTORY_EMAIL = "email";
    /**
     * paidDate, sendDate and dueDate are varchar, so date ordering in SQL follows character order.
     * That matches time order only when every value uses the same zero-padded, largest-unit-first
     * layout; for instance, month 3 has to be written as 03, or it sorts after month 10.
     */
    public static final String INVOICE_HISTORY_PAIDDATE = "paidDate";
    public static final String INVOICE_HISTORY_SENDDATE = "sendDate";
    public static final String INVOICE_HISTORY_STATUS = "status";
    public static final String INVOICE_HISTORY_DUEDATE = "dueDate";
    public static final String INVOICE_HISTORY_INVOICENO = "invoiceNo";
    public static final String INVOICE_HISTORY_PURCHASEORDERNO = "purchaseOrderNo";
    public static final String INVOICE_HISTORY_TIMESTAMP = "timeStamp";
    public static final String INVOICE_HISTORY_COPYMERCHANT = "copyMerchant";


    // Invoice History items
    public static final String INVOICE_HISTORY_ITEM_FOREIGNKEY = "key";
    public static final String INVOICE_HISTORY_ITEM_NAME = "itemName";
    public static final String INVOICE_HISTORY_ITEM_TYPE = "itemType";
    public static final String INVOICE_HISTORY_ITEM_QUANTITY = "quantity";
    public static final String INVOICE_HISTORY_ITEM_PRICE = "price";
    public static final String INVOICE_HISTORY_ITEM_TAXAMOUNT = "taxAmount";
    public static final String INVOICE_HISTORY_ITEM_SUBTOTAL = "subTotal";
    public static final String INVOICE_HISTORY_ITEM_TOTAL = "total";

    public static final String TRANSACTION_HISTORY_ITEM_PROFILE = "transaction_history_item_profile";
    public static final String INVOICE_HISTORY_ITEM_PROFILE = "invoice_history_item_profile";
    public static final String INVOICE_HISTORY_PROFILE = "invoice_history_profile";

    public static final String TRANSACTION_HISTORY_PROFILE = "transaction_history_profile";


    //App Update

    public static final String APPUPDATE_API_RESPONSECODE = "responseCode";
    /**
     * All force_app_update columns are varchar, including mandatoryUpdate, version and
     * minOsVersion, so version comparisons in SQL are textual. For example, "1.10" sorts before
     * "1.9" because at the third character "1" precedes "9".
     */
    public static final String APPUPDATE_API_RESPONSETEXT= "responseText";
    public static final String APPUPDATE_APPID = "appId";
    public static final String APPUPDATE_OSUPTATIONLINK = "osUpdateInstructionsLink";
    public static final String APPUPDATE_MANDATORYUPDATE = "mandatoryUpdate";
    public static final String APPUPDATE_VERSION = "version";
    public static final String APPUPDATE_TEXT = "text";
    public static final String APPUPDATE_APPSTORELINK = "appStoreLink";
    public static final String APPUPDATE_MINOSVERSION = "minOsVersion";
    public static final String APPUPDATE_UPDATETYPEID = "updateTypeId";

    // Online orders items
    public static final String ONLINE_ORDERS_ITEM_FOREIGNKEY = "key";
    public static final String ONLINE_ORDERS_ITEM_NAME = "itemName";
    public static final String ONLINE_ORDERS_ITEM_TYPE = "itemType";
    public static final String ONLINE_ORDERS_ITEM_QUANTITY = "quantity";
    public static final String ONLINE_ORDERS_ITEM_PRICE = "price";
    public static final String ONLINE_ORDERS_ITEM_TAXAMOUNT = "taxAmount";
    public static final String ONLINE_ORDERS_ITEM_SUBTOTAL = "subTotal";
    public static final String ONLINE_ORDERS_ITEM_TOTAL = "total";

    // Partner details
    public static final String PARTNER_AMOUNT = "enteredAmount";
    /**
     * These are the columns of the partner details table. The table has no key or timestamp
     * column, so its rows are told apart only by _id.
     */
    public static final String PARTNER_CUSTOMER_NAME = "customerName";
    public static final String PARTNER_EMAILID = "emailId";
    public static final String PARTNER_MOBILE_NUMBER = "mobileNumber";
    public static final String PARTNER_PRODUCT_NAME = "productName";
    public static final String PARTNER_TAX = "enteredtax";
    public static final String PARTNER_RESELLER_ID = "resellerId";

    // Charge transaction
    public static final String TRANSACTION_CHARGE_ID = "chargeId";
    /**
     * These are the columns of charge_transaction. Unlike the history tables, it has no column
     * named "key"; transactionKey, jobKey and jobItemKey are separate columns with their own
     * names.
     */
    public static final String TRANSACTION_AMOUNT = "amount";
    public static final String TRANSACTION_JOB_KEY = "jobKey";
    public static final String TRANSACTION_JOB_ITEM_KEY = "jobItemKey";
    public static final String TRANSACTION_ORIGINAL_FILE_NAME = "originalFilename";
    public static final String TRANSACTION_CARD_SCANNED_PATH = "cardScannedPath";
    public static final String TRANSACTION_SIGNATURE = "signature";
    public static final String TRANSACTION_CARD_NUMBER_SCAN_CONFIDENCE = "cardNumberScanConfidence";
    public static final String TRANSACTION_CARD_NUMBER = "cardNumber";
    public static final String TRANSACTION_CARD_TYPE = "cardType";
    public static final String TRANSACTION_CARD_EXPIRY_MONTH = "cardExpiryMonth";
    public static final String TRANSACTION_CARD_EXPIRY_YEAR = "cardExpiryYear";
    public static final String TRANSACTION_CARD_VERIFY_CODE = "cardVerifyCode";
    public static final String TRANSACTION_NUM_DIGITS_CHANGED = "numDigitsChanged";
    public static final String TRANSACTION_TIP_AMOUNT = "tipAmount";
    public static final String TRANSACTION_ASSOCIATED_SCAN_KEY = "associatedScanKey";
    public static final String TRANSACTION_RECEIPT_DESTINATION = "receiptDestination";
    public static final String TRANSACTION_MEMO = "memo";
    public static final String TRANSACTION_FAKE_CHARGE = "fakeCharge";
    public static final String TRANSACTION_FAIL_RATE = "failRate";
    public static final String TRANSACTION_ZIP_CODE = "zipCode";
    public static final String TRANSACTION_PAYMENT_TYPE = "paymentType";
    public static final String TRANSACTION_INVOICE_NUMBER = "invoiceNumber";
    public static final String TRANSACTION_OFFER_SERIAL_NUMBER = "offerSerialNumber";
    public static final String TRANSACTION_TEMPLATE_ID = "templateId";
    public static final String TRANSACTION_ITEM_TYPE = "itemType";
    public static final String TRANSACTION_ITEM_NAME = "itemName";
    public static final String TRANSACTION_PRICE = "price";
    public static final String TRANSACTION_QUANTITY = "quantity";
    /**
     * The value "subtotal" differs only in letter case from the "subTotal" used by other tables.
     * SQLite matches column names without regard to case, so in SQL either spelling names this
     * column.
     */
    public static final String TRANSACTION_SUB_TOTAL = "subtotal";
    public static final String TRANSACTION_TAX_AMOUNT = "taxAmount";
    public static final String TRANSACTION_TOTAL = "total";
    /**
     * Despite its name, amountDoubleValue is created as varchar, like every other
     * charge_transaction column, so a double written here is stored as text.
     */
    public static final String TRANSACTION_AMOUNT_DOUBLE_VALUE = "amountDoubleValue";
    public static final String TRANSACTION_TOTAL_TAX_AMOUNT = "totalTaxAmount";
    public static final String TRANSACTION_TEMPLATE_RECEPIENT = "templateRecipient";
    public static final String TRANSACTION_SOFTWARE_VERSION = "softwareVersion";
    public static final String TRANSACTION_DEVICE = "device";
    public static final String TRANSACTION_RESELLER_ID = "resellerID";
    public static final String TRANSACTION_DISCOUNT_AMOUNT = "discountAmount";
    public static final String TRANSACTION_KEY = "transactionKey";

    // Invoice transaction
    public static final String INVOICE_TRN_COPY_MERCHANT = "copyMerchant";
    public static final String INVOICE_TRN_CREATION_TIME_STAMP = "creationTimeStamp";
    public static final String INVOICE_TRN_DICOUNT_AMOUNT = "discountAmount";
    public static final String INVOICE_TRN_DUE_DATE = "dueDate";
    public static final String INVOICE_TRN_EMAIL = "email";
    public static final String INVOICE_TRN_FIRST_NAME = "firstName";
    public static final String INVOICE_TRN_INVOICE_NUMBER = "invoiceNumber";
    public static final String INVOICE_TRN_KEY = "key";
    public static final String INVOICE_TRN_LAST_NAME = "lastName";
    public static final String INVOICE_TRN_NAME = "name";
    public static final String INVOICE_TRN_NOTES = "notes";
    public static final String INVOICE_TRN_PAID_DATE = "paidDate";
    public static final String INVOICE_TRN_PHONE = "phone";
    public static final String INVOICE_TRN_PURCHASE_NUMBER = "purchaseNumber";
    public static final String INVOICE_TRN_SEND_DATE = "sendDate";
    public static final String INVOICE_TRN_SUB_TOTAL = "subTotal";
    public static final String INVOICE_TRN_TAX_AMOUNT = "taxAmount";
    public static final String INVOICE_TRN_TOTAL = "total";

    // Transaction preset items
    public static final String TRANSACTION_PRESET_ITEM_KEY = "key";
    /**
     * Each value here equals its counterpart in the preset items group, and
     * CREATE_TABLE_TRANSACTION_PRESET_ITEMS lists them in the same order with the same types, so
     * the two tables share one row layout.
     */
    public static final String TRANSACTION_PRESET_ITEM_AMOUNT = "amount";
    public static final String TRANSACTION_PRESET_ITEM_ITEM_NAME = "itemName";
    public static final String TRANSACTION_PRESET_ITEM_DISPLAY_ORDER = "displayOrder";
    public static final String TRANSACTION_PRESET_ITEM_QUANTITY = "quantity";
    public static final String TRANSACTION_PRESET_ITEM_IS_TAXABLE = "isTaxable";
    public static final String TRANSACTION_PRESET_ITEM_TOTAL = "total";
    public static final String TRANSACTION_PRESET_ITEM_SUBTOTAL = "subTotal";
    public static final String TRANSACTION_PRESET_ITEM_TYPE = "itemType";
    public static final String TRANSACTION_PRESET_ITEM_TAX_AMOUNT = "taxAmount";
    public static final String TRANSACTION_PRESET_ITEM_CURRENCY_AMOUNT = "currencyAmount";
    public static final String TRANSACTION_PRESET_ITEM_TOTAL_CURRENCY_AMOUNT = "totalCurrencyAmount";
    public static final String TRANSACTION_PRESET_ITEM_INT_DISPLAY_ORDER = "displayOrderInt";
    public static final String TRANSACTION_PRESET_ITEM_SELECTED_FOR_DELETE = "presetItemSelectedForDeletion";
    public static final String TRANSACTION_PRESET_ITEM_CUSTOM = "presetItemCustom";



    /**
     * payment_history holds nothing but its id. INTEGER PRIMARY KEY makes _id the table's rowid,
     * and AUTOINCREMENT stops SQLite from reusing ids: with rows 1, 2 and 3, deleting 3 and
     * inserting again yields 4, not 3. The _id name is the one Android's CursorAdapter requires in
     * any cursor it binds. Like every statement here, this is a plain create table without IF NOT
     * EXISTS, so running it against a database that already has the table fails.
     */
    public static final String CREATE_TABLE_PAYMENT_HISTORY = "create table "
            + TABLE_PAYMENT_HISTORY + " ( "
            + PRIMARY_KEY + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ) ";

    /**
     * This table holds _id plus the profile blob. Type names are case-insensitive in SQLite, so
     * blob here and BLOB in credit_card_image give the same BLOB affinity, and bytes are stored
     * unchanged.
     */
    public static final String CREATE_TABLE_MERCHANT_PROFILE = "create table "
            + TABLE_MERCHANT_PROFILE + " ( "
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + MERCHANT_PROFILE + " blob )";

    public static final String CREATE_TABLE_MERCHANT_ACCOUNT = "create table "
            + TABLE_MERCHANT_ACCOUNT + " ( "
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + MERCHANT_ACCOUNT + " blob )";

    /**
     * The SQL is built by plain concatenation, so each column entry must end with a comma and the
     * last with the closing parenthesis. A dropped comma can silently fold the next column name
     * into the previous column's type, because SQLite accepts multi-word type names. Columns here
     * are listed in a different order from their constants above. Reads by column name are
     * unaffected, but positions in a SELECT * result follow this statement's order.
     */
    public static final String CREATE_TABLE_TRANSACTION_HISTORY = "create table "
            + TABLE_TRANSACTION_HISTORY + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + TRANSACTION_HISTORY_AMOUNT + " varchar ,"
            + TRANSACTION_HISTORY_CREATED_TIME + " varchar ,"
            + TRANSACTION_HISTORY_KEY + " varchar ,"
            + TRANSACTION_HISTORY_TAX_AMOUNT + " varchar ,"
            + TRANSACTION_HISTORY_TIP_AMOUNT + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_NME + " varchar ,"
            + TRANSACTION_HISTORY_CHARGE_ID + " varchar ,"
            + TRANSACTION_HISTORY_CARD_TYPE + " varchar ,"
            + TRANSACTION_HISTORY_CARD_LAST_DIGITS + " varchar ,"
            + TRANSACTION_HISTORY_CONSUMER_CONTACT + " varchar ,"
            + TRANSACTION_HISTORY_MEMO + " varchar ,"
            + TRANSACTION_HISTORY_STATE + " varchar ,"
            + TRANSACTION_HISTORY_AUTH_CODE + " varchar ,"
            + TRANSACTION_HISTORY_PAYMENT_GATEWAY_RESPONSE + " varchar, "
            + TRANSACTION_HISTORY_TIMESTAMP + " varchar, "
            + TRANSACTION_HISTORY_FEE_APPLIED + " varchar, "
            + TRANSACTION_HISTORY_NET_PAYMENT + " varchar, "
            + TRANSACTION_HISTORY_FIRSTNAME + " varchar, "
            + TRANSACTION_HISTORY_LASTNAME + " varchar,"
            + TRANSACTION_HISTORY_CONSUMER_CONTACT_SMS +" varchar)";

    /**
     * With the constants substituted, the clause reads REFERENCES transaction_history ( key ),
     * because INVOICE_HISTORY_KEY also has the value "key". SQLite accepts such a clause even
     * before the parent table exists, and checks it only on connections where foreign-key
     * enforcement is switched on.
     */
    public static final String CREATE_TABLE_TRANSACTION_HISTORY_ITEM = "create table "
            +  TABLE_TRANSACTION_HISTORY_ITEM + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + TRANSACTION_HISTORY_ITEM_TYPE + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_NAME + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_PRICE + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_QUANTITY + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_SUBTOTAL + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_TAXAMOUNT + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_TOTAL + " varchar ,"
            + TRANSACTION_HISTORY_ITEM_FOREIGNKEY + " varchar , FOREIGN KEY ( "+TRANSACTION_HISTORY_ITEM_FOREIGNKEY  +" ) REFERENCES "+ TABLE_TRANSACTION_HISTORY +" ( "+ INVOICE_HISTORY_KEY +" ) )";


    public static final String CREATE_TABLE_INVOICE_HISTORY = "create table "
            + TABLE_INVOICE_HISTORY + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + INVOICE_HISTORY_AMOUNT + " varchar ,"
            + INVOICE_HISTORY_CREATED_TIME + " varchar ,"
            + INVOICE_HISTORY_KEY + " varchar ,"
            + INVOICE_HISTORY_NAME + " varchar ,"
            + INVOICE_HISTORY_EMAIL + " varchar ,"
            + INVOICE_HISTORY_NOTES + " varchar , "
            + INVOICE_HISTORY_PHONE + " varchar ,"
            + INVOICE_HISTORY_TIMESTAMP + " varchar ,"
            + INVOICE_HISTORY_DUEDATE + " varchar ,"
            + INVOICE_HISTORY_STATUS + " varchar ,"
            + INVOICE_HISTORY_INVOICENO + " varchar ,"
            + INVOICE_HISTORY_PURCHASEORDERNO + " varchar ,"
            + INVOICE_HISTORY_COPYMERCHANT + " varchar ,"
            + INVOICE_HISTORY_SENDDATE + " varchar ,"
            + INVOICE_HISTORY_PAIDDATE + " varchar, "
            + INVOICE_HISTORY_FIRSTNAME + " varchar, "
            + INVOICE_HISTORY_LASTNAME + " varchar)";

    /**
     * This table has the same shape as the transaction item table. Here the clause resolves to
     * REFERENCES invoice_history ( key ), and each item carries its invoice's key value in its own
     * key column.
     */
    public static final String CREATE_TABLE_INVOICE_HISTORY_ITEM = "create table "
            + TABLE_INVOICE_HISTORY_ITEM + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + INVOICE_HISTORY_ITEM_TYPE + " varchar ,"
            + INVOICE_HISTORY_ITEM_NAME + " varchar ,"
            + INVOICE_HISTORY_ITEM_PRICE + " varchar ,"
            + INVOICE_HISTORY_ITEM_QUANTITY + " varchar ,"
            + INVOICE_HISTORY_ITEM_SUBTOTAL + " varchar ,"
            + INVOICE_HISTORY_ITEM_TAXAMOUNT + " varchar ,"
            + INVOICE_HISTORY_ITEM_TOTAL + " varchar ,"
            + INVOICE_HISTORY_ITEM_FOREIGNKEY + " varchar , FOREIGN KEY ( "+INVOICE_HISTORY_ITEM_FOREIGNKEY  +" ) REFERENCES "+ TABLE_INVOICE_HISTORY +" ( "+ INVOICE_HISTORY_KEY +" ) )";


    /**
     * preset_items has twelve varchar columns after _id, followed by three int columns that
     * include the int display order. transaction_preset_items repeats this exact layout, so a
     * column added to only one of the two statements leaves their rows with different shapes.
     */
    public static final String CREATE_TABLE_PRESET_ITEMS = "create table "
            + TABLE_PRESET_ITEMS + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + PRESET_ITEM_KEY + " varchar ,"
            + PRESET_ITEM_AMOUNT + " varchar ,"
            + PRESET_ITEM_ITEM_NAME + " varchar ,"
            + PRESET_ITEM_DISPLAY_ORDER + " varchar ,"
            + PRESET_ITEM_QUANTITY + " varchar,"
            + PRESET_ITEM_IS_TAXABLE + " varchar,"
            + PRESET_ITEM_TOTAL + " varchar,"
            + PRESET_ITEM_SUBTOTAL + " varchar,"
            + PRESET_ITEM_TYPE + " varchar,"
            + PRESET_ITEM_TAX_AMOUNT + " varchar,"
            + PRESET_ITEM_CURRENCY_AMOUNT + " varchar ,"
            + PRESET_ITEM_TOTAL_CURRENCY_AMOUNT + " varchar,"
            + PRESET_ITEM_INT_DISPLAY_ORDER + " int,"
            + PRESET_ITEM_SELECTED_FOR_DELETE + " int,"
            + PRESET_ITEM_CUSTOM + " int)";

    /**
     * This is the row layout for merchant details. Every column after _id is varchar, including
     * taxPercent and the three birthday parts, so numeric use of them needs conversion after
     * reading or a CAST in SQL.
     */
    public static final String CREATE_TABLE_MERCHANT_INFO = "create table "
            + TABLE_MERCHANT_INFO + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + MERCHANT_CREATION_TIME + " varchar ,"
            + MERCHANT_INFO_KEY + " varchar ,"
            + MERCHANT_BUSINESS_TYPE + " varchar ,"
            + MERCHANT_BUSINESS_NAME + " varchar ,"
            + MERCHANT_BUSINESS_DESC + " varchar ,"
            + MERCHANT_MEMO + " varchar ,"
            + MERCHANT_ADDRESS_STREET1 + " varchar ,"
            + MERCHANT_ADDRESS_STREET2 + " varchar ,"
            + MERCHANT_ADDRESS_CITY + " varchar ,"
            + MERCHANT_ADDRESS_STATE + " varchar ,"
            + MERCHANT_ADDRESS_POST_CODE + " varchar ,"
            + MERCHANT_ADDRESS_COUNTRY + " varchar ,"
            + MERCHANT_FIRST_NAME + " varchar ,"
            + MERCHANT_LAST_NAME + " varchar ,"
            + MERCHANT_BIRTH_DAY + " varchar ,"
            + MERCHANT_BIRTH_MONTH + " varchar ,"
            + MERCHANT_BIRTH_YEAR + " varchar ,"
            + MERCHANT_EMAIL + " varchar ,"
            + MERCHANT_PHONE + " varchar ,"
            + MERCHANT_ACTIVE + " varchar ,"
            + MERCHANT_TAXACTIVE + " varchar ,"
            + MERCHANT_TIPACTIVE + " varchar ,"
            + MERCHANT_BCCACTIVE + " varchar ,"
            + MERCHANT_URL + " varchar ,"
            + MERCHANT_PROFILE_NAME + " varchar ,"
            + MERCHANT_EXTERNAL_ID + " varchar ,"
            + MERCHANT_PARTNER_USERID + " varchar ,"
            + MERCHANT_PARTENER_REFERRER_ID + " varchar ,"
            + MERCHANT_PARTNER + " varchar ,"
            + MERCHANT_PARTNER_RESELLER + " varchar ,"
            + MERCHANT_PYMNT_SVC_ID + " varchar ,"
            + MERCHANT_TAX_PERCENT + " varchar ,"
            + MERCHANT_TAX_ID + " varchar ,"
            + MERCHANT_TAX_INFO_SUBMITTED + " varchar ,"
            + MERCHANT_ACC_NO + " varchar ,"
            + MERCHANT_ROUTING_NO + " varchar ,"
            + MERCHANT_USER_AGENT + " varchar ,"
            + MERCHANT_CAMPAGIN_ID + " varchar,"
            + MERCHANT_INFO_OWNER_EMAIL + " varchar,"
            + MERCHANT_USER_KEY + " varchar,"
            + MERCHANT_USER_OWNER_KEY + " varchar,"
            + MERCHANT_DDA_STATUS + " varchar,"
            + MERCHANT_HAS_INVOICE + " varchar ,"
            + MERCHANT_HAS_TRANSACTION + " varchar ,"
            + MERCHANT_HAS_ONLINE_ORDERS + " varchar ,"
            + MERCHANT_IS_ZIP_ENABLED + " varchar )";






    /**
     * responseCode is varchar like the other columns. A filter such as responseCode = 200 still
     * matches a stored "200", because SQLite converts the number to text before comparing it with
     * a TEXT-affinity column.
     */
    public static final String CREATE_TABLE_FORCE_APP_UPDATE = "create table "
            + TABLE_FORCE_APP_UPDATE + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + APPUPDATE_API_RESPONSECODE + " varchar ,"
            + APPUPDATE_API_RESPONSETEXT + " varchar ,"
            + APPUPDATE_APPID + " varchar ,"
            + APPUPDATE_OSUPTATIONLINK + " varchar ,"
            + APPUPDATE_MANDATORYUPDATE + " varchar ,"
            + APPUPDATE_VERSION + " varchar ,"
            + APPUPDATE_TEXT + " varchar ,"
            + APPUPDATE_APPSTORELINK + " varchar ,"
            + APPUPDATE_MINOSVERSION + " varchar ,"
            + APPUPDATE_UPDATETYPEID + " varchar )";


    public static final String CREATE_TABLE_CREDIT_CARD_IMAGE = "create table "
            + TABLE_CREDIT_CARD_IMAGE + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + IMAGE + " BLOB )";


    public static final String CREATE_TABLE_ONLINE_ORDERS = "create table "
            + TABLE_ONLINE_ORDERS + "("
    + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
    + ONLINE_MERCHANT_CREATION_TIME + " varchar ,"
    + ONLINE_MERCHANT_INFO_KEY + " varchar ,"
    + ONLINE_MERCHAT_ORDER_NUMBER + " varchar ,"
    + ONLINE_MERCHANT_ORDER_TYPE + " varchar ,"
    + ONLINE_MERCHANT_ORDER_STATUS + " varchar ,"
    + ONLINE_MERCHANT_USERNAME + " varchar ,"
    + ONLINE_MERCHANT_USERMAIL + " varchar ,"
    + ONLINE_MERCHANT_USERPHONE + " varchar ,"
    + ONLINE_MERCHANT_CARDTYPE + " varchar ,"
    + ONLINE_MERCHANT_CARDLAST4DIGITS + " varchar ,"
    + ONLINE_MERCHANT_AUTHCODE + " varchar ,"
    + ONLINE_MERCHANT_TAXAMOUNT + " varchar ,"
    + ONLINE_MERCHANT_TRANSACTION_FEE + " varchar ,"
    + ONLINE_MERCHANT_TOTAL + " varchar ,"
    + ONLINE_MERCHNT_ITEM_CHECKED + " boolean ,"
    + ONLINE_MERCHANT_ITEM_NAME + " varchar )";


    /**
     * These are the item rows for online orders. The clause resolves to REFERENCES online_orders (
     * key ), the column that ONLINE_MERCHANT_INFO_KEY names.
     */
    public static final String CREATE_TABLE_ONLINE_ORDERS_ITEM = "create table "
            + TABLE_ONLINE_ORDERS_ITEM + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + ONLINE_ORDERS_ITEM_TYPE + " varchar ,"
            + ONLINE_ORDERS_ITEM_NAME + " varchar ,"
            + ONLINE_ORDERS_ITEM_PRICE + " varchar ,"
            + ONLINE_ORDERS_ITEM_QUANTITY + " varchar ,"
            + ONLINE_ORDERS_ITEM_SUBTOTAL + " varchar ,"
            + ONLINE_ORDERS_ITEM_TAXAMOUNT + " varchar ,"
            + ONLINE_ORDERS_ITEM_TOTAL + " varchar ,"
            + ONLINE_ORDERS_ITEM_FOREIGNKEY + " varchar , FOREIGN KEY ( "+ONLINE_ORDERS_ITEM_FOREIGNKEY  +" ) REFERENCES "+ TABLE_ONLINE_ORDERS +" ( "+ ONLINE_MERCHANT_INFO_KEY +" ) )";



    public static final String CREATE_TABLE_PARTNER_DETAILS = "create table "
            + TABLE_PARTNER_DETAILS + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + PARTNER_AMOUNT + " varchar ,"
            + PARTNER_CUSTOMER_NAME + " varchar ,"
            + PARTNER_EMAILID + " varchar ,"
            + PARTNER_MOBILE_NUMBER + " varchar ,"
            + PARTNER_PRODUCT_NAME + " varchar ,"
            + PARTNER_TAX + " varchar ,"
            + PARTNER_RESELLER_ID + " varchar )";


    /**
     * All forty columns after _id are varchar, and they appear in exactly the order of the charge
     * transaction constants above. A SELECT * result therefore has _id at index 0 and chargeId at
     * 1, with each later column following that group's order.
     */
    public static final String CREATE_TABLE_CHARGE_TRANSACTION = "create table "
            + TABLE_CHARGE_TRANSACTION + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + TRANSACTION_CHARGE_ID + " varchar ,"
            + TRANSACTION_AMOUNT + " varchar ,"
            + TRANSACTION_JOB_KEY + " varchar ,"
            + TRANSACTION_JOB_ITEM_KEY + " varchar ,"
            + TRANSACTION_ORIGINAL_FILE_NAME + " varchar ,"
            + TRANSACTION_CARD_SCANNED_PATH + " varchar,"
            + TRANSACTION_SIGNATURE + " varchar,"
            + TRANSACTION_CARD_NUMBER_SCAN_CONFIDENCE + " varchar,"
            + TRANSACTION_CARD_NUMBER + " varchar,"
            + TRANSACTION_CARD_TYPE + " varchar,"
            + TRANSACTION_CARD_EXPIRY_MONTH + " varchar,"
            + TRANSACTION_CARD_EXPIRY_YEAR + " varchar,"
            + TRANSACTION_CARD_VERIFY_CODE + " varchar,"
            + TRANSACTION_NUM_DIGITS_CHANGED + " varchar,"
            + TRANSACTION_TIP_AMOUNT + " varchar ,"
            + TRANSACTION_ASSOCIATED_SCAN_KEY + " varchar,"
            + TRANSACTION_RECEIPT_DESTINATION + " varchar,"
            + TRANSACTION_MEMO + " varchar,"
            + TRANSACTION_FAKE_CHARGE + " varchar,"
            + TRANSACTION_FAIL_RATE + " varchar,"
            + TRANSACTION_ZIP_CODE + " varchar,"
            + TRANSACTION_PAYMENT_TYPE + " varchar,"
            + TRANSACTION_INVOICE_NUMBER + " varchar,"
            + TRANSACTION_OFFER_SERIAL_NUMBER + " varchar,"
            + TRANSACTION_TEMPLATE_ID + " varchar,"
            + TRANSACTION_ITEM_TYPE + " varchar,"
            + TRANSACTION_ITEM_NAME + " varchar,"
            + TRANSACTION_PRICE + " varchar,"
            + TRANSACTION_QUANTITY + " varchar,"
            + TRANSACTION_SUB_TOTAL + " varchar,"
            + TRANSACTION_TAX_AMOUNT + " varchar,"
            + TRANSACTION_TOTAL + " varchar,"
            + TRANSACTION_AMOUNT_DOUBLE_VALUE + " varchar,"
            + TRANSACTION_TOTAL_TAX_AMOUNT + " varchar,"
            + TRANSACTION_TEMPLATE_RECEPIENT + " varchar,"
            + TRANSACTION_SOFTWARE_VERSION + " varchar,"
            + TRANSACTION_DEVICE + " varchar,"
            + TRANSACTION_RESELLER_ID + " varchar,"
            + TRANSACTION_DISCOUNT_AMOUNT + " varchar,"
            + TRANSACTION_KEY + " varchar)";


    /**
     * copyMerchant is created as int here, giving INTEGER affinity, while invoice_history declares
     * it varchar. Writing "1" therefore stores integer 1 in this table but text "1" in the other,
     * which matters for typed cursor reads and for SQL comparisons.
     */
    public static final String CREATE_TABLE_INVOICE_TRANSACTION = "create table "
            + TABLE_INVOICE_TRANSACTION + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + INVOICE_TRN_COPY_MERCHANT + " int,"
            + INVOICE_TRN_CREATION_TIME_STAMP + " varchar,"
            + INVOICE_TRN_DICOUNT_AMOUNT + " varchar,"
            + INVOICE_TRN_DUE_DATE + " varchar,"
            + INVOICE_TRN_EMAIL + " varchar,"
            + INVOICE_TRN_FIRST_NAME + " varchar,"
            + INVOICE_TRN_INVOICE_NUMBER + " varchar,"
            + INVOICE_TRN_KEY + " varchar,"
            + INVOICE_TRN_LAST_NAME + " varchar,"
            + INVOICE_TRN_NAME + " varchar,"
            + INVOICE_TRN_NOTES + " varchar,"
            + INVOICE_TRN_PAID_DATE + " varchar,"
            + INVOICE_TRN_PHONE + " varchar,"
            + INVOICE_TRN_PURCHASE_NUMBER + " varchar,"
            + INVOICE_TRN_SEND_DATE + " varchar,"
            + INVOICE_TRN_SUB_TOTAL + " varchar,"
            + INVOICE_TRN_TAX_AMOUNT + " varchar,"
            + INVOICE_TRN_TOTAL + " varchar)";


    /**
     * Column for column, this is the same statement as CREATE_TABLE_PRESET_ITEMS with a different
     * table name. INSERT INTO transaction_preset_items SELECT * FROM preset_items copies rows, _id
     * included, provided those ids are not already taken in the target table.
     */
    public static final String CREATE_TABLE_TRANSACTION_PRESET_ITEMS = "create table "
            + TABLE_TRANSACTION_PRESET_ITEMS + "("
            + PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,"
            + TRANSACTION_PRESET_ITEM_KEY + " varchar ,"
            + TRANSACTION_PRESET_ITEM_AMOUNT + " varchar ,"
            + TRANSACTION_PRESET_ITEM_ITEM_NAME + " varchar ,"
            + TRANSACTION_PRESET_ITEM_DISPLAY_ORDER + " varchar ,"
            + TRANSACTION_PRESET_ITEM_QUANTITY + " varchar,"
            + TRANSACTION_PRESET_ITEM_IS_TAXABLE + " varchar,"
            + TRANSACTION_PRESET_ITEM_TOTAL + " varchar,"
            + TRANSACTION_PRESET_ITEM_SUBTOTAL + " varchar,"
            + TRANSACTION_PRESET_ITEM_TYPE + " varchar,"
            + TRANSACTION_PRESET_ITEM_TAX_AMOUNT + " varchar,"
            + TRANSACTION_PRESET_ITEM_CURRENCY_AMOUNT + " varchar ,"
            + TRANSACTION_PRESET_ITEM_TOTAL_CURRENCY_AMOUNT + " varchar,"
            + TRANSACTION_PRESET_ITEM_INT_DISPLAY_ORDER + " int,"
            + TRANSACTION_PRESET_ITEM_SELECTED_FOR_DELETE + " int,"
            + TRANSACTION_PRESET_ITEM_CUSTOM + " int)";

}
