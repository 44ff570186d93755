package com.bravelix.contentflow.actions;

import com.bravelix.contentflow.settings.PageAdoptionSettingsManager;
import com.bravelix.contentflow.settings.StringSetting;
import com.bravelix.core.util.BravelixMap;

import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * Responsible for editing an Adopted By string on a page
 */
public class PageAdoptionMetadataAction extends ContentFlowActionSupport {
	protected List<Integer> adoptedByKeys;

	@Override
	public String execute() throws Exception {
		// Preloads the page's stored scope keys so the edit form shows its current selections.
		setAdoptedByKeys(PageAdoptionSettingsManager.getAdoptedByKeyList(getPage()));
		return super.execute();
	}

	public List<Integer> getAdoptedByKeys() {
		return adoptedByKeys;
	}

	/**
	 * Provide list of string items (which were loaded on admin page)
	 */
	public BravelixMap<Integer, StringSetting> getAdoptedByOptions() {
		return getAdoptionScopeSettingsManager().getStringSettings();
	}

	/**
	 * Shared settings manager for adoption scopes
	 */
	protected PageAdoptionSettingsManager getAdoptionScopeSettingsManager() {
		return PageAdoptionSettingsManager.getManager();
	}

	@StrutsParameter
	public void setAdoptedByKeys(List<Integer> adoptedByKeys) {
		this.adoptedByKeys = adoptedByKeys;
	}
	
	/**
	 * Replaces the page's whole key list with the submitted keys, and queues the page for
	 * reindexing so the adoptedBy search field follows.
	 */
	public String saveAdoptedBy() {
		PageAdoptionSettingsManager.setAdoptedByList(getPage(), getAdoptedByKeys());
		return SUCCESS;
	}
}
