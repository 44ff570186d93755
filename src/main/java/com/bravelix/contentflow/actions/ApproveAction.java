package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ApproveAction extends ContentFlowActionSupport {

	public String comment;

	@PermittedMethods({ HttpMethod.POST })
	public String approve() throws Exception {
		getCurrentUserReviewer().approve(getNotificationService(), getComment());
		return SUCCESS;
	}

	public String getComment() {
		return comment;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String reject() throws Exception {
		getCurrentUserReviewer().reject(getNotificationService(), getComment());
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String undoApprove() throws Exception {
		getPageWorkflow().undoApprove(getNotificationService());
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String undoReject() throws Exception {
		getPageWorkflow().undoReject(getNotificationService());
		return SUCCESS;
	}

	@StrutsParameter
	public void setComment(String aComment) {
		comment = aComment;
	}

}
