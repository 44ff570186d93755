/*
 * Routes page and blog post lifecycle events to the static PageWorkflow and PageInReview helpers,
 * handing each one the ActiveObjects handle kept by the base class. Creation and restore notify
 * only PageWorkflow. Update and removal notify both helpers, PageWorkflow first and then
 * PageInReview. Attachment updates and trashes count as an update of the content the attachment
 * belongs to, but only when that content is an AbstractPage.
 */
package com.bravelix.contentflow.listeners;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.attachment.AttachmentTrashedEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRemoveEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.bravelix.contentflow.model.PageInReview;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.core.listeners.BravelixActiveObjectsAwareEventListener;

import javax.inject.Inject;
import javax.inject.Named;

/** Listen to content events and pass them on to the workflow and review helpers */
@Named
public class ContentUpdateListener extends BravelixActiveObjectsAwareEventListener {

  /**
   * Both injected services go to the superclass constructor, and getActiveObjects later reads the
   * ActiveObjects handle back from there.
   */
  @Inject
  public ContentUpdateListener(
      @ConfluenceImport EventPublisher eventPublisher, @ConfluenceImport ActiveObjects activeObjects) {
    super(eventPublisher, activeObjects);
  }

  @EventListener
  public void pageCreateEvent(PageCreateEvent event) {
    PageWorkflow.created(getActiveObjects(), event.getPage());
  }

  @EventListener
  public void blogPostCreateEvent(BlogPostCreateEvent event) {
    PageWorkflow.created(getActiveObjects(), event.getBlogPost());
  }

  @EventListener
  public void pageUpdateEvent(PageUpdateEvent event) {
    PageWorkflow.updated(getActiveObjects(), event.getPage());
    // The review helper is called after the workflow helper for the same page, in the same order
    // as the blog post, removal and attachment handlers.
    PageInReview.updated(getActiveObjects(), event.getPage());
  }

  @EventListener
  public void blogPostUpdateEvent(BlogPostUpdateEvent event) {
    PageWorkflow.updated(getActiveObjects(), event.getBlogPost());
    PageInReview.updated(getActiveObjects(), event.getBlogPost());
  }

  @EventListener
  public void pageRemoveEvent(PageRemoveEvent event) {
    PageWorkflow.removed(getActiveObjects(), event.getPage());
    PageInReview.removed(getActiveObjects(), event.getPage());
  }

  @EventListener
  public void blogPostRemoveEvent(BlogPostRemoveEvent event) {
    PageWorkflow.removed(getActiveObjects(), event.getBlogPost());
    PageInReview.removed(getActiveObjects(), event.getBlogPost());
  }

  @EventListener
  public void pageRestoreEvent(PageRestoreEvent event) {
    // Restoring notifies only the workflow helper, while removal also notified PageInReview.
    PageWorkflow.restored(getActiveObjects(), event.getPage());
  }

  @EventListener
  public void blogPostRestoreEvent(BlogPostRestoreEvent event) {
    PageWorkflow.restored(getActiveObjects(), event.getBlogPost());
  }

  @EventListener
  public void attachmentUpdateEvent(AttachmentUpdateEvent event) {
    // The attachment's owner may be content other than a page or blog post; instanceof also yields
    // false for null, so such events do nothing.
    ContentEntityObject ceo = event.getAttachedTo();
    if (ceo instanceof AbstractPage) {
      PageWorkflow.updated(getActiveObjects(), (AbstractPage) ceo);
      PageInReview.updated(getActiveObjects(), (AbstractPage) ceo);
    }
  }

  @EventListener
  public void attachmentTrashedEvent(AttachmentTrashedEvent event) {
    ContentEntityObject ceo = event.getAttachedTo();
    if (ceo instanceof AbstractPage) {
      // Trashing an attachment gets the same handling as updating one: the owning page is reported
      // as updated, not removed.
      PageWorkflow.updated(getActiveObjects(), (AbstractPage) ceo);
      PageInReview.updated(getActiveObjects(), (AbstractPage) ceo);
    }
  }
}
