/*
 * Active Objects entity in CfReviewer tied to one ApprovalStepAO. It holds a user and a group
 * name, both indexed, and a position number.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfReviewer")
public interface ReviewerAO extends Entity {
	public ApprovalStepAO getApprovalStepAO();

	public void setApprovalStepAO(ApprovalStepAO approvalStepAO);

	public int getPosition();

	public void setPosition(int position);

	@Indexed
	public String getUser();

	@Indexed
	public void setUser(String user);

	@Indexed
	public String getGroupName();

	@Indexed
	public void setGroupName(String groupName);

	/**
	 * Active Objects fills this array with every PageReviewFeedbackAO whose getReviewerAO
	 * references this reviewer; no column is stored here.
	 */
	@OneToMany(reverse = "getReviewerAO")
	public PageReviewFeedbackAO[] getPageReviewFeedbackAOs();
}
