/*
 * Checks the workflow template screens and actions by running host scripts on the SETUP host and
 * cutting out each command's output with Scripts.after, which returns the last run of a command.
 * Workflow 1 is the global "Page Preview" template installed on start, so a template created in a
 * test gets id 2. Some tests also read ReviewerAO rows through PluginStartTest.ao(), or build a
 * workflow straight from JSON, to check the stored state behind the screens. Commands that need
 * admin rights run as alice unless a line switches to bob or carol.
 */
package com.bravelix.contentflow;

import static com.bravelix.contentflow.Scripts.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.model.ao.ReviewerAO;

import java.util.Arrays;
import java.util.List;

import net.java.ao.Query;

import org.junit.jupiter.api.Test;

/**
 * Workflow templates: global and space screens, creating from the form or JSON, viewing, deleting,
 * the automatic workflow and the space and global switches (J01-J09).
 */
public class WorkflowTemplatesTest {
	private static final String A = "/plugins/contentflow/";
	/**
	 * Creates the first template of a test, which is why VIEW and the later updates use
	 * workflowId=2.
	 */
	private static final String LEGAL = "POST " + A + "save-workflow.action name=Legal visibility=SPACE spaceKey=DOC";
	private static final String VIEW = "GET " + A + "view-workflow.action workflowId=2";
	private static final String LIST = "GET " + A + "view-workflows.action spaceKey=DOC";
	private static final String GLOBAL = "GET " + A + "global-workflows.action";
	private static final String ITEMS = "items page=101";

	/** A save-flow request with the (lenient, single-quoted) JSON. */
	private static String flow(String json) {
		// The JSON sits inside double quotes in the script line, so the JSON passed in must quote
		// its strings with single quotes.
		return "POST " + A + "save-flow.action json=\"" + json + "\"";
	}

	@Test
	public void globalWorkflowsScreenAndDefaultWorkflow() {
		// Workflow 1 is deleted before the global screen is shown, so "Page Preview" is absent
		// there. carol then regenerates it and it gets id 3, after Cat's id 2.
		String out = Scripts.run("user carol admin email=carol@bravelix.com",
				"POST " + A + "save-workflow.action name=Cat visibility=SPACE_CATEGORIES spaceCategories=eng",
				"POST " + A + "delete-space-template.action workflowId=1", GLOBAL, "as carol",
				"GET " + A + "generate-default-workflow.action");
		assertTrue(after(out, GLOBAL).contains("workflowId=2\">Cat</a></td><td>SPACE_CATEGORIES"), out);
		assertFalse(after(out, GLOBAL).contains("Page Preview"), out);
		assertTrue(after(out, "GET " + A + "generate").contains("result: success\n<h1>Workflows</h1>\n<table>\n"
				+ "<tr><td><a href=\"view-workflow.action?workflowId=3\">Page Preview</a></td><td>GLOBAL</td><td>publishing"), out);
	}

	@Test
	public void spaceWorkflowsScreens() {
		// Legal belongs to ENG, so DOC's space screen lists the global template but not Legal.
		String out = Scripts.run("space ENG admins=alice", LEGAL.replace("DOC", "ENG"),
				"GET " + A + "space-workflows.action key=DOC", "GET " + A + "view-workflows.action spaceKey=ENG");
		String doc = after(out, "GET " + A + "space-workflows");
		assertTrue(doc.contains("Page Preview</a></td><td>GLOBAL") && !doc.contains("Legal"), out);
		assertTrue(after(out, "GET " + A + "view-workflows").contains("<tr><td><a href=\"view-workflow.action?workflowId=2\">"
				+ "Legal</a></td><td>SPACE</td><td></td>"), out);
	}

	@Test
	public void createWorkflowFromForm() {
		// removePermissionsName with removePermissionsUser=true adds the user bob to the "Who may
		// remove" line.
		String out = Scripts.run(LEGAL + " publishing=true removePermissionsName=bob removePermissionsUser=true", VIEW, LIST);
		assertTrue(after(out, VIEW).contains("<h1>Legal</h1>\n<p>SPACE, publishing</p>\n<p>Who may remove: bob</p>"
				+ "<ol>\n<li><ul></ul></li>\n</ol>"), out);
		assertTrue(after(out, LIST).contains("workflowId=2\">Legal</a></td><td>SPACE</td><td>publishing"), out);
	}

