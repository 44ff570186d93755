// Stand-in for the host program's API (not the real host): the action that shows a page.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

/**
 * Shows a page with its rendered body.
 */
public class ViewPageAction extends AbstractPageAction {
	/**
	 * Renders a storage-format body to view HTML.
	 */
	public interface ViewRenderer {
		String render(String body, ConversionContext context);
	}

	/**
	 * The view renderer; the stored XHTML is shown as it is.
	 */
	protected ViewRenderer viewRenderer = (body, context) -> body;

	/**
	 * Adds the page to the viewer's history; the stand-in keeps none.
	 */
	protected void addToHistory(AbstractPage page) {
	}

	/**
	 * The page.
	 */
	public WebInterfaceContext getWebInterfaceContext() {
		DefaultWebInterfaceContext context = new DefaultWebInterfaceContext();
		context.setPage(getPage());
		return context;
	}
}
