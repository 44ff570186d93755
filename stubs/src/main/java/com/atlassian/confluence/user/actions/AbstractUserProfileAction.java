// Stand-in for the host program's API (not the real host): base of the user profile actions.
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * An action of the current user's profile screens.
 */
public class AbstractUserProfileAction extends ConfluenceActionSupport {
	/**
	 * The user whose profile is shown: the logged-in user.
	 */
	public ConfluenceUser getUser() {
		return getAuthenticatedUser();
	}
}
