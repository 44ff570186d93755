/*
 * Active Objects entity in CfPageReviewFdbk storing one piece of reviewer feedback: an approval
 * status string, a comment and a creation date. Foreign keys tie each row to a PageWorkflowAO, an
 * ApprovalStepAO and a ReviewerAO, and the row also carries a page id and a user key.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageReviewFdbk")
public interface PageReviewFeedbackAO extends Entity {
	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	PageWorkflowAO getPageWorkflowAO();

	void setPageWorkflowAO(PageWorkflowAO value);

	@Indexed
	ApprovalStepAO getApprovalStepAO();

	@Indexed
	void setApprovalStepAO(ApprovalStepAO value);

	ReviewerAO getReviewerAO();

	void setReviewerAO(ReviewerAO value);

	String getApprovalStatus();

	void setApprovalStatus(String value);

	String getComment();

	void setComment(String value);

	Date getCreationDate();

	void setCreationDate(Date value);

	@Indexed
	String getUserKey();

	@Indexed
	void setUserKey(String value);
}
