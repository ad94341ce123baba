/*
 * Reads and rewrites the XFA DOM behind a PDF document's interactive form: it finds fields by
 * name, writes the in-memory XFA models back into the form's XFA entry, and answers submit-target
 * and form-state permission checks. The DOM comes from the cache or the caller; when it is null,
 * methods build one through XFADOMService.ensureXFADOMCreated. Most methods give null or false
 * when the document has no interactive form. serialize is the save entry point: it writes either
 * the single XFA stream or the array of named packet streams, then clears the DOM's changed state
 * and can also write the whole XFA document to a caller's stream. canValidateSubmitTargets and
 * canCertifySubmitTarget combine three checks: empty submit targets in the form model, the
 * document context's submit URL, and the FSTARGETURL_ data node.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAArray;
import com.adobe.pdfjt.pdf.interactive.forms.PDFXFAStream;
import com.adobe.pdfjt.services.digsig.SignatureManager;
import com.adobe.pdfjt.services.xfa.XFADOM;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xfa.XFAUtils;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.DOMSaveOptions;
import com.adobe.xfa.Document;
import com.adobe.xfa.Element;
import com.adobe.xfa.Model;
import com.adobe.xfa.Node;
import com.adobe.xfa.Packet;
import com.adobe.xfa.XFA;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.data.DataNode;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.service.canonicalize.Canonicalize;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.template.containers.Draw;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.ut.BooleanHolder;
import com.adobe.xfa.ut.ExFull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class XFADOMProcessor
{
    /**
     * Interactive form of the PDF document, or null when the document has none; serialize tries to
     * fill it from the DOM's document when it is null.
     */
    protected PDFInteractiveForm mForm;
    /**
     * Working XFA DOM; stays null if the cache lookup gave none, until getFieldsFromFormDOM or
     * serialize creates and stores one.
     */
    private XFADOM xfaDOM = null;

    /**
     * Binds to the document's interactive form and whatever DOM the cache currently holds for that
     * document.
     */
    public XFADOMProcessor(final PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        mForm = document.getInteractiveForm();
        xfaDOM = XFADOMService.getXFADOMFromCache(document);
    }

    /**
     * The DOM is dereferenced immediately to reach its PDF document, so it must not be null here.
     */
    public XFADOMProcessor( final XFADOM xfaDOM)
            throws PDFCosParseException,
            PDFInvalidParameterException, PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException
    {
        mForm = xfaDOM.getPDFDocument().getInteractiveForm();
        this.xfaDOM = xfaDOM;
    }

    /**
     * Returns the fields of the form model (or of the template model when there is no form model)
     * that match the given field name, or null if none match.
     */
    public List<Field> getFieldsFromFormDOM(final String fieldName)
            throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException
    {
        if (mForm == null)
            return null;
        // The DOM created here is kept in the field, so later calls reuse it.
        if (xfaDOM == null)
            xfaDOM = XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument());

        ArrayList fieldNodes = new ArrayList();

        // The form model is searched when it exists; otherwise the template model is used, so
        // fields defined only in the template can still be found.
        Model formModelNode = xfaDOM.getFormModel();
        if (formModelNode == null)
            formModelNode = xfaDOM.getTemplateModel();
        collectMatchingFields(fieldNodes, fieldName, formModelNode);
        // An empty result is reported as null rather than as an empty list, so callers must
        // null-check.
        if (fieldNodes.isEmpty())
            return null;

        return fieldNodes;
    }

    /**
     * Walks XFA children depth-first. A Field is added when resolving fieldName from that field
     * yields a node. Its subtree is not searched further. Every other node is recursed into, so
     * fields nested in subforms at any depth are found.
     */
    private void collectMatchingFields(ArrayList fieldNodes, final String fieldName,
            final Node node)
    {
        for (Node child = node.getFirstXFAChild(); child != null; child = child
                .getNextXFASibling())
        {
            if (child instanceof Field)
            {
                Node fieldNode = child.resolveNode(fieldName, true, false, true);
                if (fieldNode != null)
                {
                    fieldNodes.add(child);
                }
            }
            else
            {
                collectMatchingFields(fieldNodes, fieldName, child);
            }
        }
    }

    /**
     * Uses the stored DOM when there is one; otherwise it creates a DOM for this call without
     * saving it in xfaDOM. The app and data model resolvers below follow the same pattern.
     */
    private TemplateModel resolveTemplateModel() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (mForm == null)
        {
            return null;
        }

        XFADOM dom = (xfaDOM == null) ? XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument()) : xfaDOM;

        return dom.getTemplateModel();
    }

    private AppModel resolveAppModel() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (mForm == null)
        {
            return null;
        }
        XFADOM dom = (xfaDOM == null) ? XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument()) : xfaDOM;

        return dom.getAppModel();
    }

    private DataModel resolveDataModel() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (mForm == null)
        {
            return null;
        }
        XFADOM dom = (xfaDOM == null) ? XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument()) : xfaDOM;

        return dom.getDataModel();
    }

    /**
     * Reaches the data model through the app model with create set to true, so a data model may be
     * created when the app model has none.
     */
    private DataModel resolveDataModelFromApp() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (mForm == null)
            return null;

        final boolean create = true, blocking = false;
        return DataModel.getDataModel(resolveAppModel(), create, blocking);
    }

    /**
     * Unlike the other resolvers, this never creates a DOM: it returns null until xfaDOM has been
     * set.
     */
    private FormModel resolveFormModel() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (mForm == null)
        {
            return null;
        }

        if(xfaDOM == null)
        	return null;
        return xfaDOM.getFormModel();
    }

    /**
     * Runs only when the app model holds a form model. It then detaches both the data model and
     * the form model from the app model's node list, so the canonicalized output that follows
     * omits them.
     */
    private void removeFormModelNodes() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        FormModel formModel =
                FormModel.getFormModel(resolveAppModel(), false);
        if (formModel != null)
        {
            resolveAppModel().getNodes().remove(resolveDataModel());
            resolveAppModel().getNodes().remove(resolveFormModel());
        }
    }

    /**
     * Works in three phases: canonicalize the whole XFA document into a growable buffer, replace
     * the XFA stream's data with the result, and, when saving the form DOM, serialize the form
     * model separately and import it as the FORM element.
     */
    private final void saveXFAStream(final Document document, final PDFInteractiveForm form,
            final XFAProcessingOptions xfaOpts) throws PDFSecurityException, PDFIOException,
            PDFInvalidDocumentException, PDFInvalidParameterException
    {
        OutputByteStream osb = null;
        InputByteStream inputByteStream = null;
        InputStream inputStream = null;

        /* form->dom */
        OutputStream toStream = null;
        OutputStream clearToStream = null;
        InputByteStream clearInputByteStream = null;
        InputStream clearInputStream = null;
        PDFXFAStream xfaStream = null;

        final StreamManager streamMgr;
        final long byteRangeLen;

        try
        {
            xfaStream = form.getXFAAsStream();
            streamMgr = xfaStream.getStreamManager();
            byteRangeLen = xfaStream.getLength();

            // Without saving the form DOM, the data and form models are left out
            if (!xfaOpts.saveFormDOMEnabled())
            {
                removeFormModelNodes();
            }

            Canonicalize save = new Canonicalize(document, true, true);
            // The buffer starts at the current XFA stream length and grows as needed, so larger
            // output still fits.
            osb = streamMgr
                    .getOutputByteStreamClearDocument(
                            ByteWriterFactory.Fixed.GROWABLE,
                            byteRangeLen);
           
            toStream = osb.toOutputStream();
            save.canonicalize(toStream, 4, null);

        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
        finally
        {
            // A failure while closing is rethrown as PDFIOException, which replaces any exception
            // still propagating from the try block.
            if (toStream != null)
            {
                try
                {
                    toStream.close();
                }
                catch (IOException ioe)
                {
                    throw new PDFIOException(ioe);
                }
            }
        }

        try
        {
            // The written bytes become the new stream data only when closeAndConvert returns an
            // input byte stream; otherwise the XFA stream keeps its old content.
            inputByteStream = osb.closeAndConvert();
            if (inputByteStream != null)
            {
                inputStream = inputByteStream.toInputStream();
                xfaStream.setStreamData(inputStream);
            }
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
        finally
        {
            // The nested finally closes the second stream even if closing the first throws. Close
            // errors are swallowed, so they cannot hide a completed write.
            try
            {
                try
                {
                    if (inputByteStream != null)
                    {
                        inputByteStream.close();
                    }
                }
                finally
                {
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                }
            }
            catch (IOException ioe)
            {
            }
        }

        /*
         * Import the form DOM into the PDF document as the form element.
         */
        try
        {
            // This pass runs only when saving the form DOM, which is exactly when
            // removeFormModelNodes was skipped above.
            if (xfaOpts.saveFormDOMEnabled())
            {
                OutputByteStream clearToOsb = streamMgr
                        .getOutputByteStreamClearDocument(
                                ByteWriterFactory.Fixed.GROWABLE,
                                byteRangeLen);
                clearToStream = clearToOsb.toOutputStream();
                // writeFormDOM may create the form model first, so the check below asks for the
                // form model again instead of reusing a value taken before the write.
                writeFormDOM(clearToStream, xfaOpts, resolveFormModel());

                if (resolveFormModel() != null)
                {
                    try
                    {
                        clearInputByteStream = clearToOsb
                                .closeAndConvert();
                    }
                    catch (IOException ioe)
                    {
                        throw new PDFIOException(ioe);
                    }

                    clearInputStream = clearInputByteStream.toInputStream();
                    // Imports the serialized form model as the FORM element of the document's XFA.
                    XFAService.importElement(mForm.getPDFDocument(),
                        XFAService.XFAElement.FORM, clearInputStream);
                }
            }
        }
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
        catch (PDFInvalidXMLException e)
        {
            // A form model that does not parse as XML is reported to the caller as an invalid
            // parameter.
            throw new PDFInvalidParameterException(e);
        }
        finally
        {
            if (clearToStream != null)
            {
                try
                {
                    clearToStream.close();
                }
                catch (IOException ioe)
                {
                    throw new PDFIOException(ioe);
                }
            }
        }
    }

    /**
     * Serializes the XFA DOM into the form and, if given, to the output stream.
     */
    public void serialize(OutputStream toStream, XFAProcessingOptions xfaOpts)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        // For a processor built from a DOM whose document had no interactive form at construction
        // time, the form is looked up again from the DOM's document.
        if(mForm == null)
           mForm = (xfaDOM != null) ? xfaDOM.getPDFDocument().getInteractiveForm() : null;

        // Without an interactive form there is nothing to write, and the caller's stream is also
        // left untouched.
        if (mForm == null)
            return;

        if (xfaDOM == null)
            xfaDOM = XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument());

        // The XFA entry is either an array of named packet streams or one stream. If it is
        // neither, nothing is written into the form, but the changed state is still cleared and
        // toStream is still written.
        if (mForm.xfaIsArray())
        {
            saveXFAArray(resolveAppModel().getDocument(), mForm,
                    xfaOpts);
        }
        else if (mForm.xfaIsStream())
        {
            saveXFAStream(resolveAppModel().getDocument(), mForm,
                    xfaOpts);
        }

        // Clearing happens only after the XFA entry has been rewritten, so the DOM is marked
        // unchanged once its content is in the document.
        xfaDOM.clearChanged();

        if (toStream != null)
        {
            // The caller's copy includes the XML preamble, unlike the packet streams written by
            // writeElementXML.
            DOMSaveOptions opts = new DOMSaveOptions();
            opts.setExcludePreamble(false);
            resolveAppModel().getDocument().saveAs(toStream, null, opts);
        }
    }    

    /**
     * Rewrites each qualifying packet of the app model into the array stream with the same name.
     * It creates and inserts a new stream when the array has no entry for that name.
     */
    private final void saveXFAArray(final Document document,
            final PDFInteractiveForm form,
            final XFAProcessingOptions xfaOpts)
            throws PDFSecurityException, PDFIOException, PDFInvalidDocumentException,
            PDFInvalidParameterException
    {
        final PDFXFAArray xfaArray = form.getXFAAsArray();
        final StreamManager streamMgr = xfaArray.getStreamManager();

        Element node = null;

        final AppModel appModel = document.getAppModel();

        // Create the form DOM if it is to be saved and does not exist yet,
        // keeping the packets' dirty state unchanged.

        if (xfaOpts != null && xfaOpts.saveFormDOMEnabled()) {
            if (!xfaDOM.formModelExists()) {
                xfaDOM.savePacketsDirtyState();
                try {
                    xfaDOM.createFormModel();
                } finally {
                    xfaDOM.restorePacketsDirtyState();
                }
            }
        }

        // Reset for every child, so the flag set for a form model never carries over to the next
        // packet.
        boolean isFormModel = false;
        for (Node child = appModel.getFirstXMLChild(); child != null; child = child
                .getNextXMLSibling())
        {
            // The data and form models are always rewritten; other children only when dirty. For
            // example, an unchanged template packet is skipped, while an unchanged DataModel is
            // still written.
            if (child.isDirty() || (child instanceof DataModel)
                    || (child instanceof FormModel))
            {
                // Children that are neither Packet nor Model are never written.
                if (!(child instanceof Packet || child instanceof Model))
                    continue;
                isFormModel = false;
                if (child instanceof Model)
                {
                    // the form model is only written when saving the form DOM is enabled
                    if (child instanceof FormModel)
                    {
                        // A form model is skipped entirely unless saving the form DOM is enabled,
                        // so the array then keeps whatever form stream it already had.
                        if (xfaOpts != null && xfaOpts.saveFormDOMEnabled())
                        {
                            isFormModel = true;
                        }
                        else
                            continue;
                    }
                    else
                    {
                        isFormModel = false;
                    }
                }

                OutputStream toStream = null;
                OutputByteStream osb = null;
                InputByteStream clearInputByteStream = null;
                try
                {
                    try
                    {
                        InputStream clearInputStream = null;
                        // default length when the packet has no stream yet
                        long byteRangeLen = 128;
                        // The child's name is the key into the XFA array; find gives -1 when no
                        // stream has that name yet.
                        ASString name = new ASString(child.getName());
                        int idx = xfaArray.find(name);
                        PDFStream stream = null;

                        if (idx != -1)
                        {
                            stream = xfaArray.getStream(idx);
                            // An existing stream's length sets the initial buffer size, in place
                            // of the 128-byte default.
                            byteRangeLen = stream.getLength();
                        }

                        osb = streamMgr.getOutputByteStreamClearDocument(
                                        ByteWriterFactory.Fixed.GROWABLE,
                                        byteRangeLen);
                        toStream = osb.toOutputStream();

                        if (isFormModel)
                        {
                            // writeFormDOM re-resolves the form model from the DOM when saving is
                            // enabled, so the DOM's current form model is what gets written.
                            writeFormDOM(toStream, xfaOpts, (FormModel) child);
                        }
                        else
                        {
                            node = (Element) child;
                            writeElementXML(node, toStream);
                        }

                        clearInputByteStream = osb.closeAndConvert();
                        // already closed by closeAndConvert
                        osb = null;
                        // A packet new to the array gets a fresh stream. It copies the output
                        // filters of the array's first stream, or gets an empty filter list when
                        // none can be read. The stream is then inserted under the packet name.
                        if (stream == null)
                        {
                            stream = PDFStream.newInstance(mForm.getPDFDocument());
                            // reuse the output filters of the first stream in the array
                            PDFFilterList outputFilters = getFirstStreamOutputFilters(xfaArray);
                            stream.setOutputFilters(outputFilters != null ? outputFilters : PDFFilterList
                                    .newInstance(xfaArray.getPDFDocument()));
                            stream.setStreamData(clearInputByteStream.toInputStream());
                            xfaArray.insert(name, stream);
                        }
                        else if (clearInputByteStream != null)
                        {
                            // An existing stream gets its data replaced. The inner finally closes
                            // both input streams and nulls the byte stream, so the outer cleanup
                            // does not close it a second time.
                            clearInputStream = clearInputByteStream.toInputStream();

                            try
                            {
                                stream.setStreamData(clearInputStream);
                            }
                            finally
                            {
                                clearInputByteStream.close();
                                clearInputByteStream = null;
                                clearInputStream.close();
                            }
                        }
                    }
                    finally
                    {
                        // Cleanup is chained through nested finally blocks, so each later close
                        // still runs when an earlier one throws. osb is still non-null here only
                        // if closeAndConvert was never reached.
                        try
                        {
                            if (toStream != null)
                                toStream.close();
                        }
                        finally
                        {
                            try
                            {
                                if (clearInputByteStream != null)
                                    clearInputByteStream.close();
                            }
                            finally
                            {
                                if (osb != null)
                                    osb.close();
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    // Any I/O failure while writing a packet stops the loop, so packets after it
                    // are not written.
                    throw new PDFIOException(e);
                }
            }
        }
    }

    /**
     * Gives null when the array has no stream at index 0. The caller then falls back to an empty
     * filter list.
     */
    private static PDFFilterList getFirstStreamOutputFilters(PDFXFAArray xfaArray) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException
    {
        PDFFilterList pdfFilterList = null;
        PDFStream firstStream = xfaArray.getStream(0);
        if (firstStream != null)
        {
            pdfFilterList = firstStream.getOutputFilters();
        }
        return pdfFilterList;
    }

    /**
     * With form DOM saving on, the element passed in is ignored. A form model is created when none
     * exists or when the argument is null, and the DOM's current form model is written. With
     * saving off, the given element is written if it is non-null.
     */
    private void writeFormDOM(OutputStream outputStream, XFAProcessingOptions xfaOpts,
            Element elementXML) throws IOException, PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {

        if (xfaOpts.saveFormDOMEnabled())
        {
            if (!xfaDOM.formModelExists() || elementXML == null)
            {
                xfaDOM.createFormModel();
            }
            elementXML = resolveFormModel();
        }
        if (elementXML != null)
        {
            writeElementXML(elementXML, outputStream);
        }
    }

    /**
     * Each element's XML is preceded by a line feed byte and written without a preamble, so every
     * stream written here begins with a newline.
     */
    private static void writeElementXML(Element e, OutputStream outputStream) throws IOException
    {
        outputStream.write(0x0A);
        DOMSaveOptions opts = new DOMSaveOptions();
        opts.setExcludePreamble(true);
        e.saveXML(outputStream, opts);
    }
    
    /**
     * Generates an indexed signature field name that does not yet exist in the template.
     * @param sigName the base name; an existing index suffix is stripped
     * @param templateModel the template model to search
     * @return the first unused indexed name
     */
    public static String generateIndexedSignatureFieldName(String sigName, TemplateModel templateModel)
    {
        // Any suffix from the last '[' onward is removed: "sig[2]" becomes "sig". Candidates
        // sig[0], sig[1], and so on are then tried until one does not resolve under any subform of
        // the template. If sig[0] and sig[1] exist, the result is "sig[2]".
        int sigNumber = 0;
        // strip an existing index from the base name
        if(sigName.lastIndexOf('[') != -1)
            sigName = sigName.substring(0, sigName.lastIndexOf('['));
        String indexedName;
        do
        {
            // The post-increment builds the name from the current number and then advances it for
            // the next attempt.
            indexedName = sigName + "[" + sigNumber++ + "]";
        } // Search for an existing signature field of this name.
        while (templateModel.resolveNode("$template.#subform.." + indexedName, false, true, false) != null);
        return indexedName;
    }
    
    /**
     * Checks whether the FSTARGETURL value is permitted.
     * @return  True the FSTARGETURL is empty.
     *          False The FSTARGETURL is not empty.
     * @throws PDFInvalidParameterException 
     * @throws PDFSecurityException 
     * @throws PDFIOException 
     * @throws PDFInvalidDocumentException 
     */
    public boolean isFSTargetURLValuePermitted() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null covers both a missing data model and a missing or non-data FSTARGETURL_ node. A
        // whitespace-only value such as "  " counts as empty and is permitted.
        String FSTargetURLValue = getFSTargetURLValue();
        if (FSTargetURLValue == null)
            return true;
        else if (FSTargetURLValue.trim().length() == 0)
            return true;

        return false;
    }

    /**
     * Determine if able to validate submit targets.
     * 
     * @return True if the form level, configuration or FSTARGETURL check permits it.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     */
    public boolean canValidateSubmitTargets() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Checks run in this order and stop at the first success. isConfigSubmitTargetPermitted
        // throws when no document context is found, and the FSTARGETURL check is then never
        // reached.
        if (isFormSubmitTargetPermitted())
        {
            return true;
        }
        if (isConfigSubmitTargetPermitted())
        {
            return true;
        }
        if (isFSTargetURLValuePermitted())
        {
            return true;
        }
        return false;
    }

    /**
     * Determine if able to certify a specific submit target.
     * 
     * @return TRUE if the form level or configuration check permits it.
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public boolean canCertifySubmitTarget() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Same as canValidateSubmitTargets, but the FSTARGETURL_ data value is not consulted.
        if (isFormSubmitTargetPermitted())
        {
            return true;
        }
        if (isConfigSubmitTargetPermitted())
        {
            return true;
        }
        return false;
    }

    /**
     * Determine if able to validate submit targets at the form level. Note: this only checks form
     * level targets.
     * 
     * @return True if no form field has a submit event with an empty target.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     */
    public boolean isFormSubmitTargetPermitted() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            AppModel appModel = resolveAppModel();
            if (appModel == null)
            {
                // resolveAppModel returns null only when there is no interactive form, so a
                // form-less document is never permitted.
                return false;
            }
            // This lookup may create a data model as a side effect before the form model is
            // examined.
            DataModel dataModel = resolveDataModelFromApp();
            if (dataModel == null)
            {
                return false;
            }
            // This builds or fetches the DOM directly from the document rather than using the
            // stored xfaDOM field.
            XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument());
            FormModel formModel = xfaDom.getFormModel();
            if (formModel == null)
            {
                return false;
            }
            Node child = formModel.getFirstXFAChild();
            // Permission means the scan found no field whose submit event has a missing or empty
            // target.
            if (findEmptySubmitTarget(child))
            {
                return false;
            }
            return true;
        }
        catch (ExFull ex)
        {
            throw new PDFInvalidParameterException(ex);
        }
    }

    /**
     * Recursive method for determining if the submit target of any submit event is empty.
     * 
     * @param child the node to scan
     * @return True if a field has a submit event whose target attribute is missing or empty.
     */
    protected boolean findEmptySubmitTarget(final Node child)
    {
        // A null node counts as "no empty target found".
        if (child == null)
        {
            return false;
        }
        // scan the formModel recursively
        if (child instanceof FormField)
        {
            final Element fieldNode = (Element) child;
            final Element evNode = fieldNode.getElement(
                XFA.EVENTTAG,
                        true, 0,
                        false, false);
            if (evNode != null)
            {
                final Element submitNode = evNode.getElement(
                    XFA.SUBMITTAG,
                            true, 0,
                            false, false);
                if (submitNode != null)
                {
                    final Attribute toNode = submitNode.getAttribute(
                        XFA.TARGETTAG,
                            true, false);
                    if (toNode == null || toNode.isEmpty())
                    {
                        return true;
                    }
                }
            }
            // A field's subtree is not scanned beyond its event, so nested content of a field is
            // never examined.
            return false;
        }
        else if (child instanceof Draw)
        {
            // Ignore draw node.
            return false;
        }
        else
        // Keep scanning
        {
            // Containers are scanned child by child, and the scan stops at the first hit.
            for (Node cur = child.getFirstXFAChild(); cur != null; cur = cur.getNextXFASibling())
            {
                if (findEmptySubmitTarget(cur))
                {
                    return true;
                }
            }

        }
        return false;
    }
    
    /**
     * Determine if the form state data has been removed or is empty.
     * 
     * @return True if the form state is empty.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     */
    public boolean isServerFormStateValuePermitted() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // The form state is not considered empty when there is no form model, or when the form
            // model reports its form state as removed.
            XFADOM xfaDom = XFADOMService.ensureXFADOMCreated(mForm.getPDFDocument());
            FormModel formModel = xfaDom.getFormModel();
            if (formModel == null)
            {
                return false;
            }
            if (formModel.getFormStateRemoved())
            {
                return false;
            }
            AppModel appModel = resolveAppModel();
            if (appModel == null)
                return false;
            // Only top-level XFA children of the app model are examined, and the first Packet
            // named formState decides the result.
            Node node = appModel.getFirstXFAChild();
            while (node != null)
            {
                if (node instanceof Packet)
                {
                    if (node.getName().equals("formState")) //$NON-NLS-1$
                    {
                        Node firstFormStateNode = node.getFirstXMLChild();
                        while (firstFormStateNode != null)
                        {
                            // Any element child means stored form state exists. Children that are
                            // not elements do not count, so a formState packet holding only those
                            // is treated as empty.
                            if (firstFormStateNode instanceof Element)
                            {
                                return false;
                            }
                            firstFormStateNode = firstFormStateNode.getNextXMLSibling();
                        }
                        return true;
                    }
                }
                node = node.getNextXFASibling();
            }
            // With no formState packet at all, the state counts as empty.
            return true;
        }
        catch (ExFull ex)
        {
            throw new PDFInvalidParameterException(ex);
        }
    }
    
    /**
     * Get the 'restoreState' attribute of the template's root subform.
     * 
     * @return The attribute value, or null if there is no template or root subform.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     */
    public String getRestoreStateAttrValue() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            TemplateModel templateModel = resolveTemplateModel();
            if (templateModel == null)
            {
                return null;
            }

            // Resolves the template's root subform; a result that is missing or not an element
            // gives null.
            Node subformNode = templateModel.resolveNode("$template.#subform");//$NON-NLS-1$
            if (!(subformNode instanceof Element))
                return null;
            String restoreState = XFAUtils.getAttributeValue(((Element)subformNode), "restoreState");
            return restoreState;
        }
        catch (ExFull ex)
        {
            throw new PDFInvalidParameterException(ex);
        }
    }
    

    /**
     * Returns the value of node $data.FSTARGETURL_ If not found, return null instead.
     * 
     * @return the node value
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public String getFSTargetURLValue() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            // This lookup may create a data model, so a form without data can still reach the
            // resolve below.
            DataModel dataModel = resolveDataModelFromApp();
            if (dataModel == null)
                return null;
            String value = ""; //$NON-NLS-1$
            Node node = dataModel.resolveNode("$data.FSTARGETURL_"); //$NON-NLS-1$

            // Anything other than a DataNode, including an unresolved node, gives null. A node
            // that resolves returns its value.
            if (node instanceof DataNode)
            {
                DataNode dataNode = (DataNode) node;
                value = dataNode.getValue();
            }
            else
                return null;

            return value;
        }
        catch (ExFull ex)
        {
            throw new PDFInvalidParameterException(ex);
        }
    }
    
    /**
     * Determine if the submit URL of the document context permits the submit target.
     * 
     * @return False if there is no interactive form or the submit URL is empty.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     */
    public boolean isConfigSubmitTargetPermitted() throws PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        try
        {
            if (mForm == null)
                return false;
            // The signature manager only supplies whether the document is certified, which selects
            // the submit URL returned below.
            SignatureManager sigMgr = SignatureManager.newInstance(mForm.getPDFDocument());

            DocumentContext context = null;
            context = DocumentContext.find(
                mForm.getPDFDocument(), true,
                new BooleanHolder(false));

            // A missing document context is treated as an invalid document rather than as a
            // permission answer, so callers see an exception here.
            if (context == null)
            {
                throw new PDFInvalidDocumentException("XFA form DOM is not created.");
            }

            String val = context.getSubmitUrl(sigMgr.isDocCertified());
            // A null URL permits and an empty URL forbids; any non-empty URL also permits.
            if (val == null)
            {
                return true;
            }
            else if (val.length() == 0)
            {
                return false;
            }
            return true;

        }
        catch (ExFull ex)
        {
            throw new PDFInvalidParameterException(ex);
        }
    }

}
