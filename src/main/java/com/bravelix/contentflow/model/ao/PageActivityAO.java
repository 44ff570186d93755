/*
 * Active Objects entity in CfPageActivity holding a view count for a page id, space key and date.
 * The page id, space key and date are indexed, but the count column is not.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageActivity")
public interface PageActivityAO extends Entity {
	@Indexed
	long getPageId();

	void setPageId(long value);

	@Indexed
	String getSpaceKey();

	void setSpaceKey(String value);

	@Indexed
	Date getDate();

	void setDate(Date value);

	int getViewCount();

	void setViewCount(int value);
}
