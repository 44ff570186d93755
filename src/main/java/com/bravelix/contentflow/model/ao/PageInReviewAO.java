/*
 * Active Objects entity in CfPageInReview recording the date on which a page id in a space was
 * flagged, with page id, space key and date all indexed.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageInReview")
public interface PageInReviewAO extends Entity {
	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	@Indexed
	Date getDateFlagged();

	@Indexed
	void setDateFlagged(Date date);
}
