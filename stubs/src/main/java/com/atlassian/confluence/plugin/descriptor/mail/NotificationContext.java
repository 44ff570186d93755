// Stand-in for the host program's API (not the real host): the values a notification mail shows.
package com.atlassian.confluence.plugin.descriptor.mail;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.ConfluenceEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values for the templates of a notification.
 */
public class NotificationContext {
	private final Map<String, Object> map = new HashMap<>();

	/** The values by name (modifiable). */
	public Map<String, Object> getMap() {
		return map;
	}

	/** Sets "content". */
	public void setContent(ContentEntityObject content) {
		map.put("content", content);
	}

	/** Sets "event". */
	public void setEvent(ConfluenceEvent event) {
		map.put("event", event);
	}
}
