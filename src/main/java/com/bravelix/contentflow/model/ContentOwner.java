package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.bravelix.contentflow.model.ao.ContentOwnerAO;
import com.bravelix.contentflow.model.query.ContentOwnerQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

/**
 * Save and load Content Owners.
 */
public class ContentOwner extends AbstractActiveObjectsModel {

	/**
	 * Each row created here is either a space owner (space key set) or a page owner (page ID set),
	 * never both.
	 */
	protected ContentOwnerAO activeObject;

	protected ContentOwner(ActiveObjects activeObjects, ContentOwnerAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	protected static ContentOwner create(ActiveObjects activeObjects, ConfluenceUser user, String spaceKey, Long pageId) {
		ContentOwnerAO contentOwnerAO = activeObjects.create(ContentOwnerAO.class);
		// A set space key wins. The page ID is stored only when the key is unset, so the public
		// overloads pass null for the part they don't use.
		if (BravelixString.isSet(spaceKey)) {
			contentOwnerAO.setSpaceKey(spaceKey);
		} else {
			contentOwnerAO.setPageId(pageId);
		}
		// The user must not be null here, because its key is read without a check.
		contentOwnerAO.setUserKey(user.getKey().getStringValue());
		ContentOwner contentOwner = new ContentOwner(activeObjects, contentOwnerAO);
		contentOwner.save();
		return contentOwner;
	}

	/**
	 * Creates a page owner for a single page or blog post.
	 */
	public static ContentOwner create(ActiveObjects activeObjects, ConfluenceUser user, long pageId) {
		return create(activeObjects, user, null, pageId);
	}

	/**
	 * Creates a space owner for the given space.
	 */
	public static ContentOwner create(ActiveObjects activeObjects, ConfluenceUser user, String spaceKey) {
		return create(activeObjects, user, spaceKey, null);
	}

	protected static BravelixList<ContentOwner> fromActiveObjects(ActiveObjects activeObjects, ContentOwnerAO[] contentOwnerAOs) {
		BravelixList<ContentOwner> contentOwners = new BravelixList(contentOwnerAOs.length);
		for (ContentOwnerAO contentOwnerAO : contentOwnerAOs) {
			contentOwners.add(new ContentOwner(activeObjects, contentOwnerAO));
		}
		return contentOwners;
	}

	/**
	 * Returns the page owner for the given page ID, or null if none is found.
	 */
	public static ContentOwner getContentOwner(ActiveObjects activeObjects, long pageId) {
		ContentOwnerQuery query = new ContentOwnerQuery(activeObjects);
		ContentOwnerAO contentOwnerAO = query.getContentOwner(pageId);
		return contentOwnerAO == null ? null : new ContentOwner(activeObjects, contentOwnerAO);
	}

	/**
	 * Returns the Space owner for the given space key, or null if none is found.
	 */
	public static ContentOwner getContentOwner(ActiveObjects activeObjects, String spaceKey) {
		ContentOwnerQuery query = new ContentOwnerQuery(activeObjects);
		ContentOwnerAO contentOwnerAO = query.getContentOwner(spaceKey);
		return contentOwnerAO == null ? null : new ContentOwner(activeObjects, contentOwnerAO);
	}

	/**
	 * Returns the ContentOwner for the page if an entry exists. Creates a ContentOwner object if none is found
	 * and sets the given user as the owner.
	 */
	public static ContentOwner getOrCreateContentOwner(ActiveObjects activeObjects, ConfluenceUser user, long pageId) {
		// Finds the row by page ID first. Creating a row also records the given user as owner.
		ContentOwner contentOwner = getContentOwner(activeObjects, pageId);
		if (contentOwner == null) {
			contentOwner = create(activeObjects, user, pageId);
		}
		return contentOwner;
	}

	/**
	 * Returns the ContentOwner for the space if an entry exists. Creates a ContentOwner object if none is found
	 * and sets the given user as the owner.
	 */
	public static ContentOwner getOrCreateContentOwner(ActiveObjects activeObjects, ConfluenceUser user, String spaceKey) {
		// Finds the row by space key first. Creating a row also records the given user as owner.
		ContentOwner contentOwner = getContentOwner(activeObjects, spaceKey);
		if (contentOwner == null) {
			contentOwner = create(activeObjects, user, spaceKey);
		}
		return contentOwner;
	}

	/**
	 * Sets the content owner for the page and saves the object to AO.
	 */
	public static void setContentOwner(ActiveObjects activeObjects, ConfluenceUser user, long pageId) {
		ContentOwner contentOwner = getOrCreateContentOwner(activeObjects, user, pageId);
		// For an existing row this replaces the owner. A null user leaves the stored owner
		// unchanged.
		contentOwner.setOwner(user);
		contentOwner.save();
	}

	public static void setContentOwner(ActiveObjects activeObjects, ConfluenceUser user, String spaceKey) {
		ContentOwner contentOwner = getOrCreateContentOwner(activeObjects, user, spaceKey);
		// For an existing row this replaces the owner. A null user leaves the stored owner
		// unchanged.
		contentOwner.setOwner(user);
		contentOwner.save();
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	/**
	 * Meaningful only for page owner rows. Space owner rows carry no page ID from create.
	 */
	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public ContentOwnerAO getActiveObject() {
		return activeObject;
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	/**
	 * Meaningful only for space owner rows.
	 */
	public Space getSpace() {
		return Confluence.getSpace(getSpaceKey());
	}

	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	public ConfluenceUser getUser() {
		return Confluence.getConfluenceUserByUserKey(getUserKey());
	}

	public String getUserKey() {
		return getActiveObject().getUserKey();
	}

	public String getUserName() {
		ConfluenceUser user = getUser();
		return user == null ? null : user.getName();
	}

	public String getFullName() {
		ConfluenceUser user = getUser();
		return  user == null ? null : user.getFullName();
	}

	public String getFullNameWithUserName() {
		// Gives "" when the user key no longer resolves; otherwise "Full Name (username)".
		return getUser() == null ? "" : getFullName() + " (" + getUserName() + ")";
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(ContentOwnerAO activeObject) {
		this.activeObject = activeObject;
	}

	/**
	 * Does not save; the caller must call save().
	 */
	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}

	public void setOwner(ConfluenceUser user) {
		// A null user is ignored, so the stored owner is kept.
		if (user != null) {
			getActiveObject().setUserKey(user.getKey().getStringValue());
		}
	}

}
