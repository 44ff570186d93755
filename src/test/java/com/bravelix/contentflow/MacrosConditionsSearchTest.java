/*
 * Checks the plugin's macros, web-item conditions, search index fields and page-view template
 * context by running command scripts and comparing parts of their output. Three shared script
 * fragments set up a global publishing workflow with one reviewer, document identifiers in DOC
 * starting at number 7, and an "In Review" status on page 101. Some tests retarget these fragments
 * with String.replace before running them. The local after helper cuts out one command's output,
 * which is then compared either exactly or by substring.
 */
package com.bravelix.contentflow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Macros, web item conditions, search fields and the template helper (J41-J43, J45).
 */
class MacrosConditionsSearchTest {
	/**
	 * Each \\\" in the source puts a backslash and quote into the script line, so the JSON quotes
	 * survive inside the outer quoted json value. macrosJ41 edits the text "[{\\\"reviewers" with
	 * replace, so that exact substring must stay here.
	 */
	static final String FLOW = "POST /plugins/contentflow/save-flow.action json=\"{\\\"name\\\":\\\"Flow\\\","
			+ "\\\"visibility\\\":\\\"GLOBAL\\\",\\\"publishing\\\":true,"
			+ "\\\"approvalSteps\\\":[{\\\"reviewers\\\":[{\\\"username\\\":\\\"bob\\\"}]}]}\"";
	static final String DOC_IDS = "POST /plugins/contentflow/save-document-identifiers-space.action key=DOC libraryCode=LIB "
			+ "documentIdentifierPattern=-NN nextDocumentNumber=7";
	/**
	 * Holds two script lines split by a newline: add the status, then set it on page 101. The only
	 * 101 in it is what macrosJ41 turns into 100.
	 */
	static final String STATUS = "POST /plugins/contentflow/add-page-status.action description=\"In Review\" label=in-review\n"
			+ "POST /plugins/contentflow/save-page-status.action pageId=101 statusKey=1";

	/** The part of the output after the command line. */
	static String after(String out, String command) {
		// Finds only the first echo of the command, so tests that repeat a command make it unique
		// with a dummy parameter such as x=1. For example, with out "> a\nx\n> b\ny\n", after(out,
		// "a") is "x" and after(out, "b") is "y".
		int at = out.indexOf("> " + command + "\n");
		assertTrue(at >= 0, command);
		// Skips the two characters of "> ", the command itself and its newline, hence the +3.
		String rest = out.substring(at + command.length() + 3);
		int next = rest.indexOf("\n> ");
		// When the command is the last one, there is no following echo, so only the trailing
		// newline is dropped; this lets exact equals checks work.
		return next < 0 ? rest.replaceFirst("\n$", "") : rest.substring(0, next);
	}

	@Test
	void macrosJ41() {
		// Page 102 under 101 gives page 100 two descendants. Two comments and two views give
		// counts of 2. The flow is given pageStatusId 1 on its step before workflow 2 is applied
		// to 101.
		String out = Scripts.run("page 102 DOC \"Deep\" parent=101", "comment 100 \"hi\"", "comment 100 \"ho\"", "view 100",
				"view 100", STATUS.replace("101", "100"), FLOW.replace("[{\\\"reviewers", "[{\\\"pageStatusId\\\":1,\\\"reviewers"),
				"POST /plugins/contentflow/create-workflow.action pageId=101 workflowId=2",
				"POST /plugins/contentflow/save-content-owner.action pageId=100 userName=bob",
				"macro page-comment-count page=100", "macro page-descendant-count page=100",
				"macro page-metadata page=100 show-page-status=true show-page-owner=true", "macro page-view-count page=100",
				"macro space-workflow-status page=100", "macro workflow-status page=101");
		assertTrue(after(out, "macro page-comment-count page=100").equals("<p>2</p>"), out);
		assertTrue(after(out, "macro page-descendant-count page=100").equals("<p>2</p>"), out);
		assertTrue(out.contains("<li class=\"page-status in-review\">In Review</li><li class=\"page-owner\">bob</li>"), out);
		assertTrue(after(out, "macro page-view-count page=100").equals("<p>2</p>"), out);
		assertTrue(out.contains("<tr><td>Guide</td><td>Flow</td><td>in-review</td></tr>"), out);
		// No edit has happened since the workflow started, so the macro reports Published;
		// macroRules shows that an edit turns this into Draft.
		assertTrue(after(out, "macro workflow-status page=101").equals("Published"), out);
	}

