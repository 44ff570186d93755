/*
 * Keeps document-identifier configuration in three places: per-space entries for the identifier
 * pattern and the next top-level number, one global map from space key to library code, and page
 * raw data for each page's own number and its next child number. Pages directly under the space
 * home draw numbers from the space counter, and deeper pages draw them from their parent's child
 * counter. setPageDocumentNumber saves a number, rebuilds the derived content properties, advances
 * the matching counter, and queues the page for reindexing.
 */
package com.bravelix.contentflow.settings;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.bandana.ContentFlowBandanaManager;
import com.bravelix.contentflow.model.ContentFlowUtils;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

public class DocumentIdentifierSettings {

  public static String getSpaceDocumentIdentifierPattern(Space space) {
    return ContentFlowBandanaManager.getStringEntry(space, SPACE_DOCUMENT_IDENTIFIER_PATTERN_KEY);
  }

  // Space libraryCodes map 'SPACEKEY1' -> 'LIBRARY-CODE-1'
  public static String getSpaceLibraryCode(Space space) {
    BravelixMap<String, String> libraryCodesBySpaceKey = getSpaceLibraryCodes();
    return libraryCodesBySpaceKey.get(space.getKey());
  }

  public static BravelixMap<String, String> getSpaceLibraryCodes() {
    // One map shared by all spaces, stored without a space, and keyed by space key.
    return ContentFlowBandanaManager.getMapEntry(null, SPACE_LIBRARY_CODE_KEY);
  }

  public static BravelixMap<String, String> getLibraryCodesByCode() {
    BravelixMap<String, String> libraryCodes = getSpaceLibraryCodes();
    return libraryCodes.invert();
  }

  /**
   * Identifiers count as enabled only when both a library code and a pattern are set; either one
   * alone is not enough.
   */
  public static boolean isDocumentIdentifiersEnabled(String libraryCode, String documentIdentifierFormat) {
    return BravelixString.isSet(libraryCode)
      && BravelixString.isSet(documentIdentifierFormat);
  }

  public static boolean isDocumentIdentifiersEnabledForSpace(Space space) {
    // The null check comes first because getSpaceLibraryCode reads space.getKey().
    return space != null && isDocumentIdentifiersEnabled(DocumentIdentifierSettings.getSpaceLibraryCode(space),
        DocumentIdentifierSettings.getSpaceDocumentIdentifierPattern(space));
  }

  public static boolean isDocumentIdentifiersEnabledForPage(AbstractPage abstractPage) {
    // Content that is not a page is rejected before its space is looked up.
    return Confluence.isPage(abstractPage)
      && isDocumentIdentifiersEnabledForSpace(Confluence.getSpace(abstractPage));
  }

  public static boolean isDocumentIdentifiersEnabledForSpace(String spaceKey) {
    return isDocumentIdentifiersEnabledForSpace(Confluence.getSpace(spaceKey));
  }

  public static int getSpaceNextDocumentNumber(Space space) {
    return ContentFlowBandanaManager.getIntegerEntry(space, SPACE_NEXT_DOCUMENT_NUMBER_KEY);
  }

  public static Integer getAndIncrementSpaceNextDocumentNumber(Space space) {
    // interned so that every caller for the same space shares one lock
    synchronized (space.getKey().intern()) {
      // Returns the value read before the increment: a stored 7 returns 7 and leaves 8. The lock
      // covers only this method's read and write.
      Integer nextDocumentNumber = getSpaceNextDocumentNumber(space);
      setSpaceNextDocumentNumber(space, (nextDocumentNumber + 1));
      return nextDocumentNumber;
    }
  }

  public static Integer getPageDocumentNumber(Page page) {
    String pageDocumentNumberRaw = Confluence.getRawData(PAGE_DOCUMENT_NUMBER_KEY, page);
    return BravelixNumber.parseInteger(pageDocumentNumberRaw);
  }

  public static Integer getNextAvailableDocumentNumberForPage(Page page) {
    boolean atTopLevel = Confluence.isChildOfHome(page);
    // A page directly under the home uses the space counter, and any deeper page uses its parent's
    // next-child counter.
    return (atTopLevel) ? DocumentIdentifierSettings.getSpaceNextDocumentNumber(Confluence.getSpace(page))
        : getNextChildDocumentNumber(Confluence.getParent(page));
  }

  public static Integer getNextChildDocumentNumber(Page parent) {
    String nextChildDocumentNumberRaw = Confluence.getRawData(PAGE_NEXT_CHILD_DOCUMENT_NUMBER_KEY, parent);
    Integer nextChildDocumentNumber = BravelixNumber.parseInteger(nextChildDocumentNumberRaw);
    // Stored values below 1 are raised to 1, so a parent whose counter reads 0 numbers its first
    // child 1.
    return Math.max(1, nextChildDocumentNumber);
  }

  public static Integer getAndIncrementNextChildDocumentNumber(Page parent) {
    // interned so that every caller for the same parent shares one lock
    synchronized (parent.getIdAsString().intern()) {
      // Uses the same read-then-store pattern as the space counter, locked per parent id: a stored
      // 3 returns 3 and leaves 4.
      Integer nextDocumentNumber = getNextChildDocumentNumber(parent);
      setNextChildDocumentNumber(parent, (nextDocumentNumber + 1));
      return nextDocumentNumber;
    }
  }

