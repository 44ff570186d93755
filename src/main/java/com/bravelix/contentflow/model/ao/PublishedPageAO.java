/*
 * Active Objects entity in CfPublishedPage recording, for an indexed page id and space key, the
 * published version number, the previously published version number and the date of the last
 * publish.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPublishedPage")
public interface PublishedPageAO extends Entity {
	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	int getPublishedVersion();

	void setPublishedVersion(int value);

	int getPreviouslyPublishedVersion();

	void setPreviouslyPublishedVersion(int value);

	Date getDateLastPublished();

	void setDateLastPublished(Date value);
}
