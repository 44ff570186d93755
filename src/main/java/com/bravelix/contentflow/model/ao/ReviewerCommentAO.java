/*
 * Active Objects entity stored in the ReviewerComment table, linking one ReviewerAO to a comment
 * text, its creation date and an approval status kept as a plain string.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Table;

@Table("ReviewerComment")
public interface ReviewerCommentAO extends Entity {

	public ReviewerAO getReviewerAO();

	public void setReviewerAO(ReviewerAO reviewerAO);

	public String getComment();

	public void setComment(String comment);

	public Date getCreationDate();

	public void setCreationDate(Date creationDate);

	public String getApprovalStatus();

	public void setApprovalStatus(String approvalStatus);

}
