/*
 * Base action for page metadata edits: validation adds an error when no page was resolved from the
 * request, and a separate error when the user cannot edit that page.
 */
package com.bravelix.contentflow.actions;

import com.bravelix.core.confluence.Confluence;

public class AbstractPageMetadataAction extends ContentFlowActionSupport {

	@Override
	public void validate() {
		super.validate();
		if (getPage() == null) {
			addActionError(getText("com.bravelix.contentflow.no.page.specified"));
		}
		// Both checks always run, so a missing page can record two errors.
		if (!Confluence.canEdit(getPage())) {
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
		}
	}

}
