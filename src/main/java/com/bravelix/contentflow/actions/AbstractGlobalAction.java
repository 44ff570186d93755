/*
 * Admin-only base action that gives Active Objects to subclasses through a setter-injected field
 * and adds an action error during validation when the current user is not a Confluence
 * administrator.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.core.confluence.Confluence;

public class AbstractGlobalAction extends ContentFlowActionSupport {

	protected ActiveObjects activeObjects;

	@Override
	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@Override
	public void validate() {
		super.validate();
		// Validation records the error but does not return a result itself, so a subclass that
		// overrides validate() and skips super.validate() loses this check.
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("config.insufficient.permissions"));
		}
	}

}
