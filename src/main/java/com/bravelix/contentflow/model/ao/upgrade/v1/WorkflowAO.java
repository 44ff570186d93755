/*
 * Active Objects entity for table CfWorkflow: a named workflow with visibility, space key, space
 * categories, labels, disabled and publishing flags, and a creator key. It owns its ApprovalStepAO
 * rows and links back to the configuration that selects it automatically.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfWorkflow")
public interface WorkflowAO extends Entity {
	
	@Indexed
	public String getName();
	
	@Indexed
	public void setName(String name);
	
	public String getVisibility();
	
	public void setVisibility(String visibility);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/**
	 * Space categories and labels are single string columns, and any list format inside them is
	 * decided by the code that writes them.
	 */
	public String getSpaceCategories();
	
	public void setSpaceCategories(String spaceCategories);
	
	@Indexed
	public boolean isDisabled();
	
	@Indexed
	public void setDisabled(boolean disabled);
	
	@Indexed
	public boolean isPublishing();
	
	@Indexed
	public void setPublishing(boolean publishing);
	
	public String getLabels();
	
	public void setLabels(String labels);
	
	/**
	 * The reverse is ContentFlowConfigurationAO.getAutomaticWorkflowAO, so this returns the
	 * configuration naming this workflow as automatic.
	 */
	@OneToOne(reverse="getAutomaticWorkflowAO")
	public ContentFlowConfigurationAO getSpaceConfigurationAO();
	
	/**
	 * Built from ApprovalStepAO rows whose getWorkflowAO points here; their own position column
	 * gives the order.
	 */
	@OneToMany(reverse="getWorkflowAO")
	public ApprovalStepAO[] getApprovalStepAOs();

	@Indexed
	public String getCreatorUserKey();
	
	@Indexed
	public void setCreatorUserKey(String creatorUserKey);
}
