/*
 * Shows a web item only when the context's page is a Page that already has a document number. The
 * instanceof test also rejects a null page before the cast.
 */
package com.bravelix.contentflow.conditions;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.bravelix.contentflow.model.DocumentIdentifiers;

public class PageHasDocumentIdentifierCondition
	extends ActiveObjectsBaseCondition {
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		return (context.getPage() instanceof Page) &&
			DocumentIdentifiers.hasPageDocumentNumber(
				(Page)context.getPage());
	}
}
