/*
 * Builds the two XFA documents that signature validation compares: one from the current PDF and
 * one from the rollback document generated for a signature. Each constructor replaces null options
 * with a fresh SignatureOptions, works out the current PDF document and the rollback CosDocument,
 * and hands them to initialize. initialize wraps the rollback CosDocument in its own PDFDocument,
 * loads the current XFA DOM, then loads the rollback DOM with a copy of the current document's
 * processing options and a JavaScript handler. The getters then expose both PDF documents, both
 * XFA documents and the options to the validation code.
 */
package com.adobe.pdfjt.services.digsig.digsigframework;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.PDFCore;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.digsig.PDFSignature;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.SignatureFieldInterface;
import com.adobe.pdfjt.services.digsig.SignatureOptions;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.javascript.JavaScriptException;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.xfa.Document;

public class XFAValidationContext
{
    //Document structures to be used in preXFAValidation
    PDFDocument currentPDFDoc;
    /**
     * Built by initialize over the same CosDocument held in rollbackCosDoc, so both fields
     * describe one rollback revision.
     */
    PDFDocument rollbackPDFDoc;
    CosDocument rollbackCosDoc;
    SignatureOptions sigValidateOptions;
    /**
     * Read from the current document and used for the first current DOM load; the rollback load
     * gets its own copy rather than this object.
     */
    XFAProcessingOptions processingOptions;
    /**
     * Set by loadCurrentXFADocument, either from the first DOM load or from the reload when
     * cached-DOM loading is requested.
     */
    Document currentXFADocument;
    /**
     * Kept after initialize releases the rollback DOM from the cache, so this reference stays
     * usable on its own.
     */
    Document rollbackXFADocument;

