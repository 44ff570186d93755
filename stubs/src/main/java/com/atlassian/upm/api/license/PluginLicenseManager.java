// Stand-in for the host program's API (not the real host): the plug-in's licence.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import java.util.Optional;

/**
 * The plug-in's licence. The stand-in has none, so the licence check stays in force.
 */
public class PluginLicenseManager {
	/** The licence; always empty here. */
	public Optional<PluginLicense> getLicense() {
		return Optional.empty();
	}
}
