/*
 * Finds the content owner record for a page or for a space through Active Objects. Each lookup
 * fetches at most one row and returns the first.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.ContentOwnerAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.Query;

public class ContentOwnerQuery extends AbstractQuery {

  public ContentOwnerQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public ContentOwnerAO getContentOwner(Long pageId) {
    // The two overloads differ only by parameter type: a Long matches PAGE_ID and a String matches
    // SPACE_KEY.
    Query query = Query.select().limit(1).where("PAGE_ID = ?", pageId);
    return new BravelixList<>(runQuery(query)).first();
  }

  public ContentOwnerAO getContentOwner(String spaceKey) {
    Query query = Query.select().limit(1).where("SPACE_KEY = ?", spaceKey);
    return new BravelixList<>(runQuery(query)).first();
  }

  protected ContentOwnerAO[] runQuery(Query query) {
    // A null query returns an empty array without touching the database.
    return (query == null)
        ? new ContentOwnerAO[] {}
        : getActiveObjects().find(ContentOwnerAO.class, query);
  }
}
