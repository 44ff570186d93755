/*
 * Tests page workflow behaviour: applying, approving, rejecting and undoing, removal, publishing,
 * automatic workflows, the review job, status JSON and approval lists. The run helper puts a fixed
 * setup in front of each test's lines: user carol, the statuses Draft and Approved, and the
 * three-step Review workflow with publishing on or off. It returns only the outputs of the test's
 * own lines, so each test reads result i as the output of its i-th line. Two tests also read
 * stored data through PluginStartTest.ao(), or change ContentFlowVelocityContext's ignore list,
 * which is reached through static methods.
 */
package com.bravelix.contentflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.context.ContentFlowVelocityContext;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.query.PageReviewFeedbackQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Page workflows (J10-J18) through the host runner: workflow 2 "Review" has the steps alice, bob and
 * carol, the label "inreview", entry status Draft (label draft) and exit status Approved.
 */
class PageWorkflowTest {
	private static final String P = "POST /plugins/contentflow/";
	private static final String APPLY = P + "create-workflow.action pageId=101 workflowId=2";
	private static final String STATUS = "GET /plugins/contentflow/page-workflow-status.action pageId=101";
	/**
	 * Makes workflow 2 the automatic one for DOC, so a page created in DOC afterwards starts in it
	 * with the workflow labels.
	 */
	private static final String AUTOMATIC = P + "space-automatic-template.action spaceKey=DOC workflowId=2";

	/**
	 * The output of each of the lines, run after SETUP, user carol and the workflow.
	 */
	private static List<String> run(boolean publishing, String... lines) {
		// Four setup lines. entryPageStatusId 1 and exitPageStatusId 2 refer to the two statuses
		// added just before. Publishing is the only setting a test can vary.
		List<String> all = new ArrayList<>(List.of("user carol email=carol@example.com",
				P + "add-page-status.action description=Draft label=draft",
				P + "add-page-status.action description=Approved label=approved",
				P + "save-flow.action json={'name':'Review','publishing':" + publishing + ",'spaceKey':'DOC',"
						+ "'labels':'inreview','entryPageStatusId':1,'exitPageStatusId':2,'approvalSteps':["
						+ "{'id':0,'reviewers':[{'id':0,'username':'alice'}]},{'id':0,'reviewers':[{'id':0,'username':'bob'}]},"
						+ "{'id':0,'reviewers':[{'id':0,'username':'carol'}]}]}"));
		all.addAll(List.of(lines));
		// The lookahead split cuts before every line starting with "> ", so each echo stays with
		// its output. The filter drops any text before the first echo.
		List<String> parts = Arrays.stream(Scripts.run(all.toArray(new String[0])).split("(?m)^(?=> )"))
				.filter(part -> part.startsWith("> ")).toList();
		// Drops the setup outputs by taking the last lines.length parts. With the four setup lines
		// and five test lines there are nine parts, and subList(4, 9) maps index 0 to the first
		// test line. This relies on every line producing exactly one echo.
		return parts.subList(parts.size() - lines.length, parts.size());
	}

	private static String steps(String... states) {
		// For example, steps("complete", "pending") gives "stepStates":["complete","pending"].
		return "\"stepStates\":[\"" + String.join("\",\"", states) + "\"]";
	}

	@Test
	void applyWorkflowSetsLabelsWatcherAndPublishedVersion() {
		// Result 2 shows the workflow label plus the entry status label, with the first reviewer
		// as watcher. The second APPLY, result 4, is refused.
		List<String> r = run(true, "GET /plugins/contentflow/page-workflow.action pageId=101", APPLY, "show 101",
				"items page=101 published=true", APPLY);
		assertTrue(r.get(0).contains("<form method=\"post\" action=\"create-workflow.action\">"), r.get(0));
		assertTrue(r.get(2).contains("labels: [inreview, draft]\nwatchers: [alice]"), r.get(2));
		assertTrue(r.get(3).contains("view-draft"), r.get(3));
		assertTrue(r.get(4).contains("action error: This page already has a workflow."), r.get(4));
	}

