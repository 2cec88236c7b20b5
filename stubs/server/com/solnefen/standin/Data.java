// Stands in for the app's server: loads the seed data file (standin-data.txt) into a Store.
package com.solnefen.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Format: "[type]" or "[type id]" starts a section; "key=value" lines follow; "#" starts a
 * comment line. Keys may repeat (item=...). Times are given relative to the server start
 * (trialDays, daysAgo, hoursAgo).
 */
final class Data {
	private Data() {
	}

	static final class Section {
		final String type, id;
		final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

		Section(String type, String id) {
			this.type = type;
			this.id = id;
		}

		String get(String key, String def) {
			List<String> v = values.get(key);
			return v == null ? def : v.get(v.size() - 1);
		}

		String get(String key) {
			return get(key, "");
		}

		boolean flag(String key, boolean def) {
			return Boolean.parseBoolean(get(key, String.valueOf(def)));
		}

		int integer(String key, int def) {
			return Integer.parseInt(get(key, String.valueOf(def)));
		}

		List<String> all(String key) {
			List<String> v = values.get(key);
			return v == null ? new ArrayList<String>() : v;
		}

		Map<String, String> flat() {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String k : values.keySet())
				m.put(k, get(k));
			return m;
		}
	}

	static List<Section> read(InputStream in) throws IOException {
		List<Section> out = new ArrayList<Section>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Section cur = null;
		int no = 0;
		for (String line; (line = r.readLine()) != null;) {
			no++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				String[] p = line.substring(1, line.length() - 1).trim().split("\\s+", 2);
				out.add(cur = new Section(p[0], p.length > 1 ? p[1] : null));
				continue;
			}
			int eq = line.indexOf('=');
			if (cur == null || eq < 1)
				throw new IOException("standin-data.txt line " + no + ": expected [section] or key=value");
			String k = line.substring(0, eq).trim();
			if (!cur.values.containsKey(k))
				cur.values.put(k, new ArrayList<String>());
			cur.values.get(k).add(line.substring(eq + 1).trim());
		}
		return out;
	}

	static Store load(InputStream in) throws IOException {
		Store s = new Store();
		long now = System.currentTimeMillis();
		Map<String, Store.Merchant> byId = new LinkedHashMap<String, Store.Merchant>();
		List<Section> sections = read(in);
		for (Section sec : sections) {
			String t = sec.type;
			if (t.equals("merchant")) {
				Store.Merchant m = merchant(s, sec, now);
				byId.put(sec.id, m);
				s.merchants.put(m.key, m);
			} else if (t.equals("limits")) {
				s.limits.freeClients = sec.integer("freeClients", s.limits.freeClients);
				s.limits.freeInvoicesPerMonth = sec.integer("freeInvoicesPerMonth", s.limits.freeInvoicesPerMonth);
				s.limits.scanLimit = sec.get("scanLimit", s.limits.scanLimit);
				s.limits.typedLimit = sec.get("typedLimit", s.limits.typedLimit);
				s.limits.cardFeePercent = sec.get("cardFeePercent", s.limits.cardFeePercent);
				s.limits.cardFeeFixed = sec.get("cardFeeFixed", s.limits.cardFeeFixed);
			} else if (t.equals("plan")) {
				Store.Plan p = new Store.Plan();
				p.name = sec.get("name");
				p.frequency = sec.get("frequency");
				p.amount = sec.get("amount");
				p.refkey = sec.get("refkey");
				p.appstorekey = sec.get("appstorekey");
				p.description = sec.get("description");
				p.background = sec.get("background");
				p.displaysequence = sec.get("displaysequence");
				p.bannerCopy = sec.get("bannerCopy");
				p.copy = sec.get("copy");
				s.plans.add(p);
			} else if (t.equals("faq")) {
				Store.Faq f = new Store.Faq();
				f.id = sec.id;
				f.question = sec.get("question");
				f.answerHtml = sec.get("answer");
				s.faqs.add(f);
			} else if (t.equals("zips")) {
				for (Map.Entry<String, String> e : sec.flat().entrySet()) {
					String[] cs = e.getValue().split(",", 2);
					s.zips.put(e.getKey(), new String[] { cs[0].trim(), cs.length > 1 ? cs[1].trim() : "" });
				}
			} else if (t.equals("partner")) {
				s.partners.put(sec.id, sec.flat());
			} else if (!t.equals("account") && !t.equals("order") && !t.equals("client")) {
				s.settings.put(t, sec.flat());
			}
		}
		for (Section sec : sections) {
			Store.Merchant m = byId.get(sec.get("merchant"));
			if (sec.type.equals("account")) {
				Store.Account a = new Store.Account();
				a.key = s.newKey();
				a.merchant = require(m, sec);
				a.email = sec.get("email").toLowerCase();
				a.password = sec.get("password");
				a.type = sec.get("type", "AdminUser");
				a.firstName = sec.get("firstName");
				a.lastName = sec.get("lastName");
				a.allowRefunds = sec.flag("allowRefunds", true);
				a.allowInvoices = sec.flag("allowInvoices", true);
				a.allowStaffDeleteClient = sec.flag("allowStaffDeleteClient", true);
				a.allowStaffContact = sec.flag("allowStaffContact", true);
				a.receiptCopy = sec.flag("receiptCopy", true);
				a.invoiceCopy = sec.flag("invoiceCopy", true);
				a.created = m.created;
				s.accounts.put(a.key, a);
			} else if (sec.type.equals("client")) {
				Store.Client c = new Store.Client();
				c.key = s.newKey();
				c.name = sec.get("name");
				c.email = sec.get("email");
				c.phone = sec.get("phone");
				c.billingAddress = sec.get("billingAddress");
				c.billingPostalCode = sec.get("billingPostalCode");
				String[] cs = s.zips.get(c.billingPostalCode);
				c.billingCity = sec.get("billingCity", cs == null ? "" : cs[0]);
				c.billingState = sec.get("billingState", cs == null ? "" : cs[1]);
				c.shippingAddress = sec.get("shippingAddress", c.billingAddress);
				c.shippingPostalCode = sec.get("shippingPostalCode", c.billingPostalCode);
				c.shippingCity = sec.get("shippingCity", c.billingCity);
				c.shippingState = sec.get("shippingState", c.billingState);
				c.notes = sec.get("notes");
				c.created = now - sec.integer("daysAgo", 0) * 86400000L;
				require(m, sec).clients.add(c);
			} else if (sec.type.equals("order")) {
				List<String[]> items = new ArrayList<String[]>();
				for (String it : sec.all("item"))
					items.add(it.split("\\|"));
				Store.Order o = s.buildOrder(require(m, sec), sec.get("userName"), sec.get("userEmail"),
						sec.get("userPhone"), items.toArray(new String[0][]));
				o.orderStatus = sec.get("status", "Open");
				o.cardType = sec.get("cardType", o.cardType);
				o.cardLast4 = sec.get("cardLast4", o.cardLast4);
				o.created = now - sec.integer("hoursAgo", 0) * 3600000L - sec.integer("daysAgo", 0) * 86400000L;
			}
		}
		return s;
	}

	private static Store.Merchant require(Store.Merchant m, Section sec) {
		if (m == null)
			throw new IllegalStateException("standin-data.txt: [" + sec.type + "] names unknown merchant '"
					+ sec.get("merchant") + "'");
		return m;
	}

	private static Store.Merchant merchant(Store s, Section sec, long now) {
		Store.Merchant m = new Store.Merchant();
		m.key = s.newKey();
		m.businessName = sec.get("businessName");
		m.businessType = sec.get("businessType");
		m.businessDescription = sec.get("businessDescription");
		m.defaultMemo = sec.get("defaultMemo");
		m.phoneNumber = sec.get("phoneNumber");
		m.addressStreet1 = sec.get("addressStreet1");
		m.addressStreet2 = sec.get("addressStreet2");
		m.addressCity = sec.get("addressCity");
		m.addressState = sec.get("addressState");
		m.addressPostalCode = sec.get("addressPostalCode");
		m.addressCountry = sec.get("addressCountry", "US");
		m.emailAddress = sec.get("emailAddress");
		m.firstName = sec.get("firstName");
		m.lastName = sec.get("lastName");
		m.url = sec.get("url");
		m.externalID = sec.get("externalID");
		m.profileName = sec.get("profileName", m.businessName.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
		m.birthdayDay = sec.get("birthdayDay");
		m.birthdayMonth = sec.get("birthdayMonth");
		m.birthdayYear = sec.get("birthdayYear");
		m.partner = sec.get("partner");
		m.taxActivated = sec.flag("taxActivated", false);
		m.taxPercent = Store.money(Store.num(sec.get("taxPercent", "0")));
		m.tipActivated = sec.flag("tipActivated", false);
		m.bccActivated = sec.flag("bccActivated", false);
		m.zipEnabled = sec.flag("zipEnabled", false);
		m.subscriptionStatus = sec.integer("subscriptionStatus", Store.SUB_TRIAL);
		m.subscriptionLevel = sec.integer("subscriptionLevel", 0);
		m.created = now - sec.integer("ageDays", 30) * 86400000L;
		m.trialEnds = now + sec.integer("trialDays", 30) * 86400000L;
		int order = 1;
		for (String it : sec.all("item")) {
			String[] p = it.split("\\|");
			Store.Item i = new Store.Item();
			i.key = s.newKey();
			i.itemName = p[0];
			i.amount = Store.money(Store.num(p[1]));
			i.taxable = p.length > 2 && Boolean.parseBoolean(p[2]);
			i.displayOrder = order++;
			m.items.add(i);
		}
		return m;
	}
}
