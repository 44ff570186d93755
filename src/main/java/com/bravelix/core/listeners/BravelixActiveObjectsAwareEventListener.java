/*
 * Gives event listeners an ActiveObjects store: the constructor first registers the listener with
 * the publisher through the base class, then keeps the store for subclasses and getActiveObjects.
 */
package com.bravelix.core.listeners;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;

/**
 * Event listener with ActiveObjects.
 */
public abstract class BravelixActiveObjectsAwareEventListener extends BravelixEventListener {

	protected ActiveObjects activeObjects;

	protected BravelixActiveObjectsAwareEventListener(EventPublisher eventPublisher, ActiveObjects activeObjects) {
		super(eventPublisher);
		this.activeObjects = activeObjects;
	}

	/**
	 * The ActiveObjects given at construction.
	 */
	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}
}
