// Stands in for the app's server: session set-up, request signing and the signed /rest endpoints.
package com.solnefen.standin;

import com.solnefen.standin.Store.Account;
import com.solnefen.standin.Store.Client;
import com.solnefen.standin.Store.Invoice;
import com.solnefen.standin.Store.Item;
import com.solnefen.standin.Store.LineItem;
import com.solnefen.standin.Store.Merchant;
import com.solnefen.standin.Store.Order;
import com.solnefen.standin.Store.PaymentMethod;
import com.solnefen.standin.Store.Transaction;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Api {

	/** An error answered inside the XML status (or as the HTTP status where the client reads only that). */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		/**
		 * The status written into the envelope; for the logo and refund routes handle also uses it
		 * as the HTTP status.
		 */
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Given alike for an unknown email, a removed account and a wrong password; the sign-in test
	 * looks for its could not be found wording.
	 */
	static final String BAD_LOGIN = "The account with the given user name and password could not be found.";

	private final Store s;
	/**
	 * The server's own base URL, tried first when signatureOk rebuilds the URL the client signed.
	 */
	private final String baseUrl;

	// per-request state; requests are handled one at a time under the store's monitor
	private Account a;
	private Merchant m;
	private Xml.Node p;
	/**
	 * The key cut out of a keyed route, e.g. TK from transactions/TK/void; null when the route has
	 * none.
	 */
	private String param;
	/**
	 * The file part of a multipart card-scan upload; handle clears it for every request, so
	 * uploadScan only sees the current request's file.
	 */
	private byte[] upload;

	Api(Store store, String baseUrl) {
		this.s = store;
		this.baseUrl = baseUrl;
	}

	StandInServer.Reply handle(HttpExchange ex, String path, byte[] body) {
		// Example: /rest/accounts/AK/transactions/TK/void splits into an empty first segment,
		// rest, accounts, AK, transactions, TK and void; seg[3] is the account key and rest
		// becomes transactions, TK, void.
		String[] seg = path.split("/");
		// At least five segments, i.e. /rest/accounts/{key}/{name}, make an account call; any
		// other path keeps an empty rest and so an empty route.
		boolean accountCall = seg.length >= 5 && seg[2].equals("accounts");
		String[] rest = accountCall ? Arrays.copyOfRange(seg, 4, seg.length) : new String[0];
		param = null;
		if (rest.length == 3 || (rest.length == 2 && rest[0].equals("cardscans"))) {
			param = rest[1];
			rest[1] = "*";
		}
		String route = join(rest);
		try {
			// A plain request is signed over its whole body; a multipart upload is signed over the
			// XML part followed by the file bytes, without the multipart framing.
			byte[] signed = body;
			String xml = new String(body, StandardCharsets.UTF_8);
			upload = null;
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				byte[][] parts = multipart(ctype, body);
				xml = new String(parts[0], StandardCharsets.UTF_8);
				upload = parts[1];
				signed = concat(parts[0], parts[1]);
			}
			// The signature is checked before anything else, so even a token request must be
			// signed; like most Fails, this one is answered with HTTP 200 and 401 inside the
			// envelope.
			if (!signatureOk(ex, signed))
				throw new Fail(401, "The request signature is not valid.");
			// Parsed once here; every handler reads its input from p.
			p = Xml.parse(xml);
			Map<String, String> q = StandInServer.query(ex);
			if (path.equals("/rest/security/token"))
				return ok(securityToken());
			if (path.equals("/rest/channel"))
				return ok(channel(q.get("t")));
			// Everything after the token and channel calls, sign-in included, needs the c query
			// parameter to name a channel opened earlier; only the channel's presence is checked,
			// not the number stored with it.
			if (!s.channels.containsKey(q.get("c")))
				throw new Fail(401, "The channel is not open. Open a channel first.");
			if (path.equals("/rest/signin"))
				return ok(signIn());
			if (!accountCall)
				throw new Fail(404, "No such resource: " + path);
			a = s.accounts.get(seg[3]);
			if (a == null)
				throw new Fail(401, "Unknown account.");
			// u must be a user key that signIn issued for this very account; an unknown u maps to
			// null, which never equals the account's key, so it also fails with 401.
			if (!a.key.equals(s.userKeys.get(q.get("u"))))
				throw new Fail(401, "The user key does not belong to this account. Sign in again.");
			// Checked after the key, so a removed user still holding a valid user key gets 403
			// rather than 401.
			if (a.removed)
				throw new Fail(403, "This user has been removed from the merchant account.");
			m = a.merchant;
			// The merchant is refreshed through the store before any handler runs, as signIn also
			// does before answering.
			s.refresh(m);
			// The logo is the one route answered with raw image bytes instead of an XML envelope.
			if (route.equals("logo")) {
				if (m.logo == null)
					throw new Fail(404, "No logo has been uploaded.");
				return new StandInServer.Reply(200, "image/png", m.logo);
			}
			return ok(dispatch(route));
		} catch (Fail f) {
			String xml = Xml.envelope(f.code, f.getMessage(), null);
			// these two calls read the HTTP status only
			boolean httpStatus = route.equals("logo") || route.equals("transactions/*/void");
			// Example: refunding a declined charge throws 409 and is answered with HTTP 409, while
			// a 404 such as No such client. on another route comes back as HTTP 200 with 404 in
			// the envelope. Exceptions other than Fail are not caught here and leave handle to its
			// caller.
			return StandInServer.Reply.xml(httpStatus ? f.code : 200, xml);
		}
	}

	private static StandInServer.Reply ok(String results) {
		// Every success carries status 200 and an empty message, with the handler's XML, possibly
		// empty, as the results.
		return StandInServer.Reply.xml(200, Xml.envelope(200, "", results));
	}

	private String dispatch(String route) {
		switch (route) {
		case "accessconfig": return accessConfig();
		case "merchant": return merchantInfo();
		case "merchant/set": return setMerchantInfo();
		case "devices": return device();
		case "notificationtoken": return notificationToken();
		case "logo/set": return setLogo();
		case "ssn": return ssn();
		// The tax id is stored as given, or empty when absent, without the digit check that ssn
		// applies.
		case "taxid": m.taxId = p.get("taxId", ""); return "";
		case "tax": case "preferences": return tax();
		case "tax/set": return setTax();
		case "lineitems": return items();
		case "lineitems/set": return setItems();
		case "limits/validate": return validateLimit();
		case "cardscans": return uploadScan();
		case "cardscans/*": return scanStatus();
		case "transactions/charge": return charge();
		case "transactions/*/receipt": return receipt();
		case "transactions/*/void": return voidTransaction();
		case "transactions": return transactions();
		case "invoices/nextnumber": return new Xml.W().el("invoice", nextInvoiceNumber()).toString();
		case "invoices/new": return createInvoice();
		case "invoices/*/send": case "invoices/*/resend": return sendInvoice();
		case "invoices/*/void": return voidInvoice();
		case "invoices": return invoices();
		case "dda": return dda(null);
		case "paymentmethods/new": return newPaymentMethod();
		// The key comes from the path through param; a key that is not among this merchant's
		// payment methods gives 404 before any bank details are checked.
		case "paymentmethods/*/banking": return dda(paymentMethod(param));
		case "paymentmethods": return paymentMethods();
		case "orders/opencount": return new Xml.W().el("ordersCount", openOrders()).toString();
		case "orders": return orders();
		case "orders/cancel": return changeOrders("Cancelled");
		case "orders/complete": return changeOrders("Complete");
		case "clients": return clients();
		case "clients/new": return saveClient(null);
		// Unlike the keyed routes, the client to update is named by clientKey in the body; an
		// unknown key gives 404.
		case "clients/update": return saveClient(client(p.get("clientKey")));
		case "clients/delete": return deleteClient();
		case "dashboard": return dashboard();
		case "coupons": return coupons();
		case "paywall": return paywall();
		case "plan/basic": return basicPlan();
		case "plan/paid": return paidPlan();
		default:
			// Routes beginning with jobs or scansets get 501 with a pointer to card scans instead
			// of the plain 404.
			if (route.startsWith("jobs") || route.startsWith("scansets"))
				throw new Fail(501, "Scan jobs are not supported by this server; use card scans.");
			throw new Fail(404, "No such resource: " + route);
		}
	}

	// ---- session ----

	private String securityToken() {
		// Any signed request gets a fresh token; channel only checks that a token is in the set
		// and does not remove it, so one token can open several channels.
		String t = s.newKey();
		s.securityTokens.add(t);
		return new Xml.W().el("token", t).toString();
	}

	private String channel(String token) {
		if (token == null || !s.securityTokens.contains(token))
			throw new Fail(401, "The security token is not valid.");
		String c = s.newKey();
		s.channels.put(c, 1);
		// requestNumber starts at 1 and the timeout at 900; nothing in this class counts requests
		// or expires a channel.
		return new Xml.W().open("channel").el("channelNumber", c).el("requestNumber", 1)
				.el("inactivityTimeout", 900).close("channel").toString();
	}

	private String signIn() {
		// The username is lower-cased and then compared exactly with each account's stored email.
		String user = p.get("username", "").toLowerCase(Locale.ROOT);
		Account acct = null;
		// If two accounts share an email, the last one met in the map's iteration wins.
		for (Account x : s.accounts.values())
			if (x.email.equals(user))
				acct = x;
		// All three failures share code 541 and BAD_LOGIN, so the reply does not say which check
		// failed.
		if (acct == null || acct.removed || !acct.password.equals(p.get("password", "")))
			throw new Fail(541, BAD_LOGIN);
		// Each sign-in adds a new user key and leaves earlier ones in userKeys, so several devices
		// can be signed in to one account at once.
		String userKey = s.newKey();
		s.userKeys.put(userKey, acct.key);
		Merchant mm = acct.merchant;
		s.refresh(mm);
		// The reply is three sibling elements written on one writer, account, merchant and user,
		// the last holding the new key that account calls must pass as u.
		Xml.W w = new Xml.W().open("account").el("key", acct.key).el("isActivated", "True").el("status", "Active")
				.el("username", acct.email).el("emailAddress", acct.email).el("firstName", acct.firstName)
				.el("lastName", acct.lastName).el("creationTimestamp", iso(acct.created)).close("account");
		w.open("merchant").el("key", mm.key).el("businessType", mm.businessType).el("businessName", mm.businessName)
				.el("businessDescription", mm.businessDescription).el("defaultMemo", mm.defaultMemo)
				.el("phoneNumber", mm.phoneNumber).el("addressStreet1", mm.addressStreet1)
				.el("addressStreet2", mm.addressStreet2).el("addressCity", mm.addressCity)
				.el("addressState", mm.addressState).el("addressPostalCode", mm.addressPostalCode)
				.el("addressCountry", mm.addressCountry).el("birthdayday", mm.birthdayDay)
				.el("birthdaymonth", mm.birthdayMonth).el("birthdayyear", mm.birthdayYear)
				.el("emailAddress", mm.emailAddress).el("firstName", mm.firstName).el("lastName", mm.lastName)
				.el("url", mm.url).el("isActivated", "True").el("externalID", mm.externalID)
				.el("profileName", mm.profileName).el("isTaxInfoSubmitted", tf(taxInfoSubmitted(mm)))
				.el("accountNumber", mm.accountNumber).el("routingNumber", mm.routingNumber).close("merchant");
		return w.open("user").el("key", userKey).close("user").toString();
	}

	private boolean signatureOk(HttpExchange ex, byte[] signedBody) {
		// The raw path and query are used, so the signed text stays percent-encoded exactly as the
		// client sent it.
		String full = ex.getRequestURI().getRawPath();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			full += "?" + q;
		// The signature is everything after the last s= parameter; &s= is looked for first, and
		// ?s= when it is the only parameter. Example: /rest/signin?c=K&s=ab%2Bc gives ab+c as the
		// signature and /rest/signin?c=K as the signed tail.
		int i = full.lastIndexOf("&s=");
		if (i < 0)
			i = full.lastIndexOf("?s=");
		if (i < 0)
			return false;
		String given;
		try {
			given = URLDecoder.decode(full.substring(i + 3), "UTF-8");
		} catch (Exception e) {
			return false;
		}
		Set<String> bases = new LinkedHashSet<String>();
		bases.add(baseUrl);
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null)
			bases.add("http://" + host);
		int port = ex.getLocalAddress().getPort();
		bases.add("http://127.0.0.1:" + port);
		bases.add("http://localhost:" + port);
		for (String base : bases)
			if (sign(base + full.substring(0, i), signedBody).equals(given))
				return true;
		return false;
	}

	/** As GenericService.createSignature + SHA1.getSignature, before the URL encoding. */
	static String sign(String url, byte[] body) {
		try {
			// Hashes the URL bytes, then the body, then the shared key, in that order, and
			// Base64-encodes the SHA-1 digest; signatureOk compares this with the already
			// URL-decoded s value.
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(url.getBytes(StandardCharsets.UTF_8));
			md.update(body);
			md.update(StandInServer.SHARED_KEY.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(md.digest());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** {XML part, file part} of the card-scan upload. */
	private static byte[][] multipart(String ctype, byte[] body) {
		// The boundary is the text after boundary= with quotes removed. delim marks the first
		// part, and next includes the CRLF that precedes every later delimiter, so that CRLF never
		// ends up in a part's content.
		String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] xml = new byte[0], file = new byte[0];
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			// +2 skips the CRLF after the delimiter line; a part's headers run to the first blank
			// line and its content from there to the next delimiter.
			int start = pos + delim.length + 2;
			int end = indexOf(body, next, start);
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			// After the last part, the closing --boundary-- has no further delimiter after it, so
			// end is -1 and the loop stops; a malformed part stops it the same way.
			if (end < 0 || hdrEnd < 0 || hdrEnd > end)
				break;
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, end);
			// A part with a filename is the file and the part named XML is the request; any other
			// part is skipped, a later part of the same kind replaces an earlier one, and a
			// missing part stays an empty array.
			if (headers.contains("filename="))
				file = content;
			else if (headers.contains("name=\"XML\""))
				xml = content;
			// end + 2 skips that CRLF and lands on the next --boundary, which the next pass
			// handles like the first.
			pos = end + 2;
		}
		return new byte[][] { xml, file };
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		// Plain byte search starting at from (a negative from counts as 0); gives -1 when the
		// needle is absent or longer than what remains.
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- account and merchant ----

	private String accessConfig() {
		// hasOnlineSales is true once the merchant has any order, whatever its status; the
		// modification time repeats the creation time.
		return new Xml.W().open("accessConfiguration").el("allowRefunds", tf(a.allowRefunds))
				.el("allowInvoices", tf(a.allowInvoices)).el("receiptCopy", tf(a.receiptCopy))
				.el("invoiceCopy", tf(a.invoiceCopy)).el("allowStaffDeleteClient", tf(a.allowStaffDeleteClient))
				.el("allowStaffContact", tf(a.allowStaffContact)).el("accountType", a.type)
				.el("hasOnlineSales", tf(!m.orders.isEmpty())).el("creationTimestamp", iso(a.created))
				.el("modificationTimestamp", iso(a.created)).close("accessConfiguration").toString();
	}

	private String merchantInfo() {
		// The parent account is the merchant's owner from the store, or the calling account when
		// there is none.
		Account owner = m.owner(s) != null ? m.owner(s) : a;
		// requiresAdditionalSetup stays True until dda records a ddaStatus; pymtSvcMerchantId
		// repeats the merchant key and subscriptionCancelled is always False.
		return new Xml.W().open("merchant").el("creationTimestamp", iso(m.created)).el("key", m.key)
				.el("parentAccountKey", owner.key).el("parentAccountLogin", owner.email)
				.el("businessType", m.businessType).el("businessName", m.businessName)
				.el("businessDescription", m.businessDescription).el("defaultMemo", m.defaultMemo)
				.el("addressStreet1", m.addressStreet1).el("addressStreet2", m.addressStreet2)
				.el("addressCity", m.addressCity).el("addressState", m.addressState)
				.el("addressPostalCode", m.addressPostalCode).el("addressCountry", m.addressCountry)
				.el("firstName", m.firstName).el("lastName", m.lastName).el("birthdayday", m.birthdayDay)
				.el("birthdaymonth", m.birthdayMonth).el("birthdayyear", m.birthdayYear)
				.el("emailAddress", m.emailAddress).el("phoneNumber", m.phoneNumber).el("isActivated", "True")
				.el("isTaxActivated", tf(m.taxActivated)).el("taxPercent", m.taxPercent)
				.el("isTipActivated", tf(m.tipActivated)).el("isBCCActivated", tf(m.bccActivated))
				.el("url", m.url).el("profileName", m.profileName).el("externalID", m.externalID)
				.el("partner", m.partner).el("pymtSvcMerchantId", m.key).el("taxId", m.taxId)
				.el("isTaxInfoSubmitted", tf(taxInfoSubmitted(m))).el("accountNumber", m.accountNumber)
				.el("routingNumber", m.routingNumber).el("ddaStatus", m.ddaStatus)
				.el("hasInvoice", tf(!m.invoices.isEmpty())).el("hasTransaction", tf(!m.transactions.isEmpty()))
				.el("hasOnlineOrder", tf(!m.orders.isEmpty())).el("isZipEnabled", tf(m.zipEnabled))
				.el("requiresAdditionalSetup", tf(m.ddaStatus == null))
				.el("subscriptionStatus", m.subscriptionStatus).el("subscriptionLevel", m.subscriptionLevel)
				.el("subscriptionActivated", iso(m.subscriptionActivated)).el("subscriptionCancelled", "False")
				.close("merchant").toString();
	}

	private static boolean taxInfoSubmitted(Merchant mm) {
		// Either a non-blank ssn or a non-blank tax id counts.
		return notEmpty(mm.ssn) || notEmpty(mm.taxId);
	}

	/**
	 * These names must match public fields of Merchant, which setMerchantInfo and profile reach by
	 * reflection; a name without such a field fails only at run time, as an IllegalStateException.
	 */
	private static final String[] PROFILE = { "businessName", "businessType", "businessDescription", "defaultMemo",
			"addressStreet1", "addressStreet2", "addressCity", "addressState", "addressPostalCode", "addressCountry",
			"phoneNumber", "emailAddress", "firstName", "lastName", "url", "externalID" };

	/** Each element present replaces the Merchant field of the same name. */
	private String setMerchantInfo() {
		// A text snapshot of every profile field taken before the change, so a single event can
		// report a change to any of them.
		String before = profile(m);
		try {
			// Only elements present in the request replace fields; absent ones leave the stored
			// values.
			for (String n : PROFILE)
				if (p.get(n) != null)
					Merchant.class.getField(n).set(m, p.get(n));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Old flag values are kept so each change can be reported: a tip or BCC change records one
		// preference event, and a tax switch records TAX_RATE_CHANGED.
		boolean tax = m.taxActivated, tip = m.tipActivated, bcc = m.bccActivated;
		m.taxActivated = flag("isTaxActivated", m.taxActivated);
		m.tipActivated = flag("isTipActivated", m.tipActivated);
		m.bccActivated = flag("isBCCActivated", m.bccActivated);
		// Comparing whole snapshots records at most one profile event per request, however many
		// fields changed.
		if (!before.equals(profile(m)))
			s.recordEvent(m, "MERCHANT_PROFILE_NAME_CHANGED", a.key, null);
		if (tip != m.tipActivated || bcc != m.bccActivated)
			s.recordEvent(m, "MERCHANT_PREFERENCE_CHANGED", a.key, null);
		if (tax != m.taxActivated)
			s.recordEvent(m, "TAX_RATE_CHANGED", a.key, null);
		return "";
	}

	private static String profile(Merchant x) {
		StringBuilder b = new StringBuilder();
		try {
			for (String n : PROFILE)
				b.append(Merchant.class.getField(n).get(x)).append('\n');
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}

	private boolean flag(String name, boolean current) {
		String v = p.get(name);
		// Absent or empty keeps the current value; any other text is true only when it reads true
		// ignoring case, so 1 or yes gives false.
		return v == null || v.isEmpty() ? current : v.equalsIgnoreCase("true");
	}

	private String device() {
		String hw = p.get("hardwareId", "unknown");
		// Device keys are per account and per hardware id, so a repeated registration gets back
		// the same key; requests without hardwareId all share the key stored under unknown.
		String key = a.devices.get(hw);
		if (key == null)
			a.devices.put(hw, key = s.newKey());
		return new Xml.W().open("device").el("key", key).close("device").toString();
	}

	private String notificationToken() {
		// Absent elements are stored as null, replacing earlier values.
		a.deviceToken = p.get("deviceToken");
		a.appVersion = p.get("appVersion");
		a.notificationsActive = p.get("isActive");
		return "";
	}

	private String setLogo() {
		try {
			// The MIME decoder accepts line-wrapped Base64; an absent logo decodes to zero bytes
			// and, like undecodable text, ends in the 400 below.
			byte[] logo = Base64.getMimeDecoder().decode(p.get("logo", ""));
			if (logo.length == 0)
				throw new IllegalArgumentException();
			m.logo = logo;
		} catch (IllegalArgumentException e) {
			throw new Fail(400, "The logo must be a Base64 encoded image.");
		}
		return "";
	}

	private String ssn() {
		// Spaces and dashes are dropped before the check, so 12 34 56 789 counts as nine digits; a
		// refused number leaves the stored ssn unchanged.
		String v = p.get("ssn", "").replaceAll("[\\s-]", "");
		if (!v.matches("\\d{9}"))
			throw new Fail(400, "The social security number must have 9 digits.");
		m.ssn = v;
		return "";
	}

	// ---- tax and preset items ----

	private String tax() {
		return new Xml.W().open("preferences").el("isTaxActivated", tf(m.taxActivated))
				.el("isBCCActivated", tf(m.bccActivated)).el("taxPercent", m.taxPercent).close("preferences")
				.toString();
	}

	private String setTax() {
		// An absent rate counts as 0, which passes and sets the rate to zero.
		String pct = p.get("taxPercent", "0");
		BigDecimal v = Store.num(pct);
		// The rate must be at least 0 and below 100, so 100 itself is refused, and must be written
		// only with digits and dots, so -5, +5 or 1e1 fail even where Store.num reads them.
		if (v.signum() < 0 || v.compareTo(new BigDecimal(100)) >= 0 || (!pct.matches("[0-9.]+")))
			throw new Fail(400, "The tax rate must be a percentage from 0 to 100.");
		// A joined flag-and-rate string, e.g. true8.25, so a change to either part records a
		// single TAX_RATE_CHANGED.
		String before = m.taxActivated + m.taxPercent;
		m.taxActivated = flag("isTaxActivated", m.taxActivated);
		// the app allows rates with up to four decimals
		m.taxPercent = v.scale() <= 2 ? Store.money(v) : v.toPlainString();
		if (!before.equals(m.taxActivated + m.taxPercent))
			s.recordEvent(m, "TAX_RATE_CHANGED", a.key, null);
		return "";
	}

	private String items() {
		// A sorted copy: the stored list keeps its order while the reply follows displayOrder.
		List<Item> list = new ArrayList<Item>(m.items);
		Collections.sort(list, new Comparator<Item>() {
			public int compare(Item x, Item y) {
				return x.displayOrder - y.displayOrder;
			}
		});
		Xml.W w = new Xml.W().open("lineItems");
		// A preset item is not yet part of a sale: the app counts quantity and totals from zero.
		for (Item i : list) {
			w.open("lineItem").req("key", i.key).req("amount", i.amount).req("itemName", i.itemName)
					.req("displayOrder", i.displayOrder).req("itemType", "10").req("subTotal", "0.00")
					.req("quantity", "0").req("taxAmount", "0.00").req("total", "0.00")
					.req("isTaxable", tf(i.taxable)).close("lineItem");
		}
		return w.close("lineItems").toString();
	}

	private String setItems() {
		List<Item> next = new ArrayList<Item>();
		int order = 1;
		// The request's list replaces the stored one completely, so items left out are dropped.
		for (Xml.Node n : p.all("lineItem")) {
			Item i = new Item();
			i.itemName = n.get("itemName", "");
			i.amount = Store.money(Store.num(n.get("amount")));
			i.taxable = "true".equalsIgnoreCase(n.get("isTaxable"));
			String d = n.get("displayOrder", "");
			// A numeric displayOrder is kept as given; otherwise the item's 1-based position in
			// the request is used, e.g. the third lineItem without one gets 3.
			i.displayOrder = d.matches("-?\\d+") ? Integer.parseInt(d) : order;
			order++;
			// An item keeps the key of a stored item with the same name (the last such one), so a
			// renamed item gets a new key; two items named alike in one request share a key.
			for (Item old : m.items)
				if (old.itemName.equals(i.itemName))
					i.key = old.key;
			i.key = i.key == null ? s.newKey() : i.key;
			next.add(i);
		}
		// Keys are not part of the signature, so re-sending an unchanged list records no event.
		String before = itemsSignature(m.items);
		m.items.clear();
		m.items.addAll(next);
		if (!before.equals(itemsSignature(next)))
			s.recordEvent(m, "ITEM_LIST_CHANGED", a.key, null);
		return "";
	}

	private static String itemsSignature(List<Item> items) {
		StringBuilder b = new StringBuilder();
		for (Item i : items)
			b.append(i.itemName).append('|').append(i.amount).append('|').append(i.taxable).append('|')
					.append(i.displayOrder).append('\n');
		return b.toString();
	}

	// ---- card payments ----

	private String validateLimit() {
		BigDecimal amount = Store.num(p.get("amount"));
		Xml.W w = new Xml.W();
		// Each row holds an input type, its limit from the store, the error code for going over
		// it, and the wording for the message.
		String[][] types = { { "SCAN", s.limits.scanLimit, "1101", "card scan" }, { "TYPED", s.limits.typedLimit, "1102", "typed card" } };
		for (String[] t : types) {
			// Over means strictly greater: with a scan limit of 500, 500.00 is OK and 500.01 is
			// OVER-LIMIT for SCAN. Both types are answered on every call, SCAN first.
			boolean over = amount.compareTo(Store.num(t[1])) > 0;
			w.open("LimitValidateResponse").el("inputType", t[0]).el("errorCode", over ? t[2] : "0")
					.el("status", over ? "OVER-LIMIT" : "OK")
					.el("usermsg", over ? "The " + t[3] + " limit is $" + Store.money(Store.num(t[1])) + " per transaction." : "")
					.close("LimitValidateResponse");
		}
		return w.toString();
	}

	private String uploadScan() {
		// The image must come as the file part of a multipart request; a plain XML request leaves
		// upload null and is refused.
		if (upload == null || upload.length == 0)
			throw new Fail(400, "The upload carries no image.");
		Store.Scan sc = new Store.Scan();
		sc.key = s.newKey();
		sc.merchantKey = m.key;
		sc.accountKey = a.key;
		sc.chargeId = p.get("chargeId");
		sc.deviceKey = p.get("deviceKey");
		sc.device = p.get("device");
		sc.image = upload;
		s.scans.put(sc.key, sc);
		return new Xml.W().el("key", sc.key).toString();
	}

	/** The image is stored but never read: first "Created", then "Error" (no number recognised). */
	private String scanStatus() {
		Store.Scan sc = s.scans.get(param);
		// A scan key that belongs to another merchant is answered like an unknown one.
		if (sc == null || !sc.merchantKey.equals(m.key))
			throw new Fail(404, "No such card scan.");
		sc.polls++;
		// The count is kept per scan: the first poll answers Created and every later poll Error,
		// with empty results each time.
		return new Xml.W().el("key", sc.key).el("status", sc.polls == 1 ? "Created" : "Error")
				.el("scanResults", "").toString();
	}

	private String charge() {
		String type = p.get("paymentType", "0");
		// Only 20 (cash) and 30 (check) are not card payments; any other value, the default 0
		// included, is charged as a card and recorded as 10.
		boolean card = !type.equals("20") && !type.equals("30");
		BigDecimal amount = Store.num(p.get("amount"));
		// Zero or negative amounts are refused before anything is stored.
		if (amount.signum() <= 0)
			throw new Fail(400, "The amount must be greater than zero.");
		Transaction t = new Transaction();
		t.id = s.nextTransactionId();
		t.key = s.newKey();
		t.transactionId = "TX" + t.id;
		t.created = System.currentTimeMillis();
		t.chargeId = p.get("chargeId", "");
		t.paymentType = card ? "10" : type;
		t.amount = Store.money(amount);
		t.taxAmount = Store.money(Store.num(p.get("taxAmount")));
		t.tipAmount = Store.money(Store.num(p.get("tipAmount")));
		t.subTotal = Store.money(Store.num(p.get("subTotal")));
		t.discountAmount = Store.money(Store.num(p.get("discountAmount")));
		t.memo = nul(p.get("memo", ""));
		t.zipCode = p.get("zipCode", "");
		t.device = p.get("device", "");
		t.softwareVersion = p.get("softwareVersion", "");
		t.signed = notEmpty(p.get("signature"));
		t.scanKey = p.get("associatedScanKey", "");
		t.accountKey = a.key;
		t.firstName = a.firstName;
		t.lastName = a.lastName;
		Xml.Node items = p.first("lineItems");
		if (items != null)
			for (Xml.Node n : items.children("lineItem"))
				t.items.add(lineItem(n));
		// The charge starts approved; only the card checks below can decline it, so cash and check
		// payments stay approved.
		t.state = Store.STATE_APPROVED;
		if (card) {
			String number = p.get("cardNumber", "").replaceAll("[\\s-]", "");
			// A cardType element in the request wins; without one the brand is guessed from the
			// number's prefix.
			t.cardType = p.get("cardType", brand(number));
			// Numbers shorter than four digits are kept whole.
			t.cardLast4 = number.length() >= 4 ? number.substring(number.length() - 4) : number;
			t.cardExpiryMonth = p.get("cardExpiryMonth", "");
			t.cardExpiryYear = p.get("cardExpiryYear", "");
			// The per-transaction limit of the entry mode (the scan key marks a scanned card) holds
			// for the amount charged, tip included.
			boolean scanned = s.scans.containsKey(t.scanKey);
			BigDecimal limit = Store.num(scanned ? s.limits.scanLimit : s.limits.typedLimit);
			// Checks run in this order: a number failing Luhn or a past expiry declines with 708,
			// then an amount over the limit declines with 25, e.g. 250 against a typed limit of
			// 200 names the typed card limit.
			if (!Store.luhn(number) || !notExpired(t.cardExpiryMonth, t.cardExpiryYear)) {
				t.state = Store.STATE_DECLINED;
				t.errorCode = 708;
				t.errorString = "The card number or expiration date is not valid.";
				t.gatewayResponse = "DECLINED";
			} else if (amount.compareTo(limit) > 0) {
				t.state = Store.STATE_DECLINED;
				t.errorCode = 25;
				t.errorString = "The " + (scanned ? "card scan" : "typed card") + " limit is $" + Store.money(limit)
						+ " per transaction.";
				t.gatewayResponse = "DECLINED";
			} else {
				// The authorisation code is the first six characters of a new store key,
				// upper-cased.
				t.authCode = s.newKey().substring(0, 6).toUpperCase(Locale.ROOT);
				t.gatewayResponse = "APPROVED";
				// The fee is Store.percent of the amount at cardFeePercent plus cardFeeFixed; only
				// approved card charges are given one here.
				t.fee = Store.money(Store.percent(amount, Store.num(s.limits.cardFeePercent))
						.add(Store.num(s.limits.cardFeeFixed)));
			}
		} else {
			t.cardType = "";
			t.cardLast4 = "";
			t.gatewayResponse = type.equals("20") ? "CASH" : "CHECK";
		}
		// Net is the amount minus the fee for approved charges, e.g. 100.00 with a 3.20 fee nets
		// 96.80, and zero for declined ones.
		t.net = Store.money(t.state == Store.STATE_APPROVED ? amount.subtract(Store.num(t.fee)) : BigDecimal.ZERO);
		String coupon = p.get("offerSerialNumber", "");
		if (!coupon.isEmpty()) {
			t.couponCode = coupon;
			// The code is recorded even on a declined charge, but counts as redeemed only for an
			// approved charge whose code, upper-cased, is in the configured list.
			t.couponRedeemed = t.state == Store.STATE_APPROVED && couponCodes().contains(coupon.toUpperCase(Locale.ROOT));
		}
		// Inserted first, so m.transactions keeps the newest charge at index 0.
		m.transactions.add(0, t);
		String dest = p.get("receiptDestination", "");
		// A destination with @ gets an email receipt (method 0), anything else an SMS (1). The
		// charge is already stored at this point, so an address that sendReceipt refuses gives a
		// 400 reply while the charge stays on record.
		if (t.state == Store.STATE_APPROVED && !dest.isEmpty())
			sendReceipt(t, dest.contains("@") ? "0" : "1", dest);
		// result is 0 for declined charges too; the outcome is read from errorCode and, when set,
		// errorString.
		Xml.W w = new Xml.W().el("id", t.id).el("transactionId", t.transactionId).el("cardTransactionKey", t.key)
				.el("errorCode", t.errorCode).el("isCouponRedeemed", tf(t.couponRedeemed)).el("result", 0);
		if (t.errorString != null)
			w.el("errorString", t.errorString).el("userMessage", t.errorString);
		return w.toString();
	}

	private static LineItem lineItem(Xml.Node n) {
		LineItem li = new LineItem();
		li.itemType = n.get("itemType", "10");
		li.itemName = nul(n.get("itemName", ""));
		li.price = Store.money(Store.num(n.get("price")));
		li.quantity = n.get("quantity", "1");
		// The subtotal is read from subtotal and, when that element is absent, from subTotal.
		li.subTotal = Store.money(Store.num(n.get("subtotal", n.get("subTotal"))));
		li.taxAmount = Store.money(Store.num(n.get("taxAmount")));
		li.total = Store.money(Store.num(n.get("total")));
		return li;
	}

	private static String brand(String n) {
		// Prefix rules: 4 Visa, 51-55 or 22-27 MasterCard, 34 or 37 American Express, 6011 or 65
		// Discover, anything else Card.
		if (n.startsWith("4")) return "Visa";
		if (n.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
		if (n.matches("3[47].*")) return "American Express";
		if (n.matches("6(011|5).*")) return "Discover";
		return "Card";
	}

	private static boolean notExpired(String month, String year) {
		try {
			int mo = Integer.parseInt(month.trim()), y = Integer.parseInt(year.trim());
			// Two-digit years get 2000 added before the comparison.
			if (y < 100)
				y += 2000;
			Calendar now = Store.utc(System.currentTimeMillis());
			int cy = now.get(Calendar.YEAR), cm = now.get(Calendar.MONTH) + 1;
			// A card stays valid through its whole expiry month in UTC: in the current year it
			// passes while its month is not before the current one; a month outside 1..12 or
			// non-numeric text fails.
			return mo >= 1 && mo <= 12 && (y > cy || (y == cy && mo >= cm));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private Set<String> couponCodes() {
		Set<String> out = new LinkedHashSet<String>();
		// The configured list is comma-separated; entries are trimmed and upper-cased, blanks and
		// repeats are dropped, and the order is kept.
		for (String c : setting("coupons", "codes", "").split(","))
			if (!c.trim().isEmpty())
				out.add(c.trim().toUpperCase(Locale.ROOT));
		return out;
	}

	private String receipt() {
		Transaction t = transaction(param);
		String to = p.get("to");
		// Without to, the receipt is resent to the contact stored on the transaction, email
		// preferred over SMS; with to, the method element picks the channel, email by default.
		if (to == null) {
			to = notEmpty(t.consumerContact) ? t.consumerContact : t.consumerContactSms;
			if (!notEmpty(to))
				throw new Fail(400, "There is no receipt address on record for this transaction.");
			sendReceipt(t, notEmpty(t.consumerContact) ? "0" : "1", to);
		} else {
			sendReceipt(t, p.get("method", "0"), to);
		}
		return "";
	}

	private void sendReceipt(Transaction t, String method, String to) {
		boolean sms = method.equals("1");
		if (sms ? to.replaceAll("\\D", "").length() < 10 : !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail(400, sms ? "The phone number is not valid." : "The email address is not valid.");
		// The address becomes the transaction's stored contact for that channel, so a later
		// receipt call without to reuses it.
		if (sms)
			t.consumerContactSms = to;
		else
			t.consumerContact = to;
		sent("receipt", t.key, sms ? "sms" : "email", to);
		// The merchant's copy goes by email only, and only when this account has receiptCopy on.
		if (a.receiptCopy && notEmpty(m.emailAddress))
			sent("receipt-copy", t.key, "email", m.emailAddress);
	}

	private void sent(String kind, String ref, String method, String to) {
		// Only appends a record to the store's sent list; no message is delivered from here.
		Store.Sent x = new Store.Sent();
		x.kind = kind;
		x.refKey = ref;
		x.method = method;
		x.to = to;
		x.time = System.currentTimeMillis();
		s.sent.add(x);
	}

	private String voidTransaction() {
		Transaction t = transaction(param);
		// Staff need allowRefunds; the owner may always refund.
		if (!a.isOwner() && !a.allowRefunds)
			throw new Fail(403, "This user is not allowed to issue refunds.");
		if (t.state != Store.STATE_APPROVED)
			throw new Fail(409, "Only an approved charge can be refunded.");
		String amt = p.get("amount", "");
		// An optional amount may not exceed the charge; a smaller amount passes, and the whole
		// transaction is marked refunded either way without the amount being kept.
		if (!amt.isEmpty() && Store.num(amt).compareTo(Store.num(t.amount)) > 0)
			throw new Fail(400, "The refund is larger than the charge.");
		t.state = Store.STATE_REFUNDED;
		t.refunded = System.currentTimeMillis();
		return "";
	}

	private Transaction transaction(String key) {
		// Only the current merchant's transactions are searched, so another merchant's key gives
		// 404.
		for (Transaction t : m.transactions)
			if (t.key.equals(key))
				return t;
		throw new Fail(404, "No such transaction.");
	}

	private String transactions() {
		int max = 30;
		try {
			// maxResults defaults to 30; unreadable text keeps 30, and a negative value gives an
			// empty page.
			max = Integer.parseInt(p.get("maxResults", "30"));
		} catch (NumberFormatException e) {
			// keep the page size
		}
		List<Transaction> list = new ArrayList<Transaction>(m.transactions);
		Collections.sort(list, new Comparator<Transaction>() {
			public int compare(Transaction x, Transaction y) {
				// Newest first by creation time; charges made in the same millisecond are ordered
				// by higher id first.
				return x.created != y.created ? Long.compare(y.created, x.created) : Long.compare(y.id, x.id);
			}
		});
		Xml.W w = new Xml.W().open("cardTransactions");
		for (Transaction t : list.subList(0, Math.min(Math.max(max, 0), list.size()))) {
			// The listed item name is the first line item's name, or the memo when the charge has
			// no items.
			String itemName = t.items.isEmpty() ? t.memo : t.items.get(0).itemName;
			// defaultFeeString is filled only for card payments, from the limits' texts, e.g. 2.9
			// and 0.30 give 2.9% + $0.30.
			w.open("cardTransaction").el("creationTimestamp", iso(t.created)).el("key", t.key).el("amount", t.amount)
					.el("taxAmount", t.taxAmount).el("tipAmount", t.tipAmount).el("itemName", itemName)
					.el("chargeId", t.chargeId).el("cardType", cardTypeCode(t)).el("cardLast4Digits", t.cardLast4)
					.el("consumerContact", t.consumerContact).el("consumerContactSms", t.consumerContactSms)
					.el("memo", t.memo).el("state", t.state).el("providerAuthCode", t.authCode)
					.el("paymentGatewayResponse", t.gatewayResponse).el("paymentType", t.paymentType)
					.el("defaultFeeString", t.paymentType.equals("10") ? s.limits.cardFeePercent + "% + $"
							+ s.limits.cardFeeFixed : "")
					.el("feeApplied", t.fee).el("netPayment", t.net).el("firstName", t.firstName)
					.el("lastName", t.lastName);
			lineItems(w, "lineItems", t.items, false);
			w.close("cardTransaction");
		}
		return w.close("cardTransactions").toString();
	}

	/** The history reads cardType as a code: 10 Visa, 0 MasterCard, 40 Amex, 50 Discover, 20 cash, 30 check. */
	private static String cardTypeCode(Transaction t) {
		if (!t.paymentType.equals("10"))
			return t.paymentType;
		String c = t.cardType == null ? "" : t.cardType;
		// Only card payments are mapped: MC gives 0, Amex 40, and the fallback brand Card, like
		// Visa, gives 10.
		return c.matches("MasterCard|MC") ? "0" : c.matches("American Express|Amex") ? "40" : c.equals("Discover") ? "50" : "10";
	}

	private static void lineItems(Xml.W w, String tag, List<LineItem> items, boolean withKey) {
		w.open(tag);
		for (LineItem li : items) {
			w.open("lineItem");
			// Only invoice items carry keys; transactions and orders pass withKey false.
			if (withKey)
				w.el("key", li.key);
			w.el("itemType", li.itemType).el("itemName", li.itemName).el("price", li.price)
					.el("quantity", li.quantity).el("subTotal", li.subTotal).el("taxAmount", li.taxAmount)
					.el("total", li.total).close("lineItem");
		}
		w.close(tag);
	}

	// ---- invoices ----

	private String nextInvoiceNumber() {
		// Starts one below the configured first number, raises it to the largest numeric invoice
		// number and adds one: with first number 1001 and invoices 1001 and 1005 the next is 1006,
		// and with no invoices it is 1001. The 18-digit cap keeps parseLong within a long.
		long max = Long.parseLong(setting("invoices", "firstNumber", "1001")) - 1;
		for (Invoice i : m.invoices)
			if (i.invoiceNo.matches("\\d{1,18}"))
				max = Math.max(max, Long.parseLong(i.invoiceNo));
		return String.valueOf(max + 1);
	}

	private void requireInvoices() {
		// The owner always passes; staff need allowInvoices. Every invoice route except nextnumber
		// calls this first.
		if (!a.isOwner() && !a.allowInvoices)
			throw new Fail(403, "This user is not allowed to use invoices.");
	}

	private String createInvoice() {
		requireInvoices();
		int limit = s.limits.freeInvoicesPerMonth;
		// The monthly cap applies only while the store reports the merchant as limited, and it is
		// checked before any field is read.
		if (s.limited(m) && s.invoicesThisMonth(m) >= limit)
			throw new Fail(402, "The free plan allows " + limit + " invoices a month. Choose a plan to send more.");
		Invoice i = new Invoice();
		i.key = s.newKey();
		String no = p.get("invoiceNo", "");
		// A requested number already in use is dropped, as is one that is not 1 to 18 digits;
		// either way the next number is used.
		for (Invoice x : m.invoices)
			if (x.invoiceNo.equals(no))
				no = "";
		i.invoiceNo = no.matches("\\d{1,18}") ? no : nextInvoiceNumber();
		i.created = System.currentTimeMillis();
		i.name = nul(p.get("name", ""));
		// Split at the first run of whitespace: a three-word name gives its first word as
		// firstName and the other two as lastName.
		String[] parts = i.name.split("\\s+", 2);
		i.firstName = parts[0];
		i.lastName = parts.length > 1 ? parts[1] : "";
		i.email = nul(p.get("email", ""));
		i.phone = nul(p.get("phone", ""));
		// An absent or unreadable due date becomes 30 days after creation.
		i.dueDate = parseDate(p.get("dueDate", ""), i.created + 30 * 86400000L);
		i.notes = p.get("notes", "");
		i.terms = nul(p.get("terms", ""));
		i.clientKey = nul(p.get("clientKey", ""));
		i.purchaseOrderNo = p.get("purchaseOrderNo", "");
		i.source = p.get("source", "");
		i.ccRecipients = nul(p.get("ccRecipients", ""));
		i.copyMerchant = "true".equalsIgnoreCase(p.get("copyMerchant"));
		i.billingAddress = nul(p.get("billingAddress", ""));
		i.billingCity = nul(p.get("billingCity", ""));
		i.billingState = nul(p.get("billingState", ""));
		i.billingPostalCode = nul(p.get("billingPostalCode", ""));
		i.shippingAddress = nul(p.get("shippingAddress", ""));
		i.shippingCity = nul(p.get("shippingCity", ""));
		i.shippingState = nul(p.get("shippingState", ""));
		i.shippingPostalCode = nul(p.get("shippingPostalCode", ""));
		i.accountKey = a.key;
		Xml.Node items = p.first("invoiceItems");
		BigDecimal sum = BigDecimal.ZERO;
		if (items != null)
			for (Xml.Node n : items.children("lineItem")) {
				LineItem li = lineItem(n);
				li.key = s.newKey();
				i.items.add(li);
				sum = sum.add(Store.num(li.total));
			}
		i.subTotal = Store.money(Store.num(p.get("subTotal")));
		i.taxAmount = Store.money(Store.num(p.get("taxAmount")));
		i.discountAmount = Store.money(Store.num(p.get("discountAmount")));
		String total = p.get("total", "");
		// A positive total in the request wins; otherwise the items' totals are summed, e.g. items
		// of 40.00 and 60.00 with no total give 100.00.
		i.total = Store.money(Store.num(total).signum() > 0 ? Store.num(total) : sum);
		// Inserted first, so the newest invoice leads the stored list.
		m.invoices.add(0, i);
		return new Xml.W().el("invoiceKey", i.key).el("invoiceNo", i.invoiceNo).toString();
	}

	private Invoice invoice(String key) {
		for (Invoice i : m.invoices)
			if (i.key.equals(key))
				return i;
		throw new Fail(404, "No such invoice.");
	}

	private String sendInvoice() {
		requireInvoices();
		Invoice i = invoice(param);
		// A void invoice cannot be sent, and the invoice's own email must look valid before any
		// copy goes out.
		if (i.status.equals("Void"))
			throw new Fail(409, "A void invoice cannot be sent.");
		if (!i.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail(400, "The invoice has no valid email address.");
		// A paid invoice keeps Paid when re-sent; any other status becomes Sent.
		if (!i.status.equals("Paid"))
			i.status = "Sent";
		i.sendDate = System.currentTimeMillis();
		sent("invoice", i.key, "email", i.email);
		// ccRecipients is comma-separated; blank entries are skipped and each address gets its own
		// record.
		for (String cc : nul(i.ccRecipients).split(","))
			if (notEmpty(cc.trim()))
				sent("invoice", i.key, "email", cc.trim());
		if (i.copyMerchant && notEmpty(m.emailAddress))
			sent("invoice-copy", i.key, "email", m.emailAddress);
		return "";
	}

	private String voidInvoice() {
		requireInvoices();
		Invoice i = invoice(param);
		// Only Paid blocks voiding, so voiding an invoice that is already void succeeds again.
		if (i.status.equals("Paid"))
			throw new Fail(409, "A paid invoice cannot be voided.");
		i.status = "Void";
		return "";
	}

	private String invoices() {
		requireInvoices();
		long now = System.currentTimeMillis();
		List<Invoice> list = new ArrayList<Invoice>(m.invoices);
		Collections.sort(list, new Comparator<Invoice>() {
			public int compare(Invoice x, Invoice y) {
				return Long.compare(y.created, x.created);
			}
		});
		Xml.W w = new Xml.W().open("invoices");
		for (Invoice i : list) {
			// Overdue is decided at read time by i.overdue and shown in place of the stored
			// status; copyMerchant is written as lower-case true or false, unlike the True/False
			// from tf.
			w.open("invoice").el("creationTimestamp", iso(i.created)).el("key", i.key).el("amount", i.total)
					.el("name", i.name).el("email", i.email).el("phone", i.phone).el("dueDate", iso(i.dueDate))
					.el("paidDate", iso(i.paidDate)).el("sendDate", iso(i.sendDate)).el("notes", i.notes)
					.el("status", i.overdue(now) ? "Overdue" : i.status).el("purchaseOrderNo", i.purchaseOrderNo)
					.el("copyMerchant", String.valueOf(i.copyMerchant)).el("invoiceNo", i.invoiceNo)
					.el("firstName", i.firstName).el("lastName", i.lastName);
			lineItems(w, "invoiceItems", i.items, true);
			w.close("invoice");
		}
		return w.close("invoices").toString();
	}

	// ---- direct deposit and payment methods ----

	private String dda(PaymentMethod pm) {
		// Spaces and dashes are removed from both numbers before the checks.
		String acct = nul(p.get("accountNumber", "")).replaceAll("[\\s-]", "");
		String routing = nul(p.get("routingNumber", "")).replaceAll("[\\s-]", "");
		// The routing number is checked first (resultCode 1), then the account number's 4 to 17
		// digits (resultCode 2). A failure is answered as approved False inside a normal 200
		// reply, not as a Fail, and stores nothing.
		String msg = !Store.abaValid(routing) ? "The routing number is not valid."
				: !acct.matches("\\d{4,17}") ? "The account number must have 4 to 17 digits." : null;
		Xml.W w = new Xml.W().open("verifyResponse");
		if (msg != null)
			return w.el("approved", "False").el("resultCode", Store.abaValid(routing) ? 2 : 1).el("userMessage", msg)
					.close("verifyResponse").toString();
		// The dda route passes null and gets a new payment method, also taking a 9-digit ssn or a
		// non-empty taxId from the request; the banking route passes an existing method, which is
		// updated instead.
		if (pm == null) {
			pm = new PaymentMethod();
			pm.key = s.newKey();
			pm.created = System.currentTimeMillis();
			m.paymentMethods.add(pm);
			String ssn = nul(p.get("ssn", "")).replaceAll("[\\s-]", "");
			String taxId = nul(p.get("taxId", ""));
			if (ssn.matches("\\d{9}"))
				m.ssn = ssn;
			if (!taxId.isEmpty())
				m.taxId = taxId;
		}
		// Afterwards exactly one payment method is active: the one just verified.
		for (PaymentMethod x : m.paymentMethods)
			x.active = false;
		pm.active = true;
		// The merchant's own account and routing numbers follow the active method.
		pm.accountNumber = m.accountNumber = acct;
		pm.routingNumber = m.routingNumber = routing;
		m.ddaStatus = "Verified";
		s.recordEvent(m, "DDA_UPDATED", a.key, null);
		return w.el("approved", "True").el("resultCode", 0).el("userMessage", "The bank account has been verified.")
				.close("verifyResponse").toString();
	}

	private String newPaymentMethod() {
		PaymentMethod pm = new PaymentMethod();
		pm.key = s.newKey();
		pm.created = System.currentTimeMillis();
		m.paymentMethods.add(pm);
		// The method starts without bank details; a later paymentmethods/{key}/banking call fills
		// them in and makes it active.
		return new Xml.W().el("paymentMethodKey", pm.key).toString();
	}

	private PaymentMethod paymentMethod(String key) {
		for (PaymentMethod pm : m.paymentMethods)
			if (pm.key.equals(key))
				return pm;
		throw new Fail(404, "No such payment method.");
	}

	private String paymentMethods() {
		// Reports only the first active method, with its bank details as JSON text inside the XML;
		// with none active the result is empty.
		for (PaymentMethod pm : m.paymentMethods)
			if (pm.active)
				return new Xml.W().open("paymentMethod").el("creationTimestamp", iso(pm.created)).el("key", pm.key)
						.el("isActive", "True").el("paymentType", pm.paymentType)
						.el("paymentDetails", "{\"accountNumber\":\"" + pm.accountNumber + "\",\"routingNumber\":\""
								+ pm.routingNumber + "\"}")
						.close("paymentMethod").toString();
		return "";
	}

	// ---- online orders ----

	private int openOrders() {
		int n = 0;
		for (Order o : m.orders)
			if (o.orderStatus.equals("Open"))
				n++;
		return n;
	}

	private String orders() {
		List<Order> list = new ArrayList<Order>(m.orders);
		Collections.sort(list, new Comparator<Order>() {
			public int compare(Order x, Order y) {
				return Long.compare(y.created, x.created);
			}
		});
		Xml.W w = new Xml.W().open("orders");
		for (Order o : list) {
			w.open("order").el("creationTimestamp", iso(o.created)).el("key", o.key).el("orderNumber", o.orderNumber)
					.el("orderType", o.orderType).el("orderStatus", o.orderStatus).el("userName", o.userName)
					.el("userEmail", o.userEmail).el("userPhone", o.userPhone).el("cardType", o.cardType)
					.el("cardLast4Digits", o.cardLast4).el("authCode", o.authCode).el("taxAmount", o.taxAmount)
					.el("transactionFee", o.transactionFee).el("total", o.total);
			lineItems(w, "lineItems", o.items, false);
			w.close("order");
		}
		return w.close("orders").toString();
	}

	/** resultCode 0 = done, 1 = no such order, 2 = the order is no longer open. */
	private String changeOrders(String status) {
		Xml.W w = new Xml.W();
		// Each key element gets its own status element, in request order; only Open orders change,
		// so cancelling a completed order answers 2 and leaves it Complete.
		for (Xml.Node k : p.all("key")) {
			Order found = null;
			for (Order o : m.orders)
				if (o.key.equals(k.text()))
					found = o;
			int code = found == null ? 1 : found.orderStatus.equals("Open") ? 0 : 2;
			if (code == 0)
				found.orderStatus = status;
			w.open("status").el("orderKey", k.text()).el("resultCode", code).close("status");
		}
		return w.toString();
	}

	// ---- clients ----

	private String enforcement(boolean reached, int remaining, boolean limited) {
		// paywall is true only for a limited merchant at or past the limit; remaining never goes
		// below 0 and is Integer.MAX_VALUE when unlimited, e.g. limit 5 with 7 clients gives
		// paywall true and remaining 0.
		return new Xml.W().open("enforcement").el("paywall", String.valueOf(limited && reached))
				.el("remaining", limited ? Math.max(0, remaining) : Integer.MAX_VALUE).close("enforcement").toString();
	}

	private String clients() {
		int limit = s.limits.freeClients, count = m.clients.size();
		// The enforcement element comes before the clients list, as its sibling.
		Xml.W w = new Xml.W().raw(enforcement(count >= limit, limit - count, s.limited(m))).open("clients");
		for (Client c : m.clients)
			client(w, c);
		return w.close("clients").toString();
	}

	private static void client(Xml.W w, Client c) {
		w.open("client").el("key", c.key).el("name", c.name).el("email", c.email).el("phone", c.phone)
				.el("billingAddress", c.billingAddress).el("billingCity", c.billingCity)
				.el("billingState", c.billingState).el("billingPostalCode", c.billingPostalCode)
				.el("shippingAddress", c.shippingAddress).el("shippingCity", c.shippingCity)
				.el("shippingState", c.shippingState).el("shippingPostalCode", c.shippingPostalCode)
				.el("notes", c.notes).el("creationTimestamp", iso(c.created)).close("client");
	}

	private Client client(String key) {
		for (Client c : m.clients)
			if (c.key.equals(key))
				return c;
		throw new Fail(404, "No such client.");
	}

	private String saveClient(Client c) {
		if (c == null) {
			// Only new clients face the plan limit and the name check; an update can still clear
			// the name.
			if (s.limited(m) && m.clients.size() >= s.limits.freeClients)
				throw new Fail(402, "The free plan allows " + s.limits.freeClients + " clients. Choose a plan to add more.");
			// The text null counts as no name.
			if (p.get("name", "").isEmpty() || p.get("name").equals("null"))
				throw new Fail(400, "A client needs a name.");
			c = new Client();
			c.key = s.newKey();
			c.created = System.currentTimeMillis();
			m.clients.add(c);
		}
		c.name = field("name", c.name);
		c.email = field("email", c.email);
		c.phone = field("phone", c.phone);
		c.billingAddress = field("billingAddress", c.billingAddress);
		c.billingPostalCode = field("billingPostalCode", c.billingPostalCode);
		c.billingCity = field("billingCity", c.billingCity);
		c.billingState = field("billingState", c.billingState);
		c.shippingAddress = field("shippingAddress", c.shippingAddress);
		c.shippingPostalCode = field("shippingPostalCode", c.shippingPostalCode);
		c.shippingCity = field("shippingCity", c.shippingCity);
		c.shippingState = field("shippingState", c.shippingState);
		c.notes = field("notes", c.notes);
		// A postal code found in the store's zip table fills in city and state, but only where
		// that city is blank, and then the state is replaced too; e.g. a billing code in the table
		// with no billing city takes both from the table entry.
		String[] bill = s.zips.get(c.billingPostalCode), ship = s.zips.get(c.shippingPostalCode);
		if (bill != null && !notEmpty(c.billingCity)) {
			c.billingCity = bill[0];
			c.billingState = bill[1];
		}
		if (ship != null && !notEmpty(c.shippingCity)) {
			c.shippingCity = ship[0];
			c.shippingState = ship[1];
		}
		Xml.W w = new Xml.W();
		client(w, c);
		return w.toString();
	}

	/** A present element replaces the value ("null" from the app counts as empty). */
	private String field(String name, String current) {
		String v = p.get(name);
		// Absent keeps the current value, with null turned into empty; a present value replaces
		// it, with the text null turned into empty.
		return v == null ? (current == null ? "" : current) : nul(v);
	}

	private String deleteClient() {
		// Staff need allowStaffDeleteClient; the client is named by key in the body, and an
		// unknown key gives 404.
		if (!a.isOwner() && !a.allowStaffDeleteClient)
			throw new Fail(403, "This user is not allowed to delete clients.");
		m.clients.remove(client(p.get("key")));
		return "";
	}

	// ---- dashboard, coupons, plans ----

	private String dashboard() {
		// Both windows come from the current time: week from Store.startOfWeek, month from
		// Store.startOfMonth.
		long now = System.currentTimeMillis(), week = Store.startOfWeek(now), month = Store.startOfMonth(now);
		BigDecimal[] daily = new BigDecimal[7];
		Arrays.fill(daily, BigDecimal.ZERO);
		BigDecimal charges = BigDecimal.ZERO, invoiceSales = BigDecimal.ZERO, online = BigDecimal.ZERO,
				invoiceTotal = BigDecimal.ZERO;
		int paid = 0, open = 0, overdue = 0;
		// Approved charges count toward the month and the week's daily bars; declined and refunded
		// ones do not.
		for (Transaction t : m.transactions)
			if (t.state == Store.STATE_APPROVED) {
				charges = t.created >= month ? charges.add(Store.num(t.amount)) : charges;
				addDay(daily, week, t.created, t.amount);
			}
		// Paid invoices count as sales by their paid date; the invoice summary counts this month's
		// non-void invoices by creation date, as paid, overdue or open.
		for (Invoice i : m.invoices) {
			if (i.paidDate > 0) {
				invoiceSales = i.paidDate >= month ? invoiceSales.add(Store.num(i.total)) : invoiceSales;
				addDay(daily, week, i.paidDate, i.total);
			}
			if (i.created >= month && !i.status.equals("Void")) {
				invoiceTotal = invoiceTotal.add(Store.num(i.total));
				if (i.status.equals("Paid"))
					paid++;
				else if (i.overdue(now))
					overdue++;
				else
					open++;
			}
		}
		// Every order except cancelled ones counts as online sales.
		for (Order o : m.orders)
			if (!o.orderStatus.equals("Cancelled")) {
				online = o.created >= month ? online.add(Store.num(o.total)) : online;
				addDay(daily, week, o.created, o.total);
			}
		BigDecimal weekTotal = BigDecimal.ZERO;
		// Seven daily totals starting at the week's first day; their sum is the weekly total,
		// which the sign-in test compares with the chart.
		Xml.W days = new Xml.W().open("dailyTotal");
		for (BigDecimal d : daily) {
			weekTotal = weekTotal.add(d);
			days.open("daily").el("total", Store.money(d)).close("daily");
		}
		days.close("dailyTotal");
		// hasData looks at all records, not only this week's or this month's.
		boolean hasData = !m.transactions.isEmpty() || !m.invoices.isEmpty() || !m.orders.isEmpty();
		SimpleDateFormat md = fmt("MMM dd"), my = fmt("MMMM yyyy");
		int limit = s.limits.freeInvoicesPerMonth, count = s.invoicesThisMonth(m);
		// The week's label runs from its first day to six days later; the enforcement element
		// follows Summary as a sibling.
		return new Xml.W().open("Summary").el("hasData", tf(hasData)).open("weeklySales").el("title", "This Week")
				.el("total", Store.money(weekTotal)).el("startDateDisplay", md.format(week))
				.el("endDateDisplay", md.format(week + 6 * 86400000L)).raw(days.toString()).close("weeklySales")
				.open("monthlySalesSummary").el("title", "Sales for " + my.format(now))
				.el("total", Store.money(charges.add(invoiceSales).add(online))).el("online", Store.money(online))
				.el("charges", Store.money(charges)).el("invoices", Store.money(invoiceSales))
				.close("monthlySalesSummary").open("monthlyInvoicesSummary").el("title", "Invoices for " + my.format(now))
				.el("total", Store.money(invoiceTotal)).el("paid", paid).el("open", open).el("overdue", overdue)
				.close("monthlyInvoicesSummary").close("Summary")
				.raw(enforcement(count >= limit, limit - count, s.limited(m))).toString();
	}

	private static void addDay(BigDecimal[] daily, long weekStart, long t, String amount) {
		// Integer division truncates toward zero, so a time half a day before the week's start
		// also gives day 0; the t >= weekStart test keeps it out. Example: 2.5 days after the
		// start lands in daily[2], and 7 days or more in none.
		long day = (t - weekStart) / 86400000L;
		if (t >= weekStart && day < 7)
			daily[(int) day] = daily[(int) day].add(Store.num(amount));
	}

	private String coupons() {
		boolean firstTime = true;
		// True until any stored transaction has redeemed a coupon.
		for (Transaction t : m.transactions)
			firstTime &= !t.couponRedeemed;
		StringBuilder codes = new StringBuilder();
		for (String c : couponCodes())
			codes.append(codes.length() > 0 ? "," : "").append(c);
		return new Xml.W().el("firsttimestatus", tf(firstTime)).el("coupons", codes).toString();
	}

	private String paywall() {
		List<Store.Plan> plans = new ArrayList<Store.Plan>(s.plans);
		Collections.sort(plans, new Comparator<Store.Plan>() {
			public int compare(Store.Plan x, Store.Plan y) {
				// Sequences are compared as numbers behind a 0 prefix, so a blank sequence sorts
				// as 0 and 3 reads as 03, i.e. 3.
				return Integer.parseInt("0" + x.displaysequence) - Integer.parseInt("0" + y.displaysequence);
			}
		});
		Xml.W w = new Xml.W().open("paywallitems");
		for (Store.Plan pl : plans)
			w.open("paywallitem").el("amount", pl.amount).el("refkey", pl.refkey).el("description", pl.description)
					.el("name", pl.name).el("background", pl.background).el("appstorekey", pl.appstorekey)
					.el("frequency", pl.frequency).el("displaysequence", pl.displaysequence)
					.el("bannerCopy", pl.bannerCopy).el("copy", pl.copy).close("paywallitem");
		return w.close("paywallitems").toString();
	}

	private Store.Plan plan(String handle) {
		// refkey is matched ignoring case; an unknown handle gives 400.
		for (Store.Plan pl : s.plans)
			if (pl.refkey.equalsIgnoreCase(handle))
				return pl;
		throw new Fail(400, "Unknown plan '" + handle + "'.");
	}

	private String basicPlan() {
		if (!a.isOwner())
			throw new Fail(403, "Only the account owner can choose a plan.");
		Store.Plan pl = plan(p.get("productHandle", ""));
		// Only a plan whose amount is zero can be chosen here.
		if (Store.num(pl.amount).signum() != 0)
			throw new Fail(400, "'" + pl.refkey + "' is not the free plan.");
		if (m.isPaid())
			throw new Fail(409, "The account is on a paid plan.");
		// The activation time is reset on every call, but ACCOUNT_TYPE_CHANGED is recorded only
		// when the status or level actually changes.
		boolean changed = m.subscriptionStatus != Store.SUB_ACTIVE || m.subscriptionLevel != 0;
		m.subscriptionStatus = Store.SUB_ACTIVE;
		m.subscriptionLevel = 0;
		m.subscriptionActivated = System.currentTimeMillis();
		if (changed)
			s.recordEvent(m, "ACCOUNT_TYPE_CHANGED", a.key, null);
		return "";
	}

	/** Purchases are never processed here: the answer is always a refusal. */
	private String paidPlan() {
		if (!a.isOwner())
			throw new Fail(403, "Only the account owner can choose a plan.");
		// The plan must exist; an invalid or expired card and a valid one get different 402
		// messages, and nothing is stored either way.
		plan(p.get("productHandle", ""));
		String number = p.get("cardNumber", "").replaceAll("[\\s-]", "");
		if (!Store.luhn(number) || !notExpired(p.get("expMonth", ""), p.get("expYear", "")))
			throw new Fail(402, "Payment declined: the card number or expiration date is not valid.");
		throw new Fail(402, "Payment declined: the card issuer did not approve the charge.");
	}

	// ---- small helpers ----

	private String setting(String section, String key, String def) {
		Map<String, String> sec = s.settings.get(section);
		// A missing section or key gives the default.
		String v = sec == null ? null : sec.get(key);
		return v == null ? def : v;
	}

	static String tf(boolean b) {
		// The capitalised True and False used throughout the XML replies.
		return b ? "True" : "False";
	}

	static boolean notEmpty(String v) {
		// Blank text counts as empty.
		return v != null && !v.trim().isEmpty();
	}

	/** The app writes unset values as the text "null". */
	private static String nul(String v) {
		// Both null and the text null become empty; any other text, blanks included, is kept.
		return v == null || v.equals("null") ? "" : v;
	}

	private static String join(String[] parts) {
		StringBuilder b = new StringBuilder();
		for (String x : parts)
			b.append(b.length() > 0 ? "/" : "").append(x);
		return b.toString();
	}

	private static byte[] concat(byte[] x, byte[] y) {
		byte[] out = Arrays.copyOf(x, x.length + y.length);
		System.arraycopy(y, 0, out, x.length, y.length);
		return out;
	}

	private static SimpleDateFormat fmt(String pattern) {
		// The US locale and UTC make month names and dates come out the same on any host.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String iso(long t) {
		// 0 stands for unset and gives empty text; other times are written in UTC without a zone
		// suffix.
		return t == 0 ? "" : fmt("yyyy-MM-dd'T'HH:mm:ss").format(t);
	}

	/** Due dates come as "dd MMMM yyyy" from the invoice screen; ISO forms are accepted too. */
	private static long parseDate(String v, long def) {
		// Patterns are tried in order with strict parsing, and the first that parses wins; absent
		// or unreadable text gives def.
		for (String pattern : new String[] { "dd MMMM yyyy", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy" }) {
			try {
				SimpleDateFormat f = fmt(pattern);
				f.setLenient(false);
				return f.parse(v.trim()).getTime();
			} catch (Exception e) {
				// try the next form
			}
		}
		return def;
	}
}
