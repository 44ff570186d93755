/*
 * Manually archives one page and answers with JSON holding the outcome flag, a user message and a
 * URL to go to next. The message and URL depend on whether archiving moved the page to the space
 * trash or to an archive space. The URL falls back to the space home page when the user can no
 * longer reach the page.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ArchiveReason;
import com.bravelix.contentflow.model.Archiver;
import com.bravelix.core.confluence.Confluence;

import java.util.Arrays;

public class ArchivePageAction extends ContentFlowActionSupport {

	/**
	 * Archive this page.
	 */
	@Override
	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {

		// The space key is read before archiving, while it still comes from the page's original
		// space.
		String key = getSpaceKey();
		String message = Confluence
				.getText("com.bravelix.contentflow.page.not.archived");
		// The && short-circuits, so archive is only tried once canArchive allows it; archived is
		// false if either step fails.
		boolean archived = Archiver.canArchive(getActiveObjects(), getPage())
				&& Archiver.archive(getActiveObjects(), getPage(),
						ArchiveReason.MANUAL);

		JSONObject json = new JSONObject();
		// The default URL is the page itself, which is kept when archiving fails.
		String pageURL = Confluence.getPageURL(getPageId());
		if (archived) {
			// A page that is deleted after archiving went to the space trash.
			if (Confluence.isDeleted(getPage())) {
				message = Confluence
						.getText("com.bravelix.contentflow.page.archived.to.space.trash");
				// Space admins are sent to the trash view for the key; everyone else goes to the
				// space home page.
				pageURL = (Confluence.canAdministerSpace(key)) ? Confluence
						.getContextPath()
						+ "/pages/viewtrash.action?key="
						+ key
						: Confluence.getPageURL(Confluence
								.getSpaceHomePage(key));
			} else {
				message = Confluence.getText(
						"com.bravelix.contentflow.page.archived.to.archive.space",
						Arrays.asList(key));
				// After a move to the archive space, the user may lack read access there.
				if (!Confluence.canRead(getPage())) {
					pageURL = Confluence.getPageURL(Confluence
							.getSpaceHomePage(key));
				}
			}
		}
		json.put("archived", archived);
		json.put("message", message);
		json.put("pageURL", pageURL);
		return setJSONSuccess(json);
	}

}
