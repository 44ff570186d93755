// Stand-in for the host program's API (not the real host): a plug-in licence.
package com.atlassian.upm.api.license.entity;

/**
 * A licence of the plug-in.
 */
public interface PluginLicense {
	/** True when the licence is in force. */
	boolean isValid();
}
