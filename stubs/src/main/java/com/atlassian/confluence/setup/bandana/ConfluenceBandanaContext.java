// Stand-in for the host program's API (not the real host): the scope of stored settings.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.confluence.spaces.Space;

/**
 * Settings scope: one space, or the whole wiki (GLOBAL_CONTEXT).
 */
public class ConfluenceBandanaContext {
	public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext(null);

	private final String spaceKey;

	/** The scope of the space; null gives the global scope. */
	public ConfluenceBandanaContext(Space space) {
		spaceKey = space == null ? null : space.getKey();
	}

	/** The space key, or null for the global scope. */
	public String getSpaceKey() {
		return spaceKey;
	}
}
