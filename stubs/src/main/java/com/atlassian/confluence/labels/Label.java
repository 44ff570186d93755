// Stand-in for the host program's API (not the real host): a label on content.
package com.atlassian.confluence.labels;

/**
 * A label, equal to any label with the same name.
 */
public record Label(String name) {
	/** True for a non-empty name without white space or any of :;,&?!()[]<>#^*@. */
	public static boolean isValidLabelName(String name) {
		return name != null && name.matches("[^\\s:;,&?!()\\[\\]<>#^*@]+");
	}

	@Override
	public String toString() {
		return name;
	}
}
