/*
 * Reads per-day page activity records through Active Objects, by page, by space, by date range and
 * by age. Calendar overloads unwrap to Date and forward. Every Date argument is cut to its day
 * before it is bound, because rows are matched by day. The age cutoff is built in one helper, so
 * the count and fetch for old activity use the same rows.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.PageActivityAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;

import java.util.Calendar;
import java.util.Date;

import net.java.ao.Query;

public class PageActivityQuery extends AbstractQuery {

  public PageActivityQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  /**
   * Counts the same rows that getPageActivityOlderThan returns, without loading them.
   */
  public int countPageActivityHistoryQuery(String spaceKey, int days) {
    return countQuery(pageActivityOlderThanQuery(spaceKey, days));
  }

  protected int countQuery(Query query) {
    // A null query counts as 0.
    return (query == null) ? 0 : getActiveObjects().count(PageActivityAO.class, query);
  }

  public PageActivityAO[] getAllPageActivityHistory(long pageId) {
    Query query = Query.select().where("PAGE_ID = ?", pageId);
    return runQuery(query);
  }

  public PageActivityAO getPageActivity(long pageId, Calendar date) {
    // Calling getTime() on a null Calendar throws before any query runs.
    return getPageActivity(pageId, date.getTime());
  }

  // Finds the activity record for the calendar day of the given date.
  public PageActivityAO getPageActivity(long pageId, Date date) {
    // Cutting the time lets any moment on the same day match the stored day, for example 14:30 and
    // 09:00 both find that day's row.
    date = BravelixDate.dateOnly(date);
    Query query = Query.select().limit(1).where("PAGE_ID = ? AND DATE = ?", pageId, date);
    return new BravelixList<>(runQuery(query)).first();
  }

  public PageActivityAO[] getPageActivityHistory(long pageId, Calendar start, Calendar end) {
    return getPageActivityHistory(pageId, start.getTime(), end.getTime());
  }

  public PageActivityAO[] getPageActivityHistory(long pageId, Date start, Date end) {
    // Both ends are cut to their day and the range is inclusive, so it covers whole days from
    // start to end.
    start = BravelixDate.dateOnly(start);
    end = BravelixDate.dateOnly(end);

    Query query =
        Query.select()
            .where("PAGE_ID = ? AND DATE >= ? AND DATE <= ?", pageId, start, end);

    return runQuery(query);
  }

  public PageActivityAO[] getPageActivityHistoryForSpace(
      String spaceKey, Calendar start, Calendar end) {
    return getPageActivityHistoryForSpace(spaceKey, start.getTime(), end.getTime());
  }

  public PageActivityAO[] getPageActivityHistoryForSpace(String spaceKey, Date start, Date end) {
    // Same day cutting and inclusive range as the page version, but across every page in the
    // space.
    start = BravelixDate.dateOnly(start);
    end = BravelixDate.dateOnly(end);

    Query query =
        Query.select()
            .where("SPACE_KEY = ? AND DATE >= ? AND DATE <= ?", spaceKey, start, end);

    return runQuery(query);
  }

  public PageActivityAO[] getPageActivityOlderThan(String spaceKey, int days) {
    return runQuery(pageActivityOlderThanQuery(spaceKey, days));
  }

  public PageActivityAO latestPageActivity(long pageId) {
    // Skips rows with zero views and sorts newest first, so the result is the most recent day with
    // at least one view.
    Query query =
        Query.select().limit(1).where("PAGE_ID = ? AND VIEW_COUNT > 0", pageId).order("DATE DESC");
    return new BravelixList<>(runQuery(query)).first();
  }

  protected Query pageActivityOlderThanQuery(String spaceKey, int days) {
    // Rows dated strictly before today minus days are selected. With days = 0, every row before
    // today matches.
    Calendar aDate = BravelixDate.addDays(BravelixDate.getTodayDateOnly(), -1 * days);
    return Query.select().where("SPACE_KEY = ? AND DATE < ?", spaceKey, aDate.getTime());
  }

  protected PageActivityAO[] runQuery(Query query) {
    return (query == null)
        ? new PageActivityAO[] {}
        : getActiveObjects().find(PageActivityAO.class, query);
  }
}
