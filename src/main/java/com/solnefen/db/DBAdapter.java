/*
 * Maps the app's model objects to and from rows behind a set of content-provider URIs: merchant
 * data, app-update flags, preset and selected items, pending charge and invoice drafts, and
 * transaction, invoice and online-order history. Every method takes a Context and works through
 * its ContentResolver, so the lazily created singleton holds no other state. Single-record tables
 * such as merchant info, partner details, app update, card image and the invoice draft are
 * replaced by delete-then-insert and read back from their first row. History tables are filled in
 * bulk by the add methods and merged by key in the update methods, which fall back to the add
 * methods when the queried table has no rows. Several reads and writes branch on whether the
 * stored partner name matches a string resource, which keeps rows keyed partnerKey apart from the
 * others.
 */
package com.solnefen.db;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.solnefen.partenerLaunch.PartnerDetails;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.AppUpdateResponse;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.LineItem;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.MerchantAccount;
import com.solnefen.vo.OnlineTransaction;
import com.solnefen.vo.ServiceItem;
import com.solnefen.vo.Transaction;
import com.solnefen.vo.Update;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Implements DBConstant so table URIs such as PRESET_ITEM_URI can be used unqualified; each public
 * method receives the Context whose ContentResolver carries out the query, insert, update or
 * delete.
 */
public class DBAdapter implements DBConstant {

	/**
	 * Holds the singleton; both getInstance overloads create it on their first call and return the
	 * same object afterwards.
	 */
	private static DBAdapter dbAdater;

	private DBAdapter() {
	}

	private DBAdapter(Context context) {
		new DBHelper(context);
	}

	/*
	 * Returns the shared instance of DBAdapter.
	 */
	public static DBAdapter getInstance() {
		// Creation happens only when the field is still null, so either overload may be called
		// first and later calls return the existing object.
		if (DBAdapter.dbAdater == null) {
			DBAdapter.dbAdater = new DBAdapter();
		}
		return DBAdapter.dbAdater;
	}

	/*
	 * Returns the shared instance of DBAdapter; the context is not used.
	 */
	public static DBAdapter getInstance(Context context) {
		// Same lazy creation as the no-argument overload, sharing the one static field.
		if (DBAdapter.dbAdater == null) {
			DBAdapter.dbAdater = new DBAdapter();
		}
		return DBAdapter.dbAdater;
	}

	public void updatePaymentInfo(Activity activity) {
	}

	/*
	 * Stores the serialized merchant profile, replacing the previous one.
	 */
	public void updateMerchantProfile(Context context, Merchant user)
			throws Exception {
		// Clearing first keeps the table at one row, which getMerchantInfo relies on when it reads
		// only the first row. The delete runs before serialization, so if Util.getBytes throws,
		// the old profile is already gone and nothing replaces it.
		context.getContentResolver().delete(MERCHANT_PROFILE_URI, null, null);

		byte[] merchantArray = Util.getBytes(user);

		ContentValues cv = new ContentValues();
		// The merchant is stored whole as a serialized blob in the profile column, unlike
		// addMerchantDetails, which writes one column per field into MERCHANT_INFO_URI.
		cv.put("profile", merchantArray);

		context.getContentResolver().insert(MERCHANT_PROFILE_URI, cv);
	}

	/*
	 * Getting users details Usage: call getMerchantInfo(getApplicationContext)
	 * method to get the details of merchant
	 */
	public Merchant getMerchantInfo(Context context) throws Exception {
		// Starts with an empty Merchant so the caller gets a non-null object even when no profile
		// row exists or the query returns no cursor.
		Merchant user = new Merchant();

		Cursor c = context.getContentResolver().query(MERCHANT_PROFILE_URI,
				null, null, null, null);
		try {
			if (c != null && c.moveToFirst()) {
				// Column position 1 is taken as the profile blob and turned back into a Merchant
				// by Util.getObject, the reverse of Util.getBytes in updateMerchantProfile; the
				// cast throws if the blob holds another type.
				user = (Merchant) Util.getObject(c.getBlob(1));
				FlintLog.d("User first Name" + user.firstName);
			}
		} finally {
			// Closing in finally releases the cursor even when deserialization or the cast throws.
			if (c != null) {
				c.close();
			}
		}
		return user;
	}

	/**
	 * This method is used for fetching the DDA Status Flag.
	 * 
	 * @param context
	 *            :- context
	 * @return ddaStatus :- DDA Status
	 * @throws Exception
	 */
	public String getMerchantDDAStatus(Context context) throws Exception {
		// Returns the empty string rather than null when the merchant info table has no row or the
		// query yields no cursor.
		String ddaStatus = "";
		// Only the ddaStatus column is projected, and only the first row is read, which is the
		// single row addMerchantDetails keeps.
		Cursor c = context.getContentResolver().query(MERCHANT_INFO_URI,
				new String[] { "ddaStatus" }, null, null, null);
		if (c != null && c.moveToFirst()) {
			ddaStatus = c.getString(c.getColumnIndex("ddaStatus"));
		}
		return ddaStatus;
	}

	/**
	 * This method is used for fetching the Flint Profile Name.
	 * 
	 * @param context
	 *            :- context
	 * @return flintProfile :- Flint Profile
	 * @throws Exception
	 */
	public String getMerchantProfile(Context context) throws Exception {
		// Reads profileName from the first merchant info row by column name; the empty string is
		// returned when there is none.
		String flintProfile = "";
		Cursor c = context.getContentResolver().query(MERCHANT_INFO_URI,
				new String[] { "profileName" }, null, null, null);
		if (c != null && c.moveToFirst()) {
			flintProfile = c
					.getString(c.getColumnIndex("profileName"));
		}
		return flintProfile;
	}

