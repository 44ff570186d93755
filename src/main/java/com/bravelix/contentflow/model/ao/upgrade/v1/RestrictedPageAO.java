/*
 * Active Objects entity for table CfRestrictedPage: a page id and space key paired with a saved
 * copy of restrictions.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfRestrictedPage")
public interface RestrictedPageAO extends Entity {
	
	@Indexed
	public long getPageId();
	
	@Indexed
	public void setPageId(long pageId);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/**
	 * The restrictions are held as a single JSON text column, and this entity does not parse them.
	 */
	public String getOriginalRestrictionsJSON();
	
	public void setOriginalRestrictionsJSON(String originalRestrictionsJSON);
}
