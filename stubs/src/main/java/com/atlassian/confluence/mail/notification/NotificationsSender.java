// Stand-in for the host program's API (not the real host): mails notifications to watchers.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.mail.MailSink;
import com.atlassian.confluence.mail.notification.listeners.NotificationData;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Mails a notification to watchers: the subject rendered with the context values, the template
 * name as body.
 */
public class NotificationsSender {
	private final MailSink mailSink;

	/** A sender through the mail sink. */
	public NotificationsSender(MailSink mailSink) {
		this.mailSink = mailSink;
	}

	/** Mails the watchers of the space. */
	public void sendSpaceNotifications(Space space, NotificationData data, ConversionContext context) {
		send(space.getWatchers(), data);
	}

	/** Mails the watchers of the content. */
	public void sendPageNotifications(AbstractPage page, NotificationData data, ConversionContext context) {
		send(page.getWatchers(), data);
	}

	/** Mails the modifier's followers; the stand-in keeps no followers. */
	public void sendNetworkNotifications(NotificationData data, ConversionContext context) {
		send(List.of(), data);
	}

	private void send(Collection<ConfluenceUser> watchers, NotificationData data) {
		StringWriter subject = new StringWriter();
		new VelocityEngine().evaluate(new VelocityContext(data.getCommonContext().getMap()), subject, "subject",
				data.getSubject());
		for (ConfluenceUser watcher : watchers) {
			if (data.isNotifyForMyOwnActions() || !watcher.equals(data.getModifier())) {
				mailSink.send(watcher.getEmail(), subject.toString(), data.getTemplateName(), true);
			}
		}
	}
}
