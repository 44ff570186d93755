package com.bravelix.core.search;

/**
 * Composes a CQL query from a field:value query string.
 */
public class CQLComposer {

	protected String queryString;

	/**
	 * The CQL to search with: "documentId:ABC-1" gives documentId = "ABC-1".
	 */
	public String cql() {
		String[] fieldAndValue = queryString.split(":", 2);
		return fieldAndValue[0] + " = \"" + fieldAndValue[1].replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * Sets the query, e.g. "documentId:ABC-1".
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}
}
