/*
 * Renders a metadata block for the macro's page from the page-metadata template. Each piece (page
 * status, publish date, page owner, space owner, document identifier) is added to the Velocity
 * context only when its show-* parameter is true, so the template must cope with any of those keys
 * being absent. Status and owner lookups go through the ActiveObjects handle supplied by
 * setActiveObjects, which has to be set before execute runs with those options on. Unlike the
 * count macros, the rendered output is returned as is, without ensureOuterParagraph.
 */
package com.bravelix.contentflow.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.contentflow.model.ContentOwner;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.settings.PublishDateManager;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.core.util.BravelixString;

import java.util.Map;

/**
 * Shows a list of metadata such as page-status, publish-date, page and space owner
 *
 * <pre>
 * More parameters (all are optional):
 *    - show-page-status                 = true OR false
 *    - show-publish-date                = true OR false
 *    - show-page-owner                  = true OR false
 *    - show-space-owner                 = true OR false
 *    - show-document-id                 = true OR false
 *    - publish-date-format              = Java Date format, default is MMMM dd, yyyy
 * </pre>
 */
public class PageMetadataMacro extends BravelixNoBodyMacro {
  /**
   * Velocity template path; the *_PARAM constants below are macro parameter names, and the other
   * keys name the Velocity context entries the template reads.
   */
  protected static final String TEMPLATE = "content-flow/templates/macros/page-metadata.vm";
  protected static final String SHOW_PAGE_STATUS_PARAM = "show-page-status";
  protected static final String SHOW_PUBLISH_DATE_PARAM = "show-publish-date";
  protected static final String PUBLISH_DATE_FORMAT_PARAM = "publish-date-format";
  protected static final String SHOW_PAGE_OWNER_PARAM = "show-page-owner";
  protected static final String SHOW_SPACE_OWNER_PARAM = "show-space-owner";
  protected static final String SHOW_DOCUMENT_ID_PARAM = "show-document-id";
  protected static final String PUBLISH_DATE_DEFAULT_DATE_FORMAT = "MMMM dd, yyyy";
  protected static final String PAGE_STATUS = "page-status";
  protected static final String PAGE_STATUS_CLASS = "page-status-class";
  protected static final String PUBLISH_DATE = "publish-date";
  protected static final String PAGE_OWNER = "page-owner";
  protected static final String SPACE_OWNER = "space-owner";
  protected static final String DOCUMENT_ID = "document-id";
  /**
   * Set through setActiveObjects rather than the constructor; it stays null until then.
   */
  protected ActiveObjects activeObjects;

  @Override
  public String execute(Map parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    super.execute(parameters, body, conversionContext);
    BravelixMacroContext context = new BravelixMacroContext(parameters, body, conversionContext);

    // When no status is found, neither the status nor its class key is added, so the template sees
    // both missing together.
    if (context.booleanValue(SHOW_PAGE_STATUS_PARAM)) {
      PageStatus status = PageStatus.getPageStatusForPage(getActiveObjects(), context.getPage());
      if (status != null) {
        context.velocityContextAdd(PAGE_STATUS, status);
        // A class-style string derived from the status name with BravelixString.classify, kept
        // next to the status object for the template.
        context.velocityContextAdd(PAGE_STATUS_CLASS, BravelixString.classify(status.getName()));
      }
    }

    // The format is read even when the publish date is hidden. The default pattern gives the full
    // month name, a two-digit day and a four-digit year.
    String dateFormat = context.stringValue(PUBLISH_DATE_FORMAT_PARAM, PUBLISH_DATE_DEFAULT_DATE_FORMAT);
    if (context.booleanValue(SHOW_PUBLISH_DATE_PARAM)) {
      context.velocityContextAdd(
          PUBLISH_DATE, PublishDateManager.formatPublishDate(context.getPage(), dateFormat));
    }

    if (context.booleanValue(SHOW_PAGE_OWNER_PARAM)) {
      // The page owner is looked up by page id, while the space owner below uses the overload
      // taking the space key.
      context.velocityContextAdd(
          PAGE_OWNER,
          ContentOwner.getContentOwner(getActiveObjects(), context.getPage().getId()));
    }

    if (context.booleanValue(SHOW_SPACE_OWNER_PARAM)) {
      context.velocityContextAdd(
          SPACE_OWNER,
          ContentOwner.getContentOwner(getActiveObjects(), context.getSpace().getKey()));
    }

    if (context.booleanValue(SHOW_DOCUMENT_ID_PARAM)) {
      // The document identifier is composed from the page alone, without ActiveObjects.
      context.velocityContextAdd(
          DOCUMENT_ID, DocumentIdentifiers.composeDocumentIdentifier(context.getPage()));
    }

    return renderTemplate(TEMPLATE, context);
  }

  public ActiveObjects getActiveObjects() {
    return activeObjects;
  }

  public void setActiveObjects(ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
  }
}
