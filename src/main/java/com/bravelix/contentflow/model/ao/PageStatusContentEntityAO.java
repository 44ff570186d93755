/*
 * Active Objects entity in CfPageStatusCEO linking a numeric CeoId to a PageStatusAO through an
 * indexed foreign key.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageStatusCEO")
public interface PageStatusContentEntityAO extends Entity {

	@Indexed
	long getCeoId();

	@Indexed
	void setCeoId(long value);

	@Indexed
	PageStatusAO getPageStatusAO();

	@Indexed
	void setPageStatusAO(PageStatusAO value);

}
