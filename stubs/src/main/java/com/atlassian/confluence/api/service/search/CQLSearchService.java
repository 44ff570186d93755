// Stand-in for the host program's API (not the real host): content search.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;

import host.SearchIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers CQL queries of clauses `field = "value"` joined by `and` (a `"` or `\` in the value
 * escaped with `\`): content not in the trash whose indexed field has exactly that value;
 * `space = "KEY"` matches the content's space.
 */
public class CQLSearchService {
	/** One clause, with the `and` that joins it to the next. */
	private static final Pattern CLAUSE = Pattern
			.compile("\\s*(\\w+)\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*(?:and\\b(?=.)|$)");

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
		List<String[]> clauses = new ArrayList<>();
		Matcher clause = CLAUSE.matcher(cql);
		int end = 0;
		while (clause.find() && clause.start() == end) {
			end = clause.end();
			clauses.add(new String[] { clause.group(1), clause.group(2).replaceAll("\\\\(.)", "$1") });
		}
		if (clauses.isEmpty() || end != cql.length()) {
			throw new IllegalArgumentException("Unsupported CQL: " + cql);
		}
		return pageManager.getContent(null).stream()
				.filter(content -> clauses.stream().allMatch(c -> matches(content, c[0], c[1])))
				.map(AbstractPage::getId).toList();
	}

	private boolean matches(AbstractPage content, String field, String value) {
		return field.equals("space") ? value.equals(content.getSpaceKey())
				: searchIndex.getFields(content.getId()).getOrDefault(field, List.of()).contains(value);
	}
}
