// Stand-in for the host program's API (not the real host): formats dates for users.
package com.atlassian.confluence.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates as "MMM d, yyyy" in a time zone.
 */
public class DateFormatter {
	private final TimeZone timeZone;

	/** A formatter for the time zone. */
	public DateFormatter(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/** The date as text. */
	public String format(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
