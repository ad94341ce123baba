package com.adobe.pdfjt.services.xfa;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.digsig.docmodanalysis.DocModAnalyzerParams;
import com.adobe.pdfjt.services.xfa.form.CosDocument;
import com.adobe.pdfjt.services.xfa.form.DocumentContext;
import com.adobe.pdfjt.services.xfa.impl.PDFFormSupport;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Document;
import com.adobe.xfa.Node;
import com.adobe.xfa.configuration.ConfigurationModel;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.template.TemplateModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * XFA DOM management class
 */
public class XFADOM {

    /**
     * AppModel is root of XFA DOM
     */
    protected AppModel appModel = null;

    /**
     * Configuration DOM (part of XFA DOM tree)
     */
    protected ConfigurationModel configurationModel = null;

    /**
     * Template DOM (part of XFA DOM tree)
     */
    protected TemplateModel templateModel = null;

    /**
     * Data DOM (part of XFA DOM tree)
     */
    protected DataModel dataModel = null;

    /**
     * Form DOM (part of XFA DOM tree)
     */
    protected FormModel formModel = null;

    /**
     * keep reference of PDFDocument
     */
    protected PDFDocument pdfDocument;

    /**
     * DOM-level change flag, set only through setChanged. It is separate from the per-node dirty
     * flags in appModel; clearChanged resets both.
     */
    protected boolean mDirty = false;
    /**
     * Names of the top-level packets that were dirty when savePacketsDirtyState ran. It is null
     * when nothing has been saved and again after a restore.
     */
    protected List<String> dirtyPackets = null;

    /**
     * Protected constructor, XFA DOM
     */
    protected XFADOM() {}

    /**
     * Constructor which initialize XFA DOM from document context
     * @param pdfDocument
     * @param xfaContext
     * @throws PDFInvalidParameterException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    XFADOM(PDFDocument pdfDocument, DocumentContext xfaContext)
            throws PDFInvalidParameterException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        // Must be set before initFromContext, because clearSignatureFieldsList reaches the
        // listener registry through pdfDocument.
        this.pdfDocument = pdfDocument;
        initFromContext(xfaContext);
    }

    /**
     * Does anything only when a form model is present and an XFADOMServiceListener is registered
     * for the document.
     */
    private void clearSignatureFieldsList() {
        if (formModel != null) {
            XFADOMServiceListener xfaDOMServiceListener = (XFADOMServiceListener) pdfDocument.getListenerRegistry()
                    .getListener(XFADOMServiceListener.class);
            if (xfaDOMServiceListener != null) {
                xfaDOMServiceListener.clearIteratedSignatureFieldsList();
            }
        }
    }

