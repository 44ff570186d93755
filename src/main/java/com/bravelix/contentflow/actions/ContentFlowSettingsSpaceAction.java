/*
 * Space admin screen showing and setting the ContentFlow on/off flag. The flag read and written is
 * the global one, not a per-space value. A GET fills the checkbox state; a POST to doDefault
 * stores it, but only for Confluence administrators.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.settings.ContentFlowSettings;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ContentFlowSettingsSpaceAction extends AbstractSpaceAdminAction {

	protected ActiveObjects activeObjects;
	protected String contentFlowsEnabled = "";
	protected List<String> flowNames;

	/**
	 * This class has no validate override, so the administrator check sits inside the handler and
	 * returns ERROR before anything is written.
	 */
	@PermittedMethods({ HttpMethod.POST })
	public String doDefault() throws Exception {
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("config.insufficient.permissions"));
			return ERROR;
		}
		// Only "on" enables; an empty or other value turns content flows off globally.
		ContentFlowSettings.setContentFlowsEnabledGlobally(getContentFlowsEnabled().equals(
				"on"));
		return SUCCESS;
	}

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		// "checked" or null drives the checkbox in the INPUT view.
		setContentFlowsEnabled(ContentFlowSettings
				.isContentFlowsEnabledGlobally() ? "checked" : null);
		return INPUT;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public String getContentFlowsEnabled() {
		return contentFlowsEnabled;
	}

	public List<String> getFlowNames() {
		return flowNames;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@StrutsParameter
	public void setContentFlowsEnabled(String isEnabled) {
		contentFlowsEnabled = isEnabled;
	}

	@StrutsParameter
	public void setFlowNames(List<String> someFlows) {
		flowNames = someFlows;
	}

}
