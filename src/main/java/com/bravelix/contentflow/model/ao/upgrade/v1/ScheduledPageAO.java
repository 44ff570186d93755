/*
 * Active Objects entity for table CfScheduledPage: a page id and space key with a publish time, an
 * archive time, a published marker and saved restrictions JSON.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfScheduledPage")
public interface ScheduledPageAO extends Entity {
	
	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/**
	 * Publish and archive times are indexed, so rows can be queried by time.
	 */
	@Indexed
	public Date getPublishTime();
	
	@Indexed
	public void setPublishTime(Date publishTime);
	
	@Indexed
	public Date getArchiveTime();
	
	@Indexed
	public void setArchiveTime(Date archiveTime);
	
	/**
	 * The published marker is a String column, not a boolean.
	 */
	public String getPublished();
	
	public void setPublished(String published);
	
	public String getOriginalRestrictionsJSON();
	
	public void setOriginalRestrictionsJSON(String originalRestrictionsJSON);
}
