/*
 * Wraps a stored WorkflowAO row together with its ordered approval steps, entry and exit page
 * statuses and visibility settings, and offers static lookups that turn query results into
 * Workflow objects. New workflows come from createWorkflow, which creates the row and fills it
 * either from explicit values or from JSON through update. Lookups such as getAvailableWorkflows
 * combine space-scoped results with category workflows whose categories the space has. The step
 * list and page statuses are cached on the instance; update rewrites the row, merges the step list
 * against the JSON, then reloads the row and clears the step cache so later reads see the merged
 * steps.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.contentflow.model.ao.WorkflowAO;
import com.bravelix.contentflow.model.query.PageWorkflowQuery;
import com.bravelix.contentflow.model.query.WorkflowQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Workflow extends AbstractActiveObjectsModel {
	/**
	 * Keys read from the workflow JSON in update; CREATOR_USERNAME_KEY is instead written into the
	 * JSON by createWorkflow.
	 */
	protected static final String NAME_KEY = "name";
	protected static final String VISIBILITY_KEY = "visibility";
	protected static final String REMOVE_PERMISSIONS_NAME = "removePermissionsName";
	protected static final String REMOVE_PERMISSIONS_USER = "removePermissionsUser";
	protected static final String SPACE_CATEGORIES_KEY = "spaceCategories";
	protected static final String SPACE_KEY = "spaceKey";
	protected static final String CREATOR_USERNAME_KEY = "creatorUsername";
	protected static final String PUBLISHING_KEY = "publishing";
	protected static final String ENTRY_PAGE_STATUS_ID_KEY = "entryPageStatusId";
	protected static final String LABELS_KEY = "labels";
	protected static final String EXIT_PAGE_STATUS_ID_KEY = "exitPageStatusId";
	protected static final String DISABLED_KEY = "disabled";
	protected static final String APPROVAL_STEPS_KEY = "approvalSteps";

	/**
	 * isAutomaticPagePreview compares the stored name to this exact string, so renaming a workflow
	 * changes that result.
	 */
	public static final String DEFAULT_WORKFLOW_NAME = "Page Preview";

	protected WorkflowAO activeObject;
	/**
	 * Cached step list sorted by position; null means not yet built, and update sets it back to
	 * null after merging steps.
	 */
	protected List<ApprovalStep> approvalSteps;
	/**
	 * Cached wrappers for the row's status references, filled on first read or by the
	 * set...FromKey methods.
	 */
	protected PageStatus entryPageStatus;
	protected PageStatus exitPageStatus;
	protected Publisher publisher;

	protected Workflow(ActiveObjects activeObjects, WorkflowAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * The new row's ID is written into the JSON before update runs, because update throws when the
	 * JSON id differs from getID(). The creator is stored both in the JSON and directly on the
	 * row.
	 */
	public static Workflow createWorkflow(ActiveObjects activeObjects,
			JSONObject workflowJSON) throws Exception {

		WorkflowAO workflowAO = activeObjects.create(WorkflowAO.class);
		Workflow workflow = new Workflow(activeObjects, workflowAO);
		workflowJSON.put("id", workflow.getID());
		workflowJSON.put(CREATOR_USERNAME_KEY, Confluence.getUsername());
		workflow.setCreatorUsername(Confluence.getUsername());
		workflow.update(activeObjects, workflowJSON);
		return workflow;
	}

	/**
	 * Blank space key or categories leave those columns unset. The row is saved, then one approval
	 * step is created at position 1, then saved again, so a workflow made here starts with exactly
	 * one step.
	 */
	public static Workflow createWorkflow(ActiveObjects activeObjects,
			String name, boolean publishing, WorkflowVisibility visibility,
			String removePermissionsName, boolean removePermissionsUser,
			String spaceKey, String spaceCategories) {

		WorkflowAO workflowAO = activeObjects.create(WorkflowAO.class);
		Workflow workflow = new Workflow(activeObjects, workflowAO);
		workflow.setName(name);
		workflow.setPublishing(publishing);
		workflow.setVisibility(visibility);
		workflow.setRemovePermissionsName(removePermissionsName);
		workflow.setRemovePermissionsUser(removePermissionsUser);

		if (BravelixString.isSet(spaceKey)) {
			workflow.setSpaceKey(spaceKey);
		}
		if (BravelixString.isSet(spaceCategories)) {
			workflow.setSpaceCategoriesString(spaceCategories);
		}
		workflow.save();

		ApprovalStep.create(activeObjects, workflow, 1);
		workflow.save();

		return workflow;
	}

	/**
	 * Deletes the raw rows only; unlike the instance delete(), approval steps and space
	 * configuration entries are not touched here.
	 */
	public static void deleteAllWorkflows(ActiveObjects activeObjects) {
		WorkflowQuery query = new WorkflowQuery(activeObjects);
		WorkflowAO[] workflowAOs = query.getAllWorkflows();
		for (WorkflowAO workflowAO : workflowAOs) {
			activeObjects.delete(workflowAO);
		}
	}

	/**
	 * Tries the name as given, then appends " 2", " 3" and so on to the original name until no
	 * workflow other than workflowID has it. Example: with "Review" and "Review 2" taken by other
	 * workflows, the loop checks "Review", then "Review 2", and returns "Review 3".
	 */
	public static String ensureNameIsUnique(ActiveObjects activeObjects,
			String name, int workflowID) {
		String originalName = name;
		for (int adjuster = 2; true; adjuster += 1) {
			if (getWorkflowsByNameExcludingID(activeObjects, name, workflowID)
					.isEmpty()) {
				break;
			}
			name = originalName + " " + adjuster;
		}
		return name;
	}

	/**
	 * Wraps each row in a new Workflow in input order with no sorting; getWorkflows adds the name
	 * sort.
	 */
	protected static List<Workflow> fromActiveObjects(ActiveObjects activeObjects,
			WorkflowAO[] workflowAOs) {

		List<Workflow> workflows = new ArrayList<Workflow>(workflowAOs.length);
		for (WorkflowAO workflowAO : workflowAOs) {
			workflows.add(new Workflow(activeObjects, workflowAO));
		}
		return workflows;
	}

	public static List<Workflow> getAllWorkflows(ActiveObjects activeObjects) {
		WorkflowQuery query = new WorkflowQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getAllWorkflows());
	}

	/**
	 * 
	 * @param activeObjects
	 * @param aSpace
	 * @return all the workflows available on the specified space
	 */
	public static List<Workflow> getAvailableWorkflows(
			ActiveObjects activeObjects, Space aSpace) {
		return getAvailableWorkflows(activeObjects, aSpace.getKey());
	}

	/**
	 * 
	 * @param activeObjects
	 * @param spaceKey
	 * @return all the workflows available on the specified space
	 */
	public static List<Workflow> getAvailableWorkflows(
			ActiveObjects activeObjects, String spaceKey) {

		// Space-scoped results come first, followed by the qualifying category workflows; when
		// spaceKey is blank the category check is skipped and every category workflow is included.
		WorkflowQuery query = new WorkflowQuery(activeObjects);
		List<Workflow> workflows = getWorkflows(activeObjects,
				query.getAvailableWorkflows(spaceKey));

		// Add global workflows for the specified space's categories
		for (Workflow workflow : getWorkflows(activeObjects,
				query.getSpaceCategoryWorkflows())) {

			// See if global workflow's categories are available
			if (BravelixString.isSet(spaceKey)
					&& !Confluence.spaceHasAnyCategory(spaceKey,
							workflow.getSpaceCategories())) {
				continue;
			}
			workflows.add(workflow);
		}
		return workflows;
	}

	/**
	 * Global workflows are followed by category workflows, each group sorted by name on its own,
	 * so the combined list is not sorted as a whole.
	 */
	public static List<Workflow> getGlobalWorkflows(ActiveObjects activeObjects) {
		WorkflowQuery query = new WorkflowQuery(activeObjects);
		List<Workflow> workflows = getWorkflows(activeObjects,
				query.getGlobalWorkflows());
		workflows.addAll(getWorkflows(activeObjects,
				query.getSpaceCategoryWorkflows()));
		return workflows;
	}

	public static Workflow getWorkflowWithId(ActiveObjects activeObjects,
			int workflowId) {

		WorkflowQuery query = new WorkflowQuery(activeObjects);
		WorkflowAO workflowActiveObject = query.getWorkflowWithId(workflowId);
		// Returns null when no row has the ID.
		return workflowActiveObject == null ? null : new Workflow(
				activeObjects, workflowActiveObject);
	}

	public static List<Workflow> getWorkflows(ActiveObjects activeObjects,
			WorkflowAO[] workflowActiveObjects) {

		List<Workflow> workflows = fromActiveObjects(activeObjects,
				workflowActiveObjects);
		// Sorts by trimmed name ignoring case, so " beta" sorts after "Alpha".
		Collections.sort(workflows, new Comparator<Workflow>() {
			@Override
			public int compare(Workflow t1, Workflow t2) {
				String name1 = BravelixString.trimToString(t1.getName());
				String name2 = BravelixString.trimToString(t2.getName());
				return name1.compareToIgnoreCase(name2);
			}
		});
		return workflows;
	}

	public static Workflow getWorkflowByName(ActiveObjects activeObjects,
			String name) {

		WorkflowQuery query = new WorkflowQuery(activeObjects);
		// When several rows share the name, only the first one returned by the query is used.
		return new BravelixList<Workflow>(fromActiveObjects(activeObjects,
				query.getWorkflowsByName(name))).first();
	}

	public static List<Workflow> getWorkflowsByNameExcludingID(
			ActiveObjects activeObjects, String name, int excludeID) {

		WorkflowQuery query = new WorkflowQuery(activeObjects);
		return fromActiveObjects(activeObjects,
				query.getWorkflowsByNameExcludingID(name, excludeID));
	}

	public static boolean isWorkflowAvailable(ActiveObjects activeObjects,
			int workflowId, AbstractPage abstractPage) {

		return isWorkflowAvailable(activeObjects, workflowId,
				Confluence.getSpaceKey(abstractPage));
	}

	public static boolean isWorkflowAvailable(ActiveObjects activeObjects,
			int workflowId, String spaceKey) {

		// Availability means appearing in getAvailableWorkflows for that space, so category
		// membership is checked the same way here.
		for (Workflow workflow : getAvailableWorkflows(activeObjects, spaceKey)) {
			if (workflow.getID() == workflowId) {
				return true;
			}
		}
		return false;
	}

	// Instance methods

	public ApprovalStep addApprovalStep(JSONArray reviewersJSON,
			Long pageStatusKey, ApprovalStep lastStep) throws Exception {

		// The new step goes one past the given step's position, or to 1 when there is none; a last
		// step at position 3 gives the new step position 4.
		int position = lastStep == null ? 1 : lastStep.getPosition() + 1;
		return ApprovalStep.create(
				getActiveObjects(), this, position, reviewersJSON,
				pageStatusKey);
	}

	public ApprovalStep approvalStepWithID(int id) {
		for (ApprovalStep step : getApprovalSteps()) {
			if (step.getID() == id) {
				return step;
			}
		}
		return null;
	}

	public int countActivePageWorkflows(String spaceKey) {
		PageWorkflowQuery query = new PageWorkflowQuery(getActiveObjects());
		return query.countActivePageWorkflows(getActiveObject(), spaceKey);
	}

	/**
	 * Anonymous users are refused before any other check; otherwise Confluence administrators,
	 * administrators of this workflow's space, or the creator may modify it.
	 */
	public boolean currentUserCanModify() {

		if (Confluence.isAnonymousUser()) {
			return false;
		}
		return Confluence.isConfluenceAdministrator()
				|| Confluence.canAdministerSpace(getSpaceKey())
				|| Confluence.getConfluenceUser().equals(getCreator());
	}

	public boolean currentUserIsInWorkflow() {
		ConfluenceUser currentUser = Confluence.getConfluenceUser();
		// Returns true as soon as any step lists the current user as a reviewer.
		for (ApprovalStep step : getApprovalSteps()) {
			if (step.isReviewer(currentUser)) {
				return true;
			}
		}
		return false;
	}

	public ConfluenceUser getCreator() {
		return Confluence.getConfluenceUserByUserKey(getCreatorUserKeyString());
	}

	public String getCreatorUserKeyString() {
		return getActiveObject().getCreatorUserKey();
	}

	/**
	 * Space configuration references are removed first, then every step, and the workflow row
	 * last.
	 */
	public void delete() {
		ContentFlowConfiguration.removeFromSpaceConfigurations(getActiveObjects(),
				this);
		for (ApprovalStep approvalStep : getApprovalSteps()) {
			approvalStep.delete();
		}
		getActiveObjects().delete(getActiveObject());
	}

	public WorkflowAO getActiveObject() {
		return activeObject;
	}

	public BravelixList<String> getAllApprovalStepLabels() {
		BravelixList<String> labels = new BravelixList<String>();
		for (ApprovalStep approvalStep : getApprovalSteps()) {
			labels.add(approvalStep.getLabel());
		}
		return labels;
	}

	/**
	 * Reviewers are concatenated in step order; a user on several steps appears once per step.
	 */
	public List<Reviewer> getAllReviewers() {
		List<Reviewer> reviewers = new ArrayList<Reviewer>();
		for (ApprovalStep step : getApprovalSteps()) {
			reviewers.addAll(step.getReviewers());
		}
		return reviewers;
	}

	public List<ApprovalStep> getApprovalSteps() {
		if (approvalSteps == null) {
			// The list is built and sorted once, then reused until update() changes the steps.
			// Positions sort ascending, so index 0 is the editor step.
			approvalSteps = ApprovalStep.fromActiveObjects(getActiveObjects(),
					getActiveObject().getApprovalStepAOs());
			Collections.sort(approvalSteps, new Comparator<ApprovalStep>() {
				@Override
				public int compare(ApprovalStep t1, ApprovalStep t2) {
					return t1.getPosition() - t2.getPosition();
				}
			});
		}
		return approvalSteps;
	}

	public List<ApprovalStep> getApprovalStepsAfterEditor() {
		// Copies the cached list so removing the first step leaves the cache intact; a workflow
		// without steps yields an empty list.
		List<ApprovalStep> approvalSteps = new ArrayList<ApprovalStep>(getApprovalSteps());
		if (approvalSteps.size() > 0) {
			approvalSteps.remove(0);
		}
		return approvalSteps;
	}

	public PageStatus getEntryPageStatus() {
		// The wrapper is built once per instance from the row's status reference and stays null
		// while the row has none.
		if (entryPageStatus == null
				&& getActiveObject().getEntryPageStatusAO() != null) {
			entryPageStatus = new PageStatus(getActiveObjects(),
					getActiveObject().getEntryPageStatusAO());
		}
		return entryPageStatus;
	}

	public PageStatus getExitPageStatus() {
		if (exitPageStatus == null
				&& getActiveObject().getExitPageStatusAO() != null) {
			exitPageStatus = new PageStatus(getActiveObjects(),
					getActiveObject().getExitPageStatusAO());
		}
		return exitPageStatus;
	}

	public ApprovalStep getFirstStep() {
		return new BravelixList<ApprovalStep>(getApprovalSteps()).first();
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public BravelixList<String> getLabels() {
		return BravelixString.splitCommaSeparated(getLabelsString());
	}

	public String getLabelsString() {
		return getActiveObject().getLabels();
	}

	public String getName() {
		return getActiveObject().getName();
	}

	public String getRemovePermissionsName() {
		return getActiveObject().getRemovePermissionsName();
	}

	/**
	 * The name is looked up as a user only when it is set and the user flag is true; otherwise the
	 * result is null.
	 */
	public ConfluenceUser getRemovePermissionsUser() {
		return this.hasRemovePermissionsName() && isRemovePermissionsUser() ? Confluence
				.getConfluenceUser(getRemovePermissionsName()) : null;
	}

	public Space getSpace() {
		return Confluence.getSpace(getSpaceKey());
	}

	public List<String> getSpaceCategories() {
		return BravelixString.splitCommaSeparated(getSpaceCategoriesString());
	}

	public String getSpaceCategoriesString() {
		return getActiveObject().getSpaceCategories();
	}

	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	public WorkflowVisibility getVisibility() {
		String visibility = getVisibilityString();
		// Blank values default to SPACE; any other value must match a constant name exactly, since
		// valueOf throws IllegalArgumentException for unknown strings.
		return BravelixString.isSet(visibility) ? WorkflowVisibility
				.valueOf(visibility) : WorkflowVisibility.SPACE;
	}

	public String getVisibilityString() {
		return getActiveObject().getVisibility();
	}

	public boolean hasRemovePermissionsName() {
		return BravelixString.isSet(getRemovePermissionsName());
	}

	public boolean isDisabled() {
		return getActiveObject().isDisabled();
	}

	public boolean isFirstStep(ApprovalStep approvalStep) {
		// A null step is never reported as the first step.
		return approvalStep != null && approvalStep.equals(getFirstStep());
	}

	public boolean isGlobalWorkflow() {
		return getVisibility() == WorkflowVisibility.GLOBAL;
	}

	public boolean isAutomaticPagePreview() {
		return DEFAULT_WORKFLOW_NAME.equals(getName());
	}

	public boolean isModifiable() {
		return currentUserCanModify();
	}

	public boolean isEditorStep(ApprovalStep approvalStep) {
		BravelixList<ApprovalStep> steps = new BravelixList<ApprovalStep>(
				getApprovalSteps());
		return approvalStep == steps.first();
	}

	public boolean isPublishing() {
		return getActiveObject().isPublishing();
	}

	public boolean isRemovePermissionsUser() {
		return getActiveObject().getRemovePermissionsUser();
	}

	public boolean isRouting() {
		return !isPublishing();
	}

	/**
	 * True only when the space's configured automatic workflow equals this one; false when the
	 * space has none.
	 */
	public boolean isSpaceAutomaticWorkflow(String spaceKey) {
		Workflow automaticWorkflow = ContentFlowConfiguration.getAutomaticWorkflow(
				getActiveObjects(), spaceKey);
		return automaticWorkflow != null && this.equals(automaticWorkflow);
	}

	public boolean isSpaceCategoryWorkflow() {
		return getVisibility() == WorkflowVisibility.SPACE_CATEGORIES;
	}

	public boolean isSpaceWorkflow() {
		return getVisibility() == WorkflowVisibility.SPACE;
	}

	/**
	 * Neighbours are taken in position order from the cached step list.
	 */
	public ApprovalStep nextStep(ApprovalStep approvalStep) {
		return new BravelixList<ApprovalStep>(getApprovalSteps())
				.after(approvalStep);
	}

	public ApprovalStep previousStep(ApprovalStep approvalStep) {
		return new BravelixList<ApprovalStep>(getApprovalSteps())
				.before(approvalStep);
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(WorkflowAO activeObject) {
		this.activeObject = activeObject;
	}

	/**
	 * Stores the user key resolved from the username, not the username itself.
	 */
	public void setCreatorUsername(String creatorUsername) {
		getActiveObject().setCreatorUserKey(
				Confluence.getUserKeyString(Confluence
						.getConfluenceUser(creatorUsername)));
	}

	public void setDisabled(boolean disabled) {
		getActiveObject().setDisabled(disabled);
	}

	/**
	 * Updates both the cached wrapper and the row's reference; a null key clears both. Nothing is
	 * saved here; update saves at its end.
	 */
	protected void setEntryPageStatusFromKey(Long pageStatusKey) {
		entryPageStatus = pageStatusKey == null ? null : PageStatus
				.getPageStatus(getActiveObjects(), pageStatusKey);
		getActiveObject().setEntryPageStatusAO(
				entryPageStatus == null ? null : entryPageStatus
						.getActiveObject());
	}

	protected void setExitPageStatusFromKey(Long pageStatusKey) {
		exitPageStatus = pageStatusKey == null ? null : PageStatus
				.getPageStatus(getActiveObjects(), pageStatusKey);
		getActiveObject().setExitPageStatusAO(
				exitPageStatus == null ? null : exitPageStatus
						.getActiveObject());
	}

	/**
	 * A null labels string is stored as an empty string.
	 */
	public void setLabels(String labelsString) {
		WorkflowAO workflow = getActiveObject();
		if (labelsString == null) {
			workflow.setLabels("");
		} else {
			workflow.setLabels(labelsString);
		}
	}

	public void setName(String name) {
		getActiveObject().setName(name);
	}

	public void setPublishing(boolean publishing) {
		getActiveObject().setPublishing(publishing);
	}

	public void setRemovePermissionsName(String removePermissionsName) {
		getActiveObject().setRemovePermissionsName(removePermissionsName);
	}

	public void setRemovePermissionsUser(boolean isUser) {
		getActiveObject().setRemovePermissionsUser(isUser);
	}

	/**
	 * Joins the categories with commas, the form getSpaceCategories splits back into a list.
	 */
	public void setSpaceCategories(List<String> spaceCategories) {
		setSpaceCategoriesString(
				new BravelixList<String>(spaceCategories).join(","));
	}

	public void setSpaceCategoriesString(String spaceCategoriesCSV) {
		getActiveObject().setSpaceCategories(spaceCategoriesCSV);
	}

	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}

	public void setVisibility(String visibility) {
		getActiveObject().setVisibility(visibility);
	}

	public void setVisibility(WorkflowVisibility visibility) {
		setVisibility(visibility.name());
	}

	/**
	 * Requires the JSON id to equal this row's ID, otherwise throws with a localized message.
	 * Scalar fields are set first, then the steps are merged, then the row is saved and reloaded.
	 */
	public void update(ActiveObjects activeObjects, JSONObject workflowJSON)
			throws Exception {

		int workflowID = workflowJSON.getInt("id");
		if (getID() != workflowID) {
			throw new Exception(Confluence.getText(
					"com.bravelix.contentflow.workflow.ids.do.not.match"));
		}

		String name = workflowJSON.getString(NAME_KEY);
		name = ensureNameIsUnique(activeObjects, name, workflowID);
		setName(name);
		// Stored as given, without checking that it names a WorkflowVisibility constant;
		// getVisibility parses it when read.
		setVisibility(JsonUtils.getString(workflowJSON, VISIBILITY_KEY));
		setRemovePermissionsName(
				JsonUtils.getString(workflowJSON, REMOVE_PERMISSIONS_NAME));
		setRemovePermissionsUser(
				JsonUtils.getBoolean(workflowJSON, REMOVE_PERMISSIONS_USER));
		setSpaceCategoriesString(
				JsonUtils.getString(workflowJSON, SPACE_CATEGORIES_KEY));
		setSpaceKey(JsonUtils.getString(workflowJSON, SPACE_KEY));
		setPublishing(JsonUtils.getBoolean(workflowJSON, PUBLISHING_KEY));
		setDisabled(JsonUtils.getBoolean(workflowJSON, DISABLED_KEY));
		setEntryPageStatusFromKey(
				JsonUtils.getLong(workflowJSON, ENTRY_PAGE_STATUS_ID_KEY));
		setExitPageStatusFromKey(
				JsonUtils.getLong(workflowJSON, EXIT_PAGE_STATUS_ID_KEY));
		setLabels(JsonUtils.getString(workflowJSON, LABELS_KEY));

		// Two cursors walk the old steps, in position order, and the new step objects together;
		// each pass handles one case and advances one cursor or both until both lists are used up.
		// Example: old IDs [5, 7, 9] and new ids [5, 0, 9]: 5 matches and is updated, id 0 adds a
		// step after lastStep, 7 does not match 9 and is deleted, then 9 matches and is updated.
		int oldIndex = 0;
		int newIndex = 0;
		List<ApprovalStep> oldApprovalSteps = getApprovalSteps();
		// Starts at the last existing step, so added steps get positions after all old ones; each
		// add moves it to the step just created.
		ApprovalStep lastStep = new BravelixList<ApprovalStep>(oldApprovalSteps)
				.last();

		JSONArray newApprovalSteps = workflowJSON.getJSONArray(
				APPROVAL_STEPS_KEY);

		while (oldIndex < oldApprovalSteps.size()
				|| newIndex < newApprovalSteps.length()) {

			ApprovalStep oldApprovalStep = oldIndex < oldApprovalSteps.size() ? oldApprovalSteps
					.get(oldIndex) : null;
			JSONObject newApprovalStepJSON = newIndex < newApprovalSteps
					.length() ? newApprovalSteps.getJSONObject(newIndex)
					: null;
			JSONArray newReviewersJSON = newApprovalStepJSON == null ? new JSONArray()
					: newApprovalStepJSON
							.getJSONArray("reviewers");
			Long newPageStatusKey = JsonUtils.getLong(newApprovalStepJSON,
					"pageStatusId");

			// There are no more old steps: add
			if (oldApprovalStep == null) {
				lastStep = addApprovalStep(newReviewersJSON, newPageStatusKey,
						lastStep);
				newIndex += 1;
				continue;
			}

			// There are no more new steps: delete
			if (newApprovalStepJSON == null) {
				oldApprovalStep.delete();
				oldIndex += 1;
				continue;
			}

			// No ID: add
			if (newApprovalStepJSON.getLong("id") == 0) {
				lastStep = addApprovalStep(newReviewersJSON, newPageStatusKey,
						lastStep);
				newIndex += 1;
				continue;
			}

			// Neither added nor deleted: update
			if (oldApprovalStep.getID() == newApprovalStepJSON
					.getLong("id")) {
				oldApprovalStep.update(newApprovalStepJSON);
				oldIndex += 1;
				newIndex += 1;
				continue;
			}

			// ID doesn't match: old was deleted
			oldApprovalStep.delete();
			oldIndex += 1;
		}

		// Persists the scalar fields set above before the row is reloaded.
		save();
		// The row read its step list once, so a fresh row gives the next getApprovalSteps() the
		// merged steps.
		setActiveObject(getActiveObjects().get(WorkflowAO.class, getID()));
		approvalSteps = null;
	}
}
