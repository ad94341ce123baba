package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceSeparation;

/**
 * Colorspace adapter for {@link PDFColorSpaceSeparation} to convert
 * {@link PDFColorSpaceDeviceCMYK} colorspaces with an alternative colorspace.
 * 
 */
public class PDFColorSpaceSeparationAdapter implements ColorSpaceAdapter {

    /**
     * The separation colorspace is changed in place through this reference.
     */
    private PDFColorSpaceSeparation colorSpaceSeparation;

    /**
     * Constructor
     * 
     * @param colorSpaceSeparation
     *            {@link PDFColorSpaceSeparation}
     */
    public PDFColorSpaceSeparationAdapter(PDFColorSpaceSeparation colorSpaceSeparation) {
        this.colorSpaceSeparation = colorSpaceSeparation;
    }

    /**
     * Replaces the alternate colorspace of the PDFColorSpaceSeparation with the
     * alternative colorspace
     * 
     * @param colorSpace
     *            {@link PDFColorSpace} to use
     */
    @Override
    public boolean setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        try {
            // A rejected alternate space gives false instead of an exception. Other PDF exceptions
            // still reach the caller.
            this.colorSpaceSeparation.setAlternateColorSpace(colorSpace);
            return true;
        } catch (PDFInvalidParameterException e) {
            return false;
        }
    }

}
