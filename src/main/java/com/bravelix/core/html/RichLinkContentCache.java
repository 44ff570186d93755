/*
 * Keeps fetched link previews in a shared cache from the platform's cache manager, keyed by the
 * URL that is actually fetched. Repeated requests for a page then reuse one download until the
 * entry expires. URLs under the site's base URL get the current user's key appended first, so each
 * user has a separate entry for the site's own pages. reset empties every entry.
 */
package com.bravelix.core.html;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheSettingsBuilder;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class RichLinkContentCache {

	protected static Cache<String, RichLinkContent> cache;

	protected static Cache<String, RichLinkContent> getCache() {
		// Created on first use. The public entry points are synchronized, so they do not race on
		// this check.
		if (cache == null) {
			// Entries expire 600 minutes (ten hours) after their last access, and at most 10,000
			// are kept.
			int minutes = 60 * 10;
			int maxSize = 1000 * 10;
			CacheSettingsBuilder builder = new CacheSettingsBuilder().expireAfterAccess(minutes, TimeUnit.MINUTES).maxEntries(maxSize);
			cache = Confluence.getCacheManager().getCache(RichLinkContentCache.class.getName() + ".cache", new RichLinkContentCacheLoader(), builder.build());
		}
		return cache;
	}

	public synchronized static RichLinkContent getRichLinkContent(String url) {
		if (isConfluenceUrl(url)) {
			// ? is used when there is no query, otherwise #: base/page becomes
			// base/page?richlinkkey=… and base/page?id=1 becomes base/page?id=1#richlinkkey=….
			// Either way the cache key differs per user.
			url += (url.contains("?") ? "#" : "?");
			url += "richlinkkey=" + Confluence.urlEncode(Confluence.getUserKeyString());
		}
		BravelixLog.log("Fetching rich link for " + url);
		// On a miss the loader fetches with this altered URL.
		return getCache().get(url);
	}

	/**
	 * Uses the same base-URL boundary test as BravelixHTML.
	 */
	private static boolean isConfluenceUrl(String url) {
		String baseUrl = Confluence.getBaseUrl();
		if (baseUrl == null || !url.startsWith(baseUrl)) {
			return false;
		}
		if (url.length() == baseUrl.length() || baseUrl.endsWith("/")) {
			return true;
		}
		char next = url.charAt(baseUrl.length());
		return next == '/' || next == '?' || next == '#';
	}

	public synchronized static void reset() {
		getCache().removeAll();
	}

	protected static class RichLinkContentCacheLoader implements CacheLoader<String, RichLinkContent> {

		@Override
		@Nonnull
		public RichLinkContent load(@Nonnull String url) {
			return RichLinkContent.wget(url);
		}
	}

}
