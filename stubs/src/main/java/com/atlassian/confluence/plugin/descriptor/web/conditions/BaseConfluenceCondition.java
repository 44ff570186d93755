// Stand-in for the host program's API (not the real host): base of web-item conditions.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

/**
 * A condition deciding whether a web item shows.
 */
public abstract class BaseConfluenceCondition {
	/**
	 * Whether the item shows; the context map holds the WebInterfaceContext under "webInterfaceContext".
	 */
	public boolean shouldDisplay(Map<String, Object> context) {
		return shouldDisplay((WebInterfaceContext) context.get("webInterfaceContext"));
	}

	protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
