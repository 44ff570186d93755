/*
 * Active Objects entity that maps a space key, indexed for lookups, to a WorkflowAO, and says
 * whether that space may override the default workflow.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("SpaceConfiguration")
public interface SpaceConfigurationAO extends Entity {

	public WorkflowAO getWorkflowAO();

	public void setWorkflowAO(WorkflowAO workflow);

	@Indexed
	public String getSpaceKey();

	@Indexed
	public void setSpaceKey(String spaceKey);

	public boolean getCanOverrideDefaultWorkflow();

	public void setCanOverrideDefaultWorkflow(boolean canOverrideDefaultWorkflow);

}
