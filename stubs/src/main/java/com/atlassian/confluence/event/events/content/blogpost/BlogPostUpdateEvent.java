// Stand-in for the host program's API (not the real host): event: a blog post is saved as a new version.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Published when a blog post is saved as a new version.
 */
public class BlogPostUpdateEvent extends BlogPostEvent {
	/** The event for the blog post. */
	public BlogPostUpdateEvent(BlogPost blogPost) {
		super(blogPost);
	}
}
