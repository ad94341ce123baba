/*
 * Carries out the XFA signature workflow for a form-model signature field, working through the
 * SignatureFieldInterface it was built with. Field lock, seed value, template field and field MDP
 * checks go to that field and fall back to null or no action when the field is null. Signing and
 * validation are handed to the SignatureHandler unchanged. Lean document generation is switched on
 * for certification and usage-rights signing when the options ask for it, and for other signing
 * when the cached XFA DOM has changes.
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
import com.adobe.pdfjt.services.digsig.SignatureFieldXFA;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.SignatureOptionsLeanDoc;
import com.adobe.pdfjt.services.digsig.SignatureValidationStatus;
import com.adobe.pdfjt.services.digsig.digsigframework.SignatureHandler;
import com.adobe.pdfjt.services.digsig.digsigframework.XFAValidationContext;
import com.adobe.pdfjt.services.digsig.impl.SigningUtils;
import com.adobe.pdfjt.services.digsig.spi.SignatureServiceProvider;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.form.FieldMDP;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.xfa.template.containers.Field;

public class FormModelWorkFlow extends XFADigSigWorkFlow {
    /**
     * With a null field, pdfDoc is not assigned here.
     */
    public FormModelWorkFlow(SignatureFieldInterface field) {
        sigField = field;
        if (null != field)
            pdfDoc = field.getPDFDocument();
    }

    /**
     * Only the document is set; sigField is not assigned by this constructor.
     */
    public FormModelWorkFlow(PDFDocument doc) {
        pdfDoc = doc;
    }

    @Override
    public SigFieldLock getFieldLock() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (null == sigField) {
            return null;
        }
        return sigField.getFieldLock();
    }

    @Override
    public SigSeedValue getSeedValue() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (null == sigField) {
            return null;
        }
        return sigField.getSeedValue();
    }

    /**
     * Form-model signing keeps its signing events, so nothing is removed.
     */
    @Override
    public void removeSigningEventsIfNotRequired(SignatureOptions signingOptions) {
        // Do nothing
    }

    @Override
    public void handleLeanDocGeneration(SignatureOptionsLeanDoc options) {
        // Certification or usage-rights signing depends only on the option flag. Any other
        // signing, including null options, goes to the else branch: an approval signature with
        // leanDocumentGenerationEnabled true still ignores that flag.
        if (null != options && (SigningUtils.isCertification(options) ||
                options.getSigningType() == SigningUtils.SigningType.UsageRights)) {
            if (options.leanDocumentGenerationEnabled()) {
                XFAInternalUtils.enableLeanDocGeneration(pdfDoc);
            }
        } else {
            // Only a DOM already in the cache is checked; when none is cached, nothing is enabled.
            XFADOM xfadom = XFADOMService.getXFADOMFromCache(pdfDoc);
            if (null != xfadom &&
                    xfadom.getXFADocument().isDirty()) {
                XFAInternalUtils.enableLeanDocGeneration(pdfDoc);
            }
        }
    }

    @Override
    public void setFieldLock(SigFieldLock lock) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException {
        // With no field there is nothing to lock, so the lock is silently dropped.
        if (null == sigField) {
            return;
        }
        sigField.setFieldLock(lock);
    }

    @Override
    public void verifyFieldMDP(XFAValidationContext context, DocModAnalysisStatus returnStatus) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        // returnStatus is left untouched, so a missing field adds no field MDP violation.
        if (null == sigField) {
            return;
        }
        // The analysis gets the validation context, which carries the current and rollback XFA
        // documents built for this signature.
        FieldMDP currFMDP = new FieldMDP(pdfDoc, sigField);
        boolean isFieldMdpValid = currFMDP.doFieldMDPAnalysis(context);
        if (!isFieldMdpValid)
        {
            // status flag for a field MDP violation
            returnStatus.appendStatus(4L);
        }
    }

    @Override
    Field getTemplateField() throws PDFCosParseException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (null == sigField) {
            return null;
        }
        SignatureFieldXFA fieldXfa = sigField.getXFAField();
        // A non-null field without an XFA counterpart is an error here, while a null sigField
        // returns null above.
        if (null == fieldXfa)
        {
            throw new PDFInvalidParameterException("XFA Signature field is null");
        }
        return fieldXfa.getXFAFieldSignature();
    }

    @Override
    public boolean isFormModelWorkFlow(){
        return true;
    }

    @Override
    public void prepareToSign(SignatureHandler handler, PDFDocument doc, SignatureFieldInterface sfi, PDFSignature psig, SignatureOptions signingOptions, Credentials privateKey) throws PDFSignatureException {
        // Form-model signing adds no steps of its own; preparation is the handler's alone.
        handler.prepareToSign(doc, sfi, psig, signingOptions, privateKey);
    }

    @Override
    public SignatureValidationStatus validate(SignatureHandler handler, PDFDocument doc, SignatureFieldInterface sf, PDFSignature psig, SignatureOptions options, SignatureServiceProvider service)
            throws PDFSignatureException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The document passed in as doc is not used; validation runs on the signature's own
        // document.
        return handler.validate(psig.getPDFDocument(), sf, options, service);
    }
}
