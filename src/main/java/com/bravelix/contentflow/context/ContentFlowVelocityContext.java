/*
 * Instance methods forward to static model and settings helpers, supplying the ActiveObjects
 * handle and license manager injected through the constructor, so templates pass only pages, IDs
 * or space keys. Most methods return the helper's result unchanged. A few unwrap entities,
 * returning a workflow's ID or a content owner's user, with null or creator fallbacks when nothing
 * is stored. The two ignore-list methods are static and synchronized on the class, so calls
 * through them never run at the same time as each other.
 */
package com.bravelix.contentflow.context;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bravelix.contentflow.model.ContentFlow;
import com.bravelix.contentflow.model.ContentOwner;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.contentflow.model.PageCommentCount;
import com.bravelix.contentflow.model.PageDescendantCount;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.settings.DocumentIdentifierSettings;
import com.bravelix.contentflow.settings.PublishDateManager;
import com.bravelix.core.confluence.Confluence;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Helper component exposing ContentFlow data to templates.
 * 
 */
@Named
public class ContentFlowVelocityContext {
	protected ActiveObjects activeObjects;
	protected PluginLicenseManager pluginLicenseManager;

	@Inject
	public ContentFlowVelocityContext(
		@ConfluenceImport ActiveObjects activeObjects,
		@ConfluenceImport PluginLicenseManager pluginLicenseManager) {
		this.activeObjects = activeObjects;
		this.pluginLicenseManager = pluginLicenseManager;
	}
	
	/**
	 * Synchronized on the class object, so add and remove calls made through this class are
	 * serialized. Direct calls to PageWorkflow from elsewhere are not covered by this lock.
	 */
	synchronized public static void addUserToIgnoreList(String username) {
		PageWorkflow.addUserToIgnoreList(username);
	}

	public void applyWorkflow(Integer workflowId, AbstractPage abstractPage,
		Boolean newPage) {
		PageWorkflow.applyWorkflow(getActiveObjects(), workflowId, abstractPage,
			newPage);
	}

	public String documentIdentifier(Page page) {
		return DocumentIdentifiers.composeDocumentIdentifier(page);
	}

	public String formatPublishDate(AbstractPage abstractPage,
		String dateFormat) {
		return PublishDateManager.formatPublishDate(abstractPage, dateFormat);
	}

	public String formatPublishDate(AbstractPage abstractPage) {
		// Passes a null format, leaving the choice of format to PublishDateManager.
		return formatPublishDate(abstractPage, null);
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public Integer getActiveWorkflowId(AbstractPage abstractPage) {
		PageWorkflow pageWorkflow =
			PageWorkflow.getPageWorkflow(getActiveObjects(), abstractPage);
		// Null when no workflow is applied to the page, otherwise the ID of the Workflow the
		// PageWorkflow record references.
		return pageWorkflow == null ? null : pageWorkflow.getWorkflow().getID();
	}

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	public boolean isLicensed() {
		return ContentFlow.isLicensed(getPluginLicenseManager());
	}
	
	public boolean isDocumentIdentifiersEnabledForSpace(String spaceKey) {
		return DocumentIdentifierSettings
			.isDocumentIdentifiersEnabledForSpace(spaceKey);
	}
	
	public boolean isWorkflowAvailable(int workflowId, String spaceKey) {
		return Workflow.isWorkflowAvailable(getActiveObjects(),
			workflowId, spaceKey);
	}

	public long pageCommentCount(AbstractPage abstractPage) {
		return PageCommentCount.commentCount(abstractPage);
	}

	public ConfluenceUser pageContentOwner(AbstractPage abstractPage) {
		ContentOwner contentOwner =
			ContentOwner.getContentOwner(getActiveObjects(), abstractPage.getId());
		// Owner is looked up by page ID. With no stored owner record the page's creator is
		// returned, so a missing record never yields null here.
		return contentOwner == null ? abstractPage.getCreator() :
				contentOwner.getUser();
	}

	public long pageDescendantCount(AbstractPage abstractPage,
		boolean immediateChildren) {
		return PageDescendantCount.descendantCount(abstractPage,
			immediateChildren);
	}

	public PageStatus pageStatus(AbstractPage abstractPage) {
		return PageStatus.getPageStatusForPage(getActiveObjects(), abstractPage);
	}

	public Calendar publishDate(AbstractPage abstractPage) {
		return PublishDateManager.getPublishDate(abstractPage);
	}
	
	synchronized public static void removeUserFromIgnoreList(String username) {
		PageWorkflow.removeUserFromIgnoreList(username);
	}
	
	public ConfluenceUser spaceContentOwner(AbstractPage abstractPage) {
		ContentOwner contentOwner =
			ContentOwner.getContentOwner(getActiveObjects(),
				Confluence.getSpaceKey(abstractPage));
		// Owner is looked up by the space key of the page, not by page ID, and unlike
		// pageContentOwner there is no creator fallback: a missing record returns null.
		return contentOwner == null ? null : contentOwner.getUser();
	}

	public ConfluenceUser spaceContentOwner(String spaceKey) {
		ContentOwner contentOwner =
			ContentOwner.getContentOwner(getActiveObjects(), spaceKey);
		// Same lookup as the page overload but keyed directly by space key, returning null when
		// the space has no owner record.
		return contentOwner == null ? null : contentOwner.getUser();
	}

	public Workflow workflowWithId(int workflowId) {
		// Forwards the ID unchanged to Workflow.getWorkflowWithId with the injected ActiveObjects
		// handle and returns its result as is.
		return Workflow.getWorkflowWithId(getActiveObjects(), workflowId);
	}
}
