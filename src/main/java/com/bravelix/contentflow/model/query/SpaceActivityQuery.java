/*
 * Reads SpaceActivityAO rows keyed by space and date: the whole history, an inclusive date range,
 * a single day, or the latest row with views. Calendar overloads convert to Date and delegate.
 * Date arguments pass through BravelixDate.dateOnly before they are compared with the DATE column.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.SpaceActivityAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;

import java.util.Calendar;
import java.util.Date;

import net.java.ao.Query;

public class SpaceActivityQuery extends AbstractQuery {

	// constructor
	public SpaceActivityQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	// general function
	protected int countQuery(Query query) {
		// A null query counts as zero rows and never reaches ActiveObjects.
		return query == null
			? 0
			: getActiveObjects().count(SpaceActivityAO.class, query);
	}

	// get history over time
	public SpaceActivityAO[] getAllSpaceActivityHistory(String spaceKey) {
		Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
		return runQuery(query);
	}

	public SpaceActivityAO[] getSpaceActivityHistory(
		String spaceKey, Calendar start, Calendar end) {
		// The Calendar bounds are converted with getTime and handed to the Date overload.
		return getSpaceActivityHistory(spaceKey, start.getTime(), end.getTime());
	}

	/**
	 * Both bounds are inclusive and go through BravelixDate.dateOnly, the same step getSpaceActivity
	 * applies, so a one-day range and a single lookup match the same rows.
	 */
	public SpaceActivityAO[] getSpaceActivityHistory(
		String spaceKey, Date start, Date end) {
		start = BravelixDate.dateOnly(start);
		end = BravelixDate.dateOnly(end);
		Query query =
			Query.select().where("SPACE_KEY = ? AND DATE >= ? AND DATE <= ?",
				spaceKey, start, end);
		return runQuery(query);
	}

	// get single space activity
	public SpaceActivityAO getSpaceActivity(String spaceKey, Calendar date) {
		return getSpaceActivity(spaceKey, date.getTime());
	}

	public SpaceActivityAO getSpaceActivity(String spaceKey, Date date) {
		date = BravelixDate.dateOnly(date);
		// limit(1) returns at most one row even if several rows share the same space and date.
		Query query =
			Query.select().limit(1).where("SPACE_KEY = ? AND DATE = ?",
				spaceKey, date);
		return new BravelixList<SpaceActivityAO>(runQuery(query)).first();
	}

	public Date lastViewed(String spaceKey) {
		// Only rows with VIEW_COUNT above zero qualify, and DATE DESC with limit(1) picks the
		// latest such date. When the first element comes back null, the method returns null
		// instead of a date.
		Query query =
			Query.select().limit(1)
				.where("SPACE_KEY = ? AND VIEW_COUNT > 0", spaceKey)
				.order("DATE DESC");
		SpaceActivityAO lastActivity =
			new BravelixList<SpaceActivityAO>(runQuery(query)).first();
		return lastActivity == null ? null : lastActivity.getDate();
	}

	public SpaceActivityAO latestSpaceActivity(String spaceKey) {
		// This uses the same filter and ordering as lastViewed, but returns the whole row rather
		// than only its date.
		Query query =
			Query.select().limit(1)
				.where("SPACE_KEY = ? AND VIEW_COUNT > 0", spaceKey)
				.order("DATE DESC");
		return new BravelixList<SpaceActivityAO>(runQuery(query)).first();
	}

	// run query
	protected SpaceActivityAO[] runQuery(Query query) {
		return query == null
			? new SpaceActivityAO[0]
			: getActiveObjects().find(SpaceActivityAO.class, query);
	}
}
