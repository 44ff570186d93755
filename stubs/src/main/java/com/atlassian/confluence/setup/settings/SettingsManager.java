// Stand-in for the host program's API (not the real host): site settings.
package com.atlassian.confluence.setup.settings;

import java.io.File;

/**
 * The site's address and home directory.
 */
public class SettingsManager {
	/** The base URL of the site, context path included; the system property host.url sets its start. */
	public String getBaseUrl() {
		return System.getProperty("host.url", "http://localhost:8090") + getContextPath();
	}

	/** The servlet context path. */
	public String getContextPath() {
		return "/wiki";
	}

	/** The host's home directory. */
	public File getHomeDirectory() {
		return new File(System.getProperty("java.io.tmpdir"), "wiki-home");
	}
}
