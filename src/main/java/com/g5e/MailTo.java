/*
 * Splits a mailto string into one recipient string and an ordered map of headers, and writes a URL
 * back from them. parse drops the scheme and any fragment, cuts the address from the query at the
 * first '?', and decodes both parts. Header names are lowercased, so the getters find cc, subject
 * and body whatever case the URL used.
 */
package com.g5e;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed mailto: URL (RFC 6068): the address and the query headers, percent-escapes decoded.
 * toString writes it back, with the headers in their order and any body set by putBody.
 */
public class MailTo {
	public static final String MAILTO_SCHEME = "mailto:";
	private String m_To;
	/**
	 * A put on an existing key keeps its first position but replaces the value, so a repeated
	 * header ends with its last value.
	 */
	private final Map<String, String> m_Headers = new LinkedHashMap<>();
	public static boolean isMailTo(String url) {
		return url != null && url.regionMatches(true, 0, MAILTO_SCHEME, 0, MAILTO_SCHEME.length());
	}
	public static MailTo parse(String url) {
		if (!isMailTo(url))
			throw new IllegalArgumentException("Not a mailto scheme");
		String rest = url.substring(MAILTO_SCHEME.length());
		final int fragment = rest.indexOf('#');
		if (fragment != -1)
			rest = rest.substring(0, fragment);
		final MailTo result = new MailTo();
		final int query = rest.indexOf('?');
		result.m_To = Uri.decode(query == -1 ? rest : rest.substring(0, query));
		if (query != -1)
			for (final String field : rest.substring(query + 1).split("&")) {
				if (field.isEmpty())
					continue;
				final int eq = field.indexOf('=');
				final String name = Uri.decode(eq == -1 ? field : field.substring(0, eq)).toLowerCase(Locale.ROOT);
				final String value = eq == -1 ? "" : Uri.decode(field.substring(eq + 1));
				// A "to" header adds addresses to the ones before the query.
				if (name.equals("to"))
					result.m_To = result.m_To.isEmpty() ? value : result.m_To + ", " + value;
				else
					result.m_Headers.put(name, value);
			}
		return result;
	}
	public String getTo() {
		return m_To;
	}
	public String getCc() {
		return m_Headers.get("cc");
	}
	public String getSubject() {
		return m_Headers.get("subject");
	}
	public String getBody() {
		return m_Headers.get("body");
	}
	public void putBody(String body) {
		m_Headers.put("body", body);
	}
	@Override
	public String toString() {
		// The characters '@', ',' and '+' stay literal in the address, while header names and
		// values are fully escaped.
		final StringBuilder sb = new StringBuilder(MAILTO_SCHEME).append(Uri.encode(m_To, "@,+"));
		char separator = '?';
		for (final Map.Entry<String, String> header : m_Headers.entrySet()) {
			sb.append(separator).append(Uri.encode(header.getKey())).append('=').append(Uri.encode(header.getValue()));
			separator = '&';
		}
		return sb.toString();
	}
}
