package com.bravelix.core.util;

/**
 * Boolean parsing helpers.
 */
public class BravelixBoolean {

	/**
	 * True for "true" or a checked box's "on", in any case.
	 */
	public static boolean booleanValue(String text) {
		String value = BravelixString.trimToString(text);
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on");
	}
}
