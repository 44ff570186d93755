/*
 * Drives the contentflow plugin through Scripts.run, which takes command lines such as space,
 * page, view, move, trash, pass, job, as, and GET or POST of plugin actions, and returns their
 * combined text output. Each test asserts on HTML table rows and messages in that output. It uses
 * after to look only at what follows a given command line. View-count reports print each row as a
 * page id or space key followed by a count.
 */
package com.bravelix.contentflow;

import static com.bravelix.contentflow.Scripts.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Page and space activity: view records, reports, baselines, purging and erasing history (J34-J40).
 */
public class ActivityTest {
	/**
	 * Prefix of every plugin action path; both reports below cover one day of views, and the page
	 * report covers only space DOC.
	 */
	private static final String A = "/plugins/contentflow/";
	private static final String PAGE_REPORT = "GET " + A + "page-view-count-report.action spaceKey=DOC days=1";
	private static final String SPACE_REPORT = "GET " + A + "space-view-count-report.action days=1";

	@Test
	public void listenerRecordsViewsAndMoves() {
		String opsReport = "GET " + A + "page-view-count-report.action spaceKey=OPS days=1";
		// System.err is captured so that a listener failure printed there can be detected; the
		// finally block restores it even if a command throws.
		PrintStream err = System.err;
		ByteArrayOutputStream failures = new ByteArrayOutputStream();
		System.setErr(new PrintStream(failures));
		String out;
		try {
			// Page 101 is viewed twice, and 102 and 200 once each, all in DOC. After the moves,
			// ARC holds 101's two views and DOC keeps one each from 102 and 200; trashing 102 then
			// leaves DOC with 1.
			out = Scripts.run("space ARC admins=alice", "page 102 DOC \"Other\"", "blog 200 DOC \"News\"", "view 101",
					"view 101", "view 102", "view 200", PAGE_REPORT, "move 102 DOC parent=100", "move 200 ARC", "move 101 ARC",
					SPACE_REPORT, "trash 102", SPACE_REPORT, "space OPS admins=alice", "page 300 OPS \"Ops home\"", "view 300",
					"trash 300", opsReport);
		} finally {
			System.setErr(err);
		}
		// trashing the only viewed page of OPS leaves no view records and no listener failure
		assertFalse(failures.toString().contains("Event listener"), failures.toString());
		assertFalse(after(out, opsReport).contains("<tr>"), out);
		// The DOC page report from before any move, read as page id then view count.
		assertTrue(out.contains("<tr><td>101</td><td>2</td></tr>\n<tr><td>200</td><td>1</td></tr>\n<tr><td>102</td><td>1</td>"), out);
		// a page's views follow it to another space; a move within the space and a blog post move keep them
		assertTrue(out.contains("<tr><td>ARC</td><td>2</td></tr>\n<tr><td>DOC</td><td>2</td></tr>"), out);
		// trashing drops the page's views from its space
		assertTrue(after(out, SPACE_REPORT).contains("<tr><td>ARC</td><td>2</td></tr>\n<tr><td>DOC</td><td>1</td></tr>"), out);
	}

	@Test
	public void pageActivitySettingsViewAndSave() {
		// DOC's settings start at 0 days, are saved as 30, then set back to 0; the last GET passes
		// no key.
		String out = Scripts.run("GET " + A + "page-activity-space.action key=DOC",
				"POST " + A + "save-page-activity-space.action key=DOC historyDays=30",
				"GET " + A + "page-activity-space.action key=DOC",
				"POST " + A + "save-page-activity-space.action key=DOC historyDays=0", "GET " + A + "page-activity-space.action");
		// Zero history days show as disabled, with DOC's key carried in a hidden field of the
		// form.
		assertTrue(out.contains("Enabled: false</p>\n<form method=\"post\" action=\"save-page-activity-space.action\">"
				+ "<input type=\"hidden\" name=\"key\" value=\"DOC\">\n<label>Days of history <input name=\"historyDays\" value=\"0\">"), out);
		String saved = after(out, "GET " + A + "page-activity-space.action key=DOC");
		assertTrue(saved.contains("Enabled: true") && saved.contains("value=\"30\""), out);
		// Saving 0 days turns activity off again.
		assertTrue(after(out, "POST " + A + "save-page-activity-space.action key=DOC historyDays=0").contains("Enabled: false"), out);
		// Without a key, the form renders an empty key and the 0-day default.
		assertTrue(out.endsWith("<input type=\"hidden\" name=\"key\" value=\"\">\n<label>Days of history <input name=\"historyDays\" value=\"0\">"
				+ "</label>\n<button>Save</button></form>\n"), out);
	}

	@Test
	public void pageReports() {
		String notViewed = "GET " + A + "pages-not-viewed-report.action spaceKey=DOC daysNotViewed=";
		// After 101 is viewed, the same report gives no Guide row at daysNotViewed=0 and a Guide
		// row at -1, so the sign of the cutoff changes what is listed.
		String out = Scripts.run("view 101", notViewed + "0", notViewed + "-1");
		assertFalse(after(out, notViewed + "0").contains("Guide"), out);
		assertTrue(after(out, notViewed + "-1").contains("<tr><td>Guide</td><td>DOC</td><td>0</td></tr>"), out);
	}

