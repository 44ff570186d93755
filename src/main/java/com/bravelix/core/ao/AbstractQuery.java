package com.bravelix.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Date;

/**
 * Base of the ActiveObjects query classes.
 */
public abstract class AbstractQuery extends AbstractActiveObjectsAware {

	protected AbstractQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	/**
	 * The current time.
	 */
	public Date getNow() {
		return new Date();
	}
}
