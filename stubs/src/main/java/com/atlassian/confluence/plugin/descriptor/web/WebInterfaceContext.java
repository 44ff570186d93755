// Stand-in for the host program's API (not the real host): what a web item or condition sees of the current screen.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;

/**
 * The page of the current screen.
 */
public interface WebInterfaceContext {
	AbstractPage getPage();
}
