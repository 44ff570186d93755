// Stand-in for the host program's API (not the real host): one notification to send.
package com.atlassian.confluence.mail.notification.listeners;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.mail.NotificationContext;
import com.atlassian.confluence.user.ConfluenceUser;

import javax.activation.DataSource;

/**
 * A notification about content changed by a user: subject (a Velocity template), template name and
 * context values.
 */
public class NotificationData {
	private final ConfluenceUser modifier;
	private final boolean notifyForMyOwnActions;
	private final NotificationContext commonContext = new NotificationContext();
	private String subject;
	private String templateName;

	/** A notification about the content; notifyForMyOwnActions false leaves the modifier out. */
	public NotificationData(ConfluenceUser modifier, boolean notifyForMyOwnActions, AbstractPage content) {
		this.modifier = modifier;
		this.notifyForMyOwnActions = notifyForMyOwnActions;
		commonContext.setContent(content);
	}

	/** The user who made the change. */
	public ConfluenceUser getModifier() {
		return modifier;
	}

	/** True when the modifier gets the notification too. */
	public boolean isNotifyForMyOwnActions() {
		return notifyForMyOwnActions;
	}

	/** The context values. */
	public NotificationContext getCommonContext() {
		return commonContext;
	}

	/** Adds a context value. */
	public void addToContext(String key, Object value) {
		commonContext.getMap().put(key, value);
	}

	/** Adds an image the mail embeds; the stand-in's mails carry no images. */
	public void addTemplateImage(DataSource image) {
	}

	/** The subject template. */
	public String getSubject() {
		return subject;
	}

	/** Sets the subject template, e.g. "$space.name > $content.title". */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** The name of the body template. */
	public String getTemplateName() {
		return templateName;
	}

	/** Sets the name of the body template. */
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