	@Test
	void macroRules() {
		// The default publish-date rendering spells out the month name, while publish-date-format
		// switches to the given pattern. Bob is the flow's only reviewer, so his approval of 102
		// takes that page out of the space status table.
		String out = Scripts.run("page 102 DOC \"Deep\" parent=101", "blog 200 DOC \"News\"", FLOW,
				"POST /plugins/contentflow/create-workflow.action pageId=101 workflowId=2",
				"POST /plugins/contentflow/create-workflow.action pageId=102 workflowId=2",
				"POST /plugins/contentflow/save-publish-date.action pageId=101 publishDate=2024-03-05",
				"POST /plugins/contentflow/save-content-owner-space.action key=DOC userName=bob",
				"macro page-descendant-count page=100 immediate-children-only=true", "macro page-descendant-count page=200",
				"macro page-metadata page=101", "macro page-metadata page=101 show-publish-date=true show-space-owner=true",
				"macro page-metadata page=101 show-publish-date=true publish-date-format=yyyy/MM/dd",
				"edit 101 body=\"<p>v2</p>\"", "macro workflow-status page=101",
				"as bob", "POST /plugins/contentflow/approve.action pageId=102", "as alice",
				"macro space-workflow-status page=100");
		assertTrue(after(out, "macro page-descendant-count page=100 immediate-children-only=true").equals("<p>1</p>"), out);
		assertTrue(after(out, "macro page-descendant-count page=200").equals("<p>0</p>"), out);
		// With no show flags the macro still renders the list element, just empty.
		assertTrue(after(out, "macro page-metadata page=101").equals("<ul class=\"page-metadata\">\n</ul>"), out);
		assertTrue(out.contains("<li class=\"publish-date\">March 05, 2024</li><li class=\"space-owner\">bob</li></ul>"), out);
		assertTrue(out.contains("<li class=\"publish-date\">2024/03/05</li></ul>"), out);
		assertTrue(after(out, "macro workflow-status page=101").equals("Draft"), out);
		String status = after(out, "macro space-workflow-status page=100");
		assertTrue(status.contains("<td>Guide</td>") && !status.contains("<td>Deep</td>"), out);
	}

	@Test
	void conditionsJ42() {
		String out = Scripts.run("page 102 DOC \"Deep\" parent=101", DOC_IDS,
				"POST /plugins/contentflow/save-document-identifier.action pageId=101 documentIdentifier=3", FLOW,
				"POST /plugins/contentflow/create-workflow.action pageId=101 workflowId=2", "edit 101 body=\"<p>v2</p>\"",
				"items page=101");
		// A newline is put in front so that the first item line also matches the "\n" + key form
		// used below.
		String items = "\n" + after(out, "items page=101");
		for (String key : new String[] { "apply-workflow", "page-workflow", "remove-workflow", "view-published",
				"document-identifier", "page-document-identifier", "space-document-identifiers" }) {
			assertTrue(items.contains("\n" + key + " \""), key + "\n" + out);
		}
		assertTrue(items.contains("/pages/viewpage.action?pageId=101&published=true"), out);
		assertFalse(items.contains("view-draft"), out);
	}

	@Test
	void workflowConditionRules() {
		// The restrict line bars bob from editing 101. The x=1 and x=2 parameters only keep the
		// items commands distinct for after.
		String out = Scripts.run("restrict 101 edit alice", "as bob", "items page=101", "as alice", FLOW,
				"POST /plugins/contentflow/create-workflow.action pageId=101 workflowId=2", "items page=101 x=1",
				"as bob", "items page=101 x=2", "as alice", "edit 101 body=\"<p>v2</p>\"", "items page=101 published=true",
				"POST /plugins/contentflow/disable-workflows.action spaceKey=DOC", "items page=100");
		String before = after(out, "items page=101");
		assertFalse(before.contains("\npage-workflow \"") || before.contains("remove-workflow"), out);
		String applied = after(out, "items page=101 x=1");
		assertTrue(applied.contains("remove-workflow") && !applied.contains("view-published"), out);
		// Bob is the flow's reviewer, so he gets the page-workflow item even without edit rights.
		assertTrue(after(out, "items page=101 x=2").contains("\npage-workflow \""), out);
		String published = after(out, "items page=101 published=true");
		// On the published version the condition offers the draft link instead.
		assertTrue(published.contains("view-draft") && !published.contains("view-published"), out);
		assertFalse(after(out, "items page=100").contains("apply-workflow"), out);
	}

