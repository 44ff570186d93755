/*
 * Lets the logged-in user name a delegate with a POST. The submitted userDelegate name is resolved
 * to a Confluence user, and the pair is stored through UserDelegate using the injected
 * ActiveObjects, which this class returns in place of the base class's.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.UserDelegate;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class SetUserDelegateAction extends ContentFlowActionSupport {
	protected ActiveObjects activeObjects;

	@Override
	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {
		// The first argument is the current user, the one delegating; the second resolves the
		// submitted name to the user who will act for them.
		UserDelegate.setUserDelegateForUser(getActiveObjects(),
				Confluence.getConfluenceUser(),
				Confluence.getConfluenceUser(getUserDelegate()));
		return SUCCESS;
	}

	public String userDelegate;

	public String getUserDelegate() {
		return userDelegate;
	}

	@StrutsParameter
	public void setUserDelegate(String userDelegate) {
		this.userDelegate = userDelegate;
	}

}
