// Stand-in for the host program's API (not the real host): a user of the wiki.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.User;

/**
 * A user with key, full name and e-mail address; the user accessor holds one instance per user.
 */
public class ConfluenceUser implements User {
	private final String name;
	private final UserKey key;
	private final String fullName;
	private final String email;

	/** A user with the given name, key, full name and e-mail address. */
	public ConfluenceUser(String name, UserKey key, String fullName, String email) {
		this.name = name;
		this.key = key;
		this.fullName = fullName;
		this.email = email;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The lasting key. */
	public UserKey getKey() {
		return key;
	}

	/** The full name. */
	public String getFullName() {
		return fullName;
	}

	/** The e-mail address. */
	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return name;
	}
}
