package com.bravelix.core.util;

import com.bravelix.core.log.BravelixLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * File helpers.
 */
public class BravelixFile {

	/**
	 * Creates the folder and its parents when missing.
	 */
	public static void ensurePathExists(File dir) throws IOException {
		Files.createDirectories(dir.toPath());
	}

	/**
	 * The properties in the file; empty when it cannot be read.
	 */
	public static Properties readProperties(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException ex) {
			BravelixLog.logError("Unable to read " + file, ex);
		}
		return properties;
	}
}
