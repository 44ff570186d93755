// Stand-in for the host program's API (not the real host): a loading cache.
package com.atlassian.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by key, loaded on first use; the least recently used entry goes first when full.
 */
public class Cache<K, V> {
	private final CacheLoader<K, V> loader;
	private final CacheSettings settings;
	private final Map<K, V> values;
	private final Map<K, Long> accessed = new LinkedHashMap<>();

	/** A cache that loads through the loader within the settings' limits. */
	public Cache(CacheLoader<K, V> loader, CacheSettings settings) {
		this.loader = loader;
		this.settings = settings;
		values = new LinkedHashMap<>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return settings.maxEntries() != null && size() > settings.maxEntries();
			}
		};
	}

	/** The value of the key, loaded when missing or expired. */
	public V get(K key) {
		long now = System.currentTimeMillis();
		Long last = accessed.put(key, now);
		if (last != null && settings.expireAfterAccess() != null && now - last > settings.expireAfterAccess()) {
			values.remove(key);
		}
		return values.computeIfAbsent(key, loader::load);
	}

	/** Empties the cache. */
	public void removeAll() {
		values.clear();
		accessed.clear();
	}
}
