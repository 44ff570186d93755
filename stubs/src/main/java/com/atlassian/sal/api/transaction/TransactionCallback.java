// Stand-in for the host program's API (not the real host): work run inside a transaction.
package com.atlassian.sal.api.transaction;

/**
 * Work to run inside a transaction.
 */
public interface TransactionCallback<T> {
	/**
	 * Does the work.
	 */
	T doInTransaction();
}
