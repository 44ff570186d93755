package com.bravelix.core.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging through java.util.logging.
 */
public class BravelixLog {

	protected static final Logger LOGGER = Logger.getLogger("com.bravelix");

	/**
	 * Logs an informational message.
	 */
	public static void log(String message) {
		LOGGER.info(message);
	}

	/**
	 * Logs a debug message.
	 */
	public static void logDebug(String message) {
		LOGGER.fine(message);
	}

	/**
	 * Logs an error.
	 */
	public static void logError(String message) {
		LOGGER.severe(message);
	}

	/**
	 * Logs an error with its cause.
	 */
	public static void logError(String message, Throwable cause) {
		LOGGER.log(Level.SEVERE, message, cause);
	}

	/**
	 * Logs a warning.
	 */
	public static void logWarning(String message) {
		LOGGER.warning(message);
	}
}
