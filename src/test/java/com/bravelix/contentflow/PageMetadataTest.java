/*
 * Exercises page statuses (admin list, setting one on a page), publish dates, content owners and
 * adoption scopes through command scripts. It asserts on rendered forms, action results and index
 * output. STATUSES is run first wherever the stored default statuses are needed. DENIED is the
 * message expected when bob, who lacks the rights, calls an admin action.
 */
package com.bravelix.contentflow;

import static com.bravelix.contentflow.Scripts.after;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Page metadata: page statuses, publish date, content owner and adoption (J19-J23).
 */
public class PageMetadataTest {
	private static final String A = "/plugins/contentflow/";
	/** The admin screen; its first showing stores the default statuses 1-3. */
	private static final String STATUSES = "GET " + A + "page-status-admin.action";
	private static final String DENIED = "action error: You do not have permission to do this.";

	@Test
	public void pageStatusAdminAddSaveRemove() {
		// The added status takes key 4, after the defaults 1-3, and is then renamed through that
		// key. Removal is tried once by GET and once by POST.
		String out = Scripts.run(STATUSES, "POST " + A + "add-page-status.action description=Review label=review",
				"POST " + A + "update-page-status.action key=4 description=Reviewed label=reviewed",
				"GET " + A + "remove-page-status.action key=3", "POST " + A + "remove-page-status.action key=3");
		assertTrue(out.contains("value=\"4\"><input name=\"description\" value=\"Review\"><input name=\"label\" value=\"review\">"), out);
		assertTrue(out.contains("<input name=\"description\" value=\"Reviewed\"><input name=\"label\" value=\"reviewed\">"), out);
		// removing takes a POST: a link or an image cannot do it
		assertTrue(after(out, "GET " + A + "remove-page-status").startsWith("GET " + A + "remove-page-status.action key=3\n"
				+ "error: GET not permitted"), out);
		String removed = after(out, "POST " + A + "remove-page-status.action key=3");
		// After the POST, the list no longer shows Deprecated while Draft remains.
		assertTrue(removed.contains("result: success") && !removed.contains("Deprecated") && removed.contains("Draft"), out);
	}

	@Test
	public void pageStatusAdminErrors() {
		String remove = "POST " + A + "remove-page-status.action key=1";
		// Status 1 is put on page 101 first so that removing it is refused as in use. Key 99
		// matches nothing. The last STATUSES runs as bob.
		String out = Scripts.run(STATUSES, "POST " + A + "save-page-status.action pageId=101 statusKey=1", remove,
				"POST " + A + "update-page-status.action key=1 description=",
				"POST " + A + "remove-page-status.action key=99", "as bob", STATUSES);
		// The refused removal shows the form again with the error paragraph, rather than only
		// reporting the error.
		assertTrue(after(out, remove).contains("action error: Unable to delete PageStatus: null because one or more pages is using it."
				+ "\n<p class=\"error\">"), out);
		assertTrue(out.contains("<td>in use</td>") && out.contains("action error: Name cannot be blank."), out);
		assertTrue(out.contains("no PageStatus was found with matching id: 99"), out);
		// The denied message appears only in bob's run of the admin screen.
		assertTrue(after(out, STATUSES).contains(DENIED), out);
	}

	@Test
	public void setPageStatusUnlessWorkflowActive() {
		// The status is set before the workflow starts. The second items listing and the last save
		// come after it, so both see the active workflow.
		String out = Scripts.run(STATUSES, "POST " + A + "save-page-status.action pageId=101 statusKey=2",
				"GET " + A + "page-status-metadata.action pageId=101", "show 101", "index 101", "items page=101",
				"POST " + A + "create-workflow.action pageId=101 workflowId=1", "items page=101",
				"POST " + A + "save-page-status.action pageId=101 statusKey=3");
		assertTrue(after(out, "GET").contains("<option value=\"2\" selected>Published</option>"), out);
		// Setting status 2 adds its label to the page and its name to the index.
		assertTrue(out.contains("labels: [published]") && out.contains("status: Published"), out);
		// The page-status item must appear in the first items output but be missing from the one
		// after the workflow is applied.
		String item = "page-status \"Page status\" " + A + "page-status-metadata.action?pageId=101";
		assertTrue(out.contains(item) && !after(out, "items").contains(item), out);
		assertTrue(out.contains("result: error\naction error: Page status changes aren't allowed for Guide"), out);
	}

	@Test
	public void publishDateViewSaveAndBadFormat() {
		String view = "GET " + A + "publish-date.action pageId=101";
		String out = Scripts.run("POST " + A + "save-publish-date.action pageId=101 publishDate=2024-03-05",
				"POST " + A + "save-publish-date.action pageId=101 publishDate=2025-13-45", view, "index 101");
		assertTrue(out.contains("result: error\naction error: The publish date is not in a valid format."), out);
		// The invalid month and day are rejected, and the earlier value stays in both the form and
		// the index.
		assertTrue(after(out, view).contains("name=\"publishDate\" value=\"2024-03-05\"")
				&& out.contains("published: 2024-03-05"), out);
	}

	@Test
	public void contentOwnerOfPageAndSpace() {
		String space = "GET " + A + "content-owner-space.action key=DOC";
		// The page owner and the space owner are stored separately. The save of an unknown user
		// comes last so that the space view can show it did not replace alice.
		String out = Scripts.run("POST " + A + "save-content-owner.action pageId=101 userName=bob",
				"GET " + A + "content-owner.action pageId=101",
				"POST " + A + "save-content-owner-space.action key=DOC userName=alice",
				"POST " + A + "save-content-owner-space.action key=DOC userName=nobody", space);
		assertTrue(after(out, "GET " + A + "content-owner.action").contains("<p>Owner: bob (bob)</p>"), out);
		assertTrue(out.contains("result: error\naction error: No such user."), out);
		assertTrue(after(out, space).contains("<p>Owner: alice (alice)</p>"), out);
	}

	@Test
	public void adoptionScopesAndPageAdoption() {
		String admin = "GET " + A + "page-adoption-admin.action";
		// The script text "Sup\\\\port" in Java arrives as a single backslash in the stored name,
		// as the later checks expect. Keys 2 and 5 are chosen on page 101, leaving 1 unchecked.
		String out = Scripts.run("POST " + A + "add-adoption-scope.action description=Legal",
				"POST " + A + "update-adoption-scope.action key=2 description=\"Sup\\\\port\"",
				"GET " + A + "remove-adoption-scope.action key=4",
				"POST " + A + "save-adopted-by.action pageId=101 adoptedByKeys=2 adoptedByKeys=5",
				"GET " + A + "page-adoption.action pageId=101", "index 101", admin, "as bob",
				"POST " + A + "add-adoption-scope.action description=X");
		String page = after(out, "GET " + A + "page-adoption.action");
		assertTrue(page.contains("value=\"2\" checked> Sup\\port") && page.contains("value=\"5\" checked> Legal")
				&& page.contains("value=\"1\"> Engineering") && !page.contains("Sales"), out);
		// The index joins the chosen scope names with a comma and a space.
		assertTrue(out.contains("adoptedBy: Sup\\port, Legal"), out);
		String scopes = after(out, admin);
		// Scope 2 is marked in use, while unused scope 1 gets a plain removal link.
		assertTrue(scopes.contains("value=\"Sup\\port\"><button>Save</button></form></td>\n<td>in use</td>")
				&& scopes.contains("<a href=\"remove-adoption-scope.action?key=1\">"), out);
		assertTrue(after(out, "POST " + A + "add-adoption-scope.action description=X").contains(DENIED), out);
	}
}
