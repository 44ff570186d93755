// Stand-in for the host program's API (not the real host): the body of a content version.
package com.atlassian.confluence.core;

/**
 * The stored (XHTML) body of one version.
 */
public record BodyContent(String body) {
	/** The body text. */
	public String getBody() {
		return body;
	}
}
