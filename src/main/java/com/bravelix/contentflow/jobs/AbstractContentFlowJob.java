/*
 * Shared base for scheduled content jobs. runJob opens a transaction through the SAL
 * TransactionTemplate and calls insideTransaction, which each subclass overrides with its work.
 * The class holds the ActiveObjects, notification, transaction and CQL search services passed in
 * by subclass constructors and exposes them through getters. The user that jobs run as is kept in
 * the global Bandana context under JOB_USERNAME: setJobUsername writes it and getJobUsername reads
 * it back.
 */
package com.bravelix.contentflow.jobs;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * Base class for Content Flow jobs
 * Stores the username that jobs run as and wraps the job's work in a
 * transaction
 */
@Component
public abstract class AbstractContentFlowJob implements JobRunner {

	/**
	 * Bandana key in the global context, and setJobUsername and getJobUsername must both use this
	 * same key.
	 */
	public static final String JOB_USERNAME = "com.bravelix.contentflow.job.username";
	protected ActiveObjects activeObjects;
	protected TransactionTemplate transactionTemplate;
	protected LocalNotificationService notificationService;
	protected CQLSearchService searchService;

	public AbstractContentFlowJob(
			@ConfluenceImport ActiveObjects activeObjects,
			@ConfluenceImport LocalNotificationService notificationService,
			@ConfluenceImport TransactionTemplate transactionTemplate,
			@ConfluenceImport CQLSearchService searchService) {
		this.activeObjects = activeObjects;
		this.notificationService = notificationService;
		this.transactionTemplate = transactionTemplate;
		this.searchService = searchService;
	}

	/**
	 * When the stored value is not set according to BravelixString.isSet, any Confluence
	 * administrator is used instead, so jobs still resolve a name when none was configured.
	 */
	public static String getJobUsername() {
		String username = (String) Confluence.getBandanaManager().getValue(
			ConfluenceBandanaContext.GLOBAL_CONTEXT, JOB_USERNAME);
		if (!BravelixString.isSet(username)) {
			username = Confluence.findAnyConfluenceAdministrator().getName();
		}
		return username;
	}

	/**
	 * The default does nothing, so a subclass that does not override it runs an empty transaction.
	 */
	public void insideTransaction() {
		// Inheriting classes should override this
	}

	@Nullable
	@Override
	public JobRunnerResponse runJob(
		JobRunnerRequest jobRunnerRequest) {
		// The whole job body runs inside one execute call, so all of a subclass's work shares one
		// transaction.
		getTransactionTemplate().execute(new TransactionCallback() {
			@Override
			public Object doInTransaction() {
				insideTransaction();
				return null;
			}
		});
		// No JobRunnerResponse is built, and the result is null whatever insideTransaction did.
		return null;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public CQLSearchService getSearchService() {
		return searchService;
	}

	public LocalNotificationService getNotificationService() {
		return notificationService;
	}

	public TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}

	/**
	 * Overwrites the stored name in the global context, and getJobUsername reads the new value on
	 * the next job run.
	 */
	public static void setJobUsername(String username) {
		Confluence.getBandanaManager().setValue(
			ConfluenceBandanaContext.GLOBAL_CONTEXT, JOB_USERNAME, username);
	}

}
