/*
 * Active Objects entity for a named archive policy, stored in CfArchivePolicy. It holds scope
 * fields (visibility, space categories, space key), the archive target space, and the review and
 * archive timing counted in days.
 */
package com.bravelix.contentflow.model.ao;

import net.java.ao.Entity;
import net.java.ao.OneToOne;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

@Table("CfArchivePolicy")
public interface ArchivePolicyAO extends Entity {
	@Indexed
	String getName();

	void setName(String value);

	String getVisibility();

	void setVisibility(String value);

	String getSpaceCategories();

	void setSpaceCategories(String value);

	@Indexed
	String getSpaceKey();

	@Indexed
	void setSpaceKey(String value);

	String getArchivePolicy();

	void setArchivePolicy(String value);

	String getArchiveSpaceKey();

	void setArchiveSpaceKey(String value);

	int getReviewDaysAfterPublished();

	void setReviewDaysAfterPublished(int value);

	String getReviewPolicy();

	void setReviewPolicy(String value);

	String getReviewLabel();

	void setReviewLabel(String value);

	int getArchiveAfterDaysInReview();

	void setArchiveAfterDaysInReview(int value);

	/**
	 * No column is stored here: Active Objects resolves this from the ContentFlowConfigurationAO
	 * row whose getArchivePolicyAO references this policy.
	 */
	@OneToOne(reverse = "getArchivePolicyAO")
	ContentFlowConfigurationAO getSpaceConfigurationAO();
}
