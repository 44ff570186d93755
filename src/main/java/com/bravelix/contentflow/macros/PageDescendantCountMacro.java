/*
 * Renders inline the number of descendants of the macro's page. It reads the
 * immediate-children-only parameter as a boolean, asks PageDescendantCount for the count, stores
 * it in the Velocity context under "descendantCount", renders the template, and passes the output
 * through ensureOuterParagraph with false.
 */
package com.bravelix.contentflow.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.contentflow.model.PageDescendantCount;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.core.util.BravelixString;

import java.util.Map;

/**
 * Shows count the number of descendants of this page
 *
 * <p>Additional parameters:
 *
 * <ul>
 *   <li>immediate-children-only [true|false]
 * </ul>
 */
public class PageDescendantCountMacro extends BravelixNoBodyMacro {
  public static final String TEMPLATE_NAME =
      "content-flow/templates/macros/page-descendant-count.vm";
  /**
   * Macro parameter name; the boolean it carries is passed straight to
   * PageDescendantCount.descendantCount.
   */
  public static final String IMMEDIATE_CHILDREN_ONLY = "immediate-children-only";
  protected static final String DESCENDANT_COUNT = "descendantCount";

  @Override
  public String execute(Map parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    super.execute(parameters, body, conversionContext);
    BravelixMacroContext context = new BravelixMacroContext(parameters, body, conversionContext);
    // With immediate-children-only set to true, only direct children are requested; otherwise the
    // call asks for all descendants, as selected by that flag.
    int count =
        PageDescendantCount.descendantCount(
            context.getPage(), context.booleanValue(IMMEDIATE_CHILDREN_ONLY));

    context.velocityContextAdd(DESCENDANT_COUNT, count);
    String output = renderTemplate(TEMPLATE_NAME, context);

    // Post-processed the same way as the other inline count macros before it is returned.
    return BravelixString.ensureOuterParagraph(output, false);
  }

  @Override
  public Macro.OutputType getOutputType() {
    return Macro.OutputType.INLINE;
  }
}
