/*
 * Active Objects entity for table CfPageWorkflow: a workflow running on one page. It ties a page
 * and space to a WorkflowAO and to its current ApprovalStepAO. It also records the editor's user
 * key, a completion flag, a status string and the related feedback rows.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageWorkflow")
public interface PageWorkflowAO extends Entity {
	
	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	public WorkflowAO getWorkflowAO();
	
	public void setWorkflowAO(WorkflowAO workflowAO);
	
	/**
	 * ApprovalStepAO.getPageWorkflowAOs uses this getter as its reverse, so moving the current
	 * step also changes which step lists this row.
	 */
	@Indexed
	public ApprovalStepAO getCurrentApprovalStepAO();
	
	@Indexed
	public void setCurrentApprovalStepAO(ApprovalStepAO approvalStep);
	
	@Indexed
	public String getEditorUserKey();
	
	@Indexed
	public void setEditorUserKey(String editorUserKey);
	
	/**
	 * Built from PageReviewFeedbackAO rows whose getPageWorkflowAO points here.
	 */
	@OneToMany(reverse="getPageWorkflowAO")
	public PageReviewFeedbackAO[] getPageReviewFeedbackAOs();
	
	/**
	 * The completion flag and the status string are separate indexed columns, and nothing here
	 * keeps them consistent.
	 */
	@Indexed
	public boolean isComplete();
	
	@Indexed
	public void setComplete(boolean complete);
	
	@Indexed
	public String getStatus();
	
	@Indexed
	public void setStatus(String status);
	
}
