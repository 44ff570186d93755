/*
 * Lets a user view and set a single page's status. The GET handler preselects the page's current
 * status by id, and getStatuses supplies all statuses to choose from. The POST handler stores the
 * chosen status on the page, but only when manual status changes are allowed for it.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.model.PageStatusContentEntity;
import com.bravelix.core.util.BravelixList;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class PageStatusMetadataAction extends ContentFlowActionSupport {

	// Holds the current status id on GET and the chosen id on POST.
	protected Long statusKey;

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		PageStatus pageStatus = PageStatus.getPageStatusForPage(
			getActiveObjects(), getPageId());
		if (pageStatus != null) {
			// The int ID is widened to a Long; with no status set, the key stays null.
			setStatusKey((long) pageStatus.getID());
		}
		return super.execute();
	}

	public BravelixList<PageStatus> getStatuses() {
		return PageStatus.getAll(getActiveObjects());
	}

	public Long getStatusKey() {
		return statusKey;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String savePageStatus() {
		// Refuses the save before any lookup when manual changes are not allowed for this page.
		if (!PageStatus.allowManualPageStatusChanges(getActiveObjects(), getPage())) {
			addActionError("Page status changes aren't allowed for " + getPage());
			return ERROR;
		}
		// Yields null when no status matches the key, and that result is passed on as it is.
		PageStatus pageStatus = PageStatus.getPageStatus(getActiveObjects(),
			getStatusKey());
		PageStatusContentEntity.setPageStatus(getActiveObjects(), getPageId(),
			pageStatus);
		return SUCCESS;
	}

	@StrutsParameter
	public void setStatusKey(Long statusKey) {
		this.statusKey = statusKey;
	}

}
