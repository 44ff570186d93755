package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.contentflow.model.ao.ArchivePolicyAO;
import com.bravelix.contentflow.model.ao.ContentFlowConfigurationAO;
import com.bravelix.contentflow.model.ao.WorkflowAO;
import com.bravelix.contentflow.settings.ContentFlowSettings;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.Query;

/**
 * Wraps the ContentFlowConfigurationAO row for one space key and caches the wrappers for its
 * automatic workflow and archive policy.
 */
public class ContentFlowConfiguration extends AbstractActiveObjectsModel {

	protected ContentFlowConfigurationAO activeObject;
	protected Workflow automaticWorkflow;
	protected ArchivePolicy archivePolicy;

	protected ContentFlowConfiguration(ActiveObjects activeObjects, ContentFlowConfigurationAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	public static boolean canSchedule(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return true;
	}

	public static boolean canUseWorkflows(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return canUseWorkflows(activeObjects, Confluence.getSpaceKey(abstractPage));
	}

	public static boolean canUseWorkflows(ActiveObjects activeObjects, String spaceKey) {
		// The enable flag counts only while content flows are off globally, and the disable flag
		// only while they are on. Both lookups go through forSpace, so even this check creates a
		// row for a space that has none.
		return (!ContentFlowSettings.isContentFlowsEnabledGlobally() && isWorkflowsEnabled(activeObjects, spaceKey))
			|| (ContentFlowSettings.isContentFlowsEnabledGlobally() && !isWorkflowsDisabled(activeObjects, spaceKey));
	}

	public static void deleteAllSpaceConfigurations(ActiveObjects activeObjects) {
		// Removes every configuration row for every space, one delete per row.
		BravelixList<ContentFlowConfigurationAO> allContentFlowConfigurationAOS = new BravelixList(activeObjects.find(ContentFlowConfigurationAO.class));
		for (ContentFlowConfigurationAO contentFlowConfigurationAO : allContentFlowConfigurationAOS) {
			activeObjects.delete(contentFlowConfigurationAO);
		}
	}

	public static ContentFlowConfiguration forPage(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return forSpace(activeObjects, abstractPage.getSpaceKey());
	}

	/**
	 * Returns the ContentFlowConfiguration for this space, creating it if none exists, or null if the space key is not set
	 */
	public static ContentFlowConfiguration forSpace(ActiveObjects activeObjects, String spaceKey) {
		// An unset space key returns null without touching the database.
		if (!BravelixString.isSet(spaceKey)) {
			return null;
		}
		Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
		BravelixList<ContentFlowConfigurationAO> contentFlowConfigurationAOS = new BravelixList(activeObjects.find(ContentFlowConfigurationAO.class, query));
		// If several rows share the key, the first one found is used.
		ContentFlowConfigurationAO contentFlowConfigurationAO = contentFlowConfigurationAOS.first();
		if (contentFlowConfigurationAOS.isEmpty()) {
			// Create-on-read: every lookup of a space that has no row persists an empty
			// configuration for it.
			contentFlowConfigurationAO = activeObjects.create(ContentFlowConfigurationAO.class);
			contentFlowConfigurationAO.setSpaceKey(spaceKey);
			contentFlowConfigurationAO.save();
		}
		return new ContentFlowConfiguration(activeObjects, contentFlowConfigurationAO);
	}

	protected static List<ContentFlowConfiguration> fromActiveObjects(ActiveObjects activeObjects, ContentFlowConfigurationAO[] contentFlowConfigurationAOs) {
		List<ContentFlowConfiguration> contentFlowConfigurations = new ArrayList(contentFlowConfigurationAOs.length);
		for (ContentFlowConfigurationAO contentFlowConfigurationAO : contentFlowConfigurationAOs) {
			contentFlowConfigurations.add(new ContentFlowConfiguration(activeObjects, contentFlowConfigurationAO));
		}
		return contentFlowConfigurations;
	}

	public static List<ContentFlowConfiguration> getConfigurationsUsingWorkflow(ActiveObjects activeObjects, Workflow workflow) {
		if (workflow == null) {
			return new ArrayList();
		}
		// Matches on the foreign key column that holds the workflow AO's ID.
		Query query = Query.select().where("AUTOMATIC_WORKFLOW_AOID = ?", workflow.getActiveObject().getID());
		ContentFlowConfigurationAO[] contentFlowConfigurationAOS = activeObjects.find(ContentFlowConfigurationAO.class, query);
		return fromActiveObjects(activeObjects, contentFlowConfigurationAOS);
	}

	/**
	 * Returns the automatic workflow in the given space, or null if there is none or the space key is not set
	 */
	public static Workflow getAutomaticWorkflow(ActiveObjects activeObjects, String spaceKey) {
		ContentFlowConfiguration config = forSpace(activeObjects, spaceKey);
		return config == null ? null : config.getAutomaticWorkflow();
	}

	/**
	 * Returns the automatic workflow for the space of the given page ID
	 */
	public static Workflow getAutomaticWorkflow(ActiveObjects activeObjects, long pageId) {
		return getAutomaticWorkflow(activeObjects, Confluence.getSpaceKey(pageId));
	}

	/**
	 * Returns the automatic workflow for the space of the given page
	 */
	public static Workflow getAutomaticWorkflow(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return getAutomaticWorkflow(activeObjects, Confluence.getSpaceKey(abstractPage));
	}

	public static ContentFlowConfiguration getGlobalConfiguration(ActiveObjects activeObjects) {
		return forSpace(activeObjects, null);
	}

	/**
	 * Returns true if the given space has workflows disabled
	 */
	public static boolean isWorkflowsDisabled(ActiveObjects activeObjects, String spaceKey) {
		return forSpace(activeObjects, spaceKey).getDisableWorkflows();
	}

	/**
	 * Returns true if the given space has workflows enabled
	 */
	public static boolean isWorkflowsEnabled(ActiveObjects activeObjects, String spaceKey) {
		return forSpace(activeObjects, spaceKey).getEnableWorkflows();
	}

	/**
	 * Sets the automatic workflow for all spaces that have this workflow assigned to null.
	 */
	public static void removeFromSpaceConfigurations(ActiveObjects activeObjects, Workflow workflow) {
		// Each reset is saved on its own row as it happens.
		for (ContentFlowConfiguration contentFlowConfiguration : getConfigurationsUsingWorkflow(activeObjects, workflow)) {
			contentFlowConfiguration.setAutomaticWorkflow(null);
		}
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public ContentFlowConfigurationAO getActiveObject() {
		return activeObject;
	}

	/**
	 * Returns the page archive policy for pages in this space, if set
	 */
	public ArchivePolicy getArchivePolicy() {
		// Only a found policy is cached; while none is set, every call reads the AO again.
		if (archivePolicy == null) {
			ArchivePolicyAO archivePolicyAO = getActiveObject().getArchivePolicyAO();
			if (archivePolicyAO != null) {
				archivePolicy = new ArchivePolicy(getActiveObjects(), archivePolicyAO);
			}
		}
		return archivePolicy;
	}

	/**
	 * Returns the workflow set to run automatically on this space, or null
	 */
	public Workflow getAutomaticWorkflow() {
		// Only a found workflow is cached; while none is set, every call reads the AO again.
		if (automaticWorkflow == null) {
			WorkflowAO workflowAO = getActiveObject().getAutomaticWorkflowAO();
			if (workflowAO != null) {
				automaticWorkflow = new Workflow(getActiveObjects(), workflowAO);
			}
		}
		return automaticWorkflow;
	}

	public boolean getDisableWorkflows() {
		return getActiveObject().getDisableWorkflows();
	}

	public boolean getEnableWorkflows() {
		return getActiveObject().getEnableWorkflows();
	}

	public int getID() {
		return getActiveObject().getID();
	}

	/**
	 * Returns the key for the space
	 */
	public String getSpaceKey() {
		return getActiveObject().getSpaceKey();
	}

	/**
	 * Returns true if an archive policy is set for this space
	 */
	public boolean hasArchivePolicy() {
		return getArchivePolicy() != null;
	}

	/**
	 * Returns true if the automatic workflow uses publishing
	 */
	public boolean hasAutomaticPublishingWorkflow() {
		// The hasAutomaticWorkflow check keeps isPublishing from being called on null.
		return hasAutomaticWorkflow() && getAutomaticWorkflow().isPublishing();
	}

	/**
	 * Returns true if there is an automatic workflow set
	 */
	public boolean hasAutomaticWorkflow() {
		return getAutomaticWorkflow() != null;
	}

	/**
	 * Returns true if the given workflow is the automatic workflow for this space
	 */
	public boolean isAutomatic(Workflow workflow) {
		// Compares IDs, not references, because each lookup builds a new Workflow wrapper.
		return getAutomaticWorkflow() != null && workflow != null && getAutomaticWorkflow().getID() == workflow.getID();
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(ContentFlowConfigurationAO activeObject) {
		this.activeObject = activeObject;
	}

	/**
	 * Sets the archive policy, or clears it if null.
	 */
	public void setArchivePolicy(ArchivePolicy archivePolicy) {
		// Saves immediately, so callers need no separate save().
		getActiveObject().setArchivePolicyAO(archivePolicy == null ? null : archivePolicy.getActiveObject());
		save();
	}

	/**
	 * Sets the workflow that runs automatically in this space, or clears it if null.
	 */
	public void setAutomaticWorkflow(Workflow workflow) {
		getActiveObject().setAutomaticWorkflowAO(workflow == null ? null : workflow.getActiveObject());
		save();
	}

	/**
	 * Sets whether workflows are disabled in this space.
	 */
	public void setDisableWorkflows(boolean disableWorkflows) {
		getActiveObject().setDisableWorkflows(disableWorkflows);
		save();
	}

	/**
	 * Sets whether workflows are enabled in this space.
	 */
	public void setEnableWorkflows(boolean enableWorkflows) {
		getActiveObject().setEnableWorkflows(enableWorkflows);
		save();
	}

	/**
	 * Unlike the other setters, this does not save; the caller must call save().
	 */
	public void setSpaceKey(String spaceKey) {
		getActiveObject().setSpaceKey(spaceKey);
	}
}
