/*
 * Ensures a workflow named "Page Preview" exists: if none is found, it creates a globally visible
 * one and adds one reviewer to its first step. activeObjects must be set through the setter before
 * doUpgrade runs, and the task reports no messages.
 */
package com.bravelix.contentflow.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.bravelix.contentflow.model.Reviewer;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.model.WorkflowVisibility;

import java.util.Collection;
import java.util.Collections;

public class InstallAutomaticWorkflowTask implements PluginUpgradeTask {
	protected ActiveObjects activeObjects;

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@Override
	public int getBuildNumber() {
		return 1;
	}

	@Override
	public String getShortDescription() {
		return "Installs automatic Page Preview workflow.";
	}

	@Override
	public Collection<Message> doUpgrade() throws Exception {
		Workflow workflow = Workflow.getWorkflowByName(getActiveObjects(),
			"Page Preview");
		// Creation happens only when no workflow has this name, so an existing one and its
		// reviewers stay untouched.
		if (workflow == null) {
			Workflow.createWorkflow(getActiveObjects(),
				"Page Preview", true,
				WorkflowVisibility.GLOBAL, null, false, null, null);
			// The workflow is looked up again by name to reach its first step.
			workflow = Workflow.getWorkflowByName(getActiveObjects(),
				"Page Preview");
			Reviewer.create(getActiveObjects(), workflow.getFirstStep(),
				1, new JSONObject());
		}
		return Collections.emptySet();
	}

	@Override
	public String getPluginKey() {
		return "com.bravelix.contentflow";
	}
}
