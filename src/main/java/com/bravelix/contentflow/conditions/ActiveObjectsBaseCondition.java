/*
 * Base for web-item conditions that need an ActiveObjects handle, held in a protected field with a
 * getter and setter so it can be injected and read by subclasses.
 */
package com.bravelix.contentflow.conditions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

public abstract class ActiveObjectsBaseCondition
	extends BaseConfluenceCondition {
	protected ActiveObjects activeObjects;

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}
}
