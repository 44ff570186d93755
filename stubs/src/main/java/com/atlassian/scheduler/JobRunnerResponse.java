// Stand-in for the host program's API (not the real host): the outcome of a job run.
package com.atlassian.scheduler;

/**
 * The outcome of one job run.
 */
public class JobRunnerResponse {
}
