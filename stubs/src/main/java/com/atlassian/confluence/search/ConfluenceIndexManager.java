// Stand-in for the host program's API (not the real host): the search index.
package com.atlassian.confluence.search;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Indexes content for search.
 */
public interface ConfluenceIndexManager {
	/** (Re)indexes the content. */
	void index(ContentEntityObject content);

	/** True while the whole site is being reindexed. */
	boolean isReIndexing();
}
