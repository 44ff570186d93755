/*
 * Scheduled job that, as the configured job user and inside one transaction, first flags pages
 * that need review and then archives pages that are still unreviewed. The flagging step also
 * receives the notification and CQL search services, and the archiving step receives the
 * notification service.
 */
package com.bravelix.contentflow.jobs;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.bravelix.contentflow.model.Archiver;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Job for handling reviewed and archived pages
 *
 * The job operates in 2 steps:
 * 1) Pages needing review are flagged
 * 2) Pages that are still unreviewed are archived
 */
@Component("reviewAndArchiveJob")
public class ReviewAndArchiveJob extends AbstractContentFlowJob {

	@Inject
	public ReviewAndArchiveJob(
			@ConfluenceImport ActiveObjects activeObjects,
			@ConfluenceImport LocalNotificationService notificationService,
			@ConfluenceImport TransactionTemplate transactionTemplate,
			@ConfluenceImport CQLSearchService searchService) {
		super(activeObjects, notificationService, transactionTemplate, searchService);
	}

	@Override
	public void insideTransaction() {
		BravelixLog.log("Running ReviewAndArchiveJob as " + getJobUsername());
		// Set before the Archiver calls so that they act as the job user, with the name looked up
		// again here as a separate Bandana read.
		Confluence.setUser(Confluence.getConfluenceUser(getJobUsername()));

		// Flagging runs before archiving, and both steps run in the same transaction.
		Archiver.flagPagesNeedingReview(
			getActiveObjects(), getNotificationService(), getSearchService());
		Archiver.archiveUnreviewedPages(
			getActiveObjects(), getNotificationService());
	}

}
