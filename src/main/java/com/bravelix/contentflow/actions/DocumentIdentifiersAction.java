/*
 * Previews a document identifier on GET. It passes the submitted library code, pattern and next
 * number to DocumentIdentifiers.composeSampleDocumentIdentifier and stores the returned text as
 * the action's result. The three inputs arrive as request parameters through the annotated
 * setters. validate requires the request to point at a page the user can edit.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.DocumentIdentifiers;
import com.bravelix.core.confluence.Confluence;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class DocumentIdentifiersAction extends ContentFlowActionSupport {
    /*********** Fields *******************************************************/

    protected String libraryCode;
    protected String documentIdentifierPattern;
    /**
     * Boxed, so when the parameter is absent the field stays null rather than becoming zero.
     */
    protected Integer nextDocumentNumber;

    /*********** Action Methods *******************/

    @PermittedMethods(HttpMethod.GET)
    public String composeSampleDocumentIdentifier() {
        // Nothing is persisted here; the result reflects only the values sent with this request.
        setResult(DocumentIdentifiers.composeSampleDocumentIdentifier(
                getLibraryCode(), getDocumentIdentifierPattern(),
                getNextDocumentNumber()));
        return SUCCESS;
    }

    /*********** Accessors *******************/

    public String getDocumentIdentifierPattern() {
        return documentIdentifierPattern;
    }

    public String getLibraryCode() {
        return libraryCode;
    }

    public Integer getNextDocumentNumber() {
        return nextDocumentNumber;
    }

    /*********** Mutators *******************/

    @StrutsParameter
    public void setDocumentIdentifierPattern(String documentIdentifierPattern) {
        this.documentIdentifierPattern = documentIdentifierPattern;
    }

    @StrutsParameter
    public void setLibraryCode(String libraryCode) {
        this.libraryCode = libraryCode;
    }

    @StrutsParameter
    public void setNextDocumentNumber(Integer nextDocumentNumber) {
        this.nextDocumentNumber = nextDocumentNumber;
    }

    /*********** Utilities *******************/

    @Override
    public void validate() {
        super.validate();
        if (!Confluence.isPage(getPage())) {
            addActionError(getText("com.bravelix.contentflow.no.page.specified"));
        }
        if (!Confluence.canEdit(getPage())) {
            addActionError(getText("com.bravelix.contentflow.insufficient.permissions"));
        }
    }
}
