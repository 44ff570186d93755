/*
 * Active Objects entity in CfWorkflow defining a named workflow. It holds the workflow's scope
 * (visibility, space key, space categories), disabled and publishing flags, labels, entry and exit
 * PageStatusAO, permission-removal settings and the creator's user key. Its approval steps, and
 * any configuration that names it as automatic, are reached through reverse mappings.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfWorkflow")
public interface WorkflowAO extends Entity {
	@Indexed
	String getName();

	@Indexed
	void setName(String value);

	String getVisibility();

	void setVisibility(String value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	String getSpaceCategories();

	void setSpaceCategories(String value);

	@Indexed
	boolean isDisabled();

	@Indexed
	void setDisabled(boolean value);

	@Indexed
	boolean isPublishing();

	@Indexed
	void setPublishing(boolean value);

	String getLabels();

	void setLabels(String value);

	PageStatusAO getEntryPageStatusAO();

	void setEntryPageStatusAO(PageStatusAO entryPageStatusAO);

	PageStatusAO getExitPageStatusAO();

	void setExitPageStatusAO(PageStatusAO value);

	String getRemovePermissionsName();

	void setRemovePermissionsName(String value);

	boolean getRemovePermissionsUser();

	void setRemovePermissionsUser(boolean value);

	/**
	 * This is resolved from the ContentFlowConfigurationAO whose getAutomaticWorkflowAO references
	 * this workflow; no column is added to CfWorkflow for it.
	 */
	@OneToOne(reverse = "getAutomaticWorkflowAO")
	ContentFlowConfigurationAO getSpaceConfigurationAO();

	@OneToMany(reverse = "getWorkflowAO")
	ApprovalStepAO[] getApprovalStepAOs();

	@Indexed
	String getCreatorUserKey();

	@Indexed
	void setCreatorUserKey(String value);
}
