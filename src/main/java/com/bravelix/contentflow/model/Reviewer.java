/*
 * Wraps one stored reviewer row that names either a single user, stored as a user key string, or a
 * group as a reviewer for an ApprovalStep. create makes the row and links it to the step. It then
 * writes the new id into the JSON so update can fill in the user or the group and save. isReviewer
 * accepts a user who matches directly, through group membership, or through a UserDelegate whose
 * delegating user matches either way. delete first clears any feedback that points at this
 * reviewer, then removes the row.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.user.UserKey;
import com.bravelix.contentflow.model.ao.ReviewerAO;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

public class Reviewer extends AbstractActiveObjectsModel {
	public static final String USERNAME_KEY = "username";
	public static final String GROUPNAME_KEY = "groupname";

	/**
	 * Backing row for every getter and setter here; setters change it in memory and only save
	 * writes it.
	 */
	protected ReviewerAO activeObject;
	/**
	 * Null until the three-argument constructor supplies it or getApprovalStep first loads it from
	 * the row's step reference.
	 */
	protected ApprovalStep approvalStep;

	protected Reviewer(ActiveObjects activeObjects, ReviewerAO reviewerAO) {
		this(activeObjects, reviewerAO, null);
	}

	protected Reviewer(ActiveObjects activeObjects, ReviewerAO reviewerAO,
			ApprovalStep approvalStep) {
		super(activeObjects);
		setActiveObject(reviewerAO);
		this.approvalStep = approvalStep;
	}

	public static Reviewer create(ActiveObjects activeObjects, ApprovalStep approvalStep,
			int position, JSONObject reviewerJSON) throws Exception {
		ReviewerAO activeObject = activeObjects.create(ReviewerAO.class);
		activeObject.setApprovalStepAO(approvalStep.getActiveObject());
		Reviewer reviewer = new Reviewer(activeObjects, activeObject, approvalStep);
		// Overwrites the caller's "id" entry with the new row's id so the id check in update
		// passes instead of throwing.
		reviewerJSON.put("id", reviewer.getID());
		// Set before update because update ends with save, so the position is stored in that same
		// save.
		reviewer.setPosition(position);
		reviewer.update(reviewerJSON);
		return reviewer;
	}

	public void delete() {
		// Each feedback record still pointing at this reviewer drops that reference before the row
		// itself is deleted.
		for (PageReviewFeedback reviewFeedback : PageReviewFeedback
				.getPageReviewFeedbackReferencingReviewer(getActiveObjects(), this)) {
			reviewFeedback.clearReviewerReference();
		}
		getActiveObjects().delete(getActiveObject());
	}

	public ReviewerAO getActiveObject() {
		return activeObject;
	}

	@Override
	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public ApprovalStep getApprovalStep() {
		// Loaded once and cached, so later calls return the same ApprovalStep even if the row's
		// step reference changes.
		if (approvalStep == null)
			approvalStep = new ApprovalStep(getActiveObjects(), getActiveObject()
					.getApprovalStepAO());
		return approvalStep;
	}

	public String getGroupName() {
		return getActiveObject().getGroupName();
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public int getPosition() {
		return getActiveObject().getPosition();
	}

	public ConfluenceUser getUser() {
		// Looks the user up by UserKey first, and if that gives null, retries with the raw stored
		// string through the String overload.
		ConfluenceUser user = Confluence.getConfluenceUser(getUserKey());
		if (user == null)
			user = Confluence.getConfluenceUser(getUserKeyString());
		return user;
	}

	protected UserKey getUserKey() {
		// Returns null without calling Confluence when the stored key string is not set, as for a
		// group-only reviewer.
		return BravelixString.isSet(getUserKeyString()) ? Confluence
				.getUserKey(getUserKeyString()) : null;
	}

	protected String getUserKeyString() {
		return getActiveObject().getUser();
	}

	public String getUsername() {
		ConfluenceUser user = getUser();
		return user == null ? null : user.getName();
	}

	public boolean isReviewer() {
		return isReviewer(Confluence.getConfluenceUser());
	}

	public boolean isReviewer(ConfluenceUser user) {
		// Checked in order and stops at the first match: direct user, then group, then delegation.
		return isReviewerByName(user) || isReviewerByGroup(user)
				|| isReviewerByDelegate(user);
	}

	public boolean isReviewerByDelegate(ConfluenceUser user) {
		// Delegation goes one level only: the delegating user must match by name or group, and
		// their own delegates are not followed.
		UserDelegate userDelegate = UserDelegate.getUserDelegateForDelegate(getActiveObjects(),
				user);
		if (userDelegate == null)
			return false;
		return isReviewerByName(userDelegate.getDelegatingUser())
				|| isReviewerByGroup(userDelegate.getDelegatingUser());
	}

	public boolean isReviewerByGroup(ConfluenceUser user) {
		// A null user gives false before any group lookup.
		return user != null && Confluence.isGroupMember(user, getGroupName());
	}

	public boolean isReviewerByName(ConfluenceUser user) {
		// Compares against the resolved reviewer user, so a reviewer whose stored key resolves to
		// no user matches nobody.
		return user != null && user.equals(getUser());
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(ReviewerAO activeObject) {
		this.activeObject = activeObject;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	public void setGroupName(String groupName) {
		getActiveObject().setGroupName(groupName);
	}

	public void setPosition(int position) {
		getActiveObject().setPosition(position);
	}

	public void setUser(UserKey userKey) {
		// A null key clears the stored user string, which update uses when switching the reviewer
		// to a group.
		getActiveObject().setUser(userKey == null ? null : userKey.getStringValue());
	}

	public boolean specifiesGroup() {
		return BravelixString.isSet(getGroupName());
	}

	public boolean specifiesUser() {
		return BravelixString.isSet(getUserKeyString());
	}

	/**
	 * The JSON id must equal this reviewer's id, or an exception is thrown. A "groupname" entry
	 * wins; otherwise "username" is read and its user key stored. The other one is cleared.
	 */
	public void update(JSONObject reviewerJSON) throws Exception {
		int id = reviewerJSON.getInt("id");
		if (getID() != id)
			throw new Exception(Confluence.getText("com.bravelix.contentflow.reviewer.ids.do.not.match"));
		if (reviewerJSON.has(GROUPNAME_KEY)) {
			String groupName = reviewerJSON.getString(GROUPNAME_KEY);
			setGroupName(groupName);
			setUser(null);
		} else {
			// Reached only when there is no "groupname" entry, so the "username" entry is read
			// here.
			ConfluenceUser user = Confluence.getConfluenceUser(reviewerJSON
					.getString(USERNAME_KEY));
			UserKey userKey = Confluence.getUserKey(user);
			setUser(userKey);
			setGroupName(null);
		}
		// One save writes the new value and the cleared counterpart together.
		save();
	}
}
