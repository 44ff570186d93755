/*
 * Supplies Confluence's space-admin workflows screen. execute() only clears the cached workflow
 * list; the template then reads the available workflows, which are loaded once per request and
 * cached. It also reads the space's configuration, its automatic workflow, whether workflows can
 * be used in the space, and the global enable setting. Each of these other getters queries again
 * on every call. ActiveObjects must be injected through the setter before any getter runs.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.settings.ContentFlowSettings;

import java.util.List;

public class SpaceWorkflowsAction extends AbstractSpaceAdminAction {
	protected ActiveObjects activeObjects;

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		// Clears the cache so that the next getAvailableWorkflows call reloads the list for the
		// current space key.
		workflows = null;
		return SUCCESS;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public Workflow getAutomaticWorkflow() {
		return ContentFlowConfiguration.getAutomaticWorkflow(
				getActiveObjects(), getSpaceKey());
	}

	public boolean getCanUseWorkflows() {
		return ContentFlowConfiguration.canUseWorkflows(getActiveObjects(),
				getSpaceKey());
	}

	public ContentFlowConfiguration getConfiguration() {
		return ContentFlowConfiguration.forSpace(getActiveObjects(),
				getSpaceKey());
	}

	protected List<Workflow> workflows;

	public List<Workflow> getAvailableWorkflows() {
		if (workflows == null) {
			workflows = Workflow.getAvailableWorkflows(getActiveObjects(),
					getSpaceKey());
		}
		return workflows;
	}

	/**
	 * Runs a new automatic-workflow lookup each time it is called, separate from any earlier
	 * getAutomaticWorkflow call.
	 */
	public boolean hasAutomaticWorkflow() {
		return getAutomaticWorkflow() != null;
	}

	public boolean isGlobalWorkflowsEnabled() {
		return ContentFlowSettings.isContentFlowsEnabledGlobally();
	}

	public boolean isHandlingTemplate() {
		return true;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
}
