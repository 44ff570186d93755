/*
 * Reads WorkflowAO rows in several ways: all of them, one by ID, by name, or by visibility stored
 * as the WorkflowVisibility enum name. The filtered lookups share runQuery, which turns a null
 * query into an empty array.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.WorkflowVisibility;
import com.bravelix.contentflow.model.ao.WorkflowAO;
import com.bravelix.core.ao.AbstractQuery;

import net.java.ao.Query;

public class WorkflowQuery extends AbstractQuery {

	// constructor
	public WorkflowQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	// queries
	public WorkflowAO[] getAllWorkflows() {
		return getActiveObjects().find(WorkflowAO.class);
	}

	public WorkflowAO[] getAvailableWorkflows(String spaceKey) {
		// A space sees every GLOBAL workflow plus the SPACE workflows whose SPACE_KEY equals its
		// key. SPACE_CATEGORIES workflows are not included here.
		Query query =
			Query
				.select()
				.where("VISIBILITY = ? or (VISIBILITY = ? and SPACE_KEY = ?)",
					WorkflowVisibility.GLOBAL.name(),
					WorkflowVisibility.SPACE.name(), spaceKey);
		return runQuery(query);
	}

	public WorkflowAO[] getGlobalWorkflows() {
		return getWorkflowsWithVisibility(WorkflowVisibility.GLOBAL);
	}

	public WorkflowAO[] getSpaceCategoryWorkflows() {
		return getWorkflowsWithVisibility(WorkflowVisibility.SPACE_CATEGORIES);
	}

	public WorkflowAO getWorkflowWithId(int id) {
		return getActiveObjects().get(WorkflowAO.class, id);
	}

	public WorkflowAO[] getWorkflowsByName(String name) {
		Query query = Query.select().where("NAME = ?", name);
		return runQuery(query);
	}

	public WorkflowAO[] getWorkflowsByNameExcludingID(
		String name, int excludeID) {
		Query query =
			Query.select().where("ID != ? and NAME IS NOT NULL and NAME = ?",
				excludeID, name);
		return runQuery(query);
	}

	public WorkflowAO[] getWorkflowsWithVisibility(
		WorkflowVisibility visibility) {
		Query query =
			Query.select().where("VISIBILITY = ?", visibility.name());
		return runQuery(query);
	}

	// run query method
	protected WorkflowAO[] runQuery(Query query) {
		return query == null
			? new WorkflowAO[0]
			: getActiveObjects().find(WorkflowAO.class, query);
	}
}
