package com.bravelix.contentflow.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.bravelix.core.confluence.Confluence;

public class PageDescendantCount {

	/**
	 * Number of descendants of the page, or only of its direct children; 0 for a blog post or no page.
	 */
	public static int descendantCount(AbstractPage abstractPage, boolean immediateChildrenOnly) {
		if (!(abstractPage instanceof Page)) {
			return 0;
		}
		Page page = (Page) abstractPage;
		return immediateChildrenOnly ? page.getChildren().size() : Confluence.getDescendants(page).size();
	}

}
