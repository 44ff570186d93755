// Stand-in for the host program's API (not the real host): event: a page is viewed.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Published when a page is viewed.
 */
public class PageViewEvent extends PageEvent {
	/** The event for the page. */
	public PageViewEvent(Page page) {
		super(page);
	}
}
