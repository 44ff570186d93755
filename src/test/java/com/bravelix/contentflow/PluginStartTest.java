/*
 * Drives the plug-in through Scripts.run, which runs a host script after the shared SETUP lines,
 * and checks both the printed output and the entity store that the container returns as
 * "activeObjects". One test checks the default workflow installed on start, and that rerunning the
 * install task still leaves exactly one workflow and one reviewer. One test seeds old rows and
 * runs the two upgrade tasks in model-version order. One test serves small HTML pages from a local
 * HTTP server so the rich link preview reads real responses.
 */
package com.bravelix.contentflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.ao.PageStatusAO;
import com.bravelix.contentflow.model.ao.PageWorkflowAO;
import com.bravelix.contentflow.model.ao.ReviewerAO;
import com.bravelix.contentflow.model.ao.WorkflowAO;
import com.bravelix.contentflow.model.ao.upgrade.v1.PageWorkflowUpgradeTask001;
import com.bravelix.contentflow.model.ao.upgrade.v2.PageStatusUpgradeTask;
import com.bravelix.contentflow.upgrade.InstallAutomaticWorkflowTask;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.java.ao.Query;

import org.junit.jupiter.api.Test;

/**
 * The plug-in's start (J44) and the rich link preview JSON (J46).
 */
class PluginStartTest {

	/**
	 * Looks the component up by name on every call instead of keeping it; each test runs a script
	 * before calling this.
	 */
	static ActiveObjects ao() {
		return (ActiveObjects) ContainerManager.getComponent("activeObjects");
	}

	@Test
	void startJ44() throws Exception {
		// Workflow 1 is the template installed on start: global, with publishing, and one step
		// holding one empty reviewer entry, as the expected HTML below shows.
		String out = Scripts.run("GET /plugins/contentflow/view-workflow.action?workflowId=1");
		assertFalse(out.contains("error"), out);
		assertTrue(out.contains("<h1>Page Preview</h1>\n<p>GLOBAL, publishing</p>\n<ol>\n<li><ul><li></li></ul></li>\n</ol>"), out);
		// installed once: running the task again adds nothing
		InstallAutomaticWorkflowTask task = new InstallAutomaticWorkflowTask();
		// The task is given the same store the plug-in uses, so the counts of 1 below show that
		// doUpgrade found the existing workflow and added neither a second workflow nor a second
		// reviewer.
		task.setActiveObjects(ao());
		task.doUpgrade();
		assertEquals(1, ao().count(WorkflowAO.class, Query.select()));
		assertEquals(1, ao().count(ReviewerAO.class, Query.select()));
	}

	@Test
	void upgradeTasksMoveOldData() {
		// With no extra lines this only builds the SETUP host, so the store exists before rows are
		// created directly.
		Scripts.run();
		ActiveObjects ao = ao();
		// One workflow is flagged complete and the other keeps its default; after the upgrade only
		// the first reads "COMPLETE" and the open one stays null.
		PageWorkflowAO complete = ao.create(PageWorkflowAO.class);
		complete.setComplete(true);
		complete.save();
		PageWorkflowAO open = ao.create(PageWorkflowAO.class);
		// The first step holds needs-review among comma-separated labels, the second holds only
		// needs-review and the third has none; the expected result is one status shared by the
		// first two steps and no status on the third.
		String[] labels = { "needs-review,other", "needs-review", null };
		ApprovalStepAO[] steps = new ApprovalStepAO[3];
		for (int i = 0; i < 3; i++) {
			steps[i] = ao.create(ApprovalStepAO.class);
			steps[i].setLabels(labels[i]);
			steps[i].save();
		}
		// Each task gets the version it upgrades from: the version 1 task runs from 0, then the
		// version 2 task runs from 1.
		new PageWorkflowUpgradeTask001().upgrade(ModelVersion.valueOf("0"), ao);
		new PageStatusUpgradeTask().upgrade(ModelVersion.valueOf("1"), ao);
		assertEquals("COMPLETE", ao.get(PageWorkflowAO.class, complete.getID()).getStatus());
		assertEquals(null, ao.get(PageWorkflowAO.class, open.getID()).getStatus());
		PageStatusAO[] statuses = ao.find(PageStatusAO.class);
		assertEquals(1, statuses.length);
		assertEquals("Needs Review needs-review", statuses[0].getName() + " " + statuses[0].getLabel());
		assertEquals(statuses[0].getID(), ao.get(ApprovalStepAO.class, steps[0].getID()).getPageStatusAO().getID());
		assertEquals(statuses[0].getID(), ao.get(ApprovalStepAO.class, steps[1].getID()).getPageStatusAO().getID());
		assertEquals(null, ao.get(ApprovalStepAO.class, steps[2].getID()).getPageStatusAO());
	}

	@Test
	void richLinkJ46() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the host string is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only paths ending in /og add Open Graph title, description and image tags; every
			// other path has just the title "Plain".
			byte[] body = ("<html><head><title>Plain</title>" + (path.endsWith("/og")
					? "<meta property=\"og:title\" content=\"OG Title\"><meta property=\"og:description\" content=\"OG Text\">"
					+ "<meta property=\"og:image\" content=\"/i.png\">" : "") + "</head></html>").getBytes(StandardCharsets.UTF_8);
			// /missing sends the same body with status 404, and its preview is expected to carry
			// an empty title.
			exchange.sendResponseHeaders(path.endsWith("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String host = "http://127.0.0.1:" + server.getAddress().getPort();
		// the server is the site itself: its address is internal, and only the site's own URLs may be read there
		System.setProperty("host.url", host);
		String base = host + "/wiki";
		try {
			// Four previews: the OG page, the plain page and the 404 page under /wiki, then /og at
			// the server root, outside /wiki.
			String out = Scripts.run("GET /plugins/contentflow/rich-link.action?url=" + base + "/og",
					"GET /plugins/contentflow/rich-link.action?url=" + base + "/plain",
					"GET /plugins/contentflow/rich-link.action?url=" + base + "/missing",
					"GET /plugins/contentflow/rich-link.action?url=" + host + "/og");
			// For a page that is read, the returned url has richlinkkey=key-alice appended.
			assertTrue(out.contains("\"image\":\"/i.png\"") && out.contains("\"description\":\"OG Text\"")
					&& out.contains("\"title\":\"OG Title\"") && out.contains("\"url\":\"" + base + "/og?richlinkkey=key-alice\""), out);
			assertTrue(out.contains("\"title\":\"Plain\""), out);
			assertTrue(out.contains("\"title\":\"\"") && out.contains("/missing?richlinkkey=key-alice\""), out);
			// another server on an internal address is not read
			assertTrue(Scripts.after(out, "GET /plugins/contentflow/rich-link.action?url=" + host + "/og").contains(
					"\"description\":\"\",\"title\":\"\",\"url\":\"" + host + "/og\""), out);
		} finally {
			System.clearProperty("host.url");
			server.stop(0);
		}
	}
}
