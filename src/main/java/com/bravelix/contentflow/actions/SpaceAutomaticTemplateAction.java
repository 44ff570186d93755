/*
 * Sets or clears a space's automatic workflow through two POST-only handlers. Both load the
 * space's ContentFlowConfiguration; execute() assigns the workflow from getWorkflow(), and
 * clearAutomatic() assigns null.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;

@SuppressWarnings("serial")
public class SpaceAutomaticTemplateAction extends ContentFlowActionSupport {

	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {
		ContentFlowConfiguration configuration = ContentFlowConfiguration
				.forSpace(getActiveObjects(), getSpaceKey());
		configuration.setAutomaticWorkflow(getWorkflow());
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String clearAutomatic() throws Exception {
		ContentFlowConfiguration configuration = ContentFlowConfiguration
				.forSpace(getActiveObjects(), getSpaceKey());
		configuration.setAutomaticWorkflow(null);
		return SUCCESS;
	}
}
