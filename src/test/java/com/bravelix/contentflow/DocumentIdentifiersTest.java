/*
 * Drives the document identifier actions through Scripts.run and checks the combined text output,
 * where each command appears as "> command" followed by what it produced. Each test chains space
 * setup, page creation and GET or POST actions, so later steps see the state earlier ones left.
 * Single command outputs are read back with after. The enable helper is the usual first step: it
 * gives space DOC the library code LIB, a caller-chosen pattern and next number 3, so the first
 * page numbered afterwards gets 3.
 */
package com.bravelix.contentflow;

import static com.bravelix.contentflow.Scripts.after;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Document identifiers: space settings, a page's identifier, numbering and the redirect (J24-J27).
 */
public class DocumentIdentifiersTest {
	private static final String A = "/plugins/contentflow/";

	/** Turns identifiers on in DOC with the pattern, the next number being 3. */
	private static String enable(String pattern) {
		// Builds one POST line. With the pattern -NN-NN the settings page then shows the sample
		// LIB-03: the next number 3 filled into two digits.
		return "POST " + A + "save-document-identifiers-space.action key=DOC libraryCode=LIB documentIdentifierPattern="
				+ pattern + " nextDocumentNumber=3";
	}

	@Test
	public void spaceSettingsClashAndReindex() {
		String view = "GET " + A + "document-identifiers-space.action key=DOC";
		// Order matters. DOC claims LIB before OPS tries it. Page 102 is created while the code is
		// still LIB. Index 102 runs once before and once after the reindex, so both identifiers
		// can be compared.
		String out = Scripts.run("space OPS admins=alice", enable("-NN-NN"), view, "page 102 DOC \"Plan\" parent=100",
				"POST " + A + "save-document-identifiers-space.action key=OPS libraryCode=LIB documentIdentifierPattern=-NN",
				"POST " + A + "save-document-identifiers-space.action key=DOC libraryCode=NEW documentIdentifierPattern=-NN",
				"POST " + A + "save-document-identifiers-space.action key=DOC libraryCode=NEW nextDocumentNumber=", "index 102", "GET " + A + "reindex-document-identifiers.action key=DOC", "index 102");
		String saved = after(out, view);
		assertTrue(saved.contains("name=\"libraryCode\" value=\"LIB\"") && saved.contains("name=\"nextDocumentNumber\" value=\"3\"")
				&& saved.contains("<p>Sample: LIB-03</p>"), out);
		// Library codes must differ between spaces: the OPS save is refused because DOC, titled
		// Documentation, already holds LIB.
		assertTrue(out.contains("result: error\naction error: Library code LIB is used by space Documentation"), out);
		// An empty nextDocumentNumber yields input, not error, and the form is shown again with
		// the field message above it.
		assertTrue(after(out, "POST " + A + "save-document-identifiers-space.action key=DOC libraryCode=NEW nextDocumentNumber=")
				.contains("result: input\naction error: Invalid field value for field \"nextDocumentNumber\".\n<p class=\"error\">"
						+ "Invalid field value for field \"nextDocumentNumber\".</p>\n<form"), out);
		// The rename to NEW comes before the first index 102, yet that index still shows LIB-03;
		// only the index taken after the reindex action shows NEW-03.
		assertTrue(out.substring(out.indexOf("> index 102"), out.indexOf("> GET " + A + "reindex")).contains("documentId: LIB-03")
				&& after(out, "index 102").contains("documentId: NEW-03"), out);
	}

	@Test
	public void pageIdentifierViewSaveAndSample() {
		// The sample is built from the code, pattern and number in the request rather than from
		// the space's saved LIB settings, as the ABC prefix in the expected output shows.
		String out = Scripts.run(enable("-NN-NN"), "GET " + A + "document-identifier.action pageId=101",
				"POST " + A + "save-document-identifier.action pageId=101 documentIdentifier=7", "show 101",
				"GET " + A + "compose-sample-document-identifier.action pageId=101 libraryCode=ABC documentIdentifierPattern=-A.NNN nextDocumentNumber=28");
		assertTrue(out.contains("value=\"\"></label>\n<button>Save</button></form>\n<p>Next document number: 3</p>"), out);
		// The saved number 7 is filled into the pattern's first two-digit group, giving LIB-07,
		// and that identifier is put in front of the title Guide.
		assertTrue(out.contains("property documentId: LIB-07\n") && out.contains("property title: LIB-07 Guide"), out);
		assertTrue(out.contains("result: success\nABC-AB.001"), out);
	}

