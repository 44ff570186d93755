/*
 * Provides two POST methods that load the requested space's ContentFlowConfiguration and set its
 * disable-workflows flag. disable stores true and clear stores false. Both return SUCCESS, and the
 * action keeps no reference to the configuration between calls.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;

public class DisableWorkflowsAction extends ContentFlowActionSupport {
    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    public String clear() throws Exception {
        ContentFlowConfiguration configuration = ContentFlowConfiguration
                .forSpace(getActiveObjects(), getSpaceKey());
        configuration.setDisableWorkflows(false);
        return SUCCESS;
    }

    @PermittedMethods({ HttpMethod.POST })
    public String disable() throws Exception {
        ContentFlowConfiguration configuration = ContentFlowConfiguration
                .forSpace(getActiveObjects(), getSpaceKey());
        configuration.setDisableWorkflows(true);
        return SUCCESS;
    }
}
