// Stand-in for the host program's API (not the real host): event: a blog post is restored from the trash.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Published when a blog post is restored from the trash.
 */
public class BlogPostRestoreEvent extends BlogPostEvent {
	/** The event for the blog post. */
	public BlogPostRestoreEvent(BlogPost blogPost) {
		super(blogPost);
	}
}
