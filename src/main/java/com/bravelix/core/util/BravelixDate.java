package com.bravelix.core.util;

import com.bravelix.core.confluence.Confluence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Date helpers. Calendars passed in are never changed; results are new objects.
 */
public class BravelixDate {

	/** Pattern of formatDateTime(Calendar, TimeZone). */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd h:mm a";

	/**
	 * The date moved by the given number of days (negative for earlier).
	 */
	public static Calendar addDays(Calendar date, int days) {
		Calendar result = (Calendar) date.clone();
		result.add(Calendar.DAY_OF_MONTH, days);
		return result;
	}

	/**
	 * The date at the start of its day.
	 */
	public static Calendar dateOnly(Calendar date) {
		Calendar result = (Calendar) date.clone();
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	/**
	 * The date at the start of its day.
	 */
	public static Date dateOnly(Date date) {
		return toDate(dateOnly(toCalendar(date)));
	}

	/**
	 * Whole calendar days from one date to another.
	 */
	public static int daysBetween(Calendar from, Calendar to) {
		return (int) ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
	}

	/**
	 * The date and time in the zone, as DATE_TIME_FORMAT.
	 */
	public static String formatDateTime(Calendar date, TimeZone timeZone) {
		return formatDateTime(date.getTime(), timeZone, DATE_TIME_FORMAT, true);
	}

	/**
	 * The date in the pattern; in timeZone when inTimeZone, else in the server's zone.
	 */
	public static String formatDateTime(Date date, TimeZone timeZone, String pattern, boolean inTimeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (inTimeZone) {
			format.setTimeZone(timeZone);
		}
		return format.format(date);
	}

	/**
	 * The day as yyyy-MM-dd.
	 */
	public static String formatSimpleDate(Calendar date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(date.getTimeZone());
		return format.format(date.getTime());
	}

	/**
	 * The given day; month counts from 1.
	 */
	public static Calendar getCalendar(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day);
	}

	/**
	 * Now.
	 */
	public static Calendar getToday() {
		return Calendar.getInstance();
	}

	/**
	 * The start of today.
	 */
	public static Calendar getTodayDateOnly() {
		return dateOnly(getToday());
	}

	/**
	 * True when a is after b; a null a is after nothing.
	 */
	public static boolean isAfter(Calendar a, Calendar b) {
		return a != null && a.after(b);
	}

	/**
	 * True when a is before b.
	 */
	public static boolean isBefore(Calendar a, Calendar b) {
		return a.before(b);
	}

	/**
	 * The text read strictly with the pattern in the current user's time zone; null for blank text.
	 */
	public static Date parseDateForUserTimeZone(String pattern, String text) throws ParseException {
		if (!BravelixString.isSet(text)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		format.setTimeZone(Confluence.getUserTimeZone());
		return format.parse(text);
	}

	/**
	 * The day read strictly with the pattern; throws for null or unparsable text.
	 */
	public static Calendar parseDateOnly(String text, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return dateOnly(toCalendar(format.parse(Objects.toString(text, ""))));
	}

	/**
	 * The date as a Calendar; null for null.
	 */
	public static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * The calendar's time; null for null.
	 */
	public static Date toDate(Calendar calendar) {
		return calendar == null ? null : calendar.getTime();
	}

	private static LocalDate toLocalDate(Calendar date) {
		return date.toInstant().atZone(date.getTimeZone().toZoneId()).toLocalDate();
	}
}
