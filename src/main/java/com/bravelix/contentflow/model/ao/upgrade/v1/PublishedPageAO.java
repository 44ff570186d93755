package com.bravelix.contentflow.model.ao.upgrade.v1;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

/**
 * Publication record for a page, indexed by page and space.
 */
@Table("CfPublishedPage")
public interface PublishedPageAO extends Entity {
	
	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/** The  version approved or published on the date lastPublished */
	public int getPublishedVersion();

	/**
	 * Both the latest and the earlier published version are stored as plain ints next to the
	 * publish date.
	 */
	public void setPublishedVersion(int publishedVersion);
	
	/** The version published before the latest workflow was published */
	public int getPreviouslyPublishedVersion();
	
	public void setPreviouslyPublishedVersion(int previouslyApprovedOrPublishedVersion);
	
	/** Date last published */
	public Date getDateLastPublished();

	public void setDateLastPublished(Date dateLastPublished);
}
