/*
 * Resolves the username parameter to a user or a group, as the user flag says, and wraps the
 * result in a FakeReviewer for display. Every lookup and the wrapper are built once and cached for
 * the request.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.Group;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class RenderReviewerAction extends ContentFlowActionSupport {

	protected String username;
	protected boolean isUser;

	protected ConfluenceUser reviewerUser;
	protected Group reviewerGroup;
	protected FakeReviewer reviewer;

	// At most one of user and group is non-null here, since each lookup returns null unless the
	// flag matches it.
	public FakeReviewer getReviewer() {
		if (reviewer == null) {
			reviewer = new FakeReviewer(getReviewerUser(), getReviewerGroup());
		}
		return reviewer;
	}

	// Looks up a group by the username parameter only when the flag is false.
	protected Group getReviewerGroup() {
		if (reviewerGroup == null && !isUser()) {
			reviewerGroup = Confluence.getGroup(getUsername());
		}
		return reviewerGroup;
	}

	// Looks up a user only when the flag is true.
	protected ConfluenceUser getReviewerUser() {
		if (reviewerUser == null && isUser()) {
			reviewerUser = Confluence.getConfluenceUser(getUsername());
		}
		return reviewerUser;
	}

	protected String getUsername() {
		return username;
	}

	protected boolean isUser() {
		return isUser;
	}

	@StrutsParameter
	public void setUser(boolean isUser) {
		this.isUser = isUser;
	}

	@StrutsParameter
	public void setUsername(String username) {
		this.username = username;
	}

	// Plain holder with public fields and getters.
	public class FakeReviewer {

		public String username;
		public String groupName;
		public ConfluenceUser user;
		public Group group;

		/**
		 * Each name is copied only from a non-null source, so a group reviewer has a null username
		 * and a user reviewer a null groupName.
		 */
		public FakeReviewer(ConfluenceUser user, Group group) {
			this.user = user;
			if (user != null) {
				this.username = user.getName();
			}
			this.group = group;
			if (group != null) {
				this.groupName = group.getName();
			}
		}

		public Group getGroup() {
			return group;
		}

		public String getGroupName() {
			return groupName;
		}

		public ConfluenceUser getUser() {
			return user;
		}

		public String getUsername() {
			return username;
		}

	}

}
