/*
 * Active Objects entity in CfConfiguration holding settings per space, looked up by an indexed
 * space key. The settings are an automatic WorkflowAO, enable and disable flags for workflows, and
 * an ArchivePolicyAO, each entity reference stored as a foreign key.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfConfiguration")
public interface ContentFlowConfigurationAO extends Entity {
	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	WorkflowAO getAutomaticWorkflowAO();

	void setAutomaticWorkflowAO(WorkflowAO workflowAO);

	boolean getDisableWorkflows();

	void setDisableWorkflows(boolean value);

	boolean getEnableWorkflows();

	void setEnableWorkflows(boolean value);

	ArchivePolicyAO getArchivePolicyAO();

	void setArchivePolicyAO(ArchivePolicyAO archivePolicyAO);
}
