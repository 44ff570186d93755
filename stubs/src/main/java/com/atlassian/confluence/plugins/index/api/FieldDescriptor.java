// Stand-in for the host program's API (not the real host): an indexed field.
package com.atlassian.confluence.plugins.index.api;

/**
 * A field name and value for the search index.
 */
public record FieldDescriptor(String name, String value, Store store, Index index) {
	/** Whether the value is stored. */
	public enum Store { YES }

	/** How the value is indexed. */
	public enum Index { ANALYZED }

	/** The field name. */
	public String getName() {
		return name;
	}

	/** The field value. */
	public String getValue() {
		return value;
	}
}
