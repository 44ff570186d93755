/*
 * Active Objects entity in CfPageStatus holding a status name and a label. It has no foreign keys
 * of its own; the three arrays are filled from approval-step and workflow rows that reference it.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfPageStatus")
public interface PageStatusAO extends Entity {
	@Indexed
	String getName();

	void setName(String value);

	@Indexed
	String getLabel();

	void setLabel(String value);

	@OneToMany(reverse = "getPageStatusAO")
	ApprovalStepAO[] getApprovalStepAOs();

	@OneToMany(reverse = "getEntryPageStatusAO")
	public WorkflowAO[] getEntryWorkflowAOs();

	@OneToMany(reverse = "getExitPageStatusAO")
	public WorkflowAO[] getExitWorkflowAOs();
}
