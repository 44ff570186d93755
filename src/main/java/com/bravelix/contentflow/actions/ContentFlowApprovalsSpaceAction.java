/*
 * Space admin view of the space's active page workflows. Active Objects is setter-injected; the
 * list is loaded on first access for the space given by the space admin base action, then sorted
 * by PageWorkflow's own ordering.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageWorkflow;

import java.util.Collections;
import java.util.List;

/**
 * Space admin action listing the space's active page workflows.
 */
public class ContentFlowApprovalsSpaceAction extends AbstractSpaceAdminAction {
	protected ActiveObjects activeObjects;
	protected List<PageWorkflow> activeWorkflows;

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		return SUCCESS;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	/**
	 * The list is cached for later calls, so repeated template access does not query again.
	 */
	public List<PageWorkflow> getActiveWorkflows() {
		if (activeWorkflows == null) {
			activeWorkflows = PageWorkflow.getActivePageWorkflows(
					getActiveObjects(), getSpace());
			// This sorts the loaded list in place, so the lookup must return a mutable list.
			Collections.sort(activeWorkflows);
		}
		return activeWorkflows;
	}

	/**
	 * Always true; the view shows publishing options in every case.
	 */
	public boolean isPublishingOptionsEnabled() {
		return true;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

}
