package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;

/**
 * Colorspace adapter for {@link PDFXObjectImage} to convert
 * {@link PDFColorSpaceDeviceCMYK} colorspaces with an alternative colorspace.
 * 
 */
public class PDFXobjectImageColorSpaceAdapter implements ColorSpaceAdapter {

    private PDFXObjectImage xObjectImage;

    /**
     * Constructor
     * 
     * @param xObjectImage
     *            {@link PDFXObjectImage} to use
     */
    public PDFXobjectImageColorSpaceAdapter(PDFXObjectImage xObjectImage) {
        this.xObjectImage = xObjectImage;
    }

    /**
     * Replaces the colorspace of the PDFXObjectImage with the alternative
     * colorspace
     * 
     * @param colorSpace
     *            {@link PDFColorSpace} to use
     */
    @Override
    public boolean setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This always reports true; the image's colorspace is replaced in place, and any failure
        // comes as a declared exception.
        this.xObjectImage.setColorSpace(colorSpace);
        return true;
    }

}
