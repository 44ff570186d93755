/*
 * Represents one ordered step of a workflow on top of a stored ApprovalStepAO, together with the
 * reviewers who may act on it. Creation saves the step first, then adds reviewers numbered from 1
 * and links a page status. Update merges an incoming JSON reviewer list into the stored one in a
 * single ordered pass. User matching tries a direct name, then a group, then a delegation,
 * scanning reviewers in position order. Deletion removes the reviewers and clears the references
 * held by page workflows and review feedback before the step record itself is deleted, and the
 * owning workflow answers the next, previous and first-step questions.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.ao.ReviewerAO;
import com.bravelix.contentflow.model.query.PageReviewFeedbackQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps one ApprovalStepAO. Workflow, page status and reviewers are loaded on first use and kept
 * on this instance, so later changes to stored reviewers do not show here, except for the
 * reviewers that addReviewer adds.
 */
public class ApprovalStep extends AbstractActiveObjectsModel {

	/**
	 * JSON key that update reads for the reviewer array; an empty array under this key deletes the
	 * whole step.
	 */
	public static final String REVIEWERS_KEY = "reviewers";
	protected static final String PAGE_STATUS_ID_KEY = "pageStatusId";

	protected ApprovalStepAO activeObject;
	protected Workflow workflow;
	/**
	 * Sorted by ascending position when first built; addReviewer appends to this same list, and
	 * the order holds because each new position is one past the last.
	 */
	protected List<Reviewer> reviewers;
	protected PageStatus pageStatus;

	protected ApprovalStep(ActiveObjects activeObjects, ApprovalStepAO activeObject) {
		this(activeObjects, activeObject, null);
	}

	protected ApprovalStep(ActiveObjects activeObjects, ApprovalStepAO activeObject, Workflow workflow) {
		super(activeObjects);
		this.activeObject = activeObject;
		this.workflow = workflow;
	}

	/**
	 * Creates and saves a step with no reviewers or page status; the given workflow is kept, so
	 * getWorkflow needs no lookup.
	 */
	public static ApprovalStep create(ActiveObjects activeObjects, Workflow workflow, int position) {
		ApprovalStepAO approvalStepAO = activeObjects.create(ApprovalStepAO.class);
		approvalStepAO.setWorkflowAO(workflow.getActiveObject());
		approvalStepAO.setPosition(position);
		ApprovalStep approvalStep = new ApprovalStep(activeObjects, approvalStepAO, workflow);
		approvalStep.save();
		return approvalStep;
	}

	/**
	 * Reviewers are created only after the step is saved, so each can point at it; a null
	 * pageStatusKey leaves the step without a status, and the step is saved a second time to store
	 * the status link.
	 */
	public static ApprovalStep create(
		ActiveObjects activeObjects, Workflow workflow, int position, JSONArray reviewersJSON, Long pageStatusKey)
		throws Exception {
		ApprovalStep approvalStep = ApprovalStep.create(activeObjects, workflow, position);

		// Positions follow array order from 1, so three reviewer objects get 1, 2 and 3.
		int reviewerPos = 1;
		for (JSONObject reviewerJSON : reviewersJSON.objects()) {
			Reviewer.create(activeObjects, approvalStep, reviewerPos, reviewerJSON);
			reviewerPos++;
		}

		approvalStep.setPageStatusFromKey(pageStatusKey);
		approvalStep.save();

		return approvalStep;
	}

	/**
	 * Wrapped steps have no workflow yet; getWorkflow loads it from the record on first use.
	 */
	protected static BravelixList<ApprovalStep> fromActiveObjects(
		ActiveObjects activeObjects, ApprovalStepAO[] approvalStepAOs) {
		BravelixList<ApprovalStep> approvalSteps = new BravelixList<ApprovalStep>(approvalStepAOs.length);
		for (ApprovalStepAO approvalStepAO : approvalStepAOs) {
			approvalSteps.add(new ApprovalStep(activeObjects, approvalStepAO));
		}
		return approvalSteps;
	}

	/**
	 * Numbers the new reviewer one past the highest position: with positions 1, 2 and 5 it gets 6,
	 * and with no reviewers it gets 1.
	 */
	public void addReviewer(JSONObject reviewerJSON) throws Exception {
		Reviewer lastReviewer = new BravelixList<Reviewer>(getReviewers()).last();
		int position = lastReviewer == null ? 1 : lastReviewer.getPosition() + 1;
		getReviewers().add(Reviewer.create(getActiveObjects(), this, position, reviewerJSON));
	}

	/**
	 * Order matters here: reviewers go first, then page workflows and feedback lose their link to
	 * this step, and only then is the step record deleted, so no remaining record still points at
	 * it.
	 */
	public void delete() {
		for (Reviewer reviewer : getReviewers()) {
			reviewer.setActiveObjects(getActiveObjects());
			reviewer.delete();
		}

		for (PageWorkflow pageWorkflow : PageWorkflow.getPageWorkflowsReferencingApprovalStep(getActiveObjects(), this)) {
			pageWorkflow.clearCurrentApprovalStepReference();
		}

		for (PageReviewFeedback pageReviewFeedback : PageReviewFeedback.getPageReviewFeedbackReferencingApprovalStep(getActiveObjects(),
			this)) {
			pageReviewFeedback.clearApprovalStepReference();
		}

		getActiveObjects().delete(getActiveObject());
	}

