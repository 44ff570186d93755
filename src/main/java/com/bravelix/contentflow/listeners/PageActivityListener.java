/*
 * Maintains per-content view-count records in ActiveObjects through the static PageActivity
 * helpers. Each page or blog post view records one view against today's date. Removing the content
 * deletes its counts by content id. Moving a page to another space transfers its records from the
 * old space key to the new one. Blog posts have view and remove handlers only, with no move
 * handling.
 */
package com.bravelix.contentflow.listeners;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRemoveEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostViewEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.bravelix.contentflow.model.PageActivity;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.listeners.BravelixActiveObjectsAwareEventListener;
import com.bravelix.core.util.BravelixDate;

import javax.inject.Inject;
import javax.inject.Named;

@Named
public class PageActivityListener extends BravelixActiveObjectsAwareEventListener {

  @Inject
  public PageActivityListener(
      @ConfluenceImport EventPublisher eventPublisher, @ConfluenceImport ActiveObjects activeObjects) {
    super(eventPublisher, activeObjects);
  }

  @EventListener
  public void blogPostRemoveEvent(BlogPostRemoveEvent event) {
    PageActivity.removeViewCounts(getActiveObjects(), event.getBlogPost().getId());
  }

  @EventListener
  public void blogPostViewEvent(BlogPostViewEvent event) {
    // The date passed is today's, so each view is recorded against the day the event is handled.
    PageActivity.pageViewed(
        getActiveObjects(), event.getBlogPost().getId(), BravelixDate.getToday());
  }

  @EventListener
  public void pageMoveEvent(PageMoveEvent event) {
    // The old space comes from the event, and the new space is read from the page itself, which
    // already sits in its destination.
    String fromSpaceKey = event.getOldSpace().getKey();
    String toSpaceKey = Confluence.getSpaceKey(event.getPage());
    // Keys are compared without regard to case, so a move between spaces keyed "DOCS" and "docs"
    // counts as staying put and transfers nothing.
    if (fromSpaceKey.equalsIgnoreCase(toSpaceKey)) {
      return; // page stayed in the same space
    }

    // move the PageActivity AO records to the new space
    PageActivity.transferViewCounts(
        getActiveObjects(), event.getPage().getId(), fromSpaceKey, toSpaceKey);
  }

  @EventListener
  public void pageRemoveEvent(PageRemoveEvent event) {
    // Deletion goes by page id alone, with no space key.
    PageActivity.removeViewCounts(getActiveObjects(), event.getPage().getId());
  }

  @EventListener
  public void pageViewEvent(PageViewEvent event) {
    PageActivity.pageViewed(getActiveObjects(), event.getPage().getId(), BravelixDate.getToday());
  }
}
