// Stand-in for the host program's API (not the real host): event: a page is created.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Published when a page is created.
 */
public class PageCreateEvent extends PageEvent {
	/** The event for the page. */
	public PageCreateEvent(Page page) {
		super(page);
	}
}