	public ApprovalStepAO getActiveObject() {
		return activeObject;
	}

	public int getID() {
		return getActiveObject().getID();
	}

	/**
	 * Label of the linked page status, or null when the step has none.
	 */
	public String getLabel() {
		return getPageStatus() == null ? null : getPageStatus().getLabel();
	}

	public int getPosition() {
		return getActiveObject().getPosition();
	}

	/**
	 * When the record has no page status, nothing is cached and the record is asked again on every
	 * call.
	 */
	public PageStatus getPageStatus() {
		if (pageStatus == null && getActiveObject().getPageStatusAO() != null) {
			pageStatus = new PageStatus(getActiveObjects(), getActiveObject().getPageStatusAO());
		}
		return pageStatus;
	}

	/**
	 * Returns the cached list itself, not a copy, so changes made by callers persist; a null
	 * reviewer array from the record yields an empty list that stays cached.
	 */
	public List<Reviewer> getReviewers() {
		if (reviewers == null) {
			reviewers = new ArrayList<Reviewer>();
			if (getActiveObject().getReviewerAOs() == null) {
				return reviewers;
			}
			for (ReviewerAO reviewerAO : getActiveObject().getReviewerAOs()) {
				reviewers.add(new Reviewer(getActiveObjects(), reviewerAO));
			}

			Collections.sort(reviewers, new Comparator<Reviewer>() {
				public int compare(Reviewer reviewer, Reviewer reviewer2) {
					// Positive when the first reviewer has the higher position, so the list ends
					// up ascending: positions 3 and 1 give 2, which puts 1 first.
					return reviewer.getPosition() - reviewer2.getPosition();
				}
			});
		}
		return reviewers;
	}

	public Workflow getWorkflow() {
		if (workflow == null) {
			workflow = new Workflow(getActiveObjects(), getActiveObject().getWorkflowAO());
		}
		return workflow;
	}

	/**
	 * Approval activity is judged solely by whether any review feedback refers to this step.
	 */
	public boolean hasApprovalActivity() {
		return hasPageReviewFeedback();
	}

	public boolean hasNextStep() {
		return nextStep() != null;
	}

	/**
	 * Runs a count query for feedback referring to this step's record; one row is enough to return
	 * true.
	 */
	public boolean hasPageReviewFeedback() {
		PageReviewFeedbackQuery query = new PageReviewFeedbackQuery(activeObjects);
		return query.countPageReviewFeedback(getActiveObject())> 0;
	}

	public boolean hasPreviousStep() {
		return previousStep() != null;
	}

	public boolean isCurrentUserReviewer() {
		return isReviewer(Confluence.getConfluenceUser());
	}

	public boolean isFirstStep() {
		return getWorkflow().isFirstStep(this);
	}

	/**
	 * True only on the first step, and there only if the workflow is not a publishing one or the
	 * current user can edit the page; the first step of a publishing workflow gives false to a
	 * user without edit rights.
	 */
	public boolean isPublishingEditorOrWorkflowEditor(AbstractPage abstractPage) {
		return isFirstStep() && (!getWorkflow().isPublishing() || Confluence.canEdit(abstractPage));
	}

	/**
	 * Checks run in the order name, group, delegate and stop at the first match.
	 */
	public boolean isReviewer(ConfluenceUser aUser) {
		return isReviewerByName(aUser) || isReviewerByGroup(aUser) || isReviewerByDelegate(aUser);
	}

	public boolean isReviewerByDelegate(ConfluenceUser aUser) {
		return reviewerByDelegate(aUser) != null;
	}

	public boolean isReviewerByGroup(ConfluenceUser aUser) {
		return reviewerByGroup(aUser) != null;
	}

	public boolean isReviewerByName(ConfluenceUser aUser) {
		return reviewerByName(aUser) != null;
	}

	public ApprovalStep nextStep() {
		return getWorkflow().nextStep(this);
	}

	public ApprovalStep previousStep() {
		return getWorkflow().previousStep(this);
	}

	/**
	 * Finds the delegation in which this user is the delegate, then checks the delegating user by
	 * name and by group only, so delegations do not chain: a delegate of a delegate is not
	 * matched.
	 */
	protected Reviewer reviewerByDelegate(ConfluenceUser user) {
		UserDelegate userDelegate = UserDelegate.getUserDelegateForDelegate(getActiveObjects(), user);
		if (userDelegate == null) {
			return null;
		}

		Reviewer reviewer = reviewerByName(userDelegate.getDelegatingUser());
		if (reviewer != null) {
			return reviewer;
		}

		reviewer = reviewerByGroup(userDelegate.getDelegatingUser());
		if (reviewer != null) {
			return reviewer;
		}

		return null;
	}

