/*
 * Scheduled job that runs inside the base class's transaction. It sets the current Confluence user
 * to the configured job user, then runs the Scheduler's show pass and after it the hide pass over
 * ActiveObjects data.
 */
package com.bravelix.contentflow.jobs;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.bravelix.contentflow.model.Scheduler;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/*
 * Job to show scheduled pages and to hide pages whose scheduled time has
 * passed
 */
@Component ("contentSchedulingJob")
public class ContentSchedulingJob extends AbstractContentFlowJob {

	@Inject
	public ContentSchedulingJob(
			@ConfluenceImport ActiveObjects activeObjects,
			@ConfluenceImport LocalNotificationService notificationService,
			@ConfluenceImport TransactionTemplate transactionTemplate,
			@ConfluenceImport CQLSearchService searchService) {
		super(activeObjects, notificationService, transactionTemplate, searchService);
	}

	@Override
	public void insideTransaction() {
		// getJobUsername is called again on the next line, so each call reads Bandana separately
		// and may fall back to an administrator on its own.
		BravelixLog.log("Running ContentSchedulingJob as " + getJobUsername());
		// Set first so that the Scheduler calls below run as the job user.
		Confluence.setUser(Confluence.getConfluenceUser(getJobUsername()));

		// Show runs before hide, and both work on the same ActiveObjects instance within the same
		// transaction.
		Scheduler.showScheduledPages(getActiveObjects());
		Scheduler.hideScheduledPages(getActiveObjects());
	}

}
