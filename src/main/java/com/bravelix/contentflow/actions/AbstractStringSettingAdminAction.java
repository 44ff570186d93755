/*
 * Base admin action for lists of string settings, where each entry is a key and a description.
 * Subclasses supply the settings manager; add, save and remove hand the key and description bound
 * by Struts to that manager. Every call is first validated as Confluence-administrator only.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.bravelix.contentflow.settings.AbstractStringSettingsManager;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public abstract class AbstractStringSettingAdminAction extends
		ConfluenceActionSupport {

	protected Integer key;
	protected String description;

	/**
	 * Each subclass picks which settings store these actions edit.
	 */
	protected abstract AbstractStringSettingsManager getManager();

	/**
	 * Only the description is passed, so the manager assigns the key for a new entry.
	 */
	public String add() {
		getManager().add(getDescription());
		return SUCCESS;
	}

	public String execute() throws Exception {
		return SUCCESS;
	}

	public String getDescription() {
		return description;
	}

	public Integer getKey() {
		return key;
	}

	public String remove() {
		getManager().delete(getKey());
		return SUCCESS;
	}

	/**
	 * Both key and description must be bound by the request, or null values reach the manager.
	 */
	public String save() {
		getManager().save(getKey(), getDescription());
		return SUCCESS;
	}

	@StrutsParameter
	public void setDescription(String description) {
		this.description = description;
	}

	@StrutsParameter
	public void setKey(Integer key) {
		this.key = key;
	}

	@Override
	public void validate() {
		// Errors added here stop Struts from running add, save or remove.
		super.validate();
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("config.insufficient.permissions"));
		}
	}

}