	@Test
	public void createAndUpdateFromJson() throws Exception {
		// In step 2, reviewer 2 becomes the group writers, and two reviewers with id 0 are added
		// after it. Step 3 is sent with no reviewers, and a new step holding bob is added; the
		// view afterwards lists two steps.
		String update = flow("{id:2,name:'Renamed',approvalSteps:[{id:2,reviewers:[{id:2,groupname:'writers'},{id:0,groupname:'editors'},"
				+ "{id:0,username:'bob'}]},"
				+ "{id:3,reviewers:[]},{id:0,reviewers:[{username:'bob'}]}]}").replace("json=", "workflowId=2 json=");
		String out = Scripts.run(flow("{name:'Legal',publishing:true,approvalSteps:[{id:0,reviewers:[{username:'alice'}]},"
				+ "{id:0,reviewers:[{username:'bob'}]}]}"), VIEW, update, VIEW);
		assertTrue(after(out, update).endsWith("result: success\n<p>Done.</p>"), out);
		assertTrue(out.contains("<h1>Legal</h1>\n<p>SPACE, publishing</p>\n<ol>\n<li><ul><li>alice</li></ul></li>\n"
				+ "<li><ul><li>bob</li></ul></li>\n</ol>"), out);
		// alice's entry became the group writers, and the two new reviewers follow it
		assertTrue(after(out, VIEW).contains("<h1>Renamed</h1>\n<p>SPACE</p>\n<ol>\n<li><ul><li>writers</li><li>editors</li>"
				+ "<li>bob</li></ul></li>\n<li><ul><li>bob</li></ul></li>\n</ol>"), out);
		ActiveObjects ao = PluginStartTest.ao();
		// The reviewers of step 2 are read straight from the store; positions 1, 2 and 3 match the
		// order in which they were sent.
		List<Integer> positions = Arrays.stream(ao.find(ReviewerAO.class, Query.select().where("APPROVAL_STEP_AOID = ?", 2)))
				.map(ReviewerAO::getPosition).sorted().toList();
		assertEquals(List.of(1, 2, 3), positions);
		// the workflow just made shows its steps
		Workflow made = Workflow.createWorkflow(ao, new JSONObject("{name:'Made',approvalSteps:[{id:0,reviewers:[{username:'bob'}]}]}"));
		assertEquals(1, made.getApprovalSteps().size());
	}

	@Test
	public void editViewAndFragments() {
		String edit = "GET " + A + "edit-workflow.action workflowId=1";
		// The edit screen adds a save-flow form under the same content as the view screen; the
		// view screen has none. The render actions return a single list item for a user name or a
		// group name.
		String out = Scripts.run("user carol groups=editors", edit, "GET " + A + "view-workflow.action workflowId=1",
				"GET " + A + "render-reviewer.action username=bob user=true",
				"GET " + A + "render-reviewer.action username=editors user=false",
				"GET " + A + "render-remove-permission.action username=editors");
		assertTrue(after(out, edit).contains("<h1>Page Preview</h1>\n<p>GLOBAL, publishing</p>\n<ol>\n<li><ul><li></li></ul></li>\n"
				+ "</ol>\n<form method=\"post\" action=\"save-flow.action\"><input type=\"hidden\" name=\"workflowId\" value=\"1\">"), out);
		assertFalse(after(out, "GET " + A + "view-workflow").contains("save-flow"), out);
		assertTrue(out.contains("user=true\nresult: success\n<li>bob</li>\n"), out);
		assertTrue(out.contains("user=false\nresult: success\n<li>editors</li>\n"), out);
		assertTrue(out.endsWith("username=editors\nresult: success\n<li>editors</li>\n"), out);
	}

