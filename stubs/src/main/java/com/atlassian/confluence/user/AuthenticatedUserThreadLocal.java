// Stand-in for the host program's API (not the real host): the user of the current thread.
package com.atlassian.confluence.user;

/**
 * The logged-in user of the current thread; null means anonymous.
 */
public class AuthenticatedUserThreadLocal {
	private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

	/** The current user, or null. */
	public static ConfluenceUser get() {
		return USER.get();
	}

	/** Makes the user current for this thread; null logs out. */
	public static void set(ConfluenceUser user) {
		USER.set(user);
	}
}
