/*
 * Lists the active page workflows of the space the macro is rendered in. It fetches them from
 * ActiveObjects through PageWorkflow.getActivePageWorkflows, stores the list in the Velocity
 * context under "pageWorkflows", and renders the space-workflow-status template directly.
 */
package com.bravelix.contentflow.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;

import java.util.List;
import java.util.Map;

/** Shows the active page workflows of the space */
public class SpaceWorkflowStatusMacro extends BravelixNoBodyMacro {

  protected static final String TEMPLATE =
      "content-flow/templates/macros/space-workflow-status.vm";
  /**
   * Supplied through setActiveObjects rather than the constructor, and used by execute for the
   * workflow query, so it must be set before rendering.
   */
  protected ActiveObjects activeObjects;

  @Override
  public String execute(Map parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    super.execute(parameters, body, conversionContext);
    BravelixMacroContext context = new BravelixMacroContext(parameters, body, conversionContext);

    // The query is scoped by the macro context's space, not its page, so every page in that space
    // can appear in the list.
    List<PageWorkflow> activePageWorkflows =
        PageWorkflow.getActivePageWorkflows(getActiveObjects(), context.getSpace());
    context.velocityContextAdd("pageWorkflows", activePageWorkflows);
    return renderTemplate(TEMPLATE, context);
  }

  public ActiveObjects getActiveObjects() {
    return activeObjects;
  }

  public void setActiveObjects(ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
  }
}
