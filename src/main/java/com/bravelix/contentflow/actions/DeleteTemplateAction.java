/*
 * Deletes the page workflow when one exists; otherwise does nothing.
 */
package com.bravelix.contentflow.actions;

public class DeleteTemplateAction extends ContentFlowActionSupport {

	@Override
	public String execute() throws Exception {
		if (getPageWorkflow() != null)
			getPageWorkflow().delete();
		// Success is returned even when nothing was deleted.
		return SUCCESS;
	}
}
