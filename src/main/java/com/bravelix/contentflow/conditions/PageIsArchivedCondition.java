/*
 * Shows a web item when Archiver reports the context's page as archived, using the injected
 * ActiveObjects handle for the lookup.
 */
package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.bravelix.contentflow.model.Archiver;

public class PageIsArchivedCondition extends ActiveObjectsBaseCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		return Archiver.isArchived(getActiveObjects(), context.getPage());
	}
}
