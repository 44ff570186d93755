// Stand-in for the host program's API (not the real host): the registry of host services.
package com.atlassian.spring.container;

import java.util.HashMap;
import java.util.Map;

/**
 * Host services by name.
 */
public class ContainerManager {
	private static final Map<String, Object> COMPONENTS = new HashMap<>();

	/** The service registered under the name, or null. */
	public static Object getComponent(String name) {
		return COMPONENTS.get(name);
	}

	/** Registers the service under the name, replacing any earlier one. */
	public static void registerComponent(String name, Object component) {
		COMPONENTS.put(name, component);
	}
}
