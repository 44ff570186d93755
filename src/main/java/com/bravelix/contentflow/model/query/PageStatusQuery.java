/*
 * Reads page status records through Active Objects: all of them, one by ID, or one by page. Single
 * lookups use limit(1) and return the first row.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.PageStatusAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.Query;

public class PageStatusQuery extends AbstractQuery {

  public PageStatusQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public PageStatusAO[] getAll() {
    // Calls find with no query, so every status row is loaded.
    return getActiveObjects().find(PageStatusAO.class);
  }

  public PageStatusAO getPageStatus(Long pageStatusID) {
    // The ID is looked up through a limited query rather than get, so it shares the first-row path
    // of the page lookup.
    Query query = Query.select().limit(1).where("ID = ?", pageStatusID);
    return new BravelixList<>(runQuery(query)).first();
  }

  public PageStatusAO getPageStatusForPageId(Long pageID) {
    Query query = Query.select().limit(1).where("PAGE_ID = ?", pageID);
    return new BravelixList<>(runQuery(query)).first();
  }

  protected PageStatusAO[] runQuery(Query query) {
    // A null query yields an empty array without calling find.
    return (query == null)
        ? new PageStatusAO[] {}
        : getActiveObjects().find(PageStatusAO.class, query);
  }
}
