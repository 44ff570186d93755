/*
 * Space admin action that sets the space-level content owner. A POST to doDefault checks space
 * admin rights and that the user name resolves; only then does it store the owner for the space
 * key from the base action. The GET path only renders, and the view reads the current owner
 * through getSpaceContentOwner.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentOwner;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ContentOwnerSpaceAction extends AbstractSpaceAdminAction {

	protected String userName;
	protected ActiveObjects activeObjects;

	@PermittedMethods({ HttpMethod.POST })
	public String doDefault() throws Exception {

		// permissions
		if (!Confluence.canAdministerSpace(getSpace())) {
			// The error is recorded without returning, so the user check below still runs.
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
		}

		// valid user?
		if (getUserByName(getUserName()) == null) {
			addActionError(getText("com.bravelix.contentflow.invalid.user.specified"));
		}

		// Both checks run first, so a request can report both errors at once.
		if (hasActionErrors()) {
			return ERROR;
		}

		// The user is looked up a second time, now known to be non-null; getKey() is the space key
		// from the inherited space admin action.
		ContentOwner.setContentOwner(getActiveObjects(),
				getUserByName(getUserName()), getKey());
		return SUCCESS;
	}

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		return super.execute();
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	/**
	 * Read on each call with no caching; it may return null when no owner is set.
	 */
	public ContentOwner getSpaceContentOwner() {
		return ContentOwner.getContentOwner(getActiveObjects(), getKey());
	}

	public String getUserName() {
		return userName;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@StrutsParameter
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
