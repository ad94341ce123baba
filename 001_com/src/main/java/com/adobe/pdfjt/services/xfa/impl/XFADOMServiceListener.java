/*
 * Keeps the XFA DOM and related form state for one PDF document and reacts to that document's
 * lifecycle messages. The constructor copies or defaults the processing options and, when
 * JavaScript execution is enabled without a handler, finds or creates one. It then registers
 * itself in the document's listener registry, replacing any listener registered earlier under this
 * class. On FINISH and SAVE it writes the XFA back only if the XFA document is dirty, and on SAVE
 * it may first generate a lean document for dynamic forms. Other form code reads and writes the
 * DOM, document context, CPD fields, protocol and signature-field bookkeeping through its
 * accessors.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFSignatureException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldSignature;
import com.adobe.pdfjt.services.digsig.digsigframework.impl.LeanDocGenerator;
import com.adobe.pdfjt.services.javascript.JavaScriptHandler;
import com.adobe.pdfjt.services.permissions.PermissionsManager;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.acroform.CPDFields;
import com.adobe.pdfjt.services.xfa.acroform.PDDoc2CPDFields;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.form.Protocol;
import com.adobe.pdfjt.services.xfa.form.XFAPlugin;
import com.adobe.xfa.template.containers.Field;

import java.util.HashMap;
import java.util.HashSet;

public class XFADOMServiceListener
    implements DocumentListener
{
    /**
     * The document given at construction; FINISH and SAVE serialize into this one, while both
     * docClose calls pass the document carried by the message.
     */
    private PDFDocument document = null;
    private XFADOM xfaDom      = null;
    private DocumentContext documentContext = null;
    private CPDFields cpdFields = null;
    private Protocol protocol = null;
    /**
     * Names of signature fields recorded as generated, created on the first add, so null simply
     * means none recorded yet.
     */
    private HashSet<String> generatedSignatureFields = null;
    /**
     * Keyed by full signature field name; created on first use and dropped back to null by
     * clearIteratedSignatureFieldsList.
     */
    private HashMap<String, IteratedFieldEntry> iteratedSignatureFields = null;
    /**
     * Both lean-document flags start false, are changed only through their setters and are read
     * only while handling SAVE.
     */
    private boolean leanDocGenerationEnabled = false;
    private boolean mergeIncrSectionsDuringLeanDoc = false;
    private XFAProcessingOptions processingOptions = null;

    public XFADOMServiceListener(PDFDocument doc, XFADOM dom, XFAProcessingOptions options)
    {
        this.document = doc;
        xfaDom = dom;
        // With no options supplied, the defaults from createDefaultOptions are used, with both
        // constructor flags false.
        if (options == null )
        {
            //generate the default processing options
            processingOptions = createDefaultOptions();
        }
        else
        {
            // A new options object is built from the caller's, so the JavaScript handler
            // registered below is set on this object and not on the caller's instance.
            processingOptions = new XFAProcessingOptions(options);
        }
        // A handler is looked up or created only when JavaScript execution is enabled and the
        // options do not already carry a handler.
        if (processingOptions.acrobatJavaScriptExecutionEnabled() &&
            processingOptions.getJavaScriptHandler() == null)
        {
            // A handler already registered for this document is preferred over creating a new one.
            JavaScriptHandler javaScriptHandler =
                JavaScriptHandler.getRegisteredInstance(doc);

            if (javaScriptHandler == null)
            {
                // Any exception from creation is swallowed, leaving javaScriptHandler null, and
                // that null is what gets registered below.
                try
                {
                    javaScriptHandler = JavaScriptHandler.getInstance(doc, null,
                                                                      null,
                                                                      PermissionsManager.newInstance(doc),
                                                                      false);
                } catch (Exception ex)
                {
                    // ignore
                }
            }
            processingOptions.registerJavaScriptHandler(javaScriptHandler);
        }
        // Strong holding is the default, including when options is null; otherwise it follows the
        // caller's xfaDOMCachingEnabled setting.
        boolean holdStrongly = true;
        doc.getListenerRegistry().deregisterListener(XFADOMServiceListener.class);
        doc.getListenerRegistry().registerListener(XFADOMServiceListener.class, this);
        if (options != null)
            holdStrongly = options.xfaDOMCachingEnabled();
        doc.getListenerRegistry().holdStrongly(XFADOMServiceListener.class,
                                               holdStrongly);
    }

    /**
     * A missing DOM or missing XFA document counts as not dirty, so FINISH and SAVE then skip
     * serialization.
     */
    private boolean isXfaDirty()
    {
        return (xfaDom != null && xfaDom.getXFADocument() != null  &&
                 xfaDom.getXFADocument().isDirty()) ;
    }

    /**
     * Only CLOSE, FINISH and SAVE are handled; any other message type returns without doing
     * anything.
     */
    @Override
    public void message (DocumentMessage docMsg) throws PDFUnableToCompleteOperationException
    {
            DocumentMessage.MessageType type = docMsg.getMessageType();
            if(type == DocumentMessage.CLOSE)
            {
               // CLOSE releases plugin state for the document without writing any XFA back.
               XFAPlugin.docClose(docMsg.getDocument());
            }
            else if (type == DocumentMessage.FINISH)
            {
                try
                {
                    // On FINISH the XFA is saved only if dirty, then the CPD fields for the
                    // document are deleted.
                    if (isXfaDirty() )
                    {
                        XFAUtils.saveXFA(document);
                    }
                    PDDoc2CPDFields.DeleteCPDFieldsOnDidCloseProc(document);
                } catch (PDFInvalidDocumentException ide)
                {
                   // Each checked PDF exception is wrapped in the one exception type this method
                   // may throw, keeping the original as the cause.
                   throw new PDFUnableToCompleteOperationException(
                       "PDFInvalidDoc exception encountered when serializing XFA on the finish message", ide);
                } catch (PDFIOException ioe)
                {
                    throw new PDFUnableToCompleteOperationException(
                           "PDFIO exception encountered when serializing XFA on the finish message", ioe);
                } catch (PDFSecurityException se)
                {
                    throw new PDFUnableToCompleteOperationException(
                           "PDFSecurity exception encountered when serializing XFA on the finish message", se);
                } catch (PDFInvalidParameterException pe)
                {
                    throw new PDFUnableToCompleteOperationException(
                           "PDFInvalidParameter exception encountered when serializing XFA on the finish message", pe);
                }
                finally
                {
                    // Running docClose in finally means plugin state is released even when saving
                    // fails and a wrapped exception propagates.
                    XFAPlugin.docClose(docMsg.getDocument());
                }
            }
            else if (type == DocumentMessage.SAVE)
            {
                try
                {
                    // Lean document generation runs before XFA serialization and only when it is
                    // enabled and the document type reports dynamic.
                    if (leanDocGenerationEnabled && XFAService.getDocumentType(document).isDynamic())
                    {
                        LeanDocGenerator.generateLeanDocument(document, mergeIncrSectionsDuringLeanDoc);
                    }
                    if (isXfaDirty() )
                    {
                        XFAUtils.saveXFA(document, null);
                    }
                 } catch (PDFInvalidDocumentException ide)
                 {
                   throw new PDFUnableToCompleteOperationException(
                       "PDFInvalidDoc exception encountered when serializing XFA on save", ide);
                 } catch (PDFIOException ioe)
                 {
                     throw new PDFUnableToCompleteOperationException(
                          "PDFIO exception encountered when serializing XFA on save", ioe);
                 } catch (PDFSecurityException se)
                 {
                     throw new PDFUnableToCompleteOperationException(
                          "PDFSecurity exception encountered when serializing XFA on save",se);
                 } catch (PDFInvalidParameterException pe)
                 {
                     throw new PDFUnableToCompleteOperationException(
                          "PDFInvalidParameter exception encountered when serializing XFA on save", pe);
                 } catch (PDFSignatureException pe)
                 {
                     throw new PDFUnableToCompleteOperationException(
                          "PDFSignature exception encountered when serializing XFA on save", pe);
                 }
                 // Reached only when no exception was thrown above, so a failed save leaves the
                 // listener's dirty mark set.
                 docMsg.getDocument().getListenerRegistry().markDirty(getClass(), false);
            }
    }

    @Override
    public DocumentListenerProperties getProperties ()
    {
        // No listener properties are supplied.
        return null;
    }

    public XFADOM getXFADOM()
    {
         return xfaDom;
    }

    public void setXFADOM(XFADOM dom)
    {
        xfaDom = dom;
    }

    public void setDocumentContext(DocumentContext context)
    {
        this.documentContext = context;
    }

    public DocumentContext getDocumentContext()
    {
        return this.documentContext;
    }

    public void setCPDFields(CPDFields cpdFields)
    {
        this.cpdFields = cpdFields;
    }

    public CPDFields getCPDFields()
    {
        return this.cpdFields;
    }

    public void setProtocol(Protocol protocol)
    {
        this.protocol = protocol;
    }


    public Protocol getProtocol()
    {
        return protocol;
    }

    public XFAProcessingOptions getXFAProcessingOptions()
    {
        return processingOptions;
    }

    /**
     * Returns false when no names have been recorded yet, since the set is then still null.
     */
    public boolean isSignatureFieldGenerated(String sigFldName)
    {
        boolean advanceSigFldList = false;
        if (generatedSignatureFields != null)
        {
            if (generatedSignatureFields.contains(sigFldName))
                advanceSigFldList = true;
        }
        return advanceSigFldList;
    }

    /**
     * Adds a single name to the generated set; adding the same name twice leaves one entry.
     */
    public void setGeneratedSignatureFieldList(String signFieldName)
    {
        if (generatedSignatureFields == null)
            generatedSignatureFields = new HashSet<String>();
        generatedSignatureFields.add(signFieldName);
    }

    public boolean isSignatureFieldIterated(String sigFldName)
    {
        boolean sigFldIterated = false;
        if (iteratedSignatureFields != null)
        {
            if (iteratedSignatureFields.containsKey(sigFldName))
                sigFldIterated = true;
        }
        return sigFldIterated;
    }

    /**
     * Returns null when nothing is recorded under this name; otherwise the signature is looked up
     * again from its stored object number.
     */
    public PDFFieldSignature getIteratedPDFFieldSignature(String sigFldFullName)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (iteratedSignatureFields == null)
            return null;
        IteratedFieldEntry entry = iteratedSignatureFields.get(sigFldFullName);
        return (entry == null) ? null : entry.getSignature();
    }

    public Field getIteratedXFAField(String sigFldFullName)
    {
        if (iteratedSignatureFields == null)
            return null;
        IteratedFieldEntry entry = iteratedSignatureFields.get(sigFldFullName);
        return (entry == null) ? null : entry.getField();
    }

    /**
     * An existing entry is only filled in, never overwritten: if "a.sig" already holds a signature
     * and a field, a later call with other values changes nothing, but a null part may be supplied
     * by a later call. Checking whether the stored signature is null resolves it from the
     * document, so that check can throw the declared exceptions.
     */
    public void setIteratedSignatureField(String sigFldFullName,
                                          PDFFieldSignature sigFld,
                                          Field xfaFld)
        throws PDFCosParseException, PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        if (iteratedSignatureFields == null)
            iteratedSignatureFields = new HashMap<String, IteratedFieldEntry>();
        if (isSignatureFieldIterated(sigFldFullName))
        {
            IteratedFieldEntry entry =
                iteratedSignatureFields.get(sigFldFullName);
            if (entry.getSignature() == null && sigFld != null)
                entry.setSignature(sigFld);
            if (entry.getField() == null && xfaFld != null)
                entry.setField(xfaFld);
        }
        else
        {
            IteratedFieldEntry entry =
                new IteratedFieldEntry(sigFld, xfaFld);
            iteratedSignatureFields.put(sigFldFullName, entry);
        }
    }

    /**
     * After clearing, the next setIteratedSignatureField call recreates an empty map.
     */
    public void clearIteratedSignatureFieldsList()
    {
        iteratedSignatureFields = null;
    }

    /**
     * Stores the signature field by its indirect object number instead of the object, and
     * getSignature resolves it against the enclosing listener's document on each call; the number
     * stays 0 when constructed with a null signature.
     */
    private class IteratedFieldEntry
    {
        private int objectNumber = 0;
        private Field field = null;

        IteratedFieldEntry (PDFFieldSignature sigFld, Field xfaFld)
        {
            if (sigFld != null)
                objectNumber = sigFld.getCosObject().getObjNum();
            field = xfaFld;
        }

        public PDFFieldSignature getSignature()
            throws PDFCosParseException, PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException
        {
            return PDFFieldSignature.getInstance(document.getCosDocument()
                    .getIndirectObjectByNumber(objectNumber));
        }

        public Field getField()
        {
            return field;
        }

        /**
         * A null argument is ignored, keeping the previously stored object number.
         */
        void setSignature(PDFFieldSignature sigFld)
        {
            if (sigFld != null)
                objectNumber = sigFld.getCosObject().getObjNum();
        }

        void setField(Field xfaFld)
        {
            field = xfaFld;
        }

    }

    private static XFAProcessingOptions createDefaultOptions()
    {
        return new XFAProcessingOptions(false, false);
    }

    /**
     * Replaces the options as given, without copying them and without repeating the constructor's
     * JavaScript handler setup.
     */
    public void setXfaOptions(XFAProcessingOptions xfaOptions)
    {
        this.processingOptions = xfaOptions;
    }

    /**
     * Read on the next SAVE message; lean generation also needs the document type to be dynamic.
     */
    public void setLeanDocGenerationEnabled(boolean value)
    {
        this.leanDocGenerationEnabled = value;
    }

    /**
     * Passed to LeanDocGenerator on SAVE and has no effect unless lean document generation is
     * enabled.
     */
    public void setMergeIncrSectionsDuringLeanDoc(boolean value)
    {
       this.mergeIncrSectionsDuringLeanDoc = value;
    }
}
