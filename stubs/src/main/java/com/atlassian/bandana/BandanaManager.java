// Stand-in for the host program's API (not the real host): stored settings.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by key, kept per scope (global or one space).
 */
public class BandanaManager {
	private final Map<String, Map<String, Object>> values = new HashMap<>();

	/** The value of the key in the scope, or null. */
	public Object getValue(ConfluenceBandanaContext context, String key) {
		return scope(context).get(key);
	}

	/** Stores the value under the key in the scope. */
	public void setValue(ConfluenceBandanaContext context, String key, Object value) {
		scope(context).put(key, value);
	}

	/** Removes the key from the scope. */
	public void removeValue(ConfluenceBandanaContext context, String key) {
		scope(context).remove(key);
	}

	private Map<String, Object> scope(ConfluenceBandanaContext context) {
		return values.computeIfAbsent(context.getSpaceKey(), key -> new HashMap<>());
	}
}
