// Stand-in for the host program's API (not the real host): a conversion context.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

/**
 * A conversion context over a render context.
 */
public class DefaultConversionContext implements ConversionContext {
	private final RenderContext renderContext;

	/** A conversion context over the render context. */
	public DefaultConversionContext(RenderContext renderContext) {
		this.renderContext = renderContext;
	}

	@Override
	public RenderContext getPageContext() {
		return renderContext;
	}
}
