// Stand-in for the host program's API (not the real host): a scheduled job.
package com.atlassian.scheduler;

/**
 * A job the scheduler runs.
 */
public interface JobRunner {
	/**
	 * Runs the job once.
	 */
	JobRunnerResponse runJob(JobRunnerRequest request);
}
