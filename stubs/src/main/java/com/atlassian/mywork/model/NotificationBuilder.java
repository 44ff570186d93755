// Stand-in for the host program's API (not the real host): builds workbox notifications.
package com.atlassian.mywork.model;

/**
 * Builder of a Notification.
 */
public class NotificationBuilder {
	private String application;
	private String title;
	private String entity;
	private String itemTitle;
	private String description;
	private String groupingId;

	/** The application that sends it. */
	public NotificationBuilder application(String application) {
		this.application = application;
		return this;
	}

	/** The title. */
	public NotificationBuilder title(String title) {
		this.title = title;
		return this;
	}

	/** The entity it is about. */
	public NotificationBuilder entity(String entity) {
		this.entity = entity;
		return this;
	}

	/** The title of the item. */
	public NotificationBuilder itemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
		return this;
	}

	/** The description (HTML). */
	public NotificationBuilder description(String description) {
		this.description = description;
		return this;
	}

	/** Notifications with one grouping id are shown together. */
	public NotificationBuilder groupingId(String groupingId) {
		this.groupingId = groupingId;
		return this;
	}

	/** The notification. */
	public Notification createNotification() {
		return new Notification(application, title, entity, itemTitle, description, groupingId);
	}
}
