// Stand-in for the host program's API (not the real host): the workbox of each user.
package com.atlassian.mywork.service;

import com.atlassian.mywork.model.Notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Keeps the notifications of each user.
 */
public class LocalNotificationService {
	private final Map<String, List<Notification>> notifications = new LinkedHashMap<>();

	/** Adds the notification for the user, replacing one with the same grouping id and title. */
	public Future<Notification> createOrUpdate(String username, Notification notification) {
		List<Notification> list = notifications.computeIfAbsent(username, name -> new ArrayList<>());
		list.removeIf(old -> Objects.equals(old.groupingId(), notification.groupingId())
				&& Objects.equals(old.title(), notification.title()));
		list.add(notification);
		return CompletableFuture.completedFuture(notification);
	}

	/** The notifications of the user. */
	public List<Notification> getNotifications(String username) {
		return notifications.getOrDefault(username, List.of());
	}
}
