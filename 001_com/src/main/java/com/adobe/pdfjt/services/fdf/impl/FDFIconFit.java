/*
 * Wraps an icon fit dictionary, the IF entry returned by FDFField.getIconFit. Each getter and
 * setter pair maps one key: SW for the scale condition, S for the scale type, A for the position
 * array and FB for the fit flag. getInstance reuses a cached wrapper for the same cos object.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.util.ArrayList;

public final class FDFIconFit
    extends PDFCosDictionary
{
    public static final ASName k_SW = ASName.create("SW");
    public static final ASName k_FB = ASName.create("FB");

    private FDFIconFit(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static FDFIconFit getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException
    {
        FDFIconFit fdfIconFit = null;
        // A null cos object gives null, which is the result when a field has no IF entry.
        if (PDFCosObject.checkNullCosObject(cosObject) != null)
        {
            fdfIconFit = PDFCosObject.getCachedInstance(cosObject, FDFIconFit.class);
            if (fdfIconFit == null)
            {
                fdfIconFit = new FDFIconFit(cosObject);
            }
        }
        return fdfIconFit;
    }

    public ASName getScaleCondition()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return getDictionaryNameValue(k_SW);
    }

    public void setScaleCondition(ASName scaleCondition)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        setDictionaryNameValue(k_SW, scaleCondition);
    }

    public ASName getScaleType()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Uses the standard S key for the scale type, next to the SW scale condition.
        return getDictionaryNameValue(ASName.k_S);
    }

    public void setScaleType(ASName scaleType)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_S, scaleType);
    }

    public ArrayList getScalePosition()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Reads the position from the A key, which in this separate dictionary holds an array
        // rather than the action A holds on a field. The array's contents are returned through
        // getValue and cast to ArrayList.
        return (ArrayList)getDictionaryArrayValue(ASName.k_A).getValue();
    }

    public void setScalePosition(ArrayList coord)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFInvalidParameterException,
                   PDFSecurityException
    {
        // Stores the given list as the A array; the declared PDFInvalidParameterException is the
        // one the underlying array setter may report for the list's contents.
        setDictionaryArrayValue(ASName.k_A, coord);
    }

    public boolean getScaleFit()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        return getDictionaryBooleanValue(k_FB);
    }

    public void setScaleFit(boolean fit)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // The primitive is boxed because setDictionaryBooleanValue takes a Boolean.
        setDictionaryBooleanValue(k_FB, Boolean.valueOf(fit));
    }
}
