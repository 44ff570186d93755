/*
 * Active Objects entity for table CfArchivedPage: one row per archive record, keyed by page id. It
 * stores the archive date, the user, a reason, and the space key and parent page id saved with it.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfArchivedPage")
public interface ArchivedPageAO extends Entity {
	
	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	public Date getDateArchived();

	public void setDateArchived(Date dateArchived);
	
	public String getOriginalSpaceKey();

	public void setOriginalSpaceKey(String originalSpaceKey);
	
	public long getOriginalParentPageId();

	public void setOriginalParentPageId(long originalParentPageId);
	
	public String getUser();

	public void setUser(String user);
	
	public String getReason();

	public void setReason(String reason);
	
}
