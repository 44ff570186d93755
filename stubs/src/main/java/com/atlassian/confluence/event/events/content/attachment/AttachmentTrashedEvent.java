// Stand-in for the host program's API (not the real host): event: an attachment is put in the trash.
package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.pages.Attachment;

/**
 * Published when an attachment is put in the trash.
 */
public class AttachmentTrashedEvent extends AttachmentEvent {
	/** The event for the attachment. */
	public AttachmentTrashedEvent(Attachment attachment) {
		super(attachment);
	}
}
