// Stand-in for the host program's API (not the real host): the outgoing mail server.
package com.atlassian.confluence.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every sent mail instead of delivering it.
 */
public class MailSink {
	/** A sent mail. */
	public record Mail(String to, String subject, String body, boolean html) {
	}

	private final List<Mail> sent = new ArrayList<>();

	/** Sends a mail. */
	public void send(String to, String subject, String body, boolean html) {
		sent.add(new Mail(to, subject, body, html));
	}

	/** The sent mails, oldest first. */
	public List<Mail> getSent() {
		return sent;
	}
}
