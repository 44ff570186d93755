/*
 * Takes over Confluence's page view so that the version of the page chosen by Publisher is
 * rendered. execute() first rejects a latest-version page that has no space, then asks Publisher
 * for the version to show, depending on whether the request asks for the published one. With no
 * version it outputs a placeholder paragraph; otherwise it converts that version's wiki body to
 * storage format, renders it, and records its external references and a history entry. The result
 * string is the page's content type, so results are mapped per type, and the web interface context
 * always carries viewMode.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.velocity.htmlsafe.HtmlSafe;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.Publisher;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

/**
 * This action replaces the Confluence ViewPageAction. It renders the view
 * xhtml of the version of the page that is to be displayed.
 */
@AnonymousSiteAccess
public class ViewPageAction extends
		com.atlassian.confluence.pages.actions.ViewPageAction {
	/**
	 * Message key for the text shown inside the placeholder paragraph.
	 */
	private static final String INITIAL_PAGE_PLACEHOLDER = "com.bravelix.contentflow.initial.page.placeholder";

	private String pageXHtmlContent;

	private List externalReferences;

	protected ActiveObjects activeObjects;

	@PermittedMethods({ HttpMethod.GET, HttpMethod.POST })
	@XsrfProtectionExcluded
	public String execute() throws Exception {
		if (getPage() != null) {
			// Only a latest-version page without a space is reported as corrupt; older versions
			// with no space go on to render.
			if (getPage().getSpace() == null && getPage().isLatestVersion()) {
				String message = Confluence.getText("error.corrupt.page",
						new Object[] { getPage().getId() + "",
								getPage().getBodyContent().getBody() });
				addActionError(message);
				return ERROR;
			}
		}

		// showPublished() relays Publisher's reading of the request, which decides whether the
		// published version or the current one is chosen.
		AbstractPage publishedPage = Publisher.getVersionToDisplay(getActiveObjects(), getPage(), showPublished());

		if (publishedPage == null) {
			// Provide placeholder when new page has not been published
			setPageXHtmlContent("<p class=\"content-flow-initial-page-placeholder\">"
					+ Confluence.getText(INITIAL_PAGE_PLACEHOLDER) + "</p>");
			// This branch skips external references and history, so getExternalReferences stays
			// null for an unpublished new page.
			return getPage().getType(); 
		}

		// Converts the chosen version's body from wiki markup into storage format and casts the
		// result back to AbstractPage for rendering.
		AbstractPage page = (AbstractPage) Confluence.getXhtmlContent().convertWikiBodyToStorage(
				publishedPage);
		// Renders the chosen version's body, but with the render context of the page being viewed
		// rather than of that version.
		setPageXHtmlContent(viewRenderer.render(
				page.getBodyAsString(),
				new DefaultConversionContext(Confluence.getRenderContext(getPage()))));
		setExternalReferences(page.toPageContext().getExternalReferences());
		addToHistory(getPage());
		return getPage().getType();
	}

	public boolean showPublished() {
		return Publisher.isPublishedVersionRequested();
	}

	public List getExternalReferences() {
		return externalReferences;
	}

	/**
	 * Marks the return value as needing no HTML escaping in Velocity, so both the rendered body
	 * and the placeholder markup are output as they are.
	 */
	@HtmlSafe
	public String getPageXHtmlContent() {
		return pageXHtmlContent;
	}

	@Override
	public WebInterfaceContext getWebInterfaceContext() {
		DefaultWebInterfaceContext result = DefaultWebInterfaceContext
				.copyOf(super.getWebInterfaceContext());
		// This is true for this class and for every subclass, so viewMode is set to true on every
		// call.
		if (this instanceof ViewPageAction) {
			result.setParameter("viewMode", Boolean.TRUE);
		}
		return result;
	}

	protected void setExternalReferences(List externalReferences) {
		this.externalReferences = externalReferences;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
	
	protected void setPageXHtmlContent(String pageXHtmlContent) {
		this.pageXHtmlContent = pageXHtmlContent;
	}
}
