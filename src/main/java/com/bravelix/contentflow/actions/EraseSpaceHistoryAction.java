/*
 * On POST, walks every page-like item returned for the space and removes the historical versions
 * of each one and of its attachments. validate adds an error unless the user can administer the
 * space. getPage exposes the space home page to code that expects the action to have a page.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

public class EraseSpaceHistoryAction extends AbstractSpaceAction {
    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    public String execute() throws Exception {
        List<AbstractPage> allPages = Confluence
                .getAllAbstractPages(getSpace());
        // Items are cleared one after another, so an exception from one item ends the loop and
        // leaves the later items unprocessed.
        for (AbstractPage abstractPage : allPages) {
            Confluence.removeHistoricalVersions(abstractPage);
            Confluence.removeHistoricalAttachmentVersions(abstractPage);
        }
        return SUCCESS;
    }

    /*********** Accessors ****************************************************/

    public AbstractPage getPage() {
        return Confluence.getSpaceHomePage(getSpace());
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
