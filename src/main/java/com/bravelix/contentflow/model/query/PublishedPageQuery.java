/*
 * Looks up PublishedPageAO rows by space key or by page ID through one runQuery helper, which
 * returns an empty array for a null query. The page lookup applies no ordering and keeps only the
 * first element of the fetched array.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.PublishedPageAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.Query;

public class PublishedPageQuery extends AbstractQuery {

	// constructor
	public PublishedPageQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	// queries
	public PublishedPageAO[] getAllPublishedPages(String spaceKey) {
		Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
		return runQuery(query);
	}

	public PublishedPageAO getPublishedPageForPage(long pageId) {
		Query query = Query.select().where("PAGE_ID = ?", pageId);
		return new BravelixList<PublishedPageAO>(runQuery(query)).first();
	}

	// run query method
	protected PublishedPageAO[] runQuery(Query query) {
		return query == null
			? new PublishedPageAO[0]
			: getActiveObjects().find(PublishedPageAO.class, query);
	}
}
