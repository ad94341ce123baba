package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;

/**
 * Colorspace adapter for {@link PDFColorSpaceIndexed colorspace} to convert
 * {@link PDFColorSpaceDeviceCMYK} colorspaces with an alternative colorspace.
 * 
 */
public class PDFColorSpaceIndexedAdapter implements ColorSpaceAdapter {

    /**
     * The indexed colorspace is changed in place through this reference.
     */
    private PDFColorSpaceIndexed colorSpaceIndexed;

    /**
     * Constructor
     * 
     * @param colorSpaceIndexed
     *            {@link PDFColorSpaceIndexed}
     */
    public PDFColorSpaceIndexedAdapter(PDFColorSpaceIndexed colorSpaceIndexed) {
        this.colorSpaceIndexed = colorSpaceIndexed;
    }

    /**
     * Replaces the base colorspace of the PDFColorSpaceIndexed with the
     * alternative colorspace
     * 
     * @param colorSpace
     *            {@link PDFColorSpace} to use
     */
    @Override
    public boolean setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // This always reports true; any failure arrives as one of the declared exceptions, never
        // as false.
        this.colorSpaceIndexed.setBaseColorSpace(colorSpace);
        return true;
    }

}
