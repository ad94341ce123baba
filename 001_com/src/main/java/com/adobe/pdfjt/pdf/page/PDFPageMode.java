/*
 * Maps each document open mode to its name, for example PagesOnly to UseNone and WithLayers to
 * UseOC, and getInstance turns a name back into a constant.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

public enum PDFPageMode
    implements PDFASNameInterface
{
    PagesOnly(ASName.create("UseNone")),
    WithBookmarks(ASName.create("UseOutlines")),
    WithThumbs(ASName.create("UseThumbs")),
    WithLayers(ASName.create("UseOC")),
    WithAttachments(ASName.create("UseAttachments")),
    FullScreen(ASName.create("FullScreen"));
  
    private ASName mMode;
    
    PDFPageMode(ASName aMode) {
        mMode = aMode;
    }
    
    public ASName getName()
    {
        return mMode;
    }

    /**
     * Compares by reference only; any name that is not one of the six gives null.
     */
    public static PDFPageMode getInstance(ASName aName)
    {
        PDFPageMode[] values = values();
        for (PDFPageMode dv : values) {
            if (dv.getName() == aName) {
                return dv;
            }
        }
        return null;
    }
}
