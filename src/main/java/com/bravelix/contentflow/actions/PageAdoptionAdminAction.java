/*
 * Connects the generic string-setting admin screen to the shared page adoption settings manager.
 * It also lets the screen check whether a scope is still assigned to any page.
 */
package com.bravelix.contentflow.actions;

import com.bravelix.contentflow.settings.AbstractStringSettingsManager;
import com.bravelix.contentflow.settings.PageAdoptionSettingsManager;
import com.bravelix.contentflow.settings.StringSetting;
import com.bravelix.core.util.BravelixMap;

/**
 * Admin settings for page adoption strings
 */
public class PageAdoptionAdminAction extends AbstractStringSettingAdminAction {

	@Override
	protected AbstractStringSettingsManager getManager() {
		return PageAdoptionSettingsManager.getManager();
	}
	
	public BravelixMap<Integer, StringSetting> getAdoptedByOptions() {
		return getManager().getStringSettings();
	}

	/**
	 * A page search decides this. See PageAdoptionSettingsManager.isUsed.
	 */
	public boolean isUsed(StringSetting adoptionScope) {
		return PageAdoptionSettingsManager.isUsed(adoptionScope);
	} 
}
