/*
 * Indexes a page's publish date under the "published" field, as the text that
 * PublishDateManager.formatPublishDate produces. extractFields depends on getPublishDate returning
 * null for pages with no date, so those pages get no field, while extractText always contributes
 * nothing.
 */
package com.bravelix.contentflow.extractor;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.bravelix.contentflow.settings.PublishDateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * Extract a publish date to store in search index
 */
public class PublishDateExtractor implements Extractor2 {

	public static final String PUBLISH_DATE_SEARCH_FIELD_NAME = "published";

	@Override
	public Collection<FieldDescriptor> extractFields(Object searchable) {
		Collection<FieldDescriptor> fieldDescriptors = new ArrayList<>();
		if (searchable instanceof AbstractPage) {
			String publishDate = getPublishDate((AbstractPage) searchable);
			// Null means PublishDateManager had no date for this page, and the field is then left
			// out rather than stored empty.
			if (publishDate != null) {
				FieldDescriptor fieldDescriptor = new FieldDescriptor(
					PUBLISH_DATE_SEARCH_FIELD_NAME, publishDate,
					FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
				fieldDescriptors.add(fieldDescriptor);
			}
		}
		return fieldDescriptors;
	}

	@Override
	public StringBuilder extractText(Object searchable) {
		// Empty text, so the date is searchable only through its own field and never as part of
		// the page text.
		return new StringBuilder(0);
	}

	/**
	 * No publish date yields null; otherwise the text form comes from
	 * PublishDateManager's format.
	 */
	protected String getPublishDate(AbstractPage abstractPage) {
		Calendar calendar = PublishDateManager.getPublishDate(abstractPage);
		return calendar == null ? null : PublishDateManager.formatPublishDate(calendar);
	}

}
