package com.bravelix.contentflow.model.ao.upgrade.v1;

import net.java.ao.Entity;
import net.java.ao.OneToOne;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Table;

/**
 * Archive and review settings for a space, stored in CfArchivePolicy.
 */
@Table("CfArchivePolicy")
public interface ArchivePolicyAO extends Entity {
	
	@Indexed
	public String getName();
	
	public void setName(String name);
	
	public String getVisibility();
	
	public void setVisibility(String visibility);
	
	public String getSpaceCategories();
	
	public void setSpaceCategories(String spaceCategories);
	
	@Indexed
	public String getSpaceKey();
	
	@Indexed
	public void setSpaceKey(String spaceKey);
	
	/** JSON */
	public String getArchivePolicy();
	
	/** JSON */
	public void setArchivePolicy(String archivePolicy);
	
	public String getArchiveSpaceKey();
	
	public void setArchiveSpaceKey(String archiveSpaceKey);
	
	/** The number of days between when the page was published the last time, and when it should go into review. */
	public int getReviewDaysAfterPublished();

	public void setReviewDaysAfterPublished(int reviewDaysAfterPublished);
	
	/** JSON: day of month, days before month */
	public String getReviewPolicy();

	/**
	 * Stored as a JSON string, not parsed here.
	 */
	public void setReviewPolicy(String reviewPolicy);
	
	/** The number of days between when the page went into review, and when it should be archived. */
	public int getArchiveAfterDaysInReview();
	
	public void setArchiveAfterDaysInReview(int archiveAfterDaysInReview);
	
	/**
	 * The reverse name must match ContentFlowConfigurationAO.getArchivePolicyAO. That side holds
	 * the link, so this getter only reads it back.
	 */
	@OneToOne(reverse="getArchivePolicyAO")
	public ContentFlowConfigurationAO getSpaceConfigurationAO();
}
