/*
 * Active Objects entity for table CfReviewer: a reviewer slot on an ApprovalStepAO, with a
 * position, a user and a group name, plus that reviewer's feedback rows.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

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
	
	/**
	 * User and group are separate indexed columns, so a row can be looked up by either.
	 */
	@Indexed
	public String getUser();
	
	@Indexed
	public void setUser(String user);
	
	@Indexed
	public String getGroupName();
	
	@Indexed
	public void setGroupName(String groupName);
	
	/**
	 * Built from PageReviewFeedbackAO rows whose getReviewerAO points here.
	 */
	@OneToMany(reverse="getReviewerAO")
	public PageReviewFeedbackAO[] getPageReviewFeedbackAOs();
	
}
