/*
 * Deletes a workflow on POST, but only when no page workflow still refers to its id. If one does,
 * it adds the in-use warning and returns ERROR. A missing workflow is not treated as an error and
 * yields SUCCESS.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.core.confluence.Confluence;

public class DeleteSpaceTemplateAction extends ContentFlowActionSupport {
    /*********** Constants ****************************************************/

    public static final String WORKFLOW_IN_USE_WARNING = "com.bravelix.contentflow.workflow.in.use.warning";

    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    @Override
    public String execute() throws Exception {
        Workflow workflow = getWorkflow();

        if (workflow != null && PageWorkflow.isWorkflowInUse(getActiveObjects(), workflow.getID())) {
            addActionError(Confluence.getText(WORKFLOW_IN_USE_WARNING));
            return ERROR;
        }

        if (getWorkflow() != null) {
            getWorkflow().delete();
        }

        return SUCCESS;
    }
}
