/*
 * Records one reviewer's approve, reject and reset decisions on a page within a page approval
 * step, storing each decision as a PageReviewFeedback row through ActiveObjects and reading the
 * newest row to derive the reviewer's current state. Feedback history is loaded lazily on first
 * access, sorted by PageReviewFeedback.DateOrder and cached in the pageReviewFeedback field, which
 * nothing in this class clears afterwards. Approving or rejecting first writes feedback, may alert
 * the reviewers of the next or previous step through Confluence notifications and email, and then
 * hands control to the owning PageApprovalStep. Undo operations delete the newest feedback row and
 * report back to that step.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.user.User;
import com.bravelix.contentflow.model.ao.PageReviewFeedbackAO;
import com.bravelix.contentflow.model.query.PageReviewFeedbackQuery;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.Email;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * PageReviewer is for storing the approve/reject activity of a Reviewer for a
 * given page.
 */
public class PageReviewer {
	/** Reference to the Reviewer that this PageReviewer is tracking. */
	protected Reviewer reviewer;
	/**
	 * The step this reviewer belongs to; the page, the page workflow and the approval step are all
	 * reached through it.
	 */
	protected PageApprovalStep pageApprovalStep;
	/**
	 * Null until getPageReviewFeedback first runs; after that it holds the date-sorted history for
	 * this page, workflow and reviewer.
	 */
	protected BravelixList<PageReviewFeedback> pageReviewFeedback;
	protected ActiveObjects activeObjects;

	public PageReviewer(ActiveObjects activeObjects, Reviewer reviewer,
			PageApprovalStep pageApprovalStep) {
		this.reviewer = reviewer;
		this.pageApprovalStep = pageApprovalStep;
		this.activeObjects = activeObjects;
	}

	/**
	 * Wraps each stored row in a PageReviewFeedback in array order; an empty array gives an empty
	 * list, and sorting is left to the caller.
	 */
	protected static BravelixList<PageReviewFeedback> fromActiveObjects(
			ActiveObjects activeObjects,
			PageReviewFeedbackAO[] pageReviewFeedbackAOs) {
		BravelixList<PageReviewFeedback> pageReviewFeedback = new BravelixList<PageReviewFeedback>();
		for (PageReviewFeedbackAO pageReviewFeedbackAO : pageReviewFeedbackAOs) {
			pageReviewFeedback.add(new PageReviewFeedback(activeObjects,
					pageReviewFeedbackAO));
		}
		return pageReviewFeedback;
	}

	/**
	 * The completion check comes after the feedback is written, so it is evaluated with this
	 * approval already stored; only then are the next step's reviewers notified.
	 */
	protected void addApprovalComment(
			LocalNotificationService notificationService, String optionalComment) {
		addReviewerFeedback(optionalComment, ApprovalStatus.APPROVED);
		if (getPageApprovalStep().isComplete()) {
			notifyReviewers(notificationService, getPageApprovalStep()
					.nextStep());
		}
	}

	/**
	 * Rejection always tries to notify the previous step's reviewers; notifyReviewers returns
	 * quietly when there is no previous step or it has no approval step.
	 */
	protected void
			addRejectionComment(LocalNotificationService notificationService,
					String optionalComment) {
		addReviewerFeedback(optionalComment, ApprovalStatus.REJECTED);
		notifyReviewers(notificationService, getPageApprovalStep()
				.previousStep());
	}

	/**
	 * A reset entry is written only when some feedback already exists, so a reviewer who never
	 * acted gets no reset row; the notification service is not used here.
	 */
	protected void addResetFeedbackComment(
			LocalNotificationService notificationService, String optionalComment) {
		if (getLastReviewerFeedback() != null) {
			addReviewerFeedback(optionalComment, ApprovalStatus.RESET);
		}
	}

	/**
	 * Persists one feedback row for this reviewer on the current page; the comment may be null, as
	 * clearReviewerFeedback passes.
	 */
	protected PageReviewFeedback addReviewerFeedback(String commentString,
			ApprovalStatus approvalStatus) {
		return PageReviewFeedback.create(getActiveObjects(),
				getAbstractPage(), this, commentString, approvalStatus);
	}

	// Adds the specified user to the list and, if the user has a delegate,
	// the delegate as well.
	protected void addUserAndDelegateToList(List<ConfluenceUser> users,
			User user) {
		// A null user, such as a reviewer with no user set, adds nothing.
		if (user == null) {
			return;
		}
		// Users that are not already ConfluenceUser instances are looked up by name, so the
		// delegate lookup and the notifications work on a ConfluenceUser.
		ConfluenceUser confluenceUser = user instanceof ConfluenceUser ? (ConfluenceUser) user
				: Confluence.getConfluenceUser(user.getName());
		users.add(confluenceUser);
		// No duplicate check is made, so a user reached both directly and as someone's delegate
		// appears in the list twice and is notified twice.
		UserDelegate delegate = UserDelegate.getUserDelegateForDelegatingUser(
				getActiveObjects(), confluenceUser);
		if (delegate != null) {
			users.add(delegate.getDelegate());
		}
	}

