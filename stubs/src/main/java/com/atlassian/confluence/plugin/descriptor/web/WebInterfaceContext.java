// Stand-in for the host program's API (not the real host): what a web item or condition sees of the current screen.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * The page, space and user of the current screen.
 */
public interface WebInterfaceContext {
	AbstractPage getPage();

	Space getSpace();

	ConfluenceUser getCurrentUser();

	Object getParameter(String key);
}
