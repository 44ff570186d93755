package com.bravelix.contentflow.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

public class PageCommentCount {

	/**
	 * Number of comments on the page, or 0 if there is no page or the count can't be read.
	 */
	public static long commentCount(AbstractPage abstractPage) {
		// Any failure, including a null page, gives 0 so callers never need to handle an error.
		try {
			return (abstractPage == null) ? 0 : Confluence.getPageManager().getCommentCountOnPage(abstractPage.getId());
		} catch (Exception ex) {
			BravelixLog.logWarning("Failed to read comment count for " + abstractPage);
			return 0;
		}

	}

}
