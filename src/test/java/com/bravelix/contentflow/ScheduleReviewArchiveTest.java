/*
 * Runs scripted scenarios on the SETUP host (space DOC, pages 100 and 101, alice logged in) to
 * check page scheduling, review policies that flag pages with a label, archiving to the trash or
 * to another space, and restoring. Each test calls run once with all its lines, then checks each
 * line's output by index with has and hasNot; index 0 is the first line passed in, so SETUP's own
 * output is never searched. Jobs run only on "job" lines and time moves on only with "pass N"
 * lines, so the order of lines decides what each job sees.
 */
package com.bravelix.contentflow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Scheduling, review and archiving (J28-J33).
 */
public class ScheduleReviewArchiveTest {
	private static final String A = "/plugins/contentflow/";
	/**
	 * Ends with "pageId=" so the page number can be appended directly.
	 */
	private static final String SCHEDULE = "POST " + A + "save-schedule.action pageId=";
	/**
	 * A release date far in the future keeps the page scheduled, because no job run within the
	 * tests reaches it.
	 */
	private static final String FUTURE = " releaseDate=2099-01-01 releaseTime=\"9:00 AM\"";
	private static final String POLICY = "POST " + A + "save-review-settings.action spaceKey=DOC ";
	private static final String ARCHIVE = "POST " + A + "archive-page.action pageId=";
	private static final String RESTORE = "POST " + A + "restore-from-archive.action pageId=";
	/**
	 * Sets only the archive space; every test using it first creates space ARC with alice as
	 * administrator.
	 */
	private static final String TO_ARC = POLICY + "archiveSpaceKey=ARC";

	/**
	 * One entry per line given to the last run call, each starting with that line's echo.
	 */
	private String[] steps;

	/** Runs the lines after SETUP and keeps what each printed, its echo first. */
	private void run(String... lines) {
		// Splitting on "> " at the start of any line yields one piece per echoed command; this
		// holds as long as no printed output line itself starts with "> ".
		String[] all = Scripts.run(lines).split("(?m)^> ");
		// Keeping only the last lines.length pieces drops SETUP's output: with three given lines,
		// the last three pieces are kept whatever came before them.
		steps = Arrays.copyOfRange(all, all.length - lines.length, all.length);
	}

	private void has(int step, String fragment) {
		// The failure message rejoins every step, so the whole scenario is visible when one check
		// fails.
		assertTrue(steps[step].contains(fragment), String.join("> ", steps));
	}

	private void hasNot(int step, String fragment) {
		assertFalse(steps[step].contains(fragment), String.join("> ", steps));
	}

	@Test
	public void j28ScheduleAndUnschedule() {
		// the form sends its empty fields too
		run("items page=101", SCHEDULE + 101 + FUTURE + " hideDate= hideTime=", "show 101", "items page=101",
				"GET " + A + "scheduled-pages.action key=DOC", SCHEDULE + 101 + " releaseDate= releaseTime= hideDate= hideTime=",
				"show 101", "items page=101", "GET " + A + "scheduled-pages.action key=DOC", SCHEDULE + 101 + FUTURE
				+ " hideDate= hideTime=", SCHEDULE + 101 + " releaseDate=2099-01-0l releaseTime=\"9:00 AM\" hideDate= hideTime=",
				"GET " + A + "scheduled-pages.action key=DOC");
		// Step 0 lists the page actions before scheduling, steps 1 to 4 schedule the page, and
		// step 5 clears both dates, which unschedules it.
		has(0, "schedule-page \"Schedule\" " + A + "schedule-page.action?pageId=101");
		hasNot(0, "page-scheduled");
		has(1, "result: success");
		hasNot(1, "action error");
		has(2, "restriction: View [user alice");
		has(3, "page-scheduled \"Scheduled\" " + A + "schedule-page.action?pageId=101");
		has(4, "<tr><td>Guide</td>");
		has(4, "<td>SCHEDULED</td>");
		hasNot(5, "action error");
		hasNot(6, "restriction");
		hasNot(7, "page-scheduled");
		hasNot(8, "Guide");
		// a mistyped date is an error, and the schedule stays
		has(10, "result: error\naction error: Unable to parse date/time: 2099-01-0l 9:00 AM");
		has(11, "<td>SCHEDULED</td>");
	}

