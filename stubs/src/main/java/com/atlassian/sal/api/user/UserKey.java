// Stand-in for the host program's API (not the real host): the lasting key of a user.
package com.atlassian.sal.api.user;

/**
 * The key of a user, which stays when the user name changes.
 */
public record UserKey(String value) {
	/** The key as text. */
	public String getStringValue() {
		return value;
	}
}
