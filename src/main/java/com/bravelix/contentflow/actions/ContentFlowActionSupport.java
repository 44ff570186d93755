/*
 * Shared base for page-level actions. It binds pageId, spaceKey and workflowId from the request
 * and resolves the page and space as they are set. It lazily looks up and caches the page's
 * workflow, archive record, schedule, workflow definition and configuration through Active
 * Objects. Most getters cache their first non-null result in a field, so one action instance
 * serves one request's view. A null lookup result is not cached and is looked up again on the next
 * call.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ArchivedPage;
import com.bravelix.contentflow.model.Archiver;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.PageApprovalStep;
import com.bravelix.contentflow.model.PageReviewer;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.ScheduledPage;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.model.WorkflowPermissions;
import com.bravelix.core.actions.ActiveObjectsActionSupport;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.Collections;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class ContentFlowActionSupport extends ActiveObjectsActionSupport {
	/**
	 * Injected by setter; passed to workflow operations so they can send notifications.
	 */
	protected LocalNotificationService notificationService;
	protected WorkflowPermissions workflowPermissions;
	protected Workflow workflow;
	protected PageWorkflow pageWorkflow;
	protected Workflow automaticWorkflow;
	protected ArchivedPage archivedPage;
	protected Archiver archiver;
	protected ScheduledPage scheduledPage;
	/**
	 * Bound from the request; 0 means no workflow was given.
	 */
	protected int workflowId;
	/**
	 * 0 means no page; it then guards the workflow lookup and leaves abstractPage unset.
	 */
	protected long pageId;
	protected String spaceKey;
	/**
	 * Set only by setPageId, so getPage() is null until a non-zero pageId is bound.
	 */
	protected AbstractPage abstractPage;
	protected Space space;

	@PermittedMethods({ HttpMethod.GET, HttpMethod.POST })
	public String doDefault() throws Exception {
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.GET, HttpMethod.POST })
	public String execute() throws Exception {
		return SUCCESS;
	}

	/**
	 * A new list is fetched and sorted on each call, ordered by PageStatus's own comparison.
	 */
	public BravelixList<PageStatus> getAllStatuses() {
		BravelixList<PageStatus> statuses = PageStatus
				.getAll(getActiveObjects());
		Collections.sort(statuses);
		return statuses;
	}

	/**
	 * Caches only a non-null result, so pages without an archive record are queried on every call.
	 */
	public ArchivedPage getArchivedPage() {
		if (archivedPage == null) {
			archivedPage = ArchivedPage.getArchivedPageForPage(
					getActiveObjects(), getPageId());
		}
		return archivedPage;
	}

	/**
	 * Null when the page has no workflow, or the workflow has no current step.
	 */
	public PageApprovalStep getCurrentPageApprovalStep() {
		PageWorkflow pw = getPageWorkflow();
		return pw == null ? null : pw.getCurrentPageApprovalStep();
	}

	public PageReviewer getCurrentUserReviewer() {
		PageApprovalStep pageApprovalStep = getCurrentPageApprovalStep();
		return pageApprovalStep == null ? null : pageApprovalStep
				.pageReviewerForCurrentUser();
	}

	/**
	 * Cached in automaticWorkflow; looked up from the configuration for this pageId.
	 */
	public Workflow getDefaultWorkflow() {
		if (automaticWorkflow == null) {
			automaticWorkflow = ContentFlowConfiguration
					.getAutomaticWorkflow(getActiveObjects(), getPageId());
		}
		return automaticWorkflow;
	}

	public LocalNotificationService getNotificationService() {
		return notificationService;
	}

	public AbstractPage getPage() {
		return abstractPage;
	}

	public long getPageId() {
		return pageId;
	}

	/**
	 * With pageId 0 this skips the lookup and returns whatever was set through setPageWorkflow, or
	 * null.
	 */
	public PageWorkflow getPageWorkflow() {
		if (pageWorkflow == null && getPageId() != 0) {
			pageWorkflow = PageWorkflow.getPageWorkflow(getActiveObjects(),
					getPageId());
		}
		return pageWorkflow;
	}

	public ScheduledPage getScheduledPage() {
		if (scheduledPage == null) {
			scheduledPage = ScheduledPage.getScheduledPageForPage(
					getActiveObjects(), getPage());
		}
		return scheduledPage;
	}

	public Space getSpace() {
		if (space == null) {
			space = Confluence.getSpace(getPage());
		}
		return space;
	}

	public ContentFlowConfiguration getSpaceConfiguration() {
		return ContentFlowConfiguration.forSpace(getActiveObjects(),
				getSpaceKey());
	}

	/**
	 * An explicit spaceKey wins; otherwise the key comes from the resolved page on first use.
	 */
	public String getSpaceKey() {
		if (spaceKey == null) {
			spaceKey = Confluence.getSpaceKey(getPage());
		}
		return spaceKey;
	}

	/**
	 * Looked up by workflowId; with no ID bound this queries for ID 0.
	 */
	public Workflow getWorkflow() {
		if (workflow == null) {
			workflow = Workflow.getWorkflowWithId(getActiveObjects(),
					getWorkflowId());
		}
		return workflow;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public WorkflowPermissions getWorkflowPermissions() {
		if (workflowPermissions == null) {
			workflowPermissions = new WorkflowPermissions(getActiveObjects());
		}
		return workflowPermissions;
	}

	public boolean hasArchivedPage() {
		return getArchivedPage() != null;
	}

	public boolean hasPageWorkflow() {
		return getPageWorkflow() != null;
	}

	public boolean hasScheduledPage() {
		return getScheduledPage() != null;
	}

	/**
	 * Tests the page workflow, exactly as hasPageWorkflow does.
	 */
	public boolean hasWorkflow() {
		return getPageWorkflow() != null;
	}

	public void setNotificationService(
			LocalNotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@StrutsParameter
	public void setPageId(long pageId) {
		this.pageId = pageId;
		if (pageId != 0) {
			// The page is resolved here, when Struts binds the parameter, so getPage() needs no
			// later lookup.
			abstractPage = Confluence.getPageOrBlogPost(pageId);
		}
	}

	protected void setPageWorkflow(PageWorkflow pageWorkflow) {
		this.pageWorkflow = pageWorkflow;
	}

	@StrutsParameter
	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
		// Sets space to null when BravelixString.isSet rejects the key, so getSpace() then falls
		// back to the page's space.
		space = BravelixString.isSet(spaceKey) ? Confluence.getSpace(spaceKey)
				: null;
	}

	@StrutsParameter
	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
		// Clears the cached page workflow so the next getPageWorkflow call looks it up again.
		pageWorkflow = null;
	}
}
