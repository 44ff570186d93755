// Stand-in for the host program's API (not the real host): adds and removes labels.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.ConfluenceIndexManager;

/**
 * Labels content; a change of labels indexes the content again.
 */
public class LabelManager {
	private final ConfluenceIndexManager indexManager;

	public LabelManager(ConfluenceIndexManager indexManager) {
		this.indexManager = indexManager;
	}

	/** Adds the label unless the content has it already. */
	public void addLabel(ContentEntityObject content, Label label) {
		if (!content.getLabels().contains(label)) {
			content.getLabels().add(label);
			indexManager.index(content);
		}
	}

	/** Removes the label from the content. */
	public void removeLabel(ContentEntityObject content, Label label) {
		if (content.getLabels().remove(label)) {
			indexManager.index(content);
		}
	}
}
