/*
 * Builds the JSON status for one page's content flow and returns it through setJSONSuccess. An
 * unlicensed plugin gets only an "unlicensed" flag. If workflows are off for the space or hidden
 * from the user, the object stays empty. Otherwise it reports edit rights, the page workflow and
 * its step states, any publish or archive schedule, and whether the page needs review.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bravelix.contentflow.model.ContentFlow;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.PageApprovalStep;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;

public class PageStatusAction extends ContentFlowActionSupport {

	PluginLicenseManager pluginLicenseManager;

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}

	public String execute() {
		JSONObject json = new JSONObject();
		// The licence check comes first, so an unlicensed install reports nothing about workflows,
		// even in spaces where they would otherwise show.
		if (!ContentFlow.isLicensed(getPluginLicenseManager())) {
			json.put("unlicensed", true);
		} else if (!ContentFlowConfiguration.canUseWorkflows(getActiveObjects(), getSpaceKey())
				|| !getWorkflowPermissions().canSeeWorkflows(getPageId())) {
			/* Hide any information from users who can't see workflows by not adding any */
		} else {
			json.put("contentFlowEnabled", true);
			json.put("canEdit", Confluence.canEditPage(getPageId()));
			
			// Workflow keys are added only when the page has a workflow, so clients must treat a
			// missing "active" as no workflow rather than false.
			if (hasPageWorkflow()) {
				json.put("active", true);
				json.put("id", getPageWorkflow().getID());
				json.put("publishOnApproval", getPageWorkflow().isPublishing());
				json.put("complete", getPageWorkflow().isComplete());
				json.put("waitingForUser", getPageWorkflow().currentUserNeedsToApprove());
				JSONArray steps = new JSONArray();
				// One entry is added per approval step, in the order getPageApprovalSteps returns
				// them. For example, three steps with only the first done give
				// ["complete","pending","pending"].
				for (PageApprovalStep pageApprovalStep : getPageWorkflow().getPageApprovalSteps()) {
					steps.put(pageApprovalStep.isComplete() ? "complete" : "pending");
				}
				json.put("stepStates", steps);
			} 

			if (hasScheduledPage()) { 
				json.put("scheduled", true);
				// "publishOn" appears only while the release time is still ahead, and "archiveOn"
				// only when a hide time exists. Both are formatted in the current user's time
				// zone.
				if (getScheduledPage().isBeforeReleaseTime()) {
					json.put("publishOn", BravelixDate.formatDateTime(getScheduledPage().getReleaseTime(), Confluence.getUserTimeZone()));
				}
				if (getScheduledPage().hasHideTime()) {
					json.put("archiveOn", BravelixDate.formatDateTime(getScheduledPage().getHideTime(), Confluence.getUserTimeZone()));
				}
			} 
			// Inside this branch the value is always true, so "needsReview" is either true or
			// absent, never false.
			if (hasArchivedPage()) { 
				json.put("needsReview", hasArchivedPage());
			} 
			
		}
		// All three branches reach this call, so an unlicensed or hidden response is still
		// returned as a success.
		return setJSONSuccess(json);
	}
}
