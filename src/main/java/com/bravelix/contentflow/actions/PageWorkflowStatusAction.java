/*
 * Returns JSON that tells the page about its content-flow state: whether workflows apply, whether
 * the user can edit, the workflow's progress, any scheduled publish and archive times, and whether
 * an archive review is needed. Each key is added only when its condition holds, so missing keys
 * stand in for false or unknown.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.PageApprovalStep;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;

@SuppressWarnings({ "serial" })
public class PageWorkflowStatusAction extends ContentFlowActionSupport {

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() {
		JSONObject json = new JSONObject();
		
		// If we can't see workflows, pretend this page has an inactive workflow.
		if (!ContentFlowConfiguration.canUseWorkflows(getActiveObjects(), getSpaceKey())
			|| !getWorkflowPermissions().canSeeWorkflows(getPageId()))
		{
			// The reply is an empty object with no contentFlowEnabled and no active key.
			return setJSONSuccess(json);
		}
		
		json.put("contentFlowEnabled", true);
		
		json.put("canEdit", Confluence.canEditPage(getPageId()));
		
		if (hasPageWorkflow()) {
			
			json.put("active", true);
			json.put("id", getPageWorkflow().getID());
			json.put("publishOnApproval", getPageWorkflow().isPublishing());
			json.put("complete", getPageWorkflow().isComplete());
			// True when the current user is the one the workflow is waiting on.
			json.put("waitingForUser", getPageWorkflow().currentUserNeedsToApprove());

			JSONArray steps = new JSONArray();
			// Gives one string per step in getPageApprovalSteps order; two steps with only the
			// first done give ["complete","pending"].
			for (PageApprovalStep pageApprovalStep : getPageWorkflow().getPageApprovalSteps()) {
				steps.put(pageApprovalStep.isComplete() ? "complete" : "pending");
			}
			json.put("stepStates", steps);
			
		}
		
		if (hasScheduledPage()) {
			json.put("scheduled", true);
			// publishOn is sent only while the release time is still ahead; both dates use the
			// user's time zone.
			if (getScheduledPage().isBeforeReleaseTime()) {
				json.put("publishOn", BravelixDate.formatDateTime(getScheduledPage()
					.getReleaseTime(), Confluence.getUserTimeZone()));
			}
			if (getScheduledPage().hasHideTime()) {
				json.put("archiveOn", BravelixDate.formatDateTime(getScheduledPage()
					.getHideTime(),  Confluence.getUserTimeZone()));
			}
		}
		
		if (hasArchivedPage()) {
			// Always true when written, since the key is skipped otherwise.
			json.put("needsReview", hasArchivedPage());
		}
		
		return setJSONSuccess(json);
	}

}
