/*
 * Calls ServiceImpl directly, without screens, to sign in, rewrite the merchant's item list and
 * charge a card against StandInServer. Each charge is first stored through DBAdapter and then sent
 * by chargeTransaction, and the item list is restored in finally so other tests see the cafe's
 * items.
 */
package com.solnefen;

import android.content.Context;

import com.solnefen.db.DBAdapter;
import com.solnefen.service.ServiceImpl;
import com.solnefen.standin.StandInServer;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.ServiceItem;
import com.solnefen.vo.Transaction;
import com.solnefen.vo.TransactionResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The service layer against the stand-in server. */
public class ServiceTest extends AppTest {

	/**
	 * The application context shared by the singleton service and the database.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ServiceImpl service = ServiceImpl.getInstance(app);

	/**
	 * Builds a $7.25 sale with expiry 12/30 and security code 123, adds it to the local database
	 * and charges it; chargeTransaction receives only the context, so the sale reaches it through
	 * the row added first.
	 */
	private TransactionResponse charge(String chargeId, String card) throws Exception {
		ChargeTransaction sale = new ChargeTransaction();
		sale.setChargeKey("flintKey");
		sale.setChargeId(chargeId);
		sale.setAmount("7.25");
		sale.setAmountDoubleValue("7.25");
		sale.setCardNumber(card);
		sale.setCardExpiryMonth("12");
		sale.setCardExpiryYear("30");
		sale.setCardVerifyCode("123");
		DBAdapter.getInstance().addChargeTransactionData(app, sale);
		return service.chargeTransaction(app);
	}

	@Test
	public void signsInSavesAnItemAndChargesACard() throws Exception {
		Merchant merchant = service.doLogin(OWNER, OWNER_PASSWORD);
		assertEquals(StandInServer.store().account(OWNER).merchant.key, merchant.getKey());

		List<ServiceItem> before = service.getAllServiceItem();
		List<ServiceItem> items = new ArrayList<ServiceItem>(before);
		ServiceItem scone = new ServiceItem();
		scone.setName("Cheese scone");
		scone.setAmount("3.10");
		scone.setDisplayOrder("9");
		scone.setIsTaxable("true");
		items.add(scone);
		try {
			// The whole list is sent: the old items plus the scone.
			service.setAllServiceType(items);
			boolean found = false;
			for (ServiceItem item : service.getAllServiceItem()) {
				// Both sides come from parsing "3.10", so exact equality of the doubles holds.
				found |= "Cheese scone".equals(item.getName()) && 3.10 == Double.parseDouble(item.getAmount());
			}
			assertTrue(found);
		} finally {
			// Saving the list taken before restores the cafe's items even when the check fails.
			service.setAllServiceType(before);
		}

		// nanoTime makes the charge id unique, so the listing check matches only this charge.
		String chargeId = "UT" + System.nanoTime();
		TransactionResponse approved = charge(chargeId, "4111111111111111");
		// Approval shows as no error code or "0".
		assertTrue(approved.getErrorCode() == null || "0".equals(approved.getErrorCode()));
		boolean listed = false;
		for (Transaction sale : service.getAllTransactionForUser(0)) {
			listed |= chargeId.equals(sale.getChargeId()) && "7.25".equals(sale.getAmount());
		}
		assertTrue(listed);
	}

	@Test
	public void anInvalidCardIsDeclined() throws Exception {
		service.doLogin(OWNER, OWNER_PASSWORD);
		// The last digit 2 breaks the card number's check digit, and the server answers with error
		// code 708.
		TransactionResponse declined = charge("UT" + System.nanoTime(), "4111111111111112");
		assertEquals("708", declined.getErrorCode());
	}
}