	@Test
	void approveAdvancesNotifiesNextReviewersAndHonoursDelegate() {
		// Bob names dave as his delegate before alice approves the first step. Dave is then
		// notified and mailed along with bob. Dave's approval, result 9, is recorded as bob's,
		// which completes the second step.
		List<String> r = run(false, "user dave email=dave@example.com", APPLY, "as bob",
				P + "set-user-delegate.action userDelegate=dave", "as alice", P + "approve.action pageId=101",
				"notifications dave", "mail", "as dave", P + "approve.action pageId=101", STATUS, "notifications carol");
		assertTrue(r.get(6).contains("itemTitle=Guide needs your approval"), r.get(6));
		assertTrue(r.get(7).contains("Mail[to=bob@example.com") && r.get(7).contains("Mail[to=dave@example.com"), r.get(7));
		assertTrue(r.get(9).contains("<li>bob: approved</li>"), r.get(9));
		assertTrue(r.get(10).contains(steps("complete", "complete", "pending")), r.get(10));
		assertTrue(r.get(11).contains("needs your approval"), r.get(11));
		// alice's approval is the feedback of the first step
		ActiveObjects ao = PluginStartTest.ao();
		// Counts directly against the stored data.
		assertEquals(1, new PageReviewFeedbackQuery(ao).countPageReviewFeedback(ao.get(ApprovalStepAO.class, 2)));
	}

	@Test
	void removeWorkflowAndDeleteRecord() {
		// The remove attempts run as bob (refused), as alice (done), and again with no workflow.
		// delete-template also ends a workflow. Page 102 is then left on a step that the saved
		// flow drops, before its workflow is removed.
		List<String> r = run(false, APPLY, "as bob", P + "remove-workflow.action pageId=101", "as alice",
				P + "remove-workflow.action pageId=101", "show 101", STATUS, P + "remove-workflow.action pageId=101",
				APPLY, P + "delete-template.action pageId=101", STATUS, "page 102 DOC \"Plan\"",
				P + "create-workflow.action pageId=102 workflowId=2", P + "save-flow.action workflowId=2 json={'id':2,'name':'Review','labels':'inreview',"
				+ "'entryPageStatusId':1,'approvalSteps':[{'id':3,'reviewers':[{'id':3,'username':'bob'}]}]}",
				P + "remove-workflow.action pageId=102", "show 102");
		assertTrue(r.get(2).contains("You do not have permission"), r.get(2));
		assertTrue(r.get(4).endsWith("result: success\n<p>Done.</p>\n"), r.get(4));
		assertTrue(r.get(5).contains("labels: []"), r.get(5));
		assertFalse(r.get(6).contains("\"active\""), r.get(6));
		assertTrue(r.get(7).contains("This page has no workflow."), r.get(7));
		assertTrue(r.get(9).contains("Done."), r.get(9));
		assertFalse(r.get(10).contains("\"active\""), r.get(10));
		// the step the page was on went from the template: the page still has its status
		assertTrue(r.get(14).endsWith("result: success\n<p>Done.</p>\n"), r.get(14));
		assertTrue(r.get(15).contains("labels: []"), r.get(15));
	}

	@Test
	void contentUpdateListenerStartsCleansUpAndUnarchives() {
		// Covers page 102 being created under the automatic workflow, bulk published, edited, then
		// trashed. Page 101 is archived and restored to check that no review flag is left.
		List<String> r = run(true, AUTOMATIC, "page 102 DOC \"Auto\" parent=100", "show 102",
				P + "bulk-publish.action pageIds=102", "show 102", "edit 102 body=\"<p>two</p>\"",
				"GET /plugins/contentflow/page-workflow-status.action pageId=102", "trash 102", "show 102",
				P + "archive-page.action pageId=101", "restore 101", STATUS);
		// a new page under an automatic publishing workflow is hidden from all but its members until published
		assertTrue(r.get(2).contains("labels: [inreview, draft]") && r.get(2).contains("restriction: View [")
				&& r.get(2).contains("user carol]"), r.get(2));
		// Bulk publishing lifts the view restriction placed on the new page.
		assertFalse(r.get(4).contains("restriction:"), r.get(4));
		// An edit after publishing starts the review again, so the workflow is no longer complete.
		assertTrue(r.get(6).contains("\"complete\":false"), r.get(6));
		assertTrue(r.get(8).contains("labels: []"), r.get(8));
		assertFalse(r.get(11).contains("needsReview"), r.get(11));
	}

