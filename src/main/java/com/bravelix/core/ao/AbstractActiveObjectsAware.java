package com.bravelix.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

/**
 * Base for classes that work through ActiveObjects.
 */
public abstract class AbstractActiveObjectsAware {

	protected ActiveObjects activeObjects;

	protected AbstractActiveObjectsAware(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	/**
	 * The ActiveObjects given at construction.
	 */
	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}
}
