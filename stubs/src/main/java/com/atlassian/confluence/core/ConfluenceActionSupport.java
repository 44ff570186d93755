// Stand-in for the host program's API (not the real host): base class of the wiki's web actions.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A web action: texts, action errors and the entry methods.
 */
public class ConfluenceActionSupport {
	public static final String SUCCESS = "success";
	public static final String ERROR = "error";
	public static final String INPUT = "input";

	private final List<String> actionErrors = new ArrayList<>();

	/**
	 * The text of an i18n key.
	 */
	public String getText(String key) {
		return ((I18NBean) ContainerManager.getComponent("i18NBean")).getText(key);
	}

	public void addActionError(String message) {
		actionErrors.add(message);
	}

	public boolean hasActionErrors() {
		return !actionErrors.isEmpty();
	}

	public List<String> getActionErrors() {
		return actionErrors;
	}

	/**
	 * Checks the request; errors added here end it with INPUT.
	 */
	public void validate() {
	}

	public String execute() throws Exception {
		return SUCCESS;
	}

	public String doDefault() throws Exception {
		return INPUT;
	}

	/**
	 * Whether the current user may use the action; the host refuses the request otherwise.
	 */
	public boolean isPermitted() {
		return true;
	}

	/**
	 * The logged-in user, or null.
	 */
	public ConfluenceUser getAuthenticatedUser() {
		return AuthenticatedUserThreadLocal.get();
	}

	/**
	 * The user with the name, or null.
	 */
	public ConfluenceUser getUserByName(String name) {
		return ((UserAccessor) ContainerManager.getComponent("userAccessor")).getUserByName(name);
	}
}
