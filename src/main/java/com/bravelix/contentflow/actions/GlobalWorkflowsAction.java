/*
 * Site-wide workflow screen for Confluence administrators. execute clears the cached list so that
 * the first getAvailableWorkflows call of the request reloads the global workflows, and
 * getConfiguration reads the global configuration. generateDefaultWorkflow runs the
 * automatic-workflow install task against the store, limited to users whose email contains a fixed
 * substring. The store comes in through setActiveObjects and must be set before any of these
 * methods run.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.upgrade.InstallAutomaticWorkflowTask;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

public class GlobalWorkflowsAction extends ConfluenceActionSupport {
    /*********** Fields *******************************************************/

    protected ActiveObjects activeObjects;
    /**
     * Lazily filled cache of global workflows; null means the list has not been loaded yet.
     */
    protected List<Workflow> workflows;

    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.GET })
    public String execute() throws Exception {
        workflows = null;
        return SUCCESS;
    }

    @PermittedMethods({ HttpMethod.GET })
    public String generateDefaultWorkflow() {
        // only allow users whose email contains "bravelix"
        ConfluenceUser user = Confluence.getConfluenceUser();
        // A missing user or email fails this check just as a non-matching email does. Each refusal
        // is printed to standard output and returns ERROR.
        if (user == null || user.getEmail() == null || !user.getEmail().contains("bravelix")) {
            System.out
                    .println("Attempted unauthorized use of generateDefaultWorkflow");
            return ERROR;
        }

        InstallAutomaticWorkflowTask installer = new InstallAutomaticWorkflowTask();
        installer.setActiveObjects(getActiveObjects());
        try {
            // Any exception from the install task is printed with its stack trace and turned into
            // ERROR instead of being propagated.
            installer.doUpgrade();
            return SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR;
        }
    }

    public ActiveObjects getActiveObjects() {
        return activeObjects;
    }

    /*********** Accessors ****************************************************/

    public List<Workflow> getAvailableWorkflows() {
        if (this.workflows == null) {
            // Loaded at most once per action instance after execute has reset the field, so
            // repeated calls from a view reuse the same list.
            this.workflows = Workflow.getGlobalWorkflows(getActiveObjects());
        }
        return this.workflows;
    }

    public ContentFlowConfiguration getConfiguration() {
        return ContentFlowConfiguration.getGlobalConfiguration(getActiveObjects());
    }

    public void setActiveObjects(ActiveObjects activeObjects) {
        this.activeObjects = activeObjects;
    }

    /*********** Utilities ****************************************************/

    @Override
    public void validate() {
        super.validate();
        if (!Confluence.isConfluenceAdministrator()) {
            addActionError(getText("config.insufficient.permissions"));
        }
    }
}
