/*
 * Active Objects entity for table CfUserDelegate: pairs a delegating user key with a delegate user
 * key. Both columns are indexed for lookup from either side.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfUserDelegate")
public interface UserDelegateAO extends Entity {
	
	@Indexed
	public String getDelegatingUserUserKey();
	
	@Indexed
	public void setDelegatingUserUserKey(String delegatingUserUserKey);
	
	@Indexed
	public String getDelegateUserKey();
	
	@Indexed
	public void setDelegateUserKey(String delegateUserKey);
	
}
