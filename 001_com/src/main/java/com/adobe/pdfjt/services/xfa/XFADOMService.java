package com.adobe.pdfjt.services.xfa;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams.DocModAnalysisMode;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.form.XFAPlugin;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.pdfjt.services.xfa.impl.XFAInternalUtils;
import com.adobe.xfa.ut.BooleanHolder;
import com.adobe.xfa.ut.ExFull;

/**
 * Public API for XFA DOM related manipulation
 */
public class XFADOMService {

    /**
     * Checks whether xfa dom is created for given pdf document or not
     * 
     * @param pdfDocument
     *            pdf document
     * @return true/false
     */
    public static boolean isXFADOMCreated(PDFDocument pdfDocument) {
        // This is false both when no listener exists and when the listener has released its DOM.
        XFADOMServiceListener xfaDOMServiceListener = XFAInternalUtils.getXFADOMServiceListener(pdfDocument);

        /**
         * xfa dom object might have released, so check is needed here.
         */
        if (xfaDOMServiceListener != null) {
            return (xfaDOMServiceListener.getXFADOM() != null);
        }

        return false;
    }

    /**
     * Get the cached value if exists otherwise create the new XFADOM and return
     * 
     * @param pdfDocument
     *            pdf document
     * @param xfaOptions
     *            xfa processing options
     * @param bRollback
     *            to define rollback doc or not
     * @param docModAnalysisMode
     * @param bCacheEnabled
     *            enable caching or not
     * @return returns new or cached xfaDom
     * @throws PDFCosParseException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static XFADOM getXFADOM(PDFDocument pdfDocument, XFAProcessingOptions xfaOptions, boolean bRollback,
            DocModAnalysisMode docModAnalysisMode, boolean bCacheEnabled) throws PDFCosParseException,
            PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // bForceNew is the inverse of bCacheEnabled. With caching off, a new listener is used
        // instead of the registered one, so the cached DOM is not consulted.
        XFADOMServiceListener xfaDOMServiceListener = procureXFADOMServiceListener(pdfDocument, xfaOptions,
                bCacheEnabled ? false : true);
        XFADOM xfaDom = xfaDOMServiceListener.getXFADOM();
        DocumentContext xfaDocumentContext = null;

        // Defaults to no form DOM creation or saving. The listener above was procured with the
        // original, possibly null, options; setXfaOptions below stores these defaults.
        if (xfaOptions == null) {
            xfaOptions = new XFAProcessingOptions(false, false);
        }

        // On a cache hit the DOM is returned as is, and the listener's stored options are not
        // updated.
        if (xfaDom != null && bCacheEnabled) {
            if (!xfaOptions.createFormDOMEnabled()) {
                return xfaDom;
            } else if (xfaDom.formModelExists()) {
                return xfaDom;
            }
        }

        if (xfaOptions.createFormDOMEnabled()) {
            /**
             * A cached XFA DOM may have been created without a form model; in
             * that case the cache is kept and the form model is built on it.
             */
            if (xfaDom != null && bCacheEnabled) {
                // document has been processed already.
                xfaDom.savePacketsDirtyState();
                // Building the context runs between saving and restoring packet dirty state. The
                // restore in the finally keeps earlier dirty flags even when building throws.
                try {
                    xfaDocumentContext = createXFADocumentContext(pdfDocument, bRollback, docModAnalysisMode,
                            xfaOptions);
                } finally {
                    xfaDom.restorePacketsDirtyState();
                }
                // The form model is read from the cached DOM's own app model, not taken from the
                // new context.
                xfaDom.setFormModel(com.adobe.xfa.form.FormModel.getFormModel(xfaDom.getAppModel(), false));
            } else {
                // The cached DOM is dropped before building, so a failure here leaves no stale DOM
                // on the listener.
                xfaDOMServiceListener.setXFADOM(null);
                xfaDocumentContext = createXFADocumentContext(pdfDocument, bRollback, docModAnalysisMode,
                        xfaOptions);
                xfaDom = new XFADOM(pdfDocument, xfaDocumentContext);
            }
            /**
             * If it's a dynamic xfa, then protect all MDP protected fields
             */
            if (xfaDocumentContext != null && XFAService.getDocumentType(pdfDocument).isDynamic()) {
                xfaDocumentContext.iterateAndProtectFieldMDPFields();
            }
        } else {
            try {
                // The no-form-DOM path always builds a fresh DOM straight from the XFA stream, and
                // its XML errors surface as PDFInvalidDocumentException.
                xfaDom = new XFADOM(pdfDocument);
            } catch (PDFInvalidXMLException pdfinvalidxmlexception) {
                throw new PDFInvalidDocumentException("Could not create an XFADOM", pdfinvalidxmlexception);
            }
        }

        // The DOM is stored only when the options allow caching. The options themselves are always
        // stored.
        if (xfaOptions.xfaDOMCachingEnabled()) {
            xfaDOMServiceListener.setXFADOM(xfaDom);
        }
        xfaDOMServiceListener.setXfaOptions(xfaOptions);
        return xfaDom;
    }

    /**
     * Get the cached value if exists otherwise create the new XFADOM and return
     * 
     * @param pdfDocument
     *            pdf document
     * @param xfaOptions
     *            xfa processing options
     * @param bRollback
     *            to define rollback doc or not
     * @param bCacheEnabled
     *            enable caching or not
     * @return returns new or cached xfaDom
     * @throws PDFCosParseException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static XFADOM getXFADOM(PDFDocument pdfDocument, XFAProcessingOptions xfaOptions, boolean bRollback,
            boolean bCacheEnabled) throws PDFCosParseException, PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Uses MDPAllowDefaultPlusComments as the document modification analysis mode.
        return getXFADOM(pdfDocument, xfaOptions, bRollback, DocModAnalysisMode.MDPAllowDefaultPlusComments,
                bCacheEnabled);
    }

    /**
     * Checks presence of XFA DOM in the cache. It might not be there because it
     * was not created or it could have been destroyed.
     * 
     * @param pdfDocument
     *            pdf document
     * @return returns XFADOM if present, otherwise null
     */
    public static XFADOM getXFADOMFromCache(PDFDocument pdfDocument) {
        XFADOMServiceListener xfaDOMServiceListener = XFAInternalUtils.getXFADOMServiceListener(pdfDocument);

        /**
         * xfa dom object might have released, so check is needed here.
         */
        if (xfaDOMServiceListener != null) {
            return xfaDOMServiceListener.getXFADOM();
        }

        return null;
    }

    /**
     * Hold the cached XFADOM in weakly referenced manner so that they can be
     * garbage collected. For default behavior where XFADOM can be strongly
     * referenced there is no need to call this method.
     * 
     * @param pdfDocument
     *            pdf document
     */
    public static void holdXFADOMWeakly(PDFDocument pdfDocument) {
        // Passing false makes the registry hold the listener, and with it the cached DOM, weakly.
        pdfDocument.getListenerRegistry().holdStrongly(XFADOMServiceListener.class, false);
    }

    /**
     * Get the cached value if exists otherwise create the new XFADOM and return
     * 
     * @param pdfDocument
     *            pdf document
     * @param xfaOptions
     *            xfa processing options
     * @return returns new or cached xfaDom
     * @throws PDFCosParseException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static XFADOM getXFADOM(PDFDocument pdfDocument, XFAProcessingOptions xfaOptions)
            throws PDFCosParseException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException {

        /**
         * XFA caching is enabled for this one.
         */
        return getXFADOM(pdfDocument, xfaOptions, false, true);
    }

    /**
     * This API will release or un-cache the cached XFA schema object.
     * 
     * @param pdfDocument
     *            pdf document
     */
    public static void releaseCachedXFADOM(PDFDocument pdfDocument) {
        // The listener is deregistered before XFAPlugin.docClose runs for the document.
        pdfDocument.getListenerRegistry().deregisterListener(XFADOMServiceListener.class);

        XFAPlugin.docClose(pdfDocument);
    }

    /**
     * Either returns the existing xfa dom service listener or creates a new one
     * 
     * @param pdfDocument
     *            pdf document
     * @param xfaOptions
     *            xfa processing options
     * @param bForceNew
     *            true/false
     * @return xfa dom service listener
     */
    public static XFADOMServiceListener procureXFADOMServiceListener(PDFDocument pdfDocument,
            XFAProcessingOptions xfaOptions, boolean bForceNew) {

        XFADOMServiceListener xfaDOMServiceListener = (XFADOMServiceListener) pdfDocument.getListenerRegistry()
                .getListener(XFADOMServiceListener.class);

        // A new listener is made when none is registered or bForceNew is set. The registered one
        // is not replaced here.
        if (xfaDOMServiceListener == null || bForceNew == true) {
            xfaDOMServiceListener = new XFADOMServiceListener(pdfDocument, null, xfaOptions);
        }
        return xfaDOMServiceListener;
    }

    /**
     * Create XFA Document Context
     * 
     * @param pdfDocument
     *            pdf document
     * @param bRollback
     *            to define rollback doc or not
     * @param docModAnalysisMode
     * @param xfaOptions
     *            xfa processing options
     * @return document context
     * @throws PDFInvalidDocumentException
     */
    protected static DocumentContext createXFADocumentContext(PDFDocument pdfDocument, boolean bRollback,
            DocModAnalysisMode docModAnalysisMode, XFAProcessingOptions xfaOptions)
            throws PDFInvalidDocumentException {
        DocumentContext xfaDocumentContext = null;
        // Filled in by DocumentContext.find. On failure the context is destroyed only when find
        // set it to true.
        BooleanHolder bHolder = new BooleanHolder(false);

        try {
            XFAPlugin.docPermsReady(pdfDocument);
            if ((xfaDocumentContext = DocumentContext.find(pdfDocument, false, bHolder)) == null) {
                // Returns null when no context is found for the document, and callers must handle
                // that.
                return null;
            }

            // Rollback, modification mode and options are set on the context before processXFA
            // runs.
            xfaDocumentContext.isRollbackDoc(bRollback);
            xfaDocumentContext.setMDPSetting(docModAnalysisMode);
            xfaDocumentContext.setProcessingOptions(xfaOptions);

            XFAPlugin.processXFA(pdfDocument);
        } catch (ExFull exFull) {
            try {
                if (xfaDocumentContext != null && (bHolder.value == true)) {
                    xfaDocumentContext.destroy();
                }
            } catch (ExFull ex) {
            }

            throw new PDFInvalidDocumentException(exFull);
        }

        return xfaDocumentContext;
    }

    /**
     * Returns xfa processing options for this document
     * 
     * @param pdfDocument
     *            pdf document
     * @return xfa processing options
     */
    public static XFAProcessingOptions getXFAProcessingOptions(PDFDocument pdfDocument) {
        // Returns null when the listener, and with it the cache, has been removed.
        XFADOMServiceListener xfaDOMServiceListener = XFAInternalUtils.getXFADOMServiceListener(pdfDocument);

        // the listener may have been removed along with the cache,
        // therefore checking here whether it's null or not
        if (xfaDOMServiceListener != null) {
            return xfaDOMServiceListener.getXFAProcessingOptions();
        }
        return null;
    }

    /**
     * This API will access XFA DOM object from cache. If doesn't exists then
     * create new XFA DOM object and return the same.
     * 
     * @param pdfDocument
     *            pdf document
     * @return returns xfa DOM object
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     */
    public static XFADOM ensureXFADOMCreated(PDFDocument pdfDocument)
            throws PDFSecurityException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException {

        XFADOM xfaDom = XFADOMService.getXFADOMFromCache(pdfDocument);
        if (xfaDom == null) {
            // use new xfa processing options to avoid reuse of options set in
            // the past
            XFAProcessingOptions xfaOptions = new XFAProcessingOptions(false, false);
            xfaDom = XFADOMService.getXFADOM(pdfDocument, xfaOptions, false, false);
        }

        return xfaDom;
    }

    /**
     * This API will tell whether the given PDF document has been processed and
     * possibly having form DOM for it.
     * 
     * @param pdfDocument
     * @return true / false
     */
    public static boolean isFormDomCreated(PDFDocument pdfDocument) {
        XFADOM xfaDom = XFADOMService.getXFADOMFromCache(pdfDocument);

        // True only when a cached DOM exists and its app model holds a form model.
        return ((xfaDom != null) && (xfaDom.formModelExists())) ? true : false;
    }
}
