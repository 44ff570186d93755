/*
 * Renders the comment count of the macro's page inline. It gets the number from PageCommentCount,
 * stores it in the Velocity context under "commentCount", renders the page-comment-count template,
 * and passes the result through BravelixString.ensureOuterParagraph with false.
 */
package com.bravelix.contentflow.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.contentflow.model.PageCommentCount;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.core.util.BravelixString;

import java.util.Map;

/**
 * Shows count the number of comments on this page
 *
 * <p>Additional parameters:
 * <ul>
 *   <li>none
 * </ul>
 */
public class PageCommentCountMacro extends BravelixNoBodyMacro {
  public static final String TEMPLATE_NAME =
      "content-flow/templates/macros/page-comment-count.vm";
  protected static final String COMMENT_COUNT = "commentCount";

  @Override
  public String execute(Map parameters, String body, ConversionContext conversionContext)
      throws MacroExecutionException {
    // The base execute runs first and its return value is discarded; only the fresh context built
    // next feeds the template.
    super.execute(parameters, body, conversionContext);
    BravelixMacroContext context = new BravelixMacroContext(parameters, body, conversionContext);

    context.velocityContextAdd(COMMENT_COUNT, PageCommentCount.commentCount(context.getPage()));
    String output = renderTemplate(TEMPLATE_NAME, context);

    return BravelixString.ensureOuterParagraph(output, false);
  }

  @Override
  public Macro.OutputType getOutputType() {
    // Inline output lets the count sit inside running text rather than forming its own block.
    return Macro.OutputType.INLINE;
  }
}
