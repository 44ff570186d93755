// Stand-in for the host program's API (not the real host): an event about a page.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.pages.Page;

/**
 * An event about one page.
 */
public abstract class PageEvent extends ConfluenceEvent {
	private final Page page;

	/** An event about the page. */
	protected PageEvent(Page page) {
		this.page = page;
	}

	/** The page. */
	public Page getPage() {
		return page;
	}

	/** The page as content. */
	public ContentEntityObject getContent() {
		return page;
	}
}
