package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.permissionprovider.ObjectOperations;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.permissions.PermissionsManager;
import com.adobe.pdfjt.services.xfa.XFAProcessingOptions;
import com.adobe.pdfjt.services.xfa.impl.XFADOMServiceListener;
import com.adobe.xfa.Node;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.form.FormModel;
import com.adobe.xfa.ut.BooleanHolder;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.Resolver;

/**
 * XFA Plugin.
 *
 */
public class XFAPlugin
{
    /**
     * Get XFA protocol for passed in PDFDocument.
     *
     * @param  doc  PDFDocument for which protocol needs to be returned
     *
     * @return  Protocol
     */
    public static Protocol getProtocol(final PDFDocument doc)
    {
        // The protocol is built once per document and cached on the XFA DOM service listener, and
        // later calls return the cached one.
        final XFADOMServiceListener xfaDomSrvcLstnr =
            (XFADOMServiceListener) doc.getListenerRegistry().getListener(
                    XFADOMServiceListener.class);

        final Protocol protocolFromListener = xfaDomSrvcLstnr.getProtocol();
        if (protocolFromListener != null)
            return protocolFromListener;

        final XFAProcessingOptions processingOptions =
                xfaDomSrvcLstnr.getXFAProcessingOptions();
        final Protocol protocol;
        // A custom protocol takes precedence over a custom authentication handler. With neither,
        // Protocol gets an adapter wrapping a null handler.
        if (processingOptions != null &&
                processingOptions.getCustomProtocol() != null)
        {
             protocol = new CustomProtocolAdapter(
                     processingOptions.getCustomProtocol());
        }
        else
        {
            CustomAuthHandlerAdapter adapter = null;

            if (processingOptions != null &&
                    processingOptions.getCustomAuthenticationHandler() != null)
            {
                adapter = new CustomAuthHandlerAdapter(
                        processingOptions.getCustomAuthenticationHandler());
            }
            else
            {
                adapter = new CustomAuthHandlerAdapter(null);
            }

            protocol = new Protocol(adapter);
        }

        xfaDomSrvcLstnr.setProtocol(protocol);

        return protocol;
    }


    /**
     * Initialize the DocumentContext.  First, set the protocol.
     * Then, process the template followed by processing the form data.
     *
     * @param  context  The DocumentContext for this document
     *
     * @return  boolean  false if processing the template failed
     */
    static boolean initializeContext(final DocumentContext context)
    {
        // Script execution for rollback documents is disabled before the early-return check, so
        // this runs on every call.
        if (context.isRollbackDoc())
            context.getProcessingOptions().disableScriptExecution();

        boolean bClearFormDataCache = false;

        // Did we already initialize
        if (!context.getDocReady() ||
                !context.getPermsReady() ||
                context.isReady() ||
                context.isInitializing())
        {
            return true;
        }
        context.setInitializing(true);

        // Set Protocol
        final Protocol protocol = getProtocol(context.mpdDoc);
        // The protocol is set on Resolver before the template is processed.
        Resolver.setProtocol(protocol);

        final ProtocolContext protocolContext =
            new ProtocolContext(protocol, context.mpdDoc);

        try
        {
            // Process Template, fail if there was a problem
            if (!context.processTemplate())
            {
                // On template failure the context is removed and false is returned. contentChanged
                // is skipped.
                DocumentContext.removeContext(context.mpdDoc, null);
                return bClearFormDataCache;
            }

            // processingData is true only while processData runs.
            context.setProcessingData(true);
            context.processData(true);
            context.setProcessingData(false);

            bClearFormDataCache = true;

            // Send post open event after completing XFA processing
            final FormModel form = FormModel.getFormModel(context.moAppModel, false);
            if (form != null)
            {
                context.dispatchEvent(4915212, form.getHost(), context.getEventContext());
            }
            context.setInitializing(false);
        }
        finally
        {
            // Clean up
            protocolContext.destroy();
        }

        // contentChanged(false) runs only after template and data processing both succeed.
        if (bClearFormDataCache)
            context.contentChanged(false);

        return true;
    }


    /**
     * Called right before rendering to make sure we have initialized.
     *
     * @param pdfDoc  The PDF Document this Plugin is for
     */
    public static void processXFA(final PDFDocument pdfDoc)
    {
        final DocumentContext dc = DocumentContext.find(pdfDoc, false, new BooleanHolder(false));
        if (dc != null)
        {
            // For dynamic documents, a PDFException from the form-fill permission query is
            // rethrown as ExFull before initialization starts.
            if (dc.isDocDynamic(true))
            {
                // Aquire "Filling in Form Fields" permission
                try
                {
                    PermissionsManager pMgr = PermissionsManager.newInstance(pdfDoc);
                    pMgr.isPermitted(ObjectOperations.FORM_FILLIN);
                }
                catch (PDFException e)
                {
                    throw new ExFull(e);
                }
            }

            initializeContext(dc);
        }
    }


