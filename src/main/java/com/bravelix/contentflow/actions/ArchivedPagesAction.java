/*
 * Space admin page listing the space's archived pages. Active Objects is injected through a
 * setter, and the list is loaded once per request and sorted by ArchivedPage's own ordering for
 * the view.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ArchivedPage;
import com.bravelix.contentflow.model.ContentFlowConfiguration;

import java.util.Collections;
import java.util.List;

public class ArchivedPagesAction extends AbstractSpaceAdminAction {

	protected ActiveObjects activeObjects;
	protected List<ArchivedPage> archivedPages;

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		return SUCCESS;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	/**
	 * The first call loads and sorts the list into the field; later calls return the same list.
	 */
	public List<ArchivedPage> getArchivedPages() {
		if (archivedPages == null) {
			archivedPages = ArchivedPage.getArchivedPages(getActiveObjects(),
					getSpaceKey());
			// This sorts the loaded list in place, so getArchivedPages must return a mutable list.
			Collections.sort(archivedPages);
		}
		return archivedPages;
	}

	/**
	 * This is not cached, so each view access looks the configuration up again.
	 */
	public ContentFlowConfiguration getSpaceConfiguration() {
		return ContentFlowConfiguration.forSpace(getActiveObjects(),
				getSpaceKey());
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

}
