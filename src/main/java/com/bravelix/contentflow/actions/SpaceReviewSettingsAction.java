/*
 * Saves a space's review and archive settings from form fields. validate() adds an action error
 * when the user cannot administer the space, or when a review label is given that Confluence
 * rejects as a label name. execute() loads the space configuration, creates and links an
 * ArchivePolicy first if none exists, then copies all six submitted values onto the policy and
 * saves it. The review label is lowercased as it is set, so the validation check and the stored
 * value both use the lowercase form.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ArchivePolicy;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class SpaceReviewSettingsAction extends ContentFlowActionSupport {
	protected String reviewPolicy;
	/**
	 * Left at 0 when the request carries no reviewDays parameter; archiveDays behaves the same
	 * way.
	 */
	protected int reviewDays;
	protected String reviewLabel;
	protected String archivePolicy;
	protected int archiveDays;
	protected String archiveSpaceKey;

	@PermittedMethods({ HttpMethod.POST })
	@Override
	public String execute() throws Exception {
		ContentFlowConfiguration configuration = ContentFlowConfiguration
				.forSpace(getActiveObjects(), getSpaceKey());
		// This local ArchivePolicy object shadows the string field of the same name;
		// getArchivePolicy() below still returns the submitted policy string.
		ArchivePolicy archivePolicy = configuration.getArchivePolicy();
		if (archivePolicy == null) {
			archivePolicy = ArchivePolicy.createForSpace(getActiveObjects(),
					getSpaceKey());
			configuration.setArchivePolicy(archivePolicy);
			// Saves the configuration at once so that the link to the newly created policy is
			// stored, even though the policy's own fields are set and saved afterwards.
			configuration.save();
		}
		archivePolicy.setReviewPolicy(getReviewPolicy());
		archivePolicy.setReviewDaysAfterPublished(getReviewDays());
		archivePolicy.setReviewLabel(getReviewLabel());
		archivePolicy.setArchivePolicy(getArchivePolicy());
		archivePolicy.setArchiveAfterDaysInReview(getArchiveDays());
		archivePolicy.setArchiveSpaceKey(getArchiveSpaceKey());
		archivePolicy.save();
		return SUCCESS;
	}

	public int getArchiveDays() {
		return archiveDays;
	}

	public String getArchivePolicy() {
		return archivePolicy;
	}

	public String getArchiveSpaceKey() {
		return archiveSpaceKey;
	}

	public int getReviewDays() {
		return reviewDays;
	}

	public String getReviewLabel() {
		return reviewLabel;
	}

	public String getReviewPolicy() {
		return reviewPolicy;
	}

	@StrutsParameter
	public void setArchiveDays(int archiveDays) {
		this.archiveDays = archiveDays;
	}

	@StrutsParameter
	public void setArchivePolicy(String archivePolicy) {
		this.archivePolicy = archivePolicy;
	}

	@StrutsParameter
	public void setArchiveSpaceKey(String archiveSpaceKey) {
		this.archiveSpaceKey = archiveSpaceKey;
	}

	@StrutsParameter
	public void setReviewDays(int reviewDays) {
		this.reviewDays = reviewDays;
	}

	@StrutsParameter
	public void setReviewLabel(String reviewLabel) {
		// Lowercased with the default locale, so the value that validate() checks is already the
		// lowercase form.
		this.reviewLabel = reviewLabel.toLowerCase();
	}

	@StrutsParameter
	public void setReviewPolicy(String reviewPolicy) {
		this.reviewPolicy = reviewPolicy;
	}

	@Override
	public void validate() {
		super.validate();
		// A user without space-admin rights gets an error here even when every field is well
		// formed.
		if (!Confluence.canAdministerSpace(getSpaceKey())) {
			addActionError(getText("bravelix.config.insufficient.permissions"));
		}
		// Only a label that BravelixString.isSet treats as present is checked against Confluence's
		// label rules, so an unset label passes validation.
		if (BravelixString.isSet(getReviewLabel())
				&& !Confluence.isValidLabelName(getReviewLabel())) {
			addActionError(getText("com.bravelix.contentflow.review.label.invalid"));
		}
	}
}
