/*
 * Supplies Confluence's user-profile approvals view. The view reads the page workflows waiting on
 * the profile action's user, keeping only those not yet complete and caching the filtered list for
 * this action instance, and it reads the delegate recorded for the logged-in user.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.UserDelegate;
import com.bravelix.core.confluence.Confluence;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ViewApprovalsAction extends AbstractUserProfileAction {
	protected ActiveObjects activeObjects;
	protected List<PageWorkflow> activeWorkflows;

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		return SUCCESS;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public List<PageWorkflow> getActiveWorkflows() {
		if (activeWorkflows == null) {
			activeWorkflows = new ArrayList<PageWorkflow>();
			for (PageWorkflow pageWorkflow : PageWorkflow
					.getWorkflowsWaitingOnUser(getActiveObjects(), getUser())) {
				// Completed workflows may still be returned as waiting, so they are dropped here.
				if (!pageWorkflow.isComplete()) {
					activeWorkflows.add(pageWorkflow);
				}
			}
		}
		return activeWorkflows;
	}

	public ConfluenceUser getUserDelegate() {
		UserDelegate userDelegate = UserDelegate.getUserDelegateForDelegatingUser(getActiveObjects(), Confluence.getConfluenceUser());
		// Null when the current user has no delegate record.
		return userDelegate == null ? null : userDelegate.getDelegate();		
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
}
