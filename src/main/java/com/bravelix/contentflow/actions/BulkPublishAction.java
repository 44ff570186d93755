/*
 * Bulk publish for a list of page IDs. Validation first requires space admin rights on the space
 * of every page that has a workflow; execution then publishes each such workflow. Page IDs without
 * a workflow are skipped in both steps.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class BulkPublishAction extends ContentFlowActionSupport {

	protected String comment;
	/**
	 * Raw page ID strings bound from the request; they are resolved one by one through
	 * PageWorkflow.getPageWorkflow.
	 */
	protected List<String> pageIds;

	@Override
	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {
		for (String pageIdString : getPageIds()) {
			PageWorkflow pageWorkflow = PageWorkflow.getPageWorkflow(
					getActiveObjects(), pageIdString);
			// A page with no workflow is passed over silently; no error is reported for it.
			if (pageWorkflow != null) {
				pageWorkflow.publish();
			}
		}
		return SUCCESS;
	}

	public String getComment() {
		return comment;
	}

	public List<String> getPageIds() {
		return pageIds;
	}

	@StrutsParameter
	public void setComment(String aComment) {
		comment = aComment;
	}

	@StrutsParameter
	public void setPageIds(List<String> pageIds) {
		this.pageIds = pageIds;
	}

	@Override
	public void validate() {
		super.validate();
		// Each workflow is looked up again in execute, so every page is resolved twice per
		// request.
		for (String pageIdString : getPageIds()) {
			PageWorkflow pageWorkflow = PageWorkflow.getPageWorkflow(
					getActiveObjects(), pageIdString);
			if (pageWorkflow != null && !Confluence.canAdministerSpace(pageWorkflow.getSpaceKey())) {
				addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
				// The first failing space ends the check, so only one error is added however many
				// pages fail.
				return;
			}
		}
	}

}
