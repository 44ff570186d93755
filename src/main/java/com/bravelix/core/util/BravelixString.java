package com.bravelix.core.util;

/**
 * String helpers.
 */
public class BravelixString {

	/**
	 * Lower-case words joined by dashes, usable as a style class.
	 */
	public static String classify(String text) {
		return trimToString(text).toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	/**
	 * Wraps html in a paragraph unless it already is one; trimmed first unless keepWhitespace.
	 */
	public static String ensureOuterParagraph(String html, boolean keepWhitespace) {
		String text = keepWhitespace ? html : trimToString(html);
		return text.startsWith("<p>") || text.startsWith("<p ") ? text : "<p>" + text + "</p>";
	}

	/**
	 * Dashes and underscores become spaces; the first letter is capitalised.
	 */
	public static String humanize(String text) {
		String words = trimToString(text).replaceAll("[-_\\s]+", " ").trim();
		return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/**
	 * False for null, empty or blank text.
	 */
	public static boolean isSet(String text) {
		return text != null && !text.isBlank();
	}

	/**
	 * The trimmed, non-empty parts of comma-separated text; empty for null.
	 */
	public static BravelixList<String> splitCommaSeparated(String text) {
		BravelixList<String> parts = new BravelixList<String>();
		for (String part : trimToString(text).split(",")) {
			if (isSet(part)) {
				parts.add(part.trim());
			}
		}
		return parts;
	}

	/**
	 * Every word capitalised.
	 */
	public static String titleize(String text) {
		StringBuilder title = new StringBuilder(trimToString(text));
		for (int i = 0; i < title.length(); i++) {
			if (i == 0 || title.charAt(i - 1) == ' ') {
				title.setCharAt(i, Character.toUpperCase(title.charAt(i)));
			}
		}
		return title.toString();
	}

	/**
	 * Trimmed text; empty for null.
	 */
	public static String trimToString(String text) {
		return text == null ? "" : text.trim();
	}
}
