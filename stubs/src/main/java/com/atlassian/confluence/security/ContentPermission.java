// Stand-in for the host program's API (not the real host): one entry of a page restriction.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Permits one user or one group to view or edit restricted content.
 */
public class ContentPermission {
	public static final String VIEW_PERMISSION = "View";
	public static final String EDIT_PERMISSION = "Edit";

	private final String type;
	private final ConfluenceUser userSubject;
	private final String groupName;

	private ContentPermission(String type, ConfluenceUser userSubject, String groupName) {
		this.type = type;
		this.userSubject = userSubject;
		this.groupName = groupName;
	}

	/** A permission of the type for the user. */
	public static ContentPermission createUserPermission(String type, ConfluenceUser user) {
		return new ContentPermission(type, user, null);
	}

	/** A permission of the type for the group. */
	public static ContentPermission createGroupPermission(String type, String groupName) {
		return new ContentPermission(type, null, groupName);
	}

	/** VIEW_PERMISSION or EDIT_PERMISSION. */
	public String getType() {
		return type;
	}

	/** The permitted user, or null. */
	public ConfluenceUser getUserSubject() {
		return userSubject;
	}

	/** The permitted group, or null. */
	public String getGroupName() {
		return groupName;
	}

	/** True when it permits a user. */
	public boolean isUserPermission() {
		return userSubject != null;
	}

	/** True when it permits a group. */
	public boolean isGroupPermission() {
		return groupName != null;
	}

	@Override
	public String toString() {
		return isUserPermission() ? "user " + userSubject : "group " + groupName;
	}
}
