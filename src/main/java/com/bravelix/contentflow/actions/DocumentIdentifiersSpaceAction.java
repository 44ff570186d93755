/*
 * Space admin screen for document identifier settings. execute (GET) loads the space's pattern,
 * library code and next number into the fields and returns INPUT to show the form. doDefault
 * (POST) saves the submitted values after checking that no other space owns the library code. The
 * remaining getters feed the page with a preview identifier, whether identifiers are enabled, and
 * whether a reindex is running; reindex (GET) starts one for the space's pages.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.contentflow.settings.DocumentIdentifierSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixString;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class DocumentIdentifiersSpaceAction extends AbstractSpaceAdminAction {
    protected String documentIdentifierPattern;
    protected String libraryCode;
    /**
     * A primitive int, so an absent parameter leaves 0; the getter raises that to 1.
     */
    protected int nextDocumentNumber;

    @PermittedMethods(HttpMethod.POST)
    public String doDefault() throws Exception {
        BravelixMap<String, String> libraryCodes = DocumentIdentifierSettings
                .getLibraryCodesByCode();
        // The settings map goes from library code to space key, so this finds which space, if any,
        // already holds the submitted code.
        String existingSpace = libraryCodes.get(getLibraryCode());
        // Resubmitting a code within its own space passes; only a different space key stops the
        // save.
        if (BravelixString.isSet(existingSpace)
                && !getSpaceKey().equals(existingSpace)) {
            addActionError("Library code " + libraryCode + " is used by space "
                    + Confluence.getSpace(existingSpace));
            return ERROR;
        }
        DocumentIdentifierSettings.setSpaceDocumentIdentifierPattern(getSpace(),
                getDocumentIdentifierPattern());
        DocumentIdentifierSettings.setSpaceLibraryCode(getSpace(),
                getLibraryCode());
        DocumentIdentifierSettings.setSpaceNextDocumentNumber(getSpace(),
                getNextDocumentNumber());

        return SUCCESS;
    }

    @PermittedMethods(HttpMethod.GET)
    @Override
    public String execute() throws Exception {
        setDocumentIdentifierPattern(DocumentIdentifierSettings
                .getSpaceDocumentIdentifierPattern(getSpace()));
        setLibraryCode(DocumentIdentifierSettings
                .getSpaceLibraryCode(getSpace()));
        setNextDocumentNumber(DocumentIdentifierSettings
                .getSpaceNextDocumentNumber(getSpace()));

        return INPUT;
    }

    public String getComposedDocumentIdentifier() {
        // A one-element list holding the next number is composed with the current code and
        // pattern, so the preview is built from the same values the form shows.
        BravelixList<Integer> numbers = new BravelixList<Integer>(1);
        numbers.add(getNextDocumentNumber());
        return DocumentIdentifiers.composeDocumentIdentifier(getLibraryCode(),
                getDocumentIdentifierPattern(), numbers, false);
    }

    public String getDocumentIdentifierPattern() {
        return documentIdentifierPattern;
    }

    public String getLibraryCode() {
        return libraryCode;
    }

    public int getNextDocumentNumber() {
        // Clamps the value to at least 1, so 0 or -3 reads as 1 and 25 stays 25. Both the save in
        // doDefault and the preview use this clamped value.
        return Math.max(1, nextDocumentNumber);
    }

    public boolean isDocumentIdentifiersEnabled() {
        return DocumentIdentifierSettings.isDocumentIdentifiersEnabled(
                getLibraryCode(), getDocumentIdentifierPattern());
    }

    public boolean isReindexing() {
        return Confluence.getIndexManager().isReIndexing();
    }

    @PermittedMethods(HttpMethod.GET)
    public String reindex() throws Exception {
        Confluence.reindexSpacePagesOnly(getKey());
        return SUCCESS;
    }

    @StrutsParameter
    public void setDocumentIdentifierPattern(String documentIdentifierPattern) {
        this.documentIdentifierPattern = documentIdentifierPattern;
    }

    @StrutsParameter
    public void setLibraryCode(String libraryCode) {
        this.libraryCode = libraryCode;
    }

    @StrutsParameter
    public void setNextDocumentNumber(int nextDocumentNumber) {
        this.nextDocumentNumber = nextDocumentNumber;
    }
}
