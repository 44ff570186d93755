package com.bravelix.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.util.Objects;

import net.java.ao.RawEntity;

/**
 * Base of the model wrappers around ActiveObjects entities. Subclasses override delete and save.
 */
public abstract class AbstractActiveObjectsModel extends AbstractActiveObjectsAware {

	protected AbstractActiveObjectsModel(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	/**
	 * The stored entity this object wraps.
	 */
	public abstract RawEntity<?> getActiveObject();

	/**
	 * Wrappers of the same class are equal when they wrap the same stored entity.
	 */
	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass()
				&& Objects.equals(getActiveObject(), ((AbstractActiveObjectsModel) other).getActiveObject());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getActiveObject());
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