	@Test
	public void deleteTemplateRefusedWhileInUse() {
		String delete = "POST " + A + "delete-space-template.action workflowId=2";
		// While page 101 uses the workflow, the delete is refused and Legal stays listed. After
		// remove-workflow, the last delete succeeds and Legal is gone from the list.
		String out = Scripts.run(LEGAL, "POST " + A + "create-workflow.action pageId=101 workflowId=2", delete, LIST,
				"POST " + A + "remove-workflow.action pageId=101", delete, LIST);
		assertTrue(out.contains("result: error\naction error: The workflow is in use and cannot be deleted."), out);
		assertTrue(out.contains("workflowId=2\">Legal</a>"), out);
		assertTrue(after(out, delete).startsWith("POST " + A + "delete-space-template.action workflowId=2\nresult: success"), out);
		assertFalse(after(out, LIST).contains("Legal"), out);
	}

	@Test
	public void spaceAutomaticWorkflowSetAndClear() {
		// Once the automatic template is cleared, the space list no longer shows an "Automatic
		// workflow" line.
		String out = Scripts.run(LEGAL, "POST " + A + "space-automatic-template.action spaceKey=DOC workflowId=2",
				"GET " + A + "space-workflows.action key=DOC", "POST " + A + "clear-automatic.action spaceKey=DOC", LIST);
		assertTrue(after(out, "GET " + A + "space-workflows").contains("<p>Automatic workflow: Legal</p>"), out);
		assertFalse(after(out, LIST).contains("Automatic workflow"), out);
	}

	@Test
	public void spaceEnableAndDisableWorkflows() {
		// items[0] is everything before the first listing. After disable, apply-workflow is gone;
		// after clearing the disable it returns. The global save without contentFlowsEnabled
		// switches the plug-in off, yet the space enable brings apply-workflow back, and clearing
		// that enable removes it again.
		String out = Scripts.run("POST " + A + "disable-workflows.action spaceKey=DOC", ITEMS,
				"POST " + A + "clear-disable-workflows.action spaceKey=DOC", ITEMS,
				"POST " + A + "save-settings-global.action", "POST " + A + "enable-workflows.action spaceKey=DOC", ITEMS,
				"POST " + A + "clear-enable-workflows.action spaceKey=DOC", ITEMS);
		String[] items = out.split("> items page=101\n");
		assertFalse(items[1].contains("apply-workflow"), out);
		assertTrue(items[2].startsWith("apply-workflow \"Apply workflow\" /plugins/contentflow/page-workflow.action?pageId=101"), out);
		assertTrue(items[3].startsWith("apply-workflow"), out);
		assertFalse(items[4].contains("apply-workflow"), out);
	}

	@Test
	public void globalEnableSwitchAndCondition() {
		String save = "POST " + A + "save-settings-global.action";
		// The global settings form starts checked; saving it without the checkbox field switches
		// off the space-workflows item, and saving with contentFlowsEnabled=on brings the item
		// back.
		String out = Scripts.run("GET " + A + "settings-global.action", save, ITEMS, save + " contentFlowsEnabled=on", ITEMS,
				"GET " + A + "settings-space.action key=DOC");
		assertTrue(out.contains("name=\"contentFlowsEnabled\" checked> Enabled"), out);
		String[] parts = out.split("> items page=101\n");
		assertTrue(parts[0].endsWith("name=\"contentFlowsEnabled\"> Enabled</label>\n<button>Save</button>\n</form>\n"), out);
		assertFalse(parts[1].contains("space-workflows"), out);
		assertTrue(after(out, ITEMS).contains("space-workflows \"Workflows\" /plugins/contentflow/space-workflows.action?key=DOC"), out);
		assertTrue(out.endsWith("<input type=\"hidden\" name=\"key\" value=\"DOC\"><label><input type=\"checkbox\" "
				+ "name=\"contentFlowsEnabled\" checked> Enabled</label>\n<button>Save</button>\n</form>\n"), out);
	}

