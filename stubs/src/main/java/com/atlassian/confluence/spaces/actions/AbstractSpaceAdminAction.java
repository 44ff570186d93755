// Stand-in for the host program's API (not the real host): base of space administration actions.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.spring.container.ContainerManager;

/**
 * An action of the space administration screens, for the space's administrators.
 */
public class AbstractSpaceAdminAction extends AbstractSpaceAction {
	@Override
	public boolean isPermitted() {
		return ((PermissionManager) ContainerManager.getComponent("permissionManager"))
				.canAdministerSpace(getAuthenticatedUser(), getSpace());
	}
}
