// Stand-in for the host program's API (not the real host): event: a blog post is created.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Published when a blog post is created.
 */
public class BlogPostCreateEvent extends BlogPostEvent {
	/** The event for the blog post. */
	public BlogPostCreateEvent(BlogPost blogPost) {
		super(blogPost);
	}
}