    public XFAValidationContext(
        SignatureFieldInterface sigField,
        SignatureOptions signatureValidateOptions,
        DocModAnalyzerParams.DocModAnalysisMode validationMode,
        boolean loadCurrentDocXFADocWithCachedDOM
        ) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        // Each constructor does this null check, so after successful construction
        // getSigValidateOptions never returns null.
        if(signatureValidateOptions == null)
            signatureValidateOptions = SignatureOptions.newInstance();
        // The current document is the field's own document, and the rollback comes from the
        // signature reached through the field's PDF field.
        initialize(sigField.getPDFDocument(), sigField.getPDFField().getPDFFieldSignature().getSignature().generateRollBackDocument(), signatureValidateOptions, validationMode, loadCurrentDocXFADocWithCachedDOM);
    }

    public XFAValidationContext(
            PDFDocument currentPDFDoc,
            CosDocument rollbackCosDoc,
            SignatureOptions signatureValidateOptions,
            DocModAnalyzerParams.DocModAnalysisMode validationMode,
            boolean loadCurrentDocXFADocWithCachedDOM
    ) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        if(signatureValidateOptions == null)
            signatureValidateOptions = SignatureOptions.newInstance();
        // The caller supplies the rollback CosDocument directly, so no rollback generation happens
        // here.
        initialize(currentPDFDoc, rollbackCosDoc, signatureValidateOptions, validationMode, loadCurrentDocXFADocWithCachedDOM);
    }

    public XFAValidationContext(
            PDFSignature sigField,
            SignatureOptions signatureValidateOptions,
            DocModAnalyzerParams.DocModAnalysisMode validationMode,
            boolean loadCurrentDocXFADocWithCachedDOM
    ) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        if(signatureValidateOptions == null)
            signatureValidateOptions = SignatureOptions.newInstance();
        // Same as the field-based constructor, but the document and the rollback both come
        // straight from the PDFSignature.
        initialize(sigField.getPDFDocument(), sigField.generateRollBackDocument(), signatureValidateOptions, validationMode, loadCurrentDocXFADocWithCachedDOM);
    }

    public Document getCurrentXFADocument() {
        return currentXFADocument;
    }

    public Document getRollbackXFADocument(){
        return rollbackXFADocument;
    }

    public PDFDocument getCurrentPDFDoc() {
        return currentPDFDoc;
    }

    public PDFDocument getRollbackPDFDoc() {
        return rollbackPDFDoc;
    }

    public CosDocument getRollbackCosDoc() {return rollbackCosDoc;}

    public SignatureOptions getSigValidateOptions() {return sigValidateOptions; }

    /**
     * Initializes the current and old xfa DOM documents
     *
     * @param currentDocSignatureFieldXFA
     * @param rollbackCosDoc
     * @param signatureValidateOptions
     * @param validationMode
     * @param loadCurrentDocXFADocWithCachedDOM
     * @throws PDFCosParseException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws PDFInvalidParameterException
     */
    private void initialize(
            PDFDocument currentDocSignatureFieldXFA,
            CosDocument rollbackCosDoc,
            SignatureOptions signatureValidateOptions,
            DocModAnalyzerParams.DocModAnalysisMode validationMode,
            boolean loadCurrentDocXFADocWithCachedDOM
    ) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        // Fields must be set before the loads below, because loadCurrentXFADocument reads
        // currentPDFDoc rather than its parameter.
        this.currentPDFDoc = currentDocSignatureFieldXFA;
        this.rollbackCosDoc = rollbackCosDoc;
        // The rollback bytes only exist as a CosDocument, so they are wrapped through
        // PDFCoreDigsig to get a PDFDocument the XFA services can load.
        this.rollbackPDFDoc = PDFDocument.newInstance(new PDFCoreDigsig(rollbackCosDoc));
        this.sigValidateOptions = signatureValidateOptions;
        this.processingOptions = XFADOMService.getXFAProcessingOptions(currentDocSignatureFieldXFA);
        // First load of the current DOM; its result may be thrown away in loadCurrentXFADocument
        // when the cached-DOM flag is set.
        XFADOM currentXFADOM = XFADOMService.getXFADOM(currentPDFDoc, processingOptions, false, true);
        loadCurrentXFADocument(validationMode, currentXFADOM, loadCurrentDocXFADocWithCachedDOM);
        // The finally block drops the rollback document's cached DOM whether the load succeeds or
        // fails, for example when copying the JavaScript handler throws.
        try{
            //The rollback document is loaded with the processing options of the current document
            //and, if it has none of its own, a JavaScript handler copied from the current document.
            XFAProcessingOptions procOptions = new XFAProcessingOptions(XFADOMService.getXFAProcessingOptions(currentDocSignatureFieldXFA));
            // A handler already registered for the rollback document is used as is; only when
            // there is none are the current document's settings copied.
            JavaScriptHandler rollBackJSHandler = JavaScriptHandler.getRegisteredInstance(rollbackPDFDoc);
            if(rollBackJSHandler == null) {
                JavaScriptHandler jsHandler = JavaScriptHandler.getRegisteredInstance(currentDocSignatureFieldXFA);
                if(jsHandler!=null) {
                    // Both failure types from creating the handler are rethrown as
                    // PDFInvalidParameterException, so callers see only the exceptions this method
                    // declares.
                    try {
                        rollBackJSHandler = JavaScriptHandler.getInstance(rollbackPDFDoc,
                                                              jsHandler.getExternalJavaScriptFile(),
                                                              jsHandler.getSecurityPermissions(),
                                                              jsHandler.getPermissionsManager(),
                                                              jsHandler.isTrustedMode(),
                                                              jsHandler.isUseConsole(),
                                                              jsHandler.getExtensionOptions(),
                                                              jsHandler.getExecutionOptions());
                    } catch(PDFUnableToCompleteOperationException e){ throw new PDFInvalidParameterException(e); }
                      catch(JavaScriptException e) { throw new PDFInvalidParameterException(e); }
                }
            }
            // If neither document has a registered handler, rollBackJSHandler is still null at
            // this point and null is what gets registered.
            procOptions.registerJavaScriptHandler(rollBackJSHandler);
            // Unlike the first current load, this call passes validationMode, and the Document is
            // taken through the app model.
            rollbackXFADocument = XFADOMService.getXFADOM(rollbackPDFDoc,procOptions, true, validationMode, false).getAppModel().getDocument();
        } finally {
            XFADOMService.releaseCachedXFADOM(this.rollbackPDFDoc);
        }
     }

    private void loadCurrentXFADocument(DocModAnalyzerParams.DocModAnalysisMode validationMode, XFADOM currentXFADOM, boolean loadCurrentDocXFADocWithCachedDOM) throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // With the flag set, the DOM from the first load is replaced by a reload that uses
        // validationMode and freshly read processing options; otherwise the first load is kept.
        if(loadCurrentDocXFADocWithCachedDOM)
            currentXFADOM = XFADOMService.getXFADOM(currentPDFDoc, XFADOMService.getXFAProcessingOptions(currentPDFDoc), false, validationMode, false);
        this.currentXFADocument = currentXFADOM.getXFADocument();
    }


    // Extension of PDFCore used to construct the rollback PDF document from the rollback cos document.
    protected static final class PDFCoreDigsig extends PDFCore {
        /**
         * Adds no behaviour; it only passes the CosDocument on to PDFCore.
         */
        public PDFCoreDigsig(final CosDocument document)
        {
            super(document);
        }
    }

}
