// Stand-in for the host program's API (not the real host): the plain web interface context.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;

/**
 * A web interface context with settable values.
 */
public class DefaultWebInterfaceContext implements WebInterfaceContext {
	private AbstractPage page;

	/**
	 * A copy of the given context.
	 */
	public static DefaultWebInterfaceContext copyOf(WebInterfaceContext context) {
		DefaultWebInterfaceContext copy = new DefaultWebInterfaceContext();
		copy.page = context.getPage();
		return copy;
	}

	public AbstractPage getPage() {
		return page;
	}

	public void setPage(AbstractPage page) {
		this.page = page;
	}

	/**
	 * Sets a parameter of the screen; no condition reads one, so none is kept.
	 */
	public void setParameter(String key, Object value) {
	}
}
