/*
 * Wraps a PDF destination, which is either a name or string naming a destination or an array of
 * the form [page /Type numbers...]. getType classifies the Cos object by its kind and, for arrays,
 * by the name in slot 1, and the page and numeric getters return null for DEST_NONE and DEST_NAME.
 * To build an explicit destination a caller takes the six-slot null array from
 * newInstance(PDFDocument), fills slot 1 with setType, slot 0 with a setPage variant and slots 2
 * to 5 with the numeric setters. It then calls finalizeArray once to trim the tail slots that type
 * does not use. Numeric slots are read and written as strings parsed with Double.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosString;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;

public final class XFDFDestination extends PDFCosObject
{
    /**
     * Codes returned by getType; DEST_NAME covers both name and string destinations, and the rest
     * match the name in the array's slot 1.
     */
    public static final int DEST_NONE = 0;
    public static final int DEST_NAME = 1;
    public static final int DEST_XYZ = 2;
    public static final int DEST_FIT = 3;
    public static final int DEST_FITH = 4;
    public static final int DEST_FITV = 5;
    public static final int DEST_FITR = 6;
    public static final int DEST_FITB = 7;
    public static final int DEST_FITBH = 8;
    public static final int DEST_FITBV = 9;

    private XFDFDestination(final CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    public static XFDFDestination newInstance(
        final PDFDocument pdfDocument, final byte[] destName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Builds a named destination stored as a string of the given bytes; getDestName decodes it
        // back with DocStringDecoder.
        CosString cosStr = newCosString(pdfDocument, destName);
        return new XFDFDestination(cosStr);
    }

    public static XFDFDestination newInstance(final PDFDocument pdfDocument)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Six slots fit the longest layout, [page /FitR left bottom right top]; all start as null,
        // so unset slots read back as null through getValueAt.
        CosArray cosArray = newCosArrayNull(pdfDocument, 6);
        return new XFDFDestination(cosArray);
    }

    public static XFDFDestination getInstance(final CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        if (checkNullCosObject(cosObj) == null)
            return null;

        // Reuses a wrapper already cached for this Cos object, else wraps a new one.
        XFDFDestination dest = PDFCosObject.getCachedInstance(cosObj, XFDFDestination.class);
        if (null == dest)
            dest = new XFDFDestination(cosObj);
        return dest;
    }

    public int getType()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        int type;
        switch (getCosObject().getType())
        {
        case CosObject.t_Name: // name
        case CosObject.t_String: // string
            type = DEST_NAME;
            break;
        case CosObject.t_Array: // array
            CosArray arr = (CosArray) getCosObject();
            // An empty array has no type name to read and is treated as no destination.
            if (arr.size() == 0)
                return DEST_NONE;

            // Slot 1 holds the fit type, and a missing or unknown name gives DEST_NONE; for
            // example [page /XYZ 0 792 null] yields DEST_XYZ.
            ASName action = arr.getName(1);
            type = (null != action) ? (action.equals(ASName.k_XYZ)) ? DEST_XYZ :
                   (action.equals(ASName.k_Fit)) ? DEST_FIT :
                   (action.equals(ASName.k_FitH)) ? DEST_FITH :
                   (action.equals(ASName.k_FitV)) ? DEST_FITV :
                   (action.equals(ASName.k_FitR)) ? DEST_FITR :
                   (action.equals(ASName.k_FitB)) ? DEST_FITB :
                   (action.equals(ASName.k_FitBH)) ? DEST_FITBH :
                   (action.equals(ASName.k_FitBV)) ? DEST_FITBV :
                   DEST_NONE :
                    DEST_NONE;
            break;
        default:
            type = DEST_NONE;
        }
        return type;
    }

    public String getTypeAsString()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Null for named or unrecognised destinations; otherwise the name text from slot 1.
        if (getType() == DEST_NONE || getType() == DEST_NAME)
            return null;

        return ((CosArray) getCosObject()).getName(1).asString(true);
    }

    /**
     * Writes the fit type as a name into slot 1; the cast to CosArray means calling it on a name
     * or string destination throws ClassCastException.
     */
    public void setType(final String type)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        ((CosArray) getCosObject()).setName(1, type);
    }

    public String getDestName()
        throws PDFSecurityException
    {
        CosObject cosObj = getCosObject();
        switch (cosObj.getType())
        {
        // Name destinations return the name text, string ones are decoded from their bytes by
        // DocStringDecoder, and explicit arrays give null.
        case CosObject.t_Name: // name
            return ((CosName) cosObj).nameValue().asString(true);
        case CosObject.t_String: // string
            return DocStringDecoder.decode(
                ((CosString) cosObj).stringValue().getBytes());
        default:
            return null;
        }
    }

    public String getPage()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (getType() == DEST_NONE || getType() == DEST_NAME)
            return null;

        CosArray array = (CosArray) getCosObject();
        CosObject page = array.get(0);
        // A number in slot 0 is returned as is, which is how import mode stores page indices, and
        // a null slot gives null; any other object is resolved as a page and its index returned,
        // with any failure in that lookup mapped to null.
        if (page instanceof CosNumeric)
        {
            return Integer.toString(page.intValue());
        }
        else if (page instanceof CosNull)
        {
            return null;
        }
        else
        {
            try
            {
                return Integer.toString(
                    PDFPage.getInstance(page).getIndex());
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    public void setPage(final String pageNum, final boolean importMode)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosArray array = (CosArray) getCosObject();
        // Integer.parseInt throws NumberFormatException for a non-numeric pageNum, and it is not
        // caught here.
        int num = Integer.parseInt(pageNum);
        // In import mode the number itself goes into slot 0; otherwise the page object is stored
        // only when the index is in range, e.g. with 3 pages "3" fails the greater-than test and
        // slot 0 keeps its previous value.
        if (importMode)
            array.setInt(0, num);
        else if (getPDFDocument().requirePages().getNumPages() > num)
            array.set(0, getPDFDocument().requirePages().getPage(num)
                    .getCosObject());
    }

    public void setPage(final PDFPage page)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        // Stores the page's own Cos object in slot 0, so getPage later resolves it back to that
        // page's index.
        CosArray arr = getCosArray();
        arr.set(0, page.getCosObject());
    }

    public String getLeftOrTop()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (getType() == DEST_NONE || getType() == DEST_NAME)
            return null;

        // Slot 2 is left for XYZ and FitR, and the single coordinate for FitH, FitV, FitBH and
        // FitBV.
        return getValueAt(2);
    }

    public void setLeftOrTop(final String left)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        CosArray array = (CosArray) getCosObject();
        // Parse failures become PDFInvalidParameterException; a null string makes
        // Double.parseDouble throw NullPointerException, which passes through uncaught, as in the
        // other numeric setters.
        try
        {
            array.setDouble(2, Double.parseDouble(left));
        }
        catch (NumberFormatException e)
        {
            String msg = "Expected Double value.";
            throw new PDFInvalidParameterException(msg, e);
        }
    }

    public String getTopOrBottom()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (getType() == DEST_NONE || getType() == DEST_NAME)
            return null;

        // Slot 3 is top for XYZ and bottom for FitR.
        return getValueAt(3);
    }

    public void setTopOrBottom(final String top)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        CosArray array = (CosArray) getCosObject();
        try
        {
            array.setDouble(3, Double.parseDouble(top));
        }
        catch (NumberFormatException e)
        {
            throw new PDFInvalidParameterException(
                "Unable to set created XFDF destination in the PDF document", e);
        }
    }

    public String getZoomOrRight()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (getType() == DEST_NONE || getType() == DEST_NAME)
            return null;

        // Slot 4 is zoom for XYZ and right for FitR.
        return getValueAt(4);
    }

    public void setZoomOrRight(final String right)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        CosArray array = (CosArray) getCosObject();
        try
        {
            array.setDouble(4, Double.parseDouble(right));
        }
        catch (NumberFormatException e)
        {
            throw new PDFInvalidParameterException(
                "Unable to set created XFDF destination in the PDF document", e);
        }
    }

    public String getTop()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (getType() == DEST_NONE || getType() == DEST_NAME)
            return null;

        // Slot 5 is used only by FitR, where it holds top.
        return getValueAt(5);
    }

    private String getValueAt(final int index)
        throws PDFCosParseException,
               PDFIOException,
               PDFSecurityException
    {
        CosObject cosObj;
        CosArray cosArr = (CosArray) getCosObject();
        String ret = null;
        // Indices past the end of the array, as after finalizeArray trimmed it, and null slots
        // give null; numbers come back through Double.toString, so a stored 72 reads "72.0".
        if (cosArr != null && cosArr.size() > index)
        {
            cosObj = ((CosArray) getCosObject()).get(index);
            ret = (cosObj instanceof CosNull)
                ? null : Double.toString(cosObj.doubleValue());
        }
        return ret;
    }

    public void setTop(final String top)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFInvalidParameterException,
               PDFSecurityException
    {
        CosArray array = (CosArray) getCosObject();
        try
        {
            array.setDouble(5, Double.parseDouble(top));
        }
        catch (NumberFormatException e)
        {
            String msg = "Unable to set created XFDF destination in the PDF document";
            throw new PDFInvalidParameterException(msg, e);
        }
    }

    public void finalizeArray()
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        CosArray array = (CosArray) getCosObject();
        // Trims the six-slot array to the length the type needs by falling through the cases: FitR
        // keeps 6, XYZ drops 1 to keep [page /XYZ left top zoom], FitH, FitV, FitBH and FitBV drop
        // 3 to keep one coordinate, and Fit and FitB drop 4 to keep [page /Fit]. It relies on the
        // six-slot start and on setType having run, and a second call would remove further slots.
        switch (getType())
        {
        case DEST_NONE:
        case DEST_NAME:
        case DEST_FITR:
            break;

        case DEST_FIT:
        case DEST_FITB:
            array.remove(array.size() - 1);
            /* fall through */

        case DEST_FITH:
        case DEST_FITV:
        case DEST_FITBH:
        case DEST_FITBV:
            array.remove(array.size() - 1);
            array.remove(array.size() - 1);
            /* fall through */

        case DEST_XYZ:
            array.remove(array.size() - 1);
            break;
        }
    }
}
