// Stand-in for the host program's API (not the real host): text properties of content.
package com.atlassian.confluence.core;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Text properties by key, per content id (shared by all versions).
 */
public class ContentPropertyManager {
	private final Map<Long, Map<String, String>> properties = new HashMap<>();

	/** The property, or null when unset. */
	public String getStringProperty(ContentEntityObject content, String key) {
		return getProperties(content).get(key);
	}

	/** Sets the property; null removes it. */
	public void setStringProperty(ContentEntityObject content, String key, String value) {
		if (value == null) {
			getProperties(content).remove(key);
		} else {
			getProperties(content).put(key, value);
		}
	}

	/** All properties of the content, sorted by key. */
	public Map<String, String> getProperties(ContentEntityObject content) {
		return properties.computeIfAbsent(content.getId(), id -> new TreeMap<>());
	}
}
