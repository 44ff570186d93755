// Stand-in for the host program's API (not the real host): event: a page is saved as a new version.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Published when a page is saved as a new version.
 */
public class PageUpdateEvent extends PageEvent {
	/** The event for the page. */
	public PageUpdateEvent(Page page) {
		super(page);
	}
}
