/*
 * Reads Content Flow settings from a properties file in a folder under the Confluence home. Each
 * get call re-reads the file through getContentFlowPropertiesFile, which creates the folder and an
 * empty file on first use.
 */
package com.bravelix.contentflow.model;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Loads Content Flow properties from the Confluence home.
 */
public class ContentFlowProperties {

	final public static String RESOURCE_FOLDER = "content-flows";
	final public static String COMMENTS_PROPERTIES_FILE = "comments.properties";
	final public static String PLUGIN_KEY = "com.bravelix.contentflow";

	/**
	 * Returns null when the key is not present in the file.
	 */
	public static String get(String key) {
		return getProperties().getProperty(key);
	}

	protected static Properties getProperties() {
		return BravelixFile.readProperties(getContentFlowPropertiesFile());
	}

	public static File getContentFlowPropertiesFile() {
		File propertiesFile = new File(getPropertiesLocation(), COMMENTS_PROPERTIES_FILE);
		// The folder must exist before createNewFile can succeed. If creation fails, the error is
		// only logged and the same File is still returned.
		if (!propertiesFile.exists()) {
			// Default location doesn't exist, so make it
			try {
				BravelixFile.ensurePathExists(getPropertiesLocation());
				propertiesFile.createNewFile();
			} catch (IOException ex) {
				BravelixLog.logError("Unable to create the Content Flow properties file.", ex);
			}
		}
		return propertiesFile;
	}

	public static File getPropertiesLocation() {
		return new File(Confluence.getConfluenceHome(), RESOURCE_FOLDER);
	}
}
