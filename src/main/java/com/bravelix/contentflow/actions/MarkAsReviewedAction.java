/*
 * On POST, passes the current page and the shared ActiveObjects store to
 * PageInReview.markAsReviewed, then returns SUCCESS.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageInReview;

public class MarkAsReviewedAction extends ContentFlowActionSupport {
    /*********** Action Methods ***********************************************/

    @PermittedMethods({ HttpMethod.POST })
    @Override
    public String execute() throws Exception {
        PageInReview.markAsReviewed(getActiveObjects(), getPage());
        return SUCCESS;
    }
}
