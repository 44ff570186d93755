// Stand-in for the host program's API (not the real host): event: a new version of an attachment is added.
package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.pages.Attachment;

/**
 * Published when a new version of an attachment is added.
 */
public class AttachmentUpdateEvent extends AttachmentEvent {
	/** The event for the attachment. */
	public AttachmentUpdateEvent(Attachment attachment) {
		super(attachment);
	}
}