	@Test
	void documentIdentifierConditionRules() {
		String out = Scripts.run("page 102 DOC \"Deep\" parent=101", "items page=101", DOC_IDS, "items page=100",
				"items page=102", "POST /plugins/contentflow/save-document-identifier.action pageId=101 documentIdentifier=3",
				"items page=102 x=1");
		assertFalse(after(out, "items page=101").contains("space-document-identifiers"), out);
		String home = after(out, "items page=100");
		// The trailing space and quote stop "space-document-identifiers" from matching, because
		// that key ends in "s" before its space.
		assertTrue(home.contains("space-document-identifiers") && !home.contains("document-identifier \""), out);
		// Page 102's parent 101 has no identifier yet, so 102 gets no identifier item; once 101 is
		// numbered, 102 does.
		assertFalse(after(out, "items page=102").contains("document-identifier \""), out);
		String deep = after(out, "items page=102 x=1");
		assertTrue(deep.contains("document-identifier \"") && !deep.contains("page-document-identifier"), out);
	}

	@Test
	void searchFieldsJ43() {
		String out = Scripts.run(DOC_IDS, STATUS,
				"POST /plugins/contentflow/save-document-identifier.action pageId=101 documentIdentifier=42",
				"POST /plugins/contentflow/save-publish-date.action pageId=101 publishDate=2024-03-05",
				"POST /plugins/contentflow/save-adopted-by.action pageId=101 adoptedByKeys=2 adoptedByKeys=1 adoptedByKeys=9",
				"index 101");
		// Three adoption keys are sent but only two names reach the field. The number 42 is
		// indexed both as LIB-42 and as the padded 00042. The title carries the identifier.
		assertTrue(after(out, "index 101").equals("adoptedBy: Engineering, IT\ndocumentId: LIB-42\npageDocumentNumber: 00042\n"
				+ "published: 2024-03-05\nstatus: In Review\ntitle: LIB-42 Guide"), out);
	}

	@Test
	void searchFieldRules() {
		String out = Scripts.run(DOC_IDS, "blog 200 DOC \"News\"",
				"POST /plugins/contentflow/save-publish-date.action pageId=200 publishDate=2024-01-02", "index 200",
				"index 101");
		// Even with identifiers enabled in DOC, the blog post gets only published and an empty
		// status.
		assertTrue(after(out, "index 200").equals("published: 2024-01-02\nstatus: "), out);
		String page = after(out, "index 101");
		assertTrue(page.startsWith("published: ") && page.endsWith("status: ") && !page.contains("documentId"), out);
	}

	@Test
	void velocityContextJ45() {
		String out = Scripts.run(DOC_IDS, STATUS,
				"POST /plugins/contentflow/save-document-identifier.action pageId=101 documentIdentifier=4",
				"POST /plugins/contentflow/save-publish-date.action pageId=101 publishDate=2024-03-05",
				"GET /pages/viewpage.action?pageId=101",
				"POST /plugins/contentflow/save-content-owner.action pageId=101 userName=bob",
				"GET /pages/viewpage.action?pageId=101&x=1");
		// Before any owner is saved, the context reports alice; the second view after saving bob
		// shows him instead.
		assertTrue(after(out, "GET /pages/viewpage.action?pageId=101").contains("<li>Status: In Review</li>\n"
				+ "<li>Publish date: 03/05/2024</li>\n<li>Owner: alice</li>\n<li>Document identifier: LIB-04</li>"), out);
		assertTrue(after(out, "GET /pages/viewpage.action?pageId=101&x=1").contains("<li>Owner: bob</li>"), out);
	}
}
