package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.contentflow.model.ao.PageActivityAO;
import com.bravelix.contentflow.model.query.PageActivityQuery;

public class PageViewCount {

	/**
	 * Views of the page summed over all its stored activity records, or 0 if there is no page.
	 */
	public static int viewCount(AbstractPage abstractPage) {
		if (abstractPage == null) {
			return 0;
		}
		// Macros get no ActiveObjects injected, so it is taken from the host's components.
		ActiveObjects activeObjects = (ActiveObjects) ContainerManager.getComponent("activeObjects");
		int count = 0;
		for (PageActivityAO pageActivityAO : new PageActivityQuery(activeObjects).getAllPageActivityHistory(abstractPage.getId())) {
			count += pageActivityAO.getViewCount();
		}
		return count;
	}

}
