/*
 * Active Objects entity in CfUserDelegate pairing the user key of a delegating user with a
 * delegate's user key, with both columns indexed.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfUserDelegate")
public interface UserDelegateAO extends Entity {

	@Indexed
	String getDelegatingUserUserKey();

	@Indexed
	void setDelegatingUserUserKey(String delegatingUserUserKey);

	@Indexed
	String getDelegateUserKey();

	@Indexed
	void setDelegateUserKey(String delegateUserKey);

}
