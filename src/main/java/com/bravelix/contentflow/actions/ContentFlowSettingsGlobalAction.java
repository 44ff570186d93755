/*
 * Global admin form for the ContentFlow on/off setting. A GET fills the checkbox state from the
 * stored global flag and shows the form; a POST stores the flag from the submitted value.
 * Validation allows only Confluence administrators.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.settings.ContentFlowSettings;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ContentFlowSettingsGlobalAction extends ConfluenceActionSupport {

	protected ActiveObjects activeObjects;
	/**
	 * Starts as an empty string so that save() compares a non-null value when no parameter is
	 * bound.
	 */
	protected String contentFlowsEnabled = "";
	protected List<String> flowNames;

	/**
	 * Static helper that returns the current Confluence user.
	 */
	public static ConfluenceUser getUser() {
		return Confluence.getConfluenceUser();
	}

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		// "checked" marks the box for the template; null leaves it unchecked.
		setContentFlowsEnabled(ContentFlowSettings
				.isContentFlowsEnabledGlobally() ? "checked" : null);
		// INPUT renders the form instead of a success result.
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

	@PermittedMethods({ HttpMethod.POST })
	public String save() throws Exception {
		// Only the browser checkbox value "on" enables the flag; any other bound value disables
		// it.
		ContentFlowSettings.setContentFlowsEnabledGlobally(getContentFlowsEnabled().equals(
				"on"));
		return SUCCESS;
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

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("config.insufficient.permissions"));
		}
	}

}
