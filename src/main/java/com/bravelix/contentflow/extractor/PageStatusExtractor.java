/*
 * Indexes the status recorded for a page or blog post under the "status" field, looking it up
 * through ActiveObjects with PageStatus.getPageStatusForPage. It contributes no free text, and
 * objects that are not AbstractPage instances yield no fields.
 */
package com.bravelix.contentflow.extractor;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.bravelix.contentflow.model.PageStatus;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Extract a page status to store in search index
 */
public class PageStatusExtractor implements Extractor2 {

	public static final String PAGE_STATUS_SEARCH_FIELD_NAME = "status";

	/**
	 * Set by the constructor and read through getActiveObjects, which getStatusName calls so that
	 * a subclass can supply a different instance.
	 */
	protected ActiveObjects activeObjects;

	@Autowired
	public PageStatusExtractor(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@Override
	public Collection<FieldDescriptor> extractFields(Object searchable) {
		Collection<FieldDescriptor> fieldDescriptors = new ArrayList<>();
		if (searchable instanceof AbstractPage) {

			String status = getStatusName((AbstractPage) searchable);
			// getStatusName returns "" rather than null when a page has no status, so this check
			// does not skip such pages; they are indexed with an empty status value.
			if (status != null) {
				FieldDescriptor fieldDescriptor = new FieldDescriptor(
					PAGE_STATUS_SEARCH_FIELD_NAME, status,
					FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
				fieldDescriptors.add(fieldDescriptor);
			}
		}
		return fieldDescriptors;
	}

	@Override
	public StringBuilder extractText(Object searchable) {
		// Empty text, so the status can only be searched through its field.
		return new StringBuilder(0);
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	protected String getStatusName(AbstractPage abstractPage) {
		PageStatus status = PageStatus.getPageStatusForPage(
			getActiveObjects(), abstractPage);
		return status == null ? "" : status.getName();
	}

}
