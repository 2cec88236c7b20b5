/*
 * Tests the layers below the screens directly: ParseapiXML turns XML replies into Merchant and
 * Transaction objects or raises a RestException, DBAdapter stores preset items and a sale in
 * progress that are read back, and GenericService signs a request. Replies are built from the OK
 * status block and the el helper, so each test spells out only the elements it parses.
 */
package com.solnefen;

import android.content.Context;
import android.database.Cursor;

import com.solnefen.db.DBAdapter;
import com.solnefen.db.DBConstant;
import com.solnefen.parser.ParseapiXML;
import com.solnefen.restclient.RestException;
import com.solnefen.service.GenericService;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.ServiceItem;
import com.solnefen.vo.Transaction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The core under the screens: the reply parser, the local database and the request signature. */
public class CoreTest extends AppTest {

	/**
	 * The status block with code 200 that a reply needs to parse as a success; other codes raise
	 * an error, as the 541 test shows.
	 */
	private static final String OK = "<status><code>200</code><message></message></status>";

	/**
	 * Takes names and values in pairs: el("a", "1", "b", "2") gives <a>1</a><b>2</b>. Values are
	 * not escaped, and an odd count throws at namesAndValues[i + 1].
	 */
	private static String el(String... namesAndValues) {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1])
					.append("</").append(namesAndValues[i]).append('>');
		}
		return xml.toString();
	}

	@Test
	public void aSignInReplyGivesTheMerchantItsAccountAndTheUser() throws Exception {
		String account = el("key", "acc-1", "isActivated", "True", "status", "Active", "username", "ann@shop.example",
				"emailAddress", "ann@shop.example", "firstName", "Ann", "lastName", "Lee");
		String merchant = el("key", "mer-1", "businessType", "Retail", "businessName", "Ann's Shop",
				"businessDescription", "", "defaultMemo", "Thanks", "phoneNumber", "4155550100", "addressStreet1", "1 Main St",
				"addressStreet2", "", "addressCity", "Oakland", "addressState", "CA", "addressPostalCode", "94607",
				"addressCountry", "US", "birthdayday", "", "birthdaymonth", "", "birthdayyear", "",
				"emailAddress", "ann@shop.example", "firstName", "Ann", "lastName", "Lee", "url", "", "isActivated", "True",
				"externalID", "X-1", "profileName", "", "isTaxInfoSubmitted", "False", "accountNumber", "", "routingNumber", "");
		// Account, merchant and user come in separate sections of results; the parser joins them
		// into one Merchant, the user key going to userkey and the account to account.
		String reply = "<response>" + OK + "<results><account>" + account + "</account><merchant>" + merchant
				+ "</merchant><user>" + el("key", "usr-1") + "</user></results></response>";

		Merchant signedIn = new ParseapiXML().parseSignInResponse(reply);
		assertEquals("mer-1", signedIn.getKey());
		assertEquals("Ann's Shop", signedIn.getBusinessName());
		assertEquals("usr-1", signedIn.userkey);
		assertEquals("acc-1", signedIn.account.key);
	}

	@Test
	public void aTransactionListGivesEachSaleWithItsItems() throws Exception {
		String sale = el("creationTimestamp", "2026-12-14T10:15:00", "key", "tr-1", "amount", "10.83", "taxAmount", "0.83",
				"tipAmount", "0.00", "itemName", "Sale", "chargeId", "UT1", "cardType", "10", "cardLast4Digits", "1111",
				"consumerContact", "", "consumerContactSms", "", "memo", "Thanks", "state", "10", "providerAuthCode", "A1",
				"paymentGatewayResponse", "", "paymentType", "10", "defaultFeeString", "", "feeApplied", "0.45",
				"netPayment", "10.38", "firstName", "", "lastName", "")
				+ "<lineItems><lineItem>" + el("itemType", "10", "itemName", "Tea", "price", "5.00", "quantity", "2",
						"subTotal", "10.00", "taxAmount", "0.83", "total", "10.83") + "</lineItem></lineItems>";
		String reply = "<response>" + OK + "<results><cardTransaction>" + sale + "</cardTransaction></results></response>";

		List<Transaction> sales = new ParseapiXML().parseCardTransactions(reply);
		assertEquals(1, sales.size());
		assertEquals("10.83", sales.get(0).getAmount());
		assertEquals("1111", sales.get(0).getCardLast4Digits());
		assertEquals("A1", sales.get(0).getProviderAuthCode());
		assertEquals("Tea", sales.get(0).getServiceItems().get(0).getItemName());
		assertEquals("10.00", sales.get(0).getServiceItems().get(0).getSubtotal());
	}

	@Test
	public void aReplyWhoseStatusIsNot200RaisesTheServersMessage() throws Exception {
		// A non-200 code with a message; the exception carries both the code and the message text.
		String reply = "<response><status><code>541</code><message>The account could not be found.</message></status><results/></response>";
		try {
			new ParseapiXML().parseSignInResponse(reply);
			fail("no error");
		} catch (RestException e) {
			assertEquals(541, e.getHttpStatusCode());
			assertEquals("The account could not be found.", e.getMessage());
		}
	}

	@Test
	public void presetItemsAndTheSaleInProgressAreStoredAndReadBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ServiceItem tea = new ServiceItem();
		tea.setKey("k1");
		tea.setName("Tea");
		tea.setAmount("2.50");
		tea.setDisplayOrder("1");
		DBAdapter db = DBAdapter.getInstance();
		db.updatePresetItems(app, Arrays.asList(tea));
		// Read back through the content resolver, so the items are checked at PRESET_ITEM_URI
		// rather than through DBAdapter.
		Cursor items = app.getContentResolver().query(DBConstant.PRESET_ITEM_URI, null, null, null, null);
		items.moveToFirst();
		assertEquals("Tea", items.getString(items.getColumnIndex("itemName")));
		assertEquals("2.50", items.getString(items.getColumnIndex("amount")));
		items.close();

		// With no sale stored yet, reading one gives null.
		assertNull(db.getChargeTransactionData(app)); // no sale in progress
		ChargeTransaction sale = new ChargeTransaction();
		sale.setChargeKey("flintKey");
		sale.setAmount("12.00");
		sale.setCardNumber("4111111111111111");
		db.addChargeTransactionData(app, sale);
		ChargeTransaction read = db.getChargeTransactionData(app);
		assertEquals("12.00", read.getAmount());
		assertEquals("4111111111111111", read.getCardNumber());
	}

	@Test
	public void aRequestIsSignedOverItsUrlBodyAndTheSharedKey() throws Exception {
		// The signature covers this exact URL, query string included, and body; changing either
		// changes the expected value.
		String url = "http://127.0.0.1:8089/rest/accounts/42/tax?u=7&c=9&n=3";
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><request xmlns=\"http://api.company.example/rest/20080315\">"
				+ "<params><taxPercent>8.25</taxPercent></params></request>";
		// An anonymous subclass gives the test access to createSignature; the last three arguments
		// are null, 0 and 0.
		String signature = new GenericService(RuntimeEnvironment.getApplication()) {
			String sign() throws Exception {
				return createSignature(url, body, null, 0, 0);
			}
		}.sign();
		// The result comes back URL-encoded as the value of an s parameter.
		assertEquals("s=0L7QgKspncA9QSAodW%2FnJRp%2FkDo%3D", signature);
	}
}
