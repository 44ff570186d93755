// Stand-in for the host program's API (not the real host): a versioned piece of content.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.renderer.RenderContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content with id, title, versioned body, dates, labels and restrictions. Each save keeps the old
 * state as a history object (same id, isLatestVersion false).
 */
public abstract class ContentEntityObject implements Cloneable {
	private final long id;
	private final String title;
	private final ConfluenceUser creator;
	private Date creationDate = new Date();
	private BodyContent bodyContent;
	private int version = 1;
	private Date lastModificationDate = creationDate;
	private boolean deleted;
	private ContentEntityObject latestVersion = this;
	private final List<ContentEntityObject> previousVersions = new ArrayList<>();
	private final List<Label> labels = new ArrayList<>();
	private final Map<String, ContentPermissionSet> permissionSets = new HashMap<>();

	/** Version 1 of new content, created now by the creator. */
	protected ContentEntityObject(long id, String title, String body, ConfluenceUser creator) {
		this.id = id;
		this.title = title;
		this.creator = creator;
		bodyContent = new BodyContent(body);
	}

	/** "page", "blogpost", ... */
	public abstract String getType();

	/** The id. */
	public long getId() {
		return id;
	}

	/** The id as text. */
	public String getIdAsString() {
		return String.valueOf(id);
	}

	/** The title. */
	public String getTitle() {
		return title;
	}

	/** The title as shown. */
	public String getDisplayTitle() {
		return title;
	}

	/** The version number, from 1. */
	public int getVersion() {
		return version;
	}

	/** The body of this version. */
	public BodyContent getBodyContent() {
		return bodyContent;
	}

	/** The body text of this version. */
	public String getBodyAsString() {
		return bodyContent.getBody();
	}

	/** The user who created the content. */
	public ConfluenceUser getCreator() {
		return creator;
	}

	/** When the content was created. */
	public Date getCreationDate() {
		return creationDate;
	}

	/** When this version was saved. */
	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	/** Sets when this version was saved. */
	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	/** Moves the creation and modification dates of this content and its history the days back. */
	public void passDays(int days) {
		List<ContentEntityObject> versions = new ArrayList<>(previousVersions);
		versions.add(this);
		for (ContentEntityObject version : versions) {
			version.creationDate = new Date(version.creationDate.getTime() - days * 86400000L);
			version.lastModificationDate = new Date(version.lastModificationDate.getTime() - days * 86400000L);
		}
	}

	/** True when the content is in the trash. */
	public boolean isDeleted() {
		return deleted;
	}

	/** Puts the content in the trash or takes it out. */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/** False for history objects. */
	public boolean isLatestVersion() {
		return latestVersion == this;
	}

	/** The current version. */
	public ContentEntityObject getLatestVersion() {
		return latestVersion;
	}

	/** The history objects of the current version, oldest first. */
	public List<ContentEntityObject> getPreviousVersions() {
		return latestVersion.previousVersions;
	}

	/** Keeps the current state as a history object, then saves the body as the next version. */
	public void saveNewVersion(String body) {
		try {
			previousVersions.add((ContentEntityObject) clone());
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		version++;
		bodyContent = new BodyContent(body);
		lastModificationDate = new Date();
	}

	/** The labels (modifiable). */
	public List<Label> getLabels() {
		return labels;
	}

	/** The restrictions of the type (ContentPermission.VIEW_PERMISSION or EDIT_PERMISSION), or null. */
	public ContentPermissionSet getContentPermissionSet(String type) {
		return permissionSets.get(type);
	}

	/** Sets the restrictions of the type; null removes them. */
	public void setContentPermissionSet(String type, ContentPermissionSet permissionSet) {
		if (permissionSet == null) {
			permissionSets.remove(type);
		} else {
			permissionSets.put(type, permissionSet);
		}
	}

	/** A render context for this content. */
	public RenderContext toPageContext() {
		return new RenderContext(this);
	}

	@Override
	public String toString() {
		return title;
	}
}
