// Stand-in for the host program's API (not the real host): a page in the page tree of a space.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A page with a parent (null at the top level) and children.
 */
public class Page extends AbstractPage {
	private Page parent;
	private final List<Page> children = new ArrayList<>();

	/** A new page in the space. */
	public Page(long id, String title, String body, ConfluenceUser creator, Space space) {
		super(id, title, body, creator, space);
	}

	@Override
	public String getType() {
		return "page";
	}

	/** The parent page, or null. */
	public Page getParent() {
		return parent;
	}

	/** Moves the page under the parent (null: top level). */
	public void setParent(Page parent) {
		if (this.parent != null) {
			this.parent.children.remove(this);
		}
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	/** The children not in the trash. */
	public List<Page> getChildren() {
		return children.stream().filter(child -> !child.isDeleted()).toList();
	}

	/** All descendants not in the trash, depth first. */
	public List<Page> getDescendants() {
		List<Page> descendants = new ArrayList<>();
		for (Page child : getChildren()) {
			descendants.add(child);
			descendants.addAll(child.getDescendants());
		}
		return descendants;
	}
}
