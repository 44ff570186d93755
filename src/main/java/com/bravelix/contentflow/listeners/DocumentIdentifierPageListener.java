/*
 * Gives each newly created page a document number by calling DocumentIdentifiers with the CQL
 * search service injected at construction. The listener subscribes to the broad ConfluenceEvent
 * type and filters inside the handler, so every other Confluence event reaches handleEvent and
 * returns without work.
 */
package com.bravelix.contentflow.listeners;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.core.listeners.BravelixEventListener;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class DocumentIdentifierPageListener extends BravelixEventListener {
  /**
   * Held only so it can be passed to DocumentIdentifiers.addDocumentNumberToPage for each created
   * page.
   */
  protected CQLSearchService searchService;

  @Inject
  public DocumentIdentifierPageListener(
      @ConfluenceImport EventPublisher eventPublisher,
      @ComponentImport CQLSearchService searchService) {
    super(eventPublisher);
    this.searchService = searchService;
  }

  @EventListener
  public void handleEvent(ConfluenceEvent event) {
    // Only page creation is handled; a blog post creation is a different event type and gets no
    // document number here. The content of a PageCreateEvent is a Page, so both casts below hold.
    if (event instanceof PageCreateEvent) {
      DocumentIdentifiers.addDocumentNumberToPage(
          (Page) ((PageEvent) event).getContent(), searchService);
    }
  }
}
