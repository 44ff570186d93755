/*
 * Models a named page status with a label, backed by one PageStatusAO row, with static helpers
 * that create statuses, list them and find them by id or by page. Page lookups go through
 * PageStatusContentEntity, which links a page id to its status. getAll seeds three default
 * statuses when it finds none, so the first call against an empty store returns Draft, Published
 * and Deprecated. Approval steps linked to a status are loaded lazily and cached.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.contentflow.model.ao.PageStatusAO;
import com.bravelix.contentflow.model.query.PageStatusQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.util.BravelixList;

import java.util.List;

/**
 * A PageStatus is a named status with a label that can be assigned to a page.
 */
public class PageStatus extends AbstractActiveObjectsModel implements
		Comparable {

	/**
	 * Backing row: getters read through it, and the setters change it without saving until save()
	 * is called.
	 */
	protected PageStatusAO activeObject;
	/**
	 * Built on the first getApprovalSteps call from the row's linked step rows and never refreshed
	 * afterwards.
	 */
	protected List<ApprovalStep> approvalSteps;
	protected List<Workflow> workflows;

	protected PageStatus(ActiveObjects activeObjects,
			PageStatusAO activeObject) {
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * Returns true only if there is no active workflow on the specified page.
	 */
	public static boolean allowManualPageStatusChanges(
			ActiveObjects activeObjects, AbstractPage abstractPage) {
		// A null page never allows manual changes; otherwise manual changes are allowed only when
		// no workflow is active on the page.
		return abstractPage != null
				&& !PageWorkflow.hasActiveWorkflow(activeObjects, abstractPage);
	}

	/**
	 * Creates and saves a new row with the name and label as given; no check for an existing
	 * status of the same name is made.
	 */
	public static PageStatus create(ActiveObjects activeObjects, String name,
			String label) {
		PageStatusAO pageStatusAO = activeObjects.create(PageStatusAO.class);
		pageStatusAO.setName(name);
		pageStatusAO.setLabel(label);
		PageStatus pageStatus = new PageStatus(activeObjects, pageStatusAO);
		pageStatus.save();
		return pageStatus;
	}

	protected static BravelixList<PageStatus> fromActiveObjects(
			ActiveObjects activeObjects, PageStatusAO[] pageStatusAOs) {
		BravelixList<PageStatus> statuses = new BravelixList<PageStatus>(
				pageStatusAOs.length);
		for (PageStatusAO pageStatusAO : pageStatusAOs) {
			statuses.add(new PageStatus(activeObjects, pageStatusAO));
		}
		return statuses;
	}

	public static BravelixList<PageStatus> getAll(ActiveObjects activeObjects) {
		PageStatusQuery query = new PageStatusQuery(activeObjects);
		PageStatusAO[] pageStatusAOs = query.getAll();
		// The defaults are added only when the table is empty; the query is then run again so the
		// returned list wraps the stored rows.
		if (pageStatusAOs.length == 0) {
			// Add the default statuses when none exist yet.
			PageStatus.create(activeObjects, "Draft", "draft");
			PageStatus.create(activeObjects, "Published", "published");
			PageStatus.create(activeObjects, "Deprecated", "deprecated");
			pageStatusAOs = query.getAll();
		}
		return fromActiveObjects(activeObjects, pageStatusAOs);
	}

	public static PageStatus getPageStatus(ActiveObjects activeObjects, Long id) {
		// A null id returns null without running a query.
		PageStatusAO pageStatusAO = id == null ? null : getPageStatusAO(
				activeObjects, id);
		return pageStatusAO == null ? null : new PageStatus(activeObjects,
				pageStatusAO);
	}

	public static PageStatusAO getPageStatusAO(ActiveObjects activeObjects,
			Long id) {
		PageStatusQuery query = new PageStatusQuery(activeObjects);
		return query.getPageStatus(id);
	}

	public static PageStatus getPageStatusForPage(ActiveObjects activeObjects,
			AbstractPage abstractPage) {
		PageStatusContentEntity pageStatusContentEntity = PageStatusContentEntity
				.getPageStatusContentEntity(activeObjects, abstractPage);
		return pageStatusContentEntity == null ? null
				: pageStatusContentEntity.getPageStatus();
	}

	public static PageStatus getPageStatusForPage(ActiveObjects activeObjects,
			long pageId) {
		PageStatusContentEntity pageStatusContentEntity = PageStatusContentEntity
				.getPageStatusContentEntity(activeObjects, pageId);
		return pageStatusContentEntity == null ? null
				: pageStatusContentEntity.getPageStatus();
	}

	/**
	 * Orders by name with case-sensitive String.compareTo, so "Draft" sorts before "Published";
	 * any argument that is not a PageStatus compares as -1.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof PageStatus)) {
			return -1;
		}
		return this.getName().compareTo(((PageStatus) o).getName());
	}

	public void delete() {
		getActiveObjects().delete(getActiveObject());
	}

	public PageStatusAO getActiveObject() {
		return activeObject;
	}

	/**
	 * The list is cached on first use, so steps linked later are not seen by this instance.
	 */
	public List<ApprovalStep> getApprovalSteps() {
		if (approvalSteps == null) {
			approvalSteps = ApprovalStep.fromActiveObjects(getActiveObjects(),
					getActiveObject().getApprovalStepAOs());
		}
		return approvalSteps;
	}

	public int getID() {
		return getActiveObject().getID();
	}

	public String getLabel() {
		return getActiveObject().getLabel();
	}

	public String getName() {
		return getActiveObject().getName();
	}

	public boolean isInUse() {
		return PageStatusContentEntity.isInUse(getActiveObjects(), this);
	}

	public void save() {
		getActiveObject().save();
	}

	public void setActiveObject(PageStatusAO activeObject) {
		this.activeObject = activeObject;
	}

	/**
	 * Like setName, this changes only the in-memory row; call save() to persist it.
	 */
	public void setLabel(String label) {
		getActiveObject().setLabel(label);
	}

	public void setName(String name) {
		getActiveObject().setName(name);
	}

}
