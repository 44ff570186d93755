// Stand-in for the host program's API (not the real host): content search.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;

import host.SearchIndex;

import java.util.List;

/**
 * Answers queries of `field:value` terms joined by " AND " (value optionally in double quotes):
 * content not in the trash whose indexed field has exactly that value; `space:KEY` matches the
 * content's space.
 */
public class CQLSearchService {
	private final SearchIndex searchIndex;
	private final PageManager pageManager;

	/** A search over the index and the content of the page manager. */
	public CQLSearchService(SearchIndex searchIndex, PageManager pageManager) {
		this.searchIndex = searchIndex;
		this.pageManager = pageManager;
	}

	/** Ids of the matching content from start, at most limit, by id. */
	public List<Long> searchContentIds(String cql, int start, int limit) {
		return matching(cql).stream().skip(start).limit(limit).toList();
	}

	/** The number of matching contents. */
	public int countContent(String cql) {
		return matching(cql).size();
	}

	private List<Long> matching(String cql) {
		return pageManager.getContent(null).stream().filter(content -> matches(content, cql))
				.map(AbstractPage::getId).toList();
	}

	private boolean matches(AbstractPage content, String cql) {
		for (String term : cql.split(" AND ")) {
			String[] fieldAndValue = term.split(":", 2);
			if (fieldAndValue.length < 2) {
				throw new IllegalArgumentException("Unsupported CQL: " + cql);
			}
			String field = fieldAndValue[0].trim();
			String value = fieldAndValue[1].trim().replaceAll("^\"(.*)\"$", "$1");
			if (!(field.equals("space") ? value.equals(content.getSpaceKey())
					: searchIndex.getFields(content.getId()).getOrDefault(field, List.of()).contains(value))) {
				return false;
			}
		}
		return true;
	}
}
