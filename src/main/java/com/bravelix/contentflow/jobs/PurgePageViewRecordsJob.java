/*
 * Scheduled job that walks each space returned by Confluence.getAllSpaces inside the base class's
 * single transaction. For each space where PageActivitySettings reports page activity enabled, it
 * purges the stored page activity through PageActivity.purgeActivity. Unlike the other jobs here,
 * it does not switch the current user first.
 */
package com.bravelix.contentflow.jobs;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.bravelix.contentflow.model.PageActivity;
import com.bravelix.contentflow.settings.PageActivitySettings;
import com.bravelix.core.confluence.Confluence;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Job for purging page view records
 * Only spaces with page activity enabled are purged
 */
@Component("purgePageViewRecordsJob")
public class PurgePageViewRecordsJob extends AbstractContentFlowJob {

	@Inject
	public PurgePageViewRecordsJob(
			@ConfluenceImport ActiveObjects activeObjects,
			@ConfluenceImport LocalNotificationService notificationService,
			@ConfluenceImport TransactionTemplate transactionTemplate,
			@ConfluenceImport CQLSearchService searchService) {
		super(activeObjects, notificationService, transactionTemplate, searchService);
	}

	@Override
	public void insideTransaction() {
		for (Space space : Confluence.getAllSpaces()) {
			// Spaces with page activity disabled are skipped, and their records are left
			// untouched.
			if (!PageActivitySettings.isPageActivityEnabled(space)) {
				continue;
			}
			// Each enabled space is purged separately, but all purges belong to the same
			// transaction.
			PageActivity.purgeActivity(getActiveObjects(), space);
		}
	}

}
