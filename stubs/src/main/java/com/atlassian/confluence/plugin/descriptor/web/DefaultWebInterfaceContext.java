// Stand-in for the host program's API (not the real host): the plain web interface context.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.HashMap;
import java.util.Map;

/**
 * A web interface context with settable values.
 */
public class DefaultWebInterfaceContext implements WebInterfaceContext {
	private AbstractPage page;
	private Space space;
	private ConfluenceUser currentUser;
	private final Map<String, Object> parameters = new HashMap<>();

	/**
	 * A copy of the given context.
	 */
	public static DefaultWebInterfaceContext copyOf(WebInterfaceContext context) {
		DefaultWebInterfaceContext copy = new DefaultWebInterfaceContext();
		copy.page = context.getPage();
		copy.space = context.getSpace();
		copy.currentUser = context.getCurrentUser();
		if (context instanceof DefaultWebInterfaceContext) {
			copy.parameters.putAll(((DefaultWebInterfaceContext) context).parameters);
		}
		return copy;
	}

	public AbstractPage getPage() {
		return page;
	}

	public void setPage(AbstractPage page) {
		this.page = page;
	}

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}

	public ConfluenceUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(ConfluenceUser currentUser) {
		this.currentUser = currentUser;
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}
}