	/**
	 * A null user matches nothing; otherwise the first reviewer in position order whose name test
	 * passes is returned.
	 */
	protected Reviewer reviewerByName(ConfluenceUser user) {
		if (user == null) {
			return null;
		}
		for (Reviewer reviewer : getReviewers()) {
			if (reviewer.isReviewerByName(user)) {
				return reviewer;
			}
		}
		return null;
	}

	protected Reviewer reviewerByGroup(ConfluenceUser user) {
		if (user == null) {
			return null;
		}
		for (Reviewer reviewer : getReviewers()) {
			if (reviewer.isReviewerByGroup(user)) {
				return reviewer;
			}
		}
		return null;
	}

	/**
	 * The name pass covers all reviewers before any group pass runs, so a user named directly on
	 * reviewer 2 but in a group on reviewer 1 gets reviewer 2.
	 */
	public Reviewer reviewerForUser(ConfluenceUser user) {
		Reviewer reviewer;

		reviewer = reviewerByName(user);
		if (reviewer != null) {
			return reviewer;
		}

		reviewer = reviewerByGroup(user);
		if (reviewer != null) {
			return reviewer;
		}

		reviewer = reviewerByDelegate(user);
		return reviewer;
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(ApprovalStepAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setApprovalsNeeded(int approvalsNeeded) {
		getActiveObject().setApprovalsNeeded(approvalsNeeded);
	}

	/**
	 * Stores only the first entry of the comma-separated input: for "a,b" just "a" is kept.
	 */
	public void setLabels(String labelsString) {
		getActiveObject().setLabels(BravelixString.splitCommaSeparated(labelsString).first());
	}

	/**
	 * A null key, or one the lookup does not resolve, clears both the cached status and the
	 * record's link; nothing is saved here.
	 */
	protected void setPageStatusFromKey(Long pageStatusKey) {
		pageStatus = pageStatusKey == null ? null : PageStatus.getPageStatus(getActiveObjects(), pageStatusKey);
		getActiveObject().setPageStatusAO(pageStatus == null ? null : pageStatus.getActiveObject());
	}

	public void setPosition(int position) {
		getActiveObject().setPosition(position);
	}

	/**
	 * Rejects JSON whose id differs from this step's id with a localized error. An empty reviewer
	 * array deletes the step entirely and skips the page status update and the save.
	 */
	public void update(JSONObject approvalStepJSON) throws Exception {
		long approvalStepID = JsonUtils.getLong(approvalStepJSON, "id");
		if (getID() != approvalStepID) {
			throw new Exception(Confluence.getText("com.bravelix.contentflow.approval.step.ids.do.not.match"));
		}

		int oldIndex = 0;
		int newIndex = 0;

		// A copy is walked because addReviewer appends to the cached list during the loop.
		List<Reviewer> oldReviewers = new ArrayList<Reviewer>(getReviewers());
		JSONArray newReviewers = approvalStepJSON.getJSONArray(REVIEWERS_KEY);
		if (newReviewers.length() == 0) {
			delete();
			return;
		}

		// Walk the old and new reviewers in order, merging the new list into the stored one
		Reviewer oldReviewer;
		JSONObject newReviewerJSON;
		// Matching is by position in both lists, not by searching for ids: with stored ids 4, 7
		// and incoming 7, 0, reviewer 4 is deleted, 7 is updated and a new one is added.
		// Reordering to 7, 4 deletes 4, updates 7, then creates a fresh reviewer from the second
		// entry.
		while (oldIndex < oldReviewers.size() || newIndex < newReviewers.length()) {
			oldReviewer = oldIndex < oldReviewers.size() ? oldReviewers.get(oldIndex) : null;
			newReviewerJSON = newIndex < newReviewers.length() ? newReviewers.getJSONObject(newIndex) : null;

			// Give the old reviewer this step's ActiveObjects before it may be deleted
			if (oldReviewer != null) {
				oldReviewer.setActiveObjects(getActiveObjects());
			}

			// If we have new but no old, add the new
			if (oldReviewer == null) {
				addReviewer(newReviewerJSON);
				newIndex++;
			}
			// If we have old but no new, delete old
			else if (newReviewerJSON == null) {
				oldReviewer.delete();
				oldIndex++;
			}
			// If we have a new without ID, add it
			else if (newReviewerJSON.getLong("id") == 0) {
				addReviewer(newReviewerJSON);
				newIndex++;
			}
			// If we have both old and new, and same id, update it
			else if (oldReviewer.getID() == newReviewerJSON.getLong("id")) {
				oldReviewer.update(newReviewerJSON);
				oldIndex++;
				newIndex++;
			}
			// otherwise we treat the old as something that should be deleted
			else {
				oldReviewer.delete();
				oldIndex++;
			}
		}

		// The page status is set only after the reviewer merge and is saved with the step's own
		// record.
		setPageStatusFromKey(JsonUtils.getLong(approvalStepJSON, PAGE_STATUS_ID_KEY));
		save();
	}
}
