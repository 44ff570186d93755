/*
 * Shows a localised published or unpublished label for the macro's page. It asks Publisher whether
 * the page can switch to a published version, picks the matching i18n key, resolves it with
 * Confluence.getText, and renders it through the workflow-status template.
 */
package com.bravelix.contentflow.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.contentflow.model.Publisher;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;

import java.util.Map;

/** Shows whether the page is published or unpublished */
public class WorkflowStatusMacro extends BravelixNoBodyMacro {

  protected static final String TEMPLATE = "content-flow/templates/macros/workflow-status.vm";
  /**
   * Supplied through setActiveObjects and needed by the Publisher check, so it must be set before
   * execute runs.
   */
  protected ActiveObjects activeObjects;

  @Override
  public String execute(Map parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    super.execute(parameters, body, conversionContext);
    BravelixMacroContext context = new BravelixMacroContext(parameters, body, conversionContext);

    // A page that can still switch to a published version is labelled unpublished; otherwise it is
    // labelled published.
    String status =
        Publisher.canSwitchToPublishedVersion(getActiveObjects(), context.getPage())
            ? "com.bravelix.contentflow.view.unpublished.name"
            : "com.bravelix.contentflow.view.published.name";
    // The template receives the translated text under "status", not the i18n key.
    context.velocityContextAdd("status", Confluence.getText(status));
    return renderTemplate(TEMPLATE, context);
  }

  public ActiveObjects getActiveObjects() {
    return activeObjects;
  }

  public void setActiveObjects(ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
  }
}
