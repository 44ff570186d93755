/*
 * On POST, removes the historical versions of the current page and then those of its attachments.
 * validate adds an error unless the user can administer the page's space.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.core.confluence.Confluence;

public class ErasePageHistoryAction extends AbstractPageAction {
    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    public String execute() throws Exception {
        // Page versions are removed before attachment versions; both calls act on the page
        // resolved by AbstractPageAction.
        Confluence.removeHistoricalVersions(getPage());
        Confluence.removeHistoricalAttachmentVersions(getPage());
        return SUCCESS;
    }

    /*********** Utilities ****************************************************/

    @Override
    public void validate() {
        super.validate();
        if (!Confluence.canAdministerSpace(getSpaceKey())) {
            addActionError(getText("bravelix.config.insufficient.permissions"));
        }
    }

}
