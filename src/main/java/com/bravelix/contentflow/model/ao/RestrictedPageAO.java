/*
 * Active Objects entity in CfRestrictedPage storing the OriginalRestrictionsJSON string for a
 * page, looked up by an indexed page id and space key.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfRestrictedPage")
public interface RestrictedPageAO extends Entity {

	@Indexed
	long getPageId();

	@Indexed
	void setPageId(long value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	String getOriginalRestrictionsJSON();

	void setOriginalRestrictionsJSON(String value);

}
