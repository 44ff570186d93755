// Stand-in for the host program's API (not the real host): a message returned by an upgrade task.
package com.atlassian.sal.api.message;

/**
 * A message of an upgrade task.
 */
public interface Message {
}
