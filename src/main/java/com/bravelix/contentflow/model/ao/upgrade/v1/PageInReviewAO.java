/*
 * Active Objects entity for table CfPageInReview: a page and its space, plus the date it was
 * flagged.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageInReview")
public interface PageInReviewAO extends Entity {
	
	/**
	 * Page id, space key and flag date are all indexed, so rows can be queried by any of them.
	 */
	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/** Date they got the notification to archive */
	@Indexed
	public Date getDateFlagged();

	@Indexed
	public void setDateFlagged(Date dateFlagged);
	
}
