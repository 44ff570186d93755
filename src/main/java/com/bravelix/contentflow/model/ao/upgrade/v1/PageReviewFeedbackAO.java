/*
 * Active Objects entity for table CfPageReviewFdbk: one feedback entry on a page. It links the
 * page workflow, approval step and reviewer, and stores a status string, comment, creation date
 * and user key.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageReviewFdbk")
public interface PageReviewFeedbackAO extends Entity {

	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	/**
	 * PageWorkflowAO.getPageReviewFeedbackAOs names this getter as its reverse, so this reference
	 * builds that array.
	 */
	public PageWorkflowAO getPageWorkflowAO();
	
	public void setPageWorkflowAO(PageWorkflowAO pageWorkflowAO);

	@Indexed
	public ApprovalStepAO getApprovalStepAO();
	
	@Indexed
	public void setApprovalStepAO(ApprovalStepAO approvalStepAO);

	/**
	 * ReviewerAO.getPageReviewFeedbackAOs is the reverse of this reference.
	 */
	public ReviewerAO getReviewerAO();
	
	public void setReviewerAO(ReviewerAO reviewerAO);

	/**
	 * The status is kept as free text, so its allowed values are set by whatever code writes it.
	 */
	public String getApprovalStatus();
	
	public void setApprovalStatus(String approvalStatus);
	
	public String getComment();
	
	public void setComment(String comment);
	
	public Date getCreationDate();

	public void setCreationDate(Date creationDate);
	
	@Indexed
	public String getUserKey();
	
	@Indexed
	public void setUserKey(String userKey);
}
