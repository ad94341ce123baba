/*
 * Defines the steps a digital-signature workflow for XFA forms must supply. These are preparing a
 * field before signing, validating a signature, handling lean documents, dropping signing events,
 * and reading or writing the field lock and seed value. Subclasses keep the signature field and
 * document in the two protected fields, which start null. getSignatureField therefore returns null
 * until a subclass assigns sigField. The package-private abstract methods can be overridden and
 * called only inside this package, while the public ones are visible everywhere.
 */
package com.adobe.pdfjt.services.digsig.digsigframework.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.DocModAnalysisStatus;
import com.adobe.pdfjt.services.digsig.SigFieldLock;
import com.adobe.pdfjt.services.digsig.SigSeedValue;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsLeanDoc;
import com.adobe.pdfjt.services.digsig.SignatureValidationStatus;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.xfa.template.containers.Field;

public abstract class XFADigSigWorkFlow
{
    /**
     * Starts null. prepareToSign and validate receive a sigField argument, and each subclass
     * decides whether to store it here.
     */
    protected SignatureFieldInterface sigField = null;

    /**
     * Starts null. The pdfDoc parameters of prepareToSign and validate shadow this field, so
     * implementations must write this.pdfDoc to reach it.
     */
    protected PDFDocument pdfDoc = null;

    /**
     * Package-private, so only classes in this package can override or call it.
     */
    abstract SigFieldLock getFieldLock() throws PDFInvalidParameterException,
                                                 PDFInvalidDocumentException,
                                                 PDFIOException,
                                                 PDFSecurityException;

    abstract SigSeedValue getSeedValue()  throws PDFInvalidDocumentException,
                                                 PDFIOException,
                                                 PDFSecurityException,
                                                 PDFInvalidParameterException;

    /**
     * Pairs with getFieldLock and declares the same four checked exceptions.
     */
    abstract void setFieldLock(SigFieldLock lock)  throws PDFInvalidDocumentException,
                                                          PDFIOException,
                                                          PDFSecurityException,
                                                          PDFInvalidParameterException;

    /**
     * Returns nothing, so any outcome must be recorded through sigStat or the context.
     */
    abstract void verifyFieldMDP(XFAValidationContext fieldMDPContext, DocModAnalysisStatus sigStat)
                                                            throws PDFInvalidDocumentException,
                                                                   PDFIOException,
                                                                   PDFSecurityException,
                                                                   PDFInvalidParameterException;
    /**
     * Returns the XFA template Field. Among these methods, only this one declares
     * PDFCosParseException.
     */
    abstract Field getTemplateField() throws PDFCosParseException,
                                             PDFInvalidParameterException,
                                             PDFInvalidDocumentException,
                                             PDFIOException,
                                             PDFSecurityException;

    /**
     * Receives the handler, document, field, signature, options and credentials together. It
     * returns nothing, so any preparation must act on those arguments or on this object's state.
     */
    public abstract void prepareToSign(SignatureHandler sh,
                              PDFDocument pdfDoc,
                              SignatureFieldInterface sigField,
                              PDFSignature sig,
                              SignatureOptions sigOpt,
                              Credentials cred) throws PDFSignatureException,
                                                       PDFInvalidDocumentException,
                                                       PDFIOException,
                                                       PDFSecurityException;
    
    /**
     * Receives a service provider instead of credentials and reports the outcome as a
     * SignatureValidationStatus.
     */
    public abstract SignatureValidationStatus validate(SignatureHandler sh, PDFDocument pdfDoc, SignatureFieldInterface sigField,
                            PDFSignature sig, SignatureOptions sigOpt, SignatureServiceProvider digProv)
                            throws PDFSignatureException, PDFInvalidDocumentException,
                                    PDFIOException, PDFSecurityException;

    /**
     * Takes the lean-document options subtype and, unlike the signing and validation steps,
     * declares no checked exceptions.
     */
    public abstract void handleLeanDocGeneration(SignatureOptionsLeanDoc sigOpt); 

    public abstract void removeSigningEventsIfNotRequired(SignatureOptions so);

    public abstract boolean isFormModelWorkFlow();

    /**
     * Returns the stored field, which is null unless a subclass has set it.
     */
    public SignatureFieldInterface getSignatureField()
    {
        return sigField;
    }


}
