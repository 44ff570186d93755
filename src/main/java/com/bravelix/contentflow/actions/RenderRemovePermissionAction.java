/*
 * Resolves the username parameter to either a Confluence user or a group, depending on the user
 * flag, so the remove-permission view can show the entry. Each lookup runs at most once and is
 * cached in its field.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.Group;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class RenderRemovePermissionAction extends ContentFlowActionSupport {

	protected String username;
	protected boolean isUser;
	protected ConfluenceUser confluenceUser;
	protected Group group;

	public Group getGroup() {
		// Looks up a group only when the flag is false; when it is true this returns null.
		if (group == null && !isUser()) {
			group = Confluence.getGroup(getUsername());
		}
		return group;
	}

	public ConfluenceUser getConfluenceUser() {
		if (confluenceUser == null && isUser()) {
			confluenceUser = Confluence.getConfluenceUser(getUsername());
		}
		return confluenceUser;
	}

	public String getUsername() {
		return username;
	}

	public boolean isUser() {
		return isUser;
	}

	@StrutsParameter
	public void setUser(boolean isUser) {
		this.isUser = isUser;
	}

	@StrutsParameter
	public void setUsername(String username) {
		this.username = username;
	}

}
