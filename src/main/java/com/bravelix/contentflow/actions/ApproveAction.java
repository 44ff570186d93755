/*
 * POST handlers for reviewer decisions on a page's current approval step. Approve and reject act
 * through the current user's reviewer entry on that step. The undo operations act on the page
 * workflow as a whole. Each returns ERROR with a message when the object it needs cannot be
 * resolved.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageReviewer;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ApproveAction extends ContentFlowActionSupport {

	/**
	 * The optional reviewer comment, bound from the request and passed along with approve or
	 * reject.
	 */
	public String comment;

	@PermittedMethods({ HttpMethod.POST })
	public String approve() throws Exception {
		// Null here covers three cases: the page has no workflow, the workflow has no current
		// step, or the current user is not a reviewer on that step.
		PageReviewer pageReviewer = getCurrentUserReviewer();
		if (pageReviewer == null) {
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
			return ERROR;
		}
		// The notification service is handed over so the decision can notify others.
		pageReviewer.approve(getNotificationService(), getComment());
		return SUCCESS;
	}

	public String getComment() {
		return comment;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String reject() throws Exception {
		PageReviewer pageReviewer = getCurrentUserReviewer();
		if (pageReviewer == null) {
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
			return ERROR;
		}
		pageReviewer.reject(getNotificationService(), getComment());
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String undoApprove() throws Exception {
		// Undo needs only a workflow on the page, not a reviewer entry for the current user.
		if (getPageWorkflow() == null) {
			addActionError(getText("com.bravelix.contentflow.no.workflow.applied"));
			return ERROR;
		}
		getPageWorkflow().undoApprove(getNotificationService());
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String undoReject() throws Exception {
		if (getPageWorkflow() == null) {
			addActionError(getText("com.bravelix.contentflow.no.workflow.applied"));
			return ERROR;
		}
		getPageWorkflow().undoReject(getNotificationService());
		return SUCCESS;
	}

	@StrutsParameter
	public void setComment(String aComment) {
		comment = aComment;
	}

}
