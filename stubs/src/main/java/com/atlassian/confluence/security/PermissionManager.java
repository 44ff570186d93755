// Stand-in for the host program's API (not the real host): who may view, edit and administer.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.util.Collection;
import java.util.List;

/**
 * Host administrators may do everything. Other logged-in users may view and edit content unless
 * its view or edit restriction leaves them out; anonymous users may do nothing. Space
 * administrators administer their space.
 */
public class PermissionManager {
	private final UserAccessor userAccessor;

	/** Permissions over the users and groups of the accessor. */
	public PermissionManager(UserAccessor userAccessor) {
		this.userAccessor = userAccessor;
	}

	/** True for host administrators. */
	public boolean isAdministrator(ConfluenceUser user) {
		return user != null && userAccessor.hasMembership(UserAccessor.ADMINISTRATORS, user);
	}

	/** True when the user may view the content. */
	public boolean canView(ConfluenceUser user, ContentEntityObject content) {
		return isAdministrator(user) || user != null && permits(user, content, ContentPermission.VIEW_PERMISSION);
	}

	/** True when the user may edit the content. */
	public boolean canEdit(ConfluenceUser user, ContentEntityObject content) {
		return isAdministrator(user) || canView(user, content) && permits(user, content, ContentPermission.EDIT_PERMISSION);
	}

	/** True for host administrators and the space's administrators. */
	public boolean canAdministerSpace(ConfluenceUser user, Space space) {
		return isAdministrator(user) || space != null && space.getAdministrators().contains(user);
	}

	/** Replaces the content's restriction of the type; no permissions removes it. */
	public void setContentPermissions(Collection<ContentPermission> permissions, ContentEntityObject content, String type) {
		ContentPermissionSet permissionSet = permissions.isEmpty() ? null : new ContentPermissionSet(type, content);
		permissions.forEach(permission -> permissionSet.addContentPermission(permission));
		content.getLatestVersion().setContentPermissionSet(type, permissionSet);
	}

	private boolean permits(ConfluenceUser user, ContentEntityObject content, String type) {
		ContentPermissionSet permissionSet = content.getLatestVersion().getContentPermissionSet(type);
		return permissionSet == null || permissionSet.getAllExcept(List.of()).stream()
				.anyMatch(permission -> user.equals(permission.getUserSubject())
						|| permission.isGroupPermission() && userAccessor.hasMembership(permission.getGroupName(), user));
	}
}
