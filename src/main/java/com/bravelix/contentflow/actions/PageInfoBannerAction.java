/*
 * Builds the JSON that feeds a page's info banner: a status label, CSS classes, a list of
 * link-style menu items and the page URL. An unlicensed install gets a fixed reply at once.
 * Otherwise the status comes from the page's custom PageStatus if it has one, or else from a
 * localized draft or published label. Menu items depend on whether the page has a workflow,
 * whether the draft is being shown and what the current user may do.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlow;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.Publisher;
import com.bravelix.core.confluence.Confluence;

@SuppressWarnings("serial")
public class PageInfoBannerAction extends ContentFlowActionSupport {

	/**
	 * Set through setPluginLicenseManager; execute reads it through the getter for the license
	 * check before any page data is touched.
	 */
	PluginLicenseManager pluginLicenseManager;

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}

	/**
	 * Appends one link item whose text is the getText result for titleKey; the shared class is
	 * appended to the caller's class, so "view-draft-version" becomes "view-draft-version
	 * page-info-status-item".
	 */
	protected void addMenuItem(JSONArray menuItems, String titleKey, String cssClass) {
		JSONObject menuItem = new JSONObject();
		menuItem.put("type", "link");
		menuItem.put("content", Confluence.getText(titleKey));
		menuItem.put("class", cssClass + " page-info-status-item");
		menuItems.put(menuItem);
	}

	/**
	 * The two checks are independent, so this adds zero, one or both switch links.
	 */
	protected void addMenuItemForAlternateView(JSONArray menuItems) {
		if (canSwitchToPublishedVersion()) {
			addMenuItem(menuItems, "com.bravelix.contentflow.view.published.title",
				"view-published-version");
		}
		if (canSwitchToUnpublishedVersion()) {
			addMenuItem(menuItems, "com.bravelix.contentflow.view.draft.title",
				"view-draft-version");
		}
	}

	@Override
	@PermittedMethods(HttpMethod.GET)
	public String execute() {
		JSONObject json = new JSONObject();
		
		// Help user with unlicensed page
		if (!ContentFlow.isLicensed(getPluginLicenseManager())) {
			// The unlicensed reply holds only status, classes and one menu item; it has no pageUrl
			// and no tooltip.
			json.put("status", "Unlicensed");
			json.put("classes", "unlicensed");
			JSONArray menuItems = new JSONArray();
			addMenuItem(menuItems, "Bravelix Content Flow is unlicensed", "unlicensed-link");
			json.put("menuItems", menuItems);
			return setJSONSuccess(json);
		}
		
		ActiveObjects ao = getActiveObjects();
		AbstractPage page = getPage();
		// This one flag picks the default status key and, further down, which workflow menu items
		// are offered.
		boolean displayingDraft =  Publisher.displayingDraft(ao, page);
		String status = displayingDraft ?
			"com.bravelix.contentflow.view.unpublished.name" :
			"com.bravelix.contentflow.view.published.name";
		// A custom status overrides the default; its name is used as stored, while only the
		// default key is passed through getText.
		PageStatus pageStatus = PageStatus.getPageStatusForPage(getActiveObjects(), getPage());
		if (pageStatus != null) {
			status = pageStatus.getName();
		} else {
			status = Confluence.getText(status);			
		}
		json.put("status", status);
		
		// Stays empty unless the current user must approve the shown draft, in which case it
		// becomes "needs-your-approval".
		String classes = "";
		JSONArray menuItems = new JSONArray();
		if (hasPageWorkflow()) {
			if (displayingDraft) {
				// An approver gets the approve/reject item and a tooltip instead of the
				// view-workflow item; remove is added after it only when the user may also remove.
				if (getPageWorkflow().currentUserNeedsToApprove()) {
					addMenuItem(menuItems, "com.bravelix.contentflow.notification.approve.reject.title",
						"approve-workflow-trigger");
					classes += "needs-your-approval";
					json.put("tooltip", Confluence.getText(
						"com.bravelix.contentflow.page.needs.your.review"));
					if (getPageWorkflow().currentUserCanRemove()) {
						addMenuItem(menuItems, "com.bravelix.contentflow.remove.workflow.title",
							"remove-workflow-link");
					}
				} else {
					if (PageWorkflow.userCanViewWorkflow(ao, page)) {
						addMenuItem(menuItems, "com.bravelix.contentflow.view.workflow.title",
							"view-workflow-trigger");
					}
					if (getPageWorkflow().currentUserCanRemove()) {
						addMenuItem(menuItems, "com.bravelix.contentflow.remove.workflow.title",
							"remove-workflow-link");
					}
				}
			} else {
				if (PageWorkflow.userCanViewWorkflow(ao, page)) {
					addMenuItem(menuItems, "com.bravelix.contentflow.view.workflow.title",
						"view-workflow-trigger");
				}
			}
			// Reached for both draft and published views, but only when the page has a workflow.
			addMenuItemForAlternateView(menuItems);
			
		} else if (Confluence.canEdit(page) && 
			ContentFlowConfiguration.canUseWorkflows(ao, page))
		{
			// With no workflow, applying one is offered only when the user can edit the page and
			// the space configuration allows workflows.
			addMenuItem(menuItems, "com.bravelix.contentflow.apply.workflow.title",
				"apply-workflow-trigger");
		}
		
		json.put("menuItems", menuItems);
		json.put("classes", classes);

		json.put("pageUrl", Confluence.getUrlPath(getPage()));
		return setJSONSuccess(json);
	}

	/**
	 * Passes the current page and ActiveObjects to Publisher; its counterpart below does the same
	 * for the unpublished version.
	 */
	protected boolean canSwitchToPublishedVersion() {
		return Publisher.canSwitchToPublishedVersion(getActiveObjects(), getPage());
	}

	protected boolean canSwitchToUnpublishedVersion() {
		return Publisher.canSwitchToUnpublishedVersion(getActiveObjects(), getPage());
	}

}
