/*
 * Lists the workflows available in a space on a GET. execute() clears the cached list so that
 * getAvailableWorkflows reloads it on first use. The view can also ask for each template whether
 * the current permissions allow deleting it, and it can read the space's automatic workflow, which
 * is looked up again on each call.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.Workflow;

import java.util.List;

@SuppressWarnings("serial")
public class ViewWorkflowsAction extends ContentFlowActionSupport {
	public boolean canDeleteWorkflowTemplate(Workflow template) {
		return getWorkflowPermissions().canDelete(template);
	}

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		// Clears the cache so the next read of the list reloads it for the current space key.
		workflows = null;
		return SUCCESS;
	}

	protected List<Workflow> workflows;

	public List<Workflow> getAvailableWorkflows() {
		if (workflows == null) {
			workflows = Workflow.getAvailableWorkflows(getActiveObjects(),
					getSpaceKey());
		}
		return workflows;
	}

	public boolean isHandlingTemplate() {
		return true;
	}

	public Workflow getSpaceAutomaticWorkflow() {
		return ContentFlowConfiguration.getAutomaticWorkflow(
				getActiveObjects(), getSpaceKey());
	}
}
