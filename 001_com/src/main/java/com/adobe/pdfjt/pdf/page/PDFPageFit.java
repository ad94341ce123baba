/*
 * Maps each destination fit mode to its name, and back again through getInstance.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

public enum PDFPageFit
    implements PDFASNameInterface
{
    XYZ(ASName.k_XYZ),
    Fit(ASName.k_Fit),
    FitH(ASName.k_FitH),
    FitV(ASName.k_FitV),
    FitR(ASName.k_FitR),
    FitB(ASName.k_FitB),
    FitBH(ASName.k_FitBH),
    FitBV(ASName.k_FitBV);
    
    private ASName mFit;
    
    PDFPageFit(ASName aFit) {
        mFit = aFit;
    }
    
    public ASName getName()
    {
        return mFit;
    }

    /**
     * Scans all constants and compares names by reference, so only the identical ASName instance
     * matches; an unknown or null name gives null.
     */
    public static PDFPageFit getInstance(ASName aName)
    {
        PDFPageFit[] values = values();
        for (PDFPageFit dv : values) {
            if (dv.getName() == aName) {
                return dv;
            }
        }
        return null;
    }
}
