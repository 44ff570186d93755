// Stand-in for the host program's API (not the real host): an event about an attachment.
package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.pages.Attachment;

/**
 * An event about one attachment.
 */
public abstract class AttachmentEvent extends ConfluenceEvent {
	private final Attachment attachment;

	/** An event about the attachment. */
	protected AttachmentEvent(Attachment attachment) {
		this.attachment = attachment;
	}

	/** The content the attachment belongs to. */
	public ContentEntityObject getAttachedTo() {
		return attachment.getAttachedTo();
	}
}
