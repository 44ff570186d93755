/*
 * Stores and queries per-page, per-day view counts in ActiveObjects and keeps related records in
 * step with them. A view enters through pageViewed or the static increaseViewCount, which finds or
 * creates the row for that page and day. The instance increaseViewCount then adds the views,
 * applies the same change to SpaceActivity and updates LastPageView. Removing, transferring and
 * purging records also adjust or delete these rows. Each PageActivity wraps one PageActivityAO
 * row, and every getter and setter reads or writes that row directly.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.PageActivityAO;
import com.bravelix.contentflow.model.query.PageActivityQuery;
import com.bravelix.contentflow.settings.PageActivitySettings;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PageActivity extends AbstractActiveObjectsModel {

	/**
	 * Sorts ascending by calendar date only; records for different pages on the same day compare
	 * as equal.
	 */
	public static Comparator<PageActivity> DateOrder = new Comparator<PageActivity>() {
		@Override
		public int compare(PageActivity pageActivity1, PageActivity pageActivity2) {
			return pageActivity1.getDate().compareTo(pageActivity2.getDate());
		}
	};

	/**
	 * Groups by page id first, then orders each page's records by date; for example, page 7 on the
	 * 2nd sorts before page 9 on the 1st.
	 */
	public static Comparator<PageActivity> PageOrder = new Comparator<PageActivity>() {
		@Override
		public int compare(PageActivity pageActivity1, PageActivity pageActivity2) {
			int result = Long.compare(pageActivity1.getPageId(), pageActivity2.getPageId());
			return (result == 0) ? pageActivity1.getDate().compareTo(pageActivity2.getDate()) : result;
		}
	};

	protected PageActivity(ActiveObjects activeObjects, PageActivityAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * Creates and saves a new row even if one already exists for this page and day;
	 * getOrCreatePageActivity is the path that avoids duplicates.
	 */
	public static PageActivity create(ActiveObjects activeObjects, long pageId, Calendar date) {
		// Normalised here as well as in getOrCreatePageActivity, so a stored date matches the
		// value that getPageActivity later looks up.
		date = BravelixDate.dateOnly(date);
		PageActivityAO pageActivityAO = activeObjects.create(PageActivityAO.class);
		pageActivityAO.setPageId(pageId);
		pageActivityAO.setDate(date.getTime());
		pageActivityAO.setSpaceKey(Confluence.getSpaceKey(pageId));
		PageActivity pageActivity = new PageActivity(activeObjects, pageActivityAO);
		pageActivity.save();
		return pageActivity;
	}

	/**
	 * If the page has no page activity, create an activity with one view on the "last viewed" date.
	 */
	public static void createBaselineActivityRecord(ActiveObjects activeObjects, long pageId) {
		if (hasPageActivity(activeObjects, pageId)) {
			return;
		}
		PageActivity pageActivity = create(activeObjects, pageId, lastViewed(activeObjects, pageId));
		pageActivity.increaseViewCount(1);
	}

	/**
	 * Convert ActiveObjects to models
	 */
	protected static List<PageActivity> fromActiveObjects(ActiveObjects activeObjects, PageActivityAO[] pageActivityAOs) {
		List<PageActivity> pageActivities = new ArrayList<PageActivity>(pageActivityAOs.length);
		for (PageActivityAO pageActivityAO : pageActivityAOs) {
			pageActivities.add(new PageActivity(activeObjects, pageActivityAO));
		}
		return pageActivities;
	}

	public static boolean hasPageActivity(ActiveObjects activeObjects, long pageId) {
		return latestPageActivity(activeObjects, pageId) != null;
	}

	/**
	 * Get the last time the page was viewed. If there is tracked activity use it. Otherwise, assume the page
	 * was viewed on the last modification date
	 */
	public static Calendar lastViewed(ActiveObjects activeObjects, long pageId) {
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		PageActivityAO latestPageActivity = pageActivityQuery.latestPageActivity(pageId);
		Date lastViewedDate = (latestPageActivity != null) ? latestPageActivity.getDate()
				: Confluence.getLastModificationDate(Confluence.getPageOrBlogPost(pageId));
		return BravelixDate.toCalendar(lastViewedDate);
	}

	/**
	 * Return a page activity record for the latest date
	 */
	public static PageActivity latestPageActivity(ActiveObjects activeObjects, long pageId) {
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		PageActivityAO latestPageActivityAO = pageActivityQuery.latestPageActivity(pageId);
		return (latestPageActivityAO == null) ? null : new PageActivity(activeObjects, latestPageActivityAO);
	}

	/**
	 * Ensures at most one row is created here for a given page and normalised day; repeated views
	 * on the same day add to that one row.
	 */
	public static PageActivity getOrCreatePageActivity(ActiveObjects activeObjects, long pageId, Calendar date) {
		date = BravelixDate.dateOnly(date);
		PageActivity pageActivity = PageActivity.getPageActivity(activeObjects, pageId, date);
		if (pageActivity == null) {
			pageActivity = create(activeObjects, pageId, date);
		}
		return pageActivity;
	}

	public static PageActivity getPageActivity(ActiveObjects activeObjects, long pageId, Calendar date) {
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		PageActivityAO pageActivityAO = pageActivityQuery.getPageActivity(pageId, date);
		return (pageActivityAO == null) ? null : new PageActivity(activeObjects, pageActivityAO);
	}

	/**
	 * The range runs back daysOfHistory days from today; with 30 it covers today back to 30 days
	 * before today.
	 */
	public static List<PageActivity> getPageActivityHistory(ActiveObjects activeObjects, long pageId, int daysOfHistory) {
		Calendar end = BravelixDate.getToday();
		Calendar start = BravelixDate.addDays(end, -1 * daysOfHistory);
		return getPageActivityHistory(activeObjects, pageId, start, end);
	}

	public static List<PageActivity> getPageActivityHistory(ActiveObjects activeObjects, long pageId, Calendar start, Calendar end) {
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		return fromActiveObjects(activeObjects, pageActivityQuery.getPageActivityHistory(pageId, start, end));
	}

	/**
	 * Get the total page views of each page in a space for a defined period
	 * 
	 * @return Map of pageIds to viewCounts
	 */
	public static BravelixMap<String, Integer> getPageViewCounts(ActiveObjects activeObjects, String spaceKey, int days) {
		Calendar end = BravelixDate.getToday();
		Calendar start = BravelixDate.addDays(end, -1 * days);
		BravelixMap<String, Integer> counts = new BravelixMap<String, Integer>();
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		for (PageActivityAO pageActivityAO : pageActivityQuery.getPageActivityHistoryForSpace(spaceKey, start, end)) {
			String pageId = Long.toString(pageActivityAO.getPageId());
			Integer count = counts.get(pageId);
			// A page seen for the first time starts from 0, so the first row's view count becomes
			// the entry's value.
			count = ((count == null) ? 0 : count) + pageActivityAO.getViewCount();
			counts.put(pageId, count);
		}
		return counts;
	}

	public static void increaseViewCount(ActiveObjects activeObjects, long pageId, Calendar date, int views) {
		PageActivity pageActivity = PageActivity.getOrCreatePageActivity(activeObjects, pageId, date);
		pageActivity.increaseViewCount(views);
	}

	/**
	 * Views are dropped only when all three hold: the page has an archive policy, the policy uses
	 * page views, and the page is in review; otherwise one view is recorded for the given day.
	 */
	public static void pageViewed(ActiveObjects activeObjects, long pageId, Calendar date) {
		ArchivePolicy archivePolicy = ArchivePolicy.forPage(activeObjects, pageId);
		if (archivePolicy != null) {
			if (archivePolicy.usesPageViews()) {
				PageInReview pageInReview = PageInReview.getPageInReviewForPage(activeObjects, pageId);
				if (pageInReview != null) {
					// Views are not counted while the page is in review
					// under an archive policy that uses page views
					return;
				}
			}
		}
		increaseViewCount(activeObjects, pageId, date, 1);
	}

	/**
	 * The returned count comes from countPageActivityHistoryQuery, and the rows deleted come from
	 * a separate query, getPageActivityOlderThan, which uses the same space key and history-day
	 * setting.
	 */
	public static int purgeActivity(ActiveObjects activeObjects, Space space) {
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		int dayCount = PageActivitySettings.getHistoryDays(space);
		String spaceKey = space.getKey();
		int count = pageActivityQuery.countPageActivityHistoryQuery(spaceKey, dayCount);
		BravelixLog.log("Purging " + count + " page activity records for " + spaceKey + ": " + Confluence.getSpace(spaceKey));

		for (PageActivityAO pageActivityAO : pageActivityQuery.getPageActivityOlderThan(spaceKey, dayCount)) {
			activeObjects.delete(pageActivityAO);
		}

		return count;
	}

	/**
	 * Remove the page's activity records and subtract their views from the space activity
	 */
	public static void removeViewCounts(ActiveObjects activeObjects, long pageId) {
		String spaceKey = Confluence.getSpaceKey(pageId);
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		for (PageActivityAO pageActivityAO : pageActivityQuery.getAllPageActivityHistory(pageId)) {
			SpaceActivity.increaseViewCount(activeObjects, spaceKey, BravelixDate.toCalendar(pageActivityAO.getDate()), -1
					* pageActivityAO.getViewCount());
			activeObjects.delete(pageActivityAO);
		}
	}

	/**
	 * For each day's row, the views move from one space's daily total to the other's on the same
	 * date. The page rows themselves are kept and not deleted.
	 */
	public static void transferViewCounts(ActiveObjects activeObjects, long pageId, String fromSpaceKey, String toSpaceKey) {
		PageActivityQuery pageActivityQuery = new PageActivityQuery(activeObjects);
		for (PageActivityAO pageActivityAO : pageActivityQuery.getAllPageActivityHistory(pageId)) {
			SpaceActivity.increaseViewCount(activeObjects, fromSpaceKey, BravelixDate.toCalendar(pageActivityAO.getDate()), -1
					* pageActivityAO.getViewCount());
			SpaceActivity.increaseViewCount(activeObjects, toSpaceKey, BravelixDate.toCalendar(pageActivityAO.getDate()),
					pageActivityAO.getViewCount());
		}
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public PageActivityAO getActiveObject() {
		return activeObject;
	}

	public Calendar getDate() {
		return BravelixDate.toCalendar(getActiveObject().getDate());
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	public int getViewCount() {
		return getActiveObject().getViewCount();
	}

	/**
	 * Also increase space activity, and page last viewed.
	 */
	public void increaseViewCount(int views) {
		getActiveObject().setViewCount(getActiveObject().getViewCount() + views);
		getActiveObject().save();
		String spaceKey = Confluence.getSpaceKey(getPageId());
		SpaceActivity.increaseViewCount(getActiveObjects(), spaceKey, getDate(), views);
		Calendar pageLastViewed = (getActiveObject().getViewCount() > 0) ? getDate() : lastViewed(getActiveObjects(),
				getPageId());
		LastPageView.pageViewed(getActiveObjects(), getPageId(), pageLastViewed);
	}

	public void incrementViewCount() {
		increaseViewCount(1);
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(PageActivityAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setDate(Calendar date) {
		setDate(date.getTime());
	}

	public void setDate(Date date) {
		getActiveObject().setDate(date);
	}

	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}

	/**
	 * The row this model wraps; it is set in the constructor through setActiveObject, and every
	 * getter and setter delegates to it.
	 */
	protected PageActivityAO activeObject;

}
