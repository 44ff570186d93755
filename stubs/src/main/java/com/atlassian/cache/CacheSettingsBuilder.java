// Stand-in for the host program's API (not the real host): builds cache settings.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/**
 * Builder of CacheSettings.
 */
public class CacheSettingsBuilder {
	private Long expireAfterAccess;
	private Integer maxEntries;

	/** Entries expire this long after their last access. */
	public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit) {
		expireAfterAccess = unit.toMillis(duration);
		return this;
	}

	/** The cache keeps at most this many entries. */
	public CacheSettingsBuilder maxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
		return this;
	}

	/** The settings. */
	public CacheSettings build() {
		return new CacheSettings(expireAfterAccess, maxEntries);
	}
}
