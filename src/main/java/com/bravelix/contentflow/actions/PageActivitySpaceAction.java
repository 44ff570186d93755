/*
 * Space admin form for the number of days of page activity history to keep. execute (GET) loads
 * the stored value and returns INPUT to show the form. doDefault (POST) writes the submitted value
 * back for the space. validate adds an error unless the user can administer the space, and
 * isPageActivityEnabled reports the space's current setting to the view.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.settings.PageActivitySettings;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class PageActivitySpaceAction extends AbstractSpaceAdminAction {
    /*********** Fields *******************************************************/

    protected int historyDays;

    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    public String doDefault() throws Exception {
        PageActivitySettings
                .setHistoryDays(getSpace(), getHistoryDays());
        return SUCCESS;
    }

    @PermittedMethods({ HttpMethod.GET })
    @Override
    public String execute() throws Exception {
        setHistoryDays(PageActivitySettings.getHistoryDays(getSpace()));
        return INPUT;
    }

    /*********** Accessors ****************************************************/

    public int getHistoryDays() {
        return historyDays;
    }

    public boolean isPageActivityEnabled() {
        return PageActivitySettings.isPageActivityEnabled(getSpace());
    }

    /*********** Mutators *****************************************************/

    @StrutsParameter
    public void setHistoryDays(int historyDays) {
        this.historyDays = historyDays;
    }

    /*********** Utilities ****************************************************/

    @Override
    public void validate() {
        super.validate();
        if (!Confluence.canAdministerSpace(getSpace())) {
            addActionError(getText("config.insufficient.permissions"));
        }
    }

}
