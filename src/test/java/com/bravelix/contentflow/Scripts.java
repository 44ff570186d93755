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

	/**
	 * The output of the last run of the command, from its echo up to the next command.
	 */
	public static String after(String out, String command) {
		String part = out.substring(out.lastIndexOf("> " + command) + 2);
		return part.contains("\n> ") ? part.substring(0, part.indexOf("\n> ")) : part;
	}
}