	@Test
	void updateEndsReview() {
		// The clock is moved 31 days, past the 30 configured, before the job runs. The page
		// therefore gets the stale label, and the edit that follows removes it and drops it from
		// the reviews list.
		List<String> r = run(false, P + "save-review-settings.action spaceKey=DOC reviewPolicy=DAYS_AFTER_PUBLISHED "
				+ "reviewDays=30 reviewLabel=stale", "pass 31", "job reviewAndArchiveJob", "show 101", "edit 101 body=\"<p>new</p>\"",
				"show 101", "GET /plugins/contentflow/page-reviews.action key=DOC");
		assertTrue(r.get(3).contains("labels: [stale]"), r.get(3));
		assertTrue(r.get(5).contains("labels: []"), r.get(5));
		assertFalse(r.get(6).contains("Guide"), r.get(6));
	}

	@Test
	void statusJson() {
		List<String> r = run(true, APPLY, STATUS, "GET /plugins/contentflow/page-edit-status.action pageId=101",
				"GET /plugins/contentflow/page-edit-status.action pageId=100");
		// All three steps are pending and the first reviewer is the acting user, so the page waits
		// on them.
		assertTrue(r.get(1).contains(steps("pending", "pending", "pending")) && r.get(1).contains("\"waitingForUser\":true")
				&& r.get(1).contains("\"publishOnApproval\":true"), r.get(1));
		// A page in a workflow asks the editor to suppress notifications; page 100, with no
		// workflow, does not.
		assertTrue(r.get(2).contains("{\"suppressNotifications\":true}"), r.get(2));
		assertTrue(r.get(3).contains("{\"suppressNotifications\":false}"), r.get(3));
	}

	@Test
	void licenceGatedJsonAnswersUnlicensed() {
		List<String> r = run(true, APPLY, "GET /plugins/contentflow/page-status.action pageId=101",
				"GET /plugins/contentflow/page-info-banner.action pageId=101");
		// These two endpoints answer with unlicensed content even though a workflow is applied.
		assertTrue(r.get(1).contains("{\"unlicensed\":true}"), r.get(1));
		assertTrue(r.get(2).contains("\"classes\":\"unlicensed\"") && !r.get(2).contains("workflow"), r.get(2));
	}

	@Test
	void myApprovalsAndDelegate() {
		// Bob's list stays empty until alice completes the first step. After bob names dave, his
		// list offers dave as delegate, and dave's own list shows the page too.
		List<String> r = run(false, "user dave", APPLY, "as bob", "GET /plugins/contentflow/view-approvals.action",
				"as alice", P + "approve.action pageId=101", "as bob", P + "set-user-delegate.action userDelegate=dave",
				"GET /plugins/contentflow/view-approvals.action", "as dave", "GET /plugins/contentflow/view-approvals.action");
		assertFalse(r.get(3).contains("pageId=101"), r.get(3));
		assertTrue(r.get(8).contains("pageId=101\">Guide") && r.get(8).contains("value=\"dave\""), r.get(8));
		assertTrue(r.get(10).contains("pageId=101\">Guide"), r.get(10));
	}

	@Test
	void spaceApprovalsAndBulkPublish() {
		// Bob lacks the right to bulk publish, so page 100 keeps its draft labels. Alice's bulk
		// publish of both pages leaves none pending and applies the exit status label.
		List<String> r = run(true, APPLY, P + "create-workflow.action pageId=100 workflowId=2",
				"GET /plugins/contentflow/space-approvals.action key=DOC", "as bob", P + "bulk-publish.action pageIds=100",
				"show 100", "as alice", P + "bulk-publish.action pageIds=100 pageIds=101",
				"GET /plugins/contentflow/space-approvals.action key=DOC", "show 100", "page 5000000000 DOC \"Big\"",
				P + "create-workflow.action pageId=5000000000 workflowId=2", P + "bulk-publish.action pageIds=5000000000",
				"show 5000000000");
		assertTrue(r.get(2).contains("value=\"100\"") && r.get(2).contains("value=\"101\""), r.get(2));
		assertTrue(r.get(4).contains("action error: You do not have permission"), r.get(4));
		assertTrue(r.get(5).contains("labels: [inreview, draft]"), r.get(5));
		assertFalse(r.get(8).contains("pageIds\" value"), r.get(8));
		assertTrue(r.get(9).contains("labels: [approved]"), r.get(9));
		// a page id past the int range
		assertTrue(r.get(13).contains("labels: [approved]"), r.get(13));
	}

