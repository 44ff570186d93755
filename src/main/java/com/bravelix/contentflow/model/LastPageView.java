/*
 * Keeps one persisted record per page of the latest date it was viewed, stored in a LastPageViewAO
 * row with the page id and space key. Callers normally go through pageViewed, which finds the row
 * through LastPageViewQuery or creates and saves one, then moves its date forward. lastViewed
 * reads the stored date and falls back to PageActivity when the page has no row. Changes made
 * through the setters reach storage only when save is called. The comparators sort loaded records
 * by date, or by page id and then date.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.LastPageViewAO;
import com.bravelix.contentflow.model.query.LastPageViewQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class LastPageView extends AbstractActiveObjectsModel {
	/**
	 * The backing row: every getter and setter reads or writes through it.
	 */
	protected LastPageViewAO activeObject;

	protected LastPageView(ActiveObjects activeObjects, LastPageViewAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * The row is saved at once, so it exists before any view date is set. Its space key is looked
	 * up from the page id at creation time.
	 */
	public static LastPageView create(
		ActiveObjects activeObjects,
		long pageId) {
		LastPageViewAO lastPageViewAO = activeObjects.create(
			LastPageViewAO.class);
		lastPageViewAO.setPageId(pageId);
		lastPageViewAO.setSpaceKey(Confluence.getSpaceKey(pageId));

		LastPageView model = new LastPageView(activeObjects, lastPageViewAO);
		model.save();
		return model;
	}

	/**
	 * Wraps each row in array order, so an empty array gives an empty list.
	 */
	protected static BravelixList<LastPageView> fromActiveObjects(
		ActiveObjects activeObjects,
		LastPageViewAO[] lastPageViewAOs) {
		BravelixList<LastPageView> models =
			new BravelixList<LastPageView>(lastPageViewAOs.length);
		for (LastPageViewAO lastPageViewAO : lastPageViewAOs) {
			models.add(new LastPageView(activeObjects, lastPageViewAO));
		}
		return models;
	}

	public static LastPageView getLastPageView(
		ActiveObjects activeObjects, long pageId) {
		LastPageViewQuery query = new LastPageViewQuery(activeObjects);
		LastPageViewAO lastPageViewAO = query.getLastPageView(pageId);
		return lastPageViewAO == null ? null : new LastPageView(activeObjects, lastPageViewAO);
	}

	/**
	 * Returns the stored record when the query finds one; otherwise creates and saves a new record
	 * with no date.
	 */
	public static LastPageView getOrCreateLastPageView(
		ActiveObjects activeObjects, long pageId) {
		LastPageView model = getLastPageView(activeObjects, pageId);
		if (model == null) {
			model = LastPageView.create(activeObjects, pageId);
		}
		return model;
	}

	public static BravelixList<LastPageView> getPagesNotViewedInDays(
		ActiveObjects activeObjects,
		String spaceKey,
		int days) {
		LastPageViewQuery query = new LastPageViewQuery(activeObjects);
		return LastPageView.fromActiveObjects(
			activeObjects,
			query.getPagesNotViewedInDays(spaceKey, days));
	}

	/** Gets the pageView date or the page activity date if not found. */
	public static Calendar lastViewed(ActiveObjects activeObjects, long pageId) {
		LastPageView lastPageView = getLastPageView(activeObjects, pageId);
		// The PageActivity fallback is used only when no row exists for the page.
		return lastPageView == null ? PageActivity.lastViewed(
			activeObjects,
			pageId) : lastPageView.getDate();
	}

	public static void pageViewed(
		ActiveObjects activeObjects,
		long pageId,
		Calendar date) {
		LastPageView model = getOrCreateLastPageView(activeObjects, pageId);
		// Only a later date replaces the stored one, so events that arrive out of order never move
		// it back. For example, with day 10 stored, a view on day 8 leaves it unchanged, while a
		// view on day 12 is written and saved.
		if (model.getDate() == null || BravelixDate.isAfter(date, model.getDate())) {
			model.setDate(date);
			model.save();
		}
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public LastPageViewAO getActiveObject() {
		return activeObject;
	}

	public Calendar getDate() {
		return BravelixDate.toCalendar(getActiveObject().getDate());
	}

	public int getDaysSinceLastViewed() {
		// Counts the days from the stored view date to today's date-only value.
		return BravelixDate.daysBetween(getDate(), BravelixDate.getTodayDateOnly());
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	public Space getSpace() {
		return Confluence.getSpace(getSpaceKey());
	}

	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(LastPageViewAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setDate(Calendar date) {
		setDate(date.getTime());
	}

	public void setDate(Date date) {
		getActiveObject().setDate(date);
	}

	/**
	 * Ascending, so the record viewed longest ago comes first.
	 */
	public static Comparator<LastPageView> DateOrder =
		new Comparator<LastPageView>() {
			@Override
			public int compare(LastPageView o1, LastPageView o2) {
				return o1.getDate().compareTo(o2.getDate());
			}
		};

	public static Comparator<LastPageView> PageOrder =
		new Comparator<LastPageView>() {
			@Override
			public int compare(LastPageView o1, LastPageView o2) {
				// Sorts by page id, and uses the view date only to order records that share a page
				// id.
				int result = Long.compare(o1.getPageId(), o2.getPageId());
				return result == 0
					? o1.getDate().compareTo(o2.getDate())
					: result;
			}
		};
}
