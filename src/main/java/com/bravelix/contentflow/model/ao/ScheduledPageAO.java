/*
 * Active Objects entity in CfScheduledPage holding a publish time, an archive time and a status
 * string for an indexed page id and space key. Both times are indexed as well.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfScheduledPage")
public interface ScheduledPageAO extends Entity {
	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	@Indexed
	Date getPublishTime();

	@Indexed
	void setPublishTime(Date value);

	@Indexed
	Date getArchiveTime();

	@Indexed
	void setArchiveTime(Date value);

	String getStatus();

	void setStatus(String value);
}
