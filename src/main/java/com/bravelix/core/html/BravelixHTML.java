/*
 * Fetches web pages with jsoup and reads values out of them by CSS selector. getDocument sends the
 * site's cookies only to URLs under the site's base URL. It refuses other URLs whose host resolves
 * to a loopback or private address, and it turns any failure into null. Each reader takes either a
 * URL, which is fetched first, or a parsed Document. A null document gives no elements, so the
 * readers return an empty string and callers can chain lookups without null checks.
 */
package com.bravelix.core.html;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Wrapper for JSoup calls. Automatically include Confluence cookies.
 */
public class BravelixHTML {

	public static Document getDocument(String urlString) {
		try {
			Connection connection = Jsoup.connect(urlString);
			// Checked first so the site's own pages are fetched with cookies even if their host
			// resolves to an internal address.
			if (isConfluenceUrl(urlString)) {
				connection.cookies(Confluence.getCookieMap());
			} else if (isInternalAddress(urlString)) {
				BravelixLog.logError("Refused to read internal URL: " + urlString);
				return null;
			}
			// Malformed URLs, failed host lookups and HTTP errors all reach the catch and give
			// null.
			return connection.get();
		} catch (Exception ex) {
			BravelixLog.logError("Unable to read URL: " + urlString);
			return null;
		}
	}

	private static boolean isConfluenceUrl(String urlString) {
		String baseUrl = Confluence.getBaseUrl();
		if (baseUrl == null || !urlString.startsWith(baseUrl)) {
			return false;
		}
		if (urlString.length() == baseUrl.length() || baseUrl.endsWith("/")) {
			return true;
		}
		char next = urlString.charAt(baseUrl.length());
		return next == '/' || next == '?' || next == '#';
	}

	/**
	 * True when the URL's host is this machine or an address of a private network (loopback, any,
	 * link-local, site-local or IPv6 unique local), which only the site's own URLs may reach.
	 */
	private static boolean isInternalAddress(String urlString) throws Exception {
		// The check covers every address the name resolves to, and one internal address is enough
		// to refuse.
		for (InetAddress address : InetAddress.getAllByName(new URL(urlString).getHost())) {
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress()
					|| address.isSiteLocalAddress()
					|| (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc)) {
				return true;
			}
		}
		return false;
	}

	public static Elements getElements(String urlString, String cssQuery) {
		return getElements(getDocument(urlString), cssQuery);
	}

	public static Elements getElements(Document document, String cssQuery) {
		return (document == null) ? new Elements() : document.select(cssQuery);
	}

	public static String getValue(String urlString, String cssQuery, String attributeName) {
		return getValue(getDocument(urlString), cssQuery, attributeName);
	}

	public static String getValue(Document document, String cssQuery, String attributeName) {
		Elements elements = getElements(document, cssQuery);
		// Only the first match is read, and jsoup's attr gives an empty string when the attribute
		// is absent.
		return elements.isEmpty() ? "" : elements.first().attr(attributeName);
	}

	public static String getText(String urlString, String cssQuery) {
		return getText(getDocument(urlString), cssQuery);
	}

	public static String getText(Document document, String cssQuery) {
		Elements elements = getElements(document, cssQuery);
		return elements.isEmpty() ? "" : elements.first().text();
	}

	public static String getMeta(String urlString, String propertyName) {
		return getMeta(getDocument(urlString), propertyName);
	}

	/**
	 * Reads the content attribute of the first meta tag whose property attribute equals the given
	 * name.
	 */
	public static String getMeta(Document document, String propertyName) {
		return getValue(document, "meta[property=" + propertyName + "]", "content");
	}

}
