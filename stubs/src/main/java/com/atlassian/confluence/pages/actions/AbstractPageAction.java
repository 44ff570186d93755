// Stand-in for the host program's API (not the real host): base of actions on one page.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.spring.container.ContainerManager;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * An action on the page named by the pageId parameter.
 */
public class AbstractPageAction extends ConfluenceActionSupport {
	private AbstractPage page;

	@StrutsParameter
	public void setPageId(long pageId) {
		page = ((PageManager) ContainerManager.getComponent("pageManager")).getAbstractPage(pageId);
	}

	/**
	 * The page, or null when there is none with the id.
	 */
	public AbstractPage getPage() {
		return page;
	}

	/**
	 * Only a page the current user may view.
	 */
	@Override
	public boolean isPermitted() {
		return page != null && ((PermissionManager) ContainerManager.getComponent("permissionManager"))
				.canView(getAuthenticatedUser(), page);
	}

	public String getSpaceKey() {
		return page == null ? null : page.getSpaceKey();
	}
}
