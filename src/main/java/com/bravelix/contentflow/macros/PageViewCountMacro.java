/*
 * Renders inline how many times the macro's page was viewed. It gets the number from
 * PageViewCount, stores it in the Velocity context under "viewCount", renders the page-view-count
 * template, and passes the output through ensureOuterParagraph with false, like the other count
 * macros.
 */
package com.bravelix.contentflow.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.contentflow.model.PageViewCount;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.core.util.BravelixString;

import java.util.Map;

/**
 * Shows how many times the page was viewed.
 *
 * <p>Additional parameters:
 *
 * <p>None
 */
public class PageViewCountMacro extends BravelixNoBodyMacro {
  public static final String TEMPLATE_NAME = "content-flow/templates/macros/page-view-count.vm";
  protected static final String VIEW_COUNT = "viewCount";

  @Override
  public String execute(Map parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    super.execute(parameters, body, conversionContext);
    BravelixMacroContext context = new BravelixMacroContext(parameters, body, conversionContext);

    // The count is taken from the page object alone; no ActiveObjects handle is passed, unlike the
    // PageActivity calls that record views.
    context.velocityContextAdd(VIEW_COUNT, PageViewCount.viewCount(context.getPage()));
    String output = renderTemplate(TEMPLATE_NAME, context);

    return BravelixString.ensureOuterParagraph(output, false);
  }

  @Override
  public Macro.OutputType getOutputType() {
    // Inline output lets the count appear within a sentence.
    return Macro.OutputType.INLINE;
  }
}
