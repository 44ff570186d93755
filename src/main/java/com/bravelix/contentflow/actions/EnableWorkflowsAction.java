/*
 * Provides two POST methods that load the requested space's ContentFlowConfiguration and set its
 * enable-workflows flag. enable stores true and clear stores false. Both return SUCCESS, and the
 * action keeps no reference to the configuration between calls.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;

public class EnableWorkflowsAction extends ContentFlowActionSupport {
    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    public String clear() throws Exception {
        ContentFlowConfiguration configuration = ContentFlowConfiguration
                .forSpace(getActiveObjects(), getSpaceKey());
        configuration.setEnableWorkflows(false);
        return SUCCESS;
    }

    @PermittedMethods({ HttpMethod.POST })
    public String enable() throws Exception {
        ContentFlowConfiguration configuration = ContentFlowConfiguration
                .forSpace(getActiveObjects(), getSpaceKey());
        configuration.setEnableWorkflows(true);
        return SUCCESS;
    }

}
