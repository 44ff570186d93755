/*
 * Active Objects entity in CfPageWorkflow tracking one page's run through a workflow. Each row
 * holds the WorkflowAO, the current ApprovalStepAO, the editor user key, a status string and a
 * complete flag, and feedback rows point back to it.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageWorkflow")
public interface PageWorkflowAO extends Entity {

	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	WorkflowAO getWorkflowAO();

	void setWorkflowAO(WorkflowAO workflowAO);

	@Indexed
	ApprovalStepAO getCurrentApprovalStepAO();

	@Indexed
	void setCurrentApprovalStepAO(ApprovalStepAO value);

	@Indexed
	String getEditorUserKey();

	@Indexed
	void setEditorUserKey(String value);

	/**
	 * Active Objects fills this array with every PageReviewFeedbackAO whose getPageWorkflowAO
	 * references this row; no column is stored here.
	 */
	@OneToMany(reverse = "getPageWorkflowAO")
	PageReviewFeedbackAO[] getPageReviewFeedbackAOs();

	@Indexed
	boolean isComplete();

	@Indexed
	void setComplete(boolean value);

	@Indexed
	String getStatus();

	@Indexed
	void setStatus(String value);

}