	@Test
	public void nonAdministratorsAreRefused() {
		// bob administers only OPS. Every global action he tries is refused, and his OPS settings
		// save fails without switching anything off. alice's generate after deleting workflow 1
		// ends in error, so "Page Preview" appears nowhere in the output.
		String out = Scripts.run("space OPS admins=bob", "POST " + A + "delete-space-template.action workflowId=1",
				"GET " + A + "generate-default-workflow.action", "as bob", GLOBAL,
				"POST " + A + "save-settings-global.action", "POST " + A + "save-settings-space.action key=OPS",
				"as alice", "GET " + A + "settings-global.action", "as bob", LIST);
		assertTrue(after(out, "GET " + A + "generate").endsWith("result: error\n"), out);
		assertTrue(after(out, GLOBAL).contains("result: input\naction error: You do not have permission to do this."), out);
		assertTrue(after(out, "POST " + A + "save-settings-global").contains("result: input\naction error: You do not"), out);
		// the space form of an OPS administrator does not switch every space off
		assertTrue(after(out, "POST " + A + "save-settings-space").contains("result: error\naction error: You do not"), out);
		assertTrue(after(out, "GET " + A + "settings-global").contains("name=\"contentFlowsEnabled\" checked> Enabled"), out);
		assertFalse(out.contains("Page Preview"), out);
	}

	@Test
	public void jsonNamesStayUniqueAndIdsMustMatch() {
		// Status 1, "approved", is added first. Each save of the name "Page Preview" gets a
		// numeric suffix, so the two saves become "Page Preview 2" (id 2) and "Page Preview 3" (id
		// 3). The last request names id 9 while sending workflowId=2, which raises the mismatch
		// error.
		String json = "{name:'Page Preview',approvalSteps:[{id:0,pageStatusId:1,reviewers:[{username:'bob'}]}]}";
		String out = Scripts.run("POST " + A + "add-page-status.action description=Approved label=approved", flow(json), VIEW,
				flow(json), "GET " + A + "view-workflow.action workflowId=3",
				flow("{id:2,name:'Page Preview 2',approvalSteps:[]}").replace("json=", "workflowId=2 json="), VIEW,
				flow("{id:9,name:'X',approvalSteps:[]}").replace("json=", "workflowId=2 json="));
		// The last VIEW shows id 2 after the update that kept the name "Page Preview 2" and sent
		// no steps; the earlier view, checked next, still has the approved step with bob.
		assertTrue(after(out, VIEW).startsWith("GET " + A + "view-workflow.action workflowId=2\nresult: success\n"
				+ "<h1>Page Preview 2</h1>\n<p>SPACE</p>\n<ol>\n</ol>"), out);
		assertTrue(out.contains("<h1>Page Preview 2</h1>\n<p>SPACE</p>\n<ol>\n<li>approved<ul><li>bob</li></ul></li>"), out);
		assertTrue(out.contains("<h1>Page Preview 3</h1>"), out);
		assertTrue(out.endsWith("error: java.lang.Exception: The workflow ids do not match.\n"), out);
	}

	@Test
	public void categoryWorkflowsDeleteButtonAndDeletedAutomaticWorkflow() {
		String eng = "GET " + A + "view-workflows.action spaceKey=ENG";
		// ENG has the categories ops and eng, so Cat, made for eng and web, is listed for ENG.
		// DOC's automatic template is workflow 1, which is then deleted, so DOC's list shows
		// neither Cat nor an automatic line.
		String out = Scripts.run("space ENG categories=ops,eng admins=alice",
				"POST " + A + "save-workflow.action name=Cat visibility=SPACE_CATEGORIES spaceCategories=eng,web", eng,
				"POST " + A + "space-automatic-template.action spaceKey=DOC workflowId=1",
				"POST " + A + "delete-space-template.action workflowId=1", LIST, "as bob", eng);
		assertTrue(out.contains("workflowId=2\">Cat</a></td><td>SPACE_CATEGORIES</td><td></td>\n<td><form method=\"post\" "
				+ "action=\"space-automatic-template.action\"><input type=\"hidden\" name=\"spaceKey\" value=\"ENG\">"
				+ "<input type=\"hidden\" name=\"workflowId\" value=\"2\"><button>Make automatic</button></form>\n"
				+ "<form method=\"post\" action=\"delete-space-template.action\">"), out);
		assertFalse(after(out, LIST).contains("Cat") || after(out, LIST).contains("Automatic workflow"), out);
		String bob = after(out, eng);
		// bob sees Cat in ENG but gets no delete form.
		assertTrue(bob.contains("Cat</a>") && !bob.contains("delete-space-template"), out);
	}
}
