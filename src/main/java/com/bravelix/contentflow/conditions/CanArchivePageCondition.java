/*
 * Shows a web item only when the context has a page and Archiver.canArchive allows it. The null
 * check short-circuits before Archiver sees the page.
 */
package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.bravelix.contentflow.model.Archiver;

public class CanArchivePageCondition extends ActiveObjectsBaseCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		return (context.getPage() != null)
			&& (Archiver.canArchive(getActiveObjects(), context.getPage()));
	}
}
