/*
 * Active Objects entity in CfArchivedPage recording one archiving of a page: the date, the user
 * and the reason, plus the space key and parent page id the page had, keyed by an indexed page id.
 */
package com.bravelix.contentflow.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfArchivedPage")
public interface ArchivedPageAO extends Entity {
	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	Date getDateArchived();

	void setDateArchived(Date value);

	String getOriginalSpaceKey();

	void setOriginalSpaceKey(String value);

	long getOriginalParentPageId();

	void setOriginalParentPageId(long value);

	String getUser();

	void setUser(String value);

	String getReason();

	void setReason(String value);
}
