/*
 * Declares the yes-or-no questions the object digesters ask to choose which parts of a document go
 * into a signature digest; the DocMDP and FieldMDP selector families answer them differently.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl.objectdigest;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.forms.PDFField;

/**
 * Interface for an object specifying which PDF document elements
 * should be digested.
 */

public interface ObjectSelector
{
    /** Should the entire document be digested? */
    public boolean shouldDigestDocument();
    public boolean shouldDigestCatalog();
    public boolean shouldDigestDocInfo();
    public boolean shouldDigestLegalAttestation();
    public boolean shouldDigestPermissions();
    public boolean shouldDigestPage(boolean insideTemplate);
    public boolean shouldDigestPageFromTemplate(boolean insideTemplate);
    /**
     * NamedTemplatesDigester calls this with false to decide whether a name-tree entry is
     * digested, and with true to decide whether its page contents are.
     */
    public boolean shouldDigestTemplate(boolean includeContent);
    public boolean shouldDigestEmbeddedFile();
    public boolean shouldDigestJavaScript();
    public boolean shouldDigestXFA();
    public boolean shouldDigestFieldAnnot(PDFField field)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
    /**
     * changed tells the selector whether the field value has changed; every shown implementation
     * returns false when it is true.
     */
    public boolean shouldDigestFieldAnnotValue(PDFField field, boolean changed)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
    public boolean shouldDigestNonFieldAnnot();
    public boolean shouldDigest();
}
