// Stand-in for the host program's API (not the real host): a page restriction.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The permissions of one type (view or edit) on one piece of content; empty means unrestricted.
 */
public class ContentPermissionSet {
	private final String type;
	private final List<ContentPermission> permissions = new ArrayList<>();

	/** An empty set of the type for the content. */
	public ContentPermissionSet(String type, ContentEntityObject owningContent) {
		this.type = type;
	}

	/** Adds the permission. */
	public void addContentPermission(ContentPermission permission) {
		permissions.add(permission);
	}

	/** The permissions not in the given collection. */
	public List<ContentPermission> getAllExcept(Collection<ContentPermission> excluded) {
		return permissions.stream().filter(permission -> !excluded.contains(permission)).toList();
	}

	/** True when it holds no permission. */
	public boolean isEmpty() {
		return permissions.isEmpty();
	}

	@Override
	public String toString() {
		return type + " " + permissions;
	}
}
