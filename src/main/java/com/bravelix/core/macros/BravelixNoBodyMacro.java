package com.bravelix.core.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.util.velocity.VelocityUtils;

import java.util.Map;

/**
 * Base of macros without a body that render a Velocity template; block output by default.
 */
public abstract class BravelixNoBodyMacro implements Macro {

	/**
	 * Renders nothing; subclasses call it first and render their own output.
	 */
	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext conversionContext)
			throws MacroExecutionException {
		return "";
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	@Override
	public OutputType getOutputType() {
		return OutputType.BLOCK;
	}

	/**
	 * Renders the classpath template with the values added to the context.
	 */
	protected String renderTemplate(String templatePath, BravelixMacroContext context) {
		return VelocityUtils.getRenderedTemplate(templatePath, context.getVelocityContext());
	}
}
