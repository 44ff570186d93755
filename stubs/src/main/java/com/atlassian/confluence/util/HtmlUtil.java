// Stand-in for the host program's API (not the real host): HTML helpers.
package com.atlassian.confluence.util;

/**
 * HTML helpers.
 */
public class HtmlUtil {
	/** The text with &, <, >, " and ' escaped; null gives "". */
	public static String htmlEncode(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
