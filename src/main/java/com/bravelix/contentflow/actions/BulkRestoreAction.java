/*
 * Restores a list of archived pages in repeated passes, so a page whose original parent is itself
 * being restored can follow it. Validation requires space admin rights on each page's original
 * space. Each pass unarchives the pages whose parent is usable and counts the rest as blocked;
 * passes stop when nothing is blocked or the blocked count stops falling.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ArchivedPage;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class BulkRestoreAction extends ContentFlowActionSupport {

	protected List<String> pageIds;

	@Override
	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {

		// Go through the pages iteratively until no progress is being made.
		boolean keepGoing = true;
		// Starting at MAX_VALUE makes the first pass always count as progress.
		int previousBlocked = Integer.MAX_VALUE;
		while (keepGoing) {
			keepGoing = false;
			int blocked = 0;
			for (String pageIdString : getPageIds()) {
				ArchivedPage archivedPage = ArchivedPage
						.getArchivedPageForPage(getActiveObjects(), pageIdString);
				if (archivedPage != null) {
					AbstractPage parent = archivedPage.getOriginalParentPage();
					// A page is blocked when its original parent exists but is deleted or sits in
					// another space; pages with no original parent are restored right away.
					if (parent != null
							&& (parent.isDeleted()
							|| !archivedPage.getOriginalSpaceKey().equals(
									Confluence.getSpaceKey(parent)))) {
						blocked++;
						continue;
					}
					// On later passes, every page ID is looked up again; pages restored earlier
					// are skipped only if that lookup returns null.
					archivedPage.unarchive();
				}
			}
			// Example: blocked counts of 3, then 1, then 1 give passes two and three, then stop,
			// since 1 is not below 1; a pass with 0 blocked also stops.
			keepGoing = blocked > 0 && blocked < previousBlocked;
			previousBlocked = blocked;
		}
		return SUCCESS;
	}

	public List<String> getPageIds() {
		return pageIds;
	}

	@StrutsParameter
	public void setPageIds(List<String> pageIds) {
		this.pageIds = pageIds;
	}

	@Override
	public void validate() {
		super.validate();
		for (String pageIdString : getPageIds()) {
			ArchivedPage archivedPage = ArchivedPage
					.getArchivedPageForPage(getActiveObjects(), pageIdString);
			// Pages that are not archived are not checked, as execute skips them too.
			if (archivedPage != null && !Confluence.canAdministerSpace(archivedPage.getOriginalSpaceKey())) {
				addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
				return;
			}
		}
	}

}
