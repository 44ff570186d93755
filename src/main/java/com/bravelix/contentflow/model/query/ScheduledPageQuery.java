/*
 * Fetches ScheduledPageAO rows by page or by space, and builds the time-based queries that pick
 * pages due for release or hiding. Those two builders return a Query, not results, so the caller
 * runs it through runQuery for an array or through streamQuery to get entities by callback.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ScheduledPageStatus;
import com.bravelix.contentflow.model.ao.ScheduledPageAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import java.util.Date;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

public class ScheduledPageQuery extends AbstractQuery {

	public ScheduledPageQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	public ScheduledPageAO getScheduledPageForPage(long pageId) {
		Query query = Query.select().where("PAGE_ID = ?", pageId);
		return new BravelixList<ScheduledPageAO>(runQuery(query)).first();
	}

	public ScheduledPageAO[] getScheduledPages(String spaceKey) {
		Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
		return runQuery(query);
	}

	public Query queryForScheduledPagesToHide() {
		Date now = getNow();
		// Hiding needs an archive time already past the current time from getNow and a RELEASED
		// status; rows with a null ARCHIVE_TIME are never picked.
		return Query.select().where(
			"ARCHIVE_TIME is not null AND ARCHIVE_TIME < ? AND STATUS = ?", now,
			ScheduledPageStatus.RELEASED);
	}

	public Query queryForScheduledPagesToRelease() {
		Date now = getNow();
		// Release needs a past publish time, SCHEDULED status, and an archive time that is null or
		// still ahead, so a page whose archive time has already passed is not released.
		return Query
			.select()
			.where(
				"PUBLISH_TIME < ? AND (ARCHIVE_TIME is null OR ARCHIVE_TIME > ?) AND STATUS = ?",
				now, now, ScheduledPageStatus.SCHEDULED);
	}

	public ScheduledPageAO[] runQuery(Query query) {
		return query == null
			? new ScheduledPageAO[0]
			: getActiveObjects().find(ScheduledPageAO.class, query);
	}

	public void streamQuery(Query query, EntityStreamCallback streamCallback) {
		getActiveObjects().stream(ScheduledPageAO.class, query, streamCallback);
	}
}
