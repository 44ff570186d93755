/*
 * Builds and runs ActiveObjects queries over PageWorkflowAO rows, counting a row as active only
 * while its STATUS column is null. The query builders return a Query that goes either to count,
 * which asks ActiveObjects for a row count, or to runQuery, which fetches the matching entities.
 * Single-row lookups wrap the fetched array in BravelixList and take its first element.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.bravelix.contentflow.model.ApprovalStep;
import com.bravelix.contentflow.model.UserDelegate;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.ao.PageWorkflowAO;
import com.bravelix.contentflow.model.ao.ReviewerAO;
import com.bravelix.contentflow.model.ao.WorkflowAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import net.java.ao.Query;

public class PageWorkflowQuery extends AbstractQuery {

	// constructor
	public PageWorkflowQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	// queries
	protected Query activePageWorkflowsQuery(String spaceKey) {
		// Active rows in one space are those whose SPACE_KEY equals the given key and whose STATUS
		// is null.
		return Query.select().where(
			"SPACE_KEY = ? and STATUS is null", spaceKey);
	}

	protected Query activePageWorkflowsQuery(WorkflowAO workflowAO) {
		return Query.select().where(
			"WORKFLOW_AOID = ? and STATUS is null", workflowAO.getID());
	}

	protected Query activePageWorkflowsQuery(
		WorkflowAO workflowAO, String spaceKey) {
		return Query
			.select()
			.where(
				"WORKFLOW_AOID = ? and SPACE_KEY = ? and STATUS is null",
				workflowAO.getID(), spaceKey);
	}

	// query count methods
	protected int count(Query query) {
		return getActiveObjects().count(PageWorkflowAO.class, query);
	}

	public int countActivePageWorkflows(String spaceKey) {
		return count(activePageWorkflowsQuery(spaceKey));
	}

	/**
	 * When BravelixString.isSet rejects spaceKey, the space filter is dropped and the active rows
	 * for the workflow are counted across every space.
	 */
	public int countActivePageWorkflows(WorkflowAO workflowAO, String spaceKey) {
		Query query =
			BravelixString.isSet(spaceKey)
				? activePageWorkflowsQuery(workflowAO, spaceKey)
				: activePageWorkflowsQuery(workflowAO);
		return count(query);
	}

	// query array methods
	public PageWorkflowAO[] getActivePageWorkflows(String spaceKey) {
		return runQuery(activePageWorkflowsQuery(spaceKey));
	}

	public PageWorkflowAO[] getAllPageWorkflows(String spaceKey) {
		Query query = Query.select().where("SPACE_KEY = ?", spaceKey);
		return runQuery(query);
	}

	// query single methods
	public PageWorkflowAO getPageWorkflowForPage(long pageId) {
		// Ordering by ID DESC makes the first element the row with the highest ID when several
		// rows share the page.
		Query query =
			Query.select().where("PAGE_ID = ?", pageId).order("ID DESC");
		return new BravelixList<PageWorkflowAO>(runQuery(query)).first();
	}

	public PageWorkflowAO getAnyPageWorkflowForWorkflowID(int workflowId) {
		// limit(1) with no order leaves the choice of row to the database, so callers can rely
		// only on whether a row exists.
		Query query =
			Query.select().where("WORKFLOW_AOID = ?", workflowId).limit(1);
		return new BravelixList<PageWorkflowAO>(runQuery(query)).first();
	}

	public PageWorkflowAO[] getPageWorkflowsReferencingApprovalStep(
		ApprovalStep approvalStep) {
		Query query =
			Query.select().where("CURRENT_APPROVAL_STEP_AOID = ?",
				approvalStep.getID());
		return runQuery(query);
	}

	public PageWorkflowAO getPageWorkflowWithId(int id) {
		return getActiveObjects().get(PageWorkflowAO.class, id);
	}

	public PageWorkflowAO[] getPageWorkflowsWaitingOnUser(
		ConfluenceUser aUser) {

		// If aUser has a UserDelegate record as a delegate, reviewers set to the delegating user
		// also match; with no record, both query parameters are the same key.
		String userKey = Confluence.getUserKeyString(aUser);
		UserDelegate userDelegate =
			UserDelegate.getUserDelegateForDelegate(getActiveObjects(), aUser);
		String delegatingUserKey =
			userDelegate == null
				? userKey
				: Confluence.getUserKeyString(userDelegate.getDelegatingUser());

		// The joins link each page workflow to its current approval step and to that step's
		// reviewers. Rows are kept where a reviewer matches either key and PAGE_ID is above zero.
		Query query =
			Query
				.select()
				.alias(PageWorkflowAO.class, "PAGEWORKFLOW")
				.alias(ApprovalStepAO.class, "APPROVALSTEP")
				.alias(ReviewerAO.class, "REVIEWER")
				.join(ApprovalStepAO.class,
					"APPROVALSTEP.WORKFLOW_AOID = PAGEWORKFLOW.WORKFLOW_AOID")
				.join(
					ApprovalStepAO.class,
					"APPROVALSTEP.ID = PAGEWORKFLOW.CURRENT_APPROVAL_STEP_AOID")
				.join(ReviewerAO.class,
					"REVIEWER.APPROVAL_STEP_AOID = APPROVALSTEP.ID")
				.where(
					"(REVIEWER.USER = ? OR REVIEWER.USER = ?) AND PAGEWORKFLOW.PAGE_ID > 0",
					userKey, delegatingUserKey);
		return runQuery(query);
	}

	// query run method
	protected PageWorkflowAO[] runQuery(Query query) {
		// A null query yields an empty array instead of being passed to find.
		return query == null
			? new PageWorkflowAO[0]
			: getActiveObjects().find(PageWorkflowAO.class, query);
	}
}
