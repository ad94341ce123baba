/*
 * Maps each page layout option to the name written for it, and getInstance reverses the mapping;
 * note that the constant Continuous writes the name OneColumn.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

public enum PDFPageLayout
    implements PDFASNameInterface
{
    SinglePage(ASName.create("SinglePage")),
    Continuous(ASName.create("OneColumn")),
    TwoColumnLeft(ASName.create("TwoColumnLeft")),
    TwoColumnRight(ASName.create("TwoColumnRight")),
    TwoPageLeft(ASName.create("TwoPageLeft")),
    TwoPageRight(ASName.create("TwoPageRight"));
    
    private ASName mLayout;
    
    PDFPageLayout(ASName aLayout) {
        mLayout = aLayout;
    }
    
    public ASName getName()
    {
        return mLayout;
    }

    /**
     * Matches by reference equality over all constants; an unmatched or null name gives null.
     */
    public static PDFPageLayout getInstance(ASName aName)
    {
        PDFPageLayout[] values = values();
        for (PDFPageLayout dv : values) {
            if (dv.getName() == aName) {
                return dv;
            }
        }
        return null;
    }
}
