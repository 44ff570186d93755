package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.service.LocalNotificationService;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixDate;

import java.util.Calendar;

/**
 * Flags pages for review under their space's archive policy, and archives pages into the policy's
 * archive space or, without one, the space trash.
 */
public class Archiver {

	/**
	 * A page not yet archived can be archived by a user who may edit it.
	 */
	public static boolean canArchive(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return abstractPage != null && !isArchived(activeObjects, abstractPage) && Confluence.canEdit(abstractPage);
	}

	/**
	 * Records where the page was, ends its review, then moves it to the top of the archive space or
	 * trashes it.
	 */
	public static boolean archive(ActiveObjects activeObjects, AbstractPage abstractPage, ArchiveReason reason) {
		ArchivePolicy archivePolicy = ArchivePolicy.forPage(activeObjects, abstractPage);
		PageInReview.updated(activeObjects, abstractPage);
		ArchivedPage.create(activeObjects, abstractPage, reason);
		if (archivePolicy != null && archivePolicy.isArchiveToSpace()) {
			Confluence.getPageManager().movePage(abstractPage, archivePolicy.getArchiveSpaceKey(), null);
		} else {
			Confluence.getPageManager().trashPage(abstractPage);
		}
		return true;
	}

	/**
	 * A null page is not archived.
	 */
	public static boolean isArchived(ActiveObjects activeObjects, AbstractPage abstractPage) {
		return ArchivedPage.getArchivedPageForPage(activeObjects, abstractPage) != null;
	}

	/**
	 * Flags each page of a space with an archive policy whose review is due, and tells its owner.
	 * The review is due the policy's review days after the last edit, or after the last view.
	 */
	public static void flagPagesNeedingReview(ActiveObjects activeObjects, LocalNotificationService notificationService,
		CQLSearchService searchService) {
		for (Space space : Confluence.getAllSpaces()) {
			ArchivePolicy archivePolicy = ContentFlowConfiguration.forSpace(activeObjects, space.getKey()).getArchivePolicy();
			if (archivePolicy == null) {
				continue;
			}
			for (AbstractPage abstractPage : Confluence.getAllAbstractPages(space)) {
				Calendar start = archivePolicy.isReviewAfterLastView()
					? LastPageView.lastViewed(activeObjects, abstractPage.getId())
					: ArchivePolicy.DAYS_AFTER_PUBLISHED.equals(archivePolicy.getReviewPolicy())
						? BravelixDate.toCalendar(abstractPage.getLastModificationDate()) : null;
				if (start != null && !PageInReview.pageNeedsReview(activeObjects, abstractPage)
					&& !isArchived(activeObjects, abstractPage) && !BravelixDate.isAfter(
						BravelixDate.addDays(start, archivePolicy.getReviewDaysAfterPublished()), BravelixDate.getToday())) {
					PageInReview.create(activeObjects, abstractPage, archivePolicy);
					notifyOwner(activeObjects, notificationService, abstractPage, "com.bravelix.contentflow.notification.review.needed");
				}
			}
		}
	}

	/**
	 * Archives each page in review whose review-by date has come, telling its owner first.
	 */
	public static void archiveUnreviewedPages(ActiveObjects activeObjects, LocalNotificationService notificationService) {
		for (Space space : Confluence.getAllSpaces()) {
			for (PageInReview pageInReview : PageInReview.getPageInReviews(activeObjects, space.getKey())) {
				// Null when the policy does not archive.
				Calendar reviewByDate = pageInReview.getReviewByDate();
				if (reviewByDate != null && !BravelixDate.isAfter(reviewByDate, BravelixDate.getToday())) {
					AbstractPage abstractPage = pageInReview.getAbstractPage();
					notifyOwner(activeObjects, notificationService, abstractPage, "com.bravelix.contentflow.notification.page.archived");
					archive(activeObjects, abstractPage, ArchiveReason.EXPIRED);
				}
			}
		}
	}

	/**
	 * The host already put the page back, so only the record goes.
	 */
	public static void unarchivedFromSpaceTrash(ArchivedPage archivedPage) {
		archivedPage.delete();
	}

	/**
	 * Sends a workbox notification to the page's content owner, or else its creator. Failures are
	 * logged.
	 */
	protected static void notifyOwner(ActiveObjects activeObjects, LocalNotificationService notificationService,
		AbstractPage abstractPage, String textKey) {
		ContentOwner contentOwner = ContentOwner.getContentOwner(activeObjects, abstractPage.getId());
		ConfluenceUser user = contentOwner == null ? abstractPage.getCreator() : contentOwner.getUser();
		if (user == null) {
			return;
		}
		try {
			notificationService.createOrUpdate(user.getName(), new NotificationBuilder()
				.application("com.bravelix.contentflow")
				.title(Confluence.getText(textKey + ".message"))
				.entity(abstractPage.getDisplayTitle())
				.itemTitle(Confluence.getText(textKey + ".title", new Object[] { abstractPage.getDisplayTitle() }))
				.description("<h2>" + Confluence.getPageLinkHTML(abstractPage) + "</h2>")
				.groupingId(abstractPage.getIdAsString())
				.createNotification()).get();
		} catch (Exception ex) {
			BravelixLog.logError("Failed to notify " + user.getName() + " about page " + abstractPage.getId(), ex);
		}
	}
}
