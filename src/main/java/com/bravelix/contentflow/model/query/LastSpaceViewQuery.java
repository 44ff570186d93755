/*
 * Reads last space view records, either the single record for a space or every space whose last
 * view is older than a cutoff, ordered oldest first.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.LastSpaceViewAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;

import java.util.Calendar;

import net.java.ao.Query;

public class LastSpaceViewQuery extends AbstractQuery {

  public LastSpaceViewQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public LastSpaceViewAO getLastSpaceView(String spaceKey) {
    Query query = Query.select().limit(1).where("SPACE_KEY = ?", spaceKey);
    return new BravelixList<>(runQuery(query)).first();
  }

  public LastSpaceViewAO[] getSpacesNotViewedInDays(int numberOfDays) {
    // The cutoff is today at date-only minus numberOfDays, so 7 selects spaces whose last view
    // falls before the day a week ago. A negative value moves the cutoff into the future.
    Calendar aDate = BravelixDate.addDays(BravelixDate.getTodayDateOnly(), -1 * numberOfDays);
    Query query = Query.select().where("DATE < ?", aDate.getTime()).order("DATE");
    return runQuery(query);
  }

  /**
   * A null query returns an empty array without a database call.
   */
  protected LastSpaceViewAO[] runQuery(Query query) {
    return (query == null)
        ? new LastSpaceViewAO[] {}
        : getActiveObjects().find(LastSpaceViewAO.class, query);
  }
}
