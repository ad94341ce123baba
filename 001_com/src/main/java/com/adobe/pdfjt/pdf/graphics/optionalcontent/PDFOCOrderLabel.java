package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A plain string entry in an order list, used as a display label rather than as a group.
 */
public final class PDFOCOrderLabel extends PDFCosObject implements
                PDFOCOrderListContent
{
    /**
     * Private constructor to control instantiation.
     *
     * @param obj
     */
    private PDFOCOrderLabel(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * @return a cached instance of the PDFOCOrderLabel represented.
     */
    public static PDFOCOrderLabel getInstance(CosObject obj)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFOCOrderLabel label = PDFCosObject.getCachedInstance(obj,
                            PDFOCOrderLabel.class);
        if (label == null)
        {
            label = new PDFOCOrderLabel(obj);
        }
        return label;
    }

    /**
     * @param doc
     *            The PDFDocument to which the PDFLabel will be added.
     * @param label
     *            The display label for an optional content group.
     * @return a new PDFOCOrderLabel holding the label specified.
     */
    public static PDFOCOrderLabel newInstance(PDFDocument doc, String label)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // The label is stored as a new string object created for doc.
        CosString str = PDFCosObject.newCosString(doc, label);
        return new PDFOCOrderLabel(str);
    }

    /**
     * @return the display label for an optional content group.
     */
    public String getLabel() throws PDFSecurityException
    {
        // type 4 is a CosString
        if (getCosObject().getType() == CosObject.t_String)
        {
            return ((CosString) getCosObject()).asString();
        }
        // getInstance does not check the object type. Any non-string object therefore reaches this
        // point and yields null rather than an exception.
        return null;

    }

}
