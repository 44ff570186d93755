package com.bravelix.contentflow.model;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.settings.DocumentIdentifierSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.search.CQLComposer;
import com.bravelix.core.search.PagingCQLSearcher;
import com.bravelix.core.util.BravelixList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assigns, composes, finds and reindexes hierarchical document identifiers made of a space library
 * code plus the document numbers of a page and its numbered ancestors.
 */
public class DocumentIdentifiers {
	/**
	 * Returns 0 without touching any counter when the page cannot have an identifier; otherwise
	 * stores and returns a number of 1 or more.
	 */
	public static Integer addDocumentNumberToPage(
		Page page,
		CQLSearchService searchService) {
		if (!canHaveDocumentIdentifierCondition(page)) {
			// don't calculate document identifier when not possible
			return 0;
		}
		Space space = Confluence.getSpace(page);
		Integer number = 0;
		Page prexistingPageWithNumber = null;

		// Children of Home page get their number based on space.
		// Remaining pages get their number based on parent.
		do {
			number = Confluence.isChildOfHome(page)
				? DocumentIdentifierSettings.getAndIncrementSpaceNextDocumentNumber(space)
				: DocumentIdentifierSettings.getAndIncrementNextChildDocumentNumber(Confluence.getParent(page));

			prexistingPageWithNumber =
				findPage(
					composeDocumentIdentifier(page, number),
					Confluence.getSpace(page),
					searchService);
		} while (prexistingPageWithNumber != null);
		DocumentIdentifierSettings.setPageDocumentNumber(page, number);
		return number;
	}

	/**
	 * A page qualifies only if its space is enabled, it is not the home page, its parent is the
	 * home page or already numbered, and it lies under the space home page.
	 */
	public static boolean canHaveDocumentIdentifierCondition(Page page) {
		if (!DocumentIdentifierSettings.isDocumentIdentifiersEnabledForSpace(Confluence.getSpace(page))) {
			return false;
		}

		Page parent = Confluence.getParent(page);
		return parent != null
			&& !Confluence.isHomePage(page)
			&& (Confluence.isHomePage(parent) || hasPageDocumentNumber(parent))
			&& Confluence.isPageInSubtree(page, Confluence.getSpaceHomePage(page));
	}

	public static String composeDocumentIdentifier(AbstractPage abstractPage) {
		if (Confluence.isPage(abstractPage)
			&& hasPageDocumentNumber((Page) abstractPage)) {
			Integer documentNumber = documentNumberForPage((Page) abstractPage);
			return composeDocumentIdentifier(
				(Page) abstractPage,
				documentNumber);
		}
		return "";
	}

	/** Returns the document identifier for the page. Builds the identifier from
	 * the library code, followed by the document numbers of ancestor pages.
	 * The last number is the page's number.
	 * @param page The page for which the identifier is being formed.
	 * @param pageDocumentNumber The last number in the identifier to be formed.
	 */
	public static String composeDocumentIdentifier(
		Page page,
		Integer pageDocumentNumber) {
		Space space = Confluence.getSpace(page);
		if (!DocumentIdentifierSettings.isDocumentIdentifiersEnabledForSpace(space)) {
			return "";
		}
		String libraryCode = DocumentIdentifierSettings.getSpaceLibraryCode(space);
		String identifierPattern = DocumentIdentifierSettings.getSpaceDocumentIdentifierPattern(space);
		BravelixList<Integer> numbers = new BravelixList<Integer>();

		// Walks up to the home page and inserts at the front, so numbers end up root first: a page
		// numbered 3 under a page numbered 2 gives [2, 3].
		while (page != null && !Confluence.isHomePage(page)) {
			numbers.add(0, pageDocumentNumber);
			page = Confluence.getParent(page);
			if (page != null) {
				pageDocumentNumber = documentNumberForPage(page);
			}
		}
		return composeDocumentIdentifier(
			libraryCode,
			identifierPattern,
			numbers,
			false);
	}

