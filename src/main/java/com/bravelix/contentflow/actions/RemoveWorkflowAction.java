/*
 * POST action that removes the workflow from the current page. validate requires space admin
 * rights and that a workflow is present.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.core.confluence.Confluence;

@SuppressWarnings({ "serial" })
public class RemoveWorkflowAction extends ContentFlowActionSupport {

	@Override
	@PermittedMethods(HttpMethod.POST)
	public String execute() throws Exception {
		// Has no null check of its own; the check on the workflow is in validate.
		getPageWorkflow().removeFromPage();
		return SUCCESS;
	}

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.canAdministerSpace(getSpace())) {
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
		}
		if (getPageWorkflow() == null) {
			addActionError(getText("com.bravelix.contentflow.no.workflow.applied"));
		}
	}

}
