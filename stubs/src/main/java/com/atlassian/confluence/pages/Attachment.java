// Stand-in for the host program's API (not the real host): a file attached to a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A versioned file attached to content.
 */
public class Attachment {
	private final String fileName;
	private final AbstractPage attachedTo;
	private int version = 1;
	private final List<Integer> previousVersions = new ArrayList<>();

	/** Version 1 of a file on the content. */
	public Attachment(String fileName, AbstractPage attachedTo) {
		this.fileName = fileName;
		this.attachedTo = attachedTo;
	}

	/** The file name. */
	public String getFileName() {
		return fileName;
	}

	/** The content it is attached to. */
	public ContentEntityObject getAttachedTo() {
		return attachedTo;
	}

	/** The current version number. */
	public int getVersion() {
		return version;
	}

	/** Numbers of the kept older versions (modifiable). */
	public List<Integer> getPreviousVersions() {
		return previousVersions;
	}

	/** Keeps the current version as history and starts the next one. */
	public void newVersion() {
		previousVersions.add(version++);
	}
}
