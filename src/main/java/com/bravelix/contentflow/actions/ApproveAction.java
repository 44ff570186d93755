package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ApproveAction extends ContentFlowActionSupport {

	public String comment;

	@PermittedMethods({ HttpMethod.POST })
	public String approve() throws Exception {
		if (getCurrentUserReviewer() == null) {
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
			return ERROR;
		}
		getCurrentUserReviewer().approve(getNotificationService(), getComment());
		return SUCCESS;
	}

	public String getComment() {
		return comment;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String reject() throws Exception {
		if (getCurrentUserReviewer() == null) {
			addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
			return ERROR;
		}
		getCurrentUserReviewer().reject(getNotificationService(), getComment());
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String undoApprove() throws Exception {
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
