// Stand-in for the host program's API (not the real host): a page or blog post.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Content in a space, with comments, attachments and watchers.
 */
public abstract class AbstractPage extends ContentEntityObject {
	private Space space;
	private final List<String> comments = new ArrayList<>();
	private final List<Attachment> attachments = new ArrayList<>();
	private final Set<ConfluenceUser> watchers = new LinkedHashSet<>();

	/** New content in the space. */
	protected AbstractPage(long id, String title, String body, ConfluenceUser creator, Space space) {
		super(id, title, body, creator);
		this.space = space;
	}

	/** The space. */
	public Space getSpace() {
		return space;
	}

	/** Moves the content to the space. */
	public void setSpace(Space space) {
		this.space = space;
	}

	/** The key of the space, or null. */
	public String getSpaceKey() {
		return space == null ? null : space.getKey();
	}

	/** The comment texts (modifiable). */
	public List<String> getComments() {
		return comments;
	}

	/** The attachments (modifiable). */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	/** The attachment with the file name, or null. */
	public Attachment getAttachment(String fileName) {
		return attachments.stream().filter(a -> a.getFileName().equals(fileName)).findFirst().orElse(null);
	}

	/** The users who watch the content (modifiable). */
	public Set<ConfluenceUser> getWatchers() {
		return watchers;
	}
}
