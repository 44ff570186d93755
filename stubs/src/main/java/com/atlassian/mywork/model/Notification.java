// Stand-in for the host program's API (not the real host): a workbox notification.
package com.atlassian.mywork.model;

/**
 * A notification shown in a user's workbox.
 */
public record Notification(String application, String title, String entity, String itemTitle, String description,
		String groupingId) {
}
