// Stand-in for the host program's API (not the real host): runs callbacks inside a transaction.
package com.atlassian.sal.api.transaction;

/**
 * Runs callbacks inside a transaction.
 */
public interface TransactionTemplate {
	/**
	 * Runs the callback and returns its result.
	 */
	<T> T execute(TransactionCallback<T> action);
}
