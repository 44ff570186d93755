// Stand-in for the host program's API (not the real host): event: a page moved.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

/**
 * Published when a page is moved; the page already sits in its new place.
 */
public class PageMoveEvent extends PageEvent {
	private final Space oldSpace;

	/** The event for the page, which was in the old space. */
	public PageMoveEvent(Page page, Space oldSpace) {
		super(page);
		this.oldSpace = oldSpace;
	}

	/** The space the page was in before. */
	public Space getOldSpace() {
		return oldSpace;
	}
}
