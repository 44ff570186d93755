/*
 * Active Objects entity for one approval step of a workflow, stored in the CfApprovalStep table.
 * Each row references its WorkflowAO and a PageStatusAO through foreign-key columns.
 */
package com.bravelix.contentflow.model.ao;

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

	public PageStatusAO getPageStatusAO();

	public void setPageStatusAO(PageStatusAO pageStatusAO);

	public int getPosition();

	public void setPosition(int index);

	/**
	 * No column is stored here: Active Objects fills this array with every ReviewerAO whose
	 * getApprovalStepAO points at this row.
	 */
	@OneToMany(reverse = "getApprovalStepAO")
	ReviewerAO[] getReviewerAOs();

	@OneToMany(reverse = "getCurrentApprovalStepAO")
	PageWorkflowAO[] getPageWorkflowAOs();

}
