/*
 * Redirects requests whose path, once the Confluence context path is removed, starts with
 * /document/ to the page that the rest of the path identifies. The identifier's library code is
 * mapped to a space key through the inverted library-code setting, and the page is then found in
 * that space with the injected CQL search service. A request that matches no configured space or
 * no page is passed on to the rest of the filter chain unchanged.
 */
package com.bravelix.contentflow.servlet;

import com.atlassian.annotations.security.AnonymousSiteAccess;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.core.filters.AbstractHttpFilter;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.contentflow.settings.DocumentIdentifierSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixString;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects requests for /document/{documentIdentifier} to the matching page.
 */
@AnonymousSiteAccess
public class DocumentIdentifierFilter extends AbstractHttpFilter {
  /**
   * Keeps both slashes, so "/document" with no trailing slash does not match and "/documentation"
   * is not captured.
   */
  protected static final String SERVLET_ROOT = "/document/";

  /**
   * The FilterConfig object we received when we were initialized.
   */
  protected FilterConfig filterConfig = null;

  /**
   * Constructor
   */
  public DocumentIdentifierFilter() {
  }

  /**
   *
   * @see javax.servlet.Filter#destroy()
   */
  public void destroy() {
  }

  /**
   * Injected by the container and used only to find the target page during doFilter.
   */
  @Inject
  private CQLSearchService searchService;

  protected void doFilter(
    HttpServletRequest servletRequest, HttpServletResponse servletResponse, FilterChain filterChain)
    throws IOException, ServletException {

    if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
      String path = servletRequest.getRequestURI();
      // Makes matching independent of deployment, e.g. "/wiki/document/LIB-12" under context
      // "/wiki" becomes "/document/LIB-12".
      if (path.startsWith(Confluence.getContextPath()))
        path = path.substring(Confluence.getContextPath().length());

      // if this request is a document identifier request...
      if (path.startsWith(SERVLET_ROOT)) {
        // Everything after the root becomes the identifier, e.g. "/document/LIB-12" gives
        // "LIB-12".
        String documentIdentifier = path.substring(SERVLET_ROOT.length());
        // The stored setting maps space key to library code, so it is inverted here to map library
        // code to space key.
        BravelixMap<String, String> libraryCodes = DocumentIdentifierSettings.getLibraryCodesByCode();
        String libraryCode = DocumentIdentifiers.libraryCodeFromDocumentIdentifier(documentIdentifier);
        String spaceKey = libraryCodes.get(libraryCode);
        // An unknown library code yields no space key and skips the search entirely.
        if (BravelixString.isSet(spaceKey)) {
          Page page = DocumentIdentifiers.findPage(documentIdentifier, spaceKey, searchService);
          // No matching page is not an error; control drops through to the filter chain below.
          if (page != null) {
            servletResponse.sendRedirect(Confluence.getPageURL(page));
            // Returning here stops the chain from handling a response that has already been
            // redirected.
            return;
          }
        }
      }
      // otherwise, let the filter chain handle the request
      filterChain.doFilter(servletRequest, servletResponse);
    } else {
      // this request wasn't an HTTP request, so ignore it
      filterChain.doFilter(servletRequest, servletResponse);
    }
  }

  /**
   *
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  public void init(FilterConfig filterConfig) {
    this.filterConfig = filterConfig;
  }

}
