/*
 * Keeps one stored record per page that tracks which version of the page counts as published,
 * along with its space key, a previously published version and the date last published. The static
 * factories build a PublishedPageAO, fill in the page id and space key, wrap it, set the version
 * and save it. The lookups use PublishedPageQuery and return a wrapper or null. Setters change
 * nothing in storage until save() is called. A published version of -1 marks a new page created
 * under a workflow that has no published version yet.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.PublishedPageAO;
import com.bravelix.contentflow.model.query.PublishedPageQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublishedPage extends AbstractActiveObjectsModel {

	// Marks a page created under a workflow that has no published version yet
	protected static int CREATE_PAGE_PUBLISHED_PLACEHOLDER_VERSION = -1;

	/**
	 * The backing record; each accessor below delegates to it, so a wrapper and the record it was
	 * built from share state.
	 */
	protected PublishedPageAO activeObject;

	public PublishedPage(ActiveObjects activeObjects, PublishedPageAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	public static PublishedPage create(ActiveObjects activeObjects,
			String pageIdAsString) {
		return create(activeObjects, Confluence.getPageOrBlogPost(pageIdAsString));
	}

	public static PublishedPage create(ActiveObjects activeObjects, AbstractPage abstractPage) {
		// Uses the page's current version as the published one, so a page at version 5 gets a
		// record with published version 5.
		return create(activeObjects, abstractPage, abstractPage.getVersion());
	}

	public static PublishedPage create(ActiveObjects activeObjects,
			AbstractPage abstractPage, int pageVersion) {
		// ActiveObjects creates the row first; the page id, space key and version set next are
		// only written by the save() call at the end.
		PublishedPageAO publishedPageAO = activeObjects.create(PublishedPageAO.class);
		publishedPageAO.setPageId(abstractPage.getId());
		publishedPageAO.setSpaceKey(Confluence.getSpaceKey(abstractPage));
		PublishedPage publishedPage = new PublishedPage(activeObjects, publishedPageAO);
		publishedPage.setPublishedVersion(pageVersion);
		publishedPage.save();
		return publishedPage;
	}

	public static PublishedPage createForNewPage(ActiveObjects activeObjects, AbstractPage abstractPage) {
		PublishedPage previous = getPublishedPageForPage(activeObjects, abstractPage);
		if (previous != null && previous.getPreviouslyPublishedVersion() == CREATE_PAGE_PUBLISHED_PLACEHOLDER_VERSION) {
			previous.delete();
		}
		// The new record carries the -1 placeholder as its published version, which
		// isNewPageUnderAutomaticPublishingWorkflow later tests for.
		return create(activeObjects, abstractPage, CREATE_PAGE_PUBLISHED_PLACEHOLDER_VERSION);
	}

	protected static List<PublishedPage> fromActiveObjects(ActiveObjects activeObjects,
			PublishedPageAO[] publishedPageAOs) {
		// Sized to the array, with one wrapper per record in query order; an empty array gives an
		// empty list.
		List<PublishedPage> publishedPages = new ArrayList<PublishedPage>(publishedPageAOs.length);

		for (PublishedPageAO publishedPageAO : publishedPageAOs) {
			publishedPages.add(new PublishedPage(activeObjects, publishedPageAO));
		}
		return publishedPages;
	}

	public static List<PublishedPage> getAllPageWorkflows(ActiveObjects activeObjects,
			Space space) {
		PublishedPageQuery query = new PublishedPageQuery(activeObjects);
		// Returns one wrapper for each record the query finds under the space's key.
		return fromActiveObjects(activeObjects, query.getAllPublishedPages(space.getKey()));
	}

	public static PublishedPage getPublishedPageForPage(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return getPublishedPageForPage(activeObjects, abstractPage.getId());
	}

	public static PublishedPage getPublishedPageForPage(ActiveObjects activeObjects, long pageId) {
		PublishedPageAO publishedPageAO = getPublishedPageAO(activeObjects, pageId);
		// Returns null when no record exists for the page id; Publisher treats that as no
		// separately tracked published version.
		return publishedPageAO == null ? null : new PublishedPage(activeObjects, publishedPageAO);
	}

	protected static PublishedPageAO getPublishedPageAO(ActiveObjects activeObjects, long pageId) {
		PublishedPageQuery query = new PublishedPageQuery(activeObjects);
		return query.getPublishedPageForPage(pageId);
	}

	@Override
	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public PublishedPageAO getActiveObject() {
		return activeObject;
	}

	public Calendar getDateLastPublished() {
		Date date = getActiveObject().getDateLastPublished();
		// A record with no date gives null rather than a Calendar.
		return date == null ? null : BravelixDate.toCalendar(date);
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	public int getPreviouslyPublishedVersion() {
		return getActiveObject().getPreviouslyPublishedVersion();
	}

	public int getPublishedVersion() {
		return getActiveObject().getPublishedVersion();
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

	public boolean isNewPageUnderAutomaticPublishingWorkflow() {
		// True only for the -1 placeholder, so a record with published version 0 or higher is a
		// real published version.
		return getPublishedVersion() == CREATE_PAGE_PUBLISHED_PLACEHOLDER_VERSION;
	}

	@Override
	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(PublishedPageAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setDateLastPublished(Calendar dateLastPublished) {
		setDateLastPublished(BravelixDate.toDate(dateLastPublished));
	}

	public void setDateLastPublished(Date dateLastPublished) {
		// Only changes the record in memory; call save() to store it.
		getActiveObject().setDateLastPublished(dateLastPublished);
	}

	public void setPreviouslyPublishedVersion(int previouslyPublishedVersion) {
		getActiveObject().setPreviouslyPublishedVersion(previouslyPublishedVersion);
	}

	public void setPublishedVersion(int publishedVersion) {
		getActiveObject().setPublishedVersion(publishedVersion);
	}

	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}

}
