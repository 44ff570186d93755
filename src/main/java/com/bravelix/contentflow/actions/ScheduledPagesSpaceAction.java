/*
 * Supplies the view for a space's scheduled pages under Confluence's space-admin action. execute()
 * does no work; the template calls getScheduledPages, which loads the pages for the current space
 * key from ActiveObjects on first use, sorts them and keeps the list for the rest of this action
 * instance. ActiveObjects must be injected through the setter before the list is read.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ScheduledPage;

import java.util.Collections;
import java.util.List;

public class ScheduledPagesSpaceAction extends AbstractSpaceAdminAction {
	protected ActiveObjects activeObjects;

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		return SUCCESS;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	protected List<ScheduledPage> scheduledPages;

	public List<ScheduledPage> getScheduledPages() {
		if (scheduledPages == null) {
			scheduledPages = ScheduledPage.getScheduledPages(
					getActiveObjects(), getSpaceKey());
			// Sorts in place using ScheduledPage's natural order, so the list returned by
			// getScheduledPages must be modifiable.
			Collections.sort(scheduledPages);
		}
		return scheduledPages;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
}
