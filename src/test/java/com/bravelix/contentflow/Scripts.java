package com.bravelix.contentflow;

import host.HostRunner;

/**
 * Runs host runner scripts for the tests: a fresh host with two users (alice, a host and DOC space
 * administrator, and bob), the space DOC and the pages 100 (home) and 101, logged in as alice.
 */
public class Scripts {
	public static final String SETUP = String.join("\n",
		"user alice admin email=alice@example.com",
		"user bob email=bob@example.com",
		"space DOC name=\"Documentation\" admins=alice",
		"as alice",
		"page 100 DOC \"Home\"",
		"page 101 DOC \"Guide\" parent=100 body=\"<p>Hello</p>\"");

	/**
	 * The output of SETUP followed by the given lines.
	 */
	public static String run(String... lines) {
		return HostRunner.run(SETUP + "\n" + String.join("\n", lines));
	}
}
