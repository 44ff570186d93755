// Stand-in for the host program's API (not the real host): named caches.
package com.atlassian.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches by name.
 */
public class CacheManager {
	private final Map<String, Cache<?, ?>> caches = new HashMap<>();

	/** The cache of the name, created with the loader and settings on first use. */
	@SuppressWarnings("unchecked")
	public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
		return (Cache<K, V>) caches.computeIfAbsent(name, key -> new Cache<>(loader, settings));
	}
}
