/*
 * Active Objects entity in CfContentOwner linking a user key to a page id and a space key, with
 * all three columns indexed for lookup.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfContentOwner")
public interface ContentOwnerAO extends Entity {
	@Indexed
	String getSpaceKey();

	void setSpaceKey(String value);

	@Indexed
	long getPageId();

	void setPageId(long value);

	@Indexed
	String getUserKey();

	void setUserKey(String value);
}
