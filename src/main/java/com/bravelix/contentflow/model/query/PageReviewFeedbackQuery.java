/*
 * Reads review feedback records through Active Objects by approval step, by page, by reviewer, by
 * primary key, or by page, workflow and reviewer together. Most finders build a Query and run it
 * through runQuery or countQuery, which return an empty array or 0 for a null query. The approval
 * step filter is built once in queryByApprovalStep, so the count and the fetch match the same
 * rows.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.contentflow.model.ApprovalStep;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.Reviewer;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.ao.PageReviewFeedbackAO;
import com.bravelix.contentflow.model.ao.ReviewerAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.util.BravelixList;

import net.java.ao.Query;

public class PageReviewFeedbackQuery extends AbstractQuery {

  public PageReviewFeedbackQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public int countPageReviewFeedback(ApprovalStepAO approvalStep) {
    // Counts rows without loading the entities.
    return countQuery(queryByApprovalStep(approvalStep));
  }

  protected int countQuery(Query query) {
    return (query == null) ? 0 : getActiveObjects().count(PageReviewFeedbackAO.class, query);
  }

  public PageReviewFeedbackAO[] getPageReviewFeedback(ApprovalStepAO approvalStep) {
    return runQuery(queryByApprovalStep(approvalStep));
  }

  public PageReviewFeedbackAO getPageReviewFeedbackForPage(long pageId) {
    Query query = Query.select().where("PAGE_ID = ?", pageId);
    return new BravelixList<>(runQuery(query)).first();
  }

  public PageReviewFeedbackAO[] getPageReviewFeedbackForPageAndReviewer(
      AbstractPage page, PageWorkflow pageWorkflow, ReviewerAO reviewer) {
    // Aliases let the join conditions name each table. The feedback row is joined to its approval
    // step and its reviewer, and the where clause filters on page, workflow and reviewer IDs
    // together.
    Query query =
        Query.select()
            .alias(PageReviewFeedbackAO.class, "feedback")
            .alias(ApprovalStepAO.class, "step")
            .alias(ReviewerAO.class, "reviewer")
            .join(ApprovalStepAO.class, "step.ID = feedback.APPROVAL_STEP_AOID")
            .join(ReviewerAO.class, "reviewer.ID = feedback.REVIEWER_AOID")
            .where(
                "PAGE_ID = ? AND PAGE_WORKFLOW_AOID = ? AND REVIEWER_AOID = ?",
                page == null ? null : page.getId(),
                pageWorkflow == null ? null : pageWorkflow.getID(),
                reviewer == null ? null : reviewer.getID());

    return runQuery(query);
  }

  public PageReviewFeedbackAO[] getPageReviewFeedbackReferencingApprovalStep(ApprovalStep approvalStep) {
    // getID() on a null step throws before any query runs.
    Query query = Query.select().where("APPROVAL_STEP_AOID = ?", approvalStep.getID());
    return runQuery(query);
  }

  public PageReviewFeedbackAO[] getPageReviewFeedbackReferencingReviewer(Reviewer reviewer) {
    // getID() on a null reviewer throws before any query runs.
    Query query = Query.select().where("REVIEWER_AOID = ?", reviewer.getID());
    return runQuery(query);
  }

  public PageReviewFeedbackAO getPageReviewFeedbackWithId(int pageReviewFeedbackId) {
    // A direct primary-key lookup that does not use runQuery.
    return getActiveObjects().get(PageReviewFeedbackAO.class, pageReviewFeedbackId);
  }

  protected Query queryByApprovalStep(ApprovalStepAO approvalStep) {
    // Binds the ApprovalStepAO entity itself as the parameter, where the other finders pass a
    // getID() value.
    return Query.select().where("APPROVAL_STEP_AOID = ?", approvalStep);
  }

  protected PageReviewFeedbackAO[] runQuery(Query query) {
    return (query == null)
        ? new PageReviewFeedbackAO[] {}
        : getActiveObjects().find(PageReviewFeedbackAO.class, query);
  }
}
