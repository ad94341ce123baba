/*
 * Declares a shared view of a digital signature field that callers can use whether the field lives
 * in an AcroForm dictionary or in an XFA form. Through it a caller reads and writes the field lock
 * and seed value, switches between the PDF and XFA representations, and asks whether the field is
 * visible, signed, or may be signed or certified. Almost every method may need to read the
 * document, so each one declares the document, I/O and security exceptions.
 */
package com.adobe.pdfjt.services.digsig;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public interface SignatureFieldInterface
{
    SigFieldLock getFieldLock () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    SigSeedValue getSeedValue ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    void setFieldLock (SigFieldLock fieldlock)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException;

    void setSeedValue (SigSeedValue seedvalue)
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException;

    /**
     * In SignatureFieldPDF this returns the same instance, because that object is already the
     * AcroForm-side view.
     */
    public SignatureFieldPDF getPDFField ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    /**
     * SignatureFieldPDF returns null here when the document has no XFA form or when no matching
     * XFA field is found.
     */
    public SignatureFieldXFA getXFAField ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    public PDFDocument getPDFDocument ();

    public String getQualifiedName ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    public boolean isVisible ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    public boolean isSigned ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    public boolean isSigningPermitted ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    // readonly means can not sign this particular signaturefield
    public boolean isReadOnly ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;

    /**
     * SignatureFieldPDF allows certifying only after isSigningPermitted has passed, so certifying
     * is at least as strict as signing.
     */
    public boolean isCertifyingPermitted ()
             throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException;
}
