/*
 * Links one ApprovalStep to one PageWorkflow and answers questions about its review state from
 * PageReviewer wrappers, one per configured reviewer. The wrappers are built on first use and
 * cached in pageReviewers. The reviewer* handlers receive approval, rejection and undo events and
 * move the workflow forward, backward or to completion. nextStep and previousStep return fresh
 * wrappers, so their reviewer caches start empty.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.mywork.service.LocalNotificationService;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageApprovalStep {

	public PageApprovalStep(ApprovalStep approvalStep, PageWorkflow pageWorkflow) {
		this.approvalStep = approvalStep;
		this.pageWorkflow = pageWorkflow;
		this.activeObjects = pageWorkflow.getActiveObjects();
	}

	/**
	 * Clear all approvals and rejections.
	 */
	public void clearApprovals(LocalNotificationService notificationService) {
		// Only reviewers with an approval or rejection are cleared; the notification service is
		// passed on to clearReviewerFeedback.
		for (PageReviewer pageReviewer : getPageReviewers()) {
			if (pageReviewer.isApproved() || pageReviewer.isRejected()) {
				pageReviewer.clearReviewerFeedback(notificationService);
			}
		}
	}

	/**
	 * A user needs to act if: 1) They are an editor and this is the first step 2) They are a reviewer and have not
	 * approved or rejected yet
	 */
	public boolean currentUserNeedsToApprove() {
		if (Confluence.isAnonymousUser()) {
			return false;
		}
		if (isComplete()) {
			return false;
		}
		// An editor on the first step is asked to act whatever their own reviewer state; other
		// users must be a reviewer of this step whose reviewer record is waiting for them.
		return (isPublishingWorkflowEditor() && isFirstStep())
				|| (isCurrentUserReviewer() && pageReviewerForCurrentUser().isWaitingForUser());
	}

	/**
	 * Does nothing when every reviewer has already approved; otherwise it forces approval on each
	 * reviewer.
	 */
	protected void forceComplete() {
		if (isComplete()) {
			return;
		}
		for (PageReviewer pageReviewer : getPageReviewers()) {
			pageReviewer.forceApproval();
		}
	}

	public AbstractPage getAbstractPage() {
		return getPageWorkflow().getAbstractPage();
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public ApprovalStep getApprovalStep() {
		return approvalStep;
	}

	public String getLabel() {
		return getApprovalStep().getLabel();
	}

	/**
	 * Built once from the step's reviewers and then reused; a later change to the step's reviewer
	 * list is not reflected here.
	 */
	public List<PageReviewer> getPageReviewers() {
		if (pageReviewers == null) {
			List<Reviewer> reviewers = getReviewers();
			pageReviewers = new ArrayList<PageReviewer>(reviewers.size());
			for (Reviewer reviewer : reviewers) {
				pageReviewers.add(new PageReviewer(getActiveObjects(), reviewer, this));
			}
		}
		return pageReviewers;
	}

	public PageStatus getPageStatus() {
		return getApprovalStep().getPageStatus();
	}

	public PageWorkflow getPageWorkflow() {
		return pageWorkflow;
	}

	/**
	 * Return a sorted list of reviewer comments for this step
	 */
	public BravelixList<PageReviewFeedback> getReviewerComments() {
		BravelixList<PageReviewFeedback> pageReviewFeedbacks = new BravelixList<PageReviewFeedback>();
		for (PageReviewer pageReviewer : getPageReviewers()) {
			pageReviewFeedbacks.addAll(pageReviewer.getPageReviewFeedback());
		}
		Collections.sort(pageReviewFeedbacks, PageReviewFeedback.DateOrder);
		return pageReviewFeedbacks;
	}

	public List<Reviewer> getReviewers() {
		return getApprovalStep().getReviewers();
	}

	public boolean hasApprovalActivity() {
		for (PageReviewer pageReviewer : getPageReviewers()) {
			if (pageReviewer.isApproved() || pageReviewer.isRejected()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasNextStep() {
		return getApprovalStep().hasNextStep();
	}

	/**
	 * A step with no reviewers counts as complete, because the loop finds no one who has not
	 * approved.
	 */
	public boolean isComplete() {
		for (PageReviewer pageReviewer : getPageReviewers()) {
			if (!pageReviewer.isApproved()) {
				return false;
			}
		}
		return true;
	}

	public boolean isCurrentUserReviewer() {
		return getApprovalStep().isCurrentUserReviewer();
	}

	public boolean isFirstStep() {
		return getApprovalStep().isFirstStep();
	}

	public boolean isPublishingWorkflowEditor() {
		return getApprovalStep().isPublishingEditorOrWorkflowEditor(getPageWorkflow().getAbstractPage());
	}

	public boolean isRejected() {
		for (PageReviewer pageReviewer : getPageReviewers()) {
			if (pageReviewer.isRejected()) {
				return true;
			}
		}
		return false;
	}

	public PageApprovalStep nextStep() {
		return new PageApprovalStep(getApprovalStep().nextStep(), getPageWorkflow());
	}

	/**
	 * Returns a new PageReviewer rather than the cached one from getPageReviewers, or null when
	 * reviewerForUser finds no reviewer.
	 */
	public PageReviewer pageReviewerForUser(ConfluenceUser user) {
		Reviewer reviewer = reviewerForUser(user);
		return (reviewer == null) ? null : new PageReviewer(getActiveObjects(), reviewer, this);
	}

	public PageReviewer pageReviewerForCurrentUser() {
		return pageReviewerForUser(Confluence.getConfluenceUser());
	}

	public PageApprovalStep previousStep() {
		return new PageApprovalStep(getApprovalStep().previousStep(), getPageWorkflow());
	}

	protected void removeResets() {
		for (PageReviewer pageReviewer : getPageReviewers()) {
			pageReviewer.removeResets();
		}
	}

	/**
	 * Does nothing until every reviewer has approved. Then stepForward must run before
	 * getCurrentPageApprovalStep, so that clearApprovals resets the next step and not this one. On
	 * the last step, a publishing workflow publishes and saves itself as complete, and any other
	 * workflow calls routingComplete.
	 */
	public void reviewerApproved(LocalNotificationService notificationService, PageReviewer pageReviewer) {
		if (isComplete()) {
			if (hasNextStep()) {
				getPageWorkflow().stepForward();
				getPageWorkflow().getCurrentPageApprovalStep().clearApprovals(notificationService);
			} else {
				if (getPageWorkflow().isPublishing()) {
					getPageWorkflow().publish();
					getPageWorkflow().setComplete(true);
					getPageWorkflow().save();
				} else {
					getPageWorkflow().routingComplete();
				}
			}
		}
	}

	/**
	 * A user who is not a configured reviewer but is a publishing editor or workflow editor gets
	 * the step's first reviewer, which lets them act on that reviewer's behalf.
	 */
	public Reviewer reviewerForUser(ConfluenceUser user) {
		Reviewer reviewer = getApprovalStep().reviewerForUser(user);
		if (reviewer == null) {
			if (isPublishingWorkflowEditor()) {
				reviewer = new BravelixList<Reviewer>(getReviewers()).first();
			}
		}
		return reviewer;

	}

	public Reviewer reviewerForCurrentUser() {
		return reviewerForUser(Confluence.getConfluenceUser());
	}

	/**
	 * Any single rejection moves the workflow back one step; the true flag is passed to
	 * stepBackward, while the undo-approve handler passes false.
	 */
	public void reviewerRejected(LocalNotificationService notificationService, PageReviewer pageReviewer) {
		getPageWorkflow().stepBackward(notificationService, true);
	}

	/**
	 * Steps back only when the workflow is unfinished and has already moved off this step; undoing
	 * an approval on the current step leaves the position unchanged.
	 */
	public void reviewerUndidApprove(LocalNotificationService notificationService, PageReviewer pageReviewer) {
		if (!getPageWorkflow().isComplete() && !getPageWorkflow().isCurrentStep(this)) {
			getPageWorkflow().stepBackward(notificationService, false);
		}
	}

	/**
	 * When the workflow is on a different step, that step's resets are removed before moving
	 * forward again.
	 */
	public void reviewerUndidReject(PageReviewer pageReviewer) {
		if (!getPageWorkflow().isCurrentStep(this)) {
			getPageWorkflow().getCurrentPageApprovalStep().removeResets();
			getPageWorkflow().stepForward();
		}
	}

	protected ApprovalStep approvalStep;

	protected PageWorkflow pageWorkflow;

	protected List<PageReviewer> pageReviewers;

	protected ActiveObjects activeObjects;

}
