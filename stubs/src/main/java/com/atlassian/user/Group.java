// Stand-in for the host program's API (not the real host): a group of users.
package com.atlassian.user;

/**
 * A named group; the user accessor keeps its members.
 */
public class Group {
	private final String name;

	/** A group with the given name. */
	public Group(String name) {
		this.name = name;
	}

	/** The group name. */
	public String getName() {
		return name;
	}
}
