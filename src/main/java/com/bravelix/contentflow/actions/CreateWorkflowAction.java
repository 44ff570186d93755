/*
 * Attaches a workflow to a page on POST. It loads the requested workflow by id, creates the page
 * workflow record and stores it on the action. When that workflow is a publishing one, it then
 * marks the page's current version as published.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.Publisher;
import com.bravelix.contentflow.model.Workflow;

public class CreateWorkflowAction extends ContentFlowActionSupport {
    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    @Override
    public String execute() {
        // An existing page workflow blocks creation, so this action never gives a page a second
        // one.
        if (getPageWorkflow() != null) {
            addActionError(getText("com.bravelix.contentflow.workflow.already.exists.for.this.page"));
            return ERROR;
        } else {
            Workflow workflow = Workflow.getWorkflowWithId(getActiveObjects(),
                    getWorkflowId());

            setPageWorkflow(PageWorkflow.createPageWorkflow(getActiveObjects(),
                    getPageId(), workflow));

            // Publishing update
            if (hasPageWorkflow() && getPageWorkflow().isPublishing()) {
                Publisher.setPublishedVersionToCurrent(getActiveObjects(), getPage());
            }

            return SUCCESS;
        }
    }
}
