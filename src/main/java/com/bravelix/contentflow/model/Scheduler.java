/*
 * Runs batch passes that stream the scheduled-page records selected by ScheduledPageQuery and hide
 * or release each page, logging how many were handled. Which records each pass picks depends on
 * queryForScheduledPagesToHide and queryForScheduledPagesToRelease. Each streamed row is loaded
 * again by id and wrapped in ScheduledPage, so hide and release save their status changes through
 * that loaded entity.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.ScheduledPageAO;
import com.bravelix.contentflow.model.query.ScheduledPageQuery;
import com.bravelix.core.log.BravelixLog;

import net.java.ao.EntityStreamCallback;

public class Scheduler {
	public static void hideScheduledPages(final ActiveObjects activeObjects) {
		ScheduledPageQuery query = new ScheduledPageQuery(activeObjects);
		BravelixLog.log("Hiding scheduled pages...");
		// A one-element array lets the anonymous callback increment a counter, since captured
		// locals cannot be reassigned.
		final int[] count = new int[] { 0 };
		query.streamQuery(query.queryForScheduledPagesToHide(),
				new EntityStreamCallback<ScheduledPageAO, Integer>() {
					public void onRowRead(ScheduledPageAO readOnlyAO) {
						// Re-load the streamed entity as a writable AO
						ScheduledPageAO activeObject = activeObjects.get(
								ScheduledPageAO.class, readOnlyAO.getID());
						ScheduledPage scheduledPage = new ScheduledPage(activeObjects,
								activeObject);
						// Logs the page before hiding it, so a failure inside hide still leaves
						// the page's name in the log.
						BravelixLog.log("Hiding: " + scheduledPage.getAbstractPage());
						scheduledPage.hide();
						count[0]++;
					}
				});
		// Counts only rows whose hide call returned, so it equals the number of pages processed in
		// this pass.
		BravelixLog.log("Hid (restricted) " + count[0] + " scheduled pages.");
	}

	public static void showScheduledPages(final ActiveObjects activeObjects) {
		BravelixLog.log("Releasing scheduled pages...");
		final int[] count = new int[] { 0 };
		ScheduledPageQuery query = new ScheduledPageQuery(activeObjects);
		query.streamQuery(query.queryForScheduledPagesToRelease(),
				new EntityStreamCallback<ScheduledPageAO, Integer>() {
					public void onRowRead(ScheduledPageAO readOnlyAO) {
						// Re-load the streamed entity as a writable AO
						ScheduledPageAO activeObject = activeObjects.get(
								ScheduledPageAO.class, readOnlyAO.getID());
						ScheduledPage scheduledPage = new ScheduledPage(activeObjects,
								activeObject);
						BravelixLog.log("Releasing: " + scheduledPage.getAbstractPage());
						// Removes the page's view restrictions and saves the RELEASED status for
						// this record.
						scheduledPage.release();
						count[0]++;
					}
				});
		BravelixLog.log("Released " + count[0] + " scheduled pages.");
	}
}
