/*
 * Links a Confluence page to an approval workflow through a stored Active Objects record, and
 * moves that page through the workflow's steps. Static methods react to page creation, update,
 * removal and restore events. They look up, create, replace or remove the page's record, and may
 * start a space's automatic workflow. Instance methods move the current step forward or backward,
 * finish or publish the routing, and answer permission questions for the current user. Page labels
 * and page status follow the current step through setCurrentStep, clearLabels and the entry and
 * exit status methods. The workflow, its steps and its review feedback are loaded lazily from the
 * record and cached on each instance.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.mywork.service.LocalNotificationService;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.ao.PageReviewFeedbackAO;
import com.bravelix.contentflow.model.ao.PageWorkflowAO;
import com.bravelix.contentflow.model.query.PageWorkflowQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Instances sort by page title, so lists of page workflows can be shown in title order.
 */
public class PageWorkflow extends AbstractActiveObjectsModel
	implements Comparable<Object> {

	public static final String EDITOR_USER_KEY_KEY = "editorUserKey";

	/**
	 * Stored in the record's status column to mark a finished workflow; isComplete matches this
	 * exact string.
	 */
	public static final String STATUS_COMPLETE = "COMPLETE";

	/**
	 * Used as a set of usernames: the value only marks presence. All access goes through the
	 * synchronized static methods below, which share the class lock.
	 */
	protected static final BravelixMap<String, String> IGNORE_AUTOMATIC_WORKFLOW_LIST = new BravelixMap<String, String>();

	/*
	 * Synchronizing methods to simplify problems presented by threads
	 */

	public static synchronized void addUserToIgnoreList(String username) {
		// Any non-null value counts as membership, because isUserOnIgnoreList only checks for
		// null.
		IGNORE_AUTOMATIC_WORKFLOW_LIST.put(username, "true");
	}

	public static synchronized void removeUserFromIgnoreList(String username) {
		IGNORE_AUTOMATIC_WORKFLOW_LIST.remove(username);
	}

	protected static synchronized boolean
		isUserOnIgnoreList(String username) {
		return IGNORE_AUTOMATIC_WORKFLOW_LIST.get(username) != null;
	}

	// Getting and creation

	public static void applyWorkflow(ActiveObjects activeObjects,
		Integer workflowId, AbstractPage abstractPage, Boolean newPage) {
		// A missing page or workflow id is a silent no-op. Availability for this page is checked
		// before the workflow is even loaded.
		if (abstractPage == null || workflowId == null) {
			return;
		}
		if (!Workflow.isWorkflowAvailable(activeObjects, workflowId, abstractPage)) {
			return;
		}
		Workflow workflow = Workflow.getWorkflowWithId(activeObjects, workflowId);
		if (workflow == null) {
			return;
		}
		PageWorkflow pageWorkflow = getPageWorkflow(activeObjects, abstractPage.getId());
		// Any existing record, complete or not, is fully removed first (labels, status, feedback,
		// record, restrictions), so applying a workflow always starts from a clean page.
		if (pageWorkflow != null) {
			pageWorkflow.removeFromPage();
		}
		pageWorkflow = createPageWorkflow(activeObjects, abstractPage.getId(),
			workflow);
		if (pageWorkflow == null) {
			return;
		}
		// Only publishing workflows lead to page restrictions and a published-page record.
		restrictPageForPublishingWorkflow(activeObjects, abstractPage, pageWorkflow);
	}

	public static PageWorkflow createPageWorkflow(ActiveObjects activeObjects,
		long pageId, Workflow workflow) {
		// The editor defaults to the key of the user making the current request.
		return createPageWorkflow(activeObjects, pageId, workflow, Confluence.getUserKeyString());
	}

	public static PageWorkflow createPageWorkflow(ActiveObjects activeObjects,
		long pageId, Workflow workflow, String editor) {
		if (workflow == null) {
			return null;
		}

		String spaceKey = Confluence.getSpaceKey(pageId);

		// The workflow reference must be set on the record before the wrapper is built, because
		// getFirstPageApprovalStep reads the workflow through that record.
		PageWorkflowAO pageWorkflowAO = activeObjects.create(PageWorkflowAO.class);
		pageWorkflowAO.setPageId(pageId);
		pageWorkflowAO.setSpaceKey(spaceKey);
		pageWorkflowAO.setEditorUserKey(editor);
		pageWorkflowAO.setWorkflowAO(workflow.getActiveObject());
		PageWorkflow pageWorkflow = new PageWorkflow(activeObjects, pageWorkflowAO);
		// setCurrentStep also swaps in the first step's label and status. Its pointer to the step
		// is only persisted by the save that follows.
		pageWorkflow.setCurrentStep(pageWorkflow.getFirstPageApprovalStep());
		pageWorkflow.save();

		// Workflow labels are added before the entry page status is applied
		Confluence.addLabelsFromStrings(workflow.getLabels(), pageWorkflow.getAbstractPage());

		// The entry status is written after the first step's status, so it is the last status
		// written for a new record.
		pageWorkflow.applyEntryPageStatus();

		Confluence.addWatcher(Confluence.getPageOrBlogPost(pageId));

		return pageWorkflow;
	}

	public static void created(ActiveObjects activeObjects, AbstractPage abstractPage) {
		if (abstractPage == null) {
			return;
		}
		// May create a record from the space's automatic workflow, so a new page can get routed
		// and restricted with no explicit apply.
		PageWorkflow pageWorkflow = getPageWorkflowOrActivateSpaceWorkflow(activeObjects, abstractPage);
		restrictPageForPublishingWorkflow(activeObjects, abstractPage, pageWorkflow);
	}

	protected static void restrictPageForPublishingWorkflow(
		ActiveObjects activeObjects, AbstractPage abstractPage,
		PageWorkflow pageWorkflow) {
		if (pageWorkflow == null || abstractPage == null
				|| !pageWorkflow.isPublishing()) {
			return;
		}
		PageRestricter pageRestricter = new PageRestricter(activeObjects, abstractPage);
		pageRestricter.restrictForPublishingWorkflow(pageWorkflow);
		// Restrictions are applied before the published-page record for the new page is created.
		PublishedPage.createForNewPage(activeObjects, abstractPage);
	}

	protected static List<PageWorkflow> fromActiveObjects(
		ActiveObjects activeObjects, PageWorkflowAO[] pageWorkflowAOS) {
		// Wraps each record in query order, one PageWorkflow per row. An empty array gives an
		// empty list.
		List<PageWorkflow> pageWorkflows = new ArrayList<PageWorkflow>(pageWorkflowAOS.length);
		for (PageWorkflowAO pageWorkflowAO : pageWorkflowAOS) {
			pageWorkflows.add(new PageWorkflow(activeObjects, pageWorkflowAO));
		}
		return pageWorkflows;
	}

	public static List<PageWorkflow> getActivePageWorkflows(
		ActiveObjects activeObjects, Space space) {
		PageWorkflowQuery query = new PageWorkflowQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getActivePageWorkflows(space.getKey()));
	}

	public static List<PageWorkflow> getAllPageWorkflows(
		ActiveObjects activeObjects, Space space) {
		PageWorkflowQuery query = new PageWorkflowQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getAllPageWorkflows(space.getKey()));
	}

	public static PageWorkflow getPageWorkflow(ActiveObjects activeObjects,
		AbstractPage abstractPage) {
		return getPageWorkflow(activeObjects, abstractPage.getId());
	}

	public static PageWorkflow getPageWorkflow(ActiveObjects activeObjects, String pageIdString) {
		return getPageWorkflow(activeObjects, BravelixNumber.parseLong(pageIdString));
	}

	public static boolean isWorkflowInUse(ActiveObjects activeObjects, int workflowID) {
		PageWorkflowQuery query = new PageWorkflowQuery(activeObjects);
		// Only whether some record exists matters, so any single match answers the question.
		return query.getAnyPageWorkflowForWorkflowID(workflowID) != null;
	}

	public static PageWorkflow getPageWorkflow(ActiveObjects activeObjects, long pageId) {
		PageWorkflowAO pageWorkflowAO = getPageWorkflowAO(activeObjects, pageId);
		return pageWorkflowAO == null ? null : new PageWorkflow(activeObjects, pageWorkflowAO);
	}

	public static PageWorkflowAO getPageWorkflowAO(ActiveObjects activeObjects, long pageId) {
		PageWorkflowQuery query = new PageWorkflowQuery(activeObjects);
		return query.getPageWorkflowForPage(pageId);
	}

	public static PageWorkflow getPageWorkflowOrActivateSpaceWorkflow(
		ActiveObjects activeObjects, AbstractPage abstractPage) {
		if (abstractPage == null) {
			return null;
		}
		return getPageWorkflowOrActivateSpaceWorkflow(activeObjects, abstractPage.getId());
	}

	public static PageWorkflow getPageWorkflowOrActivateSpaceWorkflow(
		ActiveObjects activeObjects, long pageId) {
		// The ignore check comes before any lookup. An ignored user gets null even when the page
		// already has an active workflow, and nothing is created for them.
		if (isUserOnIgnoreList(Confluence.getUsername())) {
			// If user is on ignore list, then don't activate automatic workflows for them
			return null;
		}

		PageWorkflowAO pageWorkflowAO = getPageWorkflowAO(activeObjects, pageId);
		PageWorkflow pageWorkflow = new PageWorkflow(activeObjects, pageWorkflowAO);
		// Only an unfinished record is reused. A missing or completed record falls through to
		// creating a new one from the automatic workflow configured for the page, if there is one.
		if (pageWorkflowAO != null && !pageWorkflowAO.isComplete()) {
			return pageWorkflow;
		}
		pageWorkflow = null;
		Workflow automaticWorkflow = ContentFlowConfiguration.getAutomaticWorkflow(activeObjects, pageId);
		if (automaticWorkflow != null) {
			pageWorkflow = createPageWorkflow(activeObjects, pageId, automaticWorkflow);
		}
		return pageWorkflow;
	}

	public static List<PageWorkflow> getPageWorkflowsReferencingApprovalStep(
		ActiveObjects activeObjects, ApprovalStep approvalStep) {
		PageWorkflowQuery query = new PageWorkflowQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getPageWorkflowsReferencingApprovalStep(approvalStep));
	}

	public static List<PageWorkflow> getWorkflowsWaitingOnUser(
		ActiveObjects activeObjects, ConfluenceUser aUser) {
		PageWorkflowQuery query = new PageWorkflowQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getPageWorkflowsWaitingOnUser(aUser));
	}

	public static boolean hasActiveWorkflow(ActiveObjects activeObjects,
		AbstractPage abstractPage) {
		// A null page has no workflow, so the result is false without any lookup.
		return abstractPage == null ? false
			: hasActiveWorkflow(activeObjects, abstractPage.getId());
	}

	public static boolean hasActiveWorkflow(ActiveObjects activeObjects, long pageId) {
		PageWorkflow pageWorkflow = getPageWorkflow(activeObjects, pageId);
		// A completed record counts as inactive. For example, a page whose last step finished
		// returns false here.
		return pageWorkflow != null && !pageWorkflow.isComplete();
	}

	public static boolean hasWorkflow(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return abstractPage == null ? false : hasWorkflow(activeObjects, abstractPage.getId());
	}

	public static boolean hasWorkflow(ActiveObjects activeObjects, long pageId) {
		// Also true when the page has no active record but an automatic workflow is configured,
		// because one would be created on the next activation.
		return hasActiveWorkflow(activeObjects, pageId)
			|| ContentFlowConfiguration.getAutomaticWorkflow(activeObjects, pageId) != null;
	}

	public static void removed(ActiveObjects activeObjects, AbstractPage abstractPage) {
		if (abstractPage == null) {
			return;
		}
		// The workflow is removed first, and then the page's restriction record itself is deleted.
		PageWorkflow pageWorkflow = getPageWorkflow(activeObjects, abstractPage);
		if (pageWorkflow != null) {
			pageWorkflow.removeFromPage();
		}
		RestrictedPage restrictedPage = RestrictedPage.getRestrictedPage(activeObjects, abstractPage);
		if (restrictedPage != null) {
			restrictedPage.delete();
		}
	}

	public static void restored(ActiveObjects activeObjects, AbstractPage abstractPage) {
		if (abstractPage == null) {
			return;
		}
		// Restore only undoes archiving for pages that have an archive record. Workflow state is
		// not touched here.
		ArchivedPage archivedPage = ArchivedPage.getArchivedPageForPage(activeObjects, abstractPage);
		if (archivedPage != null) {
			Archiver.unarchivedFromSpaceTrash(archivedPage);
		}
	}

	/**
	 * Only acts when the page body actually differs from the previous
	 * version.
	 */
	public static void updated(ActiveObjects activeObjects, AbstractPage abstractPage) {
		if (abstractPage == null) {
			return;
		}
		AbstractPage previousVersion = Confluence.getPreviousVersion(abstractPage);
		// With no previous version, as for a first save, the update always proceeds. Matching body
		// text, as after a title-only edit, stops here.
		if (previousVersion != null
			&& Confluence.getBodyAsString(abstractPage).equals(Confluence.getBodyAsString(previousVersion))) {
			return; // No change between versions so don't update
		}

		// A real content change can start the automatic workflow. For publishing workflows, the
		// published version is then moved back to the previous version.
		PageWorkflow pageWorkflow = getPageWorkflowOrActivateSpaceWorkflow(activeObjects, abstractPage);
		if (pageWorkflow != null && pageWorkflow.isPublishing()) {
			Publisher.setPublishedVersionToPrevious(activeObjects, abstractPage);
		}
	}

	/** Should current user be able to view the workflow of this page? */
	public static boolean userCanViewWorkflow(ActiveObjects activeObjects,
		AbstractPage abstractPage) {
		PageWorkflow pageWorkflow = PageWorkflow.getPageWorkflow(activeObjects, abstractPage);
		if (pageWorkflow == null) {
			// If no workflow active, no page to view
			return false;
		}
		// Checks short-circuit in order: page editors, then workflow members, then anyone once the
		// workflow is complete.
		return (Confluence.canEdit(abstractPage))
			// Workflow participants can view
			|| (pageWorkflow.getWorkflow().currentUserIsInWorkflow())
			// Everyone can view completed workflows
			|| pageWorkflow.isComplete();
	}

	/** Return true if current user can edit the page, or this is a publishing workflow and current user is part of it */
	public static boolean userIsMemberOfPublishingWorkflow(ActiveObjects activeObjects,
		AbstractPage abstractPage) {
		// Editors pass even when the page has no workflow at all. Other users must be members of
		// an existing publishing workflow.
		if (Confluence.canEdit(abstractPage)) {
			return true;
		}
		PageWorkflow pageWorkflow = PageWorkflow.getPageWorkflow(activeObjects, abstractPage);
		return (pageWorkflow != null && pageWorkflow.isPublishing() && pageWorkflow.getWorkflow().currentUserIsInWorkflow());
	}

	// Constructors and fields

	protected PageWorkflowAO activeObject;

	/**
	 * Lazily built from the record by getWorkflow and reused afterwards.
	 */
	protected Workflow workflow;

	/**
	 * Built once in the workflow's step order and not rebuilt when steps change.
	 */
	protected BravelixList<PageApprovalStep> pageApprovalSteps;

	/**
	 * Null until resolved from the record's current step reference. setCurrentStep replaces it
	 * directly.
	 */
	protected PageApprovalStep currentPageApprovalStep;

	/**
	 * Loaded once from the record and sorted. Feedback added later is not seen by this instance.
	 */
	protected BravelixList<PageReviewFeedback> pageReviewFeedbackList;

	/**
	 * Only the record is kept here. The workflow, steps and feedback are loaded on first use.
	 */
	public PageWorkflow(ActiveObjects activeObjects, PageWorkflowAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	// Other methods

	protected void applyEntryPageStatus() {
		applyPageStatus(getWorkflow().getEntryPageStatus());
	}

	protected void applyExitPageStatus() {
		applyPageStatus(getWorkflow().getExitPageStatus());
	}

	/**
	 * Writes by page id, so a null status is passed on to the status helper as given.
	 */
	protected void applyPageStatus(PageStatus pageStatus) {
		PageStatusContentEntity.setPageStatus(
			getActiveObjects(), getPageId(), pageStatus);
	}

	public void clearCurrentApprovalStepReference() {
		// Only the stored reference is cleared. The cached current step on this instance is left
		// unchanged, so code using this object still sees the old step until it is reloaded.
		getActiveObject().setCurrentApprovalStepAO(null);
		save();
	}

	// Clear labels from page
	public void clearLabels() {
		// Removes every step label and the workflow's own labels, whichever step is current, so no
		// routing label remains.
		Confluence.removeLabels(getWorkflow().getAllApprovalStepLabels(), getAbstractPage());
		Confluence.removeLabels(getWorkflow().getLabels(), getAbstractPage());
	}

	/**
	 * Clear the page status from this page, if it is set to the entry or
	 * current page status
	 */
	public void clearPageStatus() {
		// Without any status on the page there is nothing to compare, so nothing happens.
		PageStatus pageStatus = PageStatus.getPageStatusForPage(getActiveObjects(), getAbstractPage());
		if (pageStatus == null) {
			return;
		}

		// Only a status this workflow set is cleared, matched by ID. For example, if the page
		// shows the current step's status it is removed, while a status set by hand, or the exit
		// status, stays.
		boolean statusNeedsClearing = false;
		PageStatus currentPageStatus = getCurrentPageApprovalStep() == null ? null
			: getCurrentPageApprovalStep().getPageStatus();
		if (currentPageStatus != null && pageStatus.getID() == currentPageStatus.getID()) {
			statusNeedsClearing = true;
		}
		PageStatus entryPageStatus = getWorkflow().getEntryPageStatus();
		if (entryPageStatus != null && pageStatus.getID() == entryPageStatus.getID()) {
			statusNeedsClearing = true;
		}

		if (statusNeedsClearing) {
			PageStatusContentEntity.setPageStatus(getActiveObjects(),
				getAbstractPage(), null);
		}
	}

	@Override
	public int compareTo(Object o) {
		// Titles are compared with the default locale's Collator, and a null title is treated as
		// empty so it sorts as the empty string would.
		String title1 = getAbstractPage().getTitle();
		String title2 = ((PageWorkflow)o).getAbstractPage().getTitle();
		return Collator.getInstance().compare(title1 == null ? "" : title1,
			title2 == null ? "" : title2);
	}

	public boolean currentUserCanReject() {
		if (Confluence.isAnonymousUser()) {
			return false;
		}
		PageApprovalStep currentPageApprovalStep = getCurrentPageApprovalStep();
		ApprovalStep currentApprovalStep = currentPageApprovalStep == null ? null : currentPageApprovalStep.getApprovalStep();
		// Rejecting needs a reviewer entry in the current step, and is never offered in the
		// workflow's first step, since there is no earlier step to send the page back to.
		return (currentPageApprovalStep != null
			&& currentPageApprovalStep.isCurrentUserReviewer()
			&& !getWorkflow().isFirstStep(currentApprovalStep));
	}

	public boolean currentUserCanRemove() {
		if (Confluence.isAnonymousUser()) {
			return false;
		}
		// Space admins can always remove
		if (Confluence.canAdministerSpace(getSpace())) {
			return true;
		}

		ContentFlowConfiguration configuration = ContentFlowConfiguration.forPage(
			getActiveObjects(), getAbstractPage());
		// A named remove permission replaces the default rules entirely. Without one, non-admins
		// may remove only non-automatic workflows, and only if they can edit the page or take part
		// in the workflow.
		return getWorkflow().hasRemovePermissionsName()
			? currentUserHasExplicitRemovePermission()
			// Current user is in workflow or can edit page and not automatic.
			: (!configuration.isAutomatic(getWorkflow()) && (Confluence.canEdit(getAbstractPage()) || getWorkflow().currentUserIsInWorkflow()));
	}

	protected boolean currentUserHasExplicitRemovePermission() {
		if (!getWorkflow().hasRemovePermissionsName()) {
			return false;
		}

		// The remove-permission name is compared with the current username when it names a user,
		// and is otherwise treated as a group to check membership in.
		return getWorkflow().isRemovePermissionsUser()
			? getWorkflow().getRemovePermissionsName().equals(Confluence.getUsername())
			: Confluence.isGroupMember(getWorkflow().getRemovePermissionsName());
	}

	public boolean currentUserCanUndoApprove() {
		if (Confluence.isAnonymousUser() || isComplete()) {
			return false;
		}

		// The first check is an approval by the current user in the current step.
		PageReviewer pageReviewerForCurrentUser = pageReviewerForCurrentUserInCurrentApprovalStep();
		if (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isApproved()) {
			return true;
		}

		List<PageReviewFeedback> allFeedback = getPageReviewFeedbackList();
		if (allFeedback != null) {
			BravelixList<PageReviewFeedback> feedbackList = new BravelixList<PageReviewFeedback>(allFeedback);
			// After the DateOrder sort, the last entry is the newest feedback.
			PageReviewFeedback feedback = feedbackList.last();
			if (feedback != null) {
				// This covers approvals that already moved the workflow on. For example, if the
				// user's approval finished step one, the current step is now step two, and their
				// newest feedback is still that approval.
				return (feedback.getUser().equals(Confluence.getConfluenceUser()) && feedback.isApproved());
			}
		}

		return false;
	}

	public boolean currentUserCanUndoReject() {
		if (Confluence.isAnonymousUser()) {
			return false;
		}

		// Figure out if there is a reject feedback from current user for current step
		PageReviewer pageReviewerForCurrentUser = pageReviewerForCurrentUserInCurrentApprovalStep();
		if (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isRejected()) {
			return true;
		}

		// Determine if there is a reject from current user in next step and
		// current step has no approval activity
		pageReviewerForCurrentUser = pageReviewerForCurrentUserInNextApprovalStep();
		// A rejection in the next step only counts while the current step has no approval activity
		// yet, that is, before anyone has acted on the step the page went back to.
		return (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isRejected()
			&& getCurrentPageApprovalStep() != null && !getCurrentPageApprovalStep().hasApprovalActivity());
	}

	public boolean currentUserNeedsToApprove() {
		PageApprovalStep currentPageApprovalStep = getCurrentPageApprovalStep();
		return (currentPageApprovalStep != null && currentPageApprovalStep.currentUserNeedsToApprove());
	}

	public void delete() {
		// Feedback rows are deleted one by one before the workflow record they belong to.
		List<PageReviewFeedback> allReviewFeedback = getPageReviewFeedbackList();
		Iterator<PageReviewFeedback> iter = allReviewFeedback.iterator();
		while (iter.hasNext()) {
			PageReviewFeedback pageReviewFeedback = iter.next();
			pageReviewFeedback.delete();
		}
		getActiveObjects().delete(getActiveObject());
	}

	/**
	 * Finishing an already complete workflow does nothing. Otherwise every step is
	 * force-completed, the current step moves to the last one, and the complete flag is saved.
	 */
	protected void forceComplete() {
		if (isComplete()) {
			return;
		}
		for (PageApprovalStep pageApprovalStep : getPageApprovalSteps()) {
			pageApprovalStep.forceComplete();
		}
		// The last step is found by walking forward from the current step, so this relies on a
		// current step being set.
		PageApprovalStep pageApprovalStep = getLastPageApprovalStep();
		if (pageApprovalStep != null) {
			setCurrentStep(pageApprovalStep);
		}
		setComplete(true);
		save();
	}

	public AbstractPage getAbstractPage() {
		// Looked up on every call rather than cached, so it reflects the page as it is now.
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public PageWorkflowAO getActiveObject() {
		return activeObject;
	}

	public PageApprovalStep getCurrentPageApprovalStep() {
		// Resolved by matching the stored step's ID against the workflow's steps. On an exception
		// the stack trace is printed, the cache stays null, and the lookup is retried on the next
		// call.
		if (currentPageApprovalStep == null) {
			try {
				ApprovalStepAO approvalStepAO = getActiveObject().getCurrentApprovalStepAO();
				if (approvalStepAO != null) {
					ApprovalStep approvalStep = getWorkflow()
						.approvalStepWithID(approvalStepAO.getID());
					currentPageApprovalStep = getPageApprovalStep(approvalStep);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return currentPageApprovalStep;
	}

	public int getCurrentPageVersion() {
		// Goes through the current version, so the version number is the latest even if the stored
		// id points at an older version.
		return Confluence.getCurrent(getAbstractPage()).getVersion();
	}

	public PageApprovalStep getFirstPageApprovalStep() {
		ApprovalStep firstApprovalStep = getWorkflow().getFirstStep();
		return getPageApprovalStep(firstApprovalStep);
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public ConfluenceUser getEditor() {
		return Confluence.getConfluenceUserByUserKey(getEditorUserKeyString());
	}

	public String getEditorUserKeyString() {
		return getActiveObject().getEditorUserKey();
	}

	public PageApprovalStep getLastPageApprovalStep() {
		PageApprovalStep pageApprovalStep = getCurrentPageApprovalStep();
		// Follows nextStep links until none remain. With no current step the result is null.
		while (pageApprovalStep != null && pageApprovalStep.hasNextStep()) {
			pageApprovalStep = pageApprovalStep.nextStep();
		}
		return pageApprovalStep;
	}

	public PageApprovalStep getNextPageApprovalStep() {
		if (getCurrentPageApprovalStep() == null) {
			return null;
		}
		ApprovalStep nextApprovalStep = getWorkflow().nextStep(getCurrentPageApprovalStep().getApprovalStep());
		return (nextApprovalStep != null) ? getPageApprovalStep(nextApprovalStep) : null;
	}

	public PageApprovalStep getPageApprovalStep(ApprovalStep approvalStep) {
		// A new wrapper is made on each call, so step wrappers are not identical objects.
		// Comparisons go through the underlying ApprovalStep.
		return new PageApprovalStep(approvalStep, this);
	}

	public BravelixList<PageApprovalStep> getPageApprovalSteps() {
		if (pageApprovalSteps == null) {
			pageApprovalSteps = new BravelixList<PageApprovalStep>();
			for (ApprovalStep approvalStep : getWorkflow().getApprovalSteps()) {
				pageApprovalSteps.add(getPageApprovalStep(approvalStep));
			}
		}
		return pageApprovalSteps;
	}

	public long getPageId() {
		return getActiveObject().getPageId();
	}

	public List<PageReviewFeedback> getPageReviewFeedbackList() {
		if (pageReviewFeedbackList == null) {
			pageReviewFeedbackList = new BravelixList<PageReviewFeedback>();
			List<PageReviewFeedbackAO> pageReviewFeedbackAOs
				= Arrays.asList(getActiveObject().getPageReviewFeedbackAOs());
			for (PageReviewFeedbackAO pageReviewFeedbackAO : pageReviewFeedbackAOs) {
				pageReviewFeedbackList.add(new PageReviewFeedback(
					getActiveObjects(), pageReviewFeedbackAO));
			}
			Collections.sort(pageReviewFeedbackList, PageReviewFeedback.DateOrder);
		}
		return pageReviewFeedbackList;
	}

	public PageApprovalStep getPreviousPageApprovalStep() {
		// Asks the workflow for the step before the current step's underlying step. At the first
		// step it returns null.
		ApprovalStep previousApprovalStep = getWorkflow().previousStep(getCurrentPageApprovalStep().getApprovalStep());
		return (previousApprovalStep != null) ? getPageApprovalStep(previousApprovalStep) : null;
	}

	public Space getSpace() {
		return Confluence.getSpace(getSpaceKey());
	}

	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	public String getSpaceName() {
		return Confluence.getSpaceName(getSpaceKey());
	}

	public String getStatus() {
		return getActiveObject().getStatus();
	}

	public Workflow getWorkflow() {
		if (workflow == null) {
			// Wraps the workflow the record points to. Later calls reuse this instance.
			workflow = new Workflow(getActiveObjects(), getActiveObject().getWorkflowAO());
		}
		return workflow;
	}

	public boolean isComplete() {
		String status = getActiveObject().getStatus();
		// A null or unset status means not complete. Only the exact COMPLETE string counts.
		return BravelixString.isSet(status) && status.equals(STATUS_COMPLETE);
	}

	public boolean isCurrentStep(PageApprovalStep pageApprovalStep) {
		if (getCurrentPageApprovalStep() == null) {
			return false;
		}
		// Matches by the underlying ApprovalStep's equals, not by wrapper identity, since
		// getPageApprovalStep makes a new wrapper every time.
		return (pageApprovalStep != null)
			&& pageApprovalStep.getApprovalStep().equals(
			getCurrentPageApprovalStep().getApprovalStep());
	}

	public boolean isFirstStep(PageApprovalStep pageApprovalStep) {
		return getWorkflow().isFirstStep(pageApprovalStep.getApprovalStep());
	}

	public boolean isLastStepComplete() {
		// True only when the current step is finished and has no next step, so the whole route is
		// done.
		return (getCurrentPageApprovalStep() != null
			&& getCurrentPageApprovalStep().isComplete()
			&& !getCurrentPageApprovalStep().hasNextStep());
	}

	public boolean isPublishing() {
		return getWorkflow().isPublishing();
	}

	public boolean isStarted() {
		// A workflow counts as started once anyone has acted in its first step.
		PageApprovalStep firstPageApprovalStep = getFirstPageApprovalStep();
		return (firstPageApprovalStep != null)
			&& firstPageApprovalStep.hasApprovalActivity();
	}

	public PageReviewer pageReviewerForCurrentUserInCurrentApprovalStep() {
		return pageReviewerForCurrentUserInPageApprovalStep(getCurrentPageApprovalStep());
	}

	public PageReviewer pageReviewerForCurrentUserInPageApprovalStep(PageApprovalStep pageApprovalStep) {
		// A null step, as at the ends of the route, gives a null reviewer.
		return (pageApprovalStep == null) ? null : pageApprovalStep.pageReviewerForCurrentUser();
	}

	public PageReviewer pageReviewerForCurrentUserInNextApprovalStep() {
		return pageReviewerForCurrentUserInPageApprovalStep(getNextPageApprovalStep());
	}

	public PageReviewer pageReviewerForCurrentUserInPreviousApprovalStep() {
		return pageReviewerForCurrentUserInPageApprovalStep(getPreviousPageApprovalStep());
	}

	public void publish() {
		// Routing labels are cleared first, publishing runs only for publishing workflows, and the
		// exit status is written last. Completion itself is not recorded here.
		clearLabels();
		if (isPublishing()) {
			Publisher.publish(activeObjects, getAbstractPage());
		}
		applyExitPageStatus();
	}

	public void removeFromPage() {
		// Labels and status are cleared while the record still exists, because both read its
		// workflow and current step. Restrictions are lifted after the delete.
		clearLabels();
		clearPageStatus();
		delete();
		RestrictedPage restrictedPage = RestrictedPage.getRestrictedPage(getActiveObjects(), getAbstractPage());
		if (restrictedPage != null) {
			restrictedPage.removeFromPage();
		}
	}

	public void routingComplete() {
		// Marks every step complete and saves before clearing labels and applying the exit status.
		forceComplete();
		clearLabels();
		applyExitPageStatus();
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(PageWorkflowAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setComplete(boolean complete) {
		// The status string and the complete flag are set together. isComplete reads only the
		// status string.
		getActiveObject().setStatus(complete ? STATUS_COMPLETE : null);
		getActiveObject().setComplete(complete);
	}

	public void setCurrentStep(PageApprovalStep pageApprovalStep) {
		// Nothing is saved here, so callers must call save to persist the new step reference.
		currentPageApprovalStep = pageApprovalStep;
		getActiveObject().setCurrentApprovalStepAO(
			pageApprovalStep.getApprovalStep().getActiveObject());
		// All step labels are removed, and only an unfinished step gets its label back. For
		// example, moving to an already complete last step leaves the page with no step label.
		Confluence.removeLabels(getWorkflow().getAllApprovalStepLabels(), getAbstractPage());
		if (!pageApprovalStep.isComplete()) {
			Confluence.addLabel(pageApprovalStep.getLabel(), getAbstractPage());
		}
		PageStatus pageStatus = pageApprovalStep.getPageStatus();
		// A step without its own status leaves the page status as it was.
		if (pageStatus != null) {
			PageStatusContentEntity.setPageStatus(
				getActiveObjects(), getPageId(), pageStatus);
		}
	}

	public void setEditorUserKey(String editorUserKey) {
		getActiveObject().setEditorUserKey(editorUserKey);
	}

	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}

	public void setStatus(String status) {
		getActiveObject().setStatus(status);
	}

	public void stepBackward(LocalNotificationService notificationService,
		boolean dueToReject) {
		// At the first step there is no previous step, so nothing moves, but the record is still
		// saved.
		PageApprovalStep previousPageApprovalStep = getPreviousPageApprovalStep();
		if (previousPageApprovalStep != null) {
			setCurrentStep(previousPageApprovalStep);
			if (dueToReject) {
				// After a rejection, the earlier step's approvals are cleared so its reviewers
				// must approve again.
				previousPageApprovalStep.clearApprovals(notificationService);
			}
		}
		save();
	}

	public void stepForward() {
		// At the last step the current step stays the same. The save still runs either way.
		PageApprovalStep nextPageApprovalStep = getNextPageApprovalStep();
		if (nextPageApprovalStep != null) {
			setCurrentStep(nextPageApprovalStep);
		}
		save();
	}

	/**
	 * Returns the formatted creation date of the most recent page review
	 * feedback, or an empty string if there is none
	 */
	public String getTimeInStatus() {
		PageReviewFeedback latest = null;
		List<PageReviewFeedback> pageReviewFeedbackList = getPageReviewFeedbackList();
		if (pageReviewFeedbackList.isEmpty()) {
			return "";
		}
		// The last entry in DateOrder is taken as the newest, matching how
		// currentUserCanUndoApprove picks its latest feedback.
		latest = pageReviewFeedbackList.get(pageReviewFeedbackList.size() - 1);
		DateFormatter formatter = Confluence.getDateFormatter(Confluence.getTimeZone());
		return latest != null ? formatter.format(latest.getCreationDate().getTime()) : "";
	}

	public void undoApprove(LocalNotificationService notificationService) {
		// The same permission check guards this action, so a call that is not allowed does
		// nothing.
		if (!currentUserCanUndoApprove()) {
			return; // Shouldn't get here
		}

		PageReviewer pageReviewerForCurrentUser = pageReviewerForCurrentUserInCurrentApprovalStep();
		if (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isApproved()) {
			pageReviewerForCurrentUser.undoApprove(notificationService);
			return;
		}

		// Otherwise the approval must be in the previous step
		pageReviewerForCurrentUser = pageReviewerForCurrentUserInPreviousApprovalStep();
		if (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isApproved()) {
			pageReviewerForCurrentUser.undoApprove(notificationService);
			return;
		}
	}

	public void undoReject(LocalNotificationService notificationService) {
		if (!currentUserCanUndoReject()) {
			return; // Shouldn't get here
		}

		PageReviewer pageReviewerForCurrentUser = pageReviewerForCurrentUserInCurrentApprovalStep();
		if (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isRejected()) {
			pageReviewerForCurrentUser.undoReject(notificationService);
			return;
		}

		// Mirrors currentUserCanUndoReject: a rejection recorded in the next step is undone when
		// the current step has none.
		pageReviewerForCurrentUser = pageReviewerForCurrentUserInNextApprovalStep();
		if (pageReviewerForCurrentUser != null && pageReviewerForCurrentUser.isRejected()) {
			pageReviewerForCurrentUser.undoReject(notificationService);
			return;
		}
	}

}
