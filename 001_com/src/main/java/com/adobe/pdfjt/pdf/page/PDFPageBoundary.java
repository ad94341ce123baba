/*
 * Maps each of the five page boundary boxes to the ASName key that stores it in a page dictionary.
 * getInstance finds the constant for a key by a linear scan of the values.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

public enum PDFPageBoundary implements PDFASNameInterface
{
    MediaBox(ASName.k_MediaBox),
    CropBox(ASName.k_CropBox),
    BleedBox(ASName.k_BleedBox),
    TrimBox(ASName.k_TrimBox),
    ArtBox(ASName.k_ArtBox);

    private PDFPageBoundary(ASName s)
    {
        mBox = s;
    }

    public static PDFPageBoundary getInstance(ASName s)
    {
        PDFPageBoundary retVal = null;
        for (PDFPageBoundary pageBoundary : PDFPageBoundary.values())
        {
            // Compares with == so a match requires the very same ASName object. The method returns
            // null when no constant matches.
            if (pageBoundary.getName() == s)
            {
                retVal = pageBoundary;
                break;
            }
        }
        return retVal;
    }

    @Override
    public ASName getName()
    {
        return mBox;
    }

    private ASName mBox;
}
