/*
 * Stores each page's publish date as yyyy-MM-dd text in page raw data and formats it in the
 * Confluence system time zone. Reading falls back to the page's creation date when the stored
 * value cannot be parsed. Every write queues the page for reindexing so that search sees the new
 * date.
 */
package com.bravelix.contentflow.settings;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.contentflow.model.ContentFlowUtils;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixString;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PublishDateManager {

  public static String formatPublishDate(Calendar publishDate) {
    return formatPublishDate(publishDate.getTime());
  }

  public static String formatPublishDate(Calendar publishDate, String dateFormat) {
    return formatPublishDate(publishDate.getTime(), dateFormat);
  }

  public static String formatPublishDate(Date publishDate) {
    // Date values without a format use the storage format, which is what setPublishDate(Date)
    // writes.
    return formatPublishDate(publishDate, "yyyy-MM-dd");
  }

  public static String formatPublishDate(Date publishDate, String dateFormat) {
    return BravelixDate.formatDateTime(publishDate, Confluence.getSystemTimeZone(), dateFormat, true);
  }

  public static String formatPublishDate(AbstractPage abstractPage, String dateFormat) {
    Calendar d = getPublishDate(abstractPage);
    // Display falls back to MM/dd/yyyy, which differs from the yyyy-MM-dd storage format.
    if (!BravelixString.isSet(dateFormat)) dateFormat = "MM/dd/yyyy";
    return formatPublishDate(d, dateFormat);
  }

  public static Calendar getPublishDate(AbstractPage abstractPage) {
    String date = Confluence.getRawData(PUBLISHED_DATE_KEY, abstractPage);
    try {
      // Any exception here, including one from a missing or malformed value, falls back to the
      // creation date rather than failing.
      return BravelixDate.parseDateOnly(date, "yyyy-MM-dd");
    } catch (Exception e) {
      return BravelixDate.toCalendar(Confluence.getCreationDate(abstractPage));
    }
  }

  public static boolean hasPublishDate(AbstractPage abstractPage) {
    String date = Confluence.getRawData(PUBLISHED_DATE_KEY, abstractPage);
    // Checks only that text is present, so a malformed stored value still counts as set and will
    // not be replaced by setPublishedDateIfNotSet.
    return BravelixString.isSet(date);
  }

  public static void setPublishDate(AbstractPage abstractPage, Calendar publishDate) {
    setPublishDate(abstractPage, publishDate.getTime());
  }

  public static void setPublishDate(AbstractPage abstractPage, String publishDate)
    throws ParseException {
    // A bad string throws ParseException before anything is saved.
    Calendar date = BravelixDate.parseDateOnly(publishDate, "yyyy-MM-dd");
    setPublishDate(abstractPage, date);
  }

  public static void setPublishDate(AbstractPage abstractPage, Date publishDate) {
    Confluence.saveRawData(PUBLISHED_DATE_KEY, formatPublishDate(publishDate), abstractPage);
    // reindex the page
    ContentFlowUtils.addPageToIndexQueue(abstractPage);
  }

  public static void setPublishedDateIfNotSet(AbstractPage abstractPage) {
    // An existing date is never overwritten; only an empty value gets today's date.
    if (hasPublishDate(abstractPage)) return;
    setPublishDate(abstractPage, BravelixDate.getToday());
  }


  // Page metadata constants

  // Key is set through get and set methods
  public static final String PUBLISHED_DATE_KEY = "com.bravelix.contentflows.page.metadata.publish.date";
}
