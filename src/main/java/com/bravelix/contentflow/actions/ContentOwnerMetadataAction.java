/*
 * Shows and sets a content owner, keyed to a page when a positive pageId is bound and to the space
 * otherwise. A GET pre-fills the user name from the existing owner; a POST resolves the submitted
 * name to a user, then creates or updates the owner record.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentOwner;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * This class handles the content owner setting of a page, or of the space
 * when no page is given.
 */
public class ContentOwnerMetadataAction extends ContentFlowActionSupport {
	protected String userName;

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		// When no owner exists, userName keeps any value bound from the request.
		ContentOwner contentOwner = getContentOwner();
		if (contentOwner != null) {
			setUserName(contentOwner.getUserName());
		}
		return super.execute();
	}

	/**
	 * Any pageId of 0 or less selects the space-level owner for getSpaceKey().
	 */
	public ContentOwner getContentOwner() {
		return (getPageId() > 0) ? ContentOwner.getContentOwner(
				getActiveObjects(), getPageId()) : ContentOwner
				.getContentOwner(getActiveObjects(), getSpaceKey());
	}

	public String getUserName() {
		return userName;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String save() {
		// An unknown or missing name ends the request with ERROR before any record is touched.
		ConfluenceUser user = getUserByName(getUserName());
		if (user == null) {
			addActionError(getText("com.bravelix.contentflow.invalid.user.specified"));
			return ERROR;
		}
		ContentOwner contentOwner = (getPageId() > 0) ? ContentOwner
				.getOrCreateContentOwner(getActiveObjects(), user, getPageId())
				: ContentOwner.getOrCreateContentOwner(getActiveObjects(),
						user, getSpaceKey());
		// The owner is set again, because an existing record may still point to a previous user.
		contentOwner.setOwner(user);
		// Nothing is persisted until save() runs.
		contentOwner.save();
		return SUCCESS;
	}

	@StrutsParameter
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
