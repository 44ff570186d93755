package com.bravelix.core.search;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.Collections;
import java.util.List;

/**
 * Runs a CQL search one page of results at a time, optionally within a space.
 */
public class PagingCQLSearcher {

	protected CQLSearchService searchService;
	protected String spaceKey;
	protected List<Long> contentIds = Collections.emptyList();
	protected boolean more;

	/**
	 * Searches all spaces with the host's search service.
	 */
	public PagingCQLSearcher() {
		this((CQLSearchService) ContainerManager.getComponent("cqlSearchService"), null);
	}

	public PagingCQLSearcher(CQLSearchService searchService, String spaceKey) {
		this.searchService = searchService;
		this.spaceKey = spaceKey;
	}

	/**
	 * The pages and blog posts found by the last search.
	 */
	public Iterable<ContentEntityObject> convertResults() {
		BravelixList<ContentEntityObject> contents = new BravelixList<ContentEntityObject>(contentIds.size());
		for (long contentId : contentIds) {
			AbstractPage page = Confluence.getPageOrBlogPost(contentId);
			if (page != null) {
				contents.add(page);
			}
		}
		return contents;
	}

	/**
	 * True when results follow those of the last search.
	 */
	public boolean hasMore() {
		return more;
	}

	/**
	 * Finds up to limit results from start.
	 */
	public void search(String cql, int start, int limit) {
		if (BravelixString.isSet(spaceKey)) {
			cql += " and space = \"" + spaceKey + "\"";
		}
		contentIds = searchService.searchContentIds(cql, start, limit);
		more = start + contentIds.size() < searchService.countContent(cql);
	}
}
