// Stand-in for the host program's API (not the real host): a comment on a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;

/**
 * A comment: author, text and date.
 */
public record Comment(ConfluenceUser creator, String text, Date creationDate) {
}
