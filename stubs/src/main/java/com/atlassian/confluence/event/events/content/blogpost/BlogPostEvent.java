// Stand-in for the host program's API (not the real host): an event about a blog post.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.pages.BlogPost;

/**
 * An event about one blog post.
 */
public abstract class BlogPostEvent extends ConfluenceEvent {
	private final BlogPost blogPost;

	/** An event about the blog post. */
	protected BlogPostEvent(BlogPost blogPost) {
		this.blogPost = blogPost;
	}

	/** The blog post. */
	public BlogPost getBlogPost() {
		return blogPost;
	}
}
