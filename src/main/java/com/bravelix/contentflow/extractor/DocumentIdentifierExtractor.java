/*
 * Adds a page's composed document identifier to the search index, as its own field and as a prefix
 * on the indexed title, together with a zero-padded page document number. extractFields and
 * extractText both get the identifier through getIdentifier, so overriding that one method changes
 * both outputs. Objects that are not Page instances yield an empty field list and empty text.
 */
package com.bravelix.contentflow.extractor;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.contentflow.settings.DocumentIdentifierSettings;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A search extractor to extract document identifiers from pages
 */
public class DocumentIdentifierExtractor implements Extractor2 {

	public static final String DOCUMENT_IDENTIFIER_SEARCH_FIELD_NAME = "documentId";

	@Override
	public Collection<FieldDescriptor> extractFields(Object searchable) {
		Collection<FieldDescriptor> fieldDescriptors = new ArrayList<>();
		if (searchable instanceof Page) {
			String identifier = getIdentifier((Page) searchable);
			// Pages without a set identifier get no fields at all, so the title and page number
			// fields below are only ever added together with the identifier field.
			if (BravelixString.isSet(identifier)) {
				FieldDescriptor fieldDescriptor = new FieldDescriptor(
					DOCUMENT_IDENTIFIER_SEARCH_FIELD_NAME, identifier,
					FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
				fieldDescriptors.add(fieldDescriptor);

				// The identifier is put in front of the title, so an identifier "DOC-7" and a
				// title "Guide" give "DOC-7 Guide", and searching the title field also matches the
				// identifier.
				String pageTitle = identifier + " " + ((Page) searchable).getTitle();
				fieldDescriptor = new FieldDescriptor(
					"title", pageTitle,
					FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
				fieldDescriptors.add(fieldDescriptor);

				// The stored page document number is passed through DocumentIdentifiers.leftPad
				// with width 5 and pad character "0" before it is indexed.
				String pageNumber = DocumentIdentifiers.leftPad(
					DocumentIdentifierSettings.getPageDocumentNumber(
						(Page) searchable), 5, "0");
				fieldDescriptor = new FieldDescriptor(
					"pageDocumentNumber", pageNumber,
					FieldDescriptor.Store.YES, FieldDescriptor.Index.ANALYZED);
				fieldDescriptors.add(fieldDescriptor);
			}
		}
		return fieldDescriptors;
	}

	@Override
	public StringBuilder extractText(Object searchable) {
		if (!(searchable instanceof Page)) {
			return new StringBuilder(0);
		}
		return new StringBuilder(getIdentifier((Page) searchable));
	}

	/**
	 * This is the single source of the identifier for both extraction methods, and subclasses can
	 * override it.
	 */
	protected String getIdentifier(Page page) {
		return DocumentIdentifiers.composeDocumentIdentifier(page);
	}

}
