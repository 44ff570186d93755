// Stand-in for the host program's API (not the real host): event: a blog post is put in the trash.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Published when a blog post is put in the trash.
 */
public class BlogPostRemoveEvent extends BlogPostEvent {
	/** The event for the blog post. */
	public BlogPostRemoveEvent(BlogPost blogPost) {
		super(blogPost);
	}
}
