/*
 * Asks SpaceActivity to create baseline activity records for every space at once, using the shared
 * ActiveObjects store, and then returns SUCCESS.
 */
package com.bravelix.contentflow.actions;

import com.bravelix.contentflow.model.SpaceActivity;

public class CreateBaselineSpaceActivityAction extends
		ContentFlowActionSupport {
	/*********** Action Methods *******************/

	@Override
	public String execute() throws Exception {
		SpaceActivity.createBaselineActivityRecordsForAllSpaces(getActiveObjects());
		return SUCCESS;
	}
}
