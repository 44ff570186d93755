// Stand-in for the host program's API (not the real host): the request passed to a running job.
package com.atlassian.scheduler;

/**
 * The request of one job run.
 */
public interface JobRunnerRequest {
}