	@Test
	public void spaceReportsAndAdmin() {
		String notViewed = "GET " + A + "spaces-not-viewed-report.action daysNotViewed=-1";
		String out = Scripts.run("space ARC admins=alice", "page 300 ARC \"Old\"", "view 101", "view 100", "view 300",
				"view 101", SPACE_REPORT, notViewed, "GET " + A + "space-activity-admin.action");
		// DOC's 3 views are 101 twice and 100 once; ARC's 1 is page 300.
		assertTrue(out.contains("<tr><td>DOC</td><td>3</td></tr>\n<tr><td>ARC</td><td>1</td></tr>"), out);
		// At daysNotViewed=-1 even DOC, which was just viewed, is listed, with 0 in its last cell.
		assertTrue(after(out, notViewed).contains("<td>DOC</td><td>0</td>"), out);
		assertTrue(out.contains("<li><a href=\"create-baseline-space-activity.action\">Create baseline activity records</a></li>"), out);
	}

	@Test
	public void baselineActivityRecords() {
		String page = "GET " + A + "create-baseline-page-activity.action spaceKey=DOC";
		String space = "GET " + A + "create-baseline-space-activity.action";
		// The page baseline is limited to DOC, so page 300 in ARC gets no baseline view there, and
		// ARC's single view comes from the space baseline. DOC's 2 are 101's real view plus 100's
		// baseline view.
		String out = Scripts.run("space ARC admins=alice", "page 300 ARC \"Old\"", "view 101", page, page, PAGE_REPORT,
				space, space, SPACE_REPORT);
		// each page without activity gets one view, once; 101 keeps its own view
		assertTrue(after(out, PAGE_REPORT).contains("<tr><td>100</td><td>1</td></tr>\n<tr><td>101</td><td>1</td></tr>\n</table>"), out);
		// only the space without activity gets a baseline view, once
		assertTrue(after(out, SPACE_REPORT).contains("<tr><td>DOC</td><td>2</td></tr>\n<tr><td>ARC</td><td>1</td></tr>\n</table>"), out);
	}

	/**
	 * Records older than the history days are purged in spaces with activity on; the last kept day
	 * and spaces with activity off are left.
	 */
	@Test
	public void purgeDropsOnlyOldRecordsOfEnabledSpaces() {
		String doc = "GET " + A + "page-view-count-report.action spaceKey=DOC days=30";
		String off = "GET " + A + "page-view-count-report.action spaceKey=OFF days=30";
		// OFF is enabled with 1 history day while page 300 is viewed, then set to 0 days just
		// before the purge job runs.
		String out = Scripts.run("space OFF admins=alice", "page 300 OFF \"Off\"",
				"POST " + A + "save-page-activity-space.action key=DOC historyDays=1",
				"POST " + A + "save-page-activity-space.action key=OFF historyDays=1", "view 101", "view 300", "pass 7",
				"view 101", "pass 1", "view 101", "pass 1", "POST " + A + "save-page-activity-space.action key=OFF historyDays=0",
				doc, "job purgePageViewRecordsJob", doc, off);
		// views 9, 2 and 1 days ago: the one of the last kept day stays
		assertTrue(out.contains("<tr><td>101</td><td>3</td></tr>"), out);
		// After the purge, only the newest view of 101 is left.
		assertTrue(after(out, doc).contains("<tr><td>101</td><td>1</td></tr>"), out);
		// OFF's record of page 300 is 9 days old at purge time, well beyond 1 history day. It
		// survives because OFF was switched off before the job ran.
		assertTrue(after(out, off).contains("<tr><td>300</td><td>1</td></tr>"), out);
	}

	@Test
	public void eraseHistory() {
		// Page 101 gets a second version and a.txt gets two versions. Page 100 also gets a second
		// version, which only the later space erase removes.
		String out = Scripts.run("edit 101 body=\"<p>v2</p>\"", "attach 101 a.txt", "attach 101 a.txt",
				"edit 100 body=\"<p>v2</p>\"", "show 101", "GET " + A + "erase-page-history.action pageId=101",
				"POST " + A + "erase-page-history.action pageId=101", "show 101", "show 100",
				"GET " + A + "erase-space-history.action key=DOC", "POST " + A + "erase-space-history.action key=DOC", "show 100");
		// erasing takes a POST: a link or an image cannot do it
		assertTrue(out.contains("error: GET not permitted for /plugins/contentflow/erase-page-history.action"), out);
		assertTrue(out.contains("error: GET not permitted for /plugins/contentflow/erase-space-history.action"), out);
		// Before erasing, page 101 lists version 1 as history, and a.txt, now at version 2, keeps
		// its version 1.
		assertTrue(out.contains("history: [1]\nattachment a.txt version 2 history [1]"), out);
		// the page's old versions (and 100's before the space erase) were there: "history: [1]" twice
		assertEquals(2, out.split("history: \\[1]").length - 1, out);
		// Erasing keeps a.txt at its current version 2 but empties its history.
		assertTrue(after(out, "show 101").contains("attachment a.txt version 2 history []"), out);
		assertFalse(after(out, "show 101").contains("history: "), out);
		assertFalse(after(out, "show 100").contains("history: "), out);
	}

	@Test
	public void insufficientPermissions() {
		String out = Scripts.run("as bob", PAGE_REPORT,
				"GET " + A + "pages-not-viewed-report.action spaceKey=DOC daysNotViewed=0", SPACE_REPORT,
				"GET " + A + "spaces-not-viewed-report.action daysNotViewed=0", "GET " + A + "space-activity-admin.action",
				"GET " + A + "create-baseline-page-activity.action spaceKey=DOC",
				"POST " + A + "erase-page-history.action pageId=101", "POST " + A + "erase-space-history.action key=DOC");
		// Eight commands follow "as bob": four reports, the admin page, the page baseline and both
		// erasures. Each must be refused with the permission error.
		assertEquals(8, out.split("action error: You do not have permission to do this.").length - 1, out);
	}
}
