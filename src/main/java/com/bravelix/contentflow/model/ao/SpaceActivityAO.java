/*
 * Active Objects entity in CfSpaceActivity holding a view count for each space key and date; only
 * the key and the date are indexed.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfSpaceActivity")
public interface SpaceActivityAO extends Entity {
	@Indexed
	String getSpaceKey();

	void setSpaceKey(String value);

	@Indexed
	Date getDate();

	void setDate(Date value);

	int getViewCount();

	void setViewCount(int value);
}