	/**
	 * Both objects start empty, so with no stored row the caller gets a response whose update part
	 * was never attached; with a row, the update is filled and attached before returning.
	 */
	public AppUpdateResponse getAppUpdateDetails(Context context)
			throws Exception {

		AppUpdateResponse appUpdateDetails = new AppUpdateResponse();
		Update update = new Update();
		Cursor cursor = context.getContentResolver().query(FORCE_APPUPDATE_URI,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {

			// Fields are read by position: 1 through 10 are assumed to hold responseCode,
			// responseText, appId, osUpdateInstructionsLink, mandatoryUpdate, version, text,
			// appStoreLink, minOsVersion and updateTypeId, the fields addAppUpdateDetails writes
			// by name. The response code is read as text and parsed, so a non-numeric value throws
			// NumberFormatException.
			int code = Integer.parseInt(cursor.getString(1));

			appUpdateDetails.setResponseCode(code);
			appUpdateDetails.setResponseText(cursor
					.getString(2));

			update.setAppId(cursor.getString(3));
			update.setOsUpdateInstructionsLink(cursor
					.getString(4));
			// The flag is stored as the text true or false by addAppUpdateDetails; equals is
			// case-sensitive, so any other text, such as TRUE, counts as false.
			if (cursor.getString(5).equals("true")) {
				update.setMandatoryUpdate(true);
			} else {
				update.setMandatoryUpdate(false);
			}
			update.setVersion(cursor.getString(6));
			update.setText(cursor.getString(7));
			update.setAppStoreLink(cursor
					.getString(8));
			update.setMinOsVersion(cursor
					.getString(9));
			update.setUpdateTypeId(cursor
					.getString(10));

			appUpdateDetails.setUpdate(update);

		}
		return appUpdateDetails;

	}

	/**
	 * Defaults to false, so an empty update table or a missing cursor means no mandatory update.
	 * Unlike getAppUpdateDetails, this finds the flag by column name and does not depend on column
	 * order.
	 */
	public boolean isMandatoryAppUpdate(Context context) throws Exception {
		boolean status = false;
		Cursor cursor = context.getContentResolver().query(FORCE_APPUPDATE_URI,
				null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {

			if (cursor.getString(cursor
					.getColumnIndex("mandatoryUpdate"))
					.equals("true")) {
				status = true;
			} else {
				status = false;
			}
		}

		return status;

	}

	/**
	 * With no merchant info row the Merchant is returned as constructed, never null.
	 */
	public Merchant getMerchantDetails(Context context) throws Exception {
		Merchant merchant = new Merchant();

		Cursor c = context.getContentResolver().query(MERCHANT_INFO_URI, null,
				null, null, null);
		if (c != null && c.moveToFirst()) {
			// Positions 1 through 37 are read by index and must follow the table's column order;
			// for example positions 15 to 17 are taken as the birth day, month and year, which
			// addMerchantDetails stores under birthdayday, birthdaymonth and birthdayyear. The
			// remaining fields are found by name below.
			merchant.setCreationTimestamp(c.getString(1));
			merchant.setKey(c.getString(2));
			merchant.setBusinessType(c.getString(3));
			merchant.setBusinessName(c.getString(4));
			merchant.setBusinessDescription(c.getString(5));
			merchant.setDefaultMemo(c.getString(6));
			merchant.setAddressStreet1(c.getString(7));
			merchant.setAddressStreet2(c.getString(8));
			merchant.setAddressCity(c.getString(9));
			merchant.setAddressState(c.getString(10));
			merchant.setAddressPostalCode(c.getString(11));
			merchant.setAddressCountry(c.getString(12));
			merchant.setFirstName(c.getString(13));
			merchant.setLastName(c.getString(14));
			merchant.setBirthDay(c.getString(15));
			merchant.setBirthMonth(c.getString(16));
			merchant.setBirthYear(c.getString(17));
			merchant.setEmailAddress(c.getString(18));
			merchant.setPhoneNumber(c.getString(19));
			merchant.setIsActivated(c.getString(20));
			merchant.setIsTaxActivated(c.getString(21));
			merchant.setIsTipActivated(c.getString(22));
			merchant.setIsBCCActivated(c.getString(23));
			merchant.setUrl(c.getString(24));
			merchant.setProfileName(c.getString(25));
			merchant.setExternalID(c.getString(26));
			merchant.setPartnerUserId(c.getString(27));
			merchant.setPartnerUserReferrerId(c.getString(28));
			merchant.setPartner(c.getString(29));
			merchant.setPartnerReseller(c.getString(30));
			merchant.setPymtSvcMerchantId(c.getString(31));
			merchant.setTaxPercent(c.getString(32));
			merchant.setTaxId(c.getString(33));
			merchant.setIsTaxInfoSubmitted(c.getString(34));
			merchant.setAccountNumber(c.getString(35));
			merchant.setRoutingNumber(c.getString(36));
			merchant.setUserAgent(c.getString(37));

			// These columns are looked up by name, so their position does not matter. campaignId,
			// which addMerchantDetails writes, is not read back into the Merchant here.
			merchant.setParentAccountLogin(c
					.getString(c.getColumnIndex("parentAccountLogin")));
			merchant.setUserkey(c.getString(c.getColumnIndex("userkey")));
			merchant.setParentKey(c.getString(c.getColumnIndex("ownerkey")));

			merchant.setDdaStatus(c.getString(c.getColumnIndex("ddaStatus")));
			merchant.setHasInvoice(c.getString(c
					.getColumnIndex("hasInvoice")));
			merchant.setHasTransaction(c.getString(c
					.getColumnIndex("hasTransaction")));
			merchant.setHasOnlineOrder(c.getString(c
					.getColumnIndex("hasOnlineOrder")));

			merchant.setIsZipEnabled(c
					.getString(c.getColumnIndex("isZipEnabled")));

			FlintLog.d("User's Owner mail id"
					+ merchant.getParentAccountLogin());

		}
		if (c != null) {
			c.close();
		}
		return merchant;
	}

	/*
	 * Stores the serialized merchant account, replacing the previous one.
	 */
	public void updateMerchantAccount(Context context,
			MerchantAccount merchantAccount) throws Exception {
		// Same delete-then-insert replacement as updateMerchantProfile, keeping one serialized
		// MerchantAccount blob in the account column.
		context.getContentResolver().delete(MERCHANT_ACCOUNT_URI, null, null);

		byte[] merchantArray = Util.getBytes(merchantAccount);
		ContentValues cv = new ContentValues();
		cv.put("account", merchantArray);
		context.getContentResolver().insert(MERCHANT_ACCOUNT_URI, cv);
	}

	/**
	 * Returns a new empty MerchantAccount when no row exists; otherwise position 1 is deserialized
	 * with Util.getObject and cast, the reverse of updateMerchantAccount.
	 */
	public MerchantAccount getMerchantAccount(Context context) throws Exception {

		MerchantAccount user = new MerchantAccount();

		Cursor c = context.getContentResolver().query(MERCHANT_ACCOUNT_URI,
				null, null, null, null);

		if (c != null && c.moveToFirst()) {
			user = (MerchantAccount) Util.getObject(c.getBlob(1));

		}
		return user;
	}

	/*
	 * Usage: call getAllConsumerContacts(getApplicationContext()) to get the
	 * all consumer contacts.
	 */
	public List<String> getAllConsumerContacts(Context context) throws Exception {
		// Collects consumerContact from every transaction history row in cursor order, skipping
		// null and empty values.
		List<String> contacts = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(TRANSACTION_HISTORY_URI, null, null,
				null, null);
		if (c != null && c.moveToFirst()) {
			do {
				String contact = c.getString(c
						.getColumnIndex("consumerContact"));
				if (contact != null && !contact.equalsIgnoreCase("")) {
					contacts.add(contact);
				}

			} while (c.moveToNext());
		}
		// Passing the list through a HashSet removes duplicates but loses order: rows with
		// contacts a, b, a give two entries in no defined order. Matching is case-sensitive, so A
		// and a both stay.
		HashSet<String> set = new HashSet<String>();
		set.addAll(contacts);
		contacts.clear();
		contacts.addAll(set);
		return contacts;
	}

	public byte[] getImage(Context context) throws Exception {

		// Stays null when no image row exists, so callers must handle a null array; otherwise
		// column position 1 holds the blob stored by updateImage.
		byte[] imagedata = null;
		Cursor c = context.getContentResolver().query(CREDIT_CARD_IMAGE_URI,
				null, null, null, null);

		if (c != null && c.moveToFirst()) {
			imagedata = c.getBlob(1);
		}
		return imagedata;

	}

	/*
	 * Saves the line items of the given transactions, each keyed by its
	 * transaction key.
	 */

	public void addTransactionLineItems(Context context,
			List<Transaction> transactions, int pageNum) throws Exception {

		// A null or empty list writes nothing. Line items of all given transactions are flattened
		// into one bulk insert, each row tagged with its parent transaction's key so the items can
		// be grouped by that key; transactions with 3 and 2 items give 5 rows.
		if (transactions != null && transactions.size() != 0) {
			List<ContentValues> cvList = new ArrayList<ContentValues>();

			for (Transaction transaction : transactions) {
				ContentValues cvData = new ContentValues();
				List<LineItem> lineItemsList = transaction.getServiceItems();

				// Each LineItem's price, quantity, subtotal, tax and total are copied as they are;
				// nothing is recomputed here.
				for (int i = 0; i < lineItemsList.size(); i++) {

					ContentValues cv = new ContentValues();

					cv.put("itemType", transaction.getServiceItems().get(i)
							.getItemType());
					cv.put("itemName", transaction.getServiceItems().get(i)
							.getItemName());

					cv.put("price", transaction.getServiceItems().get(i)
							.getPrice());
					cv.put("quantity", transaction.getServiceItems().get(i)
							.getQuantity());
					cv.put("subTotal", transaction.getServiceItems()
							.get(i).getSubtotal());
					cv.put("taxAmount", transaction.getServiceItems()
							.get(i).getTaxAmount());
					cv.put("total", transaction.getServiceItems()
							.get(i).getTotal());
					cv.put("key", transaction.getKey());

					cvList.add(cv);
				}

			}

			// The array is sized from the collected rows, which is zero when no transaction has
			// items; bulkInsert is still called in that case.
			ContentValues[] cva = new ContentValues[cvList.size()];
			cvList.toArray(cva);
			context.getContentResolver().bulkInsert(
					TRANSACTION_HISTORY_ITEM_URI, cva);

		}
	}

	/*
	 * Saves the items of the given invoices, each keyed by its invoice key.
	 */
	public void addInvoicesItem(Context context, List<InvoiceTransaction> invoices)
			throws Exception {
		// Invoice items use the same column names as transaction line items but come from
		// ServiceItem getters: getName fills itemName, getAmount fills price, getQuatinty fills
		// quantity and getTotalAmount fills total. Each row carries the invoice key; a null or
		// empty list writes nothing.
		if (invoices != null && invoices.size() != 0) {
			List<ContentValues> cvList = new ArrayList<ContentValues>();
			for (InvoiceTransaction invoice : invoices) {
				ContentValues cvData = new ContentValues();
				List<ServiceItem> invoiceItemList = invoice.getServiceItems();

				for (int i = 0; i < invoiceItemList.size(); i++) {
					ContentValues cv = new ContentValues();

					cv.put("itemType",
							invoice.getServiceItems().get(i).getItemType());
					cv.put("itemName",
							invoice.getServiceItems().get(i).getName());
					cv.put("price",
							invoice.getServiceItems().get(i).getAmount());
					cv.put("quantity",
							invoice.getServiceItems().get(i).getQuatinty());
					cv.put("subTotal", invoice.getServiceItems()
							.get(i).getSubTotal());
					cv.put("taxAmount", invoice.getServiceItems().get(i)
							.getTaxAmount());
					cv.put("total", invoice.getServiceItems().get(i)
							.getTotalAmount());
					cv.put("key", invoice.getKey());

					cvList.add(cv);
				}

			}

			ContentValues[] cva = new ContentValues[cvList.size()];
			cvList.toArray(cva);
			context.getContentResolver()
					.bulkInsert(INVOICE_HISTORY_ITEM_URI, cva);

		}
	}

	/*
	 * Usage 1. Call addInvoices(Applicationcontext,invoices) method drag the
	 * invoices. 2. It will save into database.
	 */
	public void addInvoices(Context context, List<InvoiceTransaction> invoices)
			throws Exception {
		// Builds one row per invoice in a fixed-size array and inserts them with a single
		// bulkInsert; nothing is written for a null or empty list.
		if (invoices != null && invoices.size() != 0) {
			ContentValues[] cvList = new ContentValues[invoices.size()];
			int position = 0;
			for (InvoiceTransaction invoice : invoices) {
				ContentValues cv = new ContentValues();
				cv.put("creationTimestamp", invoice.getCreationTimestamp());
				cv.put("key", invoice.getKey());
				cv.put("dueDate", invoice.getDueDate());
				cv.put("name", invoice.getName());
				cv.put("email", invoice.getEmail());
				cv.put("copyMerchant", invoice.isCopyMerchant());
				cv.put("invoiceNo", invoice.getInvoiceNumber());
				// The invoice total is stored under amount and the purchase number under
				// purchaseOrderNo; updateInvoiceHistory reads these same names back when it
				// merges.
				cv.put("amount", invoice.getTotal());
				cv.put("notes", invoice.getNotes());
				cv.put("paidDate", invoice.getPaidDate());
				cv.put("phone", invoice.getPhone());
				cv.put("status", invoice.getStatus());
				cv.put("sendDate", invoice.getSendDate());
				cv.put("purchaseOrderNo", invoice.getPurchaseNumber());
				// timeStamp is derived by Util.getTimeStamp from the creation timestamp and kept
				// next to the raw value; updateInvoiceHistory copies it unchanged for invoices
				// already stored.
				cv.put("timeStamp", Util.getTimeStamp(invoice.getCreationTimestamp()));
				cv.put("firstName", invoice.getFirstName());
				cv.put("lastName", invoice.getLastName());
				cvList[position] = cv;
				position++;
			}

			context.getContentResolver().bulkInsert(INVOICE_HISTORY_URI,
					cvList);
		}
	}

	/*
	 * Saves the given transactions into the transaction history.
	 */
	public void addTransactions(Context context,
			List<Transaction> transactions, int page) throws IOException {
		FlintLog.d("flintDebug2","we are in add transactions");
		// Same one-row-per-transaction bulk pattern as addInvoices. The consumerContact written
		// here is what getAllConsumerContacts collects and updateTransactionReceiptContact later
		// overwrites.
		if (transactions != null && transactions.size() != 0) {
			ContentValues[] cvList = new ContentValues[transactions.size()];
			int position = 0;
			for (Transaction transaction : transactions) {
				ContentValues cv = new ContentValues();

				cv.put("creationTimestamp", transaction.getCreationTimestamp());
				cv.put("key", transaction.getKey());
				cv.put("taxAmount", transaction.getTaxAmount());
				cv.put("tipAmount", transaction.getTipAmount());
				cv.put("itemName", transaction.getItemName());
				cv.put("chargeId", transaction.getChargeId());
				cv.put("cardType", transaction.getCardType());
				cv.put("cardLast4Digits", transaction.getCardLast4Digits());
				cv.put("consumerContact",
						transaction.getConsumerContact());
				cv.put("consumerContactSms", transaction.getConsumerContactSms());
				cv.put("memo", transaction.getMemo());
				cv.put("state", transaction.getState());
				cv.put("providerAuthCode", transaction.getProviderAuthCode());
				cv.put("paymentGatewayResponse",
						transaction.getPaymentGatewayResponse());
				cv.put("amount", transaction.getAmount());
				cv.put("feeApplied", transaction.getFeeApplied());
				cv.put("netPayment", transaction.getNetPayment());
				// The derived timeStamp column is the one updateTransactionsHistory sorts on with
				// timeStamp DESC.
				cv.put("timeStamp",
						Util.getTimeStamp(transaction.getCreationTimestamp()));
				cv.put("firstName", transaction.getFirstName());
				cv.put("lastName", transaction.getLastName());
				cvList[position] = cv;
				position++;

			}
			context.getContentResolver().bulkInsert(TRANSACTION_HISTORY_URI,
					cvList);
		}

	}
	
	public void addPartnerDetails(Context context, PartnerDetails parterDetails) {
		// Partner details form a one-row table: the old row goes first so getPartnerDetails and
		// getPartnerEmailId, which read only the first row, see the latest values. A null
		// parterDetails throws after the delete, leaving the table empty.
		context.getContentResolver().delete(PARTNER_DETAILS_URI, null, null);
		
		ContentValues cv = new ContentValues();
		cv.put("enteredAmount", parterDetails.getEnteredAmount());
		cv.put("customerName", parterDetails.getCustomerName());
		cv.put("emailId", parterDetails.getEmailId());
		cv.put("mobileNumber", parterDetails.getMobileNumber());
		cv.put("productName", parterDetails.getProductName());
		// The entered tax goes into the column named enteredtax, the name getPartnerDetails reads
		// back.
		cv.put("enteredtax", parterDetails.getTaxEntered());
		cv.put("resellerId", parterDetails.getResellerId());

		context.getContentResolver().insert(PARTNER_DETAILS_URI, cv);
	}
	
	public PartnerDetails getPartnerDetails(Context context) {
		// Returns null, not an empty object, when no partner row exists or the query gives no
		// cursor, so callers must check before use.
		PartnerDetails partnerDetails = null;
		Cursor cursor = context.getContentResolver().query(PARTNER_DETAILS_URI,
				null, null, null, null);
		if(cursor != null && cursor.moveToFirst()) {
			partnerDetails = new PartnerDetails();
			partnerDetails.setEnteredAmount(cursor.getString(cursor.getColumnIndex("enteredAmount")));
			partnerDetails.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
			partnerDetails.setEmailId(cursor.getString(cursor.getColumnIndex("emailId")));
			partnerDetails.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobileNumber")));
			partnerDetails.setProductName(cursor.getString(cursor.getColumnIndex("productName")));
			partnerDetails.setTaxEntered(cursor.getString(cursor.getColumnIndex("enteredtax")));
			partnerDetails.setResellerId(cursor.getString(cursor.getColumnIndex("resellerId")));
		}
		return partnerDetails;
	}

	/*
	 * Stores the charge transaction, replacing the previous partner or Flint
	 * transaction depending on its charge key.
	 */

	public void addChargeTransactionData(Context context,
			ChargeTransaction chargeTransaction) throws Exception {
		// A charge keyed partnerKey removes the earlier partnerKey row; any other non-null key
		// removes the row whose transactionKey is flintKey. A charge with a null key removes
		// nothing before the insert below.
		if(chargeTransaction != null && chargeTransaction.getChargeKey() != null) {
			if(chargeTransaction.getChargeKey().equals("partnerKey")) {
				deletePartnerTransaction(context);
			} else {
				deleteFlintTransaction(context);
			}
		}
		// Util.addChargeTransaction receives the same object before its fields are copied into the
		// row.
		Util.addChargeTransaction(chargeTransaction);
		ContentValues cv = new ContentValues();
		cv.put("amount", chargeTransaction.getAmount());
		cv.put("amountDoubleValue", chargeTransaction.getAmountDoubleValue());
		cv.put("associatedScanKey", chargeTransaction.getAssociatedScanKey());
		cv.put("cardExpiryMonth", chargeTransaction.getCardExpiryMonth());
		cv.put("cardExpiryYear", chargeTransaction.getCardExpiryYear());
		cv.put("cardNumber", chargeTransaction.getCardNumber());
		cv.put("cardNumberScanConfidence",
				chargeTransaction.getcardNumberScanConfidence());
		cv.put("cardScannedPath", chargeTransaction.getCardScannedPath());
		cv.put("cardType", chargeTransaction.getCardType());
		cv.put("cardVerifyCode", chargeTransaction.getCardVerifyCode());
		cv.put("chargeId", chargeTransaction.getChargeId());
		cv.put("device", chargeTransaction.getDevice());
		cv.put("discountAmount",
				chargeTransaction.getDiscountAmount());
		cv.put("failRate", chargeTransaction.getFailRate());
		cv.put("fakeCharge",
				chargeTransaction.getFakeCharge());
		cv.put("invoiceNumber",
				chargeTransaction.getInvoiceNumber());
		cv.put("itemName", chargeTransaction.getItemName());
		cv.put("itemType",
				chargeTransaction.getItemType());
		cv.put("jobItemKey", chargeTransaction.getJobItemKey());
		cv.put("jobKey", chargeTransaction.getJobKey());
		cv.put("memo", chargeTransaction.getMemo());
		cv.put("numDigitsChanged", chargeTransaction.getNumDigitsChanged());
		cv.put("offerSerialNumber",
				chargeTransaction.getOfferSerialNumber());
		cv.put("originalFilename",
				chargeTransaction.getOriginalFilename());
		cv.put("paymentType",
				chargeTransaction.getPaymentType());
		cv.put("price", chargeTransaction.getPrice());
		cv.put("quantity", chargeTransaction.getQuantity());
		cv.put("receiptDestination",
				chargeTransaction.getReceiptDestination());
		
		cv.put("resellerID", chargeTransaction.getResellerID());
		
		cv.put("signature", chargeTransaction.getSignature());
		cv.put("softwareVersion",
				chargeTransaction.getSoftwareVersion());
		cv.put("subtotal", chargeTransaction.getSubtotal());
		cv.put("taxAmount", chargeTransaction.getTaxAmount());
		cv.put("templateId",
				chargeTransaction.getTemplateId());
		cv.put("templateRecipient",
				chargeTransaction.getTemplateRecipient());
		cv.put("tipAmount", chargeTransaction.getTipAmount());
		cv.put("total", chargeTransaction.getTotal());
		cv.put("totalTaxAmount",
				chargeTransaction.getTotalTaxAmount());
		cv.put("zipCode", chargeTransaction.getZipCode());
		// The charge key is stored as transactionKey; getChargeTransactionData filters on this
		// column to pick the partner row or the other one.
		cv.put("transactionKey", chargeTransaction.getChargeKey());
		context.getContentResolver().insert(CHARGE_TRANSACTION_URI, cv);

	}

	/**
	 * Returns null when no row matches the partner test below.
	 */
	public ChargeTransaction getChargeTransactionData(Context context)
			throws Exception {
		ChargeTransaction chargeTransaction = null;
		Cursor cursor = null;	
		// When the stored partner name equals the partner-name string resource, ignoring case,
		// only the partnerKey row is read; otherwise any row whose transactionKey is not
		// partnerKey is read. getSelectedItemsFromDummyItemTable applies the same test, so the
		// charge and its items come from the same side.
		String partnerName = new FlintPreferenceManager(context).getPartnerName();
		if(partnerName.equalsIgnoreCase(context.getResources().getString(R.string.partner_name_doforms))) {
			String whereClause = "transactionKey='partnerKey'";
			cursor = context.getContentResolver().query(
					CHARGE_TRANSACTION_URI, null, whereClause, null,
					null);
		} else {
			String whereClause = "transactionKey!='partnerKey'";
			cursor = context.getContentResolver().query(
					CHARGE_TRANSACTION_URI, null, whereClause, null,
					null);
		}	
		// Only the first matching row is used, and every column is found by name, so the table's
		// column order does not matter here.
		if (cursor != null && cursor.moveToFirst()) {
			chargeTransaction = new ChargeTransaction();
			chargeTransaction.setAmount(cursor.getString(cursor
					.getColumnIndex("amount")));
			chargeTransaction.setAmountDoubleValue(cursor.getString(cursor
					.getColumnIndex("amountDoubleValue")));
			chargeTransaction.setAssociatedScanKey(cursor.getString(cursor
					.getColumnIndex("associatedScanKey")));
			chargeTransaction.setCardExpiryMonth(cursor.getString(cursor
					.getColumnIndex("cardExpiryMonth")));
			chargeTransaction.setCardExpiryYear(cursor.getString(cursor
					.getColumnIndex("cardExpiryYear")));
			chargeTransaction.setCardNumber(cursor.getString(cursor
					.getColumnIndex("cardNumber")));
			chargeTransaction.setcardNumberScanConfidence(cursor
					.getString(cursor
							.getColumnIndex("cardNumberScanConfidence")));
			chargeTransaction.setCardScannedPath(cursor.getString(cursor
					.getColumnIndex("cardScannedPath")));
			chargeTransaction.setCardType(cursor.getString(cursor
					.getColumnIndex("cardType")));
			chargeTransaction.setCardVerifyCode(cursor.getString(cursor
					.getColumnIndex("cardVerifyCode")));
			chargeTransaction.setChargeId(cursor.getString(cursor
					.getColumnIndex("chargeId")));
			chargeTransaction.setDevice(cursor.getString(cursor
					.getColumnIndex("device")));
			chargeTransaction.setDiscountAmount(cursor.getString(cursor
					.getColumnIndex("discountAmount")));
			chargeTransaction.setFailRate(cursor.getString(cursor
					.getColumnIndex("failRate")));
			chargeTransaction.setFakeCharge(cursor.getString(cursor
					.getColumnIndex("fakeCharge")));
			chargeTransaction.setInvoiceNumber(cursor.getString(cursor
					.getColumnIndex("invoiceNumber")));
			chargeTransaction.setItemName(cursor.getString(cursor
					.getColumnIndex("itemName")));
			chargeTransaction.setItemType(cursor.getString(cursor.
					getColumnIndex("itemType")));
			chargeTransaction.setJobItemKey(cursor.getString(cursor
					.getColumnIndex("jobItemKey")));
			chargeTransaction.setJobKey(cursor.getString(cursor
					.getColumnIndex("jobKey")));
			// Items are not stored in the charge row; they are loaded from
			// TRANSACTION_PRESET_ITEM_URI through getSelectedItemsFromDummyItemTable.
			chargeTransaction
					.setListItems(getSelectedItemsFromDummyItemTable(context));
			chargeTransaction.setMemo(cursor.getString(cursor
					.getColumnIndex("memo")));
			chargeTransaction.setNumDigitsChanged(cursor.getString(cursor
					.getColumnIndex("numDigitsChanged")));
			chargeTransaction.setOfferSerialNumber(cursor.getString(cursor
					.getColumnIndex("offerSerialNumber")));
			chargeTransaction.setOriginalFilename(cursor.getString(cursor
					.getColumnIndex("originalFilename")));
			chargeTransaction.setPaymentType(cursor.getString(cursor
					.getColumnIndex("paymentType")));
			chargeTransaction.setPrice(cursor.getString(cursor
					.getColumnIndex("price")));
			chargeTransaction.setQuantity(cursor.getString(cursor
					.getColumnIndex("quantity")));
			chargeTransaction
					.setReceiptDestination(cursor.getString(cursor
							.getColumnIndex("receiptDestination")));
			
			chargeTransaction.setResellerID(cursor
					.getString(cursor.getColumnIndex("resellerID")));
			
			chargeTransaction.setSignature(cursor.getString(cursor
					.getColumnIndex("signature")));
			chargeTransaction.setSoftwareVersion(cursor.getString(cursor
					.getColumnIndex("softwareVersion")));
			chargeTransaction.setSubtotal(cursor.getString(cursor
					.getColumnIndex("subtotal")));
			chargeTransaction.setTaxAmount(cursor.getString(cursor
					.getColumnIndex("taxAmount")));
			chargeTransaction.setTemplateId(cursor.getString(cursor
					.getColumnIndex("templateId")));
			chargeTransaction.setTemplateRecipient(cursor.getString(cursor
					.getColumnIndex("templateRecipient")));
			chargeTransaction.setTipAmount(cursor.getString(cursor
					.getColumnIndex("tipAmount")));
			chargeTransaction.setTotal(cursor.getString(cursor
					.getColumnIndex("total")));
			chargeTransaction.setTotalTaxAmount(cursor.getString(cursor
					.getColumnIndex("totalTaxAmount")));
			chargeTransaction.setZipCode(cursor.getString(cursor
					.getColumnIndex("zipCode")));
			chargeTransaction.setChargeKey(cursor.getString(cursor
					.getColumnIndex("transactionKey")));
		}
		if (cursor != null) {
			cursor.close();
		}
		return chargeTransaction;
	}

	/*
	 * Usage 1. Call addInvoiceTransactionData(context,invoiceTransaction)
	 * method.
	 */

	public void addInvoiceTransactionData(Context context,
			InvoiceTransaction invoiceTransaction) throws Exception {
		// The invoice draft table keeps a single row: the delete clears the previous draft before
		// the new one is inserted. Service items are not written here; getInvoiceTransactionData
		// takes them from the transaction preset items instead.
		ContentValues cv = new ContentValues();
		context.getContentResolver().delete(INVOICE_TRANSACTION_URI, null, null);

		// copyMerchant is put as a boolean; getInvoiceTransactionData reads it back as an int and
		// treats 0 as false and any other value as true.
		cv.put("copyMerchant",
				invoiceTransaction.isCopyMerchant());
		// Stored under creationTimeStamp with a capital S, the name getInvoiceTransactionData
		// reads; the invoice history table uses creationTimestamp instead.
		cv.put("creationTimeStamp", invoiceTransaction.getCreationTimestamp());
		cv.put("discountAmount",
				invoiceTransaction.getDiscountAmount());
		cv.put("dueDate", invoiceTransaction.getDueDate());
		cv.put("email", invoiceTransaction.getEmail());
		cv.put("firstName", invoiceTransaction.getFirstName());
		cv.put("invoiceNumber",
				invoiceTransaction.getInvoiceNumber());
		cv.put("key", invoiceTransaction.getKey());
		cv.put("lastName", invoiceTransaction.getLastName());
		cv.put("name", invoiceTransaction.getName());
		cv.put("notes", invoiceTransaction.getNotes());
		cv.put("paidDate", invoiceTransaction.getPaidDate());
		cv.put("phone", invoiceTransaction.getPhone());
		cv.put("purchaseNumber",
				invoiceTransaction.getPurchaseNumber());
		cv.put("sendDate", invoiceTransaction.getSendDate());
		cv.put("subTotal", invoiceTransaction.getSubTotal());
		cv.put("taxAmount", invoiceTransaction.getTaxAmount());
		cv.put("total", invoiceTransaction.getTotal());
		context.getContentResolver().insert(INVOICE_TRANSACTION_URI, cv);
	}

	public InvoiceTransaction getInvoiceTransactionData(Context context)
			throws Exception {

		// Returns an empty InvoiceTransaction, never null, when no draft row exists.
		InvoiceTransaction invoiceTransaction = new InvoiceTransaction();
		Cursor cursor = context.getContentResolver().query(
				INVOICE_TRANSACTION_URI, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {

			int copyMerchant = cursor.getInt(cursor
					.getColumnIndex("copyMerchant"));
			if (copyMerchant == 0) {
				invoiceTransaction.setCopyMerchant(false);
			} else {
				invoiceTransaction.setCopyMerchant(true);
			}
			invoiceTransaction.setCreationTimeStamp(cursor.getString(cursor
					.getColumnIndex("creationTimeStamp")));
			invoiceTransaction.setDiscountAmount(cursor.getString(cursor
					.getColumnIndex("discountAmount")));
			invoiceTransaction.setDueDate(cursor.getString(cursor
					.getColumnIndex("dueDate")));
			invoiceTransaction.setEmail(cursor.getString(cursor
					.getColumnIndex("email")));
			invoiceTransaction.setFirstName(cursor.getString(cursor
					.getColumnIndex("firstName")));
			invoiceTransaction.setInvoiceNumber(cursor.getString(cursor
					.getColumnIndex("invoiceNumber")));
			invoiceTransaction.setKey(cursor.getString(cursor
					.getColumnIndex("key")));
			invoiceTransaction.setLastName(cursor.getString(cursor
					.getColumnIndex("lastName")));
			invoiceTransaction.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			invoiceTransaction.setNotes(cursor.getString(cursor
					.getColumnIndex("notes")));
			invoiceTransaction.setPaidDate(cursor.getString(cursor
					.getColumnIndex("paidDate")));
			invoiceTransaction.setPhone(cursor.getString(cursor
					.getColumnIndex("phone")));
			invoiceTransaction.setPurchaseNumber(cursor.getString(cursor
					.getColumnIndex("purchaseNumber")));
			invoiceTransaction.setSendDate(cursor.getString(cursor
					.getColumnIndex("sendDate")));
			invoiceTransaction.setSubTotal(cursor.getString(cursor
					.getColumnIndex("subTotal")));
			invoiceTransaction.setTaxAmount(cursor.getString(cursor
					.getColumnIndex("taxAmount")));
			invoiceTransaction.setTotal(cursor.getString(cursor
					.getColumnIndex("total")));
			// Items come from getSelectedItemsFromDummyItemTable, so they reflect the current
			// selection in the transaction preset item table rather than anything saved with the
			// draft.
			invoiceTransaction.setServiceItems(getSelectedItemsFromDummyItemTable(context));

		}
		return invoiceTransaction;
	}

	public List<ServiceItem> getSelectedItemsFromItemTable(Context context) throws Exception {
		// Applies the same partner test as the charge: the matching partner reads only rows keyed
		// partnerKey, any other reads rows with quantity above zero. Both queries sort by
		// displayOrderInt so the list keeps display order.
		List<ServiceItem> selectedItems = new ArrayList<ServiceItem>();
		Cursor cursor = null;
		String partnerName = new FlintPreferenceManager(context).getPartnerName();
		if(partnerName.equalsIgnoreCase(context.getResources().getString(R.string.partner_name_doforms))) {
			String whereClause = "key='partnerKey'";
			cursor = context.getContentResolver().query(PRESET_ITEM_URI, null,
					whereClause, null, "displayOrderInt");
		} else {
			String whereCladuse = "quantity>0 ";
			cursor = context.getContentResolver().query(PRESET_ITEM_URI, null,
					whereCladuse, null, "displayOrderInt");
		}
		// Each row becomes a fresh ServiceItem with every column read by name; with no matching
		// rows the empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				ServiceItem serviceItem = new ServiceItem();
				serviceItem.setAmount(cursor.getString(cursor
						.getColumnIndex("amount")));
				serviceItem.setCurrencyAmount(cursor.getString(cursor
						.getColumnIndex("currencyAmount")));
				serviceItem.setDisplayOrder(cursor.getString(cursor
						.getColumnIndex("displayOrder")));
				serviceItem.setDisplayOrederInt(cursor.getInt(cursor.getColumnIndex("displayOrderInt")));
				// The deletion flag is read as an int, the same 0 or 1 value that
				// resetPresetItemsDeletionState writes and deletePresetItemSelectedForDeletion
				// selects on.
				serviceItem.setIsSelectedForDeletion(cursor.getInt(cursor
						.getColumnIndex("presetItemSelectedForDeletion")));
				serviceItem.setIsTaxable(cursor.getString(cursor
						.getColumnIndex("isTaxable")));
				serviceItem.setItemType(cursor.getString(cursor
						.getColumnIndex("itemType")));
				serviceItem.setKey(cursor.getString(cursor.getColumnIndex("key")));
				serviceItem.setName(cursor.getString(cursor
						.getColumnIndex("itemName")));
				serviceItem.setQuatinty(cursor.getString(cursor
						.getColumnIndex("quantity")));
				serviceItem.setSubTotal(cursor.getString(cursor
						.getColumnIndex("subTotal")));
				serviceItem.setTaxAmount(cursor.getString(cursor
						.getColumnIndex("taxAmount")));
				serviceItem.setTotalAmount(cursor.getString(cursor
						.getColumnIndex("total")));
				serviceItem.setTotalCurrencyAmount(cursor.getString(cursor
						.getColumnIndex("totalCurrencyAmount")));
				selectedItems.add(serviceItem);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return selectedItems;
	}

	/**
	 * Same mapping as getSelectedItemsFromItemTable but over TRANSACTION_PRESET_ITEM_URI, the
	 * table insertSelectedItemsInDummyTable fills; getChargeTransactionData and
	 * getInvoiceTransactionData take their item lists from here.
	 */
	public List<ServiceItem> getSelectedItemsFromDummyItemTable(Context context) throws Exception {
		List<ServiceItem> selectedItems = new ArrayList<ServiceItem>();
		Cursor cursor = null;
		String partnerName = new FlintPreferenceManager(context).getPartnerName();
		
		if(partnerName.equalsIgnoreCase(context.getResources().getString(R.string.partner_name_doforms))) {
			String whereClause = "key='partnerKey'";
			cursor = context.getContentResolver().query(TRANSACTION_PRESET_ITEM_URI, null,
					whereClause, null, "displayOrderInt");
		} else {
			String whereCladuse = "quantity>0 ";
			cursor = context.getContentResolver().query(
				TRANSACTION_PRESET_ITEM_URI, null, whereCladuse, null, "displayOrderInt");
		}
		if (cursor.moveToFirst()) {
			do {
				ServiceItem serviceItem = new ServiceItem();
				serviceItem.setAmount(cursor.getString(cursor
						.getColumnIndex("amount")));
				serviceItem.setCurrencyAmount(cursor.getString(cursor
						.getColumnIndex("currencyAmount")));
				serviceItem.setDisplayOrder(cursor.getString(cursor
						.getColumnIndex("displayOrder")));
				serviceItem.setDisplayOrederInt(cursor.getInt(cursor.getColumnIndex("displayOrderInt")));
				serviceItem.setIsSelectedForDeletion(cursor.getInt(cursor
						.getColumnIndex("presetItemSelectedForDeletion")));
				serviceItem.setIsTaxable(cursor.getString(cursor
						.getColumnIndex("isTaxable")));
				serviceItem.setItemType(cursor.getString(cursor
						.getColumnIndex("itemType")));
				serviceItem.setKey(cursor.getString(cursor.getColumnIndex("key")));
				serviceItem.setName(cursor.getString(cursor
						.getColumnIndex("itemName")));
				serviceItem.setQuatinty(cursor.getString(cursor
						.getColumnIndex("quantity")));
				serviceItem.setSubTotal(cursor.getString(cursor
						.getColumnIndex("subTotal")));
				serviceItem.setTaxAmount(cursor.getString(cursor
						.getColumnIndex("taxAmount")));
				serviceItem.setTotalAmount(cursor.getString(cursor
						.getColumnIndex("total")));
				serviceItem.setTotalCurrencyAmount(cursor.getString(cursor
						.getColumnIndex("totalCurrencyAmount")));
				selectedItems.add(serviceItem);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return selectedItems;
	}
	
	public void updateSelectedItems(Context ctx, List<ServiceItem> items) throws Exception {
		// Writes each item through updateItem, which costs one update and one change notification
		// per item; items are matched by key, so an item whose key is not stored changes nothing.
		for(ServiceItem item : items) {
			updateItem(ctx, item);
		}
	}

	public String getPartnerEmailId(Context contenxt) {
		// Reads only the emailId column of the first partner row and returns null when there is no
		// row.
		String partnerEmailId = null;
		Cursor cursor = contenxt.getContentResolver().query(PARTNER_DETAILS_URI,
				null, null, null, null);
		if(cursor != null && cursor.moveToFirst()) {
			partnerEmailId = cursor.getString(cursor.getColumnIndex("emailId"));
		}
		return partnerEmailId;
	}		
	
	/******************************************************************************
	 * PostData To Local Database
	 *****************************************************************************/

	public void addAppUpdateDetails(Context context,
			AppUpdateResponse appUpdateDetails) throws IOException {

		// The update table holds one row; clearing it before the insert means getAppUpdateDetails
		// and isMandatoryAppUpdate read the latest response.
		context.getContentResolver().delete(FORCE_APPUPDATE_URI, null, null);

		ContentValues cv = new ContentValues();

		cv.put("responseCode", appUpdateDetails.getResponseCode());
		cv.put("responseText", appUpdateDetails.getResponseText());
		cv.put("appId", appUpdateDetails.getUpdate().getAppId());
		cv.put("osUpdateInstructionsLink", appUpdateDetails.getUpdate()
				.getOsUpdateInstructionsLink());
		// The flag is stored as the text true or false so readers can compare it with equals.
		if (appUpdateDetails.getUpdate().isMandatoryUpdate()) {
			cv.put("mandatoryUpdate", "true");
		} else
			cv.put("mandatoryUpdate", "false");

		cv.put("version", appUpdateDetails.getUpdate().getVersion());
		cv.put("text", appUpdateDetails.getUpdate().getText());
		cv.put("appStoreLink", appUpdateDetails.getUpdate().getAppStoreLink());
		cv.put("minOsVersion", appUpdateDetails.getUpdate()
				.getMinOsVersion());
		cv.put("updateTypeId", appUpdateDetails.getUpdate().getUpdateTypeId());

		context.getContentResolver().insert(FORCE_APPUPDATE_URI, cv);

		// After the insert, a broadcast with action datainserted and type text/plain carries the
		// whole response as an extra, so receivers for that action and type get the values without
		// re-reading the table. Sending after the insert means a receiver that does query the
		// table finds the new row.
		Intent updateintent = new Intent("datainserted");

		updateintent.setType("text/plain");
		updateintent.putExtra("AppUpdateResponse", appUpdateDetails);

		context.sendBroadcast(updateintent);

	}

	/*
	 * Stores the merchant details, replacing the previous ones.
	 */
	public void addMerchantDetails(Context context, Merchant merchantDetails)
			throws IOException {

		// Replaces the single merchant info row. updateTaxStatus, updateTaxPercent and
		// updateTipStatus update with no selection and rely on this delete keeping the table at
		// one row.
		context.getContentResolver().delete(MERCHANT_INFO_URI, null, null);

		ContentValues cv = new ContentValues();

		cv.put("key", merchantDetails.getKey());
		cv.put("creationTimestamp",
				merchantDetails.getCreationTimestamp());
		cv.put("businessType", merchantDetails.getBusinessType());
		cv.put("businessName", merchantDetails.getBusinessName());
		cv.put("businessDescription", merchantDetails.getBusinessDescription());
		cv.put("defaultMemo", merchantDetails.getDefaultMemo());
		cv.put("addressStreet1", merchantDetails.getAddressStreet1());
		cv.put("addressStreet2", merchantDetails.getAddressStreet2());
		cv.put("addressCity", merchantDetails.getAddressCity());
		cv.put("addressState", merchantDetails.getAddressState());
		cv.put("addressPostalCode", merchantDetails.getAddressPostalCode());
		cv.put("addressCountry", merchantDetails.getAddressCountry());
		cv.put("firstName", merchantDetails.getFirstName());
		cv.put("lastName", merchantDetails.getLastName());
		// Birth fields use the column names birthdayday, birthdaymonth and birthdayyear;
		// getMerchantDetails reads them back by positions 15 to 17, not by these names.
		cv.put("birthdayday", merchantDetails.getBirthDay());
		cv.put("birthdaymonth",
				merchantDetails.getBirthMonth());
		cv.put("birthdayyear", merchantDetails.getBirthYear());
		cv.put("emailAddress", merchantDetails.getEmailAddress());
		cv.put("phoneNumber", merchantDetails.getPhoneNumber());
		cv.put("isActivated", merchantDetails.getIsActivated());
		cv.put("isTaxActivated", merchantDetails.getIsTaxActivated());
		cv.put("isTipActivated", merchantDetails.getIsTipActivated());
		cv.put("isBCCActivated", merchantDetails.getIsBCCActivated());
		cv.put("url", merchantDetails.getUrl());
		cv.put("profileName", merchantDetails.getProfileName());
		cv.put("externalID", merchantDetails.getExternalID());
		cv.put("partnerUserId", merchantDetails.getPartnerUserId());
		cv.put("partnerUserReferrerId",
				merchantDetails.getPartnerUserReferrerId());
		cv.put("partner", merchantDetails.getPartner());
		cv.put("partnerReseller", merchantDetails.getPartnerReseller());
		cv.put("pymtSvcMerchantId", merchantDetails.getPymtSvcMerchantId());
		cv.put("taxPercent", merchantDetails.getTaxPercent());
		cv.put("taxId", merchantDetails.getTaxId());
		cv.put("isTaxInfoSubmitted", merchantDetails.getIsTaxInfoSubmitted());
		cv.put("accountNumber", merchantDetails.getAccountNumber());
		cv.put("routingNumber", merchantDetails.getRoutingNumber());
		cv.put("userAgent", merchantDetails.getUserAgent());
		// campaignId is written here but not restored by getMerchantDetails; the fields from
		// parentAccountLogin onwards are read back by name there.
		cv.put("campaignId", merchantDetails.getCampignId());
		cv.put("parentAccountLogin",
				merchantDetails.getParentAccountLogin());
		cv.put("userkey", merchantDetails.getUserkey());
		cv.put("ownerkey", merchantDetails.getParentKey());
		cv.put("ddaStatus", merchantDetails.getDdaStatus());
		cv.put("hasInvoice", merchantDetails.getHasInvoice());
		cv.put("hasTransaction",
				merchantDetails.getHasTransaction());
		cv.put("hasOnlineOrder",
				merchantDetails.getHasOnlineOrder());
		cv.put("isZipEnabled",
				merchantDetails.getIsZipEnabled());
		context.getContentResolver().insert(MERCHANT_INFO_URI, cv);
	}

	/*
	 * Replaces all preset items with the given list.
	 */
	public void updatePresetItems(Context context, List<ServiceItem> items) throws IOException {

		// All preset items are removed before the list is written, so the table ends up holding
		// exactly the given items. With a null list only the change notification runs, leaving the
		// table empty; an empty list leads to a bulkInsert of zero rows.
		context.getContentResolver().delete(PRESET_ITEM_URI, null, null);
		if (items != null) {
			ContentValues[] cvList = new ContentValues[items.size()];
			int i = 0;
			for (ServiceItem serviceItem : items) {
				ContentValues cv = new ContentValues();
				cv.put("key", serviceItem.getKey());
				cv.put("amount", serviceItem.getAmount());
				cv.put("itemName", serviceItem.getName());
				cv.put("displayOrder",
						serviceItem.getDisplayOrder());
				cv.put("quantity", serviceItem.getQuatinty());
				cv.put("subTotal", serviceItem.getSubTotal());
				cv.put("total", serviceItem.getTotalAmount());
				cv.put("isTaxable", serviceItem.getIsTaxable());
				cv.put("itemType", serviceItem.getItemType());
				cv.put("taxAmount", serviceItem.getTaxAmount());
				cv.put("currencyAmount",
						serviceItem.getCurrencyAmount());
				cv.put("totalCurrencyAmount",
						serviceItem.getTotalCurrencyAmount());
				// displayOrderInt is the sort column of the item queries, and the deletion and
				// custom flags written here drive deletePresetItemSelectedForDeletion,
				// deleteCustomPresetItem and the preset count.
				cv.put("displayOrderInt",serviceItem.getDisplayOrederInt());
				cv.put("presetItemSelectedForDeletion", serviceItem.getIsSelectedForDeletion());
				cv.put("presetItemCustom", serviceItem.getIsCustomItem());
				cvList[i] = cv;
				i++;
			}
			context.getContentResolver().bulkInsert(PRESET_ITEM_URI, cvList);
		} else {
			context.getContentResolver().notifyChange(
				com.solnefen.db.DBConstant.PRESET_ITEM_URI, null);
		}
	}
	
	public void insertSelectedItemsInDummyTable(Context context, List<ServiceItem> items) throws IOException {
		// Only the current side's selection is cleared: the matching partner removes rows keyed
		// partnerKey, any other removes every row whose key is not partnerKey. The other side's
		// rows stay, so a partner selection and a regular one can sit in the table together. New
		// rows keep each item's own key, so partner items must carry partnerKey to be read back by
		// getSelectedItemsFromDummyItemTable.
		String partnerName = new FlintPreferenceManager(context).getPartnerName();
		if(partnerName.equalsIgnoreCase(context.getResources().getString(R.string.partner_name_doforms))) {
			String whereClause = "key='partnerKey'";
			context.getContentResolver().delete(TRANSACTION_PRESET_ITEM_URI, whereClause, null);
		} else {
			String whereClause = "key!='partnerKey'";
			context.getContentResolver().delete(TRANSACTION_PRESET_ITEM_URI, whereClause, null);
		}
		
		// A null list leaves the side cleared and only notifies observers; otherwise every item
		// becomes one row in a single bulk insert.
		if (items != null) {
			ContentValues[] cvList = new ContentValues[items.size()];
			int i = 0;
			for (ServiceItem serviceItem : items) {
				ContentValues cv = new ContentValues();
				cv.put("key", serviceItem.getKey());
				cv.put("amount", serviceItem.getAmount());
				cv.put("itemName", serviceItem.getName());
				cv.put("displayOrder",
						serviceItem.getDisplayOrder());
				cv.put("quantity", serviceItem.getQuatinty());
				cv.put("subTotal", serviceItem.getSubTotal());
				cv.put("total", serviceItem.getTotalAmount());
				cv.put("isTaxable", serviceItem.getIsTaxable());
				cv.put("itemType", serviceItem.getItemType());
				cv.put("taxAmount", serviceItem.getTaxAmount());
				cv.put("currencyAmount",
						serviceItem.getCurrencyAmount());
				cv.put("totalCurrencyAmount",
						serviceItem.getTotalCurrencyAmount());
				cv.put("displayOrderInt",serviceItem.getDisplayOrederInt());
				cv.put("presetItemSelectedForDeletion", serviceItem.getIsSelectedForDeletion());
				cv.put("presetItemCustom", serviceItem.getIsCustomItem());
				cvList[i] = cv;
				i++;
			}
			context.getContentResolver().bulkInsert(TRANSACTION_PRESET_ITEM_URI, cvList);
		} else {
			context.getContentResolver().notifyChange(
				com.solnefen.db.DBConstant.TRANSACTION_PRESET_ITEM_URI, null);
		}
	}

	public void addPresetItem(Context context, ServiceItem item) throws IOException {

		// Inserts one preset row; presetItemSelectedForDeletion is not written, so it takes
		// whatever value the table gives a missing column. Observers are notified even when item
		// is null and nothing was inserted.
		if (item != null) {
			ContentValues[] cvList = new ContentValues[1];

			ContentValues cv = new ContentValues();
			cv.put("key", item.getKey());
			cv.put("amount", item.getAmount());
			cv.put("itemName", item.getName());
			cv.put("displayOrder", item.getDisplayOrder());
			cv.put("quantity", item.getQuatinty());
			cv.put("subTotal", item.getSubTotal());
			cv.put("total", item.getTotalAmount());
			cv.put("isTaxable", item.getIsTaxable());
			cv.put("itemType", item.getItemType());
			cv.put("taxAmount", item.getTaxAmount());
			cv.put("currencyAmount", item.getCurrencyAmount());
			cv.put("totalCurrencyAmount",
					item.getTotalCurrencyAmount());
			cv.put("displayOrderInt", item.getDisplayOrederInt());
			cv.put("presetItemCustom", item.getIsCustomItem());
			cvList[0] = cv;
			context.getContentResolver().insert(PRESET_ITEM_URI, cv);
		}
		context.getContentResolver().notifyChange(
				com.solnefen.db.DBConstant.PRESET_ITEM_URI, null);
	}

	public void deletePresetItem(Context context, String key) throws IOException {

		// Deletes every row with the given key through a bound argument; a null key deletes
		// nothing but observers are still notified.
		if (key != null) {
			context.getContentResolver().delete(PRESET_ITEM_URI,
					"key=?", new String[] { key });
		}
		context.getContentResolver().notifyChange(
				com.solnefen.db.DBConstant.PRESET_ITEM_URI, null);

	}
	public void deletePresetItemSelectedForDeletion(Context context) throws IOException {

		// Finds the rows with presetItemSelectedForDeletion=1 and deletes each by its key. Because
		// the delete matches on key, an unflagged row sharing that key goes too: with two rows
		// keyed flintKey and only one flagged, both are removed.
		ContentResolver contentResolver = context.getContentResolver();
		
		String selection = "presetItemSelectedForDeletion=1";
		
		Cursor cursor = contentResolver.query(DBConstant.PRESET_ITEM_URI, null, selection, null, null);

		if(null!=cursor && cursor.moveToFirst()) {
		
			do {

				// column 1 holds the item key
				String key = cursor.getString(1);

				// Rows whose key is null are skipped, since key=? cannot match them.
				if (key != null) {

					context.getContentResolver()
							.delete(PRESET_ITEM_URI, "key=?",
									new String[] { key });
				}
			} while (cursor.moveToNext());
		}
		// A single notification follows all deletes, whether or not any row was flagged.
		context.getContentResolver().notifyChange(com.solnefen.db.DBConstant.PRESET_ITEM_URI, null);
	}

	public void updateItem(Context context, ServiceItem item) throws IOException {
		// Overwrites every column of the preset rows whose key equals the item's key; a null item
		// does nothing. String.valueOf turns a null key into the text null, which matches only a
		// row literally keyed that way.
		if (item != null) {

			ContentValues cv = new ContentValues();
			cv.put("key", item.getKey());
			cv.put("amount", item.getAmount());
			cv.put("itemName", item.getName());
			cv.put("displayOrder", item.getDisplayOrder());
			cv.put("quantity", item.getQuatinty());
			cv.put("subTotal", item.getSubTotal());
			cv.put("total", item.getTotalAmount());
			cv.put("isTaxable", item.getIsTaxable());
			cv.put("itemType", item.getItemType());
			cv.put("taxAmount", item.getTaxAmount());
			cv.put("currencyAmount", item.getCurrencyAmount());
			cv.put("totalCurrencyAmount",
					item.getTotalCurrencyAmount());
			cv.put("displayOrderInt", item.getDisplayOrederInt());
			// Unlike the insert paths, this reads the isSelectedForDeletion field directly instead
			// of calling getIsSelectedForDeletion.
			cv.put("presetItemSelectedForDeletion", item.isSelectedForDeletion);
			cv.put("presetItemCustom", item.getIsCustomItem());

			String key = item.getKey();
			context.getContentResolver().update(PRESET_ITEM_URI, cv,
					"key=?", new String[] { String.valueOf(key) });
			context.getContentResolver().notifyChange(
					com.solnefen.db.DBConstant.PRESET_ITEM_URI, null);

		}
	}

	/*
	 * Use to update invoice status in db.
	 */
	public void updateInvoiceStatus(Context context, InvoiceTransaction invoice)
			throws IOException {
		// Changes only the status column of invoice history rows with the invoice's key; other
		// columns keep their stored values. A null invoice does nothing.
		if (invoice != null) {

			ContentValues cv = new ContentValues();
			cv.put("status", invoice.getStatus());

			String key = invoice.getKey();
			context.getContentResolver().update(INVOICE_HISTORY_URI, cv,
					"key=?", new String[] { String.valueOf(key) });
		}
	}

	public void updateTaxStatus(Context context, String taxEnabled)
			throws IOException {

		// Null or empty input leaves the stored flag alone. With no selection the update changes
		// every merchant info row, which is one row after addMerchantDetails.
		if (taxEnabled != null && !"".equals(taxEnabled)) {
			ContentValues cv = new ContentValues();
			cv.put("isTaxActivated", taxEnabled);

			context.getContentResolver().update(MERCHANT_INFO_URI, cv, null,
					null);
		}
	}

	public void updateTaxPercent(Context context, String taxPercent)
			throws IOException {
		// Same rule as updateTaxStatus: null or empty percent is ignored, otherwise taxPercent is
		// set on every merchant info row.
		if (taxPercent != null && !"".equals(taxPercent)) {
			ContentValues cv = new ContentValues();
			cv.put("taxPercent", taxPercent);
			context.getContentResolver().update(MERCHANT_INFO_URI, cv, null,
					null);
		}
	}

	public void updateTipStatus(Context context, String tipStatus)
			throws IOException {

		// Ignores null or empty input; otherwise isTipActivated is set on all merchant info rows.
		if (tipStatus != null && !"".equals(tipStatus)) {
			ContentValues cv = new ContentValues();
			cv.put("isTipActivated", tipStatus);

			context.getContentResolver().update(MERCHANT_INFO_URI, cv, null,
					null);
		}
	}

	/*
	 * Use to update transaction status in db.
	 */
	public void updateTransactionStatus(Context context,
			Transaction isRefundTransaction) throws IOException {
		// Copies only the state of the given transaction onto history rows with the same key,
		// leaving amounts and contacts as stored.
		if (isRefundTransaction != null) {
			ContentValues cv = new ContentValues();
			cv.put("state", isRefundTransaction.getState());

			String key = isRefundTransaction.getKey();
			context.getContentResolver().update(TRANSACTION_HISTORY_URI, cv,
					"key=?", new String[] { String.valueOf(key) });
		}
	}

	public void updateTransactionReceiptContact(Context context, Transaction transaction)
			throws IOException {
		// Both receipt contacts are overwritten together, so a null from either getter stores null
		// in that column.
		if (transaction != null) {
			ContentValues cv = new ContentValues();
			cv.put("consumerContactSms", transaction.getConsumerContactSms());
			cv.put("consumerContact", transaction.getConsumerContact());

			String key = transaction.getKey();
			context.getContentResolver().update(TRANSACTION_HISTORY_URI, cv,
					"key=?", new String[] { String.valueOf(key) });
		}
	}

	public void resetPresetItems(Context context) throws Exception {
		// Resets the item list in three steps: delete the custom amount and discount rows by item
		// name, delete rows flagged presetItemCustom=1 and rows keyed flintKey, then set quantity
		// to 0 and the totals to zero on whatever remains. The deletes come first so the zeroing
		// touches only the rows that are kept.
		ContentValues cv = new ContentValues();
		cv.put("quantity", "0");
		cv.put("total", "0.0");
		cv.put("subTotal", "0.0");
		cv.put("totalCurrencyAmount", "0");
		// The two names come from the custom_amount and discount_amount string resources, so rows
		// are matched against the resource text.
		context.getContentResolver().delete(
				DBConstant.PRESET_ITEM_URI,
				"itemName='"
						+ context.getResources().getString(R.string.custom_amount) + "'" + "OR "
						+ "itemName='"
						+ context.getResources().getString(R.string.discount_amount) + "'",
				null);
		deleteCustomPresetItem(context);
		/* Delete Flint Items */
		deleteFlintCustomPresetItem(context);
		
		context.getContentResolver().update(DBConstant.PRESET_ITEM_URI, cv,
				null, null);
	}

	public void deleteCustomPresetItem(Context context) throws Exception {
		// Removes rows marked presetItemCustom=1, the flag that addPresetItem, updateItem and the
		// list writers copy from getIsCustomItem.
		context.getContentResolver().delete(DBConstant.PRESET_ITEM_URI,
				"presetItemCustom=1", null);
	}
	
	public void deleteFlintCustomPresetItem(Context context) throws Exception {
		// Removes every preset row whose key is the literal flintKey, the same key
		// deleteFlintTransaction uses for pending charges.
		context.getContentResolver().delete(DBConstant.PRESET_ITEM_URI,
				"key='flintKey'", null);
	}
	
	public void deletePartnerCustomPresetItem(Context context) throws Exception {
		// Removes preset rows keyed partnerKey; resetPresetItems does not call this, so partner
		// rows are removed there only when another of its conditions matches them.
		context.getContentResolver().delete(DBConstant.PRESET_ITEM_URI,
				"key='partnerKey'", null);
	}

	/*
	 * Resets the deletion flag of all preset items; zero denotes not selected
	 * for deletion.
	 */
	public void resetPresetItemsDeletionState(Context context) throws IOException{
		ContentValues cv = new ContentValues();
		// Clears the flag on every preset row, so getNoOfItemsSelectedForDeletion returns 0
		// afterwards.
		cv.put("presetItemSelectedForDeletion", 0);
		context.getContentResolver().update(DBConstant.PRESET_ITEM_URI, cv, null, null);
	}

	public void updateImage(Context context, byte[] imageData)
			throws IOException {
		// The old image is always removed first; a null imageData then leaves the table empty, so
		// passing null clears the image just as deleteImage does.
		context.getContentResolver().delete(CREDIT_CARD_IMAGE_URI, null, null);

		if (imageData != null) {
			ContentValues cv = new ContentValues();
			cv.put("image", imageData);
			context.getContentResolver().insert(CREDIT_CARD_IMAGE_URI, cv);
		}
	}

	public void deleteImage(Context context) throws Exception {
		context.getContentResolver().delete(CREDIT_CARD_IMAGE_URI, null, null);
	}

	public void clearChargeTransaction(Context context) throws Exception {
		// Removes every pending charge, partner and other alike, whereas deleteFlintTransaction
		// and deletePartnerTransaction each remove one side.
		context.getContentResolver().delete(CHARGE_TRANSACTION_URI, null, null);
	}
	
	public void deleteFlintTransaction(Context context) throws Exception {
		context.getContentResolver().delete(CHARGE_TRANSACTION_URI, 
				"transactionKey='flintKey'", null);
	}
	
	public void deletePartnerTransaction(Context context) throws Exception {
		context.getContentResolver().delete(CHARGE_TRANSACTION_URI, 
				"transactionKey='partnerKey'", null);
	}	

	public void clearInvoiceTransaction(Context context) throws Exception {
		context.getContentResolver()
				.delete(INVOICE_TRANSACTION_URI, null, null);
	}

	public void clearDb(Context context) {
		// Wipes thirteen tables. MERCHANT_PROFILE_URI, MERCHANT_ACCOUNT_URI and
		// TRANSACTION_PRESET_ITEM_URI are not among them, so the serialized profile, the account
		// and the selected transaction items remain after this call.
		context.getContentResolver().delete(PRESET_ITEM_URI, null, null);
		context.getContentResolver().delete(TRANSACTION_HISTORY_URI, null,
				null);
		context.getContentResolver().delete(CREDIT_CARD_IMAGE_URI, null, null);
		context.getContentResolver().delete(INVOICE_HISTORY_URI, null, null);
		context.getContentResolver().delete(INVOICE_HISTORY_ITEM_URI, null,
				null);
		context.getContentResolver().delete(TRANSACTION_HISTORY_ITEM_URI, null,
				null);
		context.getContentResolver().delete(MERCHANT_INFO_URI, null, null);
		context.getContentResolver().delete(FORCE_APPUPDATE_URI, null, null);
		context.getContentResolver().delete(ONLINE_ORDERS_URI, null, null);
		context.getContentResolver().delete(ONLINE_ORDERS_ITEMS_URI, null, null);
		context.getContentResolver().delete(PARTNER_DETAILS_URI, null, null);
		context.getContentResolver().delete(CHARGE_TRANSACTION_URI, null, null);
		context.getContentResolver().delete(INVOICE_TRANSACTION_URI, null, null);
	}

	public void clearForceAppUpdate(Context context) {

		// Removes the stored update response, after which isMandatoryAppUpdate returns false.
		context.getContentResolver().delete(FORCE_APPUPDATE_URI, null, null);
	}

	/*
	 * Adds an incomplete transaction to the transaction history.
	 */
	public void addIncompleteTransactions(Context context,
			Transaction incompleteTransaction) {

		// The row gets only the creation timestamp, card type, gateway response, amount and
		// derived timeStamp. It has no key, so key-based updates such as updateTransactionStatus
		// never match it.
		ContentValues cv = new ContentValues();
		cv.put("creationTimestamp",
				incompleteTransaction.getCreationTimestamp());
		cv.put("cardType", incompleteTransaction.getCardType());
		cv.put("paymentGatewayResponse",
				incompleteTransaction.getPaymentGatewayResponse());
		cv.put("amount", incompleteTransaction.getAmount());
		cv.put("paymentGatewayResponse",
				incompleteTransaction.getPaymentGatewayResponse());
		cv.put("timeStamp",
				Util.getTimeStamp(incompleteTransaction.getCreationTimestamp()));

		context.getContentResolver().insert(TRANSACTION_HISTORY_URI, cv);
	}

	public void updateInvoiceHistoryItem(Context context, List<InvoiceTransaction> invoicetransactions) throws Exception{
		// The item table is cleared before it is queried, so when the provider removes every row
		// the count below is zero and the whole list goes through addInvoicesItem. When rows
		// remain, each invoice key is compared with every stored item key and items are written
		// only for invoices without stored items.
		context.getContentResolver().delete(INVOICE_HISTORY_ITEM_URI, null, null);
		Cursor c = context.getContentResolver().query(INVOICE_HISTORY_ITEM_URI, null, null, null,null);
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		if (c != null && c.getCount()>0) {
			for (InvoiceTransaction invoice : invoicetransactions) {

				boolean transactionsChanged = false;

				// The cursor is rewound for every invoice, so each invoice is compared with all
				// stored rows; with rows keyed A and B and invoice B, the loop stops at the second
				// row.
				c.moveToFirst();
				do {

					if (invoice.getKey().equals(c.getString(c.getColumnIndex("key")))) {

						transactionsChanged = true;
						break;

					}

				} while (c.moveToNext());

				if (transactionsChanged) {

				}

				else {
					ContentValues cvData = new ContentValues();
					List<ServiceItem> lineItemsList = invoice.getServiceItems();

					if (invoice.getServiceItems().size() != 0) {
						for (int i = 0; i < lineItemsList.size(); i++) {
							ContentValues cv = new ContentValues();
							cv.put("itemType",
									invoice.getServiceItems().get(i).getItemType());
							cv.put("itemName", invoice.getServiceItems()
									.get(i).getName());
							cv.put("price", invoice.getServiceItems().get(i)
									.getAmount());
							cv.put("quantity", invoice.getServiceItems()
									.get(i).getQuatinty());
							cv.put("subTotal", invoice.getServiceItems()
									.get(i).getSubTotal());
							cv.put("taxAmount", invoice.getServiceItems()
									.get(i).getTaxAmount());
							cv.put("total", invoice.getServiceItems().get(i)
									.getTotalAmount());
							cv.put("key", invoice.getKey());

							cvList.add(cv);
						}
						ContentValues[] cva = new ContentValues[cvList.size()];
						cvList.toArray(cva);
						context.getContentResolver().bulkInsert(
								INVOICE_HISTORY_ITEM_URI, cva);
					}
				}
			}
		}
		else
		{
			addInvoicesItem(context,invoicetransactions);
		}

		c.close();
	}

	public void updateInvoiceHistory(Context context, List<InvoiceTransaction> invoicetransactions) throws Exception{

		// As in updateInvoiceHistoryItem, the table is cleared before the query, so with every row
		// removed the list is written by addInvoices. When rows remain, each invoice is matched by
		// key: a match keeps the stored columns but takes paidDate and status from the new
		// invoice, and a miss inserts a full row.
		context.getContentResolver().delete(INVOICE_HISTORY_URI, null, null);

		Cursor c = context.getContentResolver().query(INVOICE_HISTORY_URI, null, null, null,null);

		if (c != null && c.getCount()>0) {
			for (InvoiceTransaction invoice : invoicetransactions) {

				boolean transactionsChanged = false;

				c.moveToFirst();

				do {

					if (invoice.getKey().equals(c.getString(c.getColumnIndex("key")))) {

						transactionsChanged = true;
						break;

					}

				} while (c.moveToNext());

				if (transactionsChanged) {

					ContentValues cv = new ContentValues();

					cv.put("creationTimestamp", c.getString(c.getColumnIndex("creationTimestamp")));
					cv.put("key", c.getString(c.getColumnIndex("key")));
					cv.put("dueDate", c.getString(c.getColumnIndex("dueDate")));
					cv.put("name", c.getString(c.getColumnIndex("name")));
					cv.put("email", c.getString(c.getColumnIndex("email")));
					cv.put("copyMerchant", c.getString(c.getColumnIndex("copyMerchant")));
					cv.put("invoiceNo",c.getString(c.getColumnIndex("invoiceNo")));
					cv.put("amount", c.getString(c.getColumnIndex("amount")));
					cv.put("notes", c.getString(c.getColumnIndex("notes")));
					cv.put("paidDate", invoice.getPaidDate());
					cv.put("phone", c.getString(c.getColumnIndex("phone")));
					cv.put("status", invoice.getStatus());
					cv.put("sendDate", c.getString(c.getColumnIndex("sendDate")));
					cv.put("purchaseOrderNo", c.getString(c.getColumnIndex("purchaseOrderNo")));
					cv.put("timeStamp", c.getString(c.getColumnIndex("timeStamp")));
					cv.put("firstName", c.getString(c.getColumnIndex("firstName")));
					cv.put("lastName", c.getString(c.getColumnIndex("lastName")));

					// The key argument of the update is read from column position 3 of the matched
					// row rather than by name, so it depends on the table's column order.
					context.getContentResolver().update(INVOICE_HISTORY_URI,cv,"key =? ",new String[] { c.getString(3)} );

				} else {

					ContentValues cv = new ContentValues();
					cv.put("creationTimestamp", invoice.getCreationTimestamp());
					cv.put("key", invoice.getKey());
					cv.put("dueDate", invoice.getDueDate());
					cv.put("name", invoice.getName());
					cv.put("email", invoice.getEmail());
					cv.put("copyMerchant", invoice.isCopyMerchant());
					cv.put("invoiceNo", invoice.getInvoiceNumber());
					cv.put("amount", invoice.getTotal());
					cv.put("notes", invoice.getNotes());
					cv.put("paidDate", invoice.getPaidDate());
					cv.put("phone", invoice.getPhone());
					cv.put("status", invoice.getStatus());
					cv.put("sendDate", invoice.getSendDate());
					cv.put("purchaseOrderNo", invoice.getPurchaseNumber());
					cv.put("timeStamp", Util.getTimeStamp(invoice.getCreationTimestamp()));
					cv.put("firstName", invoice.getFirstName());
					cv.put("lastName", invoice.getLastName());

					context.getContentResolver().insert(INVOICE_HISTORY_URI, cv);
				}
			}
		}
		else
		{
			addInvoices(context,invoicetransactions);
		}
		c.close();
	}

	public void updateTransactionHistoryItems(Context context, List<Transaction> transactions,
			int page) throws Exception{
		FlintLog
		.d("flintStaging", "insideUpdateHistoryItems");
		// Same clear, query and merge pattern for transaction line items: matched keys get nothing
		// new, unmatched transactions have their items bulk inserted, and an empty table hands the
		// whole list to addTransactionLineItems.
		context.getContentResolver().delete(TRANSACTION_HISTORY_ITEM_URI, null, null);
		Cursor c = context.getContentResolver().query(TRANSACTION_HISTORY_ITEM_URI, null, null, null,null);
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		if (c != null && c.getCount()>0) {
			for (Transaction transaction : transactions) {

				boolean transactionsChanged = false;

				c.moveToFirst();
				do {

					if (transaction.getKey().equals(c.getString(c.getColumnIndex("key")))) {

						transactionsChanged = true;
						break;

					}

				} while (c.moveToNext());

				if (transactionsChanged) {


				}

				else {
					ContentValues cvData = new ContentValues();
					List<LineItem> lineItemsList = transaction.getServiceItems();
					for (int i = 0; i < lineItemsList.size(); i++) {
						ContentValues cv = new ContentValues();
						cv.put("itemType", transaction.getServiceItems()
								.get(i).getItemType());
						cv.put("itemName", transaction.getServiceItems()
								.get(i).getItemName());
						cv.put("price", transaction.getServiceItems().get(i)
								.getPrice());
						cv.put("quantity", transaction.getServiceItems().get(i)
								.getQuantity());
						cv.put("subTotal", transaction.getServiceItems()
								.get(i).getSubtotal());
						cv.put("taxAmount", transaction.getServiceItems()
								.get(i).getTaxAmount());
						cv.put("total", transaction.getServiceItems()
								.get(i).getTotal());
						cv.put("key", transaction.getKey());

						cvList.add(cv);
					}
					ContentValues[] cva = new ContentValues[cvList.size()];
					cvList.toArray(cva);
					context.getContentResolver().bulkInsert(
							TRANSACTION_HISTORY_ITEM_URI, cva);

				}

			}
		}
		else
		{
			addTransactionLineItems(context,transactions,page);
		}
		if(c!=null && !c.isClosed()){
			c.close();
		}
	}

	public void updateTransactionsHistory(Context context, List<Transaction> transactions,
			int page) throws IOException{
		context.getContentResolver().delete(TRANSACTION_HISTORY_URI, null, null);
		// The table is cleared and then queried newest first by timeStamp. With rows present, a
		// transaction whose key matches keeps its stored columns but takes the new state and a
		// recomputed timeStamp; an unmatched one is inserted whole. An empty result passes the
		// list to addTransactions.
		Cursor c = context.getContentResolver().query(TRANSACTION_HISTORY_URI, null, null, null,"timeStamp DESC");

		if (c !=null && c.getCount() > 0) {
			for (Transaction transaction : transactions) {
				boolean transactionsChanged = false;
				c.moveToFirst();
				do {
					if (transaction.getKey().equals(
							c.getString(c.getColumnIndex("key")))) {
						transactionsChanged = true;
						break;
					}
				} while (c.moveToNext());
				if (transactionsChanged) {
					ContentValues cv = new ContentValues();
					cv.put("creationTimestamp",c.getString(c.getColumnIndex("creationTimestamp")));
					cv.put("key",c.getString(c.getColumnIndex("key")));
					cv.put("taxAmount",c.getString(c.getColumnIndex("taxAmount")));
					cv.put("tipAmount",c.getString(c.getColumnIndex("tipAmount")));
					cv.put("itemName",c.getString(c.getColumnIndex("itemName")));
					cv.put("chargeId",c.getString(c.getColumnIndex("chargeId")));
					cv.put("cardType",c.getString(c.getColumnIndex("cardType")));
					cv.put("cardLast4Digits",c.getString(c.getColumnIndex("cardLast4Digits")));
					cv.put("consumerContact",c.getString(c.getColumnIndex("consumerContact")));		
					cv.put("consumerContactSms",c.getString(c.getColumnIndex("consumerContactSms")));
					cv.put("memo",c.getString(c.getColumnIndex("memo")));
					cv.put("state", transaction.getState());
					cv.put("providerAuthCode",c.getString(c.getColumnIndex("providerAuthCode")));
					cv.put("paymentGatewayResponse",c.getString(c.getColumnIndex("paymentGatewayResponse")));
					cv.put("amount",c.getString(c.getColumnIndex("amount")));
					cv.put("feeApplied",c.getString(c.getColumnIndex("feeApplied")));
					cv.put("netPayment",c.getString(c.getColumnIndex("netPayment")));
					cv.put("timeStamp", Util.getTimeStamp(transaction.getCreationTimestamp()));
					cv.put("firstName", c.getString(c.getColumnIndex("firstName")));
					cv.put("lastName", c.getString(c.getColumnIndex("lastName")));
					// As in updateInvoiceHistory, the key for the update is read from column
					// position 3 of the matched row.
					context.getContentResolver().update(TRANSACTION_HISTORY_URI,cv,"key =? ",new String[] { c.getString(3)} );							

				} else {
					ContentValues cv = new ContentValues();
					cv.put("creationTimestamp",transaction.getCreationTimestamp());
					cv.put("key", transaction.getKey());
					cv.put("taxAmount", transaction.getTaxAmount());
					cv.put("tipAmount", transaction.getTipAmount());
					cv.put("itemName", transaction.getItemName());
					cv.put("chargeId", transaction.getChargeId());
					cv.put("cardType", transaction.getCardType());
					cv.put("cardLast4Digits",transaction.getCardLast4Digits());
					cv.put("consumerContact",transaction.getConsumerContact());						
					cv.put("consumerContactSms",transaction.getConsumerContactSms());
					cv.put("memo", transaction.getMemo());
					cv.put("state", transaction.getState());
					cv.put("providerAuthCode",transaction.getProviderAuthCode());
					cv.put("paymentGatewayResponse",transaction.getPaymentGatewayResponse());
					cv.put("amount", transaction.getAmount());
					cv.put("feeApplied",transaction.getFeeApplied());
					cv.put("netPayment",transaction.getNetPayment());
					cv.put("timeStamp", Util.getTimeStamp(transaction.getCreationTimestamp()));
					FlintLog
					.d("flintDebug2","transaction.getFeeApplied()="+transaction.getFeeApplied());

					cv.put("firstName", transaction.getFirstName());
					cv.put("lastName", transaction.getLastName());
					context.getContentResolver().insert(TRANSACTION_HISTORY_URI, cv);
				}
			}
		}
		else
		{
			addTransactions(context,transactions,page);
		}		
		if (c!= null && !c.isClosed()) {
			c.close();
		}
	}

	public void updateOnlineOrders(Context context, List<OnlineTransaction> onlineTransactions) throws Exception {
		// Unlike the other update methods this does not clear the table first, so stored orders
		// are merged: a known key only gets the new orderStatus and an unchecked flag, and an
		// unknown key is inserted. When the table is empty the whole list goes to addOnlineOrders.
		Cursor c = context.getContentResolver().query(ONLINE_ORDERS_URI, null, null, null,null);
		if (c != null && c.getCount()>0) {
			for (OnlineTransaction transaction : onlineTransactions) {
				boolean transactionsChanged = false;

				c.moveToFirst();

				do {

					if (transaction.getKey()
							.equals(c.getString(c
									.getColumnIndex("key")))) {

						transactionsChanged = true;
						break;

					}

				} while (c.moveToNext());

				if (transactionsChanged) {

					ContentValues cv = new ContentValues();

					cv.put("orderStatus",
							transaction.getOrderStatus());
					// A status change also clears the checked flag, so an order ticked before must
					// be selected again.
					cv.put("checked", false);
					String key = transaction.getKey();
					context.getContentResolver().update(ONLINE_ORDERS_URI, cv,
							"key=?", new String[] { key });

				} else {

					ContentValues cv = new ContentValues();

					cv.put("creationTimestamp",
							transaction.getCreationTimestamp());
					cv.put("key", transaction.getKey());
					cv.put("orderNumber",
							transaction.getOrderNumber());
					cv.put("orderType", transaction.getOrderType());
					cv.put("orderStatus",
							transaction.getOrderStatus());
					cv.put("userName",
							transaction.getUserName());
					cv.put("userEmail",
							transaction.getUserEmail());
					cv.put("userPhone",
							transaction.getUserPhone());
					cv.put("cardType",
							transaction.getCardType());
					cv.put("cardLast4Digits",
							transaction.getCardLast4Digits());
					cv.put("authCode",
							transaction.getAuthCode());
					cv.put("taxAmount", transaction.getTaxAmount());
					cv.put("transactionFee",
							transaction.getTransactionFee());
					cv.put("total", transaction.getTotal());
					// itemName takes the first service item's name, so each new order needs at
					// least one item or get(0) throws.
					cv.put("itemName",
							transaction.getServiceItems().get(0)
									.getItemName());
					cv.put("checked", false);
					context.getContentResolver().insert(ONLINE_ORDERS_URI, cv);
				}
			}
		}
		else
		{
			addOnlineOrders(context,onlineTransactions);
		}
		if(c!=null && !c.isClosed())
		{
			c.close();
		}
	}

	public void addOnlineOrders(Context context, List<OnlineTransaction> onlineOrders) throws IOException
	{
		// Inserts all orders in one bulk call, each unchecked; a null or empty list writes
		// nothing. Only the first service item's name is kept in the order row; the full item list
		// is written by addOnlineOrdersLineItems.
		if(onlineOrders != null && onlineOrders.size()!=0){
			ContentValues[] cvList = new ContentValues[onlineOrders.size()];
			int position = 0;
			for(OnlineTransaction onlineTransaction : onlineOrders){
				ContentValues cv = new ContentValues();
				cv.put("creationTimestamp", onlineTransaction.getCreationTimestamp());
				cv.put("key", onlineTransaction.getKey());
				cv.put("orderNumber", onlineTransaction.getOrderNumber());
				cv.put("orderType", onlineTransaction.getOrderType());
				cv.put("orderStatus", onlineTransaction.getOrderStatus());
				cv.put("userName", onlineTransaction.getUserName());
				cv.put("userEmail", onlineTransaction.getUserEmail());
				cv.put("userPhone", onlineTransaction.getUserPhone());
				cv.put("cardType", onlineTransaction.getCardType());
				cv.put("cardLast4Digits", onlineTransaction.getCardLast4Digits());
				cv.put("authCode", onlineTransaction.getAuthCode());
				cv.put("taxAmount", onlineTransaction.getTaxAmount());
				cv.put("transactionFee", onlineTransaction.getTransactionFee());
				cv.put("total", onlineTransaction.getTotal());
				cv.put("itemName", onlineTransaction.getServiceItems().get(0).getItemName());
				//adding select items flag
				cv.put("checked", false);
				cvList[position] = cv;
				position++;
			}
			context.getContentResolver().bulkInsert(ONLINE_ORDERS_URI, cvList);
		}

	}

	public void updateOnlineOrdersLineItems(Context context, List<OnlineTransaction> onlineTransactions) throws Exception{
		// Clear, query and merge as in updateTransactionHistoryItems, but for online order items;
		// an empty table falls back to addOnlineOrdersLineItems.
		context.getContentResolver().delete(ONLINE_ORDERS_ITEMS_URI, null, null);
		Cursor c = context.getContentResolver().query(ONLINE_ORDERS_ITEMS_URI, null, null, null,null);
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		if (c != null && c.getCount()>0) {
			for (OnlineTransaction transaction : onlineTransactions) {

				boolean transactionsChanged = false;

				c.moveToFirst();
				do {

					if (transaction.getKey().equals(c.getString(c.getColumnIndex("key")))) {

						transactionsChanged = true;
						break;

					}

				} while (c.moveToNext());

				if (transactionsChanged) {


				}

				else {
					ContentValues cvData = new ContentValues();
					List<LineItem> lineItemsList = transaction.getServiceItems();
					for (int i = 0; i < lineItemsList.size(); i++) {
						ContentValues cv = new ContentValues();
						cv.put("itemType", transaction.getServiceItems()
								.get(i).getItemType());
						cv.put("itemName", transaction.getServiceItems()
								.get(i).getItemName());
						cv.put("price", transaction.getServiceItems().get(i)
								.getPrice());
						cv.put("quantity", transaction.getServiceItems().get(i)
								.getQuantity());
						cv.put("subTotal", transaction.getServiceItems()
								.get(i).getSubTotal());
						cv.put("taxAmount", transaction.getServiceItems()
								.get(i).getTaxAmount());
						cv.put("total", transaction.getServiceItems()
								.get(i).getTotal());
						cv.put("key", transaction.getKey());

						cvList.add(cv);
					}
					ContentValues[] cva = new ContentValues[cvList.size()];
					cvList.toArray(cva);
					context.getContentResolver().bulkInsert(
							ONLINE_ORDERS_ITEMS_URI, cva);
				}
			}
		}
		else
		{
			addOnlineOrdersLineItems(context, onlineTransactions);
		}
		c.close();
	}

	public void addOnlineOrdersLineItems(Context context, List<OnlineTransaction> onlineTransactions) throws IOException
	{
		// Flattens every order's line items into one bulk insert, each row tagged with the order
		// key; orders with 2 and 1 items give three rows. A null or empty list writes nothing.
		if(onlineTransactions != null && onlineTransactions.size()!=0){
			List<ContentValues> cvList = new ArrayList<ContentValues>();
			for(OnlineTransaction onlineTransaction : onlineTransactions){
				ContentValues cvData = new ContentValues();
				List<LineItem> lineItemsList = onlineTransaction.getServiceItems();
				for (int i = 0; i < lineItemsList.size(); i++) {

					ContentValues cv = new ContentValues();
					cv.put("itemType", onlineTransaction.getServiceItems()
							.get(i).getItemType());
					cv.put("itemName", onlineTransaction.getServiceItems()
							.get(i).getItemName());
					cv.put("price", onlineTransaction.getServiceItems().get(i)
							.getPrice());
					cv.put("quantity", onlineTransaction.getServiceItems().get(i)
							.getQuantity());
					cv.put("subTotal", onlineTransaction.getServiceItems()
							.get(i).getSubtotal());
					cv.put("taxAmount", onlineTransaction.getServiceItems()
							.get(i).getTaxAmount());
					cv.put("total", onlineTransaction.getServiceItems()
							.get(i).getTotal());
					cv.put("key", onlineTransaction.getKey());
					cvList.add(cv);
				}

			}

			ContentValues[] cva = new ContentValues[cvList.size()];
			cvList.toArray(cva);
			context.getContentResolver().bulkInsert(
					ONLINE_ORDERS_ITEMS_URI, cva);


		}
	}

	public int getPresetListCount(Context context) throws Exception {
		// Delegates to getPresetListCountWithoutCustomValues, so the count leaves out the custom
		// amount, discount and custom-flagged rows.
		int count = getPresetListCountWithoutCustomValues(context);

		return count;
	}

	public int getPresetListCountWithoutCustomValues(Context context) throws Exception {
		int count = 0;
		// Counts preset rows that are neither the custom amount nor the discount item by name and
		// are not flagged custom. With six rows, one of them the custom amount and one with
		// presetItemCustom=1, the result is 4. A null cursor gives 0.
		String selection = "itemName!='"
				+ context.getResources().getString(R.string.custom_amount) + "'" + "AND "
				+ "itemName!='"
				+ context.getResources().getString(R.string.discount_amount) + "'" + "AND "
				+ "presetItemCustom!=1";
		Cursor cursor = context.getContentResolver().query(
				com.solnefen.db.DBConstant.PRESET_ITEM_URI, null, selection, null,
				null);

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public int getNoOfItemsSelectedForDeletion(Context context) throws Exception {
		int count = 0;
		// Counts rows currently flagged for deletion; a null cursor gives 0.
		String selection = "presetItemSelectedForDeletion=1";
		Cursor cursor = context.getContentResolver().query(com.solnefen.db.DBConstant.PRESET_ITEM_URI, null, selection, null,null);

		if(cursor!=null){
			count = cursor.getCount();
		}

		return count;
	}

	/*
	 * Use for check the all transaction table empty or not
	 */
	public boolean checkTransactionsDatabase(Context context) {

		// True only when the query returns a cursor with zero rows; a null cursor reports the
		// table as not empty.
		boolean isTableEmpty = false;
		Cursor cursor = context.getContentResolver().query(TRANSACTION_HISTORY_URI, null, null, null, null);
		if (cursor != null && cursor.getCount() == 0) {

			isTableEmpty = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isTableEmpty;
	}

	/*
	 * Use for check the Invoices table empty or not
	 */
	public boolean checkInvoicesDatabase(Context context) {

		// True when the invoice history holds no rows.
		boolean isTableEmpty = false;
		Cursor cursor = context.getContentResolver().query(INVOICE_HISTORY_URI, null, null, null, null);
		if (cursor.getCount() == 0) {

			isTableEmpty = true;
		}
		return isTableEmpty;
	}

	/*
	 * Use for check the Online Orders table empty or not
	 */
	public boolean checkOnlineOrderDatabase(Context context) {

		// True when no online orders are stored.
		boolean isTableEmpty = false;
		Cursor cursor = context.getContentResolver().query(ONLINE_ORDERS_URI, null, null, null, null);
		if (cursor.getCount() == 0) {

			isTableEmpty = true;

		}
		return isTableEmpty;
	}
	
	/*
	 * Used for updating the checked status of the online order with the given key
	 */
	public void setUpdateCheckedStatus(Context context, boolean checkedStatus, String key) {
		// Sets the checked flag of the orders with the given key and notifies observers of
		// ONLINE_ORDERS_URI of the change.
		ContentValues cv = new ContentValues();
		cv.put("checked", checkedStatus);
		context.getContentResolver().update(ONLINE_ORDERS_URI, cv,
					"key=?", new String[] { String.valueOf(key) });
		context.getContentResolver().notifyChange(
					com.solnefen.db.DBConstant.ONLINE_ORDERS_URI, null);
		
	}

	public int getNoOfCheckedItems(Context context) throws Exception {
		int count = 0;
		// Counts orders whose checked column equals 1, the form in which the true values written
		// by setUpdateCheckedStatus and setonlineOrdersCheckedStatus are matched; a null cursor
		// gives 0.
		String selection = "checked=1";
		Cursor cursor = context.getContentResolver().query(com.solnefen.db.DBConstant.ONLINE_ORDERS_URI, null, selection, null,null);

		if(cursor!=null){
			count = cursor.getCount();
		}

		return count;
	}

	public void setonlineOrdersCheckedStatus(Context context, boolean status) {
		// Sets the same checked value on every online order at once, then notifies observers.
		ContentValues cv = new ContentValues();
		cv.put("checked", status);
		context.getContentResolver().update(ONLINE_ORDERS_URI, cv, null,
					null);
		context.getContentResolver().notifyChange(
					com.solnefen.db.DBConstant.ONLINE_ORDERS_URI, null);
		
	}

	public void updateCancelledOrders(Context context, List<String> cancelledOrderList) {
		// Marks each listed order Cancelled and unchecked with one update per key, then sends a
		// single notification after the loop; an empty list sends none.
		if(cancelledOrderList.size() > 0){
			ContentValues cv = new ContentValues();
			cv.put("orderStatus", "Cancelled");
			cv.put("checked", false);
			for(String key:cancelledOrderList)
			{
				FlintLog.d("flintStaging15","key :::: "+key);
				context.getContentResolver().update(ONLINE_ORDERS_URI, cv,
						"key=?", new String[] { String.valueOf(key) });
				
			}
			context.getContentResolver().notifyChange(
					com.solnefen.db.DBConstant.ONLINE_ORDERS_URI, null);
			
		}
	}
	
	public double getTotalDiscountAmount(Context context) throws Exception {
		// Sums the total column of every preset row named by the discount_amount resource and
		// returns the sum negated: totals 2.5 and 1.0 give -3.5. Null or empty totals are skipped
		// and non-numeric text throws NumberFormatException. With no discount rows the result is
		// -0.0, which compares equal to 0.
		double totalDiscountAmount = 0;
		
		String selection = "itemName='"
				+ context.getResources().getString(R.string.discount_amount) + "'";
		Cursor cursor = context.getContentResolver().query(
				DBConstant.PRESET_ITEM_URI, null, selection, null,
				null);
		
		if(cursor!=null && cursor.moveToFirst()){
			do {			
				String amnt = cursor.getString(cursor
						.getColumnIndex("total"));
				if (amnt != null && !amnt.equals("")) {
					totalDiscountAmount += Double.parseDouble(amnt);
				}
			} while (cursor.moveToNext());
		}
		return -totalDiscountAmount;
	}
	
	/** Method to get custom items total amount
	 * @param context
	 * @return sum of the custom items' subtotals
	 */
	public double getTotalCustomAmount(Context context) throws Exception {
		// Adds up subTotal, not total, of the rows named by the custom_amount resource; subtotals
		// 10.0 and 5.25 give 15.25. Null or empty values are skipped and no matching rows give 0.
		double totalCustomAmount = 0;
		
		String selection = "itemName='"
				+ context.getResources().getString(R.string.custom_amount) + "'";
		Cursor cursor = context.getContentResolver().query(
				DBConstant.PRESET_ITEM_URI, null, selection, null,
				null);
		
		if(cursor!=null && cursor.moveToFirst()){
			do {			
				String amnt = cursor.getString(cursor
						.getColumnIndex("subTotal"));
				if (amnt != null && !amnt.equals("")) {
					totalCustomAmount += Double.parseDouble(amnt);
				}
			} while (cursor.moveToNext());
		}
		return totalCustomAmount;
	}

	public int getSelectedItemsCount(Context context) throws Exception {
		int count = 0;
		// Counts preset rows with quantity above zero, the filter getSelectedItemsFromItemTable
		// uses outside the partner case, so it matches the size of that list there; a null cursor
		// gives 0.
		String selection = "quantity>0";
		Cursor cursor = context.getContentResolver().query(DBConstant.PRESET_ITEM_URI, null, selection, null,null);

		if(cursor!=null){
			count = cursor.getCount();
		}

		return count;
	}
}