	@Test
	public void pageIdentifierErrors() {
		String view = "GET " + A + "document-identifier.action pageId=101";
		// The first view runs before enable, so it gets the not-enabled error. Page 102, created
		// after enabling, takes the next number 3, so the later save of 3 on page 101 collides
		// with it.
		String out = Scripts.run(view, enable("-NN"), "page 102 DOC \"Plan\" parent=100",
				"POST " + A + "save-document-identifier.action pageId=101 documentIdentifier=3",
				"POST " + A + "save-document-identifier.action pageId=101 documentIdentifier=x7",
				"GET " + A + "document-identifier.action pageId=100", "restrict 101 edit alice", "as bob",
				"POST " + A + "save-document-identifier.action pageId=101 documentIdentifier=9");
		assertTrue(out.contains("action error: Document identifiers are not enabled in this space."), out);
		assertTrue(out.contains("result: error\naction error: The identifier LIB-03 is already used by page Plan."), out);
		assertTrue(out.contains("result: error\naction error: The document number must be a whole number."), out);
		assertTrue(after(out, "GET " + A + "document-identifier.action pageId=100").contains("not enabled in this space"), out);
		assertTrue(out.contains("result: input\naction error: You do not have permission to do this."), out);
	}

	@Test
	public void newPagesAreNumbered() {
		// Page 102 exists before enabling and stays unnumbered. Page 103 takes 3 as LIB-003, and
		// its children 104 and 105 take the letters a and b from the trailing -a group rather than
		// new numbers.
		String out = Scripts.run("page 102 DOC \"Old\" parent=100", enable("-NNN-a"), "page 103 DOC \"A\" parent=100",
				"page 104 DOC \"B\" parent=103", "page 105 DOC \"C\" parent=103", "page 106 DOC \"D\" parent=102",
				"blog 200 DOC \"News\"", "show 104", "show 105", "show 106", "show 200",
				"GET " + A + "document-identifiers-space.action key=DOC");
		assertTrue(out.contains("property title: LIB-003-a B") && out.contains("property title: LIB-003-b C"), out);
		// an unnumbered parent and blog posts give no number
		assertFalse(out.substring(out.indexOf("> show 106")).contains("property"), out);
		// Only page 103 drew from the counter, so the next number moved from 3 to 4.
		assertTrue(out.contains("name=\"nextDocumentNumber\" value=\"4\""), out);
	}

	@Test
	public void numberingSkipsTakenIdentifiersAndChangesFollowDescendants() {
		// Page 101 must hold 4 before 102 and 103 are created, so that handing out 3 and then 4
		// has to step past the taken value. Renumbering 103 afterwards checks that its child
		// follows.
		String out = Scripts.run(enable("-NN"), "POST " + A + "save-document-identifier.action pageId=101 documentIdentifier=4",
				"page 102 DOC \"A\" parent=100", "page 103 DOC \"B\" parent=100", "page 104 DOC \"C\" parent=103", "show 103",
				"POST " + A + "save-document-identifier.action pageId=103 documentIdentifier=8", "show 102", "show 104");
		assertTrue(out.contains("property documentId: LIB-03\n"), out);
		// 4 is taken by 101, so 103 gets 5; with the pattern used up the child's number follows unpadded
		assertTrue(out.contains("property documentId: LIB-05\n") && out.contains("property documentId: LIB-08-1\n"), out);
	}

	@Test
	public void documentRedirect() {
		// With -NN-NN, page 102 becomes LIB-03 and its child 103 becomes LIB-03-01, the identifier
		// the redirect is asked for.
		String out = Scripts.run(enable("-NN-NN"), "page 102 DOC \"Plan\" parent=100", "page 103 DOC \"Step\" parent=102",
				"GET /document/LIB-03-01", "GET /document/LIB-03-02", "GET /document/XYZ-01");
		assertTrue(out.contains("> GET /document/LIB-03-01\nredirect: /pages/viewpage.action?pageId=103"), out);
		// An identifier no page holds falls through to no action, whether its library code is
		// known or not.
		assertTrue(out.contains("error: no action /document/LIB-03-02") && out.contains("error: no action /document/XYZ-01"), out);
	}
}
