/*
 * Keeps one scheduling record per Confluence page or blog post, with a release time, a hide time,
 * a status string and the page's space key. schedulePage finds or creates the record, and schedule
 * stores the times and then releases, restricts or hides the page depending on where the current
 * time falls. release and hide go through PageRestricter to remove or add view restrictions and
 * save a new status. unschedule removes the restrictions and then deletes the record. Scheduler
 * calls release and hide for the records ScheduledPageQuery selects.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.ScheduledPageAO;
import com.bravelix.contentflow.model.query.ScheduledPageQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduledPage extends AbstractActiveObjectsModel implements Comparable<Object> {
	protected ScheduledPageAO activeObject;

	public ScheduledPage(ActiveObjects activeObjects, ScheduledPageAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * Resolves the page or blog post from its id string, then follows the same path as the
	 * AbstractPage overload.
	 */
	protected static ScheduledPage create(ActiveObjects activeObjects, String pageIdAsString) {
		return create(activeObjects, Confluence.getPageOrBlogPost(pageIdAsString));
	}

	protected static ScheduledPage create(ActiveObjects activeObjects, AbstractPage page) {
		ScheduledPageAO activeObject = activeObjects.create(ScheduledPageAO.class);
		activeObject.setPageId(page.getId());
		activeObject.setSpaceKey(Confluence.getSpaceKey(page));
		ScheduledPage scheduledPage = new ScheduledPage(activeObjects, activeObject);
		// Saved at once so the row holds the page id and space key before schedule writes the
		// times.
		scheduledPage.save();
		return scheduledPage;
	}

	protected static List<ScheduledPage> fromActiveObjects(ActiveObjects activeObjects,
			ScheduledPageAO[] results) {
		List<ScheduledPage> pages = new ArrayList<ScheduledPage>(results.length);
		for (ScheduledPageAO entity : results)
			pages.add(new ScheduledPage(activeObjects, entity));
		return pages;
	}

	protected static ScheduledPageAO getScheduledPageAO(ActiveObjects activeObjects, long pageId) {
		ScheduledPageQuery scheduledPageQuery = new ScheduledPageQuery(activeObjects);
		return scheduledPageQuery.getScheduledPageForPage(pageId);
	}

	public static ScheduledPage getScheduledPageForPage(ActiveObjects activeObjects,
			AbstractPage page) {
		return getScheduledPageForPage(activeObjects, page.getId());
	}

	public static ScheduledPage getScheduledPageForPage(ActiveObjects activeObjects, long pageId) {
		ScheduledPageAO activeObject = getScheduledPageAO(activeObjects, pageId);
		// Null means the page has no record, which isScheduled and unschedule rely on.
		return activeObject == null ? null : new ScheduledPage(activeObjects, activeObject);
	}

	public static List<ScheduledPage> getScheduledPages(ActiveObjects activeObjects,
			String spaceKey) {
		ScheduledPageQuery scheduledPageQuery = new ScheduledPageQuery(activeObjects);
		return fromActiveObjects(activeObjects, scheduledPageQuery.getScheduledPages(spaceKey));
	}

	public static boolean isScheduled(ActiveObjects activeObjects, AbstractPage page) {
		return getScheduledPageForPage(activeObjects, page) != null;
	}

	public static void schedulePage(ActiveObjects activeObjects, AbstractPage page,
			Date releaseTime, Date hideTime) {
		ScheduledPage scheduledPage = getScheduledPageForPage(activeObjects, page);
		// Reuses an existing record, so rescheduling a page overwrites its times instead of adding
		// a second row.
		if (scheduledPage == null)
			scheduledPage = create(activeObjects, page);
		scheduledPage.schedule(releaseTime, hideTime);
	}

	public static void unschedule(ActiveObjects activeObjects, AbstractPage page) {
		ScheduledPage scheduledPage = getScheduledPageForPage(activeObjects, page);
		if (scheduledPage == null)
			return;
		// Restrictions are lifted while the record still exists, then the row is deleted.
		scheduledPage.removeViewRestrictions();
		scheduledPage.delete();
	}

	public void applyViewRestrictions() {
		PageRestricter restricter = new PageRestricter(getActiveObjects(),
				this.getAbstractPage());
		restricter.restrictForScheduling();
	}

	public int compareTo(Object o) {
		String title1 = this.getAbstractPage().getTitle();
		// Throws ClassCastException if the argument is not a ScheduledPage.
		String title2 = ((ScheduledPage) o).getAbstractPage().getTitle();

		// Null titles compare as empty strings; order follows the default-locale Collator rather
		// than raw character codes.
		return Collator.getInstance().compare(title1 == null ? "" : title1,
				title2 == null ? "" : title2);
	}

	protected void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		// Looks the page up again on each call rather than caching it.
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public ScheduledPageAO getActiveObject() {
		return activeObject;
	}

	public Calendar getHideTime() {
		// The hide time lives in the row's archive-time field, and the release time in its
		// publish-time field.
		Date hideTime = getActiveObject().getArchiveTime();
		return hideTime == null ? null : BravelixDate.toCalendar(hideTime);
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	public Calendar getReleaseTime() {
		Date releaseTime = getActiveObject().getPublishTime();
		return releaseTime == null ? null : BravelixDate.toCalendar(releaseTime);
	}

	public Space getSpace() {
		return Confluence.getSpace(getSpaceKey());
	}

	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	public String getSpaceName() {
		return Confluence.getSpaceName(getSpaceKey());
	}

	public String getStatus() {
		return getActiveObject().getStatus();
	}

	public boolean hasHideTime() {
		return getHideTime() != null;
	}

	public boolean hasReleaseTime() {
		return getReleaseTime() != null;
	}

	public void hide() {
		this.applyViewRestrictions();
		// Status is stored as the enum constant's name, here "HIDDEN".
		this.setStatus(ScheduledPageStatus.HIDDEN.toString());
		this.save();
	}

	public boolean isAfterReleaseTime() {
		return isAfterReleaseTime(Confluence.getSystemTimeNow());
	}

	public boolean isAfterReleaseTime(Calendar time) {
		// A record with no release time counts as already released.
		return !hasReleaseTime() || BravelixDate.isAfter(time, getReleaseTime());
	}

	public boolean isBeforeHideTime() {
		return isBeforeHideTime(Confluence.getSystemTimeNow());
	}

	public boolean isBeforeHideTime(Calendar time) {
		// A record with no hide time is never past its hide time.
		return !hasHideTime() || BravelixDate.isBefore(time, getHideTime());
	}

	public boolean isBeforeReleaseTime() {
		return isBeforeReleaseTime(Confluence.getSystemTimeNow());
	}

	public boolean isBeforeReleaseTime(Calendar time) {
		// False when there is no release time, matching isAfterReleaseTime treating that case as
		// released.
		return hasReleaseTime() && BravelixDate.isBefore(time, getReleaseTime());
	}

	public boolean isInScheduledWindow() {
		// Uses the user's current time, whereas the no-argument release and hide checks above use
		// the system time.
		return isInScheduledWindow(Confluence.getUserTimeNow());
	}

	public boolean isInScheduledWindow(Calendar time) {
		return isAfterReleaseTime(time) && isBeforeHideTime(time);
	}

	public void release() {
		this.removeViewRestrictions();
		this.setStatus(ScheduledPageStatus.RELEASED.toString());
		this.save();
	}

	protected void removeViewRestrictions() {
		PageRestricter restricter = new PageRestricter(getActiveObjects(),
				this.getAbstractPage());
		restricter.unrestrictForScheduling();
	}

	public void save() {
		getActiveObject().save();
	}

	protected void schedule(Date releaseTime, Date hideTime) {
		setReleaseTime(releaseTime);
		setHideTime(hideTime);
		// Status is saved as SCHEDULED first; release or hide then overwrite it, while the
		// restrict-only branch keeps it.
		setStatus(ScheduledPageStatus.SCHEDULED.toString());
		save();
		// Example: release 10:00 and hide 18:00. At 12:00 the page is in the window and is
		// released; at 08:00 it is only restricted; at 19:00 it is hidden. With both times null,
		// the page is released at once.
		if (isInScheduledWindow())
			this.release();
		else if (isBeforeReleaseTime())
			applyViewRestrictions();
		else
			this.hide();
	}

	public void setActiveObject(ScheduledPageAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setHideTime(Calendar hideTime) {
		// Converted with BravelixDate.toDate and stored through the Date overload.
		this.setHideTime(BravelixDate.toDate(hideTime));
	}

	public void setHideTime(Date hideTime) {
		getActiveObject().setArchiveTime(hideTime);
	}

	public void setReleaseTime(Calendar releaseTime) {
		this.setReleaseTime(BravelixDate.toDate(releaseTime));
	}

	public void setReleaseTime(Date releaseTime) {
		getActiveObject().setPublishTime(releaseTime);
	}

	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}

	public void setStatus(String status) {
		getActiveObject().setStatus(status);
	}
}
