/*
 * Turns the adoption scopes attached to a page into search index fields, reading the scope names
 * through the adoption settings manager. Each non-null name becomes its own stored, analyzed
 * adoptedBy field, and entities that are not pages produce no fields.
 */
package com.bravelix.contentflow.extractor;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.bravelix.contentflow.settings.PageAdoptionSettingsManager;
import com.bravelix.core.util.BravelixList;

import java.util.ArrayList;
import java.util.Collection;

public class PageAdoptionExtractor implements Extractor2 {
	public static final String PAGE_ADOPTION_SEARCH_FIELD_NAME = 
			"adoptedBy";

	public Collection<FieldDescriptor> extractFields(Object entity) {		
		Collection<FieldDescriptor> fieldDescriptors = new ArrayList<FieldDescriptor>();
		if (entity instanceof AbstractPage) {
			for (String adoptedBy : getAdoptedBy((AbstractPage)entity)) {
				// Null names are skipped so that no field is built without a value.
				if (adoptedBy != null) {
					FieldDescriptor fieldDescriptor = new FieldDescriptor(
							PAGE_ADOPTION_SEARCH_FIELD_NAME, adoptedBy, FieldDescriptor.Store.YES,
							FieldDescriptor.Index.ANALYZED);
					fieldDescriptors.add(fieldDescriptor);
				}
			}
		}
		return fieldDescriptors;
	}

	/**
	 * No free text is added, so the scopes can be found only through the adoptedBy field.
	 */
	public StringBuilder extractText(Object entity) {
		return new StringBuilder(0);
	}

	protected BravelixList<String> getAdoptedBy(AbstractPage page) {
		return PageAdoptionSettingsManager.getAdoptedByMap(page).sortedValues();
	}	
}
