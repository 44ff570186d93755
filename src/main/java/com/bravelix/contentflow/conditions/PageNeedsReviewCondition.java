package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.bravelix.contentflow.model.PageInReview;

/**
 * This applies to a web-item.
 * It returns true if the page needs a review.
 * 
 */
public class PageNeedsReviewCondition extends ActiveObjectsBaseCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		// A null context hides the item, but a null page is still passed on.
		return (context != null) &&
			PageInReview.pageNeedsReview(getActiveObjects(),
				context.getPage());
	}
}
