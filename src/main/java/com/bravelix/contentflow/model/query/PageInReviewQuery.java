/*
 * Reads page-in-review records through Active Objects by page or by space. It also offers an
 * unfiltered query and a streaming call that feeds rows to a callback one at a time.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.PageInReviewAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

public class PageInReviewQuery extends AbstractQuery {

  public PageInReviewQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public PageInReviewAO getPageInReviewForPage(long pageId) {
    // There is no limit, so every row for the page is loaded and only the first is returned.
    Query query = Query.select().where("PAGE_ID = ?", pageId);
    return new BravelixList<>(runQuery(query)).first();
  }

  public PageInReviewAO[] getPageInReviews(String spaceKey) {
    Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
    return runQuery(query);
  }

  /**
   * A bare select with no filter. Passing it to streamQuery visits every page-in-review row.
   */
  public Query queryPageInReviews() {
    return Query.select();
  }

  protected PageInReviewAO[] runQuery(Query query) {
    return (query == null)
        ? new PageInReviewAO[] {}
        : getActiveObjects().find(PageInReviewAO.class, query);
  }

  public void streamQuery(Query query, EntityStreamCallback callback) {
    // Rows go to the callback as they are read instead of being collected into an array.
    getActiveObjects().stream(PageInReviewAO.class, query, callback);
  }
}
