/*
 * Keeps a stored record for each page restricted by a publishing workflow, holding its page id,
 * space key and a JSON snapshot of the page's view restrictions taken the first time they are
 * asked for. Factories create and save a RestrictedPageAO, and lookups go through
 * RestrictedPageQuery and return a wrapper or null. removeFromPage lifts the workflow restriction
 * through PageRestricter and then deletes the record.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.RestrictedPageAO;
import com.bravelix.contentflow.model.query.RestrictedPageQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.List;

public class RestrictedPage extends AbstractActiveObjectsModel {

	protected RestrictedPageAO activeObject;
	protected Workflow workflow;
	protected ApprovalStep currentApprovalStep;

	public RestrictedPage(ActiveObjects activeObjects, RestrictedPageAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * The space key is looked up from the page id, and the record is saved at once.
	 */
	protected static RestrictedPage create(ActiveObjects activeObjects, long pageId) {
		RestrictedPageAO restrictedPageAO = activeObjects.create(RestrictedPageAO.class);
		restrictedPageAO.setPageId(pageId);
		restrictedPageAO.setSpaceKey(Confluence.getSpaceKey(pageId));
		RestrictedPage restrictedPage = new RestrictedPage(activeObjects, restrictedPageAO);
		restrictedPage.save();
		return restrictedPage;
	}

	protected static RestrictedPage create(ActiveObjects activeObjects,
			AbstractPage abstractPage) {
		return create(activeObjects, abstractPage.getId());
	}

	protected static RestrictedPage create(ActiveObjects activeObjects,
			String pageIdAsString) {
		// Resolves the id string to a page, then goes through the page overload to the id
		// overload.
		return create(activeObjects, Confluence.getPageOrBlogPost(pageIdAsString));
	}

	protected static List<RestrictedPage> fromActiveObjects(ActiveObjects activeObjects,
			RestrictedPageAO[] restrictedPageAOs) {
		List<RestrictedPage> restrictedPages = new ArrayList<RestrictedPage>(restrictedPageAOs.length);
		for (RestrictedPageAO restrictedPageAO : restrictedPageAOs) {
			restrictedPages.add(new RestrictedPage(activeObjects, restrictedPageAO));
		}
		return restrictedPages;
	}

	public static List<RestrictedPage> getAllRestrictedPages(ActiveObjects activeObjects,
			Space space) {
		RestrictedPageQuery query = new RestrictedPageQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getAllRestrictedPages(space.getKey()));
	}

	public static RestrictedPage getRestrictedPage(ActiveObjects activeObjects,
			AbstractPage abstractPage) {
		return getRestrictedPage(activeObjects, abstractPage.getId());
	}

	public static RestrictedPage getRestrictedPage(ActiveObjects activeObjects, String pageIdString) {
		// The string is parsed with BravelixNumber.parseLong before the lookup.
		return getRestrictedPage(activeObjects, BravelixNumber.parseLong(pageIdString));
	}

	public static RestrictedPage getRestrictedPage(ActiveObjects activeObjects, long pageId) {
		RestrictedPageAO restrictedPageAO = getRestrictedPageAO(activeObjects, pageId);
		// Null when the page has no restriction record.
		return restrictedPageAO == null ? null
				: new RestrictedPage(activeObjects, restrictedPageAO);
	}

	public static RestrictedPageAO getRestrictedPageAO(ActiveObjects activeObjects, long pageId) {
		RestrictedPageQuery query = new RestrictedPageQuery(activeObjects);
		return query.getRestrictedPageForPage(pageId);
	}

	@Override
	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public RestrictedPageAO getActiveObject() {
		return activeObject;
	}

	public int getID() {
		return getActiveObject().getID();
	}

	/**
	 * Returns the saved snapshot when there is one; otherwise captures the page's current view
	 * restrictions, stores them as JSON and returns them, so the first call fixes what later calls
	 * see.
	 */
	protected ContentPermissionSet getOriginalPageRestrictions() {

		ContentPermissionSet permissionSet = null;
		String savedRestrictionsJSON = getOriginalPageRestrictionsJSON();
		if (BravelixString.isSet(savedRestrictionsJSON)) {
			// Starts from the page's open view permissions and adds back each permission read from
			// the saved JSON.
			permissionSet = ContentFlowUtils.getOpenViewPermissions(getAbstractPage());
			for (ContentPermission permission : ContentFlowUtils.getContentPermissionsFromJSON(savedRestrictionsJSON)) {
				permissionSet.addContentPermission(permission);
			}
		} else {
			permissionSet = Confluence.getPageViewRestrictions(getAbstractPage());

			// A page with no view restrictions is represented by its open view permissions, so a
			// snapshot is stored even for an unrestricted page.
			if (permissionSet == null) {
				permissionSet = ContentFlowUtils.getOpenViewPermissions(getAbstractPage());
			}

			savedRestrictionsJSON = ContentFlowUtils.toJSON(permissionSet);
			setOriginalPageRestrictionsJSON(savedRestrictionsJSON);
			// Saved right away so the next call takes the first branch and reads the snapshot
			// instead of the restrictions in force at that time.
			save();
		}

		return permissionSet;
	}

	public String getOriginalPageRestrictionsJSON() {
		return getActiveObject().getOriginalRestrictionsJSON();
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

	public String getSpaceName() {
		return Confluence.getSpaceName(getSpaceKey());
	}

	public void removeFromPage() {
		PageRestricter pageRestricter = new PageRestricter(getActiveObjects(), getAbstractPage());
		// The workflow restriction is lifted first, then this record is deleted, so the page no
		// longer shows among the space's restricted pages.
		pageRestricter.unrestrictForPublishingWorkflow();
		delete();
	}

	@Override
	public void save() {
		getActiveObject().save();

	}

	public void setActiveObject(RestrictedPageAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setOriginalPageRestrictionsJSON(String originalRestrictionsJSON) {
		// Changes the record in memory only; save() stores it.
		getActiveObject().setOriginalRestrictionsJSON(originalRestrictionsJSON);

	}

	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}
}
