// Stand-in for the host program's API (not the real host): a plug-in's search extractor.
package com.atlassian.confluence.plugins.index.api;

import java.util.Collection;

/**
 * Adds fields and text of a searchable object to the search index.
 */
public interface Extractor2 {
	/** The fields to index for the object. */
	Collection<FieldDescriptor> extractFields(Object searchable);

	/** The text to add to the object's body text. */
	StringBuilder extractText(Object searchable);
}
