package com.bravelix.core.search;

/**
 * Composes a CQL query from a field:value query string.
 */
public class CQLComposer {

	protected String queryString;

	/**
	 * The CQL to search with.
	 */
	public String cql() {
		return queryString;
	}

	/**
	 * Sets the query, e.g. "documentId:ABC-1".
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
}
