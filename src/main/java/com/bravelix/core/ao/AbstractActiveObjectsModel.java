package com.bravelix.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

/**
 * Base of the model wrappers around ActiveObjects entities. Subclasses override delete and save.
 */
public abstract class AbstractActiveObjectsModel extends AbstractActiveObjectsAware {

	protected AbstractActiveObjectsModel(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	/**
	 * Removes the stored entity; does nothing here.
	 */
	protected void delete() {
	}

	/**
	 * Stores the entity; does nothing here.
	 */
	protected void save() {
	}
}
