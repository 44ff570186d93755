// Stand-in for the host program's API (not the real host): event: a page is restored from the trash.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

/**
 * Published when a page is restored from the trash.
 */
public class PageRestoreEvent extends PageEvent {
	/** The event for the page. */
	public PageRestoreEvent(Page page) {
		super(page);
	}
}
