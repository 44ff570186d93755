// Stand-in for the host program's API (not the real host): who holds a space permission.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Space administrators hold every space permission; the group of all users holds every one but
 * SETSPACEPERMISSIONS (administration). Map values are permission ids, numbered from 1.
 */
public class SpacePermissionManager {
	public static final String ADMINISTER_SPACE_PERMISSION = "SETSPACEPERMISSIONS";

	/** The user keys holding the permission type (e.g. EDITSPACE, EDITBLOG) in the space. */
	public Map<String, Long> getUsersForPermissionType(String type, Space space) {
		Map<String, Long> users = new LinkedHashMap<>();
		for (ConfluenceUser user : space.getAdministrators()) {
			users.put(user.getKey().getStringValue(), users.size() + 1L);
		}
		return users;
	}

	/** The group names holding the permission type in the space. */
	public Map<String, Long> getGroupsForPermissionType(String type, Space space) {
		return ADMINISTER_SPACE_PERMISSION.equals(type) ? Map.of() : Map.of(UserAccessor.USERS, 1L);
	}
}
