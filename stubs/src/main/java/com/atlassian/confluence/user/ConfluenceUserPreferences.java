// Stand-in for the host program's API (not the real host): the preferences of a user.
package com.atlassian.confluence.user;

import java.util.Optional;

/**
 * A user's preferences. The stand-in stores none, so every preference is absent.
 */
public class ConfluenceUserPreferences {
	/** The boolean preference of the key; always absent here. */
	public Optional<Boolean> getBoolean(String key) {
		return Optional.empty();
	}
}