	@Test
	public void j29SchedulingJobReleasesThenHides() {
		// Release is tomorrow and hide is in three days. The first job run, before any time
		// passes, leaves the view restriction; after pass 2 the page is released; after another
		// pass 2 it is on day 4, past the hide date, so it is hidden again.
		run(SCHEDULE + 101 + " releaseDate=" + LocalDate.now().plusDays(1) + " releaseTime=\"9:00 AM\" hideDate="
				+ LocalDate.now().plusDays(3) + " hideTime=\"9:00 AM\"", "job contentSchedulingJob", "show 101", "pass 2",
				"job contentSchedulingJob", "show 101", "GET " + A + "scheduled-pages.action key=DOC", "pass 2",
				"job contentSchedulingJob", "show 101", "GET " + A + "scheduled-pages.action key=DOC");
		has(1, "job contentSchedulingJob done");
		has(2, "restriction: View [user alice");
		hasNot(5, "restriction");
		has(6, "<td>RELEASED</td>");
		has(9, "restriction: View [user alice");
		has(10, "<td>HIDDEN</td>");
	}

	@Test
	public void j30ReviewPolicyPagesInReviewAndMarkAsReviewed() {
		// The label is given as Needs-Review but is stored as needs-review. After pass 31, 30
		// review days have passed and the job puts the page in review. The final settings save is
		// made as bob, who is not a DOC administrator, so it is refused.
		run("space ARC admins=alice", POLICY + "reviewPolicy=DAYS_AFTER_PUBLISHED reviewDays=30 reviewLabel=Needs-Review"
				+ " archivePolicy=AFTER_DAYS_IN_REVIEW archiveDays=10 archiveSpaceKey=ARC",
				"GET " + A + "review-settings.action spaceKey=DOC", "pass 31", "job reviewAndArchiveJob",
				"GET " + A + "page-reviews.action key=DOC showPolicy=true", "items page=101",
				"GET " + A + "page-review.action pageId=101", "POST " + A + "mark-as-reviewed.action pageId=101", "show 101",
				"items page=101", "as bob", POLICY + "reviewDays=5");
		String policy = "<p>DAYS_AFTER_PUBLISHED 30 needs-review, AFTER_DAYS_IN_REVIEW 10 ARC</p>";
		has(1, "result: success");
		has(2, policy);
		has(5, "<h1>Pages in review</h1>\n" + policy + "<table>\n<tr><td>Guide</td>");
		has(6, "mark-as-reviewed \"Mark as reviewed\" " + A + "page-review.action?pageId=101");
		has(7, "<form method=\"post\" action=\"mark-as-reviewed.action\">");
		has(8, "<p>Done.</p>");
		// Marking as reviewed removes the review label and makes a new page version, so the page
		// reads version 2.
		has(9, "version 2\nlabels: []");
		hasNot(10, "mark-as-reviewed");
		has(12, "action error: You do not have permission to do this.");
	}

	@Test
	public void invalidReviewLabelIsRefused() {
		// A label with spaces and "!" is refused with result input, and the settings screen
		// afterwards shows no saved policy.
		run(POLICY + "reviewDays=30 reviewLabel=\"not a label!\"", "GET " + A + "review-settings.action spaceKey=DOC");
		has(0, "result: input\naction error: The review label is not a valid label.");
		hasNot(1, "</p><form");
	}

	@Test
	public void j31ReviewAndArchiveJobFlagsThenArchives() {
		// No archive days or archive space are given, so the policy shows 90 days and an empty
		// space, and archiving sends pages to the trash. After pass 31 the job flags 101 with
		// "stale"; page 102 is created next, so after pass 90 page 101 is trashed while 102 is
		// only flagged.
		run(POLICY + "reviewPolicy=DAYS_AFTER_PUBLISHED reviewDays=30 reviewLabel=stale archivePolicy=AFTER_DAYS_IN_REVIEW",
				"job reviewAndArchiveJob", "GET " + A + "page-reviews.action key=DOC showPolicy=true", "pass 31",
				"job reviewAndArchiveJob", "show 101", "notifications alice", "page 102 DOC \"New\" parent=100", "pass 90",
				"job reviewAndArchiveJob", "show 101", "show 102", "notifications alice",
				"GET " + A + "archived-pages.action key=DOC");
		has(1, "job reviewAndArchiveJob done");
		has(2, "<p>DAYS_AFTER_PUBLISHED 30 stale, AFTER_DAYS_IN_REVIEW 90 </p><table>\n</table>");
		has(5, "labels: [stale]");
		has(6, "itemTitle=Guide needs review");
		has(10, "version 1 trashed\nlabels: []");
		// flagged only now, 102 is archived only after its own days in review
		has(11, "version 1\nlabels: [stale]");
		has(12, "itemTitle=Guide was archived");
		has(13, "<td>Guide</td><td>DOC</td><td>");
		has(13, "<td>EXPIRED</td>");
	}

