/*
 * Active Objects entity in CfLastPageView storing a date for each page id and space key, with all
 * three columns indexed for queries.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfLastPageView")
public interface LastPageViewAO extends Entity {
	@Indexed
	String getSpaceKey();

	void setSpaceKey(String value);

	@Indexed
	long getPageId();

	void setPageId(long value);

	@Indexed
	Date getDate();

	void setDate(Date value);
}
