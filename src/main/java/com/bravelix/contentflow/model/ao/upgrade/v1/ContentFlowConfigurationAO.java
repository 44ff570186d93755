package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

/**
 * Per-space settings, found through the indexed space key.
 */
@Table("CfConfiguration")
public interface ContentFlowConfigurationAO extends Entity {
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/**
	 * All new pages are assigned this workflow when created 
	 * If null, they use workflow specified by the parent page, or none.
	 */
	public WorkflowAO getAutomaticWorkflowAO();
	
	public void setAutomaticWorkflowAO(WorkflowAO automaticWorkflowAO);
	
	/**
	 * If true, workflows will not be displayed in the page's sidebar.
	 * Space restrictions will also be ignored.
	 */
	public boolean getDisableWorkflows();
	
	public void setDisableWorkflows(boolean disableWorkflows);
	
	/**
	 * Holds the link to the archive policy. ArchivePolicyAO.getSpaceConfigurationAO reads it back
	 * through its reverse name.
	 */
	public ArchivePolicyAO getArchivePolicyAO();
	
	public void setArchivePolicyAO(ArchivePolicyAO archivePolicyAO);
	
}
