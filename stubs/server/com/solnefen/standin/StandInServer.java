// Stands in for the app's server: HTTP lifecycle, routing and the unsigned endpoints.
package com.solnefen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Start with {@link #start()} (tests) or {@code java com.solnefen.standin.StandInServer [port]}.
 * The seed data comes from standin-data.txt at the root of the class path.
 */
public final class StandInServer {

	/** Same value as Url.SHARED_KEY in the app. */
	public static final String SHARED_KEY = "solnefen-shared-key";
	public static final String URL_PROPERTY = "solnefen.server.url";

	private static HttpServer server;
	private static ExecutorService pool;
	private static Store store;
	private static String baseUrl;

	private StandInServer() {
	}

	/** Starts on 127.0.0.1 and an ephemeral port (once), sets solnefen.server.url, returns the base URL. */
	public static synchronized String start() {
		return start(0);
	}

	public static synchronized String start(int port) {
		if (server != null)
			return baseUrl;
		try {
			InputStream in = StandInServer.class.getResourceAsStream("/standin-data.txt");
			if (in == null)
				throw new IllegalStateException("standin-data.txt is not on the class path");
			Store loaded;
			try {
				loaded = Data.load(in);
			} finally {
				in.close();
			}
			HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
			String base = "http://127.0.0.1:" + h.getAddress().getPort();
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				}
			});
			h.setExecutor(pool);
			h.createContext("/", new Handler(loaded, base));
			startDaemon(h);
			server = h;
			store = loaded;
			baseUrl = base;
			System.setProperty(URL_PROPERTY, base);
			return base;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server could not start", e);
		}
	}

	/** The JDK's dispatcher thread takes the daemon flag of the thread that starts it: keep it from holding the JVM. */
	private static void startDaemon(final HttpServer h) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				h.start();
			}
		}, "stand-in-server-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Stops the server; the next start() begins again from the seed data. */
	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
		store = null;
		baseUrl = null;
	}

	/** The running server's store (null when stopped). */
	public static synchronized Store store() {
		return store;
	}

	public static synchronized String baseUrl() {
		return baseUrl;
	}

	public static void main(String[] args) throws InterruptedException {
		String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in server listening on " + url);
		new CountDownLatch(1).await();
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply xml(int status, String xml) {
			return new Reply(status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(int status, String json) {
			return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(int status, String html) {
			return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null)
			return out;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			try {
				out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// skip a malformed pair
			}
		}
		return out;
	}

	private static final class Handler implements HttpHandler {
		private final Store s;
		private final String base;
		private final Api api;

		Handler(Store s, String base) {
			this.s = s;
			this.base = base;
			this.api = new Api(s, base);
		}

		public void handle(HttpExchange ex) throws IOException {
			Reply r;
			try {
				byte[] body = read(ex.getRequestBody());
				synchronized (s) {
					r = route(ex, body);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				r = Reply.xml(200, Xml.envelope(500, "Internal error in the stand-in server: " + t, null));
			}
			try {
				ex.getResponseHeaders().set("Content-Type", r.type);
				ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
				OutputStream out = ex.getResponseBody();
				out.write(r.body);
				out.close();
			} finally {
				ex.close();
			}
		}

		private Reply route(HttpExchange ex, byte[] body) {
			String path = ex.getRequestURI().getRawPath();
			String[] seg = path.length() > 1 ? path.substring(1).split("/") : new String[] { "" };
			String method = ex.getRequestMethod();
			if (seg[0].equals("rest"))
				return api.handle(ex, path, body);
			if (seg[0].equals("feedback"))
				return method.equals("POST") ? feedback(new String(body, StandardCharsets.UTF_8)) : feedbackQuestions();
			if (seg[0].equals("events") && (seg.length == 2 || (seg.length == 4 && seg[2].equals("staff"))))
				return events(ex, seg);
			if (path.equals("/app/update"))
				return appUpdate(ex);
			if (seg[0].equals("partners") && seg.length == 2)
				return partner(seg[1]);
			if (seg[0].equals("zip") && seg.length == 2) {
				String[] cs = s.zips.get(seg[1]);
				return cs == null ? Reply.json(404, "{\"error\":\"Unknown zip code\"}")
						: Reply.json(200, "{\"city\":" + js(cs[0]) + ",\"state\":" + js(cs[1]) + "}");
			}
			if (path.equals("/support/feed") || path.equals("/support/feed/"))
				return supportFeed(ex);
			if (seg[0].equals("support") && seg.length == 3 && seg[1].equals("faq"))
				return faqPage(seg[2]);
			if (seg[0].equals("setup") && seg.length == 2)
				return setupPage(seg[1]);
			return Reply.html(404, page("Not found", "<p>No page at " + Xml.esc(path) + "</p>"));
		}

		private Reply feedbackQuestions() {
			Map<String, String> f = settings("feedback");
			Xml.W w = new Xml.W().el("frequency", get(f, "frequency", "5")).open("ratings");
			for (int i = 1; i <= 5; i++)
				if (f.containsKey("rating" + i))
					w.open("rating").el("value", i).el("question", f.get("rating" + i)).close("rating");
			return Reply.xml(200, Xml.envelope(200, "", w.close("ratings").toString()));
		}

		private Reply feedback(String json) {
			s.feedback.add(json);
			return Reply.json(200, "{\"received\":true}");
		}

		private boolean basicAuth(HttpExchange ex, String expected) {
			String h = ex.getRequestHeaders().getFirst("Authorization");
			if (h == null || !h.startsWith("Basic "))
				return false;
			try {
				return new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8)
						.equals(expected);
			} catch (IllegalArgumentException e) {
				return false;
			}
		}

		private Reply events(HttpExchange ex, String[] seg) {
			if (!basicAuth(ex, get(settings("auth"), "events", "api:API_PASSWORD")))
				return Reply.json(401, "{\"error\":\"Unauthorized\"}");
			Store.Account owner = s.accounts.get(seg[1]);
			if (owner == null || !owner.isOwner())
				return Reply.json(404, "{\"error\":\"Unknown owner account\"}");
			Store.Account who = owner;
			if (seg.length == 4) {
				who = s.accounts.get(seg[3]);
				if (who == null || who.merchant != owner.merchant)
					return Reply.json(404, "{\"error\":\"Unknown staff account\"}");
			}
			long after = 0;
			try {
				after = Long.parseLong(get(query(ex), "after", "0"));
			} catch (NumberFormatException e) {
				// from the start
			}
			StringBuilder b = new StringBuilder("{\"events\":[");
			List<Store.Event> list = s.eventsFor(who, after);
			for (int i = 0; i < list.size(); i++)
				b.append(i > 0 ? "," : "").append("{\"eventId\":").append(js(list.get(i).eventId))
						.append(",\"eventOid\":").append(list.get(i).oid).append('}');
			return Reply.json(200, b.append("]}").toString());
		}

		private Reply appUpdate(HttpExchange ex) {
			Map<String, String> u = settings("appupdate");
			if (!basicAuth(ex, get(settings("auth"), "appUpdate", "YOUR_API_USER:YOUR_API_PASSWORD")))
				return Reply.json(401, "{\"error\":\"Unauthorized\"}");
			String have = get(query(ex), "version", ""), latest = get(u, "latestVersion", "1.0");
			boolean update = newer(latest, have);
			return Reply.json(200, "{\"responseCode\":200,\"responseText\":"
					+ js(update ? "An update is available" : "No update available") + ",\"update\":{\"appId\":"
					+ js(get(u, "appId", "")) + ",\"appStoreLink\":" + js(get(u, "appStoreLink", ""))
					+ ",\"osUpdateInstructionsLink\":" + js(get(u, "osUpdateInstructionsLink", ""))
					+ ",\"minOsVersion\":" + js(get(u, "minOsVersion", "")) + ",\"mandatoryUpdate\":"
					+ (update && Boolean.parseBoolean(get(u, "mandatory", "false"))) + ",\"version\":"
					+ js(update ? latest : have) + ",\"text\":" + js(update ? get(u, "text", "") : "")
					+ ",\"updateTypeId\":" + js(update ? "1" : "0") + "}}");
		}

		/** True when version a is above b (dotted numbers; anything unparsable in b counts as current). */
		private static boolean newer(String a, String b) {
			if (!b.matches("\\d+(\\.\\d+)*") || !a.matches("\\d+(\\.\\d+)*"))
				return false;
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				long xi = i < x.length ? Long.parseLong(x[i]) : 0, yi = i < y.length ? Long.parseLong(y[i]) : 0;
				if (xi != yi)
					return xi > yi;
			}
			return false;
		}

		private Reply partner(String id) {
			Map<String, String> pc = s.partners.get(id);
			if (pc == null)
				return Reply.json(404, "{\"error\":\"Unknown partner\"}");
			String status = pc.containsKey("autoDone") ? "{\"skipIfSuccessful\":" + bool(pc, "skipIfSuccessful")
					+ ",\"emailReceiptButton\":" + bool(pc, "emailReceiptButton") + ",\"sendCouponButton\":"
					+ bool(pc, "sendCouponButton") + ",\"autoDoneDuration\":" + Long.parseLong(get(pc, "autoDoneDuration", "0"))
					+ ",\"autoDone\":" + bool(pc, "autoDone") + "}" : "null";
			String types = pc.containsKey("cash") ? "{\"cash\":" + bool(pc, "cash") + ",\"check\":" + bool(pc, "check")
					+ ",\"invoice\":" + bool(pc, "invoice") + ",\"manual\":" + bool(pc, "manual") + ",\"scan\":"
					+ bool(pc, "scan") + "}" : "null";
			return Reply.json(200, "{\"partner\":{\"partnerId\":" + js(id) + ",\"transactionStatus\":" + status
					+ ",\"paymentTypes\":" + types + "}}");
		}

		private String host(HttpExchange ex) {
			String h = ex.getRequestHeaders().getFirst("Host");
			return h == null ? base : "http://" + h;
		}

		private Reply supportFeed(HttpExchange ex) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>"
					+ "<title>Help</title><link href=\"" + Xml.esc(host(ex)) + "/support/feed/\"/>");
			for (Store.Faq f : s.faqs)
				b.append("<item><title>").append(Xml.esc(f.question)).append("</title><link href=\"")
						.append(Xml.esc(host(ex) + "/support/faq/" + f.id)).append("\"/></item>");
			return Reply.xml(200, b.append("</channel></rss>").toString());
		}

		private Reply faqPage(String id) {
			for (Store.Faq f : s.faqs)
				if (f.id.equals(id))
					return Reply.html(200, page(f.question, f.answerHtml));
			return Reply.html(404, page("Not found", "<p>There is no help page " + Xml.esc(id) + ".</p>"));
		}

		private Reply setupPage(String merchantKey) {
			Store.Merchant m = s.merchants.get(merchantKey);
			if (m == null)
				return Reply.html(404, page("Not found", "<p>Unknown merchant.</p>"));
			return Reply.html(200, page("Complete your account setup",
					"<p>" + Xml.esc(m.businessName) + "</p><ul><li>Bank account: "
							+ (m.ddaStatus == null ? "not set up yet" : Xml.esc(m.ddaStatus)) + "</li><li>Tax information: "
							+ (Api.notEmpty(m.ssn) || Api.notEmpty(m.taxId) ? "submitted" : "missing") + "</li></ul>"));
		}

		private Map<String, String> settings(String section) {
			Map<String, String> m = s.settings.get(section);
			return m == null ? new LinkedHashMap<String, String>() : m;
		}
	}

	private static String get(Map<String, String> m, String key, String def) {
		String v = m.get(key);
		return v == null || v.isEmpty() ? def : v;
	}

	private static boolean bool(Map<String, String> m, String key) {
		return Boolean.parseBoolean(m.get(key));
	}

	static String page(String title, String bodyHtml) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.esc(title) + "</title></head><body><h1>"
				+ Xml.esc(title) + "</h1>" + bodyHtml + "</body></html>";
	}

	static String js(String v) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (v == null ? "" : v).toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