  public static void adjustNextAvailableDocumentNumberForPage(Page page, Integer assignedDocumentNumber) {
    boolean atTopLevel = Confluence.isChildOfHome(page);
    // increment the next document number for the page's space or parent
    Integer expectedNextAvailablePageNumber =
        atTopLevel ? getSpaceNextDocumentNumber(Confluence.getSpace(page))
            : getNextChildDocumentNumber(Confluence.getParent(page));
    // The counter advances only when the assigned number is the expected next one. With expected
    // 4, assigning 4 moves the counter to 5, while assigning 2 or 9 leaves it at 4.
    if (expectedNextAvailablePageNumber.equals(assignedDocumentNumber)) {
      if (atTopLevel)
        setSpaceNextDocumentNumber(Confluence.getSpace(page), assignedDocumentNumber + 1);
      else
        setNextChildDocumentNumber(Confluence.getParent(page), assignedDocumentNumber + 1);
    }
  }




  public static void setSpaceDocumentIdentifierPattern(Space space, String documentNumberFormat) {
    ContentFlowBandanaManager.saveEntry(space, SPACE_DOCUMENT_IDENTIFIER_PATTERN_KEY, documentNumberFormat);
  }

  public static void setSpaceLibraryCode(Space space, String libraryCode) {
    BravelixMap<String, String> libraryCodesBySpaceKey = getSpaceLibraryCodes();
    // Reads the whole global map, changes one space's entry and saves the whole map back.
    libraryCodesBySpaceKey.put(space.getKey(), libraryCode);
    ContentFlowBandanaManager.saveMapEntry(null, SPACE_LIBRARY_CODE_KEY, libraryCodesBySpaceKey);
  }

  public static void setSpaceNextDocumentNumber(Space space, Integer newNextAvailableDocumentNumber) {
    ContentFlowBandanaManager.saveEntry(space, SPACE_NEXT_DOCUMENT_NUMBER_KEY, newNextAvailableDocumentNumber);
  }

  public static void setPageDocumentNumber(Page page, Integer thisDocNumber) {
    // The raw number must be saved first, because recalculateAndSaveDocumentNumber reads it back
    // through getPageDocumentNumber.
    Confluence.saveRawData(PAGE_DOCUMENT_NUMBER_KEY, thisDocNumber.toString(), page);
    recalculateAndSaveDocumentNumber(page);
    // Runs after the properties are rebuilt, and only moves the counter when this number was the
    // expected next one.
    adjustNextAvailableDocumentNumberForPage(page, thisDocNumber);
    ContentFlowUtils.addPageToIndexQueue(page);
  }

  public static void setNextChildDocumentNumber(Page parent, Integer documentNumber) {
    // Stored as text on the parent page and parsed back by getNextChildDocumentNumber.
    Confluence.saveRawData(PAGE_NEXT_CHILD_DOCUMENT_NUMBER_KEY, documentNumber.toString(), parent);
  }

  // Other code

  public static void recalculateAndSaveDocumentNumber(Page page) {
    // The composed identifier feeds three content properties: the title becomes "<identifier>
    // <page title>", documentId holds the identifier alone, and pageDocumentNumber holds the
    // number padded to 5 digits, e.g. 42 becomes "00042".
    String documentId = DocumentIdentifiers.composeDocumentIdentifier(page);
    // set title by adding content property
    String customTitle = documentId + " " + page.getTitle();
    // set the value on Confluence Content Property
    Confluence.saveContentProperty(page, "title", customTitle);
    // set the value on Confluence Content Property
    Confluence.saveContentProperty(page, "documentId", documentId);
    // set the value on Confluence Content Property with leading zeros
    Confluence.saveContentProperty(page, "pageDocumentNumber",
        DocumentIdentifiers.leftPad(getPageDocumentNumber(page), 5, "0"));
  }

  /**
   * SPACE_LIBRARY_CODE_KEY is set through get and set methods.
   */
  public static final String SPACE_LIBRARY_CODE_KEY = "com.bravelix.contentflows.space.library.code";

  /**
   * SPACE_DOCUMENT_IDENTIFIER_PATTERN_KEY is set through get and set methods.
   */
  public static final String SPACE_DOCUMENT_IDENTIFIER_PATTERN_KEY =
      "com.bravelix.contentflows.space.document.identifier.pattern";

  /**
   * SPACE_NEXT_DOCUMENT_NUMBER_KEY is set through get and set methods.
   */
  public static final String SPACE_NEXT_DOCUMENT_NUMBER_KEY =
      "com.bravelix.contentflows.space.next.document.number";

  /**
   * PAGE_DOCUMENT_NUMBER_KEY is read by getPageDocumentNumber and written by
   * setPageDocumentNumber.
   */
  public static final String PAGE_DOCUMENT_NUMBER_KEY =
      "com.bravelix.contentflows.page.metadata.document.number";

  /**
   * PAGE_NEXT_CHILD_DOCUMENT_NUMBER_KEY is read by getNextChildDocumentNumber and written by
   * setNextChildDocumentNumber.
   */
  public static final String PAGE_NEXT_CHILD_DOCUMENT_NUMBER_KEY =
      "com.bravelix.contentflows.page.metadata.next.child.document.number";
}