	public static String composeDocumentIdentifier(
		String libraryCode,
		String identifierPattern,
		List<Integer> nextNumbers,
		boolean padToFillPattern) {
		// Don't calculate document identifier if not enabled properly
		if (!DocumentIdentifierSettings.isDocumentIdentifiersEnabled(libraryCode, identifierPattern)) {
			return "";
		}
		String id = libraryCode;

		/* Chunk pattern consists of:
		 * Either a group of characters that are not one of [NaA]
		 * A group of N's
		 * a letter 'a' (avoid a string of a's)
		 * A letter 'A' (avoid a string of A's)
		 */
		Pattern chunkPattern = Pattern.compile("([^NaA]+|N+|a|A)");

		// Separator is a group of special characters
		Pattern separatorPattern = Pattern.compile("[^NaA]+");

		Pattern numberPattern = Pattern.compile("N+");
		Pattern upperCasePattern = Pattern.compile("A+");
		Pattern lowerCasePattern = Pattern.compile("a+");

		Matcher chunkMatcher = chunkPattern.matcher(identifierPattern);
		int start = 0;
		String lastSeparator = "-";

		// Go through the document identifier pattern chunk by chunk
		// and replace each chunk with the matching element in nextNumbers
		while (chunkMatcher.find(start) || !nextNumbers.isEmpty()) {
			// If the chunk matcher has failed,
			// then there are more numbers to consume but no chunks to consume them
			String chunk = start < identifierPattern.length()
				? chunkMatcher.group(1) : null;
			// Without padding, composing stops once the numbers run out, so "-NN-NN" with [2]
			// gives "LIB-02" with no trailing separator.
			if (!nextNumbers.isEmpty() || padToFillPattern) {
				// The pattern is used up, so leftover numbers are appended unpadded after the last
				// separator seen, or "-" if none.
				if (chunk == null && !nextNumbers.isEmpty()) {
					Integer nextId = nextNumbers.remove(0);
					id = id
						+ lastSeparator
						+ leftPad(nextId, 1, "0");
					// start is left unchanged, so the next find also fails and only the remaining
					// numbers are consumed.
					continue;
				}
				else {
					Matcher separatorMatcher = separatorPattern.matcher(chunk);
					if (separatorMatcher.find()) {
						id = id + chunk;
						lastSeparator = chunk;
					}
					else {
						// Get next number in the series and clear it out of the list
						Integer nextId = nextNumbers.isEmpty() ? 1
							: nextNumbers.remove(0);
						String subId = "";
						int length = chunk.length();
						// The run of N's sets a minimum width only; 123 in "NN" stays "123".
						if (numberPattern.matcher(chunk).find()) {
							subId = leftPad(nextId, length, "0");
						}
						else if (upperCasePattern.matcher(chunk).find()) {
							// A single letter chunk can still yield several letters, since 27
							// becomes "AA".
							subId = recursiveAlphaSubId(nextId, true);
						}
						else if (lowerCasePattern.matcher(chunk).find()) {
							subId = recursiveAlphaSubId(nextId, false);
						}
						id = id + subId;
					}
				}
				// Each following find starts after the chunk just consumed.
				start = chunkMatcher.end();
			}
			else {
				break;
			}
		}
		return id;
	}

	public static String composeSampleDocumentIdentifier(
		String libraryCode,
		String identifierPattern,
		Integer nextNumber) {
		BravelixList<Integer> numbers = new BravelixList<Integer>();

		numbers.add(nextNumber);

		return composeDocumentIdentifier(
			libraryCode,
			identifierPattern,
			numbers,
			true); // true padIdentifierToLengthOfPattern
	}

	public static Integer documentNumberForPage(Page page) {
		return DocumentIdentifierSettings.getPageDocumentNumber(page);
	}

