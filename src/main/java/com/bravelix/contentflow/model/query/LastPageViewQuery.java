/*
 * Reads last page view records, either the single record for one page or every page in a space
 * whose last view is older than a cutoff, oldest first.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.LastPageViewAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;

import java.util.Calendar;

import net.java.ao.Query;

public class LastPageViewQuery extends AbstractQuery {

  public LastPageViewQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public LastPageViewAO getLastPageView(long pageId) {
    Query query = Query.select().limit(1).where("PAGE_ID = ?", pageId);
    return new BravelixList<>(runQuery(query)).first();
  }

  public LastPageViewAO[] getPagesNotViewedInDays(String spaceKey, int numberOfDays) {
    // The cutoff is today at date-only minus numberOfDays. For example, 30 on the 31st of a month
    // gives the 1st. DATE < cutoff then keeps only pages last viewed before that day.
    Calendar aDate = BravelixDate.addDays(BravelixDate.getTodayDateOnly(), -1 * numberOfDays);
    Query query =
        Query.select().where("SPACE_KEY = ? AND DATE < ?", spaceKey, aDate.getTime())
            .order("DATE");
    return runQuery(query);
  }

  protected LastPageViewAO[] runQuery(Query query) {
    return (query == null)
        ? new LastPageViewAO[] {}
        : getActiveObjects().find(LastPageViewAO.class, query);
  }
}
