// Stand-in for the host program's API (not the real host): a blog post.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

/**
 * A blog post in a space.
 */
public class BlogPost extends AbstractPage {
	/** A new blog post in the space. */
	public BlogPost(long id, String title, String body, ConfluenceUser creator, Space space) {
		super(id, title, body, creator, space);
	}

	@Override
	public String getType() {
		return "blogpost";
	}
}
