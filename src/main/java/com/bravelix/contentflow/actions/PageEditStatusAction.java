/*
 * On GET, returns JSON with a single suppressNotifications flag. The flag follows the page's own
 * workflow when one exists and the space's automatic publishing workflow otherwise.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

public class PageEditStatusAction extends ContentFlowActionSupport {
    /*********** Action Methods *******************/

    @PermittedMethods(HttpMethod.GET)
    @Override
    public String execute() {
        JSONObject json = new JSONObject();
        boolean suppressNotifications = false;
        // A page whose own workflow is not a publishing one yields false, even when the space has
        // an automatic publishing workflow.
        if (hasPageWorkflow()) {
            suppressNotifications = getPageWorkflow().isPublishing();
        } else {
            suppressNotifications = getSpaceConfiguration()
                    .hasAutomaticPublishingWorkflow();
        }
        json.put("suppressNotifications", suppressNotifications);

        setJSONSuccess(json);
        return SUCCESS;
    }
}
