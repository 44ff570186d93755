/*
 * Handles admin changes to the set of page statuses through three POST methods: add creates a
 * status, save renames and relabels one, and remove deletes one that no page uses. The request
 * fields key, description and label carry the input, with description stored as the status name.
 * validate adds an error for anyone who is not a Confluence administrator.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageStatus;
import com.bravelix.contentflow.model.PageStatusContentEntity;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class PageStatusAdminAction extends ContentFlowActionSupport {

	// Picks the existing status for save and remove; add does not read it.
	protected Long key;
	protected String description;
	protected String label;

	@PermittedMethods({ HttpMethod.POST })
	public String add() {
		// Description and label go to PageStatus.create as given; nothing in this method checks
		// them.
		PageStatus.create(getActiveObjects(), getDescription(), getLabel());
		return SUCCESS;
	}

	public String getDescription() {
		return description;
	}

	public Long getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	// Asks PageStatusContentEntity whether any content uses the status, while remove relies on the
	// status's own isInUse.
	public boolean isUsed(PageStatus pageStatus) {
		return PageStatusContentEntity.isInUse(getActiveObjects(), pageStatus);
	}

	@PermittedMethods({ HttpMethod.POST })
	public String remove() {
		PageStatus pageStatus = PageStatus.getPageStatus(getActiveObjects(),
			getKey());
		// The id is echoed in the message, so a missing key shows "null".
		if (pageStatus == null) {
			addActionError("Failed to delete PageStatus: " + getDescription()
				+ " because no PageStatus was found with matching id: " + getKey());
		} else if (pageStatus.isInUse()) {
			addActionError("Unable to delete PageStatus: " + getDescription()
				+ " because one or more pages is using it.");
		}
		// Also returns ERROR for errors added earlier, such as the permission error from validate;
		// past this line pageStatus is known to be non-null.
		if (hasActionErrors()) return ERROR;
		pageStatus.delete();
		return SUCCESS;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String save() {
		PageStatus pageStatus = PageStatus.getPageStatus(getActiveObjects(),
			getKey());
		// A blank description blocks the save only when the status was found, since the checks
		// form one else-if chain.
		if (pageStatus == null) {
			addActionError("Failed to update PageStatus: " + getDescription()
				+ " because no PageStatus was found with matching id: " + getKey());
		} else if (!BravelixString.isSet(getDescription())) {
			addActionError("Name cannot be blank.");
		}
		if (hasActionErrors()) return ERROR;
		// The description field becomes the status name; the label is stored even if blank.
		pageStatus.setName(getDescription());
		pageStatus.setLabel(getLabel());
		pageStatus.save();
		return SUCCESS;
	}

	@StrutsParameter
	public void setDescription(String description) {
		this.description = description;
	}

	@StrutsParameter
	public void setKey(Long key) {
		this.key = key;
	}

	@StrutsParameter
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void validate() {
		super.validate();
		// Errors added here make the hasActionErrors checks in remove and save return ERROR.
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("config.insufficient.permissions"));
		}
	}

}
