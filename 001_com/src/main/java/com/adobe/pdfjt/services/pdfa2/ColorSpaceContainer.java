/*
 * Holds one PDFColorSpace, null until setColorSpace is called, so a callee such as
 * getColorSpaceBasedOnColorComponents can hand a colour space back through its argument.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;

public class ColorSpaceContainer
{
    private PDFColorSpace colorSpace = null;

    public ColorSpaceContainer()
    {
    }

    public void setColorSpace(final PDFColorSpace colorSpace)
    {
        this.colorSpace = colorSpace;
    }

    public PDFColorSpace getColorSpace()
    {
        return this.colorSpace;
    }

}
