/*
 * Wraps a widget's additional-actions dictionary. It adds the Fo trigger to what the annotation
 * base class already handles, and it inherits that class's way of building items. getActionInFocus
 * reads Fo as a dictionary and passes it to PDFActionFactory; setActionInFocus stores under the
 * same key. Instances come from getInstance, which reuses a cached wrapper, or from newInstance.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The additional actions of a widget: those of any annotation and the action run when it gets the input focus (Fo).
 */
public class PDFAdditionalActionsWidget extends PDFAdditionalActionsAnnotation
{
    /**
     * Created once and shared by all instances.
     */
    private static final ASName k_Fo = ASName.create("Fo");

    private PDFAdditionalActionsWidget(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFAdditionalActionsWidget getInstance(CosObject cosObj) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }
        PDFAdditionalActionsWidget actions = PDFCosObject.getCachedInstance(cosObj, PDFAdditionalActionsWidget.class);
        if (actions == null)
        {
            actions = new PDFAdditionalActionsWidget(cosObj);
        }
        return actions;
    }

    /**
     * A new empty dictionary.
     */
    public static PDFAdditionalActionsWidget newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAdditionalActionsWidget(PDFCosObject.newCosDictionary(pdfDoc));
    }

    /**
     * The action run when the widget gets the input focus (Fo), or null.
     */
    public PDFAction getActionInFocus()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The action subclass is chosen by PDFActionFactory from the entry's own contents.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_Fo));
    }

    /**
     * Replaces the Fo action.
     */
    public void setActionInFocus(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_Fo, action);
    }
}
