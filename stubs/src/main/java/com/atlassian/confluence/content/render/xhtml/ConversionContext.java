// Stand-in for the host program's API (not the real host): the context of converting content.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.renderer.RenderContext;

/**
 * The context in which content (or a macro in it) is converted for output.
 */
public interface ConversionContext {
	/** The render context. */
	RenderContext getPageContext();

	/** The content being converted, or null. */
	default ContentEntityObject getEntity() {
		return getPageContext() == null ? null : getPageContext().getEntity();
	}
}
