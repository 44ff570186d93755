/*
 * Looks up RestrictedPageAO rows for a whole space or for one page ID. Both paths run through
 * runQuery, which turns a null query into an empty array. The single-page lookup takes the first
 * element of an unordered result.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.RestrictedPageAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.Query;

public class RestrictedPageQuery extends AbstractQuery {

	// constructor
	public RestrictedPageQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	// queries
	public RestrictedPageAO[] getAllRestrictedPages(String spaceKey) {
		Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
		return runQuery(query);
	}

	public RestrictedPageAO getRestrictedPageForPage(long pageId) {
		Query query = Query.select().where("PAGE_ID = ?", pageId);
		return new BravelixList<RestrictedPageAO>(runQuery(query)).first();
	}

	// run query method
	protected RestrictedPageAO[] runQuery(Query query) {
		return query == null
			? new RestrictedPageAO[0]
			: getActiveObjects().find(RestrictedPageAO.class, query);
	}
}
