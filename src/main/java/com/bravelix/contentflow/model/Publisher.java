/*
 * Decides, for pages under a publishing workflow, whether a reader sees the current draft or an
 * earlier published version, and moves a page's published state forward. The published version
 * comes from the page's PublishedPage record; with no record, or when that version can't be loaded
 * as a page, the current version counts as published. Publishing deletes that record, so the
 * current version becomes the published one, and then mails edit notifications that compare it
 * with the version published before. The request parameter named by SHOW_PUBLISHED_VERSION selects
 * the published view.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.mail.notification.listeners.NotificationData;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.mail.NotificationContext;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.renderer.RenderContext;
import com.bravelix.contentflow.settings.PublishDateManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import javax.activation.DataSource;

public class Publisher {

	/**
	 * Name of the request parameter; any set value means the published view was asked for.
	 */
	public static final String SHOW_PUBLISHED_VERSION = "published";

	protected static boolean canSwitch(ActiveObjects activeObjects, AbstractPage abstractPage) {
		// The null check comes first so the workflow and membership lookups never get a null page;
		// all four conditions must hold before either switch is offered.
		return abstractPage != null
				&& ContentFlowConfiguration.canUseWorkflows(activeObjects, abstractPage)
				&& PageWorkflow.hasActiveWorkflow(activeObjects, abstractPage)
				&& PageWorkflow.userIsMemberOfPublishingWorkflow(activeObjects, abstractPage);
	}

	public static boolean canSwitchToPublishedVersion(ActiveObjects activeObjects, AbstractPage abstractPage) {
		// Example: with current version 7 and published version 5 this is true when the published
		// view isn't requested; with no record the published version equals the current one, so
		// the switch is hidden.
		return canSwitch(activeObjects, abstractPage)
				&& !isPublishedVersionRequested()
				&& abstractPage.getVersion() != getPublishedVersion(activeObjects, abstractPage);
	}

	public static boolean canSwitchToUnpublishedVersion(ActiveObjects activeObjects, AbstractPage abstractPage) {
		// Only offered while the published view is requested and the page has a real published
		// version, not just the -1 placeholder.
		return canSwitch(activeObjects, abstractPage)
				&& isPublishedVersionRequested()
				&& hasPublishedVersion(activeObjects, abstractPage);
	}

	public static boolean displayingDraft(ActiveObjects activeObjects, AbstractPage abstractPage) {
		if (!PageWorkflow.hasActiveWorkflow(activeObjects, abstractPage)) {
			return false;
		}

		// With no record, or only the placeholder, nothing is published yet, so the page is a
		// draft.
		if (!hasPublishedVersion(activeObjects, abstractPage)) {
			return true;
		}

		// Otherwise it is a draft only when canSwitchToPublishedVersion holds, so the
		// configuration, membership, request and version checks there decide it.
		return canSwitchToPublishedVersion(activeObjects, abstractPage);
	}

	public static int getPublishedVersion(ActiveObjects activeObjects, AbstractPage abstractPage) {
		PublishedPage publishedPage = PublishedPage.getPublishedPageForPage(activeObjects, abstractPage);

		if (publishedPage == null) {
			return abstractPage.getVersion();
		}

		ContentEntityObject published = Confluence.getPageVersion(abstractPage, publishedPage.getPublishedVersion());

		// The stored version is used only if it loads as a page; any other result falls back to
		// the current version.
		return !(published instanceof AbstractPage) ? abstractPage.getVersion()
				: publishedPage.getPublishedVersion();
	}

	public static AbstractPage getVersionToDisplay(ActiveObjects activeObjects,
			AbstractPage abstractPage, boolean showPublished) {
		if (!ContentFlowConfiguration.canUseWorkflows(activeObjects, abstractPage)) {
			return abstractPage;
		}

		// Workflow members see the current version unless they ask for the published one.
		if (!showPublished && PageWorkflow.userIsMemberOfPublishingWorkflow(activeObjects, abstractPage)) {
			return abstractPage;
		}

		PageWorkflow pageWorkflow = PageWorkflow.getPageWorkflow(activeObjects, abstractPage);

		// Pages without a workflow, or whose workflow is routing, show the current version.
		if (pageWorkflow == null || pageWorkflow.getWorkflow().isRouting()) {
			return abstractPage;
		}

		return (AbstractPage) Confluence.getPageVersion(abstractPage, getPublishedVersion(activeObjects, abstractPage));
	}

	public static boolean hasPublishedVersion(ActiveObjects activeObjects, AbstractPage abstractPage) {
		PublishedPage publishedPage = PublishedPage.getPublishedPageForPage(activeObjects, abstractPage);
		return publishedPage != null && !publishedPage.isNewPageUnderAutomaticPublishingWorkflow();
	}

	public static boolean isNewPageUnderAutomaticPublishingWorkflow(ActiveObjects activeObjects, AbstractPage abstractPage) {
		PublishedPage publishedPage = PublishedPage.getPublishedPageForPage(activeObjects, abstractPage);
		return publishedPage != null && publishedPage.isNewPageUnderAutomaticPublishingWorkflow();
	}

	public static boolean isPublishedVersionRequested() {
		return BravelixString.isSet(Confluence.getHttpRequestParameter(SHOW_PUBLISHED_VERSION));
	}

	protected static boolean isPageScheduled(ActiveObjects activeObjects, AbstractPage abstractPage) {
		ScheduledPage scheduledPage = ScheduledPage.getScheduledPageForPage(activeObjects, abstractPage);
		// A scheduled page counts only while it is outside its scheduled window.
		return scheduledPage != null && !scheduledPage.isInScheduledWindow();
	}

	public static void publish(ActiveObjects activeObjects, AbstractPage abstractPage) {
		// Read before the record is deleted below; afterwards getPublishedVersion would return the
		// current version and the notification would compare the page with itself.
		int previousVersion = getPublishedVersion(activeObjects, abstractPage);
		AbstractPage previousPage = (AbstractPage) Confluence.getPageVersion(abstractPage, previousVersion);

		PageWorkflow pageWorkflow = PageWorkflow.getPageWorkflow(activeObjects, abstractPage);
		// A workflow still in its publishing state is force-completed before the record is
		// removed.
		if (pageWorkflow != null && pageWorkflow.isPublishing()) {
			pageWorkflow.forceComplete();
		}

		boolean scheduled = isPageScheduled(activeObjects, abstractPage);

		PublishedPage publishedPage = PublishedPage.getPublishedPageForPage(activeObjects, abstractPage);
		// Must be read before the delete below, which removes the placeholder record this depends
		// on.
		boolean initialVersionCreatedUnderWorkflow = publishedPage != null
				&& publishedPage.isNewPageUnderAutomaticPublishingWorkflow();

		// unrestrict new page since it is published and not scheduled
		if (initialVersionCreatedUnderWorkflow && !scheduled) {
			PageRestricter pageRestricter = new PageRestricter(activeObjects, abstractPage);
			pageRestricter.unrestrictForPublishingWorkflow();
		}

		if (publishedPage != null) {
			// Deleting the record makes the current version the published one, since lookups fall
			// back to it when no record exists.
			publishedPage.delete();
		}

		PublishDateManager.setPublishedDateIfNotSet(abstractPage);

		notifyWatchers(abstractPage, previousPage);
	}

	/*
	 * Sends page edit notifications to the space, page and network watchers,
	 * comparing against the previously published version.
	 */
	public static void notifyWatchers(AbstractPage abstractPage, AbstractPage previousPage) {
		ConfluenceUserPreferences preferences = Confluence.getUserPreferences();
		// The current user's preference for notifications about their own actions, false when the
		// preference is unset.
		boolean myOwnActions = preferences.getBoolean("confluence.prefs.notify.for.my.own.actions")
				.orElse(false);

		NotificationData notificationData = new NotificationData(Confluence.getConfluenceUser(),
				myOwnActions, abstractPage);
		NotificationContext commonContext = notificationData.getCommonContext();
		DataSource avatarDataSource = Confluence.getDataSourceFactory()
				.getAvatar(notificationData.getModifier());
		commonContext.setContent(abstractPage);
		// No event is attached to the shared context; the notification is sent directly below.
		commonContext.setEvent(null);

		// The subject is a template; $space.name and $content.title are filled from the context
		// entries added next.
		notificationData.setSubject("$space.name > $content.title");
		notificationData.addToContext("page", abstractPage);
		notificationData.addToContext("content", abstractPage);
		notificationData.addToContext("contentType", abstractPage.getType());

		notificationData.addToContext("space", abstractPage.getSpace());
		notificationData.addTemplateImage(Confluence.getDataSourceFactory()
				.getServletContainerResource("/images/icons/contenttypes/page_16.png", "page-icon"));
		notificationData.addToContext("avatarCid", avatarDataSource.getName());
		notificationData.addTemplateImage(avatarDataSource);
		notificationData.addToContext("originalContent", previousPage);
		notificationData.setTemplateName("Confluence.Templates.Mail.Notifications.pageEdit.soy");

		// Reads back the content set on the common context and builds its render context with
		// email output, which all three sends below share.
		ContentEntityObject notificationObject = (ContentEntityObject) notificationData.getCommonContext()
				.getMap().get("content");
		RenderContext context = notificationObject.toPageContext();
		context.setOutputType("email");
		ConversionContext conversionContext = new DefaultConversionContext(context);
		// Space watchers, page watchers and the network notifications each get the same data and
		// conversion context.
		Confluence.getNotificationsSender().sendSpaceNotifications(abstractPage.getSpace(),
				notificationData, conversionContext);
		Confluence.getNotificationsSender().sendPageNotifications(abstractPage,
				notificationData, conversionContext);
		Confluence.getNotificationsSender().sendNetworkNotifications(notificationData, conversionContext);
	}

	// / UPDATE PUBLISHED VERSION

	public static void updatePublishedVersion(ActiveObjects activeObjects,
			AbstractPage abstractPage, int version) {
		PublishedPage publishedPage = PublishedPage.getPublishedPageForPage(activeObjects, abstractPage);
		// With no record, one is created at the current version and saved, then overwritten with
		// the requested version and saved again.
		if (publishedPage == null) {
			publishedPage = PublishedPage.create(activeObjects, abstractPage);
		}
		publishedPage.setPublishedVersion(version);
		publishedPage.save();
	}

	public static void setPublishedVersionToCurrent(ActiveObjects activeObjects, AbstractPage abstractPage) {
		updatePublishedVersion(activeObjects, abstractPage, Confluence.getCurrentVersionNumber(abstractPage));
	}

	public static void setPublishedVersionToPrevious(ActiveObjects activeObjects, AbstractPage abstractPage) {
		PublishedPage publishedPage = PublishedPage.getPublishedPageForPage(activeObjects, abstractPage);
		// An existing record is left as it is; only a page without one gets a record pointing at
		// the version Confluence reports as previous.
		if (publishedPage != null) {
			return;
		}

		updatePublishedVersion(activeObjects, abstractPage, Confluence.getPreviousVersionNumber(abstractPage));
	}

}