	public static Page findPage(
		String documentIdentifier,
		Space space,
		CQLSearchService searchService) {
		return space == null
			? null
			: findPage(documentIdentifier, space.getKey(), searchService);
	}

	/** Searches the space for pages whose document identifier is documentIdentifier.
	 *  If there is one, returns the first one. Otherwise returns null. */
	public static Page findPage(
		String documentIdentifier,
		String spaceKey,
		CQLSearchService searchService) {
		CQLComposer cqlComposer = new CQLComposer();
		// The search only narrows the candidates. Each hit is checked against its freshly composed
		// identifier, and results are read ten at a time until a match is found or none remain.
		cqlComposer.setQueryString("documentId:" + documentIdentifier);

		PagingCQLSearcher pagingCQLSearcher = new PagingCQLSearcher(
			searchService,
			spaceKey);
		int start = 0;
		int size = 10;
		boolean hasMore = true;
		Page page = null;

		while (page == null && hasMore) {
			pagingCQLSearcher.search(cqlComposer.cql(), start, size);
			for (ContentEntityObject ceo : pagingCQLSearcher.convertResults()) {
				if (ceo instanceof Page) {
					if (composeDocumentIdentifier((Page) ceo)
						.equals(documentIdentifier)) {
						page = (Page) ceo;
						break;
					}
				}
			}
			hasMore = pagingCQLSearcher.hasMore();
			start += size;
		}
		return page;
	}

	public static boolean hasPageDocumentNumber(Page page) {
		// Numbers start at 1, so 0 means the page has no number.
		return DocumentIdentifierSettings.getPageDocumentNumber(page) > 0;
	}

	/**
	 * Pads on the left up to length and never truncates: (7, 3, "0") gives "007".
	 */
	public static String leftPad(Integer number, int length, String padding) {
		String padded = number.toString();
		while (padded.length() < length) {
			padded = padding + padded;
		}
		return padded;
	}

	public static String libraryCodeFromDocumentIdentifier(
		String documentIdentifier) {
		// Takes the first run of word characters, so "LIB-02-3" gives "LIB"; it returns "" if
		// there is none.
		Pattern pattern = Pattern.compile("(\\w+)");
		Matcher matcher = pattern.matcher(documentIdentifier);
		return matcher.find() ? matcher.group(1) : "";
	}

	/** Returns one or more letters in sequence to represent the input integer.
	 *  Uppercase letters: A-Z are numbers 1-26.
	 *  Lowercase letters: a-z are numbers 1-26.
	 *  After Z, the combinations AA to ZZ are numbers 27-702.
	 *  Subsequently, combinations with more letters are used. */
	protected static String recursiveAlphaSubId(int id, boolean uppercase) {
		String letters = uppercase ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			: "abcdefghijklmnopqrstuvwxyz";
		// Bijective base 26, where id must be 1 or more: 27 gives "AA", 52 gives "AZ" and 703
		// gives "AAA".
		String subId = id > 26 ? recursiveAlphaSubId((id - 1) / 26, uppercase) : "";
		id = id > 26 ? (id - 1) % 26 + 1 : id;
		return subId + letters.substring(id - 1, id);
	}

	public static void reindexForPage(Page page) {
		// Only pages that already hold a number are recalculated and queued for reindexing.
		if (!hasPageDocumentNumber(page)) {
			return;
		}
		DocumentIdentifierSettings.recalculateAndSaveDocumentNumber(page);
		ContentFlowUtils.addPageToIndexQueue(page);
	}

	public static void reindexForPageAndDescendants(Page page) {
		// Descendants are visited even when this page has no number.
		reindexForPage(page);
		for (Page descendant : Confluence.getDescendants(page)) {
			reindexForPage(descendant);
		}
	}

	public static void reindexForSpace(String spaceKey) {
		Space space = Confluence.getSpace(spaceKey);
		for (Page page : Confluence.getAllPages(space)) {
			reindexForPage(page);
		}
	}
}
