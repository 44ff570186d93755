// Stand-in for the host program's API (not the real host): adds and removes labels.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;

/**
 * Labels content.
 */
public class LabelManager {
	/** Adds the label unless the content has it already. */
	public void addLabel(ContentEntityObject content, Label label) {
		if (!content.getLabels().contains(label)) {
			content.getLabels().add(label);
		}
	}

	/** Removes the label from the content. */
	public void removeLabel(ContentEntityObject content, Label label) {
		content.getLabels().remove(label);
	}
}
