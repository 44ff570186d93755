// Stand-in for the host program's API (not the real host): loads missing cache entries.
package com.atlassian.cache;

/**
 * Loads the value of a key that is not in the cache.
 */
public interface CacheLoader<K, V> {
	/** The value of the key. */
	V load(K key);
}
