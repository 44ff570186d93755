/*
 * Reads archived page records through Active Objects by page, by space and by archive date. Each
 * finder builds a where clause and hands it to runQuery, which returns an empty array for a null
 * query. streamQuery instead passes rows one at a time to a callback.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.ArchivedPageAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

public class ArchivedPageQuery extends AbstractQuery {

  public ArchivedPageQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public ArchivedPageAO getArchivedPageForPage(long pageId) {
    // There is no limit, so every row for the page is loaded and only the first is kept.
    Query query = Query.select().where("PAGE_ID = ?", pageId);
    return new BravelixList<>(runQuery(query)).first();
  }

  public ArchivedPageAO[] getArchivedPages(String spaceKey) {
    // Matches on ORIGINAL_SPACE_KEY, unlike the SPACE_KEY column used by the review finder below.
    Query query = Query.select().where("ORIGINAL_SPACE_KEY = ?", spaceKey);
    return runQuery(query);
  }

  public ArchivedPageAO[] getArchivedPagesFlaggedForReview(String spaceKey) {
    // Selects pages in the space that have a review deadline and a positive page ID and are not
    // yet archived.
    Query query =
        Query.select()
            .where(
                "DATE_TO_ARCHIVE_IF_NO_REVIEW IS NOT NULL and PAGE_ID > 0 and SPACE_KEY = ? and DATE_ARCHIVED IS NULL",
                spaceKey);
    return runQuery(query);
  }

  public ArchivedPageAO[] getArchivedPagesThatNeedArchiving() {

    // getNow() comes from the base class. The query selects rows whose archive date is now or
    // earlier and that carry no archived date yet.
    Query query = Query.select().where("ARCHIVE_ON_DATE <= ? and DATE_ARCHIVED IS NULL", getNow());

    return runQuery(query);
  }

  public ArchivedPageAO[] getWorkflowsForPagesScheduledForArchiving() {
    // Runs the same condition as getArchivedPagesThatNeedArchiving.
    Query query = Query.select().where("ARCHIVE_ON_DATE <= ? and DATE_ARCHIVED IS NULL", getNow());
    return runQuery(query);
  }

  protected ArchivedPageAO[] runQuery(Query query) {
    return (query == null)
        ? new ArchivedPageAO[] {}
        : getActiveObjects().find(ArchivedPageAO.class, query);
  }

  public void streamQuery(Query query, EntityStreamCallback callback) {
    getActiveObjects().stream(ArchivedPageAO.class, query, callback);
  }
}
