/*
 * Answers two permission checks: a workflow may be deleted by Confluence administrators or
 * administrators of its space, and a page's workflows may be seen when the page already has a
 * workflow or the current user can edit the page.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.core.ao.AbstractActiveObjectsAware;
import com.bravelix.core.confluence.Confluence;

public class WorkflowPermissions extends AbstractActiveObjectsAware {

    public WorkflowPermissions(ActiveObjects activeObjects) {
        super(activeObjects);
    }

    public boolean canDelete(Workflow workflow) {
        return Confluence.isConfluenceAdministrator()
            || Confluence.canAdministerSpace(workflow.getSpace());
    }

    public boolean canSeeWorkflows(long pageId) {
        return PageWorkflow.hasWorkflow(getActiveObjects(), pageId)
            || Confluence.canEditPage(pageId);
    }
}
