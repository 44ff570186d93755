// Stand-in for the host program's API (not the real host): the spaces.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the spaces by key.
 */
public class SpaceManager {
	private final Map<String, Space> spaces = new LinkedHashMap<>();

	/** Creates a space with the administrators. */
	public Space createSpace(String key, String name, Collection<ConfluenceUser> administrators) {
		Space space = new Space(key, name);
		space.getAdministrators().addAll(administrators);
		spaces.put(key, space);
		return space;
	}

	/** The space with the key, or null (also for a null key). */
	public Space getSpace(String key) {
		return spaces.get(key);
	}

	/** All spaces, in creation order. */
	public List<Space> getAllSpaces() {
		return new ArrayList<>(spaces.values());
	}
}
