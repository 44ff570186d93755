// Stand-in for the host program's API (not the real host): a user of the wiki.
package com.atlassian.user;

/**
 * A user, known by name.
 */
public interface User {
	/** The user name. */
	String getName();
}