	/**
	 * Feedback is written before the step is told, so reviewerApproved runs with this approval
	 * already stored.
	 */
	public void approve(LocalNotificationService notificationService,
			String userComment) {
		addApprovalComment(notificationService, userComment);
		getPageApprovalStep().reviewerApproved(notificationService, this);
	}

	/**
	 * Adds a reset feedback entry for this PageReviewer if it has any
	 * feedback.
	 */
	public void
			clearReviewerFeedback(LocalNotificationService notificationService) {
		// The reset entry carries a null comment.
		addResetFeedbackComment(notificationService, null);
	}

	/**
	 * Blocks on get() until the notification service finishes; failures reach notifyReviewers as
	 * ExecutionException or InterruptedException, and the page id serves as the grouping key for
	 * notifications about the same page.
	 */
	protected void createConfluenceNotification(
			LocalNotificationService notificationService, ConfluenceUser user)
			throws ExecutionException, InterruptedException {
		Notification notification = notificationService
				.createOrUpdate(
						user.getName(),
						new NotificationBuilder()
								.application("com.bravelix.contentflow")
								.title(Confluence
										.getText("com.bravelix.contentflow.notification.approval.needed.message"))
								.entity(getAbstractPage().getDisplayTitle())
								.itemTitle(
										Confluence
												.getText(
														"com.bravelix.contentflow.notification.approval.needed.title",
														new Object[] { getAbstractPage()
																.getDisplayTitle() }))
								.description(
										"<h2>"
												+ Confluence
														.getPageLinkHTML(getAbstractPage())
												+ "</h2>")
								.groupingId(getAbstractPage().getIdAsString())
								.createNotification()).get();
	}

	/**
	 * Deletes the feedback stored for this PageReviewer.
	 */
	public void delete() {
		// Uses the same page, workflow and reviewer query as getPageReviewFeedback and deletes
		// each matching row; the cached history list is not touched.
		PageReviewFeedbackQuery query = new PageReviewFeedbackQuery(
				getActiveObjects());
		PageReviewFeedbackAO[] pageReviewFeedbackAOs = query
				.getPageReviewFeedbackForPageAndReviewer(getAbstractPage(),
						getPageApprovalStep().getPageWorkflow(),
						getReviewer().getActiveObject());
		for (PageReviewFeedbackAO pageReviewFeedbackAO : pageReviewFeedbackAOs) {
			getActiveObjects().delete(pageReviewFeedbackAO);
		}
	}

	/**
	 * Called by an admin to force approval on reviewer regardless of their
	 * approval status.
	 */
	protected void forceApproval() {
		// An APPROVED entry with a localized admin comment is appended even when the newest entry
		// is a rejection or reset; no one is notified and the step is not told.
		if (isApproved()) {
			return; // Not waiting for this reviewer - they already approved it.
		}
		PageReviewFeedback.create(getActiveObjects(), getAbstractPage(), this,
				Confluence.getText("com.bravelix.contentflow.admin.forced.approval"),
				ApprovalStatus.APPROVED);
	}

