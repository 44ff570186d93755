package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bravelix.contentflow.settings.ContentFlowSettings;

/**
 * This applies to a web-item. It returns true if ContentFlow is enabled.
 * 
 */
public class GloballyEnabledCondition extends BaseConfluenceCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		// Ignores the context, so the item shows or hides the same way on every page.
		return ContentFlowSettings.isContentFlowsEnabledGlobally();
	}
}
