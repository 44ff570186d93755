package com.bravelix.core.util;

/**
 * Number parsing helpers.
 */
public class BravelixNumber {

	/**
	 * Same as parseInteger, unboxed.
	 */
	public static int integerValue(String text) {
		return parseInteger(text);
	}

	/**
	 * The integer in text; 0 for unset or unparsable text.
	 */
	public static Integer parseInteger(String text) {
		try {
			return Integer.valueOf(BravelixString.trimToString(text));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * The long in text, such as a page id; 0 for unset or unparsable text.
	 */
	public static long parseLong(String text) {
		try {
			return Long.parseLong(BravelixString.trimToString(text));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}
}