	@Test
	void publishedAndDraftView() {
		// Alice alone may edit 101, and her edit makes a draft. Dave sees the published body on
		// both view paths until carol, a reviewer, names him as delegate.
		List<String> r = run(true, "user dave", "restrict 101 edit alice", APPLY, "edit 101 body=\"<p>two</p>\"",
				"GET /pages/viewpage.action pageId=101", "GET /pages/viewpage.action pageId=101 published=true", "as dave",
				"GET /pages/viewpage.action pageId=101", "GET /pages/safeviewpage.action pageId=101", "as carol",
				P + "set-user-delegate.action userDelegate=dave", "as dave", "GET /pages/viewpage.action pageId=101");
		assertTrue(r.get(4).contains("<p>two</p>"), r.get(4));
		assertTrue(r.get(5).contains("<p>Hello</p>"), r.get(5));
		assertTrue(r.get(7).contains("<p>Hello</p>"), r.get(7));
		assertTrue(r.get(8).contains("<p>Hello</p>"), r.get(8));
		// a reviewer's delegate sees the draft
		assertTrue(r.get(12).contains("<p>two</p>"), r.get(12));
	}

	@Test
	void stepsMoveOnApproveRejectAndUndo() {
		// Carol's reject on the third step reopens the second step and notifies bob. Undoing the
		// reject restores the state before it, and bob's undo of his approval reopens his step.
		List<String> r = run(false, APPLY, P + "approve.action pageId=101", "as bob", P + "approve.action pageId=101",
				"as carol", P + "reject.action pageId=101", STATUS, "notifications bob", P + "undo-reject.action pageId=101",
				STATUS, "as bob", P + "undo-approve.action pageId=101", STATUS);
		assertTrue(r.get(6).contains(steps("complete", "pending", "pending")), r.get(6));
		assertTrue(r.get(7).contains("needs your approval"), r.get(7));
		assertTrue(r.get(9).contains(steps("complete", "complete", "pending")), r.get(9));
		assertTrue(r.get(12).contains(steps("complete", "pending", "pending")), r.get(12));
	}

	@Test
	void publishingSetsPublishedVersionAndTellsWatchers() {
		String[] lines = { "user dave", "restrict 101 edit alice", APPLY, "edit 101 body=\"<p>two</p>\"",
				P + "approve.action pageId=101", "as bob", P + "approve.action pageId=101", "as carol",
				P + "approve.action pageId=101", "show 101", "mail", "as dave", "GET /pages/viewpage.action pageId=101" };
		List<String> r = run(true, lines);
		// Once all three approve with publishing on, the page gets the exit label and a publish
		// date property. The watcher is mailed, and dave sees the new body.
		assertTrue(r.get(9).contains("labels: [approved]") && r.get(9).contains("publish.date"), r.get(9));
		assertTrue(r.get(10).contains("Mail[to=alice@example.com, subject=Documentation > Guide"), r.get(10));
		assertTrue(r.get(12).contains("<p>two</p>"), r.get(12));
		// The same lines are run again with publishing off.
		r = run(false, lines);
		// a routing workflow ends with the exit status but publishes nothing
		assertTrue(r.get(9).contains("labels: [approved]") && !r.get(9).contains("publish.date"), r.get(9));
		assertFalse(r.get(10).contains("Documentation > Guide"), r.get(10));
	}

	@Test
	void automaticRoutingWorkflowRestrictsNothingAndSkipsIgnoredUsers() {
		String[] lines = { AUTOMATIC, "page 102 DOC \"Auto\" parent=100", "show 102" };
		// Result 2 is the show output for the new page.
		String shown = run(false, lines).get(2);
		assertTrue(shown.contains("labels: [inreview, draft]") && !shown.contains("restriction:"), shown);
		// While alice is on the ignore list, the page created next gets none of the automatic
		// workflow labels.
		ContentFlowVelocityContext.addUserToIgnoreList("alice");
		try {
			shown = run(false, lines).get(2);
			assertTrue(shown.contains("labels: []"), shown);
		} finally {
			// The list is reached through a static method and so outlives this test; removing
			// alice in finally keeps it from reaching other tests, even when the assertion fails.
			ContentFlowVelocityContext.removeUserFromIgnoreList("alice");
		}
	}
}