	@Test
	public void reviewAfterLastView() {
		// 101 is viewed and then two days pass, while 100 is viewed just before the job runs, so
		// with a one-day limit only Guide is due for review.
		run(POLICY + "reviewPolicy=DAYS_AFTER_LAST_VIEW reviewDays=1", "view 101", "pass 2", "view 100",
				"job reviewAndArchiveJob", "notifications alice");
		has(5, "itemTitle=Guide needs review");
		hasNot(5, "Home");
	}

	@Test
	public void j32ArchivePageToTrashOnce() {
		String screen = "GET " + A + "page-archive.action pageId=101";
		// The second archive of the page, which is already in the trash, answers archived false
		// instead of trashing it again.
		run("items page=101", screen, ARCHIVE + 101, "show 101", "items page=101", screen, ARCHIVE + 101);
		has(0, "archive-page \"Archive\" " + A + "page-archive.action?pageId=101");
		hasNot(0, "restore-page");
		has(1, "<form method=\"post\" action=\"archive-page.action\">");
		has(2, "{\"archived\":true,\"pageURL\":\"/wiki/pages/viewtrash.action?key=DOC\","
				+ "\"message\":\"The page was moved to the trash.\"}");
		has(3, "space DOC parent 100 version 1 trashed");
		has(4, "restore-page \"Restore from archive\" " + A + "page-archive.action?pageId=101");
		hasNot(4, "archive-page \"Archive\"");
		has(5, "<form method=\"post\" action=\"restore-from-archive.action\">");
		has(6, "\"archived\":false");
	}

	@Test
	public void archiveToArchiveSpace() {
		// Archiving 101 to ARC takes its child 102 along and keeps 101 as its parent.
		run("space ARC admins=alice", "page 102 DOC \"Child\" parent=101", TO_ARC, ARCHIVE + 101, "show 101", "show 102");
		has(3, "\"message\":\"The page was archived from space DOC.\"");
		has(4, "page 101 \"Guide\" space ARC version 1\n");
		has(5, "page 102 \"Child\" space ARC parent 101 version 1\n");
	}

	@Test
	public void j33ArchivedPagesAndRestore() {
		// The second restore finds nothing archived and answers with an error, and the final list
		// no longer shows Guide.
		run("space ARC admins=alice", TO_ARC, ARCHIVE + 101, "GET " + A + "archived-pages.action key=DOC", RESTORE + 101,
				"show 101", RESTORE + 101, "GET " + A + "archived-pages.action key=DOC");
		has(3, "<td><input type=\"checkbox\" name=\"pageIds\" value=\"101\"></td><td>Guide</td><td>DOC</td>");
		has(3, "<td>MANUAL</td><td>alice</td>");
		has(4, "{\"pageURL\":\"/pages/viewpage.action?pageId=101\"}");
		has(5, "page 101 \"Guide\" space DOC parent 100 version 1");
		has(6, "{\"error\":\"This page is not archived.\"}");
		hasNot(7, "Guide");
	}

	@Test
	public void restoreBlockedByDeletedParent() {
		// The child is archived to ARC and its original parent 101 is then trashed. The bulk
		// restore leaves 102 in ARC, while the single restore puts it back in DOC with no parent.
		run("space ARC admins=alice", "page 102 DOC \"Child\" parent=101", TO_ARC, ARCHIVE + 102, "trash 101",
				"POST " + A + "bulk-restore.action pageIds=102", "show 102", RESTORE + 102, "show 102");
		has(6, "page 102 \"Child\" space ARC version 1\n");
		has(8, "page 102 \"Child\" space DOC version 1\n");
	}

	@Test
	public void bulkRestoreRestoresChildAfterItsParent() {
		// Without an archive space both pages go to the trash. Bob's bulk restore is refused, and
		// alice's bulk restore lists the child before its parent yet still ends with 102 under
		// 101.
		run("page 102 DOC \"Child\" parent=101", ARCHIVE + 102, ARCHIVE + 101, "as bob",
				"POST " + A + "bulk-restore.action pageIds=101", "as alice", "show 101",
				"POST " + A + "bulk-restore.action pageIds=102 pageIds=101", "show 101", "show 102",
				"GET " + A + "archived-pages.action key=DOC");
		has(4, "action error: You do not have permission");
		has(6, "trashed");
		has(8, "page 101 \"Guide\" space DOC parent 100 version 1\n");
		has(9, "page 102 \"Child\" space DOC parent 101 version 1\n");
		hasNot(10, "checkbox");
	}
}
