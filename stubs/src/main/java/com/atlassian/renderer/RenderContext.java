// Stand-in for the host program's API (not the real host): the context of rendering content.
package com.atlassian.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content being rendered and the external links met while rendering.
 */
public class RenderContext {
	private final ContentEntityObject entity;
	private final List<String> externalReferences = new ArrayList<>();

	/** A context for rendering the content. */
	public RenderContext(ContentEntityObject entity) {
		this.entity = entity;
	}

	/** The content. */
	public ContentEntityObject getEntity() {
		return entity;
	}

	/** Sets the output type ("email", ...); nothing in the stand-in renders by it. */
	public void setOutputType(String outputType) {
	}

	/** The external links met while rendering; the stand-in renders none. */
	public List<String> getExternalReferences() {
		return externalReferences;
	}
}
