/*
 * POST action that takes the current page out of the archive and returns its URL as JSON, or a
 * localized JSON error when the page has no archive record.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.core.confluence.Confluence;

@SuppressWarnings({ "serial" })
public class RestoreFromArchiveAction extends ContentFlowActionSupport {

	@Override
	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {
		JSONObject json = new JSONObject();
		// Fails fast before any change when no archive record exists.
		if (!hasArchivedPage()) {
			return setJSONError(Confluence.getText(
				"com.bravelix.contentflow.no.archive.record.found.for.page"));
		}
		getArchivedPage().unarchive();
		// The page URL is read only after unarchive has finished.
		json.put("pageURL", Confluence.getPageURL(getPageId()));
		return setJSONSuccess(json);
	}

}
