/*
 * Reads the records that tie content entities to page statuses through Active Objects, by page, by
 * status, or by primary key. Row lookups go through runQuery, which returns an empty array for a
 * null query.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.model.ao.PageStatusContentEntityAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.Query;

public class PageStatusContentEntityQuery extends AbstractQuery {

  public PageStatusContentEntityQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  protected int count(Query query) {
    // Passes the query straight to Active Objects count with no null check.
    return getActiveObjects().count(PageStatusContentEntityAO.class, query);
  }

  public PageStatusContentEntityAO getPageStatusContentEntityForPage(long pageId) {
    // The page ID is matched against the CEO_ID column. There is no limit, so every match is
    // loaded and the first is returned.
    Query query = Query.select().where("CEO_ID = ?", pageId);
    return new BravelixList<>(runQuery(query)).first();
  }

  public PageStatusContentEntityAO[] getPageStatusContentEntitiesForPageStatus(PageStatus pageStatus) {
    // A null pageStatus throws on getID() before the query is built.
    Query query = Query.select().where("PAGE_STATUS_AOID = ?", pageStatus.getID());
    return runQuery(query);
  }

  public PageStatusContentEntityAO getPageStatusContentEntityWithId(int pageStatusContentEntityId) {
    // A direct primary-key lookup that does not use runQuery.
    return getActiveObjects().get(PageStatusContentEntityAO.class, pageStatusContentEntityId);
  }

  protected PageStatusContentEntityAO[] runQuery(Query query) {
    return (query == null)
        ? new PageStatusContentEntityAO[] {}
        : getActiveObjects().find(PageStatusContentEntityAO.class, query);
  }
}
