package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.bravelix.contentflow.model.ao.ArchivedPageAO;
import com.bravelix.contentflow.model.query.ArchivedPageQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps one ArchivedPageAO row: where a page was archived from, when, by whom and why. Instances
 * sort by date archived, newest first.
 */
public class ArchivedPage extends AbstractActiveObjectsModel implements Comparable<ArchivedPage> {

	protected ArchivedPageAO activeObject;

	public ArchivedPage(ActiveObjects activeObjects, ArchivedPageAO activeObject) {
		super(activeObjects);
		this.activeObject = activeObject;
	}

	/**
	 * Records the page's current space and parent, so call it before the page is moved or trashed.
	 */
	public static ArchivedPage create(ActiveObjects activeObjects, AbstractPage abstractPage, ArchiveReason reason) {
		ArchivedPageAO activeObject = activeObjects.create(ArchivedPageAO.class);
		activeObject.setPageId(abstractPage.getId());
		activeObject.setDateArchived(new Date());
		activeObject.setOriginalSpaceKey(Confluence.getSpaceKey(abstractPage));
		// Blog posts and top-level pages keep 0 as parent id.
		Page parent = (abstractPage instanceof Page) ? Confluence.getParent((Page) abstractPage) : null;
		activeObject.setOriginalParentPageId(parent == null ? 0 : parent.getId());
		activeObject.setUser(Confluence.getUsername());
		activeObject.setReason(reason.name());
		ArchivedPage archivedPage = new ArchivedPage(activeObjects, activeObject);
		archivedPage.save();
		return archivedPage;
	}

	/**
	 * Null when the page has no archive record.
	 */
	public static ArchivedPage getArchivedPageForPage(ActiveObjects activeObjects, long pageId) {
		ArchivedPageAO activeObject = new ArchivedPageQuery(activeObjects).getArchivedPageForPage(pageId);
		return activeObject == null ? null : new ArchivedPage(activeObjects, activeObject);
	}

	public static ArchivedPage getArchivedPageForPage(ActiveObjects activeObjects, String pageIdString) {
		return getArchivedPageForPage(activeObjects, Long.parseLong(pageIdString));
	}

	/**
	 * Null for a null page.
	 */
	public static ArchivedPage getArchivedPageForPage(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return abstractPage == null ? null : getArchivedPageForPage(activeObjects, abstractPage.getId());
	}

	/**
	 * Pages archived from the space, in no particular order.
	 */
	public static List<ArchivedPage> getArchivedPages(ActiveObjects activeObjects, String spaceKey) {
		List<ArchivedPage> archivedPages = new ArrayList<ArchivedPage>();
		for (ArchivedPageAO activeObject : new ArchivedPageQuery(activeObjects).getArchivedPages(spaceKey)) {
			archivedPages.add(new ArchivedPage(activeObjects, activeObject));
		}
		return archivedPages;
	}

	public int compareTo(ArchivedPage archivedPage) {
		return archivedPage.getDateArchived().compareTo(getDateArchived());
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public ArchivedPageAO getActiveObject() {
		return activeObject;
	}

	public Date getDateArchived() {
		return getActiveObject().getDateArchived();
	}

	/**
	 * Null when the page had no parent or the parent no longer exists.
	 */
	public AbstractPage getOriginalParentPage() {
		long parentId = getActiveObject().getOriginalParentPageId();
		return parentId == 0 ? null : Confluence.getPageOrBlogPost(parentId);
	}

	public String getOriginalSpaceKey() {
		return getActiveObject().getOriginalSpaceKey();
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	/**
	 * The ArchiveReason name.
	 */
	public String getReason() {
		return getActiveObject().getReason();
	}

	/**
	 * Username of who archived the page.
	 */
	public String getUser() {
		return getActiveObject().getUser();
	}

	public void save() {
		getActiveObject().save();
	}

	/**
	 * Removes this record, then restores the page from the trash or moves it from the archive space
	 * back under its original parent (to the top of its original space when that parent is deleted
	 * or elsewhere).
	 */
	public void unarchive() {
		AbstractPage abstractPage = getAbstractPage();
		String spaceKey = getOriginalSpaceKey();
		AbstractPage parent = getOriginalParentPage();
		// Deleted first, so the restore event finds no record left to clean up.
		delete();
		if (abstractPage == null) {
			return;
		}
		if (abstractPage.isDeleted()) {
			Confluence.getPageManager().restorePage(abstractPage);
		} else if (!spaceKey.equals(Confluence.getSpaceKey(abstractPage))) {
			boolean parentUsable = parent instanceof Page && !parent.isDeleted()
				&& spaceKey.equals(Confluence.getSpaceKey(parent));
			Confluence.getPageManager().movePage(abstractPage, spaceKey, parentUsable ? parent.getId() : null);
		}
	}
}
