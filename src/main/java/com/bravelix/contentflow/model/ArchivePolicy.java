/*
 * Wraps a stored ArchivePolicyAO that says when pages are reviewed, when they are archived and
 * where they go. Getters supply defaults when stored day counts are below 1 and SPACE visibility
 * when none is set. A policy is created either by name or for one space key and is saved at once.
 * Update applies only the JSON keys that are present and non-null, keeps the name unique and then
 * saves once. Pages reach their policy through the configuration returned by
 * ContentFlowConfiguration.forPage.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.contentflow.model.ao.ArchivePolicyAO;
import com.bravelix.contentflow.model.query.ArchivePolicyQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArchivePolicy extends AbstractActiveObjectsModel {

	/**
	 * JSON keys read by update; a key that is absent or null leaves its field unchanged.
	 */
	protected static final String NAME_KEY = "name";
	protected static final String VISIBILITY_KEY = "visibility";
	protected static final String SPACE_CATEGORIES_KEY = "spaceCategories";
	protected static final String SPACE_KEY = "spaceKey";
	protected static final String REVIEW_AFTER_KEY = "reviewAfter";
	protected static final String ARCHIVE_AFTER_KEY = "archiveAfter";

	/**
	 * Values compared against the stored review and archive policy strings.
	 */
	protected static final String AFTER_DAYS_IN_REVIEW = "AFTER_DAYS_IN_REVIEW";
	protected static final String DAYS_AFTER_PUBLISHED = "DAYS_AFTER_PUBLISHED";
	protected static final String DAYS_AFTER_LAST_VIEW = "DAYS_AFTER_LAST_VIEW";

	/**
	 * Fallbacks used when the stored day count is below 1, so a stored 0 reads as 180 review days
	 * or 90 archive days.
	 */
	protected static final int DEFAULT_REVIEW_DAYS = 180;
	protected static final int DEFAULT_ARCHIVE_DAYS = 90;

	protected ArchivePolicyAO activeObject;

	public ArchivePolicy(ActiveObjects activeObjects, ArchivePolicyAO activeObject) {
		super(activeObjects);
		this.activeObject = activeObject;
	}

	/**
	 * A policy created by name has no space key; createForSpace below does the reverse.
	 */
	public static ArchivePolicy create(ActiveObjects activeObjects, String name) {
		ArchivePolicyAO archivePolicyAO = activeObjects.create(ArchivePolicyAO.class);
		archivePolicyAO.setName(name);
		ArchivePolicy archivePolicy = new ArchivePolicy(activeObjects, archivePolicyAO);
		archivePolicy.save();
		return archivePolicy;
	}

	public static ArchivePolicy createForSpace(ActiveObjects activeObjects, String spaceKey) {
		ArchivePolicyAO archivePolicyAO = activeObjects.create(ArchivePolicyAO.class);
		archivePolicyAO.setSpaceKey(spaceKey);
		ArchivePolicy archivePolicy = new ArchivePolicy(activeObjects, archivePolicyAO);
		archivePolicy.save();
		return archivePolicy;
	}

	/**
	 * Tries the name as given, then appends a counter that starts at 2 because adjuster is
	 * pre-incremented: if "Docs" and "Docs 2" exist, "Docs 3" is returned. The policy's own ID is
	 * excluded, so keeping its current name is no conflict, and each attempt runs one query.
	 */
	public static String ensureNameIsUnique(ActiveObjects activeObjects, String name, int archivePolicyID) {
		String originalName = name;
		int adjuster = 1;
		while (!getArchivePoliciesByNameExcludingID(activeObjects, name, archivePolicyID).isEmpty()) {
			name = originalName + " " + ++adjuster;
		}
		return name;
	}

	/**
	 * The policy comes from the page's configuration; with no configuration the result is null.
	 */
	public static ArchivePolicy forPage(ActiveObjects activeObjects, AbstractPage abstractPage) {
		ContentFlowConfiguration configuration = ContentFlowConfiguration.forPage(activeObjects, abstractPage);
		return configuration == null ? null : configuration.getArchivePolicy();
	}

	public static ArchivePolicy forPage(ActiveObjects activeObjects, long pageId) {
		return forPage(activeObjects, Confluence.getPageOrBlogPost(pageId));
	}

	protected static List<ArchivePolicy> fromActiveObjects(
		ActiveObjects activeObjects, ArchivePolicyAO[] archivePolicyAOs) {
		List<ArchivePolicy> archivePolicies = new ArrayList<ArchivePolicy>(archivePolicyAOs.length);
		for (ArchivePolicyAO archivePolicyAO : archivePolicyAOs) {
			archivePolicies.add(new ArchivePolicy(activeObjects, archivePolicyAO));
		}
		return archivePolicies;
	}

	public static List<ArchivePolicy> getArchivePoliciesByNameExcludingID(
		ActiveObjects activeObjects, String name, int excludeID) {
		ArchivePolicyQuery query = new ArchivePolicyQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getArchivePoliciesByNameExcludingID(name, excludeID));
	}

	/**
	 * Counts from the page's last modification time and adds the archive-in-review days; with a
	 * stored value of 0 the deadline is 90 days after the last edit.
	 */
	public Calendar calculateReviewDeadline(AbstractPage abstractPage) {
		Date lastModified = abstractPage.getLastModificationDate();

		return BravelixDate.addDays(BravelixDate.toCalendar(lastModified), getArchiveAfterDaysInReview());
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public ArchivePolicyAO getActiveObject() {
		return activeObject;
	}

	/**
	 * 
	 * @return How many days a page stays in review before it is archived.
	 */
	public int getArchiveAfterDaysInReview() {
		// Any value below 1, negatives included, falls back to the default.
		int days = getActiveObject().getArchiveAfterDaysInReview();
		return days < 1 ? DEFAULT_ARCHIVE_DAYS : days;
	}

	/**
	 * 
	 * @return The archiving policy - What happens to pages due for archive.
	 */
	public String getArchivePolicy() {
		return getActiveObject().getArchivePolicy();
	}

	/**
	 * Resolves the stored key to a space on each call; isArchiveToSpace relies on this lookup.
	 */
	public Space getArchiveSpace() {
		return Confluence.getSpace(getArchiveSpaceKey());
	}

	/**
	 * 
	 * @return The key of the space to archive to. Null, if archive to trash.
	 */
	public String getArchiveSpaceKey() {
		return getActiveObject().getArchiveSpaceKey();
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public String getName() {
		return getActiveObject().getName();
	}

	/**
	 * 
	 * @return How many days after a page is Published to review it.
	 */
	public int getReviewDaysAfterPublished() {
		int days = getActiveObject().getReviewDaysAfterPublished();
		return days < 1 ? DEFAULT_REVIEW_DAYS : days;
	}

	/**
	 * 
	 * @return The review policy. e.g. Which date the review period starts from.
	 */
	public String getReviewPolicy() {
		return getActiveObject().getReviewPolicy();
	}

	public String getReviewLabel() {
		return getActiveObject().getReviewLabel();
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

	/**
	 * An unset value reads as SPACE; a set value must match a constant name exactly, since
	 * Enum.valueOf throws IllegalArgumentException otherwise.
	 */
	public WorkflowVisibility getVisibility() {
		String visibility = getVisibilityString();
		return BravelixString.isSet(visibility) ? WorkflowVisibility.valueOf(visibility) : WorkflowVisibility.SPACE;
	}

	public String getVisibilityString() {
		return getActiveObject().getVisibility();
	}

	/**
	 * Judged by whether the key resolves to a space, so a key with no matching space counts as
	 * archive to trash.
	 */
	public boolean isArchiveToSpace() {
		return getArchiveSpace() != null;
	}

	public boolean isArchiveToTrash() {
		return !isArchiveToSpace();
	}

	/**
	 * True only for the DAYS_AFTER_LAST_VIEW review policy; a null policy gives false.
	 */
	public boolean isReviewAfterLastView() {
		return DAYS_AFTER_LAST_VIEW.equals(getReviewPolicy());
	}

	public void save() {
		getActiveObject().save();
	}

	public void setArchiveAfterDaysInReview(int archiveAfterDaysInReview) {
		getActiveObject().setArchiveAfterDaysInReview(archiveAfterDaysInReview);
	}

	public void setArchivePolicy(String archivePolicy) {
		getActiveObject().setArchivePolicy(archivePolicy);
	}

	public void setArchiveSpaceKey(String spaceKey) {
		getActiveObject().setArchiveSpaceKey(spaceKey);
	}

	public void setName(String name) {
		getActiveObject().setName(name);
	}

	public void setReviewDaysAfterPublished(int reviewDaysAfterPublished) {
		getActiveObject().setReviewDaysAfterPublished(reviewDaysAfterPublished);
	}

	public void setReviewPolicy(String reviewPolicy) {
		getActiveObject().setReviewPolicy(reviewPolicy);
	}

	public void setReviewLabel(String reviewLabel) {
		getActiveObject().setReviewLabel(reviewLabel);
	}

	/**
	 * Joins with a bare comma, the form that getSpaceCategories splits again.
	 */
	public void setSpaceCategories(List<String> spaceCategories) {
		setSpaceCategoriesString(new BravelixList<String>(spaceCategories).join(","));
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
	 * Archiving applies only when the stored archive policy equals AFTER_DAYS_IN_REVIEW; any other
	 * value, null included, gives false.
	 */
	public boolean shouldArchive() {
		return AFTER_DAYS_IN_REVIEW.equals(getArchivePolicy());
	}

	/**
	 * 
	 * @return If this policy uses the page view number.
	 */
	public boolean usesPageViews() {
		// Returns true for every policy, whatever its stored fields.
		return true;
	}

	public void update(ActiveObjects activeObjects, JSONObject contentFlowJSON) throws Exception {
		int contentFlowID = contentFlowJSON.getInt("id");
		if (getID() != contentFlowID) {
			throw new Exception(Confluence.getText("com.bravelix.contentflow.workflow.ids.do.not.match"));
		}

		// We only update the fields that are actually provided in the request
		if (ContentFlowUtils.jsonHasKeyNotNull(contentFlowJSON, NAME_KEY)) {
			// We force a unique name
			String name = contentFlowJSON.getString(NAME_KEY);
			// The name query uses the passed ActiveObjects and excludes this policy's ID, so
			// resubmitting the same name keeps it unchanged.
			name = ensureNameIsUnique(activeObjects, name, contentFlowID);
			setName(name);
		}
		if (ContentFlowUtils.jsonHasKeyNotNull(contentFlowJSON, VISIBILITY_KEY)) {
			// The string is stored as given; getVisibility parses it later.
			setVisibility(contentFlowJSON.getString(VISIBILITY_KEY));
		}
		if (ContentFlowUtils.jsonHasKeyNotNull(contentFlowJSON, SPACE_CATEGORIES_KEY)) {
			setSpaceCategoriesString(contentFlowJSON.getString(SPACE_CATEGORIES_KEY));
		}
		if (ContentFlowUtils.jsonHasKeyNotNull(contentFlowJSON, SPACE_KEY)) {
			setSpaceKey(contentFlowJSON.getString(SPACE_KEY));
		}
		if (ContentFlowUtils.jsonHasKeyNotNull(contentFlowJSON, REVIEW_AFTER_KEY)) {
			// Day counts are stored as sent; values below 1 read back as the defaults.
			setReviewDaysAfterPublished(contentFlowJSON.getInt(REVIEW_AFTER_KEY));
		}
		if (ContentFlowUtils.jsonHasKeyNotNull(contentFlowJSON, ARCHIVE_AFTER_KEY)) {
			setArchiveAfterDaysInReview(contentFlowJSON.getInt(ARCHIVE_AFTER_KEY));
		}

		// A single save at the end persists every field changed above.
		save();
	}
}