    /**
     * DocPermsReady - Set the Doc Permissions Ready and Doc Ready Bits.  If we do not yet have a
     * document context, check to see if it is an 'XFA Document', and if so, use the Document Context
     * created for it.
     *
     * @param pdfDoc  The PDF Document this Plugin is for
     */
    public static void docPermsReady(final PDFDocument pdfDoc)
    {
        final BooleanHolder bAllowCreation = new BooleanHolder(false);

        DocumentContext dc = DocumentContext.find(pdfDoc, false, bAllowCreation);
        if (dc == null)
        {
            // If bAllowCreation is set, then this was likely called during construction of a new document context.
            // return to avoid recursion.
            if (bAllowCreation.value)
                return;

            // We do not yet have a document context.  Check and see if we need to create one.
            dc = DocumentContext.isXFADoc(pdfDoc);
            if (dc == null)
                return;
        }

        // Permissions are marked ready before the document.
        dc.setPermsReady();
        dc.setDocReady();
    }


    /**
     * DocWillClose - When the document is closed, get rid of the document context.
     *
     * @param pdfDoc  The PDF Document this Plugin is for
     */
    public static void docClose(final PDFDocument pdfDoc)
    {
        BooleanHolder bAllowCreation = new BooleanHolder(false);

        final DocumentContext dc = DocumentContext.find(pdfDoc, false, bAllowCreation);
        if (dc != null)
        {
            dc.destroy();
        }
    }


    /**
     * PDDocWillSaveExProc - Sends the will-save event to the form host.
     *
     * @param pdfDoc  The PDF Document this Plugin is for
     */
    public static void PDDocWillSaveExProc(PDFDocument pdfDoc)
    {
        // Don't create a Doc Context Doc if it doesn't exist at this point
        DocumentContext dc = DocumentContext.find(pdfDoc, true, null);
        // When mbSavePDFOnly is set, no save event is sent to the form.
        if (dc != null && !dc.mbSavePDFOnly)
        {
            final FormModel form = FormModel.getFormModel(dc.moAppModel, false);
            if (form == null)
                return;

            dc.dispatchEvent(4915207, form.getHost(), dc.getEventContext());
        }
    }


    /**
     * PDDocDidSaveProc - Sends the saved event to the form host and clears the form's dirty state.
     *
     * @param pdfDoc  The PDF Document this Plugin is for
     */
    public static void PDDocDidSaveProc(PDFDocument pdfDoc)
    {
        // Don't create a Doc Context Doc if it doesn't exist at this point
        DocumentContext dc = DocumentContext.find(pdfDoc, true, null);
        if (dc != null && !dc.mbSavePDFOnly)
        {
            // Permissions are marked ready again after every save.
            dc.setPermsReady();

            final FormModel form = FormModel.getFormModel(dc.moAppModel, false);
            if (form == null)
                return;

            dc.dispatchEvent(4915208, form.getHost(), dc.getEventContext());

            // The dirty state is cleared only after the saved event has been dispatched.
            if (form.isDirty())
                form.hasChanged(false);
        }
    }


    /**
     * Gives the first field of the interactive form an explicit empty value
     * when it has no V key.
     *
     * @return true if the field tree was modified
     */
    public static boolean setNeedAppearancesToExplicitFalse_EmptyVKeyHack(
            PDFDocument pdfDoc)
        throws    PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        boolean treeWasModified = false;

        PDFInteractiveForm acroForm = pdfDoc.getInteractiveForm();

        if (acroForm != null)
        {
            PDFFieldList list = acroForm.getChildren(true);
            // Only the first entry of the field list is examined.
            if ((list != null) && (list.size() > 0))
            {
                PDFFieldNode rootNode = list.get(0);
                if (rootNode != null)
                {
                    if (  !rootNode.getCosDictionary().
                            containsKey(ASName.k_V))
                    {
                        // Writing an empty string value supplies the missing V key, and this is
                        // the only change the method makes.
                        rootNode.setStringValue("");
                        treeWasModified = true;
                    }
                }
            }
        }
        return treeWasModified;
    }


    /**
     * Returns the SOM expression of the form field with the given name.
     *
     * @param pdfDoc        The PDF Document this Plugin is for
     * @param pszFieldName  The name of the field
     *
     * @return The somExpr for the field, or null if none was found
     */
    public static String getSOMExpressionForFormFieldImplementation(
            PDFDocument pdfDoc,
            String pszFieldName)
    {
        // Every failure path returns this null.
        final String result = null;

        DocumentContext dc = DocumentContext.find(pdfDoc, true, null);
        if (dc == null)
            return result;

        if (pszFieldName == null || pszFieldName.length() == 0)
        {
            return result;
        }

        FormModel form = FormModel.getFormModel(dc.moAppModel, false);
        if (form == null)
            return result;

        // The ".." step searches the form's descendants, so a field name of "name" resolves
        // through "$form..name". Only a FormField match counts, and its expression is made
        // relative to the form.
        final String somDesc = "$form.." + pszFieldName;
        final Node node = dc.moAppModel.resolveNode(somDesc);
        if (node != null && node instanceof FormField)
            return node.getSOMExpression(form, false);

        return result;
    }
}
