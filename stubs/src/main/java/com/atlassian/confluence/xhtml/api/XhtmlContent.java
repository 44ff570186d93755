// Stand-in for the host program's API (not the real host): converts content bodies.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Body conversions.
 */
public class XhtmlContent {
	/** The content with a wiki-markup body in storage format; bodies here are always storage format already. */
	public ContentEntityObject convertWikiBodyToStorage(ContentEntityObject content) {
		return content;
	}
}
