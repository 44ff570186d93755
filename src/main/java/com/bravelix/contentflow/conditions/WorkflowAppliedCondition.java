/*
 * Shows a web item whenever PageWorkflow finds any workflow attached to the context's page, judged
 * only by a non-null lookup result.
 */
package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.bravelix.contentflow.model.PageWorkflow;

public class WorkflowAppliedCondition extends ActiveObjectsBaseCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		return PageWorkflow.getPageWorkflow(getActiveObjects(),
			context.getPage()) != null;
	}
}
