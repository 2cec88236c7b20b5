// Stands in for the app's server: the in-memory store and its model objects.
package com.solnefen.standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Everything the stand-in server knows. Model fields are plain and public so that tests can read
 * what the server recorded and change state directly (for example a merchant's subscription).
 * The server works on the store under its monitor; tests that change fields while requests run
 * should synchronize on the store too.
 */
public final class Store {

	public static final int SUB_TRIAL = 10, SUB_ACTIVE = 30, SUB_TRIAL_ENDED = 60;
	public static final int STATE_APPROVED = 10, STATE_DECLINED = 20, STATE_REFUNDED = 30;

	public static final class Merchant {
		public String key, businessName, businessType, businessDescription, defaultMemo, phoneNumber;
		public String addressStreet1, addressStreet2, addressCity, addressState, addressPostalCode, addressCountry;
		public String emailAddress, firstName, lastName, url, externalID, profileName;
		public String birthdayDay, birthdayMonth, birthdayYear, partner, ssn, taxId;
		public String accountNumber, routingNumber, ddaStatus;
		public boolean tipActivated, taxActivated, bccActivated, zipEnabled;
		public String taxPercent = "0.00";
		/** 10 trial, 30 active plan, 60 trial ended without a plan; level 0 basic, 10..40 paid plans. */
		public int subscriptionStatus = SUB_TRIAL, subscriptionLevel;
		public long trialEnds, subscriptionActivated, created;
		public byte[] logo;
		public final List<Item> items = new ArrayList<Item>();
		public final List<Transaction> transactions = new ArrayList<Transaction>();
		public final List<Invoice> invoices = new ArrayList<Invoice>();
		public final List<Client> clients = new ArrayList<Client>();
		public final List<Order> orders = new ArrayList<Order>();
		public final List<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();

		/** Paid plan: status 30 with a level above basic. Nothing in the server sets this. */
		public boolean isPaid() {
			return subscriptionStatus == SUB_ACTIVE && subscriptionLevel > 0;
		}

		public Account owner(Store s) {
			for (Account a : s.accounts.values())
				if (a.merchant == this && a.isOwner())
					return a;
			return null;
		}
	}

	public static final class Account {
		public String key, email, password, type, firstName, lastName;
		public Merchant merchant;
		public boolean allowRefunds = true, allowInvoices = true, allowStaffDeleteClient = true,
				allowStaffContact = true, receiptCopy = true, invoiceCopy = true, removed;
		public long created;
		public String deviceToken, appVersion, notificationsActive;
		public final Map<String, String> devices = new LinkedHashMap<String, String>();

		public boolean isOwner() {
			return "AdminUser".equals(type);
		}
	}

	/** A preset item (GET/SET_SERVICE_ITEMS). */
	public static final class Item {
		public String key, itemName, amount;
		public boolean taxable;
		public int displayOrder;
	}

	/** A line item of a transaction, invoice or online order. */
	public static final class LineItem {
		public String key, itemType = "10", itemName, price, quantity, subTotal, taxAmount, total;
	}

	public static final class Transaction {
		public String key, transactionId, chargeId, paymentType, amount, taxAmount, tipAmount, subTotal, discountAmount;
		public String memo, cardType, cardLast4, cardExpiryMonth, cardExpiryYear, zipCode, authCode, gatewayResponse;
		public String fee = "0.00", net, consumerContact, consumerContactSms, firstName, lastName, accountKey;
		public String couponCode, scanKey, device, softwareVersion, errorString;
		public boolean couponRedeemed, signed;
		public long id, created, refunded;
		public int state, errorCode;
		public final List<LineItem> items = new ArrayList<LineItem>();
	}

	public static final class Invoice {
		public String key, invoiceNo, name, firstName, lastName, email, phone, notes, status = "Draft";
		public String purchaseOrderNo, terms, clientKey, subTotal, taxAmount, discountAmount, total, source, ccRecipients;
		public String billingAddress, billingCity, billingState, billingPostalCode;
		public String shippingAddress, shippingCity, shippingState, shippingPostalCode, accountKey;
		public boolean copyMerchant;
		public long created, dueDate, sendDate, paidDate;
		public final List<LineItem> items = new ArrayList<LineItem>();

		/** Sent and past its due day. */
		public boolean overdue(long now) {
			return "Sent".equals(status) && dueDate > 0 && startOfDay(now) > startOfDay(dueDate);
		}
	}

	public static final class Client {
		public String key, name, email, phone, billingAddress, billingCity, billingState, billingPostalCode;
		public String shippingAddress, shippingCity, shippingState, shippingPostalCode, notes;
		public long created;
	}

	public static final class Order {
		public String key, orderNumber, orderType = "Online", orderStatus = "Open", userName, userEmail, userPhone;
		public String cardType, cardLast4, authCode, taxAmount = "0.00", transactionFee = "0.00", total;
		public long created;
		public final List<LineItem> items = new ArrayList<LineItem>();
	}

	public static final class PaymentMethod {
		public String key, paymentType = "10", accountNumber, routingNumber;
		public boolean active;
		public long created;
	}

	public static final class Event {
		public long oid, time;
		public String eventId, merchantKey;
		/** Account whose request caused it (not served back to it); null for server-side changes. */
		public String originAccountKey;
		/** Only this account gets it; null for every account of the merchant. */
		public String targetAccountKey;
	}

	/** A receipt or invoice the server "sent". */
	public static final class Sent {
		public String kind, refKey, method, to;
		public long time;
	}

	public static final class Scan {
		public String key, merchantKey, accountKey, chargeId, deviceKey, device;
		public byte[] image;
		public int polls;
	}

	public static final class Plan {
		public String amount, refkey, description, name, background, appstorekey, frequency, displaysequence,
				bannerCopy, copy;
	}

	public static final class Faq {
		public String id, question, answerHtml;
	}

	public static final class Limits {
		public int freeClients = 5, freeInvoicesPerMonth = 5;
		public String scanLimit = "500.00", typedLimit = "250.00", cardFeePercent = "2.75", cardFeeFixed = "0.15";
	}

	public final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
	/** By account key (the ACCOUNT_KEY of the URLs). */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final List<Event> events = new ArrayList<Event>();
	public final List<Sent> sent = new ArrayList<Sent>();
	public final List<String> feedback = new ArrayList<String>();
	public final List<Plan> plans = new ArrayList<Plan>();
	public final List<Faq> faqs = new ArrayList<Faq>();
	/** zip -> {city, state} */
	public final Map<String, String[]> zips = new LinkedHashMap<String, String[]>();
	public final Map<String, Map<String, String>> partners = new LinkedHashMap<String, Map<String, String>>();
	/** Other sections of the data file: feedback, appupdate, auth, coupons. */
	public final Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
	public final Limits limits = new Limits();
	public final Map<String, Scan> scans = new LinkedHashMap<String, Scan>();

	final List<String> securityTokens = new ArrayList<String>();
	/** channel number -> initial request number */
	final Map<String, Integer> channels = new HashMap<String, Integer>();
	/** user key -> account key */
	final Map<String, String> userKeys = new HashMap<String, String>();
	private long nextEventOid = 1, nextTransactionId = 100001, nextOrderNumber = 5001;
	private final SecureRandom random = new SecureRandom();

	String newKey() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	long nextTransactionId() {
		return nextTransactionId++;
	}

	String nextOrderNumber() {
		return String.valueOf(nextOrderNumber++);
	}

	// ---- look-ups ----

	public synchronized Account account(String emailOrKey) {
		Account a = accounts.get(emailOrKey);
		if (a != null)
			return a;
		for (Account x : accounts.values())
			if (x.email.equalsIgnoreCase(emailOrKey))
				return x;
		return null;
	}

	public synchronized Merchant merchant(String key) {
		return merchants.get(key);
	}

	public synchronized List<Account> accountsOf(Merchant m) {
		List<Account> out = new ArrayList<Account>();
		for (Account a : accounts.values())
			if (a.merchant == m)
				out.add(a);
		return out;
	}

	public synchronized List<Sent> sentTo(String to) {
		List<Sent> out = new ArrayList<Sent>();
		for (Sent s : sent)
			if (s.to != null && s.to.equalsIgnoreCase(to))
				out.add(s);
		return out;
	}

	/** A trial whose end has passed becomes "trial ended, no plan" (60/0). */
	synchronized void refresh(Merchant m) {
		if (m.subscriptionStatus == SUB_TRIAL && m.trialEnds > 0 && System.currentTimeMillis() > m.trialEnds) {
			m.subscriptionStatus = SUB_TRIAL_ENDED;
			m.subscriptionLevel = 0;
		}
	}

	/** Free-plan limits apply to everything but a paid plan. */
	synchronized boolean limited(Merchant m) {
		refresh(m);
		return !m.isPaid();
	}

	synchronized int invoicesThisMonth(Merchant m) {
		int n = 0;
		long start = startOfMonth(System.currentTimeMillis());
		for (Invoice i : m.invoices)
			if (i.created >= start)
				n++;
		return n;
	}

	// ---- events ----

	public synchronized Event recordEvent(Merchant m, String eventId, String originAccountKey, String targetAccountKey) {
		Event e = new Event();
		e.oid = nextEventOid++;
		e.time = System.currentTimeMillis();
		e.eventId = eventId;
		e.merchantKey = m.key;
		e.originAccountKey = originAccountKey;
		e.targetAccountKey = targetAccountKey;
		events.add(e);
		return e;
	}

	/** Events of the account's merchant after {@code afterOid} that other accounts caused. */
	public synchronized List<Event> eventsFor(Account a, long afterOid) {
		List<Event> out = new ArrayList<Event>();
		for (Event e : events)
			if (e.oid > afterOid && e.merchantKey.equals(a.merchant.key) && !a.key.equals(e.originAccountKey)
					&& (e.targetAccountKey == null || e.targetAccountKey.equals(a.key)))
				out.add(e);
		return out;
	}

	// ---- changes a test (standing in for the web back office or a customer) can make ----

	/** Removes a staff user: it can no longer sign in or make signed calls; records STAFF_REMOVED. */
	public synchronized void removeStaff(String staffEmailOrKey) {
		Account a = staff(staffEmailOrKey);
		a.removed = true;
		recordEvent(a.merchant, "STAFF_REMOVED", null, a.key);
	}

	/**
	 * Changes one permission of a staff user (allowRefunds, allowInvoices, allowStaffDeleteClient,
	 * allowStaffContact, receiptCopy, invoiceCopy); records STAFF_PERMISSIONS_CHANGED.
	 */
	public synchronized void setStaffPermission(String staffEmailOrKey, String permission, boolean value) {
		Account a = staff(staffEmailOrKey);
		if (!permission.matches("allowRefunds|allowInvoices|allowStaffDeleteClient|allowStaffContact|receiptCopy|invoiceCopy"))
			throw new IllegalArgumentException("unknown permission " + permission);
		try {
			Account.class.getField(permission).setBoolean(a, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		recordEvent(a.merchant, "STAFF_PERMISSIONS_CHANGED", null, a.key);
	}

	private Account staff(String emailOrKey) {
		Account a = account(emailOrKey);
		if (a == null || a.isOwner())
			throw new IllegalArgumentException("no staff account " + emailOrKey);
		return a;
	}

	/**
	 * A customer places an online order; each item is {name, price, quantity}. Tax is the
	 * merchant's rate when tax is on. The merchant's first order records FIRST_ONLINE_ORDER_PLACED.
	 */
	public synchronized Order placeOnlineOrder(String merchantKey, String userName, String userEmail, String userPhone,
			String[]... items) {
		Merchant m = merchants.get(merchantKey);
		boolean first = m.orders.isEmpty();
		Order o = buildOrder(m, userName, userEmail, userPhone, items);
		if (first)
			recordEvent(m, "FIRST_ONLINE_ORDER_PLACED", null, null);
		return o;
	}

	synchronized Order buildOrder(Merchant m, String userName, String userEmail, String userPhone, String[]... items) {
		Order o = new Order();
		o.key = newKey();
		o.orderNumber = nextOrderNumber();
		o.userName = userName;
		o.userEmail = userEmail;
		o.userPhone = userPhone;
		o.cardType = "Visa";
		o.cardLast4 = "4242";
		o.authCode = newKey().substring(0, 6).toUpperCase();
		o.created = System.currentTimeMillis();
		BigDecimal rate = m.taxActivated ? num(m.taxPercent) : BigDecimal.ZERO;
		BigDecimal tax = BigDecimal.ZERO, total = BigDecimal.ZERO;
		for (String[] it : items) {
			LineItem li = new LineItem();
			li.key = newKey();
			li.itemName = it[0];
			li.price = money(num(it[1]));
			li.quantity = it.length > 2 ? it[2] : "1";
			BigDecimal sub = num(it[1]).multiply(num(li.quantity));
			BigDecimal t = percent(sub, rate);
			li.subTotal = money(sub);
			li.taxAmount = money(t);
			li.total = money(sub.add(t));
			tax = tax.add(t);
			total = total.add(sub).add(t);
			o.items.add(li);
		}
		o.taxAmount = money(tax);
		o.total = money(total);
		o.transactionFee = money(percent(total, num(limits.cardFeePercent)).add(num(limits.cardFeeFixed)));
		m.orders.add(0, o);
		return o;
	}

	/** A client pays an invoice online. */
	public synchronized void markInvoicePaid(String invoiceKey) {
		for (Merchant m : merchants.values())
			for (Invoice i : m.invoices)
				if (i.key.equals(invoiceKey)) {
					i.status = "Paid";
					i.paidDate = System.currentTimeMillis();
					return;
				}
		throw new IllegalArgumentException("no invoice " + invoiceKey);
	}

	// ---- arithmetic and checks ----

	static BigDecimal num(String s) {
		try {
			return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim().replace(",", "").replace("$", ""));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal percent(BigDecimal v, BigDecimal pct) {
		return v.multiply(pct).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
	}

	static boolean luhn(String number) {
		if (number == null || !number.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** ABA routing number checksum: 3*(d1+d4+d7) + 7*(d2+d5+d8) + (d3+d6+d9) = 0 mod 10. */
	static boolean abaValid(String r) {
		if (r == null || !r.matches("\\d{9}"))
			return false;
		int[] w = { 3, 7, 1 };
		int sum = 0;
		for (int i = 0; i < 9; i++)
			sum += w[i % 3] * (r.charAt(i) - '0');
		return sum % 10 == 0;
	}

	static Calendar utc(long t) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(t);
		return c;
	}

	static long startOfDay(long t) {
		Calendar c = utc(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long startOfMonth(long t) {
		Calendar c = utc(startOfDay(t));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** Monday 00:00 UTC of the week holding t. */
	static long startOfWeek(long t) {
		Calendar c = utc(startOfDay(t));
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTimeInMillis();
	}
}
