package com.bravelix.core.confluence;

import com.atlassian.confluence.mail.MailSink;
import com.atlassian.spring.container.ContainerManager;

/**
 * An e-mail sent through the host's mail server.
 */
public class Email {
	private String to;
	private String subject;
	private String body;
	private boolean html;

	/** Sets the recipient address. */
	public void setTo(String to) {
		this.to = to;
	}

	/** Sets the subject. */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** Sets the body text. */
	public void setBody(String body) {
		this.body = body;
	}

	/** True when the body is HTML. */
	public void setHtml(boolean html) {
		this.html = html;
	}

	/** Sends the mail. */
	public void send() {
		((MailSink) ContainerManager.getComponent("mailSink")).send(to, subject, body, html);
	}
}