    /**
     * Constructor which initialize XFA DOM from PDF document
     * @param pdfDocument pdf document
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFInvalidXMLException
     * @throws PDFSecurityException
     */
    XFADOM(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFInvalidXMLException, PDFIOException, PDFSecurityException {
        // Builds the DOM from the document's full XFA stream. With no stream, or on an IO or
        // security failure, no exception escapes and appModel and every model stay null.
        InputByteStream xfaStream = null;

        this.pdfDocument = pdfDocument;
        appModel = new AppModel(null);
        Document xfaDocument = new Document(appModel);
        DocumentContext.addModelFactoriesToAppModel(appModel, pdfDocument, null);

        try {
            xfaStream = PDFFormSupport.getFullXFAStream(pdfDocument.getInteractiveForm());
            if (xfaStream != null) {
                loadXfaStream(xfaDocument, xfaStream);

                // Models are looked up only after isXFADoc accepts the loaded packets. Otherwise
                // the document is rejected.
                if (CosDocument.isXFADoc(pdfDocument, xfaDocument, null, false, false, true)) {
                    templateModel = TemplateModel.getTemplateModel(appModel, false);
                    configurationModel = ConfigurationModel.getConfigurationModel(appModel, false);
                    dataModel = DataModel.getDataModel(appModel, false, false);
                    formModel = FormModel.getFormModel(appModel, false);
                    clearSignatureFieldsList();
                } else {
                    throw new PDFInvalidDocumentException(
                            "This is an error with XFA packets : Either duplicate XFA packets are present "
                                    + "OR template packet doesn't exist.");
                }
            } else {
                // Without an XFA stream appModel is null, so getXFADocument, clearChanged and the
                // packet dirty-state methods cannot be used on this instance.
                appModel = null;
            }
        } catch (PDFIOException e) {
            // IO and security failures are swallowed here, leaving the same empty state as a
            // missing stream.
            appModel = null;
        } catch (PDFSecurityException e) {
            appModel = null;
        } catch (PDFInvalidXMLException e) {
            // appModel is cleared before rethrowing, so the XML error reaches the caller.
            appModel = null;
            throw e;
        } finally {
            // The stream is closed on every path. A close failure is thrown as PDFIOException and
            // replaces any exception already in flight.
            try {
                if (xfaStream != null) {
                    xfaStream.close();
                }
            } catch (IOException e) {
                throw new PDFIOException(e);
            }
        }
    }

    /**
     * Returns the pdf document
     * @return pdf document
     */
    public PDFDocument getPDFDocument() {
        return pdfDocument;
    }

    /**
     * Returns the XFA document model
     * @return XFA document model
     */
    public Document getXFADocument() {
        // Requires a non-null appModel.
        return appModel.getDocument();
    }

    /**
     * Initialize XFA DOM from document context
     * @param xfaDocumentContext document context
     * @throws PDFInvalidParameterException
     */
    void initFromContext(DocumentContext xfaDocumentContext) throws PDFInvalidParameterException {

        if (null == xfaDocumentContext) {
            throw new PDFInvalidParameterException("Null xfa document");
        }

        // The context's app model is shared, not copied, and each model is looked up from it. Any
        // model it lacks stays null.
        appModel = xfaDocumentContext.moAppModel;
        templateModel = TemplateModel.getTemplateModel(appModel, false);
        configurationModel = ConfigurationModel.getConfigurationModel(appModel, false);
        dataModel = DataModel.getDataModel(appModel, false, false);
        formModel = FormModel.getFormModel(appModel, false);

        // Runs after formModel is assigned, since it checks formModel.
        clearSignatureFieldsList();
    }

    /**
     * Load XFA Stream for document model, this is being done while document is
     * being opened up from PDF.
     * @param xfaDocument document model
     * @param xfaStream xfa stream
     * @throws PDFIOException
     * @throws PDFInvalidXMLException
     */
    private void loadXfaStream(Document xfaDocument, InputByteStream xfaStream)
            throws PDFIOException, PDFInvalidXMLException {
        // Dirty flags are cleaned in a finally, so a load leaves no packet marked changed even
        // when it fails. The nested finally closes the input stream even if cleaning throws.
        InputStream xfaInputStream = null;
        try {
            xfaInputStream = xfaStream.toInputStream();
            xfaDocument.load(xfaInputStream, "UTF-8", false);
        } catch (IOException e) {
            throw new PDFIOException(e);
        } finally {
            try {
                appModel.cleanDirtyFlags();
            } finally {
                try {
                    if (xfaInputStream != null) {
                        xfaInputStream.close();
                    }
                } catch (IOException e) {
                    throw new PDFIOException(e);
                }
            }
        }
    }

    /**
     * Returns Application model
     * @return Application model
     */
    public com.adobe.xfa.AppModel getAppModel() {
        return appModel;
    }

    /**
     * Set the application model
     * @param appModel Application Model
     */
    public void setAppModel(com.adobe.xfa.AppModel appModel) {
        // Only the app model is replaced. The template, configuration, data and form models still
        // refer to the earlier one.
        this.appModel = appModel;
    }

    /**
     * Returns Configuration model, part of xfa dom
     * @return configuration model
     */
    public ConfigurationModel getConfigurationModel() {
        return configurationModel;
    }

    /**
     * Set Configuration model, part of xfa dom
     * @param configurationModel configuration model
     */
    public void setConfigurationModel(com.adobe.xfa.configuration.ConfigurationModel configurationModel) {
        this.configurationModel = configurationModel;
    }

    /**
     * Returns Template model, part of xfa dom
     * @return template model
     */
    public com.adobe.xfa.template.TemplateModel getTemplateModel() {
        return templateModel;
    }

    /**
     * Set the template model
     * @param templateModel
     */
    public void setTemplateModel(com.adobe.xfa.template.TemplateModel templateModel) {
        this.templateModel = templateModel;
    }

    /**
     * Returns Data model, part of xfa dom
     * @return data model
     */
    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * Set the data model
     * @param dataModel
     */
    public void setDataModel(com.adobe.xfa.data.DataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Returns Form model, part of xfa dom
     * @return form model
     */
    public FormModel getFormModel() {
        return formModel;
    }

    /**
     * Set the form model
     * @param formModel form model
     */
    public void setFormModel(com.adobe.xfa.form.FormModel formModel) {
        // formModel is assigned first because clearSignatureFieldsList only acts when formModel is
        // non-null.
        this.formModel = formModel;
        clearSignatureFieldsList();
    }

    /**
     * Creates FormModel, part of XFA DOM
     * @throws PDFInvalidParameterException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public FormModel createFormModel()
            throws PDFInvalidParameterException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        // These options are null when no listener is registered for the document.
        XFAProcessingOptions xfaOptions = XFADOMService.getXFAProcessingOptions(pdfDocument);
        DocumentContext xfaContext = null;

        try {
            xfaContext = XFADOMService.createXFADocumentContext(pdfDocument, false,
                    DocModAnalyzerParams.DocModAnalysisMode.MDPAllowDefaultPlusComments, xfaOptions);
            // A null context, returned when none is found, makes initFromContext throw
            // PDFInvalidParameterException.
            initFromContext(xfaContext);
        } finally {
            if (xfaContext != null) {
                // Destroyed even if initFromContext throws. The models taken from it are kept in
                // this object.
                xfaContext.destroy();
            }
        }

        return formModel;
    }

    /**
     * Indicate whether FormModel part of the XFA DOM has been created or not
     * @return true / false
     */
    public boolean formModelExists() {
        if (appModel != null) {
            // Queries the app model directly rather than the formModel field, so the answer
            // follows the app model even after setFormModel.
            return (FormModel.getFormModel(appModel, false) != null) ? true : false;
        }
        return false;
    }

    /**
     * Returns whether the XFA DOM has changed
     * @return true / false
     */
    public boolean isChanged() {
        return mDirty;
    }

    /**
     * Sets dirty flag to indicate that XFA DOM has changed(modified)
     */
    public void setChanged() {
        mDirty = true;
    }

    /**
     * Clears the dirty flags
     */
    public void clearChanged() {
        mDirty = false;
        // Requires a non-null appModel.
        appModel.cleanDirtyFlags();
    }

    /**
     * Saves the packet dirty state
     */
    public void savePacketsDirtyState() {
        // Replaces any previously saved list. Only direct children of appModel are checked, and
        // they are recorded by name, so packets sharing a name are restored together.
        dirtyPackets = new ArrayList<String>();

        Node child = appModel.getFirstXMLChild();
        while (child != null) {
            if (child.isDirty()) {
                dirtyPackets.add(child.getName());
            }
            child = child.getNextXMLSibling();
        }
    }

    /**
     * Restores the packet dirty state
     */
    public void restorePacketsDirtyState() {
        // Nothing to restore when no packet was dirty or no state was saved.
        if (dirtyPackets == null || dirtyPackets.isEmpty()) {
            return;
        }

        Node child = appModel.getFirstXMLChild();
        while (child != null) {
            if (dirtyPackets.contains(child.getName())) {
                // This only sets dirty flags and never clears them, so a packet that became dirty
                // meanwhile stays dirty.
                child.setDirty();
            }
            child = child.getNextXMLSibling();
        }

        // Discarded after use, so a second restore without a new save does nothing.
        dirtyPackets = null;
    }
}