	public AbstractPage getAbstractPage() {
		return getPageApprovalStep().getAbstractPage();
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public ApprovalStep getApprovalStep() {
		return getPageApprovalStep().getApprovalStep();
	}

	/**
	 * Returns the most recent PageReviewFeedback instance for this PageReviewer
	 * instance.
	 */
	public PageReviewFeedback getLastReviewerFeedback() {
		return getPageReviewFeedback().last();
	}

	public PageApprovalStep getPageApprovalStep() {
		return pageApprovalStep;
	}

	/**
	 * Returns an ordered list of PageReviewFeedback objects linked to this
	 * PageReviewer instance.
	 */
	public BravelixList<PageReviewFeedback> getPageReviewFeedback() {
		// Loads once: fetch the rows for this page, workflow and reviewer, wrap them, sort by
		// DateOrder, then copy into a fresh BravelixList that becomes the cache.
		if (pageReviewFeedback == null) {
			PageReviewFeedbackQuery query = new PageReviewFeedbackQuery(
					getActiveObjects());
			PageReviewFeedbackAO[] pageReviewFeedbackAOs = query
					.getPageReviewFeedbackForPageAndReviewer(getAbstractPage(),
							getPageApprovalStep().getPageWorkflow(),
							getReviewer().getActiveObject());
			pageReviewFeedback = fromActiveObjects(getActiveObjects(),
					pageReviewFeedbackAOs);
			Collections.sort(pageReviewFeedback, PageReviewFeedback.DateOrder);
			pageReviewFeedback = new BravelixList<PageReviewFeedback>(
					pageReviewFeedback);
		}
		return pageReviewFeedback;
	}

	public Reviewer getReviewer() {
		return reviewer;
	}

	public boolean isApproved() {
		return getLastReviewerFeedback() != null
				&& getLastReviewerFeedback().isApproved();
	}

	public boolean isRejected() {
		return getLastReviewerFeedback() != null
				&& getLastReviewerFeedback().isRejected();
	}

	public boolean isReset() {
		return getLastReviewerFeedback() != null
				&& getLastReviewerFeedback().isReset();
	}

	/**
	 * True when there is no feedback or the newest entry is neither an approval nor a rejection;
	 * for example, a history of APPROVED then RESET gives false for both checks, so the reviewer
	 * is waiting again.
	 */
	public boolean isWaitingForUser() {
		return !isApproved() && !isRejected();
	}

	/**
	 * For each reviewer of the target step, collects every group member when a group name is set,
	 * or else the single user, each with any delegate, then sends each one an in-app notification
	 * and an email.
	 */
	protected void notifyReviewers(
			LocalNotificationService notificationService,
			PageApprovalStep pageApprovalStep) {
		if (pageApprovalStep == null
				|| pageApprovalStep.getApprovalStep() == null) {
			return;
		}
		for (Reviewer reviewer : pageApprovalStep.getApprovalStep()
				.getReviewers()) {
			List<ConfluenceUser> users = new ArrayList<ConfluenceUser>();
			if (BravelixString.isSet(reviewer.getGroupName())) {
				// For a group, just loop through group members and send
				// notifications to each one (joy).
				for (User user : Confluence.getGroupMembers(reviewer
						.getGroupName())) {
					addUserAndDelegateToList(users, user);
				}
			} else {
				addUserAndDelegateToList(users, reviewer.getUser());
			}
			// One try block covers a whole reviewer's user list: a failed notification skips the
			// remaining users of that reviewer, but later reviewers are still processed.
			try {
				for (ConfluenceUser user : users) {
					createConfluenceNotification(notificationService, user);
					sendEmail(user);
				}
			} catch (Exception ex) {
				BravelixLog.logError("Unable to create Confluence notification for "
						+ reviewer.getUser() + " on " + getAbstractPage());
			}
		}
	}

	public void reject(LocalNotificationService notificationService,
			String userComment) {
		// Same order as approve: the rejection is stored before reviewerRejected runs.
		addRejectionComment(notificationService, userComment);
		getPageApprovalStep().reviewerRejected(notificationService, this);
	}

	/**
	 * Deletes each stored reset entry in the history, leaving approve and reject entries in place.
	 */
	protected void removeResets() {
		for (PageReviewFeedback pageReviewFeedback : getPageReviewFeedback()) {
			if (pageReviewFeedback.isReset()) {
				pageReviewFeedback.delete();
			}
		}
	}

	/**
	 * Every exception is logged and swallowed, so a failed email never stops notifyReviewers from
	 * moving on to the next user.
	 */
	protected void sendEmail(ConfluenceUser user) {
		try {
			Email email = new Email();
			email.setTo(user.getEmail());
			email.setSubject(Confluence.getText(
					"com.bravelix.contentflow.notification.approval.needed.title",
					new Object[] { getAbstractPage().getDisplayTitle() }));
			email.setHtml(true);
			email.setBody("<p>"
					+ Confluence
							.getText("com.bravelix.contentflow.notification.approval.needed.message")
					+ "</p><h2><a href='"
					+ HtmlUtil.htmlEncode(Confluence.getBaseUrl()
							+ Confluence.getPageURL(getAbstractPage())) + "'>"
					+ HtmlUtil.htmlEncode(getAbstractPage().getDisplayTitle())
					+ "</a></h2>");
			email.send();
		} catch (Exception ex) {
			BravelixLog.logError("Unable to send email notifications for " + user
					+ " on " + getAbstractPage());
		}
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	public void
			undoApprove(LocalNotificationService notificationService) {
		// Once the whole workflow is complete an approval can no longer be undone, and the call
		// does nothing.
		if (getPageApprovalStep().getPageWorkflow().isComplete()) {
			return;
		}
		// Precondition: the newest entry must be the approval being undone, because it is deleted
		// without checking its status.
		getLastReviewerFeedback().delete();
		getPageApprovalStep().reviewerUndidApprove(notificationService, this);
	}

	public void undoReject(LocalNotificationService notificationService) {
		// The newest entry must be the rejection; unlike undoApprove there is no workflow-complete
		// guard.
		getLastReviewerFeedback().delete();
		getPageApprovalStep().reviewerUndidReject(this);
	}

}
