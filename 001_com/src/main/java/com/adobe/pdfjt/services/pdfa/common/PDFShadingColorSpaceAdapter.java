package com.adobe.pdfjt.services.pdfa.common;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShading;
import com.adobe.pdfjt.pdf.graphics.shading.PDFShadingMeshes;

/**
 * Colorspace adapter for shadings {@link PDFShading} to convert
 * {@link PDFColorSpaceDeviceCMYK} colorspaces with an alternative colorspace.
 * Only shadings of type {@link PDFShadingMeshes} will be adapted.
 * 
 */
public class PDFShadingColorSpaceAdapter implements ColorSpaceAdapter {

    private PDFShading shading;

    /**
     * Constructor
     * 
     * @param shading
     *            {@link PDFShading}
     */
    public PDFShadingColorSpaceAdapter(PDFShading shading) {
        this.shading = shading;
    }

    /**
     * Replaces the colorspace of the shading with given alternative colorspace
     * 
     * @param colorSpace
     *            {@link PDFColorSpace} to use
     */
    @Override
    public boolean setColorSpace(PDFColorSpace colorSpace) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Only mesh shadings are changed. For any other shading the result is false, the same as a
        // rejected parameter, so a caller cannot tell the two cases apart.
        if (this.shading instanceof PDFShadingMeshes) {
            try {
                ((PDFShadingMeshes) this.shading).setColorSpace(colorSpace);
                return true;
            } catch (PDFInvalidParameterException e) {
                return false;
            }
        }
        // The shading is not of type mesh; its color space is not replaced.
        return false;
    }

}
