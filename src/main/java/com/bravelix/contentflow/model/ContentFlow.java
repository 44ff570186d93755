package com.bravelix.contentflow.model;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class ContentFlow {

	/**
	 * True only when the host's licence manager holds a valid licence for the plug-in.
	 */
	public static boolean isLicensed(PluginLicenseManager pluginLicenseManager) {
		return pluginLicenseManager != null
			&& pluginLicenseManager.getLicense().map(PluginLicense::isValid).orElse(false);
	}

}
