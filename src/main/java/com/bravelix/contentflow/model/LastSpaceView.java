/*
 * Keeps one persisted record per space of the latest date it was viewed, stored in a
 * LastSpaceViewAO row keyed by space key. spaceViewed finds the row through LastSpaceViewQuery or
 * creates and saves one, then moves its date forward only. lastViewed returns the stored date, or
 * the SpaceActivity date when the space has no row. Changes made through the setters are written
 * only when save is called. getSpacesNotViewedInDays wraps the matching query rows, and the
 * comparators sort them by date or by space name.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.LastSpaceViewAO;
import com.bravelix.contentflow.model.query.LastSpaceViewQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class LastSpaceView extends AbstractActiveObjectsModel {
	/**
	 * The backing row: every accessor reads or writes through it.
	 */
	protected LastSpaceViewAO activeObject;

	protected LastSpaceView(ActiveObjects activeObjects, LastSpaceViewAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * The row is saved straight away with only its space key set, so getDate has no stored date
	 * until spaceViewed sets one.
	 */
	public static LastSpaceView create(
		ActiveObjects activeObjects,
		String spaceKey) {
		LastSpaceViewAO lastSpaceViewAO = activeObjects.create(
			LastSpaceViewAO.class);
		lastSpaceViewAO.setSpaceKey(spaceKey);

		LastSpaceView model = new LastSpaceView(activeObjects, lastSpaceViewAO);
		model.save();
		return model;
	}

	/**
	 * Keeps the query's row order, and an empty array gives an empty list.
	 */
	protected static BravelixList<LastSpaceView> fromActiveObjects(
		ActiveObjects activeObjects,
		LastSpaceViewAO[] lastSpaceViewAOs) {
		BravelixList<LastSpaceView> models =
			new BravelixList<LastSpaceView>(lastSpaceViewAOs.length);
		for (LastSpaceViewAO lastSpaceViewAO : lastSpaceViewAOs) {
			models.add(new LastSpaceView(activeObjects, lastSpaceViewAO));
		}
		return models;
	}

	public static LastSpaceView getLastSpaceView(
		ActiveObjects activeObjects, String spaceKey) {
		LastSpaceViewQuery query = new LastSpaceViewQuery(activeObjects);
		LastSpaceViewAO lastSpaceViewAO = query.getLastSpaceView(spaceKey);
		return lastSpaceViewAO == null ? null : new LastSpaceView(activeObjects, lastSpaceViewAO);
	}

	/**
	 * Returns the stored record when the query finds one; otherwise creates and saves a new record
	 * with no date.
	 */
	public static LastSpaceView getOrCreateLastSpaceView(
		ActiveObjects activeObjects, String spaceKey) {
		LastSpaceView model = getLastSpaceView(activeObjects, spaceKey);
		if (model == null) {
			model = LastSpaceView.create(activeObjects, spaceKey);
		}
		return model;
	}

	public static BravelixList<LastSpaceView> getSpacesNotViewedInDays(
		ActiveObjects activeObjects, int days) {
		LastSpaceViewQuery query = new LastSpaceViewQuery(activeObjects);
		return LastSpaceView.fromActiveObjects(
			activeObjects,
			query.getSpacesNotViewedInDays(days));
	}

	/** Gets the spaceView date or the space activity date if not found. */
	public static Calendar lastViewed(
		ActiveObjects activeObjects, String spaceKey) {
		LastSpaceView lastSpaceView = getLastSpaceView(
			activeObjects,
			spaceKey);
		// SpaceActivity is consulted only when no row exists for the space key.
		return lastSpaceView == null ? SpaceActivity.lastViewed(
			activeObjects,
			spaceKey) : lastSpaceView.getDate();
	}

	public static void spaceViewed(
		ActiveObjects activeObjects,
		String spaceKey,
		Calendar date) {
		LastSpaceView model = getOrCreateLastSpaceView(
			activeObjects,
			spaceKey);
		// Stores the new date only when none is set yet or when it falls after the stored one. For
		// example, with day 10 stored, a view on day 9 is ignored and a view on day 11 is saved.
		if (model.getDate() == null || BravelixDate.isAfter(date, model.getDate())) {
			model.setDate(date);
			model.save();
		}
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public LastSpaceViewAO getActiveObject() {
		return activeObject;
	}

	public Calendar getDate() {
		return BravelixDate.toCalendar(getActiveObject().getDate());
	}

	public int getDaysSinceLastViewed() {
		// Counts the days between the stored view date and today's date-only value.
		return BravelixDate.daysBetween(getDate(), BravelixDate.getTodayDateOnly());
	}

	public int getID() {
		return getActiveObject().getID();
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

	public void setActiveObject(LastSpaceViewAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setDate(Calendar date) {
		setDate(date.getTime());
	}

	public void setDate(Date date) {
		getActiveObject().setDate(date);
	}

	/**
	 * Ascending, so the space viewed longest ago comes first.
	 */
	public static Comparator<LastSpaceView> DateOrder =
		new Comparator<LastSpaceView>() {
			@Override
			public int compare(LastSpaceView o1, LastSpaceView o2) {
				return o1.getDate().compareTo(o2.getDate());
			}
		};

	public static Comparator<LastSpaceView> SpaceOrder =
		new Comparator<LastSpaceView>() {
			@Override
			public int compare(LastSpaceView o1, LastSpaceView o2) {
				Space space1 = Confluence.getSpace(o1.getSpaceKey());
				Space space2 = Confluence.getSpace(o2.getSpaceKey());
				// A space key that no longer resolves to a space is treated as an empty name, so
				// its record sorts before every named space.
				String name1 = space1 == null ? "" : space1.getName();
				String name2 = space2 == null ? "" : space2.getName();
				// Names are compared without regard to case, and the view date orders only records
				// whose names are equal under that comparison.
				int result = name1.compareToIgnoreCase(name2);
				return result == 0
					? o1.getDate().compareTo(o2.getDate())
					: result;
			}
		};
}
