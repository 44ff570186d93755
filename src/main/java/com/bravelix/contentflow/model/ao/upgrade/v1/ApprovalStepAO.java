/*
 * Active Objects entity for table CfApprovalStep: one step of a WorkflowAO, with its approval
 * count, labels and position. It also gives access to the reviewers whose step is this one and the
 * page workflows currently at it.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Table;

@Table("CfApprovalStep")
public interface ApprovalStepAO extends Entity {

	public WorkflowAO getWorkflowAO();
	
	public void setWorkflowAO(WorkflowAO workflowAO);
	
	public int getApprovalsNeeded();
	
	public void setApprovalsNeeded(int approvalsNeeded);
	
	public String getLabels();
	
	public void setLabels(String labels);
	
	public int getPosition();
	
	public void setPosition(int position);
	
	/**
	 * The reverse names ReviewerAO.getApprovalStepAO, the reference column that builds this array.
	 */
	@OneToMany(reverse="getApprovalStepAO")
	public ReviewerAO[] getReviewerAOs();
	
	@OneToMany(reverse="getCurrentApprovalStepAO")
	public PageWorkflowAO[] getPageWorkflowAOs();
	
}
