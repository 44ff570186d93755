// Stand-in for the host program's API (not the real host): limits of a cache.
package com.atlassian.cache;

/**
 * Expiry after last access (milliseconds, null for none) and maximum entry count (null for no limit).
 */
public record CacheSettings(Long expireAfterAccess, Integer maxEntries) {
}
