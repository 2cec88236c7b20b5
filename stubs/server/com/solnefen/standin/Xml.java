// Stands in for the app's server: lenient XML reading of request bodies and XML writing helpers.
package com.solnefen.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The app builds request XML by string concatenation without escaping, and one request carries
 * a stray close tag, so requests are read with this forgiving reader instead of a DOM parser:
 * unknown entities stay literal, unmatched close tags are skipped, unclosed elements end with
 * their parent.
 */
final class Xml {
	private Xml() {
	}

	static final class Node {
		final String name;
		final List<Node> kids = new ArrayList<Node>();
		private final StringBuilder text = new StringBuilder();

		Node(String name) {
			this.name = name;
		}

		/** Trimmed own text, "" when none. */
		String text() {
			return text.toString().trim();
		}

		/** First element of that name in document order at any depth below this one, or null. */
		Node first(String tag) {
			for (Node k : kids) {
				if (k.name.equals(tag))
					return k;
				Node f = k.first(tag);
				if (f != null)
					return f;
			}
			return null;
		}

		/** Trimmed text of {@link #first}, or null when the element is absent. */
		String get(String tag) {
			Node n = first(tag);
			return n == null ? null : n.text();
		}

		String get(String tag, String def) {
			String v = get(tag);
			return v == null || v.isEmpty() ? def : v;
		}

		List<Node> children(String tag) {
			List<Node> out = new ArrayList<Node>();
			for (Node k : kids)
				if (k.name.equals(tag))
					out.add(k);
			return out;
		}

		List<Node> all(String tag) {
			List<Node> out = new ArrayList<Node>();
			for (Node k : kids) {
				if (k.name.equals(tag))
					out.add(k);
				out.addAll(k.all(tag));
			}
			return out;
		}
	}

	static Node parse(String s) {
		Node root = new Node("#document");
		List<Node> stack = new ArrayList<Node>();
		stack.add(root);
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			Node top = stack.get(stack.size() - 1);
			if (c != '<' || i + 1 >= n) {
				int next = s.indexOf('<', i + 1);
				if (next < 0)
					next = n;
				top.text.append(decode(s.substring(i, next)));
				i = next;
				continue;
			}
			char d = s.charAt(i + 1);
			if (s.startsWith("<![CDATA[", i)) {
				int end = s.indexOf("]]>", i);
				end = end < 0 ? n : end;
				top.text.append(s, i + 9, end);
				i = Math.min(n, end + 3);
			} else if (s.startsWith("<!--", i)) {
				int end = s.indexOf("-->", i);
				i = end < 0 ? n : end + 3;
			} else if (d == '?' || d == '!') {
				int end = s.indexOf('>', i);
				i = end < 0 ? n : end + 1;
			} else if (d == '/') {
				int end = s.indexOf('>', i);
				end = end < 0 ? n : end;
				String name = s.substring(i + 2, end).trim();
				for (int k = stack.size() - 1; k > 0; k--) {
					if (stack.get(k).name.equals(name)) {
						while (stack.size() > k)
							stack.remove(stack.size() - 1);
						break;
					}
				}
				i = Math.min(n, end + 1);
			} else if (Character.isLetter(d) || d == '_') {
				int end = s.indexOf('>', i);
				end = end < 0 ? n : end;
				String inner = s.substring(i + 1, end);
				boolean empty = inner.endsWith("/");
				if (empty)
					inner = inner.substring(0, inner.length() - 1);
				int sp = 0;
				while (sp < inner.length() && !Character.isWhitespace(inner.charAt(sp)))
					sp++;
				Node el = new Node(inner.substring(0, sp));
				top.kids.add(el);
				if (!empty)
					stack.add(el);
				i = Math.min(n, end + 1);
			} else {
				top.text.append(c);
				i++;
			}
		}
		return root;
	}

	static String decode(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i <= 10) {
				String ent = s.substring(i + 1, semi);
				String rep = ent.equals("lt") ? "<" : ent.equals("gt") ? ">" : ent.equals("amp") ? "&"
						: ent.equals("quot") ? "\"" : ent.equals("apos") ? "'" : null;
				try {
					if (rep == null && ent.startsWith("#x"))
						rep = String.valueOf((char) Integer.parseInt(ent.substring(2), 16));
					else if (rep == null && ent.startsWith("#"))
						rep = String.valueOf((char) Integer.parseInt(ent.substring(1)));
				} catch (NumberFormatException e) {
					rep = null;
				}
				if (rep != null) {
					b.append(rep);
					i = semi;
					continue;
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Small writer: values are escaped and written exactly, without surrounding whitespace. */
	static final class W {
		private final StringBuilder b = new StringBuilder();

		W open(String name) {
			b.append('<').append(name).append('>');
			return this;
		}

		W close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		W el(String name, Object value) {
			return open(name).text(value).close(name);
		}

		/** Element whose value must not be empty (read with getFirstChild()): a space when empty. */
		W req(String name, Object value) {
			String v = value == null ? "" : value.toString();
			return el(name, v.isEmpty() ? " " : v);
		}

		W text(Object value) {
			b.append(esc(value == null ? "" : value.toString()));
			return this;
		}

		W raw(String xml) {
			b.append(xml);
			return this;
		}

		@Override
		public String toString() {
			return b.toString();
		}
	}

	static String envelope(int code, String message, String results) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><status><code>" + code + "</code><message>"
				+ esc(message) + "</message></status><results>" + (results == null ? "" : results)
				+ "</results></response>";
	}
}
