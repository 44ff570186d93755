/*
 * Shows a web item when Publisher reports the context's page can switch to its unpublished
 * version, passing the injected ActiveObjects handle along.
 */
package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.bravelix.contentflow.model.Publisher;

public class CanSwitchToUnpublishedVersionCondition
	extends ActiveObjectsBaseCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		return Publisher.canSwitchToUnpublishedVersion(getActiveObjects(),
			context.getPage());
	}
}
