/*
 * Shows and saves a page's document number. On GET, execute reads the page's stored number, if it
 * is positive, and the next free number for the page. On POST, saveDocumentIdentifier parses the
 * submitted number and composes the full identifier. It then searches the space through CQL for
 * another page already carrying that identifier and, if there is none, stores the number and
 * reindexes the page with its descendants. validate rejects content that is not a page, users who
 * cannot edit it, and spaces where identifiers are not enabled.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.pages.Page;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.contentflow.settings.DocumentIdentifierSettings;
import com.bravelix.core.confluence.Confluence;

import javax.inject.Inject;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class DocumentIdentifierMetadataAction extends
        ContentFlowActionSupport {
    /*********** Fields *******************************************************/

    protected CQLSearchService searchService;
    /**
     * Holds the displayed number on GET and the raw submitted text on POST. Keeping it a string
     * lets a non-numeric value reach parseInt and become a user error.
     */
    protected String documentIdentifier;
    protected Integer nextAvailableDocumentIdentifier;

    /*********** Constructor **************************************************/

    @Inject
    public DocumentIdentifierMetadataAction(
            @ComponentImport CQLSearchService searchService) {
        this.searchService = searchService;
    }

    /*********** Action Methods *******************/

    @PermittedMethods(HttpMethod.GET)
    @Override
    public String execute() throws Exception {
        if (Confluence.isPage(getPage())) {
            Integer id = DocumentIdentifierSettings
                    .getPageDocumentNumber((Page) getPage());
            // A stored value of zero or less counts as no number and leaves the field unset, so 0
            // shows an empty field while 42 shows "42".
            if (id > 0) {
                setDocumentIdentifier(id.toString());
            }
            setNextAvailableDocumentIdentifier(DocumentIdentifierSettings
                    .getNextAvailableDocumentNumberForPage((Page) getPage()));
        }
        return super.execute();
    }

    /*********** Accessors **************************************************/

    public String getDocumentIdentifier() {
        return documentIdentifier;
    }

    public Integer getNextAvailableDocumentIdentifier() {
        return nextAvailableDocumentIdentifier;
    }

    /*********** Mutators **************************************************/

    @PermittedMethods(HttpMethod.POST)
    public String saveDocumentIdentifier() {
        try {
            // A value such as "12a" throws NumberFormatException here and is reported with the
            // integers-only message.
            Integer id = Integer.parseInt(getDocumentIdentifier());
            String documentIdentifier = DocumentIdentifiers
                    .composeDocumentIdentifier((Page) getPage(), id);
            Page existingPage = DocumentIdentifiers.findPage(
                    documentIdentifier, getSpaceKey(), searchService);
            // A match on this same page is allowed, so resaving a page's own number passes; only a
            // page with a different id counts as a clash.
            if (existingPage != null && existingPage.getId() != getPage().getId()) {
                addActionError(Confluence
                        .getText(
                                "com.bravelix.contentflow.document.identifiers.another.page.has.identifier",
                                new Object[] { documentIdentifier, existingPage
                                        .getDisplayTitle() }));
                return ERROR;
            }

            // Unique, save
            DocumentIdentifierSettings.setPageDocumentNumber((Page) getPage(),
                    id);
            // Runs only after the number has been stored, so the reindex of the page and its
            // descendants reads the new value.
            DocumentIdentifiers.reindexForPageAndDescendants((Page) getPage());

            return SUCCESS;

        } catch (NumberFormatException ex) {
            addActionError(getText("com.bravelix.contentflow.document.identifiers.integers.only"));
            return ERROR;

        } catch (ClassCastException ex) {
            addActionError(getText("com.bravelix.contentflow.document.identifiers.not.valid.here"));
            return ERROR;
        }

    }

    @StrutsParameter
    public void setDocumentIdentifier(String documentIdentifier) {
        this.documentIdentifier = documentIdentifier;
    }

    protected void setNextAvailableDocumentIdentifier(
            Integer nextAvailableDocumentIdentifier) {
        this.nextAvailableDocumentIdentifier = nextAvailableDocumentIdentifier;
    }

    /*********** Utilities *******************/

    @Override
    public void validate() {
        super.validate();
        if (!Confluence.isPage(getPage())) {
            addActionError(getText("com.bravelix.contentflow.document.identifiers.not.valid.here"));
        }
        if (!Confluence.canEdit(getPage())) {
            addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
        }
        // isPage is tested first so that the cast to Page is only attempted for pages.
        if (Confluence.isPage(getPage()) && !DocumentIdentifiers
                .canHaveDocumentIdentifierCondition((Page) getPage())) {
            addActionError(getText("com.bravelix.contentflow.document.identifiers.not.enabled.in.space"));
        }
    }
}
