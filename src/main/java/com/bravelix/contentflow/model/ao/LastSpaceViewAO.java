/*
 * Active Objects entity in CfLastSpaceView storing a date for each space key, with both columns
 * indexed.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfLastSpaceView")
public interface LastSpaceViewAO extends Entity {
	@Indexed
	String getSpaceKey();

	void setSpaceKey(String value);

	@Indexed
	Date getDate();

	void setDate(Date value);
}
