package com.bravelix.core.listeners;

import com.atlassian.event.api.EventPublisher;

/**
 * Base of event listeners: registers itself with the publisher, which then calls its
 * EventListener methods.
 */
public abstract class BravelixEventListener {

	protected BravelixEventListener(EventPublisher eventPublisher) {
		eventPublisher.register(this);
	}
}
