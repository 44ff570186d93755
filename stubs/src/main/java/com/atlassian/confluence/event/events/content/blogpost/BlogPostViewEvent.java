// Stand-in for the host program's API (not the real host): event: a blog post is viewed.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

/**
 * Published when a blog post is viewed.
 */
public class BlogPostViewEvent extends BlogPostEvent {
	/** The event for the blog post. */
	public BlogPostViewEvent(BlogPost blogPost) {
		super(blogPost);
	}
}
