// Stand-in for the host program's API (not the real host): a macro placed in page bodies.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/**
 * A macro: renders HTML from its parameters and body.
 */
public interface Macro {
	/**
	 * Kinds of macro body.
	 */
	enum BodyType {
		NONE
	}

	/**
	 * Whether the output is a block or inline.
	 */
	enum OutputType {
		BLOCK, INLINE
	}

	String execute(Map<String, String> parameters, String body, ConversionContext context)
			throws MacroExecutionException;

	BodyType getBodyType();

	OutputType getOutputType();
}
