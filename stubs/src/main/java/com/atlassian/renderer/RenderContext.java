// Stand-in for the host program's API (not the real host): the context of rendering content.
package com.atlassian.renderer;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content being rendered, the output type and the external links met while rendering.
 */
public class RenderContext {
	private final ContentEntityObject entity;
	private String outputType = "display";
	private final List<String> externalReferences = new ArrayList<>();

	/** A context for rendering the content. */
	public RenderContext(ContentEntityObject entity) {
		this.entity = entity;
	}

	/** The content. */
	public ContentEntityObject getEntity() {
		return entity;
	}

	/** "display", "email", ... */
	public String getOutputType() {
		return outputType;
	}

	/** Sets the output type. */
	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	/** The external links (modifiable; the renderer adds them). */
	public List<String> getExternalReferences() {
		return externalReferences;
	}
}
