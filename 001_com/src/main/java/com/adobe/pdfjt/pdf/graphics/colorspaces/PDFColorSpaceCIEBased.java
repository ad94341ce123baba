/*
 * Shared base for CIE-based color spaces stored as a two-element array whose second element is the
 * parameter dictionary. Every getter and setter goes through getDictionary, which re-reads element
 * 1 on each call and fails if it is not a dictionary. They then read or write the WhitePoint and
 * BlackPoint arrays there, and subclasses widen these protected accessors to public.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

public abstract class PDFColorSpaceCIEBased extends PDFColorSpace
{
    protected PDFColorSpaceCIEBased(CosObject cosObject)
                                   throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Expects a Cos array such as [/CalGray << /WhitePoint [...] >>]. Anything whose index 1 is
     * not a dictionary leaves diction null and ends in PDFInvalidDocumentException.
     */
    protected PDFColorSpaceCIEBasedDictionary getDictionary() throws
                                              PDFIOException,
                                              PDFSecurityException,
                                              PDFInvalidDocumentException
    {
        PDFColorSpaceCIEBasedDictionary diction = null;
        CosObject cosObj = this.getCosObject();
        // Only the array form is accepted; a color space held as a bare name has no dictionary and
        // is rejected below.
        if (cosObj instanceof CosArray) {
            CosArray array = (CosArray)cosObj;
            cosObj = array.get(1);
            if (cosObj instanceof CosDictionary) {
                diction = PDFColorSpaceCIEBasedDictionary.getInstance(cosObj);
            }
        }
        if (diction == null) {
            throw new PDFInvalidDocumentException("CIE based color space with Object number:" +
                                                    this.getCosObject().getObjNum() + "is invalid.");
        }
        return diction;
    }

    protected double[] getWhitePoint() throws PDFIOException,
                                              PDFSecurityException,
                                              PDFInvalidDocumentException
    {
        CosArray array = this.getDictionary().
                        getDictionaryArrayValue(ASName.k_WhitePoint);
        // Returns null when the entry is missing; unlike BlackPoint, there is no default here.
        return array == null ? null : array.getArrayDouble();
    }

    protected void setWhitePoint(double[] whitePoint) throws
                                                    PDFIOException,
                                                    PDFSecurityException,
                                                    PDFInvalidDocumentException,
                                                    PDFInvalidParameterException
    {
        // WhitePoint is a required entry, so null is refused with PDFInvalidParameterException
        // instead of being passed to the dictionary.
        if (whitePoint == null) {
            throw new PDFInvalidParameterException("WhitePoint entry is required so cann't be null.");
        }
        this.getDictionary().setDictionaryArrayValue(ASName.k_WhitePoint,
                                                     whitePoint);
    }

    protected double[] getBlackPoint() throws PDFIOException,
                                       PDFSecurityException,
                                       PDFInvalidDocumentException
    {
        CosArray array = this.getDictionary().
                        getDictionaryArrayValue(ASName.k_BlackPoint);
        // A missing BlackPoint reads as [0 0 0], a fresh array on each call.
        return (array == null) ? new double[] { 0.0d, 0.0d, 0.0d } :
                                 array.getArrayDouble();
    }

    /**
     * Unlike setWhitePoint, this makes no null check; the argument goes straight to
     * setDictionaryArrayValue.
     */
    protected void setBlackPoint(double[] blackPoint) throws
                                                     PDFIOException,
                                                     PDFSecurityException,
                                                     PDFInvalidDocumentException
    {
        this.getDictionary().setDictionaryArrayValue(ASName.k_BlackPoint,
                                                     blackPoint);
    }
}
