// Stand-in for the host program's API (not the real host): event: a page is put in the trash.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Published when a page is put in the trash.
 */
public class PageRemoveEvent extends PageEvent {
	/** The event for the page. */
	public PageRemoveEvent(Page page) {
		super(page);
	}
}
