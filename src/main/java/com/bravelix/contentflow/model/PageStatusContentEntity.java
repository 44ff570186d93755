/*
 * Stores the link from a page id, held in the ceoId column, to its PageStatus in one
 * PageStatusContentEntityAO row, and keeps a matching Confluence label on the page. Static helpers
 * look the link up by page or by id, create it, and test whether a status is used by any page.
 * setPageStatus moves a page between statuses in three steps: remove the old status label, create,
 * update or delete the row, then add the new label. The linked PageStatus is built lazily from the
 * row and cached.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.contentflow.model.ao.PageStatusContentEntityAO;
import com.bravelix.contentflow.model.query.PageStatusContentEntityQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a page, by its ContentEntity id, to the PageStatus assigned to it.
 */
public class PageStatusContentEntity extends AbstractActiveObjectsModel {

	/**
	 * Backing row that holds the page id and the reference to the status row.
	 */
	protected PageStatusContentEntityAO activeObject;
	/**
	 * Pointer to a status field describing how this page should be handled.
	 */
	protected PageStatus pageStatus;

	public PageStatusContentEntity(ActiveObjects activeObjects,
			PageStatusContentEntityAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * A null page yields null without touching storage.
	 */
	public static PageStatusContentEntity create(ActiveObjects activeObjects,
			AbstractPage abstractPage, PageStatus pageStatus) {
		return abstractPage == null ? null : create(activeObjects,
				abstractPage.getId(), pageStatus);
	}

	public static PageStatusContentEntity create(ActiveObjects activeObjects,
			long pageId, PageStatus pageStatus) {
		// No row is created without a status or for page id 0; null is returned instead.
		if (pageStatus == null || pageId == 0) {
			return null;
		}
		PageStatusContentEntityAO pageStatusContentEntityAO = activeObjects
				.create(PageStatusContentEntityAO.class);
		pageStatusContentEntityAO.setCeoId(pageId);
		pageStatusContentEntityAO.setPageStatusAO(pageStatus.getActiveObject());
		PageStatusContentEntity pageStatusContentEntity = new PageStatusContentEntity(
				activeObjects, pageStatusContentEntityAO);
		pageStatusContentEntity.save();
		return pageStatusContentEntity;
	}

	protected static List<PageStatusContentEntity> fromActiveObjects(
			ActiveObjects activeObjects,
			PageStatusContentEntityAO[] pageStatusContentEntityAOs) {
		List<PageStatusContentEntity> pageStatusContentEntities = new ArrayList<PageStatusContentEntity>(
				pageStatusContentEntityAOs.length);
		// Wraps each row in array order; an empty array gives an empty list.
		for (PageStatusContentEntityAO pageStatusContentEntityAO : pageStatusContentEntityAOs) {
			pageStatusContentEntities.add(new PageStatusContentEntity(activeObjects,
					pageStatusContentEntityAO));
		}
		return pageStatusContentEntities;
	}

	// Page Status interaction methods:
	public static PageStatusContentEntity getPageStatusContentEntity(
			ActiveObjects activeObjects, AbstractPage abstractPage) {
		return abstractPage == null ? null : getPageStatusContentEntity(
				activeObjects, abstractPage.getId());
	}

	public static PageStatusContentEntity getPageStatusContentEntity(
			ActiveObjects activeObjects, long pageId) {

		// One row is expected per page id; null means the page has no status assigned.
		PageStatusContentEntityAO pageStatusContentEntityAO = getPageStatusContentEntityAO(
				activeObjects, pageId);
		return pageStatusContentEntityAO == null ? null
				: new PageStatusContentEntity(activeObjects,
						pageStatusContentEntityAO);
	}

	public static PageStatusContentEntityAO getPageStatusContentEntityAO(
			ActiveObjects activeObjects, long pageId) {
		PageStatusContentEntityQuery query = new PageStatusContentEntityQuery(
				activeObjects);
		return query.getPageStatusContentEntityForPage(pageId);
	}

	/**
	 * Returns the page's status link like getPageStatusContentEntity, but calls getId() directly,
	 * so a null page throws NullPointerException.
	 */
	public static PageStatusContentEntity getPageWorkflow(
			ActiveObjects activeObjects, AbstractPage abstractPage) {
		return getPageStatusContentEntity(activeObjects, abstractPage.getId());
	}

	public static PageStatusContentEntity getPageWorkflow(
			ActiveObjects activeObjects, String pageIdString) {
		// The string is parsed as the long page id.
		return getPageStatusContentEntity(activeObjects,
				BravelixNumber.parseLong(pageIdString));
	}

	public static boolean hasPageStatus(ActiveObjects activeObjects,
			AbstractPage abstractPage) {
		return abstractPage == null ? false : hasPageStatus(activeObjects,
				abstractPage.getId());
	}

	public static boolean hasPageStatus(ActiveObjects activeObjects, long pageId) {
		PageStatusContentEntity pageStatusContentEntity = getPageStatusContentEntity(
				activeObjects, pageId);
		return pageStatusContentEntity != null;
	}

	public static boolean isInUse(ActiveObjects activeObjects,
			PageStatus pageStatus) {
		// A null status counts as not in use; otherwise it is in use when at least one page row
		// points at it.
		if (pageStatus == null) {
			return false;
		}
		PageStatusContentEntityQuery query = new PageStatusContentEntityQuery(
				activeObjects);
		return query.getPageStatusContentEntitiesForPageStatus(pageStatus).length > 0;
	}

	public static PageStatusContentEntity setPageStatus(
			ActiveObjects activeObjects, AbstractPage abstractPage,
			PageStatus status) {
		return abstractPage == null ? null : setPageStatus(activeObjects,
				abstractPage.getId(), status);
	}

	public static PageStatusContentEntity setPageStatus(
			ActiveObjects activeObjects, long pageId, PageStatus status) {
		PageStatusContentEntity pageStatusContentEntity = PageStatusContentEntity
				.getPageStatusContentEntity(activeObjects, pageId);
		// The page is resolved before anything changes; an id with no page or blog post is logged
		// at debug level and returns null with no row or label changes.
		AbstractPage abstractPage = Confluence.getPageOrBlogPost(pageId);
		if (abstractPage == null) {
			BravelixLog
					.logDebug("Attempted to change page status on a page id for which no page exists: "
							+ pageId);
			return null;
		}
		// The old label is removed even when the new status is the same one; it is added back
		// below, so setting Draft on a page already labelled draft ends with the draft label still
		// present.
		if (pageStatusContentEntity != null) {
			// Need to remove the old status label:
			String oldLabel = pageStatusContentEntity.getPageStatusLabel();
			if (BravelixString.isSet(oldLabel)) {
				Confluence.removeLabel(oldLabel, abstractPage);
			}
		}
		// Add page status to a page:
		if (pageStatusContentEntity == null) {
			pageStatusContentEntity = PageStatusContentEntity.create(
					activeObjects, pageId, status);
		} else {
			// Update the page status:
			if (status != null) {
				// The instance setPageStatus saves immediately, so the following save() writes the
				// same row a second time.
				pageStatusContentEntity.setPageStatus(status);
				pageStatusContentEntity.save();
			} else {
				// A null status removes the existing page status:
				pageStatusContentEntity.delete();
			}
		}
		// The new label is added only for a non-null status whose label is set; a status with an
		// empty label leaves the page unlabelled.
		if (status != null) {
			// Add the label for the new page status:
			String newLabel = status.getLabel();
			if (BravelixString.isSet(newLabel)) {
				Confluence.addLabel(newLabel, abstractPage);
			}
		}
		// Returns null when the page is missing or nothing was created; after a removal it returns
		// the entity whose row was just deleted.
		return pageStatusContentEntity;
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		// Resolved from the stored page id on each call; it is not cached.
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public PageStatusContentEntityAO getActiveObject() {
		return activeObject;
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public long getPageId() {
		return getActiveObject().getCeoId();
	}

	public PageStatus getPageStatus() {
		// Built on the first call from the row's linked status row and cached; the instance
		// setPageStatus replaces this cache.
		if (pageStatus == null) {
			pageStatus = new PageStatus(getActiveObjects(),
					getActiveObject().getPageStatusAO());
		}
		return pageStatus;
	}

	public String getPageStatusLabel() {
		return getPageStatus() != null ? getPageStatus().getLabel() : null;
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(PageStatusContentEntityAO activeObject) {
		this.activeObject = activeObject;
	}

	/**
	 * Updates the cache and the row together and saves at once; a null status fails when
	 * getActiveObject() is called on it, which is why the static setPageStatus deletes the row
	 * instead.
	 */
	public void setPageStatus(PageStatus pageStatus) {
		this.pageStatus = pageStatus;
		getActiveObject().setPageStatusAO(pageStatus.getActiveObject());
		save();
	}

}
