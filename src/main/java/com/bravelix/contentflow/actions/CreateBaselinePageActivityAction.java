/*
 * Runs on GET for a space administrator and asks SpaceActivity to create baseline activity records
 * for the requested space, using the shared ActiveObjects store and the request's space key.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.SpaceActivity;
import com.bravelix.core.confluence.Confluence;

public class CreateBaselinePageActivityAction extends ContentFlowActionSupport {
	/*********** Action Methods *******************/

	@PermittedMethods(HttpMethod.GET)
	@Override
	public String execute() throws Exception {
		SpaceActivity.createBaselineActivityRecords(getActiveObjects(),
				getSpaceKey());
		return SUCCESS;
	}

	@Override
	public void validate() {
		super.validate();
		// If the permission check fails, an action error is added rather than an exception being
		// thrown.
		if (!Confluence.canAdministerSpace(getSpaceKey())) {
			addActionError(getText("config.insufficient.permissions"));
		}
	}
}
